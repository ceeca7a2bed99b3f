package com.fenralia.jude.api.inf.model;

/**
 * ライフラインを表すインタフェースです。
 * 
 */
public interface ILifeline extends INamedElement {
	/**
	 * ベースクラスを取得します。
	 * 
	 * @return ベースクラス
	 */
	IClass getBase();

	/**
	 * ライフライン上のフラグメントを取得します。
	 * 
	 * @return フラグメントの配列
	 */
	INamedElement[] getFragments();

	/**
	 * 指定したインタラクションオペランド内の、ライフライン上のフラグメントを取得します。
	 * 
	 * @param operand
	 *            インタラクションオペランド
	 * @return フラグメントの配列
	 */
	INamedElement[] getFragments(IInteractionOperand operand);

	/**
	 * ライフラインが破棄されているかを判断します。
	 * 
	 * @return 破棄されている場合はtrue、そうでない場合はfalse
	 */
	boolean isDestroyed();
}
