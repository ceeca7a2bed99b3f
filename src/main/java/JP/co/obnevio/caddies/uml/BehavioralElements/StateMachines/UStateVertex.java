package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * Model部状態頂点要素のインターフェースを定義します。
 */
public interface UStateVertex extends UModelElement {

    /**
     * 状態頂点要素からでていく遷移を取得します。
     * @return 状態頂点要素からでていく遷移
     */
    public List getOutgoings();

    /**
     * 状態頂点要素からでていく遷移を追加します。
     * @param outgoing　状態頂点要素からでていく遷移
     */
    public void addOutgoing( UTransition outgoing );

    /**
     * 状態頂点要素からでていく遷移を削除します。
     * @param outgoing　状態頂点要素からでていく遷移
     */
    public void removeOutgoing( UTransition outgoing );

    /**
     * 状態頂点要素からでていく遷移を全て削除します。
     */
    public void removeAllOutgoings();

    /**
     * 状態頂点要素にはいってくる遷移を取得します。
     * @return 状態頂点要素にはいってくる遷移
     */
    public List getIncomings();

    /**
     * 状態頂点要素にはいってくる遷移を追加します。
     * @param incoming　状態頂点要素にはいってくる遷移
     */
    public void addIncoming( UTransition incoming );

    /**
     * 状態頂点要素にはいってくる遷移を削除します。
     * @param incoming　状態頂点要素にはいってくる遷移
     */
    public void removeIncoming( UTransition incoming );

    /**
     * 状態頂点要素にはいってくる遷移を全て削除します。
     */
    public void removeAllIncomings();

    /**
     * 状態頂点要素の合成状態を取得します。
     * @return　状態頂点要素の合成状態
     */
    public UCompositeState getContainer();

    /**
     * 状態頂点要素の合成状態を設定します
     * @param container　状態頂点要素の合成状態
     */
    public void setContainer( UCompositeState container );
}
