/*
 * Models a generalization link between a subtype element and a supertype element, with a
 * discriminator name. Each setter replaces its field and then calls setChanged. storeState and
 * restoreState move the three fields into and out of a Hashtable under fixed keys and chain to the
 * superclass. clone, the equivalence checks, the XMI lists and the survive-together walk each take
 * the superclass result and extend it with the two ends.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * 汎化関係クラス。
 *
 */
public class UGeneralizationImp extends URelationshipImp implements UGeneralization {

	public static final long serialVersionUID = 4597647080788130460L;

	/**
	 * 説別子
	 */
	public UName discriminator = new UName();

	/**
	 * 特定クラスを保持します。
	 */
	public UGeneralizableElement subtype = null;

	/**
	 * 汎化クラスを保持します。
	 */
	public UGeneralizableElement supertype = null;

	/**
	 * 説別子を返します。
	 *
	 * @return
	 */
	public UName getDiscriminator() {
		return discriminator;
	}

	/**
	 * 説別子を設定します。
	 *
	 * @param d
	 */
	public void setDiscriminator(UName d) {
		discriminator = d;
		// setChanged runs after the new value is in place, so the element is flagged as modified
		// whenever the discriminator is replaced.
		setChanged();
	}

	/**
	 * 特定クラスを返します。
	 *
	 * @return
	 */
	public UGeneralizableElement getSubtype() {
		return subtype;
	}

	/**
	 * 特定クラスを設定します。
	 *
	 * @param s
	 */
	public void setSubtype(UGeneralizableElement s) {
		subtype = s;
		setChanged();
	}

	/**
	 * 汎化クラスを返します。
	 *
	 * @return
	 */
	public UGeneralizableElement getSupertype() {
		return supertype;
	}

	/**
	 * 汎化クラスを設定します。
	 *
	 * @param s
	 */
	public void setSupertype(UGeneralizableElement s) {
		supertype = s;
		setChanged();
	}

	/**
	 * オブジェクトの内部状態が永続ストアに保存される時に呼び出されます。<br>
	 *
	 * 内部的に呼び出す場合は明示的にこのメソッドを呼び出してください。
	 *
	 * @param table
	 */
	public void storeState(Hashtable table) {
		// The superclass writes its entries first and the own fields are added to the same table;
		// a null field is left out, so a later restoreState keeps whatever value that field
		// already holds.
		super.storeState(table);
		if (discriminator != null) {
			table.put("d2", discriminator);
		}

		if (subtype != null) {
			table.put("s6", subtype);
		}

		if (supertype != null) {
			table.put("s5", supertype);
		}
	}

	/**
	 * オブジェクトの内部状態が永続ストアに保存された状態から復元される時に呼び出されます。<br>
	 *
	 * 内部的に呼び出す場合は明示的にこのメソッドを呼び出してください。
	 *
	 * @param table
	 */
	public void restoreState(Hashtable table) {

		// Own fields are read before super.restoreState, and a missing key changes nothing: a
		// table without "s6", for example, leaves subtype as it was.
		UName d = (UName) table.get("d2");
		if (d != null) {
			discriminator = d;
		}

		UGeneralizableElement subtype2 = (UGeneralizableElement) table.get("s6");
		if (subtype2 != null) {
			subtype = subtype2;
		}

		UGeneralizableElement supertype2 = (UGeneralizableElement) table.get("s5");
		if (supertype2 != null) {
			supertype = supertype2;
		}

		super.restoreState(table);
	}

	/**
	 * オブジェクトのクローンを返します。<br>
	 *
	 * @return 汎化関係オブジェクトのクローン
	 */
	public Object clone() {
		// After super.clone, the discriminator is rebuilt from its name string and both ends are
		// cloned, so the copy does not share these three objects with the original.
		UGeneralizationImp generalization = (UGeneralizationImp) super.clone();
		generalization.discriminator = new UName(this.discriminator.getName());
		generalization.subtype = (UGeneralizableElement) this.subtype.clone();
		generalization.supertype = (UGeneralizableElement) this.supertype.clone();
		return generalization;
	}

