/*
 * Fills a property tab pane with a diagram property tab, and adds TaggedValuePanel and
 * RelationTool tabs only when IconLoader.isNotJapaneseLocale() returns true.
 */
package unnamed;

public class ComponentMenuPanel extends PropertyTabPane {

    private DiagramBasePropertyPanel diagramPanel = null;

    public ComponentMenuPanel() {
        diagramPanel = new DiagramBasePropertyPanel();
        addEditorTab(diagramPanel);
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
