/*
 * Decides whether a rectangle hits this figure or one of its selectable BoxFigure children. All
 * painters in drawers run first, and the first painter's saved transform is restored on every
 * return after that. Zero widths or heights are widened to 1 so a point or a line still has an
 * area to test.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

/**
 * ヒットテストを可能にするコンテナです。
 */
public class HitTestContainer extends AlignedTextField {
	/**
	 * 矩形が自身または子のBoxFigureに当たるかを判定する。
	 */
	public boolean hitTest(FigureEdgeContext c, java.awt.Rectangle r) {
        // An invisible figure returns false without running any painter.
        if (!visible) {
			return false;
		}
		Painter staticPainter = null;
		int painterCount = drawers.size();
		if (painterCount > 0) {
			staticPainter = (Painter) drawers.get(0);
			staticPainter.saveTransform(c);
			for (int i = 0; i < painterCount; i++) {
				((Painter) drawers.get(i)).paint(c);
			}
		}
		java.awt.Rectangle rect;
		// E.g. (5,7,0,0) becomes (5,7,1,1), (5,7,0,4) becomes (5,7,1,4) and (5,7,3,0) becomes
		// (5,7,3,1).
		if (r.width == 0) {
			rect = new java.awt.Rectangle(r.x, r.y, 1, r.height == 0 ? 1 : r.height);
		} else {
			if (r.height == 0) {
				rect = new java.awt.Rectangle(r.x, r.y, r.width, 1);
			} else
				rect = r;
		}
		// The figure's own area is tested only when it has handles.
		if (getHandleCount() > 0) {
			if (hitTestRectangle(rect)) {
				if (staticPainter != null) {
					staticPainter.restoreTransform(c);
				}
				return true;
			}
		}
		int count = children.size();
		for (int i = 0; i < count; i++) {
			// Every child is cast to ExtensionPointFigure; only BoxFigure children are tested.
			ExtensionPointFigure extf = (ExtensionPointFigure) children.get(i);
			if ((extf instanceof BoxFigure)) {
				BoxFigure f = (BoxFigure) extf;
				double x = f.getX();
				double y = f.getY();
				double height = f.getHeight();
				double width = f.getWidth();
				// 判定の間だけ高さ分上にずらし、判定後に戻す
				f.setBounds(x, y - height, width, height);
				if (f.isSelectable()) {
					if (f.hitTest(c, rect)) {
						if (staticPainter != null) {
							staticPainter.restoreTransform(c);
						}
						// The original bounds are restored before returning so the child is not
						// left shifted.
						f.setBounds(x, y, width, height);
						return true;
					}
				}
				f.setBounds(x, y, width, height);
			}
		}
		if (staticPainter != null) {
			staticPainter.restoreTransform(c);
		}
		return false;
	}

	/**
	 * The AWT rectangle is copied into a model rectangle and checked with intersects.
	 */
	private boolean hitTestRectangle(java.awt.Rectangle r) {
		Rectangle2d mdlRect = new Rectangle2d(r.x, r.y, r.width, r.height);
		return intersects(mdlRect);
	}
}
