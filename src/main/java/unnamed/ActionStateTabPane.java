package unnamed;

/**
 * Property tabs of an action state of a UML activity diagram. Its parent is a model, not a
 * business, so it takes the base tab; the role tab (ActionStateRolePanel) belongs to business
 * flows.
 */
public class ActionStateTabPane extends PropertyTabPane {
    public ActionStateTabPane() {
        addEditorTab(new PropertyPanelBase());
        // The base tab is always first. The tagged-value and relation tabs are added only when the
        // locale is not Japanese.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
