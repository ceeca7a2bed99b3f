package unnamed;

import javax.swing.JDesktopPane;

/**
 * Adapts a {@link javax.swing.JDesktopPane} to the
 * {@link DimensionProvider} interface.
 */
public class DesktopPaneView extends ComponentView implements DimensionProvider {
    /**
     * Constructs a DesktopPaneView given the underlying component.
     *
     * @param c underlying desktop pane
     */
    public DesktopPaneView(JDesktopPane c) {
        // The canvas size is always the live size of the desktop pane.
        super(c);
    }

    public int getCanvasHeight() {
        // The height is 0 until the pane has been laid out.
        return getComponent().getHeight();
    }

    public int getCanvasWidth() {
        return getComponent().getWidth();
    }
}
