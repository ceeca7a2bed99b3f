/*
 * Resolves the model element for a component property view: when the selected panel is a
 * ComponentInstanceEditor it yields that editor's selected classifier, and otherwise null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ComponentInstanceEditor;
import unnamed.PropertyPanel;

/**
 * 
 * コンポーネントプロパティ表示コマンド
 *
 */
public class OpenComponentPropertyViewCommand extends OpenNewPropertyViewCommand {

	@Override
	public UModelElement findModelElement() {
		PropertyPanel panel = getSelectedItem();
		if (panel instanceof ComponentInstanceEditor) {
			return ((ComponentInstanceEditor) panel).getSelectedClassifier();
		}
		return null;
	}
}
