package JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;

/**
 * タグ付き値を扱うインターフェースです。
 * タグと値の組で、ひとつのモデル要素に付きます。
 *
 */
public interface UTaggedValue extends UModelElement {

	/**
	 * タグを返します。
	 *
	 * @return
	 */
	public UName getTag();

	/**
	 * タグを設定します。
	 *
	 * @param tag
	 */
	public void setTag(UName tag);

	/**
	 * 値を返します。
	 *
	 * @return
	 */
	public UUninterpreted getValue();

	/**
	 * 値を設定します。
	 *
	 * @param value
	 */
	public void setValue(UUninterpreted value);

	/**
	 * このタグ付き値を持つモデル要素を返します。
	 *
	 * @return
	 */
	public UModelElement getInvTaggedValue();

	/**
	 * このタグ付き値を持つモデル要素を設定します。
	 *
	 * @param element
	 */
	public void setInvTaggedValue(UModelElement element);
}
