/*
 * Performs one redo step on the current project. During the redo it holds back view updates.
 * Outside debug mode, it saves the active diagram editor's selection, disables the editor's view
 * element while the redo runs, and then restores both. A non-diagram active view is closed
 * instead. The redo runs inside a document transaction, with binary-relation updates suppressed.
 * Afterwards, invalid presentations are purged whether or not a redo was available.
 * modelEditorUtils is switched active for the whole command and inactive again on every path.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;

import java.util.List;

import unnamed.AbstractDiagramView;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.PresentationUtils;
import unnamed.TextMetrics;

/**
 * やり直しを実行するコマンド。
 */
public class RedoCommand extends BaseCommand {

    /**
     * コマンドを実行します。
     */
    public void execute() {
        // Marked active at the start; each exit path must set it back to false, which is why the
        // null-project branch does so before returning.
        AppContext.modelEditorUtils.setActive(true);
        try {
            Project project = AppContext.recentHistory.getCurrentProject();

            //Redraw suppression
            DiagramViewElement viewElement = null;
            List selectionObjects = null;
            // Debug mode skips all view handling, so viewElement and selectionObjects stay null,
            // and the later restore steps do nothing.
            if (!AppContext.isDebugMode()) {
                AbstractDiagramView activeView = AppContext.sessionManager
                        .getActiveEditor();
                if (activeView != null) {
                    if (activeView instanceof DiagramEditorView) {
                        //選択オブジェクトを退避して選択を解除する
                        selectionObjects = ((DiagramEditorView) activeView).getSelectionModel().getSelectedItems();
                        ((DiagramEditorView) activeView).getSelectionModel().validateView();
                        //スタイルを再適用
                        ((DiagramEditorView) activeView).getStyle().apply();
                        // アダプタを無効にする
                        AppContext.modeManager.update(false);
                        viewElement = ((DiagramEditorView) activeView)
                                .getDiagramElement().getViewElement();
                    }
                    else {
                        // A non-diagram view is closed instead of being preserved, so only diagram
                        // editors keep their selection across the redo.
                        activeView.onClose(); // close the view if not diagram
                    }
                }
            }

            // プロジェクトがない場合は報告して終了する。
            if (project == null) {
                AppContext.modelEditorUtils.setActive(false);
                ErrorReporter
                        .reportImpossibleActionDetail("RedoCommand#execute(): current project = null.");
                return;
            }

            // プロジェクトにやり直しが登録されている時は実行。
            if (project.canRedo()) {

                //再描画を抑制(1)
                boolean shouldRedraw = false;
                if (viewElement != null) {
                    // Editing is turned off during redo and the previous state restored
                    // afterwards.
                    shouldRedraw = viewElement.isEditEnabled();
                    viewElement.setEditEnabled(false);
                }

                // やり直しを実行。
                project.doc.startTransaction();
                // Updates of binary relations are held back while redo runs; the flag is
                // cleared again even if redo throws.
                try {
                    BinaryRelationPresentation.setSuppressUpdate(true);
                    project.redo();
                } finally {
                    BinaryRelationPresentation.setSuppressUpdate(false);
                    // Cached text measurements are reset and the transaction is committed even if
                    // redo throws, so the document is never left inside an open transaction.
                    TextMetrics.reset();
                    project.doc.commitTransaction();

                    // 再描画を抑制(2)
                    if (viewElement != null) {
                        viewElement.setEditEnabled(shouldRedraw);
                    }
                }

                // 選択を復元する
                DiagramEditorView editor = AppContext.sessionManager
                        .getActiveDiagramEditor();
                if (editor != null && selectionObjects != null) {
                    editor.getSelectionModel().setItems(selectionObjects);
                }
            }
            // Runs after every non-null-project path, dropping presentations that are no longer
            // valid for the document.
            PresentationUtils.removeInvalidPresentations(
                    AppContext.presentationContainer,
                    project.doc);
        }
        catch (Exception be) {
            MessageView.reportException(be);
        }
        // Finally
        AppContext.modelEditorUtils.setActive(false);
    }
    
}
