/*
 * Opens a diagram editor for each diagram selected in the active project view's table, skipping
 * entries that the current project's store does not contain. One OpenDiagramEditorCommand is
 * reused for all of them, and setViewInfo replaces its target before each run.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Iterator;
import java.util.List;

import javax.swing.undo.StateEditable;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ProjectView;

/**
 * Opens diagram editors for the objects listed in the tab panel.
 */
public class OpenDiagramEditorFromTabCommand extends BaseCommand {

	/**
	 * Refreshed from the current project on every execute and read only inside the loop.
	 */
	private EntityStore doc = null;

	public void execute() {

		try {

			List objects = ((ProjectView) AppContext.sessionManager.getDiagramWindow().getActiveView())
					.getTable().getSelectedDiagrams();

			if (objects == null) {
				return;
			}
			doc = AppContext.recentHistory.getCurrentProject().doc;
			OpenDiagramEditorCommand command = new OpenDiagramEditorCommand();
			for (Iterator it = objects.iterator(); it.hasNext();) {
				Object obj = it.next();
				// Skip objects that are not in the current store
				if (!doc.containsEntity((StateEditable) obj)) {
					continue;
				}
				// Every entry that passes the store check is cast to UDiagram, so a selected entry
				// of another type throws here and is reported below.
				UDiagram dgm = (UDiagram) obj;
				DiagramViewInfo info = new DiagramViewInfo(dgm,
						new CoordinateMapper());
				command.setViewInfo(info);
				executeCommand(command);
			}
		} catch (Exception ex) {
			MessageView.reportException(ex);
		}
	}
}
