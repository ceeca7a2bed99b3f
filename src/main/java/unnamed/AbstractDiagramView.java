/*
 * Base class for diagram views that hand most of their work to a controller. getController casts
 * the inherited controller field to DiagramViewController, and refresh, reload, reset, the
 * modified flag, look and feel, selection image data and editor lookup all forward to it.
 * Subclasses supply printing, pagination, state saving and naming. open reloads the diagram before
 * the superclass opens the view, and release removes the view from the session manager after the
 * superclass release.
 */
package unnamed;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JToolBar;
import javax.swing.undo.StateEditable;

public abstract class AbstractDiagramView extends DiagramComponentBase {
    public AbstractDiagramView() {
    }

    public String getLabel() {
        return "";
    }

    public abstract Printable getPrintable();

    public abstract List paginate(PageFormat format);

    public abstract boolean saveState(StateEditable editable);

    public abstract boolean restoreState(StateEditable editable);

    public ImageData getImageData() {
        return getController().getSelection();
    }

    public abstract void setName(String name);

    public abstract Object getTarget();

    public abstract String getFileName();

    public static String localize(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        }
        catch (MissingResourceException e) {
            // When no resource defines the key, the key text itself comes back, e.g. localize("x")
            // yields "x".
            return key;
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * The view's tool bar; a view without one of its own returns null.
     */
    public JToolBar getToolBar() {
        return null;
    }

    public ItemContainer getDefaultHandler() {
        return null;
    }

    public void onClose() {
    }

    public void release() {
        super.release();
        // Removes this view from the session manager's editors once the base release has run.
        AppContext.sessionManager.removeEditor(this);
    }

    /**
     * Applies the current look and feel to the view's components.
     */
    public void updateLookAndFeel() {
        getController().refreshLookAndFeel();
    }

    public void refreshView() {
        getController().refresh();
    }

    public void setModified(boolean value) {
        getController().setModified(value);
    }

    public void open() {
        // The reload runs before super.open so the view opens on the controller's reloaded
        // content.
        reloadDiagram();
        super.open();
    }

    public void reloadDiagram() {
        getController().reload();
    }

    public void reset() {
        getController().reset();
    }

    public DiagramEditor getEditor() {
        return getController().getPresenter();
    }

    public DiagramViewController getController() {
        // Throws ClassCastException if controller is not a DiagramViewController.
        return (DiagramViewController) controller;
    }

}
