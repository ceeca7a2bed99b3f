package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import java.util.List;

/**
 * UObjectFlowStateクラス。
 * アクティビティグラフの状態を提供するインターフェイスです。
 *
 */
public interface UObjectFlowState extends USimpleState {

	/**
	 * このオアブジェクトフローは、同期か否かを返す。

	 * @return isSynch()の結果
	 */
	boolean isSynch();

	/**
	 * このオブジェクトフローの同期、非同期を設定する。
	 * @param synch このオブジェクトフローの同期、非同期。
	 */
	void setSynch(boolean synch);

	/**
	 * このオアブジェクトフローの型への参照を返す。
	 *
	 * @return このオアブジェクトフローの型への参照。
	 */
	UClassifier getType();

	/**
	 * このオアブジェクトフローの型を設定する。
	 *
	 * @param type このオアブジェクトフローの型。
	 */
	void setType(UClassifier type);

	/**
	 * このオアブジェクトフローのパラメータコレクションを返す。
	 *
	 * @return このオアブジェクトフローのパラメータのコレクション。
	 */
	List getParameters();

	/**
	 * このオアブジェクトフローにパラメータを追加する。
	 *
	 * @param parameter このオアブジェクトフローに追加するパラメータ。
	 */
	void addParameter(UParameter parameter);

	/**
	 * このオアブジェクトフローからパラメータを削除する。
	 *
	 * @param parameter このオアブジェクトフローから削除するパラメータ。
	 */
	void removeParameter(UParameter parameter);

	/**
	 * このオアブジェクトフローの全パラメータを除去する。
	 */
	void removeAllParameters();

	/**
	 * このオアブジェクトフローの代替の型への参照を設定する。
	 *
	 * @param typeInv このオアブジェクトフローの代替の型。
	 */
	void setTypeInv(UClassifier typeInv);

	/**
	 * このオアブジェクトフローの代替の型への参照を返す。
	 *
	 * @return このオアブジェクトフローの代替の型への参照。
	 */
	UClassifier getTypeInv();
}
