/*
 * Builds the stereotype property tabs. A base tab is always added; tagged-value and relation tabs
 * are added only when IconLoader reports a non-Japanese locale.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 * UStereotype用プロパティタブ群
 *  
 */
public class StereotypeTabPane extends PropertyTabPane {

	/**
	 * タブを作成します
	 *  
	 */
	public StereotypeTabPane() {
		BasePropertyPanel basicTab = new BasePropertyPanel();
		addEditorTab(basicTab);
		
		if(IconLoader.isNotJapaneseLocale()) {
			// TagValueの表示/操作Panel
			TaggedValuePanel taggedvaluePanel = new TaggedValuePanel();
			addEditorTab(taggedvaluePanel);
			
			RelationTool relationtool = new RelationTool();
			addEditorTab(relationtool);
		}		
	}

	/*
	 * ステレオタイプが設定されたら2番目のタブを選択します
	 */
	public void onModelSet(UModelElement modelElement) {
		// Index 1 exists only when the extra tabs were added, so the same locale check guards this
		// selection.
		if (modelElement instanceof UStereotype && IconLoader.isNotJapaneseLocale()) {
			this.setSelectedIndex(1);
		}
	}
}
