/*
 * Creates a message on a link between two objects in a collaboration diagram, inside one
 * entity-store transaction. execute builds a call action named from a project counter, then a
 * UMessage in the collaboration's first interaction, bound to the link's association role. It
 * picks sender and receiver from the link ends according to reversed, attaches the message
 * presentation to the link and renumbers all messages before committing. Transaction and
 * model-type failures are reported and rolled back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCollaborationDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;

public class CreateMessageCLCommand extends BaseCommand{

	/**
	 * Presentation to add; execute does nothing when it is null.
	 */
	public IMessageCLPresentation messagePresentation = null;
	/**
	 * Link whose model must be a UAssociationRole and whose ends must be object presentations
	 * holding UClassifierRole models.
	 */
	public ILinkPresentation linkPresentation = null;
	public UDiagram diagram;
	/**
	 * Passed to the mode manager after a successful commit.
	 */
	public boolean refresh = false;

	/**
	 * True sends from the link source to the link target; false swaps them. Defaults to true.
	 */
	public boolean reversed = true;
	
	/**
	 * @param presentation The messagePresentation to set.
	 */
	public void setMessagePresentation(IMessageCLPresentation presentation) {
		this.messagePresentation = presentation;
	}

	/**
	 * @param presentation The linkPresentation to set.
	 */
	public void setLinkPresentation(ILinkPresentation presentation) {
		this.linkPresentation = presentation;
	}

	/**
	 * @param diagram The diagram to set.
	 */
	public void setDiagram(UDiagram diagram) {
		this.diagram = diagram;
	}

	/**
	 * @param reversedFlag The reversed to set.
	 */
	public void setDirection(boolean reversedFlag) {
		this.reversed = reversedFlag;
	}
	
	/**
	 * @param refresh The refresh to set.
	 */
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public void execute() {

		try {
			EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

			if (messagePresentation == null || doc == null) {
				return;
			}
			
			// A null or non-collaboration diagram ends the command before any transaction starts.
			if (!(diagram instanceof UCollaborationDiagram)) {
				return;
			}
			UCollaborationDiagram udiagram = (UCollaborationDiagram)diagram;
			try {
				doc.startTransaction();
				
				SimpleDiagram simpleDiagram = new SimpleDiagram(doc, diagram);
				SimpleAction simpleAction = new SimpleAction(doc);
				UAction action = simpleAction.createCallAction(null, null);
				// messageNum is post-incremented, so each new message gets the next number in the
				// project.
				String name = ResourceManager.getProjectViewMessages().getString("uml.message.label") + AppContext.recentHistory.getCurrentProject().messageNum++;
				simpleAction.setName(name);

				// Uses the first interaction of the diagram's collaboration, so the collaboration
				// must have at least one.
				UInteraction interaction = (UInteraction) udiagram.getCollaboration().getInteractions().get(0);
				SimpleMessage simpleMessage = new SimpleMessage(doc);
				UMessage message = simpleMessage.createMessage(interaction, action);
				EntityStore.markActiveModified(message);
				
				// The message takes the name just given to the action.
				message.setName(action.getName());

				simpleMessage.setCommunicationConnection((UAssociationRole)linkPresentation.getModel());
				
				IObjectPresentation deptPresentation = (IObjectPresentation)linkPresentation.getSourcePresentation();
				IObjectPresentation arrvPresentation = (IObjectPresentation)linkPresentation.getTargetPresentation();
				// With reversed true the source object's role sends and the target's receives;
				// false swaps the two roles.
				if(reversed){
					simpleMessage.setSender((UClassifierRole)deptPresentation.getModel());
					simpleMessage.setReceiver((UClassifierRole)arrvPresentation.getModel());
				}else{
					simpleMessage.setSender((UClassifierRole)arrvPresentation.getModel());
					simpleMessage.setReceiver((UClassifierRole)deptPresentation.getModel());
				}
				
				doc.addEntity(this.messagePresentation);
				messagePresentation.setDirection(reversed);
				messagePresentation.setLinkPresentation(this.linkPresentation);
				// Binds the presentation to the new message after its direction and link have been
				// set.
				simpleDiagram.addPresentation(this.messagePresentation, message);

                // Registers the link at index 0 as a server of the message presentation.
                messagePresentation.addServer(this.linkPresentation, 0);

                SimpleCollaborationDiagram collaborationDiagram = new SimpleCollaborationDiagram(doc, diagram);
                // Renumbers every message in the diagram, the new one included.
                collaborationDiagram.setAllMessageIndex();

                messagePresentation.setParameterVisibility(udiagram.isMessageParamVisible());
           

				IconLoader.applyJudeTagProfiles(message);

				doc.commitTransaction();
				// Runs only after a successful commit; the mode is kept while Shift is held.
				AppContext.modeManager.update(refresh);
			} catch (BadTransactionException be) {
				MessageView.reportException(be);
				doc.rollbackTransaction();
			} catch (IllegalModelTypeException ime) {
				MessageView.reportException(ime);
				doc.rollbackTransaction();
			}
		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}

}
