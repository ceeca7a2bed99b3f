package com.fenralia.jude.api.inf.model;

/**
 * アクティビティを表すインタフェースです。
 * 
 */
public interface IActivity extends INamedElement {
	/**
	 * パーティションを取得します。
	 * 
	 * @return パーティション
	 */
	IPartition[] getPartitions();

	/**
	 * アクティビティノードを取得します。アクティビティノードには、エッジやパーティションは含まれません。
	 * 
	 * @return アクティビティノード
	 */
	IActivityNode[] getActivityNodes();

	/**
	 * フローを取得します。
	 * 
	 * @return フロー
	 */
	IFlow[] getFlows();
}
