package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UCallConcurrencyKind;

import java.util.List;

/**
 * オペレーションを扱うインターフェースです。
 * 
 */
public interface UOperation extends UBehavioralFeature {

	/**
	 * 並行性を返します。
	 * 
	 * @return
	 */
	public UCallConcurrencyKind getConcurrency();

	/**
	 * 並行性を設定します。
	 * 
	 * @param kind
	 */
	public void setConcurrency(UCallConcurrencyKind kind);

	/**
	 * ルートであれば true を返します。
	 * 
	 * @return
	 */
	public boolean isRoot();

	/**
	 * ルートかどうかを設定します。
	 * 
	 * @param root
	 */
	public void setRoot(boolean root);

	/**
	 * リーフであれば true を返します。
	 * 
	 * @return
	 */
	public boolean isLeaf();

	/**
	 * リーフかどうかを設定します。
	 * 
	 * @param leaf
	 */
	public void setLeaf(boolean leaf);

	/**
	 * 抽象であれば true を返します。
	 * 
	 * @return
	 */
	public boolean isAbstract();

	/**
	 * 抽象かどうかを設定します。
	 * 
	 * @param abst
	 */
	public void setAbstract(boolean abst);

	/**
	 * 送出する例外（シグナル）のリストを返します。
	 * 
	 * @return
	 */
	public List getRaisedSignal();

	/**
	 * 送出する例外を追加します。
	 * 
	 * @param signal
	 */
	public void addRaisedSignal(UClassifier signal);

	/**
	 * 送出する例外を指定の位置に追加します。
	 * 
	 * @param signal
	 * @param index
	 */
	public void addRaisedSignal(UClassifier signal, int index);

	/**
	 * 送出する例外を削除します。
	 * 
	 * @param signal
	 */
	public void removeRaisedSignal(UClassifier signal);

	/**
	 * 指定の位置の送出する例外を削除します。
	 * 
	 * @param index
	 * @return 削除された例外
	 */
	public UClassifier removeRaisedSignal(int index);

	/**
	 * このオペレーションを呼び出すアクションのリストを返します。
	 * 
	 * @return
	 */
	public List getOperationInv();

	/**
	 * このオペレーションを呼び出すアクションを追加します。
	 * 
	 * @param action
	 */
	public void addOperationInv(UAction action);

	/**
	 * このオペレーションを呼び出すアクションを削除します。
	 * 
	 * @param action
	 */
	public void removeOperationInv(UAction action);

	/**
	 * このオペレーションを表すコラボレーションのリストを返します。
	 * 
	 * @return
	 */
	public List getRepresentedOperationInv();

	/**
	 * このオペレーションを表すコラボレーションを追加します。
	 * 
	 * @param collaboration
	 */
	public void addRepresentedOperationInv(UCollaboration collaboration);

	/**
	 * このオペレーションを表すコラボレーションを削除します。
	 * 
	 * @param collaboration
	 */
	public void removeRepresentedOperationInv(UCollaboration collaboration);
}
