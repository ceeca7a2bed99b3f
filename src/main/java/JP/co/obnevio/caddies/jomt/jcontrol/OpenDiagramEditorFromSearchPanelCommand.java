/*
 * Opens a diagram editor for the object selected in the diagram window's search panel. Anything
 * that is not a UDiagram, including null, is ignored; a diagram gets a new view info with a
 * default camera.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.MessageView;

public class OpenDiagramEditorFromSearchPanelCommand extends BaseCommand {

	public void execute(){

		try {

			Object obj = AppContext.sessionManager.getDiagramWindow().getPanelModelView().getSearchPanel().getSelectedObject();

			if(!(obj instanceof UDiagram)){
				return;
			}
			OpenDiagramEditorCommand command = new OpenDiagramEditorCommand();
			UDiagram dgm = (UDiagram)obj;
			DiagramViewInfo info = new DiagramViewInfo(dgm, new CoordinateMapper());
			command.setViewInfo(info);
			executeCommand(command);

		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}

}
