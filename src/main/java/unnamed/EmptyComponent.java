package unnamed;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Base of the presenters: the Swing side of a window. The window (controller) connects itself in
 * handleChange; the Swing component the presenter shows is set when the window gets its context.
 * Focus and mouse-wheel events of the presenter's components go to the window.
 */
public abstract class EmptyComponent implements ProjectEventListener, FocusListener,
        MouseWheelListener {

    /**
     * 表示するウィンドウ
     */
    public DiagramComponentBase controller = null;

    /**
     * 表示しているコンポーネント。Null until the window's context is set.
     */
    public Component component = null;

    public void handleChange(DiagramObserver window) {
        // The window must be a DiagramComponentBase, or the cast throws.
        this.controller = (DiagramComponentBase) window;
    }

    /**
     * A mode change repaints the presenter.
     */
    public void handleSelection(Context mode) {
        refresh();
    }

    public void refresh() {
        // Does nothing until the window's context sets component.
        if (component != null) {
            component.repaint();
        }
    }

    /**
     * Focus on any of the presenter's components makes its window the active one.
     */
    public void focusGained(FocusEvent e) {
        // handleChange must have run first; until then controller is null and this throws.
        controller.handleFocus(e);
    }

    public void focusLost(FocusEvent e) {
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        // Wheel events go to the window as they are, with nothing done here.
        controller.dispatchMouseWheelMoved(e);
    }
}
