package com.fenralia.jude.api.inf.model;

/**
 * フローを表すインタフェースです。
 * 
 */
public interface IFlow extends INamedElement {
	/**
	 * アクションを取得します。
	 * 
	 * @return アクション
	 */
	String getAction();

	/**
	 * ガードを取得します。
	 * 
	 * @return ガード
	 */
	String getGuard();

	/**
	 * フローの元のアクティビティノードを取得します。
	 * 
	 * @return フローの元のアクティビティノード
	 */
	IActivityNode getSource();

	/**
	 * フローの先のアクティビティノードを取得します。
	 * 
	 * @return フローの先のアクティビティノード
	 */
	IActivityNode getTarget();
}
