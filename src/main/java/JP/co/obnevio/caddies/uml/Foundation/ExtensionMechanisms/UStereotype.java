package JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UGeometry;

import java.util.List;

/**
 * ステレオタイプを扱うインターフェースです。
 * ステレオタイプは拡張する要素のリストとアイコンを持ちます。
 *
 */
public interface UStereotype extends UModelElement {

	/**
	 * 拡張される要素のリストを返します。
	 *
	 * @return
	 */
	public List getExtendedElements();

	/**
	 * 拡張される要素を追加します。
	 *
	 * @param element
	 */
	public void addExtendedElement(UModelElement element);

	/**
	 * 拡張される要素をすべて削除します。
	 */
	public void removeAllExtendedElements();

	/**
	 * アイコンを返します。
	 *
	 * @return
	 */
	public UGeometry getIcon();

	/**
	 * アイコンを設定します。
	 *
	 * @param icon
	 */
	public void setIcon(UGeometry icon);
}
