/*
 * Wraps a UML transition so that changing its source, target, owner, trigger, guard or effect
 * keeps both ends of each link in step, marks every touched element as modified in the
 * EntityStore, and keeps the displayed name in the form "trigger [guard] / effect". Text entry
 * runs the other way: setName splits such a string into its three parts, builds a new event, guard
 * and action for them and drops the old ones, holding back renaming until all three are set. The
 * create methods build and register a transition and attach it to a state machine and two
 * vertices, or to a single state, and remove takes these links apart before deleting.
 * validReferenceModel re-registers the attached elements, and validate checks each link against
 * the store and its inverse, reporting through the shared error writer.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UEvent;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransitionImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.List;
import java.util.Map;

import unnamed.AtlieTags;
import unnamed.ActionUtil;
import unnamed.EntityStore;

public class SimpleTransition extends SimpleModelElement {
    /**
     * Typed view of the wrapped element, set only when setElement receives a UTransition; nearly
     * every method dereferences it, so a create method or setElement must run first.
     */
    private UTransition uTransition;
    /**
     * While false, refreshName does nothing; setName clears it so the three setters it calls do
     * not each rewrite the name from a half-updated state, then sets it back and renames once.
     */
    private boolean refreshFlag = true;

    public SimpleTransition() {
    }

    public SimpleTransition(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleTransition(EntityStore entityStore, UTransition uTransition) {
        super(entityStore);
        setElement(uTransition);
    }

    /**
     * Keeps the typed field and the base element in step; a non-transition argument leaves
     * uTransition at its previous value but still replaces the base element.
     */
    public void setElement(UElement element) {
        if (element instanceof UTransition) {
            uTransition = (UTransition) element;
        }
        super.setElement(element);
    }

    /**
     * The old source drops the transition from its outgoing list and the new one adds it before
     * the transition's own reference changes, so both sides agree; null only detaches from the
     * current source.
     */
    public void setSource(UStateVertex statevertex) {
        EntityStore.markActiveModified(uTransition);
        UStateVertex statevertex1 = uTransition.getSource();
        if (statevertex1 != null) {
            EntityStore.markActiveModified(statevertex1);
            statevertex1.removeOutgoing(uTransition);
        }
        if (statevertex != null) {
            EntityStore.markActiveModified(statevertex);
            statevertex.addOutgoing(uTransition);
        }
        uTransition.setSource(statevertex);
    }

    public UStateVertex getSource() {
        return uTransition.getSource();
    }

    /**
     * Mirror of setSource for the incoming side of the target vertices.
     */
    public void setTarget(UStateVertex statevertex) {
        EntityStore.markActiveModified(uTransition);
        UStateVertex statevertex1 = uTransition.getTarget();
        if (statevertex1 != null) {
            EntityStore.markActiveModified(statevertex1);
            statevertex1.removeIncoming(uTransition);
        }
        if (statevertex != null) {
            EntityStore.markActiveModified(statevertex);
            statevertex.addIncoming(uTransition);
        }

        uTransition.setTarget(statevertex);
    }

    public UStateVertex getTarget() {
        return uTransition.getTarget();
    }

    /**
     * The old event's wrapper, found through SimpleUmlUtil, is removed so the old event leaves the
     * store, and the new event is added only if absent so it is not registered twice. The owning
     * state is notified before the link changes, and the name is rebuilt afterwards unless
     * refreshFlag is off.
     */
    public void setTrigger(UEvent uEvent) {
        EntityStore.markActiveModified(uTransition);
        UEvent oldUEvent = uTransition.getTrigger();
        if (oldUEvent != null) {
            SimpleUml simpleTrigger = null;
            // The utility is pointed at this wrapper's store before the lookup, so the wrapper it
            // returns works on the same store.
            SimpleUmlUtil.setEntityStore(entityStore);
            simpleTrigger = SimpleUmlUtil.getSimpleUml(oldUEvent);
            if (simpleTrigger != null) {
                simpleTrigger.remove();
            }
        }

        if (uEvent != null) {
            if (!entityStore.containsEntity(uEvent)) {
                entityStore.addEntity(uEvent);
            }
        }
        notifyObserverModels();
        uTransition.setTrigger(uEvent);

        refreshName();
    }

    /**
     * Always builds a new event with the given name in the given namespace and installs it, never
     * reusing an existing one; null clears the trigger.
     */
    public void setTrigger(String triggerName, UNamespace uNamespace) {
        if (triggerName != null) {
            SimpleEvent simpleEvent = new SimpleEvent(entityStore);
            UEvent trigger = simpleEvent.createEvent(uNamespace);
            simpleEvent.setName(triggerName);
            this.setTrigger(trigger);
        } else {
            this.setTrigger((UEvent) null);
        }
    }

    public UEvent getTrigger() {
        return uTransition.getTrigger();
    }

    /**
     * Same replacement steps as setTrigger, plus setting the new action's effectInv back to this
     * transition, which validateEffect later requires.
     */
    public void setEffect(UAction uAction) {
        EntityStore.markActiveModified(uTransition);
        UAction oldUAction = uTransition.getEffect();
        if (oldUAction != null) {
            SimpleUmlUtil.setEntityStore(entityStore);
            SimpleUml simpleEffect = SimpleUmlUtil.getSimpleUml(oldUAction);
            if (simpleEffect != null) {
                simpleEffect.remove();
            }
        }

        if (uAction != null) {
            if (!entityStore.containsEntity(uAction)) {
                entityStore.addEntity(uAction);
            }
        }
        notifyObserverModels();
        uTransition.setEffect(uAction);
        if (uAction != null) {
            EntityStore.markActiveModified(uAction);
            uAction.setEffectInv(uTransition);
        }
        refreshName();
    }

    public void setEffect(String effectName, UNamespace uNamespace) {
        if (effectName != null) {
            SimpleAction simpleAction = new SimpleAction(entityStore);
            UAction effect = simpleAction.createAction(uNamespace);
            simpleAction.setName(effectName);
            this.setEffect(effect);
        } else {
            this.setEffect((UAction) null);
        }
    }

    public UAction getEffect() {
        return uTransition.getEffect();
    }

    /**
     * Same replacement steps as setTrigger; no inverse link is set on the guard.
     */
    public void setGuard(UGuard uGuard) {
        EntityStore.markActiveModified(uTransition);
        UGuard oldUGuard = uTransition.getGuard();
        if (oldUGuard != null) {
            SimpleUml simpleGuard = null;
            SimpleUmlUtil.setEntityStore(entityStore);
            simpleGuard = SimpleUmlUtil.getSimpleUml(oldUGuard);
            if (simpleGuard != null) {
                simpleGuard.remove();
            }
        }

        if (uGuard != null) {
            if (!entityStore.containsEntity(uGuard)) {
                entityStore.addEntity(uGuard);
            }
        }

        notifyObserverModels();
        uTransition.setGuard(uGuard);
        refreshName();
    }

    /**
     * The guard is created without a namespace, unlike the trigger and effect overloads.
     */
    public void setGuard(String guardName) {
        if (guardName != null) {
            SimpleGuard simpleGuard = new SimpleGuard(entityStore);
            UGuard guard = simpleGuard.createGuard();
            simpleGuard.setName(guardName);
            this.setGuard(guard);
        } else {
            this.setGuard((UGuard) null);
        }
    }

    public UGuard getGuard() {
        return uTransition.getGuard();
    }

    /**
     * Any new event or action is created in the transition's current namespace.
     */
    public void setName(String text) {
        setName(text, uTransition.getNamespace());
    }

    /**
     * Each part is parsed from the same full text, and a missing or blank part parses to null and
     * clears that element. Example: "evt [x>0] / act()" gives trigger "evt", guard "x>0" and
     * effect "act()", followed by a single rename.
     */
    public void setName(String name, UNamespace namespace) {
        setRefreshFlag(false);
        setTrigger(this.getEvent(name), namespace);
        setGuard(this.getGuard(name));
        setEffect(this.getAction(name), namespace);
        setRefreshFlag(true);
        refreshName();
    }

    /**
     * The event is the trimmed text before whichever comes first of '[' and '/', so a '[' after
     * '/' belongs to the action. For "evt [x>0] / act()", '[' is at 4 and '/' at 10, so the end is
     * 4 and the result is "evt"; a blank result becomes null.
     */
    private String getEvent(String text) {
        String event = null;
        int guardStartIndex = text.indexOf((int) '[');
        int effectStartIndex = text.indexOf('/');
        int endIndex = -1;
        if (effectStartIndex == -1) {
            endIndex = text.length();
        } else {
            endIndex = effectStartIndex;
        }
        if (guardStartIndex != -1) {
            if (guardStartIndex < endIndex) {
                endIndex = guardStartIndex;
            }
        }
        event = text.substring(0, endIndex).trim();
        if (event.length() == 0) {
            event = null;
        }
        return event;
    }

    /**
     * The guard is the text between '[' and the last ']' before '/', trimmed. For "evt [x>0] /
     * act()", substring(5,10) is "x>0] ", trimmed to "x>0]", and cutting at its last ']' (index 3)
     * gives "x>0". With no '[' before '/', the result is null; without a closing ']', the trimmed
     * text after '[' is returned whole.
     */
    private String getGuard(String text) {
        String Guard = null;
        int guardStartIndex = text.indexOf((int) '[');
        int effectStartIndex = text.indexOf('/');
        int endIndex = -1;
        if (effectStartIndex == -1) {
            endIndex = text.length();
        } else {
            endIndex = effectStartIndex;
        }
        if (guardStartIndex != -1) {
            if (guardStartIndex < endIndex) {
                Guard = text.substring(guardStartIndex + 1, endIndex).trim();
                int guardEndIndex = Guard.lastIndexOf((int) ']');
                if (guardEndIndex != -1) {
                    Guard = Guard.substring(0, guardEndIndex).trim();
                    if (Guard.length() == 0) {
                        Guard = null;
                    }
                }
            }
        }
        return Guard;
    }

    /**
     * The action is everything after the first '/', trimmed, so "a / b[c]" gives "b[c]"; no '/',
     * or only blanks after it, gives null.
     */
    private String getAction(String text) {
        String action = null;
        int effectStartIndex = text.indexOf('/');
        if (effectStartIndex != -1) {
            action = text.substring(effectStartIndex + 1).trim();
            if (action.length() == 0) {
                action = null;
            }
        }
        return action;
    }

    private void setRefreshFlag(boolean flag) {
        refreshFlag = flag;
    }

    /**
     * Returns the stored name, which refreshName keeps derived from the trigger, guard and effect.
     */
    public String getName() {
        return uTransition.getNameString();
    }

    /**
     * Stores the name through the base setter, not this class's setName, so the rebuilt text is
     * not parsed again.
     */
    private void refreshName() {
        if (refreshFlag) {
            String namestring = getEventNameString()
                    + getGuardNameString() + getActionNameString();
            super.setName(namestring);
        }
    }

    /**
     * The trigger name, followed by a space only when a guard or an effect comes after it; empty
     * when there is no trigger.
     */
    private Object getEventNameString() {
        String eventName = "";
        UEvent trigger = getTrigger();
        UGuard guard = getGuard();
        UAction effect = getEffect();
        if (trigger != null) {
            eventName = trigger.getNameString();
            if ((guard != null) || (effect != null)) {
                eventName += " ";
            }
        }
        return eventName;
    }

    /**
     * The guard name in brackets, followed by a space only when an effect follows. With all three
     * set, the parts join as "evt " + "[x>0] " + "/ act()" = "evt [x>0] / act()"; with only an
     * effect, the name is "/ act()".
     */
    private String getGuardNameString() {
        String guardName = "";
        UGuard guard = getGuard();
        UAction effect = getEffect();
        if (guard != null) {
            guardName += "[" + guard.getNameString() + "]";
            if (effect != null) {
                guardName += " ";
            }
        }
        return guardName;
    }

    private String getActionNameString() {
        String actionName = "";
        UAction effect = getEffect();
        if (effect != null) {
            actionName = "/ " + effect.getNameString();
        }
        return actionName;
    }

    /**
     * Keeps the machine's transition list and the transition's back reference in step; null
     * detaches the transition from its current machine.
     */
    public void setTransitionsInv(UStateMachine uStateMachine) {
        EntityStore.markActiveModified(uTransition);
        UStateMachine uStateMachine1 = uTransition.getTransitionsInv();
        if (uStateMachine1 != null) {
            EntityStore.markActiveModified(uStateMachine1);
            uStateMachine1.removeTransition(uTransition);
        }
        if (uStateMachine != null) {
            EntityStore.markActiveModified(uStateMachine);
            uStateMachine.addTransition(uTransition);
        }
        uTransition.setTransitionsInv(uStateMachine);
    }

    public UStateMachine getTransitionsInv() {
        return uTransition.getTransitionsInv();
    }

    /**
     * Same as setTransitionsInv, but for ownership as an internal transition of a state.
     */
    public void setInternalTransitionInv(UState uState) {
        EntityStore.markActiveModified(uTransition);
        UState uState1 = uTransition.getInternalTransitionInv();
        if (uState1 != null) {
            EntityStore.markActiveModified(uState1);
            uState1.removeInternalTransition(uTransition);
        }
        if (uState != null) {
            EntityStore.markActiveModified(uState);
            uState.addInternalTransition(uTransition);
        }
        uTransition.setInternalTransitionInv(uState);
    }

    public UState getInternalTransitionInv() {
        return uTransition.getInternalTransitionInv();
    }

    /**
     * uStateVertex[0] becomes the source and uStateVertex[1] the target, so the array needs at
     * least two entries; the vertex lists are updated directly because a new transition has no
     * earlier ends to detach.
     */
    public UTransition createTransition(UStateMachine uStateMachine,
                                        UStateVertex[] uStateVertex) {
        UTransitionImp uTransitionImp = new UTransitionImp();
        UTransition genTransition = (UTransition) uTransitionImp;
        entityStore.addEntity(uTransitionImp);
        setElement(uTransitionImp);
        uTransition.setTransitionsInv(uStateMachine);
        EntityStore.markActiveModified(uStateMachine);
        uStateMachine.addTransition(uTransition);
        uTransition.setSource(uStateVertex[0]);
        EntityStore.markActiveModified(uStateVertex[0]);
        uStateVertex[0].addOutgoing(uTransition);

        uTransition.setTarget(uStateVertex[1]);
        EntityStore.markActiveModified(uStateVertex[1]);
        uStateVertex[1].addIncoming(uTransition);

        return genTransition;
    }

    /**
     * Makes an internal transition: the state is owner, source and target at once, and it lists
     * the transition as outgoing, incoming and internal.
     */
    public UTransition createTransition(UState uState) {
        UTransitionImp uTransitionImp = new UTransitionImp();
        UTransition genTransition = (UTransition) uTransitionImp;
        entityStore.addEntity(uTransitionImp);
        setElement(uTransitionImp);
        uTransition.setInternalTransitionInv(uState);

        uTransition.setSource(uState);
        uTransition.setTarget(uState);
        EntityStore.markActiveModified(uState);
        uState.addOutgoing(uTransition);
        uState.addIncoming(uTransition);
        uState.addInternalTransition(uTransition); // inv

        return genTransition;
    }

    /**
     * Registers a bare transition with no owner or ends and makes it the element this wrapper
     * edits.
     */
    public UTransition createTransition() {
        UTransitionImp uTransitionImp = new UTransitionImp();
        UTransition genTransition = (UTransition) uTransitionImp;
        entityStore.addEntity(uTransitionImp);
        setElement(uTransitionImp);
        return genTransition;
    }

    /**
     * setName runs after creation, so any event or action it builds goes into the new transition's
     * namespace.
     */
    public UTransition createTransition(String name) {
        UTransition transition = this.createTransition();
        this.setName(name);
        return transition;
    }

    /**
     * Unlinks from the owners, then the target, then the source; next clears guard, effect and
     * trigger, each null setter removing the old element's wrapper; finally the base remove takes
     * the transition out of the store.
     */
    public void remove() {
        setTransitionsInv((UStateMachine) null);
        setInternalTransitionInv((UState) null);

        removeTarget();
        removeSource();

        setGuard((UGuard) null);
        setEffect((UAction) null);
        setTrigger((UEvent) null);
        super.remove();
    }

    /**
     * The source is read before it is detached; if AtlieTags.isActionPort holds for it, the joint
     * transition found from it is removed along with the port's own wrapper.
     */
    private void removeSource() {
        UStateVertex source = getSource();
        setSource(null);
        if (AtlieTags.isActionPort(source)) {
            UTransition transition =
                    ActionUtil.findJointTransition((UActionState) source);
            ActionUtil.removeJointTransition(transition);
            SimpleUmlUtil.getSimpleUml(source).remove();
        }
    }

    /**
     * For a socket target, the joint transition is removed before the target is detached, and then
     * the socket's wrapper is removed; any other target is only detached.
     */
    private void removeTarget() {
        UStateVertex target = getTarget();
        if (AtlieTags.isSocket(target)) {
            UTransition transition =
                    ActionUtil.findJointTransition((UActionState) target);
            ActionUtil.removeJointTransition(transition);
            setTarget(null);
            SimpleUmlUtil.getSimpleUml(target).remove();
        } else {
            setTarget(null);
        }
    }

    /**
     * Only an owning state is notified; for a transition owned by a state machine, the argument is
     * null and the base notify returns at once.
     */
    public void notifyObserverModels() {
        notify(uTransition.getInternalTransitionInv());
    }

    /**
     * Rebuilds the transition text from the trigger, guard and effect entries and parses it with
     * setName; all three entries must be present, and an empty guard or effect is left out.
     * Example: "evt", "x>0" and "act()" give "evt[x>0] / act()".
     */
    public void setParameters(Map properties) {
        String guard = (String) properties.get("g1");
        String effect = (String) properties.get("e11");
        String trigger = (String) properties.get("t7");

        if (!guard.equals("")) {
            trigger += "[" + guard + "]";
        }
        if (!effect.equals("")) {
            trigger += " / " + effect;
        }
        this.setName(trigger);
    }

    /**
     * Adds the trigger, guard and effect names under the keys setParameters reads, using "" for an
     * absent element so a round trip leaves it unset.
     */
    public Map getParameters() {
        Map map = super.getParameters();
        if (uTransition != null) {
            UEvent event = uTransition.getTrigger();
            if (event == null) {
                map.put("t7", "");
            } else {
                map.put("t7", event.getNameString());
            }
            UGuard guard = uTransition.getGuard();
            if (guard == null) {
                map.put("g1", "");
            } else {
                map.put("g1", guard.getNameString());
            }
            UAction action = uTransition.getEffect();
            if (action == null) {
                map.put("e11", "");
            } else {
                map.put("e11", action.getNameString());
            }

        }
        return map;
    }

    /**
     * Sets the effect's inverse, adds trigger, guard and effect to the store, then clears the
     * transition's own source and target references without touching the vertices' lists.
     */
    public void validReferenceModel() {
        super.validReferenceModel();
        UAction uAction = uTransition.getEffect();
        if (uAction != null) {
            uAction.setEffectInv(uTransition);
        }
        validTrigger();
        validGuard();
        validEffect();

        uTransition.setSource(null);
        uTransition.setTarget(null);
    }

    private void validTrigger() {
        UEvent uEvent = uTransition.getTrigger();
        if (uEvent != null) {
            entityStore.addEntity(uEvent);
        }

    }

    private void validGuard() {
        UGuard uGuard = uTransition.getGuard();
        if (uGuard != null) {
            entityStore.addEntity(uGuard);
        }
    }

    private void validEffect() {
        UAction uAction = uTransition.getEffect();
        if (uAction != null) {
            entityStore.addEntity(uAction);
            uAction.setEffectInv(uTransition);
        }
    }

    /**
     * Re-parents the transition as a machine-level transition or as a state's internal transition;
     * other parent types are ignored.
     */
    public void changeMergeParent(UElement parentElement) {
        if (parentElement instanceof UStateMachine) {
            setTransitionsInv((UStateMachine) parentElement);

        } else if (parentElement instanceof UState) {
            setInternalTransitionInv((UState) parentElement);
        }
    }

    /**
     * Removes guard, effect and trigger through temporary wrappers so each applies its own store
     * removal, then removes the transition itself.
     */
    public void removeElementFromEntityStore() {
        UGuard uGuard = uTransition.getGuard();
        if (uGuard != null) {
            SimpleGuard simpleGuard = new SimpleGuard(entityStore, uGuard);
            simpleGuard.removeElementFromEntityStore();
        }
        UAction uAction = uTransition.getEffect();
        if (uAction != null) {
            SimpleAction simpleAction = new SimpleAction(entityStore, uAction);
            simpleAction.removeElementFromEntityStore();
        }
        UEvent uEvent = uTransition.getTrigger();
        if (uEvent != null) {
            SimpleEvent simpleEvent = new SimpleEvent(entityStore, uEvent);
            simpleEvent.removeElementFromEntityStore();
        }
        super.removeElementFromEntityStore();
    }

    /**
     * When uc is false, the parent transition's effect, guard and trigger are copied in through
     * the setters, which first remove the current ones and rebuild the name after each.
     */
    public void resetMergeRelation(UElement parent, boolean sc, boolean uc) {
        super.resetMergeRelation(parent, sc, uc);
        if (parent instanceof UTransition) {
            UTransition tran = (UTransition) parent;
            if (!uc) {
                this.setEffect(tran.getEffect());
                this.setGuard(tran.getGuard());
                this.setTrigger(tran.getTrigger());
            }
        }
    }

    /**
     * Each check only reports through errorWriter; nothing is thrown or repaired.
     */
    public void validate() {
        validateSource();
        validateTarget();
        validateGuard();
        validateEffect();
        validateTrigger();
        validateTransitionsInv();
        validateInternalTransitionInv();
        validatePresentation();
        super.validate();
    }

    /**
     * A null source gives no store message, because entityStoreErrorMsg ignores null elements.
     */
    private void validateSource() {
        UStateVertex source = uTransition.getSource();
        if (!entityStore.containsEntity(source)) {
            entityStoreErrorMsg(source, "source");
        }
        if (source != null) {
            if (!source.getOutgoings().contains(uTransition)) {
                inverseErrorMsg(source, "source");
            }
        }
    }

    private void validateTarget() {
        UStateVertex target = uTransition.getTarget();
        if (!entityStore.containsEntity(target)) {
            entityStoreErrorMsg(target, "target");
        }
        if (target != null) {
            if (!target.getIncomings().contains(uTransition)) {
                inverseErrorMsg(target, "target");
            }
        }
    }

    private void validateGuard() {
        UGuard guard = uTransition.getGuard();
        if (guard != null) {
            if (!entityStore.containsEntity(guard)) {
                entityStoreErrorMsg(guard, "guard");
            }
        }
    }

    /**
     * Besides being in the store, the action's effectInv must be this exact transition.
     */
    private void validateEffect() {
        UAction effect = uTransition.getEffect();
        if (effect != null) {
            if (!entityStore.containsEntity(effect)) {
                entityStoreErrorMsg(effect, "effect");
            }
            UTransition tran = effect.getEffectInv();
            if (uTransition != tran) {
                inverseErrorMsg(effect, "effect");
            }
        }
    }

    private void validateTrigger() {
        UEvent trigger = uTransition.getTrigger();
        if (trigger != null) {
            if (!entityStore.containsEntity(trigger)) {
                entityStoreErrorMsg(trigger, "trigger");
            }
        }
    }

    private void validateTransitionsInv() {
        UStateMachine sm = uTransition.getTransitionsInv();
        if (sm != null) {
            if (!entityStore.containsEntity(sm)) {
                entityStoreErrorMsg(sm, "transitionsInv");
            }
            if (!sm.getTransitions().contains(uTransition)) {
                inverseErrorMsg(sm, "transitionsInv");
            }
        }
    }

    private void validateInternalTransitionInv() {
        UState state = uTransition.getInternalTransitionInv();
        if (state != null) {
            if (!entityStore.containsEntity(state)) {
                entityStoreErrorMsg(state, "internalTransitionInv");
            }
            if (!state.getInternalTransition().contains(uTransition)) {
                inverseErrorMsg(state, "internalTransitionInv");
            }
        }
    }

    /**
     * A transition not owned by a state must have at least one presentation; internal transitions
     * are exempt.
     */
    private void validatePresentation() {
        if (uTransition.getInternalTransitionInv() == null) {
            List presentations = uTransition.getPresentations();
            if (presentations == null || presentations.isEmpty()) {
                nullErrorMsg(uTransition, "presentation");
            }
        }
    }

}
