/*
 * Removes one in-state from the classifier-in-state that types the selected object flow state,
 * inside a model transaction. The flow state is looked up from the first selected diagram item on
 * each run. Its type is cast to UClassifierInState, and the change goes through a
 * SimpleClassifierInState wrapper. The flow state's well-formedness is checked before the commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierInState;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * Objectフロー状態からStateを削除するコマンド。
 */
public class RemoveStateFromObjectFlowStateCommand extends BaseCommand {

	/**
	 * 対象のObjectフロー状態。未設定の場合は選択中のプレゼンテーションから取得します。
	 */
	private UObjectFlowState objectFlowState;

    /**
     * コマンドを実行します。
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        try {
            // The flow state comes from the first selected item, resolved again on every run.
            objectFlowState = null;
            // The field was just cleared, so this branch always runs.
            if (objectFlowState == null) {
                Object[] presentations
                = AppContext.sessionManager.getActiveDiagramEditor().getSelectedObjects();

                if (presentations == null || presentations.length == 0) {
                    return;
                }

                // A selection whose first item is not an object flow state presentation ends the
                // command without opening a transaction.
                if (!(presentations[0] instanceof PresentationRef)) {
                    return;
                }

                IUPresentation presentation = ((PresentationRef) presentations[0]).getPresentation();
                if (!(presentation instanceof IObjectFlowStatePresentation)) {
                    return;
                }

                objectFlowState = (UObjectFlowState)((IObjectFlowStatePresentation) presentation).getModel();
            }

            UObjectFlowState ofs = objectFlowState;
            // The cast assumes the flow state's type is a classifier-in-state; any other type
            // throws ClassCastException, which the outer catch reports while no transaction is
            // open.
            UClassifierInState cis = (UClassifierInState)ofs.getType();

            // With no in-states there is nothing to remove, so no transaction is opened.
            if (!cis.getInStates().isEmpty()) {
                try {
                    doc.startTransaction();

                    // Only the first in-state is removed per run: with in-states A and B, one run
                    // removes A and leaves B.
                    UState state = (UState)cis.getInStates().get(0);

                    SimpleClassifierInState classifierInState = new SimpleClassifierInState(doc, cis);

                    classifierInState.removeInState(state);
                    ofs.ensureWellFormed();

                    doc.commitTransaction();
                }
                catch (UMLSemanticsException e) {
                    MessageView.showInfo("uml", e.getMessage());
                    doc.rollbackTransaction();
                }
                catch (BadTransactionException ex) {
                    MessageView.reportException(ex);
                    doc.rollbackTransaction();
                }

            }
        }

        catch (Exception e) {
            MessageView.reportException(e);
        }

    }

}
