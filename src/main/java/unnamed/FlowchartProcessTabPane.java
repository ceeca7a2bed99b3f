package unnamed;

/**
 * Property tabs of an action state in a flowchart (a process): its entry action and definition.
 */
public class FlowchartProcessTabPane extends PropertyTabPane {
    public FlowchartProcessTabPane() {
        addEditorTab(new PropertyPanelBase());
        // The tagged value and relation tabs are added only outside the Japanese locale.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
