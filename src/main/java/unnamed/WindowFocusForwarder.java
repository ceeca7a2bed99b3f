/*
 * Registers itself on the component given to attachTo as one kind of listener, chosen by the
 * component's type, and relays each event to the matching method of the handler, cast to
 * FrameFocusHandler. A Window gets a window listener, a JInternalFrame an internal frame listener,
 * and any other component a focus listener, so the focus callbacks fire only in that last case.
 * detach undoes the same choice before calling super.detach.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * This class forwards focus events to a {@link FrameFocusHandler}.
 */
public class WindowFocusForwarder extends FocusableBase implements
        EdgeFactory, FocusListener, WindowListener,
        InternalFrameListener {

    // ///////////////////////////////////////////////////////////////
    // Attach/detach
    // ///////////////////////////////////////////////////////////////

    public void attachTo(Context context) {
        // component is read after this call, so it must be set by the time super.attachTo returns.
        super.attachTo(context);

        // The branches are exclusive: a Window is not also given a focus listener.
        if (component instanceof Window) {
            ((Window) component).addWindowListener(this);
        } else if (component instanceof JInternalFrame) {
            ((JInternalFrame) component).addInternalFrameListener(this);
        } else {
            component.addFocusListener(this);
        }

    }

    public void detach() {
        // A null component means nothing is registered, and super.detach is then not called
        // either.
        if (component != null) { // shortcut if not attached
            if (component instanceof Window) {
                ((Window) component).removeWindowListener(this);
            } else if (component instanceof JInternalFrame) {
                ((JInternalFrame) component).removeInternalFrameListener(this);
            } else {
                component.removeFocusListener(this);
            }
            // Runs after the listener removal, which still needs component.
            super.detach();
        }
    }

    // ///////////////////////////////////////////////////////////////
    // FocusListener implementation
    // ///////////////////////////////////////////////////////////////

    public void focusGained(FocusEvent event) {
        // Each callback forwards the event unchanged to the handler.
        getEventHandler().onFocusGained(event);
    }

    public void focusLost(FocusEvent event) {
        getEventHandler().onFocusLost(event);
    }

    // ///////////////////////////////////////////////////////////////
    // WindowListener implementation
    // ///////////////////////////////////////////////////////////////

    public void windowActivated(WindowEvent event) {
        // Window callbacks map one to one onto the handler's onWindow methods.
        getEventHandler().onWindowActivated(event);
    }

    public void windowClosed(WindowEvent event) {
        getEventHandler().onWindowClosed(event);
    }

    public void windowClosing(WindowEvent event) {
        getEventHandler().onWindowClosing(event);
    }

    public void windowDeactivated(WindowEvent event) {
        getEventHandler().onWindowDeactivated(event);
    }

    public void windowDeiconified(WindowEvent event) {
        getEventHandler().onWindowDeiconified(event);
    }

    public void windowIconified(WindowEvent event) {
        getEventHandler().onWindowIconified(event);
    }

    public void windowOpened(WindowEvent event) {
        getEventHandler().onWindowOpened(event);
    }

    // ///////////////////////////////////////////////////////////////
    // InternalFrameListener implementation
    // ///////////////////////////////////////////////////////////////

    public void internalFrameActivated(InternalFrameEvent event) {
        // Internal frame callbacks use the handler's onFrame methods, one for each event.
        getEventHandler().onFrameActivated(event);
    }

    public void internalFrameClosed(InternalFrameEvent event) {
        getEventHandler().onFrameClosed(event);
    }

    public void internalFrameClosing(InternalFrameEvent event) {
        getEventHandler().onFrameClosing(event);
    }

    public void internalFrameDeactivated(InternalFrameEvent event) {
        getEventHandler().onFrameDeactivated(event);
    }

    public void internalFrameDeiconified(InternalFrameEvent event) {
        getEventHandler().onFrameDeiconified(event);
    }

    public void internalFrameIconified(InternalFrameEvent event) {
        getEventHandler().onFrameIconified(event);
    }

    public void internalFrameOpened(InternalFrameEvent event) {
        getEventHandler().onFrameOpened(event);
    }

    // ///////////////////////////////////////////////////////////////
    // Private accessors
    // ///////////////////////////////////////////////////////////////

    private FrameFocusHandler getEventHandler() {
        // handler must be a FrameFocusHandler, or the first forwarded event throws
        // ClassCastException.
        return (FrameFocusHandler) handler;
    }

}
