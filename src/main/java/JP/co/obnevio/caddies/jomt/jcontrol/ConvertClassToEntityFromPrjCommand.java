/*
 * Converts one selected classifier into an ER entity by running UmlToErConverter on the current
 * project document. execute wraps the conversion in a transaction when useTransaction is set,
 * rolls it back on semantic, transaction or runtime failures, and shows or reports the error.
 * getCurrentElement prefers the element field over the editor's current model.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.UmlToErConverter;

/**
 * 選択されたクラスをＥＲのエンティティにコンバートするコマンドクラスです。
 */
public class ConvertClassToEntityFromPrjCommand extends BaseCommand {

    /**
     * When non-null, getCurrentElement returns it instead of the editor's current model; it starts
     * as null.
     */
    private UModelElement element = null;

    /**
     * コマンドを実行します。<br>
     */
    public void execute() {

        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        //選択中のクラス要素を取得する
        UModelElement me = getCurrentElement();
        // A missing document or selection ends the command with no message and no transaction
        // opened.
        if (doc == null || me == null) {
            return;
        }
        try {
            try {
                if (useTransaction) {
                    doc.startTransaction(); // Open a transaction
                }

                // コンバートの実行
                UmlToErConverter converter =
                    new UmlToErConverter(doc);
                // The cast assumes the selection is a classifier; otherwise the transaction is
                // rolled back and the outer catch reports it.
                converter.convert((UClassifier)me);

                // A BadTransactionException thrown by the commit is also caught below, and a
                // rollback is attempted.
                if (useTransaction) {
                    doc.commitTransaction(); // Close the transaction
                }
            } catch (UMLSemanticsException e) {
                MessageView.showError("uml", e.getMessage());
                if (useTransaction) {
                    //処理中に例外が発生した場合はロールバック
                    doc.rollbackTransaction();
                }
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                if (useTransaction) {
                    //処理中に例外が発生した場合はロールバック
                    doc.rollbackTransaction();
                }
            } catch (RuntimeException e) {
                // Runtime failures are rolled back here and rethrown so the outer handler reports
                // them, whereas the two checked cases are handled in place.
                if (useTransaction) {
                    //処理中に例外が発生した場合はロールバック
                    doc.rollbackTransaction();
                }
                throw e;
            } finally {
            }
        } catch (Throwable e) {
            // Other failures, including the cast, are reported here after the rollback above.
            MessageView.reportException(e);
        } finally {
        }
    }

    public UModelElement getCurrentElement() {
        // 要素が設定されていればそれを使う
        if (element != null) {
            return element;
        }
        //現在選択されているモデル要素の取得
        return AppContext.modelEditorUtils.getCurrentModel();
    }
}
