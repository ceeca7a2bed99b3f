/*
 * Places a state invariant on a selected lifeline. execute reads the first selected
 * classifier-role presentation, checks its inputs and the termination rule, and then, in one
 * transaction, creates the invariant in the diagram's first interaction, binds the label
 * presentation to it and sizes the label. setLabelPresentation stores the label both in the parent
 * and in labelPresentation2, which execute uses, so it must be called before execute. The mode
 * manager is updated only after a successful commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateInvariant;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.IconLoader;
import unnamed.DefaultSizeResolver;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * Creates a state invariant on a lifeline.
 */
public class CreateStateInvariantCommand
		extends CreateInteractionFragmentCommand {

	/**
	 * label of the state invariant
	 */
	public ILabelPresentation labelPresentation2;

	public void setLabelPresentation(ILabelPresentation labelPresentation) {
		super.setLabelPresentation(labelPresentation);
		labelPresentation2 = labelPresentation;
	}

	public void execute() {
		EntityStore em = AppContext.recentHistory.getCurrentProject().doc;

		// The selection is read before the null checks. At least one presentation must be selected
		// and the first must be a classifier-role presentation, or the get or the cast throws
		// outside the try.
		IClassifierRolePresentation presentation = (IClassifierRolePresentation) selectedPresentations.get(0);
        UClassifierRole role = (UClassifierRole) presentation.getModel();

		if (labelPresentation2 == null || em == null || diagram == null || role == null) {
			return;
		}

		// hasTerminationBelowThreshold is inherited. When it holds, an error is shown and no
		// transaction is opened.
		if (hasTerminationBelowThreshold()) {
			MessageView.showError("uml",
								  "stateinvariant_cannot_below_termination.message");
			return;
		}

		try {
			em.startTransaction();

			// Sets em as SimpleUmlUtil's store before getSimpleUml is called below.
			SimpleUmlUtil.setEntityStore(em);

	        // Takes the first interaction of the diagram's collaboration. The diagram must be an
	        // interaction diagram with at least one interaction.
	        UInteraction interaction = (UInteraction) ((UInteractionDiagram)diagram).getCollaboration().getInteractions().get(0);
			SimpleStateInvariant simpleStateInvariant = new SimpleStateInvariant(em);
			UStateInvariant stateInvariant = simpleStateInvariant.createStateInvariant(interaction, role);
			SimpleDiagram sDia = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
			
			em.addEntity(labelPresentation2);
			sDia.addPresentation(labelPresentation2, stateInvariant);
			IconLoader.applyJudeTagProfiles(stateInvariant);
			
			// use the configured default size if there is one, else fit to the text
		      DefaultSizeResolver dsr = new DefaultSizeResolver(labelPresentation2);
		        // With a configured default, the label gets that fixed size. Otherwise auto-resize
		        // is switched on for a single resize to fit the text and then switched off, so
		        // both branches leave auto-resize off.
		        if (dsr.isDefaultUse()) {
		        	labelPresentation2.setAutoResize(false);
		        	labelPresentation2.setWidth(dsr.getDefaultWidth());
		        	labelPresentation2.setHeight(dsr.getDefaultHeight());
		        } else {
		        	labelPresentation2.setAutoResize(true);
		        	labelPresentation2.resize();
		        	labelPresentation2.setAutoResize(false);        	
			}

			em.commitTransaction();
			// The creation mode is left only after a successful commit.
			AppContext.modeManager.update(updateFlag);
		} catch (BadTransactionException ex) {
			MessageView.reportException(ex);
			em.rollbackTransaction();

		} catch (IllegalModelTypeException ex) {
			MessageView.reportException(ex);
			// rollback
			em.rollbackTransaction();
		} catch (Exception ex) {
			// Any other exception is only reported, and this branch makes no rollback call.
			MessageView.reportException(ex);
		}
	}
}
