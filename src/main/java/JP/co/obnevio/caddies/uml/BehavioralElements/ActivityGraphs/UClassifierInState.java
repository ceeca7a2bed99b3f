package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

/** 
 * 特定の状態にある分類子を表すインタフェースです。
 */
public interface UClassifierInState extends UClassifier {

    /**
     * 型となる分類子を取得します。
     *
     * @return 型となる分類子
     */
    UClassifier getType();

    /**
     * 型となる分類子を設定します。
     * 
     * @param c 型となる分類子
     */
    void setType(UClassifier c);

    /**
     * 状態の集合を取得します。
     * 
     * @return 状態のリスト
     */
    List getInStates();

    /**
     * 状態を追加します。
     * @param state 追加する状態
     */
    void addInState(UState state);

    /**
     * 状態を削除します。
     * @param state 削除する状態
     */
    void removeInState(UState state);

    /**
     * すべての状態を削除します。
     */
    void removeAllInStates();

    /**
     * 逆方向の状態の集合を取得します。
     * 
     * @return 状態のリスト
     */
    List getInStatesInv();

    /**
     * 逆方向の状態を追加します。
     * 
     * @param state 追加する状態
     */
    void addInStateInv(UState state);

}
