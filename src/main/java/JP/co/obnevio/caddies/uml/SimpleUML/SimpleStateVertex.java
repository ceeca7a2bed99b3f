/*
 * Wraps a UStateVertex so that its transitions and its container stay linked from both ends, with
 * changes marked in the EntityStore. Transitions are attached and removed by building a
 * SimpleTransition around each one and calling setSource, setTarget or remove on it, rather than
 * editing the vertex's lists directly. remove deletes every incoming and then every outgoing
 * transition, takes the vertex out of its composite container, and hands over to the base class.
 * Merge support moves the vertex into the target composite state and copies the parent vertex's
 * transitions. validate checks both ends of each link and that vertices carry a presentation where
 * required.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertexImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.ElementUtil;

public class SimpleStateVertex extends SimpleModelElement {

    /**
     * Set only by setElement when it is given a UStateVertex; nothing in this class clears it.
     */
    private UStateVertex uStateVertex;

    public SimpleStateVertex() {
    }

    public SimpleStateVertex(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleStateVertex(EntityStore entityStore, UStateVertex uStateVertex) {
        super(entityStore);
        setElement(uStateVertex);
    }

    /**
     * Every element is passed to the base class, but only a UStateVertex replaces the cached
     * vertex.
     */
    public void setElement(UElement uElement) {
        if (uElement instanceof UStateVertex) {
            this.uStateVertex = (UStateVertex) uElement;
        }
        super.setElement(uElement);
    }

    /**
     * The new vertex is registered in the store before it is bound to this wrapper.
     */
    public UStateVertex createStateVertex() {
        UStateVertex uStateVertex = new UStateVertexImp();
        entityStore.addEntity(uStateVertex);
        setElement(uStateVertex);
        return uStateVertex;
    }

    public UStateVertex createStateVertex(String name) {
        UStateVertex uStateVertex = createStateVertex();
        setName(name);
        return uStateVertex;
    }

    /**
     * Incoming and then outgoing transitions are deleted before the vertex leaves its container.
     * Each helper does nothing when no vertex is bound.
     */
    public void remove() {
        SimpleUmlUtil.setEntityStore(entityStore);

        EntityStore.markActiveModified(uStateVertex);
        removeAllIncomings();
        removeAllOutgoings();
        removeContainer();

        super.remove();

    }

    /**
     * Goes through SimpleCompositeState.removeSubvertex so that the container side is updated by
     * its own wrapper.
     */
    private void removeContainer() {
        if (this.uStateVertex != null) {
            UCompositeState compositeState = uStateVertex.getContainer();

            if (compositeState != null) {
                SimpleCompositeState simpleCompositeState = new SimpleCompositeState(entityStore, compositeState);
                simpleCompositeState.removeSubvertex(uStateVertex);
            }
        }
    }

    /**
     * Walks from the last index down, so if a removal drops an entry from this live list, the
     * indices not yet visited are unaffected. For example, with three outgoings it removes index
     * 2, then 1, then 0.
     */
    private void removeAllOutgoings() {
        if (this.uStateVertex != null) {
            List outgoings = uStateVertex.getOutgoings();
            SimpleTransition simpleTransition;
            if (outgoings != null) {
                for (int i = outgoings.size(); i > 0; i--) {
                    UTransition uTransition = (UTransition) outgoings.get(i - 1);
                    simpleTransition = new SimpleTransition(entityStore, uTransition);
                    simpleTransition.remove();
                }
            }
        }
    }

    /**
     * The same backward walk as for outgoings, over the incoming list.
     */
    private void removeAllIncomings() {
        if (this.uStateVertex != null) {
            List incomings = uStateVertex.getIncomings();
            SimpleTransition simpleTransition;

            if (incomings != null) {
                for (int i = incomings.size(); i > 0; i--) {
                    UTransition uTransitino = (UTransition) incomings.get(i - 1);
                    simpleTransition = new SimpleTransition(entityStore, uTransitino);
                    simpleTransition.remove();
                }
            }
        }
    }

    /**
     * Linking is done through SimpleTransition.setSource, which handles both ends of the
     * transition.
     */
    public void addOutgoing(UTransition uTransition) {
        SimpleTransition simpleTransition = new SimpleTransition(entityStore, uTransition);
        simpleTransition.setSource(uStateVertex);
    }

    /**
     * Removing either end deletes the whole transition, so removeOutgoing and removeIncoming
     * behave the same.
     */
    public void removeOutgoing(UTransition uTransition) {
        SimpleTransition simpleTransition = new SimpleTransition(entityStore, uTransition);
        simpleTransition.remove();
    }

    /**
     * Linking is done through SimpleTransition.setTarget, the mirror of addOutgoing.
     */
    public void addIncoming(UTransition uTransition) {
        SimpleTransition simpleTransition = new SimpleTransition(entityStore, uTransition);
        simpleTransition.setTarget(uStateVertex);
    }

    public void removeIncoming(UTransition uTransition) {
        SimpleTransition simpleTransition = new SimpleTransition(entityStore, uTransition);
        simpleTransition.remove();
    }

    /**
     * Only this vertex's side is set; the composite state's subvertex list is not updated here.
     */
    public void setContainer(UCompositeState uCompositeState) {
        EntityStore.markActiveModified(uStateVertex);
        uStateVertex.setContainer(uCompositeState);
    }

    /**
     * After the base step, clears the incoming, outgoing and container links directly on the
     * model, without marking anything modified and without touching the transitions' own ends.
     */
    public void validReferenceModel() {
        super.validReferenceModel();
        uStateVertex.removeAllIncomings();
        uStateVertex.removeAllOutgoings();
        uStateVertex.setContainer(null);
    }

    /**
     * マージ先の図に関連を変更する
     *
     * @param uParentElement
     *            マージ先の要素
     */
    public void changeMergeParent(UElement uParentElement) {
        // The target is the state machine's top state when that top is a UCompositeState, or a
        // UCompositeState parent as it is; other parent types get only the base handling. The move
        // is skipped when the target is this vertex itself. The current container is used without
        // a null check, so the vertex must already have one.
        super.changeMergeParent(uParentElement);
        if (uParentElement instanceof UStateMachine) {
            UState uVertex = ((UStateMachine) uParentElement).getTop();
            if (uVertex instanceof UCompositeState) {
                if (uStateVertex != uVertex) {
                    // 元の親から削除
                    UCompositeState uCompositeState = uStateVertex.getContainer();
                    // Only the old container is marked modified; the new container and this vertex
                    // are changed without a mark.
                    EntityStore.markActiveModified(uCompositeState);
                    uCompositeState.removeSubvertex(uStateVertex);

                    // 新しい親に追加
                    ((UCompositeState) uVertex).addSubvertex(uStateVertex);

                    // 自分のオーナーを変更
                    uStateVertex.setContainer((UCompositeState) uVertex);
                }
            }
        } else if (uParentElement instanceof UCompositeState) {
            if (uStateVertex != uParentElement) {
                // 元の親から削除
                UCompositeState uCompositeState = uStateVertex.getContainer();
                EntityStore.markActiveModified(uCompositeState);
                uCompositeState.removeSubvertex(uStateVertex);

                // 新しい親に追加
                ((UCompositeState) uParentElement).addSubvertex(uStateVertex);

                // 自分のオーナーを変更
                uStateVertex.setContainer((UCompositeState) uParentElement);
            }
        }
    }

    /**
     * 図のマージの際の関連設定処理を行う
     *
     * @param uParentElement
     *            親図の要素
     */
    public void resetMergeRelation(UElement uParentElement, boolean included,
            boolean parentToChild) {
        // Copies the parent vertex's transitions onto this vertex, skipping those IconLoader
        // already finds in this vertex's lists under the given inclusion flag.
        super.resetMergeRelation(uParentElement, included, parentToChild);
        if (uParentElement instanceof UStateVertex) {
            UStateVertex uParent = (UStateVertex) uParentElement;
            // Incomings
            Object[] objs = uParent.getIncomings().toArray();
            UTransition uTransition;
            for (int i = 0; i < objs.length; i++) {
                uTransition = (UTransition) objs[i];
                if (!IconLoader.containsElement(uStateVertex.getIncomings(),
                        uTransition, included)) {
                    addIncoming(uTransition);
                }
            }
            // Outgoings
            objs = uParent.getOutgoings().toArray();
            for (int i = 0; i < objs.length; i++) {
                uTransition = (UTransition) objs[i];
                if (!IconLoader.containsElement(uStateVertex.getOutgoings(),
                        uTransition, included)) {
                    addOutgoing(uTransition);
                }
            }
        }
    }

    /**
     * Runs each association check, then the base-class checks; a vertex must be bound.
     */
    public void validate() {
        validateOutgoing();
        validateIncoming();
        validateContainer();
        validatePresentation();

        super.validate();
    }

    /**
     * Each outgoing transition must be in the store and have this vertex as its source.
     */
    private void validateOutgoing() {
        UTransition transition;
        UStateVertex source;
        List list = uStateVertex.getOutgoings();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            transition = (UTransition) iter.next();
            if (!entityStore.containsEntity(transition)) {
                entityStoreErrorMsg(transition, "outgoing");
            }
            source = transition.getSource();
            if (uStateVertex != source) {
                inverseErrorMsg(transition, "outgoing");
            }
        }
    }

    /**
     * Each incoming transition must be in the store and have this vertex as its target.
     */
    private void validateIncoming() {
        UTransition transition;
        UStateVertex target;
        List list = uStateVertex.getIncomings();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            transition = (UTransition) iter.next();
            if (!entityStore.containsEntity(transition)) {
                entityStoreErrorMsg(transition, "incoming");
            }
            target = transition.getTarget();
            if (uStateVertex != target) {
                inverseErrorMsg(transition, "incoming");
            }
        }
    }

    /**
     * A missing container is allowed; a container that is present must be in the store and list
     * this vertex among its subvertexes.
     */
    private void validateContainer() {
        UCompositeState container = uStateVertex.getContainer();
        if (container != null) {
            if (!entityStore.containsEntity(container)) {
                entityStoreErrorMsg(container, "container");
            }
            if (!container.getSubvertexes().contains(uStateVertex)) {
                inverseErrorMsg(container, "container");
            }
        }
    }

    /**
     * A UState needs a presentation only when its getInStatesInv list is empty and it is not the
     * top of a state machine; any other vertex always needs one. A null or empty presentation list
     * counts as missing.
     */
    private void validatePresentation() {
        if (uStateVertex instanceof UState) {
            UState uState = (UState) uStateVertex;
            if (uState.getInStatesInv().isEmpty()) {
                Collection allTops = getAllTops();
                if (!allTops.contains(uState)) {
                    List presentations = uState.getPresentations();
                    if (presentations == null || presentations.isEmpty()) {
                        nullErrorMsg(uState, "presentation");
                    }
                }
            }
        } else {
            List presentations = uStateVertex.getPresentations();
            if (presentations == null || presentations.isEmpty()) {
                nullErrorMsg(uStateVertex, "presentation");
            }
        }
    }

    /**
     * Asks ElementUtil for the state machine tops under the store's root, recomputed for each
     * state that is validated.
     */
    private Collection getAllTops() {
        return ElementUtil.getStateMachineTops(entityStore.getRoot());
    }
}
