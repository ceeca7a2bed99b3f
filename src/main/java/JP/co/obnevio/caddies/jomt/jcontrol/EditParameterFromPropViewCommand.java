/*
 * Edits a parameter chosen in the property view through the subclass's editParameter inside one
 * document transaction. The parameter is the first one from the focused OperationTab. The edit
 * receives a SimpleOperation that wraps the parameter's behavioral feature, and after commit the
 * tab selects the parameter again.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;

import java.awt.Component;
import java.util.Iterator;

import unnamed.BaseCommand;
import unnamed.OperationTab;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 引数をプロパティビューから編集するコマンドの抽象クラス。
 *
 */
public abstract class EditParameterFromPropViewCommand extends BaseCommand {

    public EditParameterFromPropViewCommand() {
    }

    // 実行処理
    public void execute() {
        try {

            EntityStore doc =
                    AppContext.recentHistory.getCurrentProject().doc;
            // 選択されたコンポーネントがOperationTabか否かチェック
            Iterator itr;
            Component selectedComponent =
            	AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
            if (!(selectedComponent instanceof OperationTab)) {
                return;
            }
            OperationTab operation = (OperationTab) selectedComponent;
            itr = operation.getParameterIterator();
            // 選択オブジェクトをExec対象のラインとして取得
            UParameter parameter = null;
            // Only the first parameter the iterator yields is edited, and with none, no
            // transaction starts.
            if (itr.hasNext()) {
                parameter = (UParameter)itr.next();
            } else {
                return;
            }
            // Transaction開始
            try {
                doc.startTransaction();

                // The owner is cast to UOperation. An owner of another type throws
                // ClassCastException inside the transaction; it is not rolled back here and is
                // only reported by the outer handler.
                UOperation owner = (UOperation) parameter.getBehavioralFeature();
                // シンプルUML操作を作成
                SimpleOperation simple = new SimpleOperation(doc, owner);
                // 引数を編集
                editParameter(parameter, simple);
                // Transaction終了
                doc.commitTransaction();
                // The reselection runs only after a successful commit.
                operation.selectParameter(parameter);

            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        } finally {
        }
    }

    public abstract void editParameter(UParameter parameter, SimpleOperation simple);
}
