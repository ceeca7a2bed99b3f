/*
 * Tab pane that always shows a create tab, adding tagged-value and relation tabs when
 * IconLoader.isNotJapaneseLocale() is true.
 */
package unnamed;

public class DefaultToolPalette extends PropertyTabPane {

    public DefaultToolPalette() {
        addEditorTab(new CreateTool());
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }

}
