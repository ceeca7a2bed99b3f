/*
 * Gives a state an exit action when it has none: a new action named "action" created in the
 * state's namespace. The state comes from the field if set, else from the first selected object in
 * the active diagram editor, which must be a PresentationRef to a state presentation; any other
 * selection returns with no change. Creating the action, assigning it and checking well-formedness
 * run in one store transaction, rolled back on a UML semantics error, which is shown to the user,
 * or on a transaction error.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleState;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

public class AddExitToStateCommand extends BaseCommand {

    /**
     * Once resolved from the selection the state stays set, so later runs of the same instance use
     * it again.
     */
    private UState state;

    public void execute() {
        EntityStore entityStore = AppContext.recentHistory.getCurrentProject().doc;

        try {
            if (state == null) {
                Object[] entities = AppContext.sessionManager
                        .getActiveDiagramEditor().getSelectedObjects();
                if (entities == null || entities.length == 0) {
                    return;
                }
                if (!(entities[0] instanceof PresentationRef)) {
                    return;
                }
                PresentationRef ref = (PresentationRef) entities[0];
                IUPresentation presentation = ref.getPresentation();
                if (!(presentation instanceof IStatePresentation)) {
                    return;
                }
                state = (UState) ((IStatePresentation) presentation).getModel();
            }

            try {
                UAction exitAction = null;
                // If an exit action already exists nothing happens and no transaction starts.
                if (state.getExit() == null) {
                    entityStore.startTransaction();

                    {
                        SimpleAction simpleAction = new SimpleAction(
                                entityStore);
                        exitAction = simpleAction
                                .createAction(state.getNamespace());
                        // The name is set through the same SimpleAction helper that created the
                        // action.
                        simpleAction.setName("action");
                    }

                    {
                        SimpleState simpleState = new SimpleState(entityStore,
                                state);
                        simpleState.setExit(exitAction);
                    }

                    // Both checks run before the commit, so a semantics error is caught while the
                    // transaction is still open and can be rolled back.
                    state.ensureWellFormed();
                    exitAction.ensureWellFormed();

                    entityStore.commitTransaction();
                }

            } catch (UMLSemanticsException ex) {
                MessageView.showError("uml", ex.getMessage());
                entityStore.rollbackTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                entityStore.rollbackTransaction();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
}
