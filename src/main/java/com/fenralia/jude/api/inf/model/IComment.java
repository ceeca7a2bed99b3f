package com.fenralia.jude.api.inf.model;

/**
 * コメントを表すインタフェースです。
 * 
 */
public interface IComment extends INamedElement {
	/**
	 * 注釈の付けられた要素を取得します。
	 * 
	 * @return 注釈の付けられた要素の配列
	 */
	IElement[] getAnnotatedElements();

	/**
	 * 本文を取得します。
	 * 
	 * @return 本文
	 */
	String getBody();
}
