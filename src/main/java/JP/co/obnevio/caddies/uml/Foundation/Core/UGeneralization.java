package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;

/**
 * このインタフェースは、2 つの UGeneralizableElement、すなわちスーパークラ
 * スと、スーパークラスに従ってそのスーパークラスと同じ構造をもつ、すなわち
 * スーパークラスと同じスーパークラスであるサブクラスを指します。<br>
 *
 *  <dl><dt><b>2 種類の UUGeneralizableElement} と
 * UGeneralization の関連 :</b></dt>
 *  <dd><b>Supertype ---(1 ..1 スーパータイプ)---- UGeneralization </b><br>
 * UGeneralization に対するスーパータイプとは、同じ UGeneralization がもつ
 * サブタイプのスーパークラスを指します。<br>
 *  <b>UGeneralization ---(1 ..1 サブタイプ)---> Subtype</b><br>
 * UGeneralization に関するサブタイプとは、同じ UGeneralization がもつスー
 * パータイプのサブクラスを指します。 </dd></dl>
 * 
 */
public interface UGeneralization extends URelationship{

	/**
	 * UGeneralization の解説を返します。
	 *
	 * @return  (外部) {@link UName}。
	 * @see     #setDiscriminator(UName)
	 */
	UName getDiscriminator();

	/**
	 * UGeneralization に対する解説を設定します。
	 *
	 * @param discriminator 名称。
	 * @see #getDiscriminator()
	 */
	void setDiscriminator(UName discriminator);

	/**
	 * UGeneralization に対するサブタイプを返します。
	 * サブタイプは、UGeneralizableElement というクラス型ですが、スーパータイ
	 * プに対して特殊化された要素となります。つまり、スーパータイプと同じ定義
	 * やプロパティをもっています。<br>
	 * { 最小多重度1、 最大多重度1 }
	 *
	 * @return  {@link UGeneralizableElement}。
	 * @see     #setSubtype(UGeneralizableElement)
	 * @see     URelationship
	 */
	UGeneralizableElement getSubtype();

	/**
	 * UGeneralization に対するサブタイプを設定します。
	 * サブタイプは、UGeneralizableElement というクラス型ですが、スーパータイ
	 * プに対して特殊化された要素となります。つまり、スーパータイプと同じ定義
	 * やプロパティをもっています。<br>
	 * { 最小多重度1、 最大多重度1 }
	 * @param element UGeneralizableElement
	 * @see #getSubtype()
	 */
	void setSubtype(UGeneralizableElement element);

	/**
	 * UGeneralization に対するスーパータイプを返します。
	 * スーパータイプは、UGeneralizableElement というクラス型ですが、サブタイプに対
	 * して一般化された要素となります。つまり、サブタイプと同じ定義やプロパティをもっています。<br>
	 * { 最小多重度1、 最大多重度1 }
	 *
	 * @return  {@link UGeneralizableElement}。
	 * @see     #setSupertype(UGeneralizableElement)
	 */
	UGeneralizableElement getSupertype();

	/**
	 * UGeneralization に対するスーパータイプを設定します。
	 * スーパータイプは、UGeneralizableElement というクラス型ですが、サブタイプに対
	 * して一般化された要素となります。つまり、サブタイプと同じ定義やプロパティをもっています。<br>
	 * { 最小多重度1、 最大多重度1 }
	 * @param element  スーパータイプとなる
	 * UGeneralizableElement クラス・オブジェクト
	 * @see #getSupertype()
	 */
	void setSupertype(UGeneralizableElement element);

}
