/*
 * Opens a diagram editor for the first object selected in the project view. A DiagramViewInfo is
 * used as it is, and a bare UDiagram is wrapped with a fresh CoordinateMapper. Any other
 * selection, or none, returns without opening anything, and exceptions are reported to the message
 * view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.MessageView;
import unnamed.ModelEditorUtils;

public class OpenDiagramEditorFromPrjCommand extends BaseCommand {

	public void execute() {
		try {

		    Object obj = ModelEditorUtils.getInstance().getFirstSelectedObject();
		    if (obj == null) {
                return;
            }

		    OpenDiagramEditorCommand command = new OpenDiagramEditorCommand();
			if (obj instanceof DiagramViewInfo) {
				DiagramViewInfo diagramInfo = (DiagramViewInfo) obj;
				command.setViewInfo(diagramInfo);
			} else if(obj instanceof UDiagram) {
				UDiagram diagram = (UDiagram) obj;
				DiagramViewInfo diagramInfo =
					new DiagramViewInfo(diagram, new CoordinateMapper());
				command.setViewInfo(diagramInfo);
			}
			else {
				return;
			}

			executeCommand(command);
		
		} catch (Exception ex) {
			MessageView.reportException(ex);
		}
	}
}
