package unnamed;

/**
 * Property tabs of an ER attribute.
 */
public class ERAttributeTabPane extends PropertyTabPane {
    public ERAttributeTabPane() {
        addEditorTab(new ERAttributePropertyPanel());
        // The tagged value and relation tabs are added only outside the Japanese locale.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
