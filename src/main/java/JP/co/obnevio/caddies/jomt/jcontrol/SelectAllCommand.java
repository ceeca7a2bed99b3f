/*
 * Selects everything drawn on the active diagram editor by selecting within one rectangle covering
 * the union of the visible presentation bounds, then deactivates and repaints the canvas. execute
 * finds the editor, returns early when the edition string is "J" and the diagram is a mind map,
 * composite structure diagram or ER diagram, and otherwise calls the static selectAll, which any
 * caller holding an editor can also use. selectAll sets the shared static flag
 * ExtensionPointFigure.selectingAll to true only around the area selection call.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.Rectangle;

import unnamed.CanvasView;
import unnamed.ExtensionPointFigure;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.MessageView;
import unnamed.MindMapUtil;
import unnamed.PresentationUtils;
import unnamed.ResourceManager;

/**
 * 全選択コマンドクラス。
 *
 *
 */
public class SelectAllCommand extends BaseCommand {
    /**
     * 全選択コマンド。
     *
     */
    public void execute() {
        try {
            DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
            if (editor == null) {
                return;
            }
            // 日本語版の場合、マインドマップ、複合構造ダイアグラム
            // ERダイアグラムはノードを選択しない
            if (ResourceManager.getEdition().equals("J") &&
                isSelectableDiagram(editor.getDiagram2())) {
                return;
            }
            selectAll(editor);
            // Reached even when selectAll returned early on empty bounds, so the canvas is
            // deactivated and repainted in that case as well.
            CanvasView canvas = editor.getSelectionModel();
            canvas.deactivate();
            canvas.repaintView();

        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * マインドマップ、ERダイアグラム、複合構造ダイアグラム
     * でかどうかを判定する。
     *
     * @param diagram ダイアグラム。
     * @return マインドマップ、ERダイアグラム、複合構造ダイアグラムなら<code>true</code>
     */
    private boolean isSelectableDiagram(UDiagram diagram) {
        // A null diagram matches none of the three kinds, so execute goes on to select all.
        if (diagram == null) {
            return false;
        }
        return MindMapUtil.isMindMap(diagram)
                    || diagram.getDiagramType().equals("CompositeStructure Diagram")
                    || diagram instanceof UERDiagram;
    }

    /**
     * 全選択。
     *
     * @param editor エディタ。
     */
    public static void selectAll(DiagramEditorView editor) {
        if (editor == null) {
            return;
        }
        // The true argument is passed straight to the union; when the union is empty there is
        // nothing visible, and no selection is attempted.
        Rectangle2d r = PresentationUtils.unionVisibleBounds(editor.getDiagram2().getPresentations(), true);
        if (r.isEmpty()) {
            return;
        }
        // Bounds are cut to ints toward zero, e.g. minX 10.7 and width 50.9 give x 10 and w 50.
        int x = (int)r.getMinX();
        int y = (int)r.getMinY();
        int w = (int) r.getWidth();
        int h = (int) r.getHeight();
        // The static flag is true only while selectInArea runs; the trailing 1 is passed to it
        // unchanged.
        ExtensionPointFigure.selectingAll = true;
        editor.selectInArea(new Rectangle(x, y, w, h), 1);
        ExtensionPointFigure.selectingAll = false;
    }
}
