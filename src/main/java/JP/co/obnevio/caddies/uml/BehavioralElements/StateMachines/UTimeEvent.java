package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UTimeExpression;

/**
 *TimeEventの操作を定義します。
 *<b>関連リンク:</b><br>
 *<ul>
 *<li>メンバー<br>
 *<ul>
 *<li>{@link #getWhen()} {@link #setWhen(JP.co.obnevio.caddies.uml.Foundation.DataTypes.UTimeExpression)}
 *</ul>
 *</ul>
 *<br>
 */
public interface UTimeEvent extends UEvent {
	/**
    *TimeEventのイベントが発生するタイミングを取得します。
    *@return TimeEventのイベントが発生するタイミング。
    *@see #setWhen(JP.co.obnevio.caddies.uml.Foundation.DataTypes.UTimeExpression)
    *@see JP.co.obnevio.caddies.uml.Foundation.DataTypes.UTimeExpression
    */
	public UTimeExpression getWhen();
	/**
    *TimeEventのイベントが発生するタイミングを設定します。
    *@param when TimeEventのイベントが発生するタイミング。
    *@see #getWhen()
    *@see JP.co.obnevio.caddies.uml.Foundation.DataTypes.UTimeExpression
    */
	public void setWhen(UTimeExpression when);
}
