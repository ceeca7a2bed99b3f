/*
 * Wraps a MapView as a window element, closing the session's map window and dropping the view when
 * the window closes.
 */
package unnamed;

import java.awt.event.WindowEvent;

public class DiagramWindow extends ElementWrapper {
    public MapView view;

    public DiagramWindow(MapView view) {
        super(view);
        this.view = view;
    }

    public MapView getView() {
        return this.view;
    }

    public void onWindowClosed(WindowEvent e) {
        super.onWindowClosed(e);

        AppContext.sessionManager.closeMapWindow();

        // Cleared last, so getView returns null after closing.
        this.view = null;
    }

    public ToolSet getResolver() {
        return AppContext.elementFactory.getToolSet();
    }

}
