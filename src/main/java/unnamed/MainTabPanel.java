/*
 * Always adds the diagram property tab; adds tagged value and relation tabs only when
 * IconLoader.isNotJapaneseLocale() is true.
 */
package unnamed;

public class MainTabPanel extends PropertyTabPane {
    public MainTabPanel() {
        addEditorTab(new DiagramPropertyPanel());
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
