/*
 * Gives the object flow state selected in the active diagram editor its first in-state. The
 * selection must be a PresentationRef whose presentation is an object flow state presentation, or
 * execute returns. When the flow state's type, a classifier-in-state, already has any in-state,
 * nothing is changed. Otherwise a new state is created and linked to it in one transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleState;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

public class AddStateToObjectFlowStateCommand extends BaseCommand {

    public void execute() {
        EntityStore entityStore = AppContext.recentHistory.getCurrentProject().doc;
        try {
            // The object flow state is resolved from the current selection on every run.
            // Only the first selected object is examined.
            objectFlowState = null;
            if (objectFlowState == null) {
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
                if (! (iuPre instanceof IObjectFlowStatePresentation)) {
                    return;
                }
                objectFlowState = (UObjectFlowState)((IObjectFlowStatePresentation) iuPre).getModel();
            }

            // The type is cast to UClassifierInState, so a type of another kind throws and is
            // reported by the outer handler.
            UClassifierInState classifierInState = (UClassifierInState)objectFlowState.getType();
            if (classifierInState.getInStates().isEmpty()) {

                try {
                    entityStore.startTransaction();
                    SimpleState simpleState = new SimpleState(entityStore);
                    // The link is made on both sides: the state records the classifier-in-state,
                    // and the classifier-in-state lists the state. Each is marked as modified
                    // before it is changed.
                    UState state = simpleState.createState("state");
                    EntityStore.markActiveModified(state);
                    state.addInStateInv(classifierInState);
                    EntityStore.markActiveModified(classifierInState);
                    classifierInState.addInState(state);
                    // The name is set through the SimpleState wrapper using the name the new state
                    // already holds, then the state is checked with ensureWellFormed before
                    // commit.
                    simpleState.setName(state.getName().getName());
                    state.ensureWellFormed();
                    entityStore.commitTransaction();
                } catch (UMLSemanticsException e) {
                    // A semantic error is shown in the uml message category and a transaction
                    // error is reported; both roll back the transaction.
                    MessageView.showError("uml",e.getMessage());
                    entityStore.rollbackTransaction();
                    return;
                } catch (BadTransactionException e) {
                    MessageView.reportException(e);
                    entityStore.rollbackTransaction();
                    return;
                }
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }

    }

    private UObjectFlowState objectFlowState;
}
