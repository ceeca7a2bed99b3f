package unnamed;

/**
 * Property tabs of an action state.
 */
public class ActionStateTabPane extends PropertyTabPane {
    public ActionStateTabPane() {
        addEditorTab(new ActionStateRolePanel());
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
