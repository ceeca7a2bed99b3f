/*
 * Builds a tab pane with a relationship tab, plus tagged value and relation tabs only when
 * IconLoader.isNotJapaneseLocale() is true.
 */
package unnamed;

public class DefaultToolbar extends PropertyTabPane {

    /**
     * タブを追加する。
     */
    public DefaultToolbar() {
        addEditorTab(new RelationshipTab());
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(new TaggedValuePanel());
            addEditorTab(new RelationTool());
        }
    }
}
