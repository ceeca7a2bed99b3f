package com.fenralia.jude.api.inf.model;

/**
 * 関連を表すインタフェースです。
 * 
 */
public interface IAssociation extends INamedElement {
	/**
	 * 属性を取得します。
	 * 
	 * @return 属性
	 */
	IAttribute[] getAttributes();
}
