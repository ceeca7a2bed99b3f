/*
 * Creates a new UML model under the model or subsystem currently selected in the project view.
 * Each attempt reads the selection. If it is a UModel or USubsystem, one transaction creates and
 * names a model there, checks both elements, applies tag profiles and commits. A selection of any
 * other kind ends the command without creating anything.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;

/**
 * プロジェクト画面からモデル作成コマンド。
 *
 */
public class CreateModelFromPrjCommand extends BaseCommand {

    /**
     * コンストラクタ
     */
    public CreateModelFromPrjCommand() {
    }

    /**
     * モデル作成を実行します.<br>
     */
    public void execute() {
        Project project = AppContext.recentHistory.getCurrentProject();
        EntityStore store = project.doc;
        UModel model = null;

        // At most 100 attempts are made. A UMLSemanticsException rolls back and retries. Success,
        // a BadTransactionException, an unchecked exception inside the transaction or an
        // unsuitable selection ends the loop.
        for (int i = 0; i < 100; i++) {
            try {
                // The selection is read again on every attempt, so a retry after a rollback uses
                // whatever is selected at that moment.
                UModelElement obj = AppContext.modelEditorUtils.getCurrentModel();

                // 追加先NameSpace
                if (obj != null &&
                        (obj instanceof UModel || obj instanceof USubsystem)) {
                    UPackage namespace = (UPackage) obj;

                    try {
                        // モデルを作成
                        store.startTransaction();
                        SimpleModel simpleModel = new SimpleModel(store);
                        // The new model is named with the localized model label plus the
                        // post-incremented project modelNum. For example, counter 4 gives the
                        // label plus "4".
                        model = simpleModel.createModel(namespace);
                        // 名前を変更
                        simpleModel.setName(new StringBuffer().append(
                                ResourceManager.getProjectViewMessages().getString(
                                        "uml.model.label")).append(
                                project.modelNum++).toString());

                        namespace.ensureWellFormed();
                        model.ensureWellFormed();

                        // The editing flag stays raised while profiles are applied and is cleared
                        // only after a successful commit.
                        AppContext.modelEditorUtils.setActive(true);

                        IconLoader.applyJudeTagProfiles(model);

                        // トランザクション（おわり）
                        store.commitTransaction();
                        AppContext.modelEditorUtils.setActive(false);
                        break;

                    } catch (UMLSemanticsException e) {
                        // トランザクションのロールバック
                        store.rollbackTransaction();
                        // 再度繰り返す。
                        continue;

                    } catch (BadTransactionException e) {
                        MessageView.reportException(e);
                        // トランザクションのロールバック
                        store.rollbackTransaction();
                        // Unlike a semantics failure, a transaction error is reported and ends the
                        // loop with no retry.
                        break;
                    } catch (RuntimeException e) {
                        MessageView.reportException(e);
                        // トランザクションのロールバック
                        store.rollbackTransaction();
                        // An unchecked error is handled the same way: it is reported, rolled back,
                        // and the loop ends.
                        break;
                    }
                } else {
                    // A null selection, or one that is not a model or subsystem, stops the loop at
                    // once with no message.
                    break;
                }
            } catch (Exception e) {
                // Errors outside the inner try, such as reading the selection, are reported, and
                // the loop goes on to its next attempt.
                MessageView.reportException(e);
            }
        }
    }
}
