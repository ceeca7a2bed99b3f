package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.util.EnsureWellDefined;

import java.util.List;

/**
 * モデル要素を扱うインターフェースです。
 *
 */
public interface UModelElement extends UElement, EnsureWellDefined {
	/**
	 * This key is the message of every UMLSemanticsException thrown by the ensure checks in
	 * UInterfaceImp and UMethodImp.
	 */
	String SEMANTICS_ERROR = "semantics_error.message";
	/**
	 * This key is the message for structural errors and sits beside SEMANTICS_ERROR.
	 */
	String STRUCTURAL_ERROR = "structural_error.message";

	/**
	 * 名前を返します。
	 *
	 * @return
	 */
	public UName getName();

	/**
	 * 名前を表す文字列を返します。
	 *
	 * @return
	 */
	public String getNameString();

	/**
	 * 名前を設定します。
	 *
	 * @param n
	 */
	public void setName(UName n);

	/**
	 * 名前をエンコードして設定します。
	 *
	 * @param n
	 */
	public void setEncodeName(UName n);

	/**
	 * 名前を表す文字列を設定します。
	 *
	 * @param n
	 */
	public void setNameString(String n);

	// constraint
	/**
	 * 制約を返します。
	 *
	 * @return
	 */
	public List getConstraints();

	/**
	 * 制約を追加します。
	 *
	 */
	public void addConstraint(UConstraint c);

	/**
	 * 制約を削除します。
	 *
	 */
	public void removeConstraint(UConstraint s);

	/**
	 * This clears every constraint in one call, where removeConstraint drops a single one.
	 */
	public void removeAllConstraints();

	// elementResidence
	/**
	 * 要素の住居を返します。
	 *
	 * @return
	 */
	public List getElementResidences();

	/**
	 * 要素の住居を追加します。
	 *
	 */
	public void addElementResidence(UElementResidence r);

	/**
	 * 要素の住居を削除します。
	 *
	 */
	public void removeElementResidence(UElementResidence e);

	public void removeAllElementResidences();

	// supplierDependency
	/**
	 * 供給者依存関係を返します。
	 *
	 * @return
	 */
	public List getSupplierDependencys();

	/**
	 * 供給者依存関係を追加します。
	 *
	 * @param d
	 */
	public void addSupplierDependency(UDependency d);

	/**
	 * 供給者依存関係を削除します。
	 *
	 * @param e
	 */
	public void removeSupplierDependency(UDependency e);

	public void removeAllSupplierDependencys();

	// clientDependency
	/**
	 * クライアント依存関係を返します。
	 *
	 * @return
	 */
	public List getClientDependencys();

	/**
	 * クライアント依存関係を追加します。
	 *
	 * @param d
	 */
	public void addClientDependency(UDependency d);

	/**
	 * クライアント依存関係を削除します。
	 *
	 * @param e
	 */
	public void removeClientDependency(UDependency e);

	/**
	 * This is the bulk counterpart of removeClientDependency. Unlike the other removeAll methods,
	 * its name is singular.
	 */
	public void removeAllClientDependency();

	// taggedValue
	/**
	 * タグ付き値を返します。
	 *
	 * @return
	 */
	public List getTaggedValue();

	/**
	 * タグ付き値を追加します。
	 *
	 */
	public void addTaggedValue(UTaggedValue t);

	/**
	 * タグ付き値を削除します。
	 *
	 */
	public void removeTaggedValue(UTaggedValue s);

	public void removeAllTaggedValues();

	// namespaceOwnership
	/**
	 * ネームスペースの持ち主を返します。
	 *
	 * @return
	 */
	public UElementOwnership getNamespaceOwnership();

	/**
	 * ネームスペースの持ち主を設定します。
	 *
	 * @param o
	 */
	public void setNamespaceOwnership(UElementOwnership o);

	// definition
	/**
	 * 要素の意味を返します。
	 *
	 * @return
	 */
	public UUninterpreted getDefinition();

	/**
	 * 要素の意味を設定します。
	 *
	 * @param d
	 */
	public void setDefinition(UUninterpreted d);

