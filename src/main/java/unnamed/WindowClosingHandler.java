package unnamed;

import java.awt.event.WindowEvent;

public class WindowClosingHandler extends ViewPanel implements ElementMarker {
    /**
     * The cast requires the window (controller) to be a DiagramWindow.
     */
    public void windowClosing(WindowEvent e) {
	((DiagramWindow)controller).onWindowClosed(e);
    }
}
