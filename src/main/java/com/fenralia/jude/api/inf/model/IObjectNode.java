package com.fenralia.jude.api.inf.model;

/**
 * オブジェクトノードを表すインタフェースです。
 * 
 */
public interface IObjectNode extends IActivityNode {
	/**
	 * ベースクラスを取得します。
	 * 
	 * @return ベースクラス
	 */
	IClass getBase();

	/**
	 * 状態を取得します。
	 * 
	 * @return 状態
	 */
	String getInState();
}
