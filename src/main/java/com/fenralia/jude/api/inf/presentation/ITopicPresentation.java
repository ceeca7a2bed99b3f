package com.fenralia.jude.api.inf.presentation;

/**
 * トピック情報を表すインタフェースです。
 * 
 */
public interface ITopicPresentation extends IPresentation {
	/**
	 * 親のトピックを取得します。
	 * 
	 * @return 親のトピック
	 */
	ITopicPresentation getParent();
	/**
	 * 子のトピックを取得します。
	 * 
	 * @return 子のトピック配列
	 */
	ITopicPresentation[] getChildren();
	/**
	 * ラベル情報を取得します。
	 * 
	 * @return ラベル
	 */
	String getLabel();
	
}
