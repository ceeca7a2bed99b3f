/*
 * Wraps a UML state (UState) so that its entry, exit and do-activity actions, deferrable events
 * and internal transitions can be created, replaced, removed, reordered and checked against the
 * EntityStore it shares with the other Simple* wrappers. Each mutator calls
 * EntityStore.markActiveModified on the state before changing it. The action setters first remove
 * the current action through a SimpleAction wrapper, then install the new action and link it back
 * to the state. setParameters and getParameters carry the three action names under the keys "e7",
 * "d5" and "e9", and hand every other key to SimpleStateVertex. Most methods dereference uState,
 * so a constructor, setElement or createState must have supplied a state first.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UEvent;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleState extends SimpleStateVertex {
    /**
     * The wrapped state. It stays null until setElement receives a UState, and of the methods here
     * only getParameters checks it for null.
     */
    private UState uState;

    public SimpleState(){
    }
    
    public SimpleState(EntityStore store){
        super(store);
    }
    
    public SimpleState(EntityStore store, UState elem){
        super(store);
        setElement(elem);
    }
    
    /**
     * Stores the element as uState only when it is a UState, but always passes it to the
     * superclass. A non-state element therefore leaves any earlier uState in place.
     */
    public void setElement(UElement elem){
        if(elem instanceof UState)
            this.uState = (UState)elem;
        super.setElement(elem);
    }

    /**
     * Creates a fresh UStateImp, registers it in the entity store and binds it as this wrapper's
     * element, so later calls operate on it.
     */
    public UState createState(){
        UState state = new UStateImp();
        entityStore.addEntity(state);
        setElement(state);
        return state;
    }
    
    public UState createState(String name){
        // createState binds the new state before setName runs, so the name lands on the new state
        // rather than on a previously bound one.
        UState state = createState();
        setName(name);
        return state;
    }
    
    /**
     * Detaches everything the state owns before the superclass removal runs. The three actions are
     * cleared through their setters, deferrable events are unlinked and dropped from the store,
     * and internal transitions are removed through SimpleTransition. SimpleUmlUtil is given this
     * wrapper's store before any nested removal starts.
     */
    public void remove(){
        SimpleUmlUtil.setEntityStore(entityStore);
        
        EntityStore.markActiveModified(uState);
        
        removeEntry();
        removeExit();
        removeDoActivity();
        removeDeferrableEvent();
        removeInternalTransition();
        
        super.remove();
    }
    
    private void removeInternalTransition(){
        // Works on an array copy, because the later removeInternalTransition calls change the
        // state's live list.
        Object[] transitionArray = uState.getInternalTransition().toArray();
        for(int i=0; i<transitionArray.length; i++){
            UTransition trans = (UTransition) transitionArray[i];
            SimpleTransition simpleTrans = new SimpleTransition(entityStore, trans);
            simpleTrans.remove();
        }
        // A second pass unlinks each transition from the state only after every transition has
        // gone through its wrapper's remove.
        for(int i=0; i<transitionArray.length; i++){
            UTransition trans = (UTransition) transitionArray[i];
            uState.removeInternalTransition(trans);
        }
    }
    
    private void removeDeferrableEvent() {
        // Iterates over a copy because each removeDeferrableEvent call changes the state's list.
        // Each event is unlinked first and then removed from the store.
        Object[] eventArray = uState.getDeferrableEvents().toArray();
        for(int i=0; i<eventArray.length; i++){
            UEvent ev = (UEvent) eventArray[i];
            uState.removeDeferrableEvent(ev);
            entityStore.removeEntity(ev);
        }
    }
    
    /**
     * Passing null to the setter removes the current action, if there is one, and leaves the slot
     * empty. removeExit and removeEntry work the same way.
     */
    private void removeDoActivity() {
        setDoActivity(null);
    }
    
    private void removeExit() {
        setExit(null);
    }
    
    private void removeEntry() {
        setEntry(null);
    }
    
    /**
     * Replaces the entry action in four steps. Any current entry is removed through SimpleAction,
     * the new action is added to the store only if it is absent, the state is pointed at it, and
     * it is back-linked with setEntryInv. With null, the old entry is removed and the slot is
     * cleared.
     */
    public void setEntry(UAction elem){
        EntityStore.markActiveModified(uState);
        if(uState.getEntry() != null){
            SimpleAction simpleElem = new SimpleAction(entityStore, uState.getEntry());
            simpleElem.remove();
        }
        if(elem != null && !entityStore.containsEntity(elem)){
            entityStore.addEntity(elem);
        }
        EntityStore.markActiveModified(elem);
        uState.setEntry(elem);
        if(elem != null){
            elem.setEntryInv(uState);
        }
    }
    
    /**
     * Follows the same sequence as setEntry for the exit slot, back-linking with setExitInv.
     */
    public void setExit(UAction elem){
        EntityStore.markActiveModified(uState);
        if(uState.getExit() != null){
            SimpleAction simpleElem = new SimpleAction(entityStore, uState.getExit());
            simpleElem.remove();
        }
        if(elem != null && !entityStore.containsEntity(elem)){
            entityStore.addEntity(elem);
        }
        EntityStore.markActiveModified(elem);
        uState.setExit(elem);
        if(elem != null){
            elem.setExitInv(uState);
        }
    }
    
    /**
     * Follows the same sequence as setEntry for the do-activity slot, back-linking with
     * setDoActivityInv.
     */
    public void setDoActivity(UAction elem){
        EntityStore.markActiveModified(uState);
        if(uState.getDoActivity() != null){
            SimpleAction simpleElem = new SimpleAction(entityStore, uState.getDoActivity());
            simpleElem.remove();
        }
        if(elem != null && !entityStore.containsEntity(elem)){
            entityStore.addEntity(elem);
        }
        EntityStore.markActiveModified(elem);
        uState.setDoActivity(elem);
        if(elem != null){
            elem.setDoActivityInv(uState);
        }
    }
    
    /**
     * Only the state-side link is made here. validInterTrans is where the transition gets its
     * setInternalTransitionInv back-link.
     */
    public void addInternalTransition(UTransition elem){
        EntityStore.markActiveModified(uState);
        EntityStore.markActiveModified(elem);
        uState.addInternalTransition(elem);
    }
    
    /**
     * Links the event to the state without adding it to the entity store. removeDeferrableEvent
     * later removes it from the store.
     */
    public void addDeferrableEvent(UEvent elem){
        EntityStore.markActiveModified(uState);
        uState.addDeferrableEvent(elem);
    }

    /**
     * Each of the keys "e7" (entry), "d5" (do activity) and "e9" (exit) has three outcomes. A null
     * value leaves the action untouched, an empty string clears it, and any other string creates a
     * new action with that name in the state's namespace and installs it in place of the old one.
     * For example, {"e7":"init", "e9":""} gives a new entry named init, removes the exit and keeps
     * the do activity.
     */
    public void setParameters(Map map){
        String entryName = (String)map.get("e7");
        String doActivityName = (String)map.get("d5");
        String exitName = (String)map.get("e9");

        // One wrapper serves all three slots, and setName is called right after each createAction.
        SimpleAction simpleAction = new SimpleAction(entityStore);
        UAction action;

        if("".equals(entryName)){
            // ActionStateの場合はentryを消さない
            if(!(this instanceof SimpleActionState)){
                setEntry(null);
            }
        }else if(entryName != null){
            action = simpleAction.createAction(uState.getNamespace());
            simpleAction.setName(entryName);
            setEntry(action);
        }
        if("".equals(doActivityName)){
            setDoActivity(null);
        }else if(doActivityName != null){
            action = simpleAction.createAction(uState.getNamespace());
            simpleAction.setName(doActivityName);
            setDoActivity(action);
        }
        if("".equals(exitName)){
            setExit(null);
        }else if(exitName != null){
            action = simpleAction.createAction(uState.getNamespace());
            simpleAction.setName(exitName);
            setExit(action);
        }

        // The superclass handles the remaining keys once the action slots are settled.
        super.setParameters(map);
    }
    
    /**
     * Writes an empty string for a missing action, so feeding this map back to setParameters
     * clears that slot instead of skipping it. If no state is bound, only the superclass entries
     * are returned.
     */
    public Map getParameters(){
        Map map = super.getParameters();
        if(uState != null){
            UAction entry = uState.getEntry();
            if(entry == null){
                map.put("e7", "");
            }else{
                map.put("e7", entry.getNameString());
            }
            UAction doActivity = uState.getDoActivity();
            if(doActivity == null){
                map.put("d5", "");
            }else{
                map.put("d5", doActivity.getNameString());
            }
            UAction exit = uState.getExit();
            if(exit == null){
                map.put("e9", "");
            }else{
                map.put("e9", exit.getNameString());
            }
        }
        return map;
    }
    
    /**
     * Notifies every model element returned by getTypeInv on each ClassifierInState that refers to
     * this state, then runs the superclass notification.
     */
    public void notifyObserverModels(){
        for(int i=0; i<uState.getInStatesInv().size(); i++){
            UClassifierInState inState = (UClassifierInState) uState.getInStatesInv().get(i);
            for(UModelElement modelElem : (List<UModelElement>) inState.getTypeInv()){
                notify(modelElem);
            }
        }
        super.notifyObserverModels();
    }  
    
    /**
     * Records only the state-side link. validateInStateInv later checks that the ClassifierInState
     * also lists this state in getInStates.
     */
    public void addInStateInv(UClassifierInState state) {
        EntityStore.markActiveModified(uState);
        uState.addInStateInv(state);
    }
    
    //以下はvalid()メソッドに関連するメソッド群

    public void validReferenceModel(){
        super.validReferenceModel();
        validEntry();
        validExit();
        validDoActivity();
        validInterTrans();
    }
    
    /**
     * Rebuilds the links of each internal transition. The transition is added to the state's
     * incoming and outgoing lists, back-linked and put into the store. Its own references are then
     * revalidated, and this state is set as both its source and its target.
     */
    private void validInterTrans() {
        List interTransList = uState.getInternalTransition();
        for(int i=0; i<interTransList.size(); i++){
            UTransition interTrans = (UTransition) interTransList.get(i);
            uState.addIncoming(interTrans);
            uState.addOutgoing(interTrans);
            interTrans.setInternalTransitionInv(uState);
            
            // 着信遷移と発信遷移のオブジェクトの更新も行う
            SimpleTransition simpleInterTrans = new SimpleTransition(entityStore, interTrans);
            entityStore.addEntity(interTrans);
            simpleInterTrans.validReferenceModel();
            simpleInterTrans.setSource(uState);
            simpleInterTrans.setTarget(uState);
        }
    }
    
    /**
     * Restores the do activity's back-link. If the action has a namespace ownership, that
     * ownership is pointed at the state's namespace with the action as its owned element, and the
     * action is then added to the store. validExit and validEntry do the same for their slots.
     */
    private void validDoActivity() {
        UAction doActivity = uState.getDoActivity();
        if(doActivity != null){
            doActivity.setDoActivityInv(uState);
            if(doActivity.getNamespaceOwnership() != null) {
                doActivity.getNamespaceOwnership().setNamespace(uState.getNamespace());
                doActivity.getNamespaceOwnership().setOwnedElement(doActivity);
            }
            entityStore.addEntity(doActivity);
        }
    }
    
    private void validExit() {
        UAction exit = uState.getExit();
        if(exit != null){
            exit.setExitInv(uState);
            if(exit.getNamespaceOwnership() != null) {
                exit.getNamespaceOwnership().setNamespace(uState.getNamespace());
                exit.getNamespaceOwnership().setOwnedElement(exit);
            }
            entityStore.addEntity(exit);
        }
    }
    
    private void validEntry() {
        UAction entry = uState.getEntry();
        if(entry != null){
            entry.setEntryInv(uState);
            if(entry.getNamespaceOwnership() != null) {
                entry.getNamespaceOwnership().setNamespace(uState.getNamespace());
                entry.getNamespaceOwnership().setOwnedElement(entry);
            }
            entityStore.addEntity(entry);
        }
    }

    /**
     * Swaps the transition with its predecessor in the state's live list, matching by identity.
     * Nothing happens if the transition is absent or already first. For example, [a,b,c] with c
     * gives [a,c,b].
     */
    public void upInternalTransition(UTransition tran) {
        List list = uState.getInternalTransition();
        for(int i=0; i<list.size(); i++){
            if(((UTransition) list.get(i)) == tran && i>0){
                EntityStore.markActiveModified(uState);
                list.set(i, list.get(i-1));
                list.set(i-1, tran);
                uState.setChanged();
                return;
            }
        }
    }

    /**
     * Mirrors upInternalTransition by swapping with the successor, and does nothing for the last
     * or an absent transition. For example, [a,b,c] with a gives [b,a,c].
     */
    public void downInternalTransition(UTransition tran) {
        List list = uState.getInternalTransition();
        for(int i=0; i<list.size(); i++){
            if(((UTransition) list.get(i)) == tran && i<list.size()-1){
                EntityStore.markActiveModified(uState);
                list.set(i, list.get(i+1));
                list.set(i+1, tran);
                uState.setChanged();
                return;
            }
        }
    }

    /**
     * Cascades store removal to every owned element. Each action, deferrable event and internal
     * transition has its wrapper's removeElementFromEntityStore called, null entries are skipped,
     * and the state itself is handled by the superclass last.
     */
    public void removeElementFromEntityStore() {

        // 参照実体の削除

        UAction obj;
        obj = uState.getEntry();
        if(obj != null){
            SimpleAction simpleAction = new SimpleAction(entityStore, obj);
            simpleAction.removeElementFromEntityStore();
        }
        obj = uState.getExit();
        if(obj != null){
            SimpleAction simpleAction = new SimpleAction(entityStore, obj);
            simpleAction.removeElementFromEntityStore();
        }
        obj = uState.getDoActivity();
        if(obj != null){
            SimpleAction simpleAction = new SimpleAction(entityStore, obj);
            simpleAction.removeElementFromEntityStore();
        }
        List objList = uState.getDeferrableEvents();
        Iterator it = objList.iterator();
        while(it.hasNext()){
            UEvent event = (UEvent)it.next();
            if(event != null){
                SimpleEvent simpleEvent = new SimpleEvent(entityStore, event);
                simpleEvent.removeElementFromEntityStore();
            }
        }

        objList = uState.getInternalTransition();
        it = objList.iterator();
        while(it.hasNext()){
            UTransition trans = (UTransition)it.next();
            if(trans != null){
                SimpleTransition simpleTrans = new SimpleTransition(entityStore, trans);
                simpleTrans.removeElementFromEntityStore();
            }
        }

        super.removeElementFromEntityStore();
    }

    /**
     * After the superclass resets the merge relation, a UState owner's entry, do activity and exit
     * are installed here through the setters, unless dismissOwnership is true. Each setter first
     * removes this state's current action in that slot.
     */
    public void resetMergeRelation(UElement ownerNode, boolean isSameMachine, boolean dismissOwnership) {
        super.resetMergeRelation(ownerNode, isSameMachine, dismissOwnership);
        if(ownerNode instanceof UState){
            UState owner = (UState)ownerNode;
            if(!dismissOwnership) {

                // entry
                UAction ownerEntry = owner.getEntry();
                setEntry(ownerEntry);

                // doActivity
                UAction ownerDo = owner.getDoActivity();
                setDoActivity(ownerDo);

                // exit
                UAction ownerExit = owner.getExit();
                setExit(ownerExit);
            }
        }
    }

    /**
     * A ClassifierInState owner is ignored, and any other owner is passed to the superclass.
     */
    public void changeMergeParent(UElement ownerNode) {
        if(! (ownerNode instanceof UClassifierInState)){
            super.changeMergeParent(ownerNode);
        }
    }
  
    /**
     * Runs each check on this state's references, then the superclass checks. Problems are
     * reported through entityStoreErrorMsg and inverseErrorMsg.
     */
    public void validate() {
        validateEntry();
        validateExit();
        validateDoActivity();
        validateDeferrableEvent();
        validateInternalTransitions();
        validateInStateInv();
        super.validate();
    }

    /**
     * An entry must be in the store and point back to this exact state through getEntryInv,
     * compared by identity. validateExit and validateDoActivity apply the same two checks to their
     * slots.
     */
    private void validateEntry(){
        UAction entry = uState.getEntry();
        if(entry !=null){
            if(!entityStore.containsEntity(entry)){
                entityStoreErrorMsg(entry, "entry");
            }
            
            UState inv = entry.getEntryInv();
            if(uState != inv){
                inverseErrorMsg(entry, "entry");
            }
        }
    }
    private void validateExit(){
        UAction exit = uState.getExit();
        if(exit !=null){
            if(!entityStore.containsEntity(exit)){
                entityStoreErrorMsg(exit, "exit");
            }
            
            UState inv = exit.getExitInv();
            if(uState != inv){
                inverseErrorMsg(exit, "exit");
            }
        }
    }
    private void validateDoActivity(){
        UAction obj = uState.getDoActivity();
        if(obj !=null){
            if(!entityStore.containsEntity(obj)){
                entityStoreErrorMsg(obj, "doActivity");
            }
            
            UState inv = obj.getDoActivityInv();
            if(uState != inv){
                inverseErrorMsg(obj, "doActivity");
            }
        }
    }
    
    private void validateDeferrableEvent(){
        
    }
    /**
     * Each internal transition must be in the store and have this state as its
     * getInternalTransitionInv.
     */
    private void validateInternalTransitions(){
        List transList = uState.getInternalTransition();
        Iterator itr = transList.iterator();
        while(itr.hasNext()){
            UTransition obj =(UTransition)itr.next();
            if(!entityStore.containsEntity(obj)){
                entityStoreErrorMsg(obj, "internalTransition");
            }
            
            UState inv = obj.getInternalTransitionInv();
            if(uState != inv){
                inverseErrorMsg(obj, "internalTransition");
            }
        }
    }
    /**
     * Each ClassifierInState referring back to this state must be in the store and must list this
     * state in its own getInStates.
     */
    private void validateInStateInv(){
        List inStateList = uState.getInStatesInv();
        Iterator itr = inStateList.iterator();
        while(itr.hasNext()){
            UClassifierInState obj =(UClassifierInState)itr.next();
            if(!entityStore.containsEntity(obj)){
                entityStoreErrorMsg(obj, "inStateInv");
            }
            
            List states = obj.getInStates();
            if(!states.contains(uState)){
                inverseErrorMsg(obj, "inStateInv");
            }
        }
    }
}
