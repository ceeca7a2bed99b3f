/*
 * Property-view command whose target element is the diagram selected in an
 * InteractionUsePropertyView.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.InteractionUsePropertyView;
import unnamed.PropertyPanel;

/**
 * シーケンス図プロパティビューを開くコマンドクラス。
 * 
 * 
 */
public class OpenSequenceDiagramPropertyViewCommand extends
		OpenNewPropertyViewCommand {

	/**
	 * シーケンス図プロパティビューで選択されているシーケンス図を取得します
	 * 
	 * @return 選択されているシーケンス図
	 */
	@Override
	public UModelElement findModelElement() {
		PropertyPanel view = getSelectedItem();
		// Any other selected panel, or none, yields null.
		if (view instanceof InteractionUsePropertyView) {
			return ((InteractionUsePropertyView) view).getSelectedDiagram();
		}
		return null;
	}

}
