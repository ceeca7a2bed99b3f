/*
 * Sets the font color of the selected diagram presentations in one transaction. The color comes
 * either from a string given to setParameter or, when none was parsed, from
 * DrawingSettings.getInstance, which is seeded with the current color of a single selected
 * presentation. A color obtained that way is also stored on the pressed popup tool button. execute
 * takes presentations from the active editor when none were assigned, and applies the color only
 * to those that support the "font.color" style key. The mode manager is updated after a commit or
 * when nothing is selected.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Color;

import javax.swing.AbstractButton;

import unnamed.ArrowStyleUtil;
import unnamed.FigureBase;
import unnamed.Paint;
import unnamed.BaseCommand;
import unnamed.PopupToolButton;
import unnamed.AppContext;
import unnamed.ColorSettings;
import unnamed.DrawingSettings;
import unnamed.DiagramEditorView;
import unnamed.ColorParser;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.HyperlinkHolder;

/**
 * データ描画のフォントの色を変更するコマンド。<br>
 *
 */
public class SetFontColorCommand extends BaseCommand {

    /**
     * 対象となるプレゼンテーションの配列。
     */
    public UPresentation[] selectedPresentations;

    /**
     * フォントの色。
     */
    public Paint fontColor;

    /**
     * 初期値。
     */
    public Paint[] defaultColors = FigureBase.fillColors;

    /**
     * 文字列からフォントの色を解析して設定する。
     *
     * @param value
     *            フォントの色(文字列表現)
     */
    public void setParameter(String value) {
        // A null or unparsable string leaves fontColor as it was, so execute may fall back to the
        // DrawingSettings path.
        if (value != null) {
            Color color = ColorParser.parseColor(value);
            if (color != null) {
                fontColor = ColorSettings.getInstance().getPaint(color);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void execute() {
        // The document is fetched outside the try, so a failure here escapes this method's catch.
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        try {
            // With no active editor the field stays null, and the next check ends the command.
            if (selectedPresentations == null) {
                DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
                if (view != null) {
                    selectedPresentations = view.getPresentations();
                }
            }
            if (selectedPresentations == null
                    || selectedPresentations.length == 0) {
                // The editor goes back to the default mode even when there is nothing to color.
                AppContext.modeManager.update(false);
                return;
            }
            // Reached only when no color was set through setParameter or by an earlier execute,
            // since fontColor persists on the instance.
            if (fontColor == null) {
                DrawingSettings.setContext(AppContext.sessionManager.getProjectPane().getWrapper());
                Color color = null;
                // Only with exactly one presentation is its current color read and checked for
                // support; with several, color stays null.
                if (selectedPresentations.length == 1) {
                    if (!selectedPresentations[0].isSupportedStyleKey("font.color")) {
                        return;
                    }
                    color = ArrowStyleUtil.getFontColorValue((HyperlinkHolder) selectedPresentations[0]).getColor();
                }
                DrawingSettings d =
                    DrawingSettings.getInstance(color);
                d.release();
                // Any line width other than 1 ends the command with no change and no mode update.
                if (d.getLineWidth() != 1) {
                    return;
                }
                fontColor = d.getCanvas();
                // 押されたツールボタンに選択した色を反映する
                if (fontColor != null
                        && event.getSource() instanceof AbstractButton) {
                    // Only the first PopupToolButton among the button's action listeners receives
                    // the color, and its command becomes "SetFontColor%" followed by the hex code.
                    AbstractButton btn = (AbstractButton) event.getSource();
                    for (int ite = 0; ite < btn.getActionListeners().length; ite++) {
                        if (btn.getActionListeners()[ite] instanceof PopupToolButton) {
                            PopupToolButton pbtn =
                                (PopupToolButton) btn.getActionListeners()[ite];
                            String hexColorCode = ColorParser.colorToString(fontColor.getColor());
                            pbtn.applyColor(hexColorCode, btn);
                            pbtn.setCommand("SetFontColor%" + hexColorCode);
                            break;
                        }
                    }
                }
            }

            // Returns without a mode update when no color could be obtained.
            if (fontColor == null) {
                return;
            }

            try {
                doc.startTransaction();
                for (int ite = 0;
                        ite < selectedPresentations.length;
                        ite++) {
                    // Presentations that do not support the key are skipped silently.
                    if (selectedPresentations[ite].isSupportedStyleKey("font.color")) {
                        ArrowStyleUtil.setFontColor(
                            (HyperlinkHolder) selectedPresentations[ite],
                            fontColor);
                    }
                }
                doc.commitTransaction();
                // The mode update runs only after a commit; the rollback path skips it.
                AppContext.modeManager.update(false);
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
