package unnamed;

public class DiagramTabbedPane extends PropertyTabPane {
    public DiagramTabbedPane() {
        initTabs();
    }

    /**
     * One tab is always added. Two more are added only when IconLoader.isNotJapaneseLocale() is
     * true.
     */
    public void initTabs() {
        addEditorTab(new AttributeDomainPanel());
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
