package unnamed;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * A window of its own (a JFrame) that shows a view. The view's component fills the frame, and the
 * frame's window and focus events come to this window (FrameFocusHandler). Closing the frame
 * disposes it, which is reported to onWindowClosed.
 */
public class ElementWrapper extends FrameFocusHandler {

    // 表示するフレーム
    private JFrame frame;

    /**
     * Creates the frame hidden, with the view's component in it. The view's context must be a
     * ComponentWrapper.
     *
     * @param view フレームに表示するビュー
     */
    public ElementWrapper(DiagramComponentBase view) {
        super();
        frame = new JFrame();
        // Closing the frame disposes it, which raises the windowClosed event that reaches
        // onWindowClosed.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(((ComponentWrapper) view.getWrapper()).getComponent(),
                BorderLayout.CENTER);
        // The window's context wraps the new frame, not the view's own context.
        ComponentWrapper context = new ComponentWrapper(frame);
        setContext(context);
        // The context is set before it is added as a canvas.
        addCanvas(context);
    }

    /**
     * @return the frame, to set its title, location, size and visibility
     */
    public JFrame getProperties() {
        return frame;
    }

    /**
     * The frame disposes itself on closing; the window is closed when that is reported to
     * onWindowClosed, so the forwarders stay attached until then.
     */
    public void onWindowClosing(WindowEvent e) {
    }

    /**
     * Detaches the forwarders, then disposes the frame.
     */
    public void dispose() {
        super.dispose();
        // The frame is disposed only after the forwarders are detached by super.dispose.
        frame.dispose();
    }
}
