/*
 * Menu action for making an activity diagram from a template, listing the activity templates kept
 * in the recent history.
 */
package unnamed;

import java.util.List;

public class CreateActivityDiagramAction extends MenuItemAction {

	public List getItemNames() {
		return AppContext.recentHistory.getActivityTemplates();
	}

	public String getMenuTitle() {
		return "managementview.menu.diagram.activity_diagram";
	}

	public String getAnchorTitle() {
		return "CreateActivityDiagramFromTemplate";
	}

}
