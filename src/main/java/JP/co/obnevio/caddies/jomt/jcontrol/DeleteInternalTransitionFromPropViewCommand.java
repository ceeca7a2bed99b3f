/*
 * Removes the transitions selected in the property view's transition panel or internal-transition
 * panel within one model transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.InternalTransitionPanel;
import unnamed.TransitionPanel;

/**
 * 内部遷移プロパティ表示からの内部遷移削除実行コマンド。
 *
 */
public class DeleteInternalTransitionFromPropViewCommand extends
        BaseCommand {

    /**
     * 状態遷移プロパティ表示からの選択した状態遷移を削除する。
     */
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            Component comp =
                AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
            Iterator iterator = null;
            // Both panel types hand back their selection as an iterator; any other selected
            // component returns before a transaction is opened.
            if (comp instanceof TransitionPanel) {
                iterator =
                    ((TransitionPanel) comp).getSelectedTransitions();
            } else if (comp instanceof InternalTransitionPanel) {
                iterator = ((InternalTransitionPanel) comp).getSelectedTransitions();
            } else {
                return;
            }
            try {
                doc.startTransaction();
                SimpleUmlUtil.setEntityStore(doc);
                // An empty selection still opens and commits a transaction with no changes.
                while (iterator.hasNext()) {
                    // Each item is cast to UTransition and removed through its simple-model
                    // wrapper, which was bound just above to this project's store.
                    UTransition transition = (UTransition) iterator.next();
                    SimpleUmlUtil.getSimpleUml(transition).remove();
                }
                doc.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
