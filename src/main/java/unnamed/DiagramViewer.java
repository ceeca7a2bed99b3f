/*
 * Project event listener that exposes its DiagramEditor presenter and selection image, plus
 * activation, reset, refresh and disposal.
 */
package unnamed;

public interface DiagramViewer extends ProjectEventListener {

    public DiagramEditor getPresenter();

    public ImageData getSelection();

    public void dispose();

    public void reset();

    public void setActive(boolean flag);

    public void refreshView();

}
