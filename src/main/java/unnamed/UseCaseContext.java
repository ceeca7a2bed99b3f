/*
 * Diagram editor that also exposes its visible rectangle and repaints a given rectangle.
 */
package unnamed;

import java.awt.Rectangle;

public interface UseCaseContext extends DiagramEditor {
	/**
	 * 表示矩形を取得します。
	 * 
	 * @return 表示矩形
	 */
	Rectangle getVisibleRect2();

	void paintRect(Rectangle rect);
}
