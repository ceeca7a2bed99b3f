/*
 * Toggles italic on the font of every font-capable presentation in the target set, all in one
 * document transaction. The target set is the inherited presentations field, or the active diagram
 * editor's presentations when that field is null, narrowed by filterFontPresentations. The first
 * presentation's italic state sets the direction for the whole set, while each presentation keeps
 * its own bold setting.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.ArrowStyleUtil;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * ToggleFontItalicCommand
 *
 */
public class ToggleFontItalicCommand extends SetFontCommand {

  /**
   * コンストラクタ
   */
  public ToggleFontItalicCommand() {
    super();
  }

  /**
   * {@inheritDoc}
   */
  public void execute() {
    EntityStore document = null;

    document = AppContext.recentHistory.getCurrentProject().doc;

    // Returns without changing anything if a transaction is already open on the document.
    if (document.isInTransaction()) {
      return;
    }

    SimpleUmlUtil.setEntityStore(document);

    try {

      UPresentation presentation = null;

      if (presentations == null) {
        DiagramEditorView editor = AppContext
        .sessionManager.getActiveDiagramEditor();
        if (editor != null) {
          presentations = editor.getPresentations();
        }
      }
      presentations = filterFontPresentations(presentations);

      if (presentations == null || presentations.length == 0) {
        AppContext.modeManager.update(false);
        return;
      }

      // Only the first presentation is read to choose the direction: if it is italic, every
      // presentation becomes non-italic, including ones that were already plain.
      JFont presentationFont = ArrowStyleUtil.createFont(presentations[0]);
      boolean isOldFontItalic = presentationFont.isItalic();
      try {
        document.startTransaction();
        for (int i = 0; i < presentations.length; i++) {

          if (!presentations[i].isSupportedStyleKey("font")) {
            continue;
          }
          presentation = presentations[i];
          //フォントの取得
          JFont font = ArrowStyleUtil.createFont(presentation);
          if (font == null) {
            continue;
          }
          boolean isFontBold = font.isBold();

          // The old italic state and the presentation's own bold state map to the new style:
          // italic and bold gives BOLD, italic only gives PLAIN, bold only gives BOLDITALIC, and
          // neither gives ITALIC.
          if (isOldFontItalic && isFontBold) {
            font.setFontStyle("BOLD");
          } else if (isOldFontItalic && !isFontBold) {
            font.setFontStyle("PLAIN");
          } else if (!isOldFontItalic && isFontBold) {
            font.setFontStyle("BOLDITALIC");
          } else if (!isOldFontItalic && !isFontBold) {
            font.setFontStyle("ITALIC");
          }

          ArrowStyleUtil.setFont(presentation, font);
          presentation = null;
        }

        document.commitTransaction();
        AppContext.modeManager.update(false);

      } catch (BadTransactionException ex) {
        MessageView.reportException(ex);
        // Undoes the style changes already applied in the loop.
        document.rollbackTransaction();
      } finally {
      }

    } catch (Exception e) {
      MessageView.reportException(e);
    }

  }

}
