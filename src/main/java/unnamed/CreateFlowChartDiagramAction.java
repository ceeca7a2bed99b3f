package unnamed;

import java.util.List;

/**
 * Recent flowchart templates under the flowchart item of the Diagram menu. They open through the
 * flowchart template command.
 */
public class CreateFlowChartDiagramAction extends MenuItemAction {

	/**
	 * The recently used flowchart templates.
	 */
	public List getItemNames() {
		return AppContext.recentHistory.getFlowChartTemplates();
	}

	/**
	 * The command string must match whatever handles creation from a template.
	 */
	public String getAnchorTitle() {
		return "com.fenralia.judebiz.control.CreateFlowChartFromTemplate";
	}

	/**
	 * This returns the resource key of the menu text, not the text itself, so it must stay a key
	 * in the messages.
	 */
	public String getMenuTitle() {
		return "managementview.menu.diagram.flowchart_diagram";
	}

}
