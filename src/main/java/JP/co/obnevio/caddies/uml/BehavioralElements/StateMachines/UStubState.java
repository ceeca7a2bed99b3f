package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;

/**
 * このインタフェースは、Model部の状態モデル要素におけるスタブ状態を定義します。
 */
public interface UStubState
    extends UStateVertex {

    /**
     * Fully-qualifiedModel要素を使って、関連する外側の状態を設定します。
     * @param referenceState
     * 関連する外側の状態
     */
    void setReferenceState(UName referenceState);

    /**
     * Fully-qualifiedModel要素を使って、関連する外側の状態を返します。
     * @return 関連する外側の状態
     */
    UName getReferenceState();

}
