package com.fenralia.jude.api.inf.model;

/**
 * 相互作用の参照を表すインタフェースです。
 * 
 */
public interface IInteractionUse extends IInteractionFragment {
	/**
	 * 参照しているシーケンス図を返します。
	 * 
	 * @return シーケンス図
	 */
	ISequenceDiagram getSequenceDiagram();

	/**
	 * 参照時の実引数を返します。
	 * 
	 * @return 実引数
	 */
	String getArgument();

	/**
	 * ゲートを取得します。
	 * 
	 * @return ゲートを表すインタフェースの配列
	 */
	IGate[] getGates();

	/**
	 * ライフラインを取得します。
	 * 
	 * @return ライフラインを表すインタフェースの配列
	 */
	ILifeline[] getLifelines();
}
