/*
 * Declares the abstract display operations of a line figure and forwards selection events to each
 * registered FigureListener.
 */
package unnamed;

public abstract class AbstractLinePresenter extends ExtensionPointFigure {
    public abstract void setSelected(boolean selected);

    public abstract void setLineWidth(int width);

    public abstract void refresh();

    public abstract void setLineStyle(int style);

    public abstract void setPosition(Paint paint);

    public abstract void setArrowStyle(int style);

    /**
     * イベントをリスナへ伝播します。
     * @param event 伝播するイベント
     */
    public void propagate(SelectionEvent event) {
        int size = this.listeners.size();
        for (int i = 0; i < size; ++i) {
            // Each entry of the inherited listeners list is cast to FigureListener, so any other
            // entry throws ClassCastException.
            FigureListener listener = (FigureListener) listeners.get(i);
            listener.itemChanged(event);
        }
    }
}
