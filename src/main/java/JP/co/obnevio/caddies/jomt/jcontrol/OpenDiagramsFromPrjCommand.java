package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * Opens diagram editors for the diagrams selected in the active view.
 */
public class OpenDiagramsFromPrjCommand extends BaseCommand {

	private EntityStore doc = null;

	public void execute() {

		try {

			Object[] objects = AppContext.sessionManager.getDiagramWindow()
					.getSelectedObjects();

			if (objects == null) {
				return;
			}
			// Each execute reads the store of the current project anew.
			doc = AppContext.recentHistory.getCurrentProject().doc;
			openSelectedElements(objects);
		} catch (Exception ex) {
			MessageView.reportException(ex);
		}
	}

	private void openSelectedElements(Object[] objects) {
		for (int cnt = 0; cnt < objects.length; cnt++) {
			Object press = objects[cnt];
			// Every selected object must be a PresentationRef, or the cast throws and the whole
			// batch stops.
			UElement element = ((PresentationRef) press).getElement();
			// Skip elements that are not in the current store
			if (!doc.containsEntity(element)) {
				continue;
			}
			openElement(element);
		}
	}

	/**
	 * Opens an editor for the element if it is a diagram.
	 */
	public void openElement(UElement element) {
		// Elements that are not diagrams are ignored. Each diagram gets its own command and a
		// fresh CoordinateMapper.
		if (!(element instanceof UDiagram)) {
			return;
		}
		UDiagram dgm = (UDiagram) element;
		OpenDiagramEditorCommand command = new OpenDiagramEditorCommand();
		DiagramViewInfo info = new DiagramViewInfo(dgm, new CoordinateMapper());
		command.setViewInfo(info);
		executeCommand(command);
	}
}
