/*
 * Adds a transition to the state selected in the property view and gives it a fixed placeholder
 * label, all in its own transaction. Selections of any other kind do nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

public class CreateInternalTransitionFromPropViewCommand extends BaseCommand {
    public void execute(){
        EntityStore document = AppContext.recentHistory.getCurrentProject().doc;
        try {
            UModelElement me = AppContext.sessionManager.getPropertyView()
                    .getModelHandle().getPresentation().getModelElement();
            if(me instanceof UState){
                // The active diagram editor is closed before the transition is created, and only
                // when one is open.
                DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
                // With no diagram editor open there is no current view to end.
                if (view != null) {
                    view.onClose();
                }
                UState state =(UState)me;
                try {
                    document.startTransaction();
                    SimpleTransition simple = new SimpleTransition(document);
                    // The transition is created from the selected state alone.
                    simple.createTransition(state);
                    simple.setName("event [guard] / action");
                    document.commitTransaction();
                } catch (UMLSemanticsException e) {
                    // Semantic errors show their message, and transaction errors are reported;
                    // both roll back.
                    MessageView.showError("uml", e.getMessage());
                    document.rollbackTransaction();
                } catch (BadTransactionException e) {
                    MessageView.reportException(e);
                    document.rollbackTransaction();
                } finally {
                
                }
            }
        } catch (Exception e) {
            // Catches failures outside the transaction block, such as in the property-view lookup,
            // and only reports them.
            MessageView.reportException(e);
        } finally {
        }
    }
}
