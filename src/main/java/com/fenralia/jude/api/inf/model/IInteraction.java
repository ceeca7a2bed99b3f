package com.fenralia.jude.api.inf.model;

/**
 * 相互作用を表すインタフェースです。
 * 
 */
public interface IInteraction {
	/**
	 * ライフラインを取得します。
	 * 
	 * @return ライフラインを表すインタフェースの配列
	 */
	ILifeline[] getLifelines();

	/**
	 * 相互作用のシグネチャを返します。
	 * 
	 * @return 相互作用のシグネチャ、設定が無い場合は、 <code>null</code>が返ります。
	 */
	String getArgument();

	/**
	 * ゲートを取得します。
	 * 
	 * @return ゲートを表すインタフェースの配列
	 */
	IGate[] getGates();
}
