package com.fenralia.jude.api.inf.model;

/**
 * 実現関係を表すインタフェースです。
 * 
 */
public interface IRealization extends INamedElement {
	/**
	 * サプライヤーを取得します。
	 * 
	 * @return サプライヤー
	 */
	IClass getSupplier();

	/**
	 * クライアントを取得します。
	 * 
	 * @return クライアント
	 */
	IClass getClient();
}
