package unnamed;

public class ModelPanelSet extends PropertyTabPane {

    public ModelPanelSet() {
        super();
        addPanels();
    }

    public void addPanels() {
        addEditorTab(new ClassPanel());
        addEditorTab(new ActorPanel());
        addEditorTab(new NoteBasePanel());
        // The tagged-value and relation tabs are added only when IconLoader.isNotJapaneseLocale()
        // is true.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
