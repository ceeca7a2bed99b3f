package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

/**
 * 図の一覧を表示するビュー。<br>
 * The view shows the diagrams of the current project in a ContentPanel table; its popup menus
 * come from the diagram window's menu cache.
 */
public class ProjectView extends DiagramComponentBase {

    /**
     * 図の一覧
     */
    private ContentPanel contentPanel;

    public ProjectView(Project project) {
        super();
        contentPanel = new ContentPanel(true);
        setContext(new ComponentWrapper(contentPanel));
    }

    /**
     * @return 図の一覧の表
     */
    public ContentPanel getTable() {
        return contentPanel;
    }

    /**
     * 指定のY座標の行を選択します。
     *
     * @param y Y座標
     */
    public void selectRow(int y) {
        contentPanel.selectRow(y);
    }

    /**
     * @return 選択した図、選択がない場合 null
     */
    public Object getSelectedObject() {
        return contentPanel.getSelectedDiagram();
    }

    /**
     * ポップアップメニューを取得します。
     *
     * @param key メニューのキー
     * @return ポップアップメニュー
     */
    public PopupMenu getItem(String key) {
        return AppContext.sessionManager.getDiagramWindow().getItem(key);
    }

    public String getLabel() {
        return translate("projectview.view.diagram.label");
    }

    public String getTooltip() {
        return translate("projectview.view.diagram.tooltip");
    }

    private String translate(String key) {
        return ResourceManager.getInstance().getString(key);
    }
}
