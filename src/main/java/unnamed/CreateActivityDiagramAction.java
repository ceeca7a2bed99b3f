package unnamed;

import java.util.List;

public class CreateActivityDiagramAction extends MenuItemAction {

	/**
	 * The menu item offers the activity diagram templates.
	 */
	public List getDiagramTemplates() {
		return AppContext.activityDiagramTemplates.getTemplates();
	}

	public String getLabelKey() {
		return "managementview.menu.diagram.activity_diagram";
	}

	/**
	 * The command string must match whatever handles creation from a template.
	 */
	public String getActionCommand() {
		return "CreateActivityDiagramFromTemplate";
	}

}
