package unnamed;

import java.util.List;

/**
 * マインドマップを生成するアクション。
 */
public class MindmapCreateAction extends MenuItemAction {
    /**
     * Templates come from the shared repository on each call, not from a copy kept here.
     */
    public List getTemplates() {
        return AppContext.templateRepository.getTemplates();
    }

    public String getTitleKey() {
        return "managementview.menu.diagram.mind_map_diagram";
    }

    public String getActionName() {
        return "CreateMindmapFromTemplate";
    }
}
