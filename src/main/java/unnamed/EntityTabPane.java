package unnamed;

/**
 * Property tabs of an ER entity: the base tab, its primary keys, its other attributes and its
 * relationships.
 */
public class EntityTabPane extends PropertyTabPane {
    public EntityTabPane() {
        addEditorTab(new ClassifierPropertyPanel());
        addEditorTab(new ERAttributePanel());
        addEditorTab(new ERAttributeList());
        addEditorTab(new ERRelationshipPanel());
        // The tagged value and relation tabs are added only while IconLoader.isNotJapaneseLocale
        // returns true.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
