/*
 * Declares what a diagram canvas offers. It covers activation, focus, repainting and validation,
 * and adding, removing, refreshing and resetting the presentation items it shows. It also covers
 * picking items by rectangle and reporting its size, visible area, selection, children and model
 * elements. Any implementer is also a ModelItem.
 */
package unnamed;

import java.awt.Rectangle;
import java.util.List;

/**
 * Interface for the canvas view of a diagram editor (see DiagramViewWrapper).
 */
public interface CanvasView extends ModelItem {
	public void activate();

	public void deactivate();

	public void repaintView();

	public void addElement(PresentationHandler handler);

	public void removeElement(PresentationHandler handler);

	public void clearItems();

	public void refreshItems();

	public void resetItems();

	public List pickItems(Rectangle clip, int modifiers, boolean enclose);

	public void reset();

	public void validateView();

	public List getSelectedItems();

	public void focusView();

	public List getItemsAt(int modifiers);

	public void refreshUI();

	public FigureGroup[] getChildren();

	public Paint createBackground();

	public boolean hasContent();

	public void addComponent(Context comp);

	public int getViewWidth();

	public int getViewHeight();

	public void requestViewFocus();

	public List getModelElements();

	public void setItems(List items);

	public Rectangle getVisibleRect();
}
