package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Style of a diagram editor: connects the editor's modes to its canvas. The mouse and key events
 * of the canvas are passed to the editor (see DiagramEditorView.applyStyle), which gives them to the
 * modes pushed on its mode stack and then to the modes set here; a press first gives the canvas
 * the keyboard focus, so the editor's keys reach it. Subclasses give the objects
 * selected on the target and all its values (see ObjectListProvider).
 */
public abstract class CollectionAccessor implements MouseListener, MouseMotionListener,
        MouseWheelListener, KeyListener {

    /**
     * The canvas view the objects are read from. Set by setController.
     */
    public ModelItem target = null;

    /**
     * The editor the events are passed to.
     */
    private DiagramObserver observer = null;

    /**
     * The modes set by setModes.
     */
    private KeyListenerBase[] modes = new KeyListenerBase[0];

    /**
     * Makes the canvas view the target and listens to the mouse and key events of its component.
     * @param view the canvas view (a ComponentWrapper)
     */
    public void setController(CanvasView view) {
        target = view;
        // The view must also be a ComponentWrapper, or the cast throws ClassCastException.
        Component component = ((ComponentWrapper) view).getComponent();
        // Call this once per view. Each call adds this object as a listener again, and every event
        // would then be passed on once per registration.
        component.addMouseListener(this);
        component.addMouseMotionListener(this);
        component.addMouseWheelListener(this);
        component.addKeyListener(this);
    }

    /**
     * @param observer the editor the events are passed to
     */
    public void setObserver(DiagramObserver observer) {
        this.observer = observer;
    }

    /**
     * Attaches the modes to the editor and makes them its persistent listeners; the last mode sees
     * the events first.
     */
    public void setModes(KeyListenerBase[] modes) {
        // setObserver must be called first, because each mode is attached to the current observer
        // before the modes are handed over as its listeners.
        this.modes = modes;
        for (int i = 0; i < modes.length; i++) {
            modes[i].attach(observer);
        }
        observer.setListeners(modes);
    }

    /**
     * Takes the mode on top of the editor's mode stack off and disposes it. An empty stack is left
     * as it is.
     */
    public void popMode() {
        KeyListenerBase mode = observer.removeLastListener();
        if (mode != null) {
            mode.onDispose();
        }
    }

    /**
     * Takes every mode off the editor's mode stack, so the events go to the modes set by setModes
     * alone.
     */
    public void resetCache() {
        // This repeats until removeLastListener returns null, and each mode removed is disposed.
        KeyListenerBase mode = observer.removeLastListener();
        while (mode != null) {
            mode.onDispose();
            mode = observer.removeLastListener();
        }
    }

    /**
     * Brings the editor back to the modes set by setModes and repaints the target.
     */
    public void apply() {
        resetCache();
        // This attaches the same mode objects again and hands them over anew.
        setModes(modes);
        ((CanvasView) target).repaintView();
    }

    /**
     * Draws the layers of the target again and repaints it.
     */
    public void refresh() {
        ((CanvasView) target).clearItems();
        ((CanvasView) target).repaintView();
    }

    /**
     * @return the objects selected on the target
     */
    public abstract Object[] getChildren();

    /**
     * @return all the objects of the target
     */
    public abstract Object[] getAllValues();

    /**
     * Every handler passes its event to the observer, so an event arriving before setObserver
     * throws NullPointerException.
     */
    public void mouseClicked(MouseEvent e) {
        observer.dispatchMouseClicked(e);
    }

    /**
     * Focus is requested before the press is passed on, so key events after the click go to the
     * canvas.
     */
    public void mousePressed(MouseEvent e) {
        ((CanvasView) target).requestViewFocus();
        observer.dispatchMousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        observer.dispatchMouseReleased(e);
    }

    public void mouseEntered(MouseEvent e) {
        observer.dispatchMouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
        observer.dispatchMouseExited(e);
    }

    public void mouseDragged(MouseEvent e) {
        observer.dispatchMouseDragged(e);
    }

    public void mouseMoved(MouseEvent e) {
        observer.dispatchMouseMoved(e);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        observer.dispatchMouseWheelMoved(e);
    }

    public void keyTyped(KeyEvent e) {
        observer.dispatchKeyTyped(e);
    }

    public void keyPressed(KeyEvent e) {
        observer.dispatchKeyPressed(e);
    }

    public void keyReleased(KeyEvent e) {
        observer.dispatchKeyReleased(e);
    }
}
