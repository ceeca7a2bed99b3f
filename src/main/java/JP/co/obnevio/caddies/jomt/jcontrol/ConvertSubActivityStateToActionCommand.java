/*
 * Replaces the first selected subactivity-state presentation in the active diagram editor with an
 * action state, all inside one transaction. execute opens the transaction and picks the
 * presentation. convertToActionState then creates the action state through a nested command at the
 * same location and with the same name. It copies color, width, hyperlinks, tagged values,
 * stereotypes and the definition, and moves drawn connections and comment links onto the new
 * state. Finally it takes over both ids and removes the old model element. The document and
 * diagram fields are read when the command object is built, so it works on the project and diagram
 * current at that moment.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActionState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.EntityStore;

public class ConvertSubActivityStateToActionCommand extends BaseCommand {

	/**
	 * Captured at construction; execute uses this store even if the current project changes before
	 * it runs.
	 */
	private EntityStore document = AppContext.recentHistory.getCurrentProject().doc;

	/**
	 * Also captured at construction; the new action state is created in this diagram.
	 */
	private UDiagram diagram = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();

	public ConvertSubActivityStateToActionCommand() {
	}

	/**
	 * Changes are committed only if every step succeeds; any exception is reported to the user
	 * and rolls the transaction back instead.
	 */
	public void execute() {
		try {
			document.startTransaction();
			// With nothing selected this is null and the conversion throws as soon as it reads the
			// name, which ends in the report and rollback below.
			ISubactivityStatePresentation subactPres = getSubactivityPresentation();
			convertToActionState(subactPres);
			document.commitTransaction();
		} catch (Exception e) {
			MessageView.reportException(e);
			document.rollbackTransaction();
		}
	}

	/**
	 * Only the first selected presentation is used. The cast requires it to be a subactivity
	 * state; any other type throws a ClassCastException, which execute catches.
	 */
	private ISubactivityStatePresentation getSubactivityPresentation() {
		UPresentation[] pres = AppContext.sessionManager.getActiveDiagramEditor()
				.getPresentations();
		if (pres == null || pres.length == 0) {
			return null;
		} else {
			return (ISubactivityStatePresentation) pres[0];
		}
	}

	private void convertToActionState(ISubactivityStatePresentation subPres) {
		String name = subPres.getName();
		IActionStatePresentation actPres = new ActionStatePresentation();
		actPres.setLocation(subPres.getLocation());
		CreateActionStateCommand createActionCommand = new CreateActionStateCommand();
		// The nested command joins this command's transaction, so a failure in any later step also
		// rolls back the creation.
		createActionCommand.setUseTransaction(false);
		createActionCommand.setPresentation(actPres);
		createActionCommand.setCustomLabel(name);
		createActionCommand.setDiagram(diagram);
		createActionCommand.setSuppressRedraw(false);
		// The new state goes beside the subactivity, not into it, as the subactivity is removed.
		createActionCommand.setParentState(((USubactivityState) subPres.getModel()).getContainer());
		createActionCommand.setStereotype(null);
		// The presentation is read back from the command after it runs, and every following step
		// works on that object.
		executeCommand(createActionCommand);
		IActionStatePresentation newActionPres = createActionCommand
				.getPresentation();
		copyBodyColor(newActionPres, subPres);
		// Only the width is taken over; resize derives the remaining geometry of the new state
		// from it.
		copySize(newActionPres, subPres);
		copyHyperlinksAndTaggedValues(newActionPres, subPres);
		relinkConnections(newActionPres, subPres);
		copyStereotypes(newActionPres, subPres);
		copyDefinition(newActionPres, subPres);
		// The ids are copied before the old model is removed, so the action state ends up carrying
		// the ids the subactivity had.
		newActionPres.setId(subPres.getId());
		newActionPres.getModel().setId(subPres.getModel().getId());
		// Runs last because every step above still reads data from the subactivity's model.
		removeSubactivityModel(subPres);
	}

	private void copyStereotypes(IActionStatePresentation newActionPres,
			ISubactivityStatePresentation subPres) {
		SimpleActionState state = (SimpleActionState) SimpleUmlUtil
				.getSimpleUml(newActionPres.getModel());
		// Stereotypes are copied by their string form.
		List list = subPres.getModel().getStereotypes();
		for (int i = 0; i < list.size(); i++) {
			state.addStereotype(list.get(i).toString());
		}
	}

	private void copyDefinition(IActionStatePresentation newActionPres,
			ISubactivityStatePresentation subPres) {
		SimpleActionState state = (SimpleActionState) SimpleUmlUtil
				.getSimpleUml(newActionPres.getModel());
		// The definition is carried over as a string.
		state.setDefinition(subPres.getModel().getDefinitionString());
	}

	private void removeSubactivityModel(ISubactivityStatePresentation subPres) {
		SimpleUmlUtil.getSimpleUml(subPres.getModel()).remove();
	}

	private void copyBodyColor(IActionStatePresentation actPres,
			ISubactivityStatePresentation subact) {
		actPres.setBodyColor(subact.getBodyColor());
	}

	private void copySize(IActionStatePresentation actPres,
			ISubactivityStatePresentation subact) {
		actPres.setWidth(subact.getWidth());
		actPres.resize();
	}

	private void copyHyperlinksAndTaggedValues(IActionStatePresentation actPres,
			ISubactivityStatePresentation subact) {
		// Hyperlinks live on the presentation and are added one by one. Tagged values live on the
		// model and are recreated below as new tagged values with the same tag and value strings.
		for (int i = 0; i < subact.getHyperlinks().size(); i++) {
			actPres.addHyperlink((Hyperlink) subact.getHyperlinks().get(i));
		}
		USubactivityState actModel = (USubactivityState) subact.getModel();
		for (int i = 0; i < actModel.getTaggedValue().size(); i++) {
			UTaggedValue tagped = (UTaggedValue) actModel.getTaggedValue().get(
					i);
			SimpleTaggedValue tagSimple = new SimpleTaggedValue(document);
			tagSimple.createTaggedValue(actPres.getModel());
			tagSimple.setTag(tagped.getTag().toString());
			tagSimple.setValue(tagped.getValue().toString());
		}
	}

	private void relinkConnections(IActionStatePresentation newActionPres,
			ISubactivityStatePresentation subPres) {
		// Copied to an array so the loop walks a fixed snapshot while connection ends are being
		// re-pointed.
		Object[] con = subPres.getClients().toArray();
		for (int i = 0; i < con.length; i++) {
			if (con[i] instanceof IBinaryRelationPresentation) {
				IBinaryRelationPresentation binary = (IBinaryRelationPresentation) con[i];
				if (binary instanceof ITransitionPresentation) {
					ITransitionPresentation tran = (ITransitionPresentation) binary;
					SimpleActionState action = (SimpleActionState) SimpleUmlUtil
							.getSimpleUml(newActionPres.getModel());
					// A self loop has the subactivity at both ends, so both ends move and the
					// transition joins both the outgoing and the incoming list of the new state.
					if (isSelfLoop(binary)) {
						tran.setSourcePresentation(newActionPres);
						action.addOutgoing((UTransition) tran.getModel());
						tran.setTargetPresentation(newActionPres);
						action.addIncoming((UTransition) tran.getModel());
					} else if (tran.getSourcePresentation() == subPres) {
						tran.setSourcePresentation(newActionPres);
						action.addOutgoing((UTransition) tran.getModel());
					} else {
						tran.setTargetPresentation(newActionPres);
						action.addIncoming((UTransition) tran.getModel());
					}
				} else if (binary instanceof IDependencyPresentation) {
					// For a dependency, the subactivity as drawn source makes the new state the
					// supplier, and as drawn target makes it the client; a self loop sets both.
					if (isSelfLoop(binary)) {
						binary.setSourcePresentation(newActionPres);
						binary.setTargetPresentation(newActionPres);
						setDependencyClient((UActionState) newActionPres
								.getModel(), (UDependency) binary.getModel());
						setDependencySupplier((UActionState) newActionPres
								.getModel(), (UDependency) binary.getModel());
					} else if (binary.getSourcePresentation() == subPres) {
						binary.setSourcePresentation(newActionPres);
						setDependencySupplier((UActionState) newActionPres
								.getModel(), (UDependency) binary.getModel());
					} else {
						binary.setTargetPresentation(newActionPres);
						setDependencyClient((UActionState) newActionPres
								.getModel(), (UDependency) binary.getModel());
					}
				} else {
					if (binary.getSourcePresentation() == subPres) {
						binary.setSourcePresentation(newActionPres);
					} else {
						binary.setTargetPresentation(newActionPres);
					}
				}
			}
		}
		// Comment links are model relations rather than drawn client connections, so they are
		// moved separately.
		moveCommentLinks(newActionPres.getModel(), subPres.getModel());
	}

	public void moveCommentLinks(UModelElement actionState,
			UModelElement subAct) {
		// Snapshot, since the loop removes the subactivity from each comment's annotated elements.
		Object[] obj = subAct.getAnnotatedElementInv().toArray();
		for (int i = 0; i < obj.length; i++) {
			UComment comment = (UComment) obj[i];
			// Only the comment's first presentation is checked. A comment moves to the new state
			// only when that presentation is on this diagram, so comments shown only elsewhere
			// keep annotating the subactivity.
			IUPresentation iPres = (IUPresentation) comment.getPresentations()
					.get(0);
			if (diagram.getPresentations().contains(iPres)) {
				SimpleComment simpleComment = (SimpleComment) SimpleUmlUtil
						.getSimpleUml(comment);
				simpleComment.removeAnnotatedElement(subAct);
				simpleComment.addAnnotatedElement(actionState);
			}
		}
	}

	/**
	 * Compares references: true only when both ends are the same presentation object.
	 */
	private boolean isSelfLoop(IBinaryRelationPresentation bin) {
		if (bin.getSourcePresentation() == bin.getTargetPresentation())
			return true;
		return false;
	}

	private void setDependencySupplier(UActionState actionState,
			UDependency depend) {
		SimpleDependency simple = (SimpleDependency) SimpleUmlUtil
				.getSimpleUml(depend);
		simple.setSupplier(actionState);
	}

	private void setDependencyClient(UActionState actionState,
			UDependency depend) {
		SimpleDependency simple = (SimpleDependency) SimpleUmlUtil
				.getSimpleUml(depend);
		simple.setClient(actionState);
	}

}
