/*
 * Edits a transition chosen in the property view through the subclass's editTransition inside one
 * document transaction. The transition is the first one selected in the focused TransitionPanel or
 * InternalTransitionPanel. The edit receives a SimpleState that wraps the state returned by
 * getInternalTransitionInv. After commit, only an InternalTransitionPanel has the transition
 * selected again.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleState;

import java.awt.Component;
import java.util.Iterator;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.InternalTransitionPanel;
import unnamed.TransitionPanel;

/**
 * 内部遷移をプロパティビューから編集するコマンドの抽象クラス。
 *
 */
public abstract class EditInternalTransitionFromPropViewCommand extends BaseCommand {

    public EditInternalTransitionFromPropViewCommand() {
    }

    // 実行処理
    public void execute() {
        try {
            EntityStore doc =
                    AppContext.recentHistory.getCurrentProject().doc;
            // 選択されたコンポーネントがTransitionPanelか否かチェック
            Iterator itr;
            // Stays null when the selection came from a TransitionPanel, and that null is what
            // skips the reselect after commit.
            InternalTransitionPanel internalTransitionPanel = null;
            Component selectedComponent =
            	AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
            // Any other focused component ends the command with no transaction.
            if (selectedComponent instanceof TransitionPanel) {
                itr = ((TransitionPanel) selectedComponent).getSelectedTransitions();
            } else {
                if (selectedComponent instanceof InternalTransitionPanel) {
                    internalTransitionPanel = (InternalTransitionPanel) selectedComponent;
                    itr = internalTransitionPanel.getSelectedTransitions();
                } else {
                    return;
                }
            }
            // 選択オブジェクトをExec対象のラインとして取得
            UTransition transition = null;
            // Only the first selected transition is edited, and an empty selection ends the
            // command.
            if (itr.hasNext()) {
                transition = (UTransition)itr.next();
            } else {
                return;
            }
            // Transaction開始
            try {
                doc.startTransaction();

                // Read after startTransaction and inside the try. A BadTransactionException raised
                // while building the state wrapper is therefore reported and rolled back like one
                // raised by the edit.
                UState inv = transition.getInternalTransitionInv();
                // シンプルUML状態要素を作成
                SimpleState simple = new SimpleState(doc, inv);
                // 遷移を編集
                editTransition(transition, simple);
                // Transaction終了
                doc.commitTransaction();

                if (internalTransitionPanel != null) {
                    internalTransitionPanel.selectTransition(transition);
                }
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        } finally {
        }
    }

    public abstract void editTransition(UTransition transition, SimpleState simple);
}
