package unnamed;

/**
 * ツールパレットクラス
 */
public class DiagramToolPalette extends PropertyTabPane {

	/**
	 * コンストラクタ
	 */
	public DiagramToolPalette() {
		addEditorTab(new MessagePropertyPanel2());
		addEditorTab(new ElementPanelTwo());

        // The tagged value tab is added only when DiagramUtil.isNotJapaneseLocale() returns true.
        if (DiagramUtil.isNotJapaneseLocale()) {
			addEditorTab(new TaggedValuePanel());
        }	
	}

}
