/*
 * Removes the entry action from a state in a single transaction, and afterwards checks that the
 * state is well-formed. The state comes from the state field if it is already set; otherwise it is
 * taken from the first selected item in the active diagram editor. The command does nothing unless
 * that selection is a state presentation and the state has an entry action.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IStatePresentation;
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

public class RemoveEntryFromStateCommand extends BaseCommand {
    private UState state;

    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        try {
            if (state == null) {
                DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
                Object[] selects = editor.getSelectedObjects();
                // Only the first selected object is considered; any further selected objects are
                // ignored.
                if (selects == null || selects.length == 0) {
                    return;
                }
                if (!(selects[0] instanceof PresentationRef)) {
                    return;
                }
                PresentationRef ref = (PresentationRef) selects[0];
                IUPresentation p = ref.getPresentation();
                if (!(p instanceof IStatePresentation)) {
                    return;
                }

                // Once resolved, the state stays in the field, so running the same command
                // instance again acts on that state without reading the selection.
                state = (UState) ((IStatePresentation) p).getModel();
            }
            // A state without an entry action is left unchanged, and no transaction is opened.
            if (state.getEntry() == null) {
                return;
            }
            try {
                doc.startTransaction();
                SimpleState sst = new SimpleState(doc, state);
                sst.setEntry(null);
                // The well-formedness check runs before the commit, so a semantic violation can
                // still be rolled back.
                state.ensureWellFormed();
                doc.commitTransaction();
            }
            catch (UMLSemanticsException e) {
                // The semantic error's own message is shown to the user, and the removal is
                // undone.
                MessageView.showError("uml", e.getMessage());
                doc.rollbackTransaction();
            }
            catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        }
        catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
