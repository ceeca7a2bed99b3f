/*
 * Wraps a UInteraction so that changes to it mark the touched elements modified in the EntityStore
 * and keep its collaboration context two-way. remove tears down, in order, the interaction uses
 * that refer to it, the context link and its messages. validate checks that each message,
 * fragment, formal gate and referring interaction use is in the store and points back to this
 * interaction, as well as the context. Null references are reported and end that check early.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Iterator;
import java.util.List;

import unnamed.EntityStore;

public class SimpleInteraction extends SimpleModelElement {

    /**
     * Set through setElement, which keeps only UInteraction values; the other methods use it
     * without a null check.
     */
    private UInteraction uInteraction = null;

    public SimpleInteraction() {
    }

    public SimpleInteraction(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleInteraction(EntityStore entityStore, UInteraction interaction) {
        super(entityStore);
        setElement(interaction);
    }

    /**
     * Creates a new Interaction within the given collaboration.
     * @return the new Interaction
     */
    public UInteraction createInteraction(UCollaboration collaboration) {
        // The interaction is registered and made current before setContext, which reads
        // uInteraction.
        UInteractionImp interaction = new UInteractionImp();
        this.entityStore.addEntity(interaction);
        setElement(interaction);
        setContext(collaboration);
        return interaction;
    }

    public void setElement(UElement element) {
        if (element instanceof UInteraction || element == null) {
            this.uInteraction = (UInteraction) element;
        }
        super.setElement(element);
    }

    /**
     * Links this Interaction and the collaboration both ways.
     * @param collaboration
     */
    public void setContext(UCollaboration collaboration) {
        // Both sides are set. The collaboration must be non-null, and a previous context is not
        // told to drop this interaction.
        EntityStore.markActiveModified(uInteraction);
        uInteraction.setContext(collaboration);
        EntityStore.markActiveModified(collaboration);
        collaboration.addInteraction(uInteraction);
    }

    /**
     * @param message
     */
    public void addMessage(UMessage message) {
        EntityStore.markActiveModified(uInteraction);
        // Only the interaction's message list changes here; the message's own interaction
        // reference is left as it is.
        uInteraction.addMessage(message);
    }

    /**
     * @param message
     */
    public void removeMessage(UMessage message) {
        EntityStore.markActiveModified(uInteraction);
        uInteraction.removeMessage(message);
    }

    public void removeAllMessages() {
        EntityStore.markActiveModified(uInteraction);
        uInteraction.removeAllMessages();
    }

    public void remove() {
        SimpleUmlUtil.setEntityStore(entityStore);

        EntityStore.markActiveModified(uInteraction);
        
        // Interaction uses that refer to this interaction are detached first, then the context and
        // then the messages.
        removeAllRefersToInvs();

        UCollaboration collab = uInteraction.getContext();
        if (collab != null) {
            EntityStore.markActiveModified(collab);
            uInteraction.setContext(null);
            collab.removeInteraction(uInteraction);
        }
        
        // The messages are copied to an array since removing each one through its wrapper may
        // change the live list; messages with no wrapper are skipped.
        Object[] obj = uInteraction.getMessages().toArray();
        for (int i = 0; i < obj.length; i++) {
            UMessage message = (UMessage) obj[i];
            SimpleUml simpleUML = SimpleUmlUtil.getSimpleUml(message);
            if (simpleUML != null) {
                simpleUML.remove();
            }
        }
        super.remove();
    }
    
    private void removeAllRefersToInvs() {
        // A null list of referring uses is treated as empty.
        if (uInteraction.getRefersToInv() != null) {
            Object[] obj = uInteraction.getRefersToInv().toArray();
            for (int i = 0; i < obj.length; i++) {
                removeRefersToInv((UInteractionUse) obj[i]);
            }
        }
        
    }
    private void removeRefersToInv(UInteractionUse interactionUse) {
        EntityStore.markActiveModified(interactionUse);
        // Both sides are cleared, so the use no longer refers to this interaction and the
        // interaction no longer lists it.
        interactionUse.removeRefersTo();
        EntityStore.markActiveModified(uInteraction);
        uInteraction.removeRefersToInv(interactionUse);
    }

    /**
     * Left empty, so merge-parent changes have no effect on an interaction.
     */
    public void changeMergeParent(UElement uParentElement) {}

    public void validate() {
        validateMessage();
        validateContext();
        validateFragments();
        validateFormalGates();
        validateReferstoInv();
        super.validate();
    }

    private void validateReferstoInv() {
        List refersToInv = uInteraction.getRefersToInv();
        // A null list is reported as its own error and its entries are not checked.
        if (refersToInv == null) {
            nullErrorMsg(uInteraction, "ReferstoInv");
            return;
        }
        Iterator referstoIt = refersToInv.iterator();
        while (referstoIt.hasNext()) {
            UInteractionUse interactionUse = (UInteractionUse) referstoIt.next();
            if (!entityStore.containsEntity(interactionUse)) {
                entityStoreErrorMsg(interactionUse, "interactionUse");
            }
            if (uInteraction != interactionUse.getRefersTo()) {
                inverseErrorMsg(interactionUse, "interactionUse");
            }
        }
    }
    
    private void validateFragments() {
        Iterator fragmentIt = uInteraction.getFragments().iterator();
        while (fragmentIt.hasNext()) {
            UInteractionFragment fragment = (UInteractionFragment) fragmentIt.next();
            if (!entityStore.containsEntity(fragment)) {
                entityStoreErrorMsg(fragment, "fragment");
            }
            if (uInteraction != fragment.getEnclosingInteraction()) {
                inverseErrorMsg(fragment, "fragment");
            }
        }
    }

    private void validateFormalGates() {
        Iterator formalGateIt = uInteraction.getAllFormalGates().iterator();
        while (formalGateIt.hasNext()) {
            UGate formalGate = (UGate) formalGateIt.next();
            if (!entityStore.containsEntity(formalGate)) {
                entityStoreErrorMsg(formalGate, "formalGate");
            }
            if (uInteraction != formalGate.getInteraction()) {
                inverseErrorMsg(formalGate, "formalGate");
            }
        }
    }

    private void validateMessage() {
        Iterator messageIt = uInteraction.getMessages().iterator();
        while (messageIt.hasNext()) {
            UMessage message = (UMessage) messageIt.next();
            if (!entityStore.containsEntity(message)) {
                entityStoreErrorMsg(message, "message");
            }
            UInteraction interaction = message.getInteraction();
            // A message with no interaction is printed to standard output and skips the inverse
            // check, instead of being reported through inverseErrorMsg.
            if (interaction == null) {
                System.out.println("ERROR: interaction is null.");
                continue;
            }
            if (uInteraction != interaction) {
                inverseErrorMsg(message, "message");
            }
        }
    }

    private void validateContext() {
        UCollaboration context = uInteraction.getContext();
        if (context == null) {
            System.out.println("ERROR: context is null.");
            return;
        }
        if (!entityStore.containsEntity(context)) {
            entityStoreErrorMsg(context, "context");
        }
        // The context must list this interaction among its interactions, the same link that
        // setContext sets up.
        if (!context.getInteractions().contains(uInteraction)) {
            inverseErrorMsg(context, "context");
        }
    }
}
