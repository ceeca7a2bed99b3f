package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UPartitionクラス。
 * このパーティションはアクティビティグラフの一次元を表します。
 *
 */
public interface UPartition extends UModelElement {

	/**
	 * このパーティションに属するモデル要素のコレクション。

	 * @return このパーティションに属するモデル要素のコレクション。
	 */
	List getContents();

	/**
	 * このパーティションにモデル要素を加える。
	 *
	 * @param modelElement このパーティションに加えるモデル要素。
	 */
	void addContent(UModelElement modelElement);

	/**
	 * このパーティションからモデル要素を除去する。
	 *
	 * @param modelElement このパーティションから除去するモデル要素。
	 */
	void removeContent(UModelElement modelElement);

	/**
	 * このパーティションから全てのモデル要素を除去する。
	 */
	void removeAllContents();

	/**
	 * このパーティションが所属する、アクティビティグラフへの参照を返す。
	 *
	 * @return このパーティションが所属するアクティビティグラフへの参照。
	 */
	UActivityGraph getActivityGraph();

	/**
	 * このパーティションが所属するアクティビティグラフへの参照をセットします。
	 *
	 * @param graph アクティビティグラフ。
	 */
	void setActivityGraph(UActivityGraph graph);

	/**
	 * モデル要素がパーティションに含まれているかのチェクします。
	 *
	 * @param modelElement このパーティションに属するモデル要素。
	 * @return モデル要素がパーティションに含まれているかの結果。
	 */
	boolean containsContent(UModelElement modelElement);

	/**
	 * 親一次元への参照を設定します。
	 *
	 * @param partition 一次元。
	 */
	void setSuperPartition(UPartition partition);

	/**
	 * 親一次元への参照を返します。
	 *
	 * @return 親一次元への参照。
	 */
	UPartition getSuperPartition();

	/**
	 * subgroupに新しいパーティションを入れます。
	 *
	 * @param partition パーティション。
	 */
	void addSubGroup(UPartition partition);

	/**
	 * subgroupからある一次元を削除する。
	 *
	 * @param partition 削除されるパーティション。
	 */
	void removeSubGroup(UPartition partition);

	/**
	 * 全てのパーティション(一次元)を削除します。
	 */
	void removeAllSubGroup();

	/**
	 * さらに分割された一次元を返します。
	 * subGroupList
	 * @return さらに分割された一次元。
	 */
	List getSubGroup();
	
	/**
	 * 次元を意味するかを設定します。
	 * @param isDimension
	 */
	void setDimension(boolean isDimension);
	
	/**
	 * 次元を意味するかを返します。
	 * isDimension
	 */
	boolean isDimension();
	
	/**
	 * 外部レーンかを設定します。
	 * @param isExternal
	 */
	void setExternal(boolean isExternal);
	
	/**
	 * 外部レーンかを返します。
	 * isExternal
	 */
	boolean isExternal();
	
	/**
	 * スイムレーンのネストレベルを返します。
	 * @return スイムレーンのネストレベル
	 */
	int getLevel();
}
