package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Component listener of a DiagramViewFrame: a resized frame shows another part of the diagram.
 */
public class DiagramViewResizeHandler extends ComponentAdapter {

    private final DiagramViewFrame owner;

    public DiagramViewResizeHandler(DiagramViewFrame owner) {
        super();
        this.owner = owner;
    }

    /**
     * Recomputes the scroll bars, tells the camera listeners (such as the overview) that the
     * visible area changed, and repaints the canvas.
     */
    @Override
    public void componentResized(ComponentEvent e) {
        // The scroll bars are recomputed before the camera event is fired, so listeners such as
        // the overview get the new visible area.
        DiagramViewFrame.refreshView(owner);
        DiagramViewFrame.getEditorOf(owner).firePropertyChanged("camera", null, owner.getCamera());
        DiagramViewFrame.getCanvas(owner).repaint();
    }
}
