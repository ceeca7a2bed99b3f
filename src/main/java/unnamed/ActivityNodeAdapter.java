package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

import com.fenralia.jude.api.inf.model.IActivityNode;

/**
 * プロジェクト API のアクティビティノード(IActivityNode)の実装の基底クラスです。<br>
 * アクティビティ図の状態頂点を表します。
 */
public class ActivityNodeAdapter extends NamedElementAdapter implements IActivityNode {

    public UStateVertex stateVertex = null;

    public ActivityNodeAdapter(UStateVertex stateVertex) {
        super(stateVertex);
        // This field holds the same vertex that was passed to the superclass, typed as a state
        // vertex.
        this.stateVertex = stateVertex;
    }
}
