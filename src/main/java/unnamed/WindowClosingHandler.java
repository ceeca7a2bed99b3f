package unnamed;

import java.awt.event.WindowEvent;

public class WindowClosingHandler extends ViewPanel implements ElementMarker {
    /**
     * The cast requires window to be a DiagramWindow.
     */
    public void windowClosing(WindowEvent e) {
	((DiagramWindow)window).windowClosed(e);
    }
}
