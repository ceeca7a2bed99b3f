/*
 * Removes the exit action from a UML state inside one model transaction, using the state in the
 * field or else the state behind the first selected diagram item. The change goes through a
 * SimpleState wrapper bound to the project's entity store, and the state's well-formedness is
 * checked before the commit.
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
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * Exit Stateを削除するコマンド。
 */
public class RemoveExitFromStateCommand extends BaseCommand {

	/**
	 * 対象の状態。未設定の場合は選択中のプレゼンテーションから取得します。
	 */
	private UState state;

    /**
     * コマンドを実行します。
     */public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        try {
            // Once resolved, the state stays in the field, so later runs reuse it instead of
            // reading the selection again.
            if (state == null) {
                Object[] presentations
                = AppContext.sessionManager.getActiveDiagramEditor().getSelectedObjects();

                if (presentations == null || presentations.length == 0) {
                    return;
                }

                // Only the first selected item is examined; a selection that is not a presentation
                // of a state ends the command with no change.
                if (!(presentations[0] instanceof PresentationRef)) {
                    return;
                }

                IUPresentation presentation = ((PresentationRef)
                                               presentations[0]).getPresentation();

                if (!(presentation instanceof IStatePresentation)) {
                    return;
                }

                state = (UState)((IStatePresentation) presentation).getModel();
            }

            // A state with no exit action needs no change, so the command returns before opening a
            // transaction.
            if (state.getExit() == null) {
                return;
            }

            try {
                doc.startTransaction();

                SimpleState SimpleModel = new SimpleState(doc, state);
                SimpleModel.setExit(null);
                state.ensureWellFormed();

                doc.commitTransaction();
            }
            catch (UMLSemanticsException e) {
                // A semantics failure from ensureWellFormed is shown as an info message, and the
                // rollback leaves the exit in place.
                MessageView.showInfo("uml", e.getMessage());
                doc.rollbackTransaction();
            }
            catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
