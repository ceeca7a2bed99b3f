package com.fenralia.jude.api.inf.model;

/**
 * インタラクションオペランドを表すインタフェースです。
 * 
 */
public interface IInteractionOperand extends INamedElement {
	/**
	 * ガードを取得します。
	 * 
	 * @return ガード
	 */
	String getGuard();
}
