package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

/**
 * プロジェクト API のコントロールノード(開始、終了、分岐、合流など)の実装です。<br>
 * アクティビティ図上の擬似状態と終了状態を表します。
 */
public class ControlNodeAdapter extends ActivityNodeAdapter {

    public ControlNodeAdapter(UStateVertex stateVertex) {
        // This adds nothing of its own; all behaviour comes from ActivityNodeAdapter.
        super(stateVertex);
    }
}
