package com.fenralia.jude.api.inf.model;

/**
 * 制約を表すインタフェースです。
 * 
 */
public interface IConstraint extends INamedElement {
	/**
	 * この制約が適用される要素を取得します。
	 * 
	 * @return <code>IElement</code>配列
	 */
	IElement[] getConstrainedElement();

	/**
	 * 制約を取得します。
	 * 
	 * @return 制約、つまり論理式
	 */
	String getSpecification();
}
