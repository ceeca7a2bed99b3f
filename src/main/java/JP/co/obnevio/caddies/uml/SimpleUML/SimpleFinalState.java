/*
 * Wraps a UFinalState, the end state of a state machine. Each create method registers a new
 * UFinalStateImp in the EntityStore and makes it the wrapped element. The owner variant also sets
 * the container and adds the state as a subvertex of the composite state, while the named variant
 * builds on the unowned one. Removal also removes each adjacent action state together with its
 * joint transition.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.List;

import unnamed.ActionUtil;
import unnamed.EntityStore;
import unnamed.PseudostateTransitions;

/**
 * FinalStateのラッパです。
 */
public class SimpleFinalState extends SimpleState {

    private UFinalState uFinalState;

    /**
     * 構築する
     */
    public SimpleFinalState() {
        super();
    }

    /**
     * EntityStoreを指定して、構築する
     * @param entityStore EntityStore
     */
    public SimpleFinalState(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * EntityStoreとFinalStateを指定して、構築する
     * @param entityStore EntityStore
     * @param element FinalState
     */
    public SimpleFinalState(EntityStore entityStore, UFinalState element) {
        super(entityStore);
        setElement(element);
    }

    /**
     * 終了状態を生成する
     * @return 生成した終了状態
     */
    public UFinalState createFinalState() {
        UFinalState objFinalState = new UFinalStateImp();
        entityStore.addEntity(objFinalState);
        setElement(objFinalState);
        return objFinalState;
    }

    /**
     * 複合状態内に終了状態を生成する
     * @param owner 複合状態
     * @return 生成した終了状態
     */
    public UFinalState createFinalState(UCompositeState owner) {
        // setContainer runs even for a null owner. Only a non-null owner gets the subvertex link,
        // made through a temporary SimpleCompositeState over the same EntityStore.
        UFinalState objFinalState =
            new UFinalStateImp();
        entityStore.addEntity(objFinalState);
        setElement(objFinalState);
        // コンテナを設定
        setContainer(owner);
        if (owner != null) {
            // 複合状態へサブ頂点として追加
            SimpleCompositeState simpleComSta =
                new SimpleCompositeState(entityStore, owner);
            simpleComSta.addSubvertex(objFinalState);
        }
        return objFinalState;
    }

    /**
     * 名前を設定した上で終了状態を生成する
     * @param name 名前
     * @return 生成した終了状態
     */
    public UFinalState createFinalState(String name) {
        // Builds the state without a container, then sets the name on the element just created.
        UFinalState element = createFinalState();
        setName(name);
        return element;
    }

    /**
     * 要素を設定する
     * @param element 要素
     */
    public void setElement(UElement element) {
        if (element instanceof UFinalState || element == null) {
            this.uFinalState = (UFinalState) element;
        }
        super.setElement(element);
    }

    public void remove() {
        // Adjacent states are cast to UActionState. For each one, its joint transition is removed
        // first, then its own wrapper removes it, and only after the loop is this state removed.
        List<UActionState> adjacents = (List<UActionState>) PseudostateTransitions.getAdjacentStates(uFinalState);
        for (UActionState state : adjacents) {
            ActionUtil.removeJointTransition(ActionUtil.findJointTransition(state));
            SimpleUmlUtil.getSimpleUml(state).remove();
        }
        super.remove();
    }

    public void validate() {
        super.validate();
    }
}
