package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.DirectEditingMode;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.ExtensionPointFigure;
import unnamed.FigureBase;
import unnamed.FramePresentationFigure;
import unnamed.MessageView;
import unnamed.TextFigureBaseImpl;

/**
 * StartEditingNodeCommand
 *
 */
public class StartEditingNodeCommand extends BaseCommand {

  /**
   * コンストラクタ
   */
  public StartEditingNodeCommand() {
    // Takes the active editor's selection at execute time; the constructor holds no state.
    super();
  }

  /**
   * 実行
   */
  public void execute() {
    try {
      DiagramEditorView editor = AppContext
          .sessionManager.getActiveDiagramEditor();
      // With no active diagram editor there is nothing to edit, so the command does nothing.
      if (editor == null) {
        return;
      }
      TextFigureBaseImpl text = findTextFigure(editor);
      // When no selected object yields a text figure, nothing is changed and the view is not
      // repainted.
      if (text == null) {
        return;
      }
      // Selected, the text is the one the editor commits (DiagramEditorView.getActiveFigure).
      text.setSelected(true);
      text.setActive(true);
      text.setEditable(true);
      // One repaint after all three flags are set, so the view shows the editable state at once.
      editor.repaintView();

    } catch (Exception e) {
      // Any failure is reported to the message view instead of reaching the caller.
      MessageView.reportException(e);
    }
  }

  /**
   * 選択された図形の中から最初のテキスト図形を探す。A selected shape, or the text of a stereotype,
   * gives the name text of the figure it belongs to, as typing on it does (DirectEditingMode).
   */
  private TextFigureBaseImpl findTextFigure(DiagramEditorView editor) {

    // Selection order decides: the first selected object that yields a text figure wins; null when
    // none does.
    for (Object obj : editor.getDiagramElement().collectSelection()) {
      // A stereotype's text gives the name text of its figure too, as on a flowchart's action.
      if (obj instanceof TextFigureBaseImpl && !DirectEditingMode.isStereotypeText(obj)) {
        return (TextFigureBaseImpl) obj;
      }
      ExtensionPointFigure parent = ((ExtensionPointFigure) obj).getParent();
      // A parent that is a frame, or that has no node, yields nothing, and the loop goes on to the
      // next selected object.
      if (parent instanceof FigureBase && !(parent instanceof FramePresentationFigure)
          && ((FigureBase) parent).getNode() != null) {
        return (TextFigureBaseImpl) ((FigureBase) parent).getNode();
      }
    }
    return null;
  }
}
