package unnamed;

/**
 * Property tabs of a many-to-many ER relationship. It has no foreign keys, so only the base tab
 * of ER relationships is shown.
 */
public class ManyToManyRelationshipTabPane extends PropertyTabPane {
    public ManyToManyRelationshipTabPane() {
        addEditorTab(new ERRelationshipBasePanel());
        // Only when isNotJapaneseLocale() holds are the tagged value and relation tabs added.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
