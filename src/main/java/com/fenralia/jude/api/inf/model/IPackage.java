package com.fenralia.jude.api.inf.model;

/**
 * パッケージを表すインタフェースです。
 * 
 */
public interface IPackage extends INamedElement {
	/**
	 * 所有している要素を取得します。
	 * 
	 * @return 所有している要素の配列
	 */
	INamedElement[] getOwnedElements();
}
