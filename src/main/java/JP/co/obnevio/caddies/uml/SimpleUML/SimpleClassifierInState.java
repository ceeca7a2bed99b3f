/*
 * Controls a classifier-in-state element, which refers to a type classifier and a list of states.
 * Every change updates both directions of a reference: the type's typeInv list and each state's
 * inStateInv list. The elements in this element's own typeInv list are the observers it notifies.
 * Removal clears the type and deletes the states through their controllers before the base
 * removal. A merge reset copies the first state and the type from another element. Parameters pass
 * the type through keys "t9" and "i23", and a state through "i15".
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * ClassifierInState のController
 */
public class SimpleClassifierInState extends SimpleClassifier {

    /**
     * Typed view of the current element. It is assigned only when setElement gets a
     * UClassifierInState or null.
     */
    public UClassifierInState uClassifierInState;

    /**
     * コンストラクタ
     */
    public SimpleClassifierInState() {
        super();
    }

    /**
     * コンストラクタ
     * @param entityStore (EntityStore)
     */
    public SimpleClassifierInState(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * コンストラクタ
     * @param entityStore (EntityStore)
     * @param classifierInState (UClassifierInState)
     */
    public SimpleClassifierInState(EntityStore entityStore,
                                UClassifierInState classifierInState) {
        super(entityStore);
        setElement(classifierInState);
    }

    public void setElement(UElement element) {
        if(element instanceof UClassifierInState || element == null){
            uClassifierInState = (UClassifierInState)element;
        }
        super.setElement(element);
    }
    /**
     * 新しいClassifierInStateの作成
     * @param namespace UNamespace
     * @return UClassifierInState UClassifierInStateのインスタンス
     */
    public UClassifierInState createClassifierInState(UNamespace namespace) {
        UClassifierInState cIn = new UClassifierInStateImp();
        // The new element is stored and made current, so later setters such as setName act on it.
        entityStore.addEntity(cIn);

        setElement(cIn);

        return cIn;
    }

    /**
     * 新しいClassifierInStateの作成
     * @param namespace UNamespace
     * @param name 名前
     * @return UClassifierInState UClassifierInStateのインスタンス
     */
    public UClassifierInState createClassifierInState(UNamespace namespace, String name) {
        UClassifierInState cIn = createClassifierInState(namespace);
        setName(name);
        return cIn;
    }

    /**
     * @param classifier 設定する type
     */
    public void setType(UClassifier classifier) {
        // The order is: detach from the old type, mark, notify, set the new type, then add the
        // inverse reference. Observers are notified before the change.
        UClassifier oldClassifier = uClassifierInState.getType();

        // 元のClassifierの参照削除
        if(oldClassifier != null){
            EntityStore.markActiveModified(oldClassifier);
            oldClassifier.removeTypeInv(uClassifierInState);
        }

        EntityStore.markActiveModified(uClassifierInState);
        // 通知
        notifyObserverModels();

        uClassifierInState.setType(classifier);

        if(classifier != null){
            EntityStore.markActiveModified(classifier);
            classifier.addTypeInv(uClassifierInState);
        }
    }

    /**
     * 自身を参照しているモデルに通知します。
     */
    public void notifyObserverModels() {
        List elements = uClassifierInState.getTypeInv();
        // Notifies every element listed as referring to this one through its type.
        int size = elements.size();
        for (int i=0; i<size; i++) {
            UModelElement element = (UModelElement) elements.get(i);
            notify(element);
        }
    }

    /**
     * 状態の追加
     * @param uState 追加するState
     */
    public void addInState(UState uState){

        // Makes sure the state is in the store before it is linked.
        if(!entityStore.containsEntity(uState)){
            entityStore.addEntity(uState);
        }

        EntityStore.markActiveModified(uClassifierInState);
        uClassifierInState.addInState(uState);

        // A null state is still added to the list; only the inverse update is skipped.
        if(uState != null){
            EntityStore.markActiveModified(uState);
            uState.addInStateInv(uClassifierInState);
        }
    }

    /**
     * 状態を削除します。
     * 状態のControllerがあれば、状態自体も削除します。
     * @param uState 削除するState
     */
    public void removeInState(UState uState) {
        EntityStore.markActiveModified(uClassifierInState);
        uClassifierInState.removeInState(uState);

        // If the state has a controller, the state element itself is deleted as well. Observers
        // are notified afterwards.
        SimpleUml controller = SimpleUmlUtil.getSimpleUml(uState);
        if(controller!=null){
            controller.remove();
        }

        notifyObserverModels();
    }

    /**
     * 状態をすべて削除します。
     */
    public void removeAllInStates() {
        EntityStore.markActiveModified(uClassifierInState);

        // Loops over a snapshot because removeInState changes the list.
        Object[] obs = uClassifierInState.getInStates().toArray();
        for (int i = 0; i < obs.length; i++) {
            removeInState((UState)obs[i]);
        }
        // Clears whatever removeInState left in the list.
        uClassifierInState.removeAllInStates();
    }

    public void remove() {
        SimpleUmlUtil.setEntityStore(entityStore);
        EntityStore.markActiveModified(uClassifierInState);
        // typeの参照削除
        setType(null);

        // ステートの削除
        Object[] obs = uClassifierInState.getInStates().toArray();
        for (int i = 0; i < obs.length; i++) {
            SimpleUml controller = SimpleUmlUtil.getSimpleUml((UState)obs[i]);
            if(controller!=null){
                controller.remove();
            }
        }

        super.remove();
    }

    /**
     * This overload handles Hashtable arguments. Since it is more specific than
     * setParameters(Map), it wins whenever a Hashtable is passed.
     */
    public void setParameters(Hashtable hash) {
        // プロパティーの変更
        UState uState = (UState) hash.get("i15");
        if(uState != null){
            // A state with an empty name is treated as "no state", and null is added in its place.
            if (uState.getNameString().equals("")) {
                addInState(null);
            } else {
                addInState(uState);
            }
        }
        super.setParameters(hash);
    }

    /**
     * 状態の参照妥当性を保持します。
     */
    public void validReferenceModel() {
        super.validReferenceModel();
        List sts=uClassifierInState.getInStates();

        int len = sts.size();
        for(int i=0; i<len; i++){
            UState st=(UState)sts.get(i);
            // Resets each state's inverse list to hold only this element. For example, a state
            // that listed elements A and B afterwards lists just this one.
            st.removeAllInStateInv();
            st.addInStateInv(uClassifierInState);
            entityStore.addEntity(st);
        }

    }

    /**
     * このクラスが管理しているElementをEntityStoreから削除
     */
    public void removeElementFromEntityStore(){
        List inStates=uClassifierInState.getInStates();
        Iterator it=inStates.iterator();
        while(it.hasNext()){
            UState state=(UState)it.next();
            if(state!=null){
                new SimpleState(entityStore, state).removeElementFromEntityStore();
            }
        }

        // Removes its own element from the store directly, after the states are gone.
        entityStore.removeEntity(uClassifierInState);
    }

    public void resetMergeRelation(UElement element, boolean isTypeCheck, boolean isTrash) {
        super.resetMergeRelation(element, isTypeCheck, isTrash);
        // Unless the source is being trashed, replaces this element's states with only the first
        // state of the source, clearing that state's old inverse references first. The type is
        // copied only when the two types differ.
        if (element instanceof UClassifierInState) {
            UClassifierInState classifier = (UClassifierInState) element;
            if (!isTrash) {
                removeAllInStates();
                if (!classifier.getInStates().isEmpty()) {
                    UState uState = (UState) classifier.getInStates().get(0);
                    uState.removeAllInStateInv();
                    addInState(uState);
                }
                UClassifier uClassifier = classifier.getType();
                if (!IconLoader.isSameElement(uClassifierInState.getType(), uClassifier, isTypeCheck)) {
                    UClassifierInState classifierInState = uClassifierInState;
                    // マージ元のtypeの参照を外してから、自身にtypeを設定する
                    setElement(classifier);
                    setType(null);
                    setElement(classifierInState);
                    
                    setType(uClassifier);
                }
            }
        }
    }

    public void validate() {
        validateInState();

        super.validate();
    }

    private void validateInState() {
        // inState
        List inStates = uClassifierInState.getInStates();
        Iterator itr = inStates.iterator();
        while (itr.hasNext()) {
            UState state = (UState) itr.next();
            if (!entityStore.containsEntity(state)) {
                entityStoreErrorMsg(state, "inState");
            }
            // Reports a state that does not list this element back.
            if (!state.getInStatesInv().contains(uClassifierInState)) {
                inverseErrorMsg(state, "inState");
            }
        }
    }
    
    public Map getParameters() {
        Map map = super.getParameters();
        UClassifier type = uClassifierInState.getType();
        if (type != null) {
            // "i23" records whether "t9" holds a type; setParameters reads the flag first.
            map.put("t9", type);
            map.put("i23", Boolean.TRUE);
        } else {
            map.put("i23", Boolean.FALSE);
        }

        return map;
    }

    public void setParameters(Map map) {
        // The map must hold a Boolean under "i23", otherwise unboxing throws. When the flag is
        // false the type is cleared, whatever "t9" holds.
        if (((Boolean) map.get("i23")).booleanValue()) {
            setType((UClassifier) map.get("t9"));
        } else {
            setType(null);
        }
        super.setParameters(map);
    }
}
