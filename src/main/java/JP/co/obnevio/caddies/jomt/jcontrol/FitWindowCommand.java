/*
 * Zooms and scrolls the active diagram editor so the union of all visible presentation bounds fits
 * within 98% of the visible area, then centers it. Small diagrams are shown at scale 1.0 rather
 * than enlarged. Nothing happens without an editor or with empty bounds.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.MessageView;
import unnamed.PresentationUtils;

/**
 * 編集ウィンドウに合わせるコマンド。
 *
 */
public class FitWindowCommand extends BaseCommand {

	/**
	 * 編集ウィンドウに合わせる。
	 *
	 */
	public void execute() {
		try {
			//現在表示されている図を取得
			DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
			if (editor == null) {
				return;
			}
			// DiagramEditorViewの表示領域を取得
			// ２％短くする。
			Rectangle bounds = editor.getSelectionModel().getVisibleRect();
			double width = bounds.getWidth();
			double height = bounds.getHeight();
			width = width * 0.98;
			height = height * 0.98;
			// 編集部品のバウンドを取得
			List presentations = editor.getDiagram2().getPresentations();
			Rectangle2D rect = getPresentationsBounds(presentations);
			// 編集部品のバウンズがNull か空っぽの場合はリターン
			if (rect == null || rect.isEmpty()) {
				return;
			}
			// 倍率を計算する。
			double widthRatio = width / rect.getWidth();		// 幅の比率
			double heightRatio = height / rect.getHeight();	// 高さの比率
			double ratio = 1.0;
			// Example: a visible area of 1000x500 becomes 980x490. A drawing of 490x700 gives
			// ratios 2.0 and 0.7, so the scale is 0.7. A drawing of 400x200 gives two ratios above
			// 1.0, so the scale is 1.0 and the drawing is not magnified.
			if (widthRatio > 1.0 && heightRatio > 1.0) {
				ratio = 1.0;
			} else {
				ratio = Math.min(widthRatio, heightRatio);	// 小さい方
			}
			// 計算された倍率でエディタの倍率を設定する。
			editor.zoomTo(ratio, true);
			double dx = editor.getViewport().getOffsetX();			// 表示領域の左上のx座標
			double dy = editor.getViewport().getOffsetY();			// 表示領域の左上のy座標
			// The scale actually in effect after zoomTo is read back and used for centering.
			double currentRatio = editor.getViewport().getScale();	// 拡大率
			// スクロール量を計算
			double widthRest = bounds.getWidth() - rect.getWidth() * currentRatio;
			double heightRest = bounds.getHeight() - rect.getHeight() * currentRatio;
			double halfWidth = widthRest / 2.0;
			double halfHeight = heightRest / 2.0;
			double scrollWidth = rect.getX() - dx - halfWidth;
			double scrollHeight = rect.getY() - dy - halfHeight;
			Vec2d moveTo = new Vec2d(scrollWidth, scrollHeight);
			editor.scrollBy(moveTo);
			editor.repaintView();
		} catch (Exception ex) {
			MessageView.reportException(ex);
		}
	}

	/**
	 * バウンドを取得する。
	 *
	 * @param bridges 要素
	 * @return Rectangle2D バウンド
	 */
	public Rectangle2D getPresentationsBounds(List bridges) {
		// Delegates to PresentationUtils.unionVisibleBounds; the result may be null, which execute
		// treats as nothing to fit.
		return PresentationUtils.unionVisibleBounds(bridges, true);
	}
}
