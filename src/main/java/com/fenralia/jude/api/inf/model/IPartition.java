package com.fenralia.jude.api.inf.model;

/**
 * ＵＭＬの分割を表すインタフェースです。
 * 
 */
public interface IPartition extends INamedElement {

	/**
	 * 親のパーティションを取得します。
	 * 
	 * @return 親のパーティション
	 */
	IPartition getSuperPartition();

	/**
	 * 子のパーティションを取得します。
	 * 
	 * @return 子のパーティション
	 */
	IPartition[] getSubPartitions();

	/**
	 * アクティビティノードを取得します。
	 * 
	 * @return アクティビティノード
	 */
	IActivityNode[] getActivityNodes();
}
