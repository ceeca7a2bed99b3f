/*
 * Adds an internal transition with placeholder text to a state, in one transaction on the current
 * project's entity store. The target state comes from the state field or, when that is null, from
 * the first object selected in the active diagram editor. That object must be a PresentationRef
 * whose presentation is a state presentation; otherwise execute returns without change.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

public class AddInternalTransitionToStateCommand extends BaseCommand {

    public void execute() {
        EntityStore entityStore = AppContext.recentHistory.getCurrentProject().doc;
        try {
            // The resolved state stays in the field, so later runs of the same instance reuse it
            // instead of reading the selection again.
            if (state == null) {
                DiagramEditorView selectedEditor =
                    AppContext.sessionManager.getActiveDiagramEditor();
                Object[] obj = selectedEditor.getSelectedObjects();
                if( obj  == null || obj.length == 0  ){
                    return;
                }

                if( !(obj[0] instanceof PresentationRef) ){
                    return;
                }

                PresentationRef presentationRef = (PresentationRef) obj[0];
                IUPresentation iuPre = presentationRef.getPresentation();
                if (! (iuPre instanceof IStatePresentation)) {
                    return;
                }
                state = (UState)((IStatePresentation) iuPre).getModel();
            }

            try {
                entityStore.startTransaction();
                SimpleTransition simpleTransition = new SimpleTransition(entityStore);
                // Both the new transition and its owning state are checked with ensureWellFormed
                // before commit, so a model that breaks UML rules is rolled back rather than
                // stored.
                UTransition _transition = simpleTransition.createTransition(state);
                simpleTransition.setName("event [guard] / action");
                state.ensureWellFormed();
                _transition.ensureWellFormed();
                entityStore.commitTransaction();


            } catch (UMLSemanticsException e) {
                // Semantic errors are shown to the user in the uml message category before
                // rollback, while transaction errors go through reportException.
                MessageView.showError("uml",e.getMessage());
                entityStore.rollbackTransaction();
                return;
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                entityStore.rollbackTransaction();
                return;
            }

        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    private UState state;

}
