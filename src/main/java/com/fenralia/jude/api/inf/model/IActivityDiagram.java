package com.fenralia.jude.api.inf.model;

/**
 * アクティビティ図を表すインタフェースです。
 * 
 */
public interface IActivityDiagram extends IDiagram {
	/**
	 * アクティビティを取得します。
	 * 
	 * @return アクティビティ
	 */
	IActivity getActivity();

	/**
	 * フローチャートか否かを判断します。
	 * 
	 * @return フローチャートの場合はtrue、そうでない場合はfalse
	 */
	boolean isFlowChart();
}
