/*
 * Edits an operation chosen in the property view through the subclass's editOperation inside one
 * document transaction. The operation is the first one yielded by the focused OperationPanel or
 * ConstraintPanel. The edit receives a SimpleClassifier that wraps the operation's namespace, and
 * after commit the same panel selects the operation again.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import java.awt.Component;
import java.util.Iterator;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.ConstraintPanel;
import unnamed.EntityStore;
import unnamed.OperationPanel;
import unnamed.MessageView;

/**
 * 操作をプロパティビューから編集するコマンドの抽象クラス。
 *
 */
public abstract class EditMethodFromPropViewCommand extends BaseCommand {

    public EditMethodFromPropViewCommand() {
    }

    // 実行処理
    public void execute() {
        try {

            EntityStore doc =
                    AppContext.recentHistory.getCurrentProject().doc;
            // 選択されたコンポーネントがOperationPanelかConstraintPanelか否かチェック
            Iterator itr = null;
            OperationPanel operationPanel = null;
            ConstraintPanel constraintPanel = null;

            Component selectedComponent =
            	AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
            // Any other component ends the command here, so itr is never null when it is read
            // below.
            if ( !(selectedComponent instanceof OperationPanel)
                    && !(selectedComponent instanceof ConstraintPanel)) {
                return;
            }

            if (selectedComponent instanceof OperationPanel) {
                operationPanel = (OperationPanel) selectedComponent;
                itr = operationPanel.getOperations();
            }
            // If a component were both panel types, this second check would replace the iterator
            // with the ConstraintPanel's. The reselect after commit would still prefer the
            // OperationPanel.
            if (selectedComponent instanceof ConstraintPanel) {
                constraintPanel = (ConstraintPanel) selectedComponent;
                itr = constraintPanel.getOperationIterator();
            }
            // 選択オブジェクトをExec対象のラインとして取得
            UOperation operation = null;
            // Only the first operation the iterator yields is edited, and with none, no
            // transaction starts.
            if (itr.hasNext()) {
                operation = (UOperation)itr.next();
            } else {
                return;
            }
            // Transaction開始
            try {
                doc.startTransaction();

                // The namespace is cast to UClassifier. A namespace of another type throws
                // ClassCastException, which the outer handler reports without a rollback.
                UClassifier owner = (UClassifier) operation.getNamespace();
                // シンプルUMLクラスを作成
                SimpleClassifier simple = new SimpleClassifier(doc, owner);
                // 操作を編集
                editOperation(operation, simple);
                // Transaction終了
                doc.commitTransaction();

                if ( operationPanel != null ){
                    operationPanel.selectOperation(operation);
                } else if ( constraintPanel != null ) {
                    constraintPanel.selectOperation(operation);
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

    public abstract void editOperation(UOperation method, SimpleClassifier simple);
}
