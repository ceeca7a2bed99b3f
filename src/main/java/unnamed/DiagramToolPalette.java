package unnamed;

/**
 * ツールパレットクラス
 */
public class DiagramToolPalette extends PropertyTabPane {

	/**
	 * コンストラクタ
	 */
	public DiagramToolPalette() {
		addEditorTab(new CollaborationMessagePropertyPanel());
		addEditorTab(new ElementPanelTwo());

        // The tagged value tab is added only when IconLoader.isNotJapaneseLocale() returns true.
        if (IconLoader.isNotJapaneseLocale()) {
			addEditorTab(new TaggedValuePanel());
        }	
	}

}
