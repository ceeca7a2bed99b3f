package unnamed;

import java.util.List;

/**
 * マインドマップを生成するアクション。
 */
public class MindmapCreateAction extends MenuItemAction {
    /**
     * The recently used mind map templates, read from the history on each call.
     */
    public List getItemNames() {
        return AppContext.recentHistory.getMMTemplates();
    }

    public String getMenuTitle() {
        return "managementview.menu.diagram.mind_map_diagram";
    }

    public String getAnchorTitle() {
        return "CreateMindmapFromTemplate";
    }
}
