package com.fenralia.jude.api.inf.model;

/**
 * モデルエレメントを表すインタフェースです。
 * 
 */
public interface INamedElement extends IElement {
	/**
	 * エレメントの名前を取得します。
	 * 
	 * @return エレメントの名前
	 */
	String getName();

	/**
	 * 制約を取得します。
	 * 
	 * @return 制約
	 */
	IConstraint[] getConstraints();

	/**
	 * サプライヤー になっている依存関係を取得します。サプライヤーとは提供元 となる方の要素 で、突き刺された矢印の 先の要素 のことです。
	 * 
	 * @return サプライヤー になっている依存関係
	 */
	IDependency[] getSupplierDependencies();

	/**
	 * クライアント になっている依存関係を取得します。クライアントとは被提供元 となる方の要素です。 この要素から見ると、サプライヤーは依存されている要素になります。
	 * 
	 * @return クライアント になっている依存関係
	 */
	IDependency[] getClientDependencies();

	/**
	 * エレメントの定義を取得します。
	 * 
	 * @return エレメントの定義
	 */
	String getDefinition();

	/**
	 * 可視性がPublicかを判断します。
	 * 
	 * @return 可視性がPublicの場合はtrue、そうでない場合はfalse
	 */
	boolean isPublicVisibility();

	/**
	 * 可視性がProtectedかを判断します。
	 * 
	 * @return 可視性がProtectedの場合はtrue、そうでない場合はfalse
	 */
	boolean isProtectedVisibility();

	/**
	 * 可視性がPrivateかを判断します。
	 * 
	 * @return 可視 性がPrivateの場合はtrue、そうでない場合はfalse
	 */
	boolean isPrivateVisibility();

	/**
	 * 可視性がPackageかを判断します。
	 * 
	 * @return 可視 性がPackageの場合はtrue、そうでない場合はfalse
	 */
	boolean isPackageVisibility();

	/**
	 * ダイアグラムを取得します。
	 * 
	 * @return ダイアグラム
	 */
	IDiagram[] getDiagrams();
}
