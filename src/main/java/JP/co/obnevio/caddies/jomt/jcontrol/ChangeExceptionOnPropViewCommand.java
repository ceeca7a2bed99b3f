/*
 * Replaces one raised exception of the operation shown in the property view with the exception
 * chosen in the exceptions panel. It acts only when that panel is the selected tab, a row is
 * selected and the model element is a UOperation. Inside a transaction the signal at the selected
 * row is removed, the chosen classifier is inserted at the same row, and the operation moves from
 * the old exception's contexts to the new one's.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.awt.Component;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ExceptionsPanel;
import unnamed.MessageView;
import unnamed.PropertyTabPane;

/**
 * 操作に定義されている例外を変更するコマンドです。
 * 
 * 
 * 
 */
public class ChangeExceptionOnPropViewCommand extends BaseCommand {

    /**
     * 実行メソッドです。
     */
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

            PropertyTabPane tabPane = AppContext.sessionManager
                    .getPropertyView().getModelHandle().getPresentation();
            Component comp = tabPane.getSelectedComponent();
            if (!(comp instanceof ExceptionsPanel)) {
                return;
            }
            ExceptionsPanel panel = (ExceptionsPanel) comp;
            int row = panel.getSelectedRow();
            // A row of -1 means no selection, so nothing changes and no transaction starts.
            if (row == -1) {
                return;
            }
            UModelElement modelElem = tabPane.getModelElement();

            if (modelElem instanceof UOperation) {
                UOperation oper = (UOperation) modelElem;

                // ----- ロック -----
                try {
                    doc.startTransaction();
                    EntityStore.markActiveModified ( oper ) ;
                    UClassifier classifier = panel.getSelectedException();
                    // The row number is used directly as the signal's position: row 2 replaces the
                    // third raised signal.
                    UClassifier removedSignal = oper.removeRaisedSignal(row);
                    // Inserting at the same row keeps the other signals in their positions.
                    oper.addRaisedSignal(classifier, row);

                    // 関連元の例外要素のコンテキストから削除する。
                    EntityStore.markActiveModified ( removedSignal ) ;
                    removedSignal.removeContext(oper);

                    // 追加した例外要素のコンテキストに追加する。
                    EntityStore.markActiveModified ( classifier ) ;
                    classifier.addContext(oper);

                    // ----- アンロック -----
                    doc.commitTransaction();
                } catch (BadTransactionException ex) {
                    MessageView.reportException(ex);
                    // ----- アンロック -----
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception ex) {
            // Failures other than BadTransactionException are reported here without a rollback.
            MessageView.reportException(ex);
        }
    }
}
