/*
 * Builds a property tab pane from three editor tabs, plus a tagged-value tab only when the locale
 * check passes, and picks the opening tab from the type of the element being shown.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 * 要素のプロパティタブです。
 *
 */
public class ElementPropertyTabs4 extends PropertyTabPane {
	/**
	 * エディタタブを生成します。<br>
	 */
	public ElementPropertyTabs4() {

		// エディタタブを生成します。
		addEditorTab(new GeneralizationPropertiesPanel());
		addEditorTab(new ElementPanelTwo());
		addEditorTab(new ConnectorPropViewBase());

		if (IconLoader.isNotJapaneseLocale())
			addEditorTab(new TaggedValuePanel());

	}

	/**
	 * モデルの種類に応じてタブを選択します。<br>
	 *
	 * @param modelElement モデル
	 */
	public void onModelSet(UModelElement modelElement) {
		// Stereotypes open index 1, the second tab added; constraints open index 2; any other
		// element, null included, opens index 0.
		if (modelElement instanceof UStereotype) {
			setSelectedIndex(1);
		} else {

			if (modelElement instanceof UConstraint) {
				setSelectedIndex(2);
			} else {
				setSelectedIndex(0);
			}
		}
	}

}
