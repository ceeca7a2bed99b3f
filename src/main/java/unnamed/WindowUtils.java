package unnamed;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Window helpers for commands that open a row of dialogs over the main window.
 */
public class WindowUtils {

    private WindowUtils() {
    }

    /**
     * Brings the window of the holder to the front, so the dialogs opened next show over it.
     *
     * @param holder the context of a window (the main window's FrameWrapper)
     */
    public static void setActiveHolder(Context holder) {
        // A context that is not an ElementKey is ignored.
        if (!(holder instanceof ElementKey)) {
            return;
        }
        Component component = ((ElementKey) holder).getComponent();
        // A component that is itself a Window is used directly. A component in no window gives
        // null, and nothing is raised.
        Window window = component instanceof Window
                ? (Window) component : SwingUtilities.getWindowAncestor(component);
        if (window != null) {
            window.toFront();
        }
    }
}
