package unnamed;

/**
 * Property tabs of a mind-map diagram.
 */
public class MindMapDiagramTabPane extends PropertyTabPane {
    public MindMapDiagramTabPane() {
        addEditorTab(new MindMapDiagramPropertyPanel());
        // Extra tabs appear only when isNotJapaneseLocale() is true.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
