/*
 * Builds the property tab set from a fixed series of editor tabs. The tagged-value tab is added
 * only when IconLoader reports a non-Japanese locale.
 */
package unnamed;

/**
 * プロパティ タブセットです。
 */
public class PropertyTabSet extends PropertyTabPane {

    /**
     * PropertyTabSetオブジェクトを生成します。
     */
    public PropertyTabSet() {
        super();
        // パネルを追加します。
        addEditorTab(new MessagePropertiesPane());
        addEditorTab(new ElementPanelTwo());
        addEditorTab(new ConnectorPropViewBase());
        if(IconLoader.isNotJapaneseLocale()){
            addEditorTab(new TaggedValuePanel());            
        }
    }
}
