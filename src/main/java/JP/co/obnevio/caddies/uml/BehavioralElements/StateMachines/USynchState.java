package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

/**
 *SynchStateの操作を定義します。
 *<br>
 */
public interface USynchState extends UStateVertex {

	/**
    *SynchStateの同期数を設定します。
    *@param bound 同期数。
    */
	public void setBound(int bound);

	/**
    *SynchStateの同期数を取得します。
    *@return 同期数。
    */
	public int getBound();
}
