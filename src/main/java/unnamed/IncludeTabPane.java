package unnamed;

/**
 * Property tabs of an include relationship. There is no base tab for includes, so the tabs that
 * serve any model element are shown.
 */
public class IncludeTabPane extends PropertyTabPane {
    public IncludeTabPane() {
        addEditorTab(new ElementPanelTwo());
        // The other two tabs are added only when isNotJapaneseLocale returns true.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
