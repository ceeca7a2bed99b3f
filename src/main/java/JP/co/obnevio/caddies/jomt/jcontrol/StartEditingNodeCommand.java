package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditor3;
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
    super();
  }

  /**
   * 実行
   */
  public void execute() {
    try {
      DiagramEditor3 editor = (DiagramEditor3) AppContext
          .sessionManager.getActiveDiagramEditor();
      if (editor == null) {
        return;
      }
      TextFigureBaseImpl text = findTextFigure(editor);
      if (text == null) {
        return;
      }
      text.setEditable(true);
      text.setEditable(true);
      editor.repaintView();

    } catch (Exception e) {
      MessageView.reportException(e);
    }
  }

  /**
   * 図形の中から最初のテキスト図形を探す。
   */
  private TextFigureBaseImpl findTextFigure(DiagramEditor3 editor) {

    for (Object obj : editor.getDiagramElement().getAllDescendants()) {
      if (obj instanceof TextFigureBaseImpl) {
        return (TextFigureBaseImpl) obj;
      }
    }
    return null;
  }
}
