/*
 * Base class for the model-correction commands. Subclasses supply only doCorrect, and execute
 * wraps it in one document transaction while a wait cursor is shown. On success the undo history
 * is cleared, and the document's modified flag is reset if the parameter was 'false'. On failure
 * the transaction is rolled back and the exception is reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.Context;
import unnamed.EditorCursor;
import unnamed.MessageView;
import unnamed.ModelDocument;

/**
 * モデルの検査修正コマンド。
 */
public abstract class CorrectModelCommand extends BaseCommand {

    /**
     * When false, execute clears the document's modified flag after a successful correction; this
     * class shows no prompt itself.
     */
    private boolean promptUser = true;

    /**
     * プロジェクトのインスタンス。
     */
    public Project project =
        (AppContext.recentHistory != null) ? AppContext.recentHistory.getCurrentProject() : null;

    /**
     * プロジェクトのインスタンスを設定します。
     * @param value プロジェクトのインスタンス
     */
    public void setProject(Project value) {
        project = value;
    }

    /**
     * 修正後にドキュメントの変更フラグを残すかどうかを設定します。
     * @param value 文字列"false" の場合、修正後に変更フラグをクリアします。
     */
    public void setParameter(String value) {
        if (value != null && value.equalsIgnoreCase("false")) {
            promptUser = false;
        }
    }

    /**
     * モデルを修正します。
     */
    public void execute() {
        if (project == null) {
            System.err.println("CorrectModelCommand: project == null");
            return;
        }
        ModelDocument doc = project.doc;
        SimpleUmlUtil.setEntityStore(doc);

        // 修正中は待機カーソルを表示する
        Context context = null;
        EditorCursor wk = null;
        if (AppContext.sessionManager != null
             && AppContext.sessionManager.getProjectPane() != null) {
            context = AppContext.sessionManager.getProjectPane().getWrapper();
            wk = context.getCursor();
            // The previous cursor is kept in wk and restored after either outcome, since both
            // catch blocks fall through to the restore.
            context.setCursor(AppContext.FigureFactory.getWaitCursor());
        }
        try {
            try {
                doc.startTransaction();
                doCorrect();
                doc.commitTransaction();
                // Reached only after a successful commit.
                project.clearAllUndoableEdit();
                if (!promptUser) {
                    doc.setModified(false);
                }
            } catch (Exception e) {
                // An exception from doCorrect or the commit undoes the partial changes; the outer
                // catch handles failures raised while rolling back or reporting.
                doc.rollbackTransaction();
                MessageView.reportException(e);
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }

        if (context != null) {
            context.setCursor(wk);
        }
    }

    /**
     * モデルの検査修正アクションを行います。
     * @throws IllegalModelTypeException
     */
    public abstract void doCorrect() throws IllegalModelTypeException;

    /**
     * 要素をモデルから削除します。
     * @param entity 削除する要素
     */
    public void removeElement(UElement entity) {
        SimpleUmlUtil.getSimpleUml(entity).remove();
    }

}
