package com.fenralia.jude.api.inf.model;

/**
 * アクションを表すインタフェースです。
 * 
 */
public interface IAction extends IActivityNode {
	/**
	 * 呼び出すアクティビティを取得します。
	 * 
	 * @return 呼び出すアクティビティ
	 */
	IActivity getCallingActivity();
}
