package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;

import java.util.List;

/**
 * 名前空間を扱うインターフェースです。
 * 名前空間は {@link UElementOwnership} を介して要素を所有します。
 *
 */
public interface UNamespace extends UModelElement {

	/**
	 * 所有する要素の所有権のリストを返します。
	 *
	 * @return {@link UElementOwnership} のリスト
	 */
	public List getOwnedElementOwnerships();

	/**
	 * 所有権を追加します。
	 *
	 * @param ownership 追加する所有権
	 */
	public void addOwnedElementOwnership(UElementOwnership ownership);

	/**
	 * 所有権を削除します。
	 *
	 * @param ownership 削除する所有権
	 */
	public void removeOwnedElementOwnership(UElementOwnership ownership);

	/**
	 * 所有するすべての要素を返します。
	 *
	 * @return 所有権が指す {@link UModelElement} のリスト
	 */
	public List getAllOwnedElements();

	/**
	 * 指定された名前を持つ所有要素を返します。
	 *
	 * @param name 名前
	 * @return 名前が等しい {@link UModelElement} のリスト
	 */
	public List getOwnedElements(UName name);
}
