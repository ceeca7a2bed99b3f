package unnamed;

import java.util.Map;

/**
 * Presenter of a project view tab that lists diagram items in a table (ItemDiagramTab).
 */
public interface SignalFactoryImpl extends ProjectEventListener {

    /**
     * タブを構築する。
     */
    public void buildTab();

    /**
     * @param configprops リソース
     * @param actionsById アクション
     */
    public void initialize(ConfigProperties configprops, Map actionsById);

    /**
     * Model of the diagram items listed in the tab's table.
     */
    public ResourceUiFactory getContentModel();

}
