/*
 * Creates one classifier through the subclass's createClassifier in the current project's entity
 * store. The namespace either comes from setNamespace or is taken from the model selected in the
 * editor. execute can wrap the work in a transaction, checks the namespace and the new classifier
 * for well-formedness, applies tag profiles while the editor flag follows reuseExisting, then
 * commits. Semantic and ER errors roll back and repeat the attempt; other failures are reported
 * and end the loop, and afterExecute runs afterwards in every case.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 分類子をプロジェクトビューから作成するコマンドの基本となる抽象クラスです。
 */
public abstract class CreateClassifierFromPrjCommand extends BaseCommand {
    /**
     * Set on every attempt before the well-formedness checks, so after a failed attempt it still
     * refers to that attempt's classifier.
     */
    public UClassifier createdClassifier;
    private boolean reuseExisting = false;
    /**
     * When false, execute neither starts nor commits a transaction, so the caller must do so.
     */
    private boolean wrapInTransaction = true;
    private UNamespace namespace;

    public CreateClassifierFromPrjCommand() {
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.recentHistory.getCurrentProject().doc;
        if (store == null) {
            return;
        }
        // A resolved namespace stays in the field, so later calls reuse it instead of reading the
        // current model again.
        if (namespace == null) {
            namespace = getCurrentNamespace();
        }
        if (namespace == null) {
            return;
        }
        // 意味論エラーの場合は最大100回まで作成を再試行する
        int retry = 100;
        // The post-decrement allows at most 100 passes: with retry at 1 the test sees 1 and runs,
        // and the next test sees 0 and stops.
        while (retry-- > 0) {
            try {
                if (wrapInTransaction) {
                    store.startTransaction();
                }
                createdClassifier = createClassifier(store, namespace);
                namespace.ensureWellFormed();
                createdClassifier.ensureWellFormed();
                // The editing flag follows reuseExisting only around tag profile application, and
                // it is reset to false after the commit.
                AppContext.modelEditorUtils.setActive(reuseExisting);
                IconLoader.applyJudeTagProfiles(createdClassifier);
                if (wrapInTransaction) {
                    store.commitTransaction();
                }
                AppContext.modelEditorUtils.setActive(false);
            } catch (UMLSemanticsException e) {
                store.rollbackTransaction();
                continue;
            } catch (ERException e) {
                store.rollbackTransaction();
                continue;
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                store.rollbackTransaction();
            } catch (Exception e) {
                MessageView.reportException(e);
                if (wrapInTransaction) {
                    store.rollbackTransaction();
                }
            }
            // Reached after a commit and after the failures that are not retried, so only the two
            // continue branches repeat the loop.
            break;
        }
        // Called even when all 100 attempts fail or nothing was created.
        afterExecute();
    }

    public void afterExecute() {
    }

    public UNamespace getCurrentNamespace() {
        UModelElement me = AppContext.modelEditorUtils.getCurrentModel();
        // No selection, or a selection that is not a namespace, makes execute stop without
        // creating anything.
        if (me == null || !(me instanceof UNamespace)) {
            return null;
        }
        return ((UNamespace) me);
    }

    public abstract UClassifier createClassifier(EntityStore store,
            UNamespace space);

    public void setReuseExisting(boolean reuse) {
        this.reuseExisting = reuse;
    }

    public void setWrapInTransaction(boolean wrapInTransaction) {
        this.wrapInTransaction = wrapInTransaction;
    }

    public void setNamespace(UNamespace namespace) {
        this.namespace = namespace;
    }

    public UClassifier getCreatedClassifier() {
        return createdClassifier;
    }
}
