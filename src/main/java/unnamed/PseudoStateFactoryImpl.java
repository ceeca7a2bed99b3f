package unnamed;

import java.beans.PropertyChangeListener;

/**
 * Presenter of the window that holds the model view and the property view (ModelPresenter). It
 * is built when the window is made and detached when the window is disposed.
 */
public interface PseudoStateFactoryImpl extends ProjectEventListener, PropertyChangeListener {

    /**
     * Builds the split pane of the model view and the property view, and starts listening to the
     * property windows.
     */
    public void buildUi();

    /**
     * Stops listening to the property windows and releases the buttons.
     */
    public void detach();

    /**
     * @return <code>true</code> while the property view is open
     */
    public boolean isOpened();

    /**
     * Closes the property view.
     */
    public void closeProperty();

}