	/**
	 * 要素の意味をエンコードして設定します。
	 *
	 * @param d
	 */
	public void setEncodeDefinition(UUninterpreted d);

	//stereotype
	/**
	 * ステレオタイプを返します。
	 *
	 * @return
	 */
	public UStereotype getStereotype();

	/**
	 * ステレオタイプを表す文字列を返します。
	 *
	 * @return
	 */
	public String getStereotypeString();

	/**
	 * ステレオタイプを返します。
	 *
	 * @return
	 */
	public List getStereotypes();

	/**
	 * ステレオタイプを追加します。
	 *
	 */
	public void addStereotype(UStereotype s);

	/**
	 * ステレオタイプを削除します。
	 *
	 */
	public void removeStereotype(UStereotype s);

	public void removeAllStereotypes();

	// presentation
	/**
	 * 出力を追加します。
	 *
	 */
	public void addPresentation(IUPresentation p);

	/**
	 * 出力を返します。
	 *
	 * @return
	 */
	public List getPresentations();

	/**
	 * 出力を削除します。
	 *
	 */
	public void removePresentation(IUPresentation p);

	public void removeAllPresentations();

	/**
	 * 指定された名前を包含しているかを調べます。
	 *
	 * @param name
	 * @return
	 */
	public boolean hasName(UName name);

	/**
	 * この要素が属している名前空間を返します。
	 *
	 * @return
	 */
	public UNamespace getNamespace();

	/**
	 * この要素の文字列表現を返します。
	 *
	 * @return
	 */
	public String toString();

	/**
	 * 整合性を検証します。
	 */
	public void ensureWellFormed();

	/**
	 * This takes the element to check as an argument, unlike ensureWellFormed, which takes none.
	 */
	public void ensureName(UModelElement element);

	/**
	 * ビヘイビアを返します。
	 *
	 * @return
	 */
	public List getBehavior();

	/**
	 * ビヘイビアを追加します。
	 *
	 * @param s
	 */
	public void addBehavior(UStateMachine s);

	/**
	 * ビヘイビアを削除します。
	 *
	 * @param s
	 */
	public void removeBehavior(UStateMachine s);

	/**
	 * This is the bulk counterpart of removeBehavior. Its name is singular, like
	 * removeAllClientDependency.
	 */
	public void removeAllBehavior();

	/**
	 * 注釈を追加します。
	 *
	 * @param kind
	 */
	public void addAnnotatedElementInv(UComment kind);

	/**
	 * 注釈を削除します。
	 *
	 * @param comment
	 */
	public void removeAnnotatedElementInv(UComment comment);

	/**
	 * This clears every comment added through addAnnotatedElementInv.
	 */
	public void removeAllAnnotatedElementInv();

	/**
	 * 注釈コメントのリストを返します。
	 *
	 * @return 注釈コメントのリスト
	 */
	public List getAnnotatedElementInv();

	/**
	 * この要素の意味を表す文字列を返します。
	 *
	 * @return
	 */
	public String getDefinitionString();

	/**
	 * 完全な名前を表す文字列を返します。
	 *
	 * @return
	 */
	public String getFullName();
	/**
	 * 完全な名前を表す文字列を返します。(引数によって区切り文字変更可)
	 *
	 * @return
	 */
	public String getFullName(String delimiter);
	/**
	 * ルートの名前を除き完全な名前を表す文字列を返します。
	 *
	 * @return
	 */
	public String getFullNameWithoutRoot(String delimiter);
	/**
	 * 通信用の完全な名前を表す文字列を返します。
	 *
	 * @return
	 */
	public String getFullNameForToken();
	/**
	 * 履歴のための完全な名前を表す文字列を返します。
	 *
	 * @return
	 */
	public String getFullNameForHistory();

	/**
	 * 完全な名前を表す文字列列を返します。（比較対象用）
	 *
	 * @return
	 */
	public List getFullNameForHistorys();
	/**
	 * ディープコピーを返します。
	 *
	 * @return
	 */
	public Object mergeClone();

}
