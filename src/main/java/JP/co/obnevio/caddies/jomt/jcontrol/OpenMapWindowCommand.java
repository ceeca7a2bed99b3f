/*
 * Opens a single map window for the current project, 300 by 300 at (300, 400), and seeds it with
 * the active diagram editor's selection. The view is then recorded as the session's auxiliary
 * window, and execute returns early while one is recorded, so a second map window is never opened
 * alongside it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.awt.Point;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MapView;
import unnamed.DiagramWindow;
import unnamed.MessageView;

/**
 * OpenMapWindowCommand
 */
public class OpenMapWindowCommand extends BaseCommand{


    public OpenMapWindowCommand() {
    }

    public void execute() {
        try {
            if (AppContext.sessionManager.getAuxWindow() != null) {
                return;
            }
            Project project = AppContext.recentHistory.getCurrentProject();
            MapView view = new MapView(project);
            DiagramWindow wnd = new DiagramWindow(view);
            wnd.getProperties().setTitle("Map Window");
            wnd.getProperties().setLocation(new Point(300, 400));
            wnd.getProperties().setSize(300, 300);
            wnd.getProperties().setVisible(true);

            view.applySelection(AppContext.sessionManager.getActiveDiagramEditor());

            AppContext.sessionManager.setMapWindow(wnd);
            // Registration comes last, so if an earlier step throws, nothing is recorded and a
            // later execute tries again.
            AppContext.sessionManager.setAuxWindow(view);
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
}