	/**
	 * 検索対象の文字列を返します。
	 *
	 * @return 検索文字列
	 */
	public String getSearchableTypeString() {
		return "Generalization";
	}

	/**
	 * この要素が指定されたオブジェクトと等価かどうかを表す値を返します。
	 *
	 * @param el
	 * @return
	 */
	public boolean equivalent(UElement el) {
		// The cast runs only when ColorParser.classOf gives equal results for both objects, so an
		// element of another class returns false. Only the two ends are compared; the
		// discriminator plays no part.
		if (ColorParser.classOf(this).equals(ColorParser.classOf(el))) {
			UGeneralization other = (UGeneralization) el;
			return this.getSubtype().equivalent(other.getSubtype()) &&
					this.getSupertype().equivalent(other.getSupertype());
		} else {
			return false;
		}

	}

	/**
	 * 要素の ID による等価性を判定します。
	 */
	public boolean equivalentByID(UElement element) {
		// The instanceof test guards the cast, and true needs both the subtype and the supertype
		// to match by ID.
		if (element instanceof UGeneralization) {
			// 指定されたオブジェクトが汎化の場合

			// 汎化オブジェクトへキャスト
			UGeneralization el = (UGeneralization) element;

			// 特定と汎化の要素の等価性を評価
			if (subtype.equivalentByID(el.getSubtype())) {
				if (supertype.equivalentByID(el.getSupertype())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * モデルの UXF 出力の参照元となる要素を、リスト追加して返します。
	 *
	 */
	public List getXMIReferenceElements() {
		// The superclass list is extended in place, subtype first and then supertype.
		List list = super.getXMIReferenceElements();
		list.add(subtype);
		list.add(supertype);
		return list;
	}

	/**
	 * XMI 出力の対象となる要素に特定と汎化を追加して返します。
	 *
	 * @return
	 */
	public List getXMISubset() {
		List list = super.getXMISubset();
		list.add(subtype);
		list.add(supertype);
		return list;
	}

	/**
	 * 共依存関係の要素を返します。
	 * 自身の StateMachine やクラスを指定した場合
	 * それに含まれるきわめて密接な結合にある要素をすべて返します。
	 *
	 * @param isReverse 指定元(client)から辿った結果を返すかどうか。trueなら指定元から辿った結果を返します。
	 * @param checkedElds 共依存関係の要素 (結果がマージされる)
	 * @return このオブジェクトを含む共依存関係の要素リスト
	 */
	public List getSurviveTogetherElements(boolean isReverse,List checkedElds){
		// The superclass merges its results into checkedElds first. The two ends are queued only
		// when isReverse is true; with false an empty list is passed on, and checkedElds itself is
		// returned.
		super.getSurviveTogetherElements(isReverse,checkedElds);
		List apendElds = new ArrayList();
		if(isReverse){
			apendElds.add(subtype);
			apendElds.add(supertype);
		}
		//追加対象要素をすべて
		addSubElementsIntoSurviveTogetherElements(isReverse, checkedElds, apendElds);
		return checkedElds;
	}

	/**
	 * 属性値の等価性を判定します。
	 */
	public boolean attributesEqual(UElement element) {

		// 条件1:基底クラスの属性の等価性
		if (super.attributesEqual(element)) {
			// The cast is reached only after the superclass attributes match, and the
			// discriminator is the only own attribute compared here.
			UGeneralization el = (UGeneralization) element;
			// 条件2:自身の不変属性の等価性
			if (IconLoader.objectsEqual(discriminator, el.getDiscriminator())) {
				return true;
			}
		}
		return false;
	}

	public void copyAttributes(UElement element) {
		super.copyAttributes(element);

		// Only the discriminator is taken from the source element; subtype and supertype keep
		// their current values.
		this.discriminator = ((UGeneralization) element).getDiscriminator();
	}
}
