package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import javax.swing.event.ListSelectionEvent;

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
        // The presenter is cast to SignalFactoryImpl below, so createController must return that
        // type for this view. The project argument is not used here.
        super();
        // The presenter builds the table with its Open and Update buttons.
        ((SignalFactoryImpl) controller).buildTab();
    }

    /**
     * The presenter is the diagram tab the current element factory creates.
     */
    public ProjectEventListener createController() {
        return AppContext.elementFactory.createSignalFactory();
    }

    /**
     * @return 図の一覧の表
     */
    public ContentPanel getTable() {
        return contentPanel;
    }

    /**
     * 図の一覧の表を設定します。
     *
     * @param table 図の一覧の表
     */
    public void setTable(ContentPanel table) {
        contentPanel = table;
    }

    /**
     * 図の一覧を現在のプロジェクトの図で作り直します。The rows are rebuilt, so the selection is
     * cleared.
     */
    public void refreshSelection() {
        contentPanel.refresh(true);
    }

    /**
     * The selected diagram is shown in the property view once the selection has settled.
     *
     * @param e 選択の変更イベント
     */
    public void onSelectionChanged(ListSelectionEvent e) {
        // Events that arrive while the selection is still adjusting are ignored, so the property
        // view is updated once per settled selection.
        if (e.getValueIsAdjusting()) {
            return;
        }
        Object selected = getSelectedObject();
        // An empty selection or a selection that is not a UElement leaves the property view as it
        // is.
        if (selected instanceof UElement) {
            AppContext.sessionManager.showElement((UElement) selected);
        }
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
     * @return 選択した図、選択がない場合 null
     */
    public UModelElement getSelectedElement() {
        // The selected diagram must be a UModelElement, or this cast throws.
        return (UModelElement) contentPanel.getSelectedDiagram();
    }

    /**
     * @return 選択した図の配列。選択がない場合は空の配列
     */
    public Object[] getSelectedElements() {
        return contentPanel.getSelectedDiagrams().toArray();
    }

    /**
     * ポップアップメニューを取得します。
     *
     * @param key メニューのキー
     * @return ポップアップメニュー
     */
    public PopupMenu getItem(String key) {
        // The popup menus come from the session's diagram window, not from this view.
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
