/*
 * Wraps a UGate, a message end that can be owned by an Interaction (as a formal gate), an
 * InteractionUse (as an actual gate) or a CombinedFragment. Each owner setter detaches the gate
 * from the previous owner's list, adds it to the new owner's list and then stores the owner on the
 * gate. Each setter marks the old owner, the new owner and the gate through
 * EntityStore.markActiveModified. remove clears the gate's sender and receiver inverses and all
 * three owner links before the superclass removal. validate checks each owner that is set.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import unnamed.EntityStore;

/**
 * Gateのラッパです。
 */
public class SimpleGate extends SimpleMessageEnd {

    /**
     * Typed view needed by every method below. setElement updates it only for a UGate, so null
     * leaves the previous gate in place.
     */
    private UGate gate;

    /**
     * 構築する
     */
    public SimpleGate() {
        super();
    }

    /**
     * EntityStoreを指定して、構築する
     * @param entityStore EntityStore
     */
    public SimpleGate(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * EntityStoreとGateを指定して、構築する
     * @param entityStore EntityStore
     * @param element Gate
     */
    public SimpleGate(EntityStore entityStore, UGate element) {
        // The element goes to the superclass constructor and then through setElement to fill the
        // typed field.
        super(entityStore, element);
        setElement(element);
    }

    /**
     * 要素を設定する
     * @param element 要素
     */
    public void setElement(UElement element) {
        if (element instanceof UGate) {
            this.gate = (UGate) element;
        }
        super.setElement(element);
    }

    /**
     * ゲートを生成する
     * @return 生成したゲート
     */
    public UGate createGate() {
        // The plain variant leaves the gate with no owner, and the other create methods build on
        // it.
        UGate element = new UGateImp();
        entityStore.addEntity(element);
        setElement(element);
        return element;
    }

    /**
     * ゲートを生成する
     * @param owner InteractionFragment
     * @return 生成したゲート
     */
    public UGate createGate(UInteractionFragment owner) {
        // The owner depends on the fragment type. A CombinedFragment or an InteractionUse becomes
        // the owner, while any other fragment, or null, leaves the new gate unowned.
        UGate element = createGate();
        if (owner instanceof UCombinedFragment) {
            setCombinedFragment((UCombinedFragment) owner);
        } else if (owner instanceof UInteractionUse) {
            setInteractionUse((UInteractionUse) owner);
        }
        return element;
    }

    /**
     * ゲートを生成する
     * @param owner Interaction
     * @return 生成したゲート
     */
    public UGate createGate(UInteraction owner) {
        UGate element = createGate();
        setInteraction(owner);
        return element;
    }

    /**
     * Interactionを設定する
     * @param interaction Interaction
     */
    public void setInteraction(UInteraction interaction) {
        // Null clears the interaction. Setting one kind of owner leaves the InteractionUse and
        // CombinedFragment links as they are, so a gate can hold several owners at once.
        UInteraction oldInteraction = gate.getInteraction();
        if (oldInteraction != null) {
            EntityStore.markActiveModified(oldInteraction);
            oldInteraction.removeFormalGate(gate);
        }
        if (interaction != null) {
            EntityStore.markActiveModified(interaction);
            interaction.addFormalGate(gate);
        }
        EntityStore.markActiveModified(gate);
        gate.setInteraction(interaction);
    }

    /**
     * CombinedFragmentを設定する
     * @param cFragment CombinedFragment
     */
    public void setCombinedFragment(UCombinedFragment cFragment) {
        // Same detach-then-attach order as setInteraction, applied to the combined fragment's gate
        // list.
        UCombinedFragment oldCFrag = gate.getCombinedFragment();
        if (oldCFrag != null) {
            EntityStore.markActiveModified(oldCFrag);
            oldCFrag.removeCfragmentGate(gate);
        }
        if (cFragment != null) {
            EntityStore.markActiveModified(cFragment);
            cFragment.addCfragmentGate(gate);
        }
        EntityStore.markActiveModified(gate);
        gate.setCombinedFragment(cFragment);
    }

    /**
     * InteractionUseを設定する
     * @param interactionUse InteractionUse
     */
    public void setInteractionUse(UInteractionUse interactionUse) {
        // Same pattern, applied to the interaction use's actual gate list.
        UInteractionUse oldInteractionUse = gate.getInteractionUse();
        if (oldInteractionUse != null) {
            EntityStore.markActiveModified(oldInteractionUse);
            oldInteractionUse.removeActualGate(gate);
        }
        if (interactionUse != null) {
            EntityStore.markActiveModified(interactionUse);
            interactionUse.addActualGate(gate);
        }
        EntityStore.markActiveModified(gate);
        gate.setInteractionUse(interactionUse);
    }

    public void remove() {
        // Inverse message links are cleared and owners detached before super.remove, so no owner
        // still lists the removed gate.
        EntityStore.markActiveModified(gate);
        gate.removeAllSenderInvs();
        gate.removeAllReceiverInvs();
        removeFragment();
        super.remove();
    }

    private void removeFragment() {
        // All three owners are read before any link changes. Each non-null owner drops the gate,
        // and the gate's reference to that owner is nulled.
        UInteractionUse interactionUse = gate.getInteractionUse();
        UCombinedFragment cFragment = gate.getCombinedFragment();
        UInteraction interaction = gate.getInteraction();

        if (interactionUse != null) {
            EntityStore.markActiveModified(interactionUse);
            interactionUse.removeActualGate(gate);
            gate.setInteractionUse(null);
        }
        if (cFragment != null) {
            EntityStore.markActiveModified(cFragment);
            cFragment.removeCfragmentGate(gate);
            gate.setCombinedFragment(null);
        }
        if (interaction != null) {
            EntityStore.markActiveModified(interaction);
            interaction.removeFormalGate(gate);
            gate.setInteraction(null);
        }
    }

    public void validate() {
        // Each owner is optional. When one is set, it must be in the EntityStore and its full gate
        // list must contain this gate, or an error message names the field.
        validateInteraction();
        validateInteractionUse();
        validateCombinedFragment();
        super.validate();
    }

    private void validateInteraction() {
        UInteraction target = gate.getInteraction();
        if (target != null) {
            if (!entityStore.containsEntity(target)) {
                entityStoreErrorMsg(target, "interaction");
            }
            if (!target.getAllFormalGates().contains(gate)) {
                inverseErrorMsg(target, "interaction");
            }
        }
    }

    private void validateInteractionUse() {
        UInteractionUse target = gate.getInteractionUse();
        if (target != null) {
            if (!entityStore.containsEntity(target)) {
                entityStoreErrorMsg(target, "interactionUse");
            }
            if (!target.getAllActualGates().contains(gate)) {
                inverseErrorMsg(target, "interactionUse");
            }
        }
    }

    private void validateCombinedFragment() {
        UCombinedFragment target = gate.getCombinedFragment();
        if (target != null) {
            if (!entityStore.containsEntity(target)) {
                entityStoreErrorMsg(target, "combinedFragment");
            }
            if (!target.getAllCfragmentGates().contains(gate)) {
                inverseErrorMsg(target, "combinedFragment");
            }
        }
    }
}
