package unnamed;

/**
 * Property tabs of a port: the base tab and the interfaces it provides and requires.
 */
public class PortTabPane extends PropertyTabPane {
    public PortTabPane() {
        addEditorTab(new PortPropertyPanel());
        addEditorTab(new InterfaceTabbedPane());
        addEditorTab(new ListSelectionComponent());
        // TaggedValuePanel and RelationTool are added only when this check is true. Tabs appear in
        // the order they are added.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
