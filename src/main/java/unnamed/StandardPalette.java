/*
 * A property tab pane that always adds a partition tab, and adds tagged-value and relation tabs
 * only when the locale is not Japanese.
 */
package unnamed;

/**
 * 標準パレット
 */
public class StandardPalette extends PropertyTabPane {

    /**
     * コンストラクタ
     */
    public StandardPalette() {
	super();
	addEditorTab(new PartitionPropertyPanel());
	if (IconLoader.isNotJapaneseLocale()) {
	    addEditorTab(new TaggedValuePanel());
	    addEditorTab(new RelationTool());
	}
    }
}
