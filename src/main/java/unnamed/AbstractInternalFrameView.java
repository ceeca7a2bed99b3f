package unnamed;

import java.awt.Container;
import java.beans.PropertyVetoException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;

/**
 * Base of the presenters of the views shown in an internal frame of the desktop pane
 * (DiagramViewFrame, UseCaseDescriptionView). createFrame makes the frame and gives it to the
 * window as its context; initFrame connects the frame's events to the window.
 */
public abstract class AbstractInternalFrameView extends EmptyComponent
        implements DiagramViewController {

    /**
     * ビューを表示するインターナルフレーム。Set by createFrame.
     */
    public JInternalFrame frame = null;

    /**
     * The same frame, under the name UseCaseDescriptionView uses.
     */
    public JInternalFrame dialog = null;

    /**
     * Creates the frame hidden.
     * @see #createFrame(UseCaseContext, boolean)
     */
    public FrameView createFrame(UseCaseContext context) {
        return createFrame(context, false);
    }

    /**
     * Creates a resizable, closable, maximizable and iconifiable internal frame in the desktop
     * pane the context wraps. The frame becomes the window's context.
     * @param context the desktop pane (a ComponentWrapper)
     * @param show    フレームを表示する場合 true
     * @return the frame's context, an InternalFrameAdapter
     */
    public FrameView createFrame(UseCaseContext context, boolean show) {
        JInternalFrame internalFrame = new JInternalFrame("", true, true, true, true);
        ((Container) ((ComponentWrapper) context).getComponent()).add(internalFrame);
        // With show false the frame is added to the desktop pane but stays hidden until someone
        // makes it visible.
        internalFrame.setVisible(show);
        // Both fields point to the same frame. Subclasses may read either name, so setting only
        // one would leave the other null.
        frame = internalFrame;
        dialog = internalFrame;
        InternalFrameAdapter frameView = new InternalFrameAdapter(internalFrame);
        // From here on the window's context is the adapter, not the desktop pane.
        controller.setContext(frameView);
        return frameView;
    }

    /**
     * Connects the frame to the window: focus or activation of the frame makes the window the
     * active one, and closing the frame removes the view from the session's editors.
     */
    public void initFrame() {
        // Call this only after createFrame; before that frame is null and this line throws a
        // NullPointerException.
        frame.addFocusListener(this);
        frame.addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
            public void internalFrameActivated(InternalFrameEvent e) {
                AppContext.sessionManager.setActiveWindow(controller);
            }

            public void internalFrameClosing(InternalFrameEvent e) {
                // The controller must be an AbstractDiagramView; any other controller makes
                // closing throw a ClassCastException.
                AppContext.sessionManager.removeEditor((AbstractDiagramView) controller);
            }
        });
    }

    /**
     * @return the frame's context as the view's editor component
     */
    public DiagramEditor getPresenter() {
        return (DiagramEditor) controller.getWrapper();
    }

    /**
     * @return the frame icon, or an empty holder when the icon is not an image
     */
    public ImageData getSelection() {
        // A frame without an icon returns null, which is not an ImageIcon, so it also gets the
        // empty holder.
        Icon icon = frame.getFrameIcon();
        if (icon instanceof ImageIcon) {
            return new IconHolder(icon);
        }
        return new IconHolder(null);
    }

    /**
     * Selects or deselects the frame. A vetoed change leaves the frame as it is.
     */
    public void setActive(boolean flag) {
        try {
            frame.setSelected(flag);
        } catch (PropertyVetoException e) {
        }
    }

    /**
     * Maximizes or restores the frame; the tiling commands restore it before they move it. A
     * vetoed change leaves the frame as it is.
     */
    public void setModified(boolean flag) {
        try {
            frame.setMaximum(flag);
        } catch (PropertyVetoException e) {
        }
    }

    /**
     * フレームを再描画する。
     */
    public void refreshView() {
        frame.repaint();
    }

    /**
     * フレームを破棄する。
     */
    public void dispose() {
        frame.dispose();
    }
}
