/*
 * Changes the active diagram editor's scale: execute reads the current scale, asks getZoomFactor
 * for the new one and zooms to it. It then revalidates and repaints the canvas and refreshes the
 * view frame. Subclasses supply the factor, and any exception is reported instead of thrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramViewFrame;
import unnamed.DiagramViewWrapper;
import unnamed.ViewCanvas;
import unnamed.DiagramEditorView;
import unnamed.MessageView;

/**
 * アクティブなビューの倍率を変化させるコマンド
 */
public class ZoomViewCommand extends BaseCommand {

    /**
     * 実行
     */
    public void execute() {
        try {
            DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
            // When no diagram editor is active, the command does nothing.
            if (editor == null) {
                return;
            }
            double zoomFactor = editor.getViewport().getScale();
            editor.zoomTo(getZoomFactor(zoomFactor), true);
            // The canvas is reached by casting the editor's selection model to its wrapper type.
            ViewCanvas canvas =
                (ViewCanvas) ((DiagramViewWrapper) editor.getSelectionModel()).getComponent();
            canvas.revalidate();
            canvas.repaint();
            DiagramViewFrame.refreshView((DiagramViewFrame) editor.getController());
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * 現在の拡大率をもとに新しい拡大率を返す。
     * 継承先で実装する。
     * @param currentFactor 「現在の」拡大率
     * @return 「新しい」拡大率
     */
    public double getZoomFactor(double currentFactor) {
        // Returns an absolute scale, so running this base class directly sets the view to 1.0.
        return 1.0;
    }
}
