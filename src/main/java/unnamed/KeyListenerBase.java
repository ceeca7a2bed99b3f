package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Base of the modes and key maps a DiagramObserver passes its mouse and key events to. Every
 * handler ignores the event here; a mode overrides the ones it handles and consumes what it uses.
 */
public class KeyListenerBase implements MouseListener, MouseMotionListener, MouseWheelListener,
        KeyListener {

    /**
     * The observer this listener was attached to, or null before attach and after onDispose.
     */
    public DiagramObserver observer = null;

    /**
     * Called by the observer when this listener is pushed on its mode stack.
     * @param observer イベントを通知するオブザーバ
     */
    public void attach(DiagramObserver observer) {
        // Replaces any earlier observer; nothing is detached from the previous one.
        this.observer = observer;
    }

    /**
     * 終了処理。The observer calls this when it is disposed.
     */
    public void onDispose() {
        // Cleared so that code running after disposal sees no observer and must handle null.
        this.observer = null;
    }

    /**
     * コマンドを実行する
     * @param event コマンドイベント
     */
    public void executeCommand(CommandEvent event) {
        // Goes through the shared dispatcher, so it works whether or not an observer is attached.
        CommandDispatcher.getInstance().dispatch(event);
    }

    /**
     * The empty handlers neither act on the event nor consume it.
     */
    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }
}
