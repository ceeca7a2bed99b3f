/*
 * Wraps a UFlowFinalNode by reusing the SimpleFinalState wrapper. The create methods mirror the
 * final-state ones with UFlowFinalNodeImp: they register the node in the EntityStore, make it the
 * wrapped element and, given an owner, set the container and add the node as a subvertex of the
 * composite state. Removal and validation go through SimpleFinalState, so its adjacent-state
 * removal runs as well.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFlowFinalNode;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFlowFinalNodeImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import unnamed.EntityStore;

/**
 * FlowFinalNodeのラッパです。
 */
public class SimpleFlowFinalNode extends SimpleFinalState {

    /**
     * Typed view set by setElement for a UFlowFinalNode or null.
     */
    private UFlowFinalNode uFlowFinalNode;

    /**
     * 構築する
     */
    public SimpleFlowFinalNode() {
        super();
    }

    /**
     * EntityStoreを指定して、構築する
     * @param entityStore EntityStore
     */
    public SimpleFlowFinalNode(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * EntityStoreとFlowFinalNodeを指定して、構築する
     * @param entityStore EntityStore
     * @param element FlowFinalNode
     */
    public SimpleFlowFinalNode(
        EntityStore entityStore,
        UFlowFinalNode element) {
        // Uses the store-only parent constructor and sets the element afterwards, so every
        // setElement level in the chain receives it.
        super(entityStore);
        setElement(element);
    }

    /**
     * フロー終了ノードを生成する
     * @return 生成したフロー終了ノード
     */
    public UFlowFinalNode createFlowFinalNode() {
        UFlowFinalNode objFlowFinalNode = new UFlowFinalNodeImp();
        entityStore.addEntity(objFlowFinalNode);
        setElement(objFlowFinalNode);
        return objFlowFinalNode;
    }

    /**
     * 複合状態内にフロー終了ノードを生成する
     * @param owner 複合状態
     * @return 生成したフロー終了ノード
     */
    public UFlowFinalNode createFlowFinalNode(UCompositeState owner) {
        // Same order as SimpleFinalState: register, wrap, set the container (even when null), then
        // add as a subvertex only for a non-null owner.
        UFlowFinalNode objFlowFinalNode =
            new UFlowFinalNodeImp();
        entityStore.addEntity(objFlowFinalNode);
        setElement(objFlowFinalNode);
        // コンテナを設定
        setContainer(owner);
        if (owner != null) {
            // 複合状態へサブ頂点として追加
            SimpleCompositeState simpleComSta =
                new SimpleCompositeState(entityStore, owner);
            simpleComSta.addSubvertex(objFlowFinalNode);
        }
        return objFlowFinalNode;
    }

    /**
     * 名前を設定した上でフロー終了ノードを生成する
     * @param name 名前
     * @return 生成したフロー終了ノード
     */
    public UFlowFinalNode createFlowFinalNode(String name) {
        UFlowFinalNode element = createFlowFinalNode();
        setName(name);
        return element;
    }

    /**
     * 要素を設定する
     * @param element 要素
     */
    public void setElement(UElement element) {
        if (element instanceof UFlowFinalNode || element == null) {
            this.uFlowFinalNode = (UFlowFinalNode) element;
        }
        // Passing the element up lets SimpleFinalState and its ancestors update their own fields.
        super.setElement(element);
    }

    public void remove() {
        super.remove();
    }

    public void validate() {
        super.validate();
    }
}
