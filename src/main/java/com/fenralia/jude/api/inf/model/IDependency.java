package com.fenralia.jude.api.inf.model;

/**
 * 依存関係を表すインタフェースです。
 * 
 */
public interface IDependency extends INamedElement {
	/**
	 * クライアントを取得します。
	 * 
	 * @return クライアント
	 */
	INamedElement getClient();

	/**
	 * サプライヤーを取得します。
	 * 
	 * @return サプライヤー
	 */
	INamedElement getSupplier();
}
