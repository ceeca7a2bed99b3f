package com.fenralia.jude.api.inf.model;

/**
 * ゲートを表すインタフェースです。
 * 
 */
public interface IGate extends INamedElement {
	/**
	 * ゲートにつながるメッセージを取得します。
	 * 
	 * @return メッセージ
	 */
	IMessage getMessage();
}
