/*
 * Undoes the current project's last change and keeps the diagram editor consistent with it.
 * Pending edits are committed first, and the active diagram editor's selection is saved and its
 * view refreshed. The undo then runs inside a document transaction, with relation updates
 * suppressed and editing of the diagram view element switched off. Afterwards invalid
 * presentations are removed and the saved selection is restored. The outer finally clears both the
 * modelEditorUtils active flag and the static undoing flag on every exit path.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;

import java.util.List;

import unnamed.AbstractDiagramView;
import unnamed.PresentationUtils;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.MessageView;
import unnamed.TextMetrics;
import unnamed.ErrorReporter;

/**
 * The Class UndoCommand.
 */
public class UndoCommand extends BaseCommand {

  /** The undoing. */
  public static boolean undoing = false;

  /*
   * (非 Javadoc)
   *
   * @see unnamed.BaseCommand#execute()
   */
  public void execute() {
    AppContext.modelEditorUtils.setActive(true);

    try {
      Project project = AppContext.recentHistory.getCurrentProject();

      // 編集バッファをクリアする。
      AppContext.sessionManager.commitEdits();

      // 現在、選択となっているViewの選択を中止
      DiagramEditorView editor;
      DiagramViewElement viewElement = null;
      List list = null;

      // In debug mode the editor is left alone, so no selection is saved or restored.
      if (!AppContext.isDebugMode()) {

        AbstractDiagramView view = AppContext.sessionManager
            .getActiveEditor();
        if (view != null) {
          if (view instanceof DiagramEditorView) {
            editor = (DiagramEditorView) view;
            list = editor.getSelectionModel().getSelectedItems();
            editor.getSelectionModel().validateView();
            editor.getStyle().refresh();

            AppContext.modeManager.update(false);

            viewElement = editor.getDiagramElement().getViewElement();
          } else {
            // An active editor that is not a diagram editor is closed instead of refreshed.
            view.onClose();
          }
        }
      }

      // This check comes after the editor handling, so a missing project still commits edits and
      // refreshes or closes the editor; the outer finally still resets the flags.
      if (project == null) {
        ErrorReporter
            .reportImpossibleActionDetail("UndoCommand#execute(): current project = null.");
        return;
      }

      if (project.canUndo()) {
        boolean bool = false;
        // Editing is switched off for the undo, and the earlier setting is kept in bool so it can
        // be put back afterwards.
        if (viewElement != null) {
          bool = viewElement.isEditEnabled();
          viewElement.setEditEnabled(false);
        }
        project.doc.startTransaction();
        undoing = true;

        // The transaction is ended, the flag cleared and editing restored even if undo throws.
        try {
          BinaryRelationPresentation.setSuppressUpdate(true);
          project.undo();
          BinaryRelationPresentation.setSuppressUpdate(false);

          // Checks the shared presentation container against the document as it stands after the
          // undo.
          PresentationUtils.removeInvalidPresentations(
              AppContext.presentationContainer, project.doc);
        } finally {
          BinaryRelationPresentation.setSuppressUpdate(false);
          TextMetrics.clearCache();
          project.doc.commitTransaction();
          if (viewElement != null) {
            viewElement.setEditEnabled(bool);
          }
        }

        // The selection captured before the undo is applied to whichever diagram editor is active
        // now; when nothing could be undone the selection is left as it is.
        if (!AppContext.isDebugMode()) {
          editor = AppContext.sessionManager
              .getActiveDiagramEditor();
          if (editor != null) {
            if (list != null){
              editor.getSelectionModel().setItems(list);
            }
          }
        }
      }

    } catch (Exception e) {
      MessageView.reportException(e);
    } finally {
      AppContext.modelEditorUtils.setActive(false);

      undoing = false;
    }
  }
}
