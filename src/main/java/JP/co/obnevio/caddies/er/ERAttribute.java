package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

import java.util.List;

/**
 * EA属性のインターフェースです。<br>
 */
public interface ERAttribute extends UAttribute {

	/**
	 * 属性が主識別子かどうか調べます。<br>
	 * @return 属性が主識別子の場合はtrue、そうでない場合はfalse
	 */
	boolean isPrimaryKey();

	/**
	 * 属性が外部キーかどうか調べます。<br>
	 * @return 属性が外部キーの場合はtrue、そうでない場合はfalse
	 */
	boolean isForeignKey();

	/**
	 * 参照先の主識別子を返します。<br>
	 * @return 参照先のERAttribute
	 */
	ERAttribute getReferencedPrimaryKey();

	/**
	 * この属性に参照されるリレーションシップを返します。<br>
	 * @return この属性に参照されるERRelationship。
	 */
	ERRelationship getReferencedRelationship();

	/**
	 * この属性から参照されるリレーションシップを設定します。<br>
	 * @param referencedRelationship - ERRelationship
	 */
	void setReferencedRelationship(ERRelationship referencedRelationship);

	/**
	 * 参照先の主識別子を設定します。<br>
	 * @param primaryKey - ERAttribute
	 */
	void setReferencedPrimaryKey(ERAttribute primaryKey);

	/**
	 * 参照されるサブタイプリレーションシップのリストを返します。<br>
	 * @return 参照されるサブタイプリレーションシップのリスト
	 */
	List getReferencedSubtypeRelationships();

	/**
	 * この主識別子から参照されている外部キーのリストを返します。<br>
	 * @return この主識別子から参照されている外部キーのリスト
	 */
	List getReferencedForeignKeys();

	/**
	 * この主識別子から参照されている外部キーを追加します。<br>
	 * @param fk - ERAttribute
	 */
	void addReferencedForeignKey(ERAttribute fk);

	/**
	 * この主識別子から参照されている外部キーを削除します。<br>
	 * @param fk - ERAttribute
	 */
	void removeReferencedForeignKey(ERAttribute fk);

	/**
	 * この主識別子から参照されている外部キーをすべて削除します。<br>
	 */
	void removeAllReferencedForeignKeys();

	/**
	 * 指定した制約を返します。<br>
	 * @param constraint - String
	 * @return 指定された制約
	 */
	UConstraint getERConstraint(String constraint);

	/**
	 * 属性にNOT NULL制約が指定されているかを調べます。<br>
	 * @return 属性にNOT NULL制約が指定されている場合true、そうでない場合false
	 */
	boolean isNotNull();

	/**
	 * 属性にDEFAULT値が指定されているかを調べます。<br>
	 * @return 属性にDEFAULT値が指定されている場合UConstraint、そうでない場合null
	 */
	UConstraint getDefault();

	/**
	 * この属性から参照されているサブタイプリレーションシップを追加します。<br>
	 * @param referencedSubtypeRelationship - ERSubtypeRelationship
	 */
	void addReferencedSubtypeRelationship(ERSubtypeRelationship referencedSubtypeRelationship);

	/**
	 * この属性から参照されているサブタイプリレーションシップを削除します。<br>
	 * @param referencedSubtypeRelationship - ERSubtypeRelationship
	 */
	void removeReferencedSubtypeRelationship(ERSubtypeRelationship referencedSubtypeRelationship);

	/**
	 * この属性から参照されているサブタイプリレーションシップをすべて削除します。<br>
	 */
	void removeAllReferencedSubtypeRelationship();

	/**
	 * Returns the subtype relationship held for this attribute. In ERAttributeImp it starts as
	 * null and is saved and restored together with the other reference fields.
	 */
	ERSubtypeRelationship getSubTypeForeignKeyInv();

	/**
	 * ERAttributeImp marks the element as changed on every call, even when the value passed is
	 * null or the same as the current one.
	 */
	void setSubTypeForeignKeyInv(ERSubtypeRelationship subTypeForeignKeyInv);
}
