/*
 * Keeps an interaction fragment's links consistent on both sides: the roles it covers and the
 * interaction or operand that encloses it. Each mutator marks every entity it touches as modified
 * in the entity store before changing it. It also updates the opposite end, either the role's
 * covered-by list or the container's fragment list. Removal detaches covered roles and both
 * enclosures before the superclass removal, and validate checks that each link is in the store and
 * mirrored by its inverse.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Iterator;
import java.util.List;

import unnamed.EntityStore;

public class SimpleInteractionFragment extends SimpleModelElement {

    /**
     * Typed view of the wrapped element. setElement assigns it only for a fragment, so other
     * elements or null leave the old value in place.
     */
    public UInteractionFragment interactionFragment;

    public SimpleInteractionFragment() {
    }

    public SimpleInteractionFragment(final EntityStore newEntityStore
                                   , final UInteractionFragment newEntity) {
        super(newEntityStore, newEntity);
    }

    public SimpleInteractionFragment(final EntityStore newEntityStore) {
        super(newEntityStore);
    }

    public void setElement(final UElement newElement){
        if (newElement instanceof UInteractionFragment){
            this.interactionFragment = (UInteractionFragment)newElement;
        }
        super.setElement(newElement);
    }

    public void remove() {

        // Detaching first leaves no role or container still referencing the fragment once it is
        // removed.
        removeAllCoveredRoles();
        
        setEnclosingInteraction(null);
        setEnclosingOperand(null);

        super.remove();

    }


    private void removeAllCoveredRoles() {
        // Copied to an array because removeCovered shrinks the covereds list while it is being
        // walked.
        Object[] roles = interactionFragment.getCovereds().toArray();
        for(int i = 0; i < roles.length;i++){
            removeCovered((UClassifierRole)roles[i]);
        }
    }
    
    /**
     * Each side is added only if absent, so a repeated call adds no duplicates and also completes
     * a link that exists on one side only. getConveredBy is the role's inverse list.
     */
    public void addCovered(final UClassifierRole newCoveredRole){
        if(!(interactionFragment.getCovereds().contains(newCoveredRole))) {
            EntityStore.markActiveModified(interactionFragment);
            interactionFragment.addCovered(newCoveredRole);
        }
        if(!(newCoveredRole.getConveredBy().contains(interactionFragment))) {
            EntityStore.markActiveModified(newCoveredRole);
            newCoveredRole.addCoveredBy(interactionFragment);
        }
    }
    
    /**
     * Replaces the covered set: every current role is unlinked on both sides, then each listed
     * role is added. A null list just clears the set.
     */
    public void setNewCovered(final List implEntities){
        removeAllCoveredRoles();
        if (implEntities != null) {
            UClassifierRole newRole;
            for(Iterator iterator = implEntities.iterator();iterator.hasNext();){
                newRole = (UClassifierRole)iterator.next();
                addCovered(newRole);
            }
        }
    }
    
    /**
     * Each side is removed only if present, so a link missing on either side is tolerated.
     */
    public void removeCovered(final UClassifierRole oldCoveredRole){
        if(interactionFragment.getCovereds().contains(oldCoveredRole)) {
            EntityStore.markActiveModified(interactionFragment);
            interactionFragment.removeCovered(oldCoveredRole);
        }
        if(oldCoveredRole.getConveredBy().contains(interactionFragment)) {
            EntityStore.markActiveModified(oldCoveredRole);
            oldCoveredRole.removeCoveredBy(interactionFragment);
        }
    }
    
    /**
     * Clears each role's inverse by index, then empties the fragment's list in one call. The list
     * is cleared only after the loop, so the indexes stay stable.
     */
    public void removeAllCovered() {
        for(int fI = 0;
                fI < interactionFragment.getCovereds().size();fI++){
            UClassifierRole role = (UClassifierRole)interactionFragment.getCovereds().get(fI);
            EntityStore.markActiveModified(role);
            role.removeCoveredBy(interactionFragment);
        }
        EntityStore.markActiveModified(interactionFragment);
        interactionFragment.removeAllCovereds();
    }

    /**
     * Moves the fragment: the previous interaction drops it, the new one adds it, and then the new
     * reference is stored. Passing null just detaches it.
     */
    public void setEnclosingInteraction(final UInteraction newInteraction) {
        UInteraction beforeEnclosingInteraction = interactionFragment.getEnclosingInteraction();
        if (beforeEnclosingInteraction != null) {
            EntityStore.markActiveModified(beforeEnclosingInteraction);
            beforeEnclosingInteraction.removeFragment(interactionFragment);
        }
        if (newInteraction != null) {
            EntityStore.markActiveModified(newInteraction);
            newInteraction.addFragment(interactionFragment);
        }
        EntityStore.markActiveModified(interactionFragment);
        interactionFragment.setEnclosingInteracion(newInteraction);
    }

    /**
     * The same move as setEnclosingInteraction, applied to the enclosing operand. Neither setter
     * clears the other reference.
     */
    public void setEnclosingOperand(final UInteractionOperand newOperand) {
        UInteractionOperand beforeEnclosingOperand = interactionFragment.getEnclosingOperand();
        if (beforeEnclosingOperand != null) {
            EntityStore.markActiveModified(beforeEnclosingOperand);
            beforeEnclosingOperand.removeFragment(interactionFragment);
        }
        if (newOperand != null) {
            EntityStore.markActiveModified(newOperand);
            newOperand.addFragment(interactionFragment);
        }
        EntityStore.markActiveModified(interactionFragment);
        interactionFragment.setEnclosingOperand(newOperand);
    }

    /**
     * Checks run in this order: enclosing interaction, covered roles, enclosing operand, then the
     * superclass.
     */
    public void validate() {
        validateEnclosingInteraction();
        validateCovereds();
        validateEnclosingOperand();

        super.validate();
    }
    
    private void validateEnclosingOperand() {
        UInteractionOperand enclosingOperand = interactionFragment.getEnclosingOperand();
        if (enclosingOperand != null) {
            if (!entityStore.containsEntity(enclosingOperand)) {
                entityStoreErrorMsg(enclosingOperand, "enclosingOperand");
            }
            if (!(enclosingOperand.getFragments().contains(interactionFragment))) {
                inverseErrorMsg(enclosingOperand, "enclosingOperand");
            }
        }
    }
    
    /**
     * Reports a role that is missing from the store and, separately, a role whose covered-by list
     * lacks this fragment.
     */
    public void validateCovereds() {
        List roles = interactionFragment.getCovereds();
        UClassifierRole role;
        for (Iterator i = roles.iterator(); i.hasNext();) {
            role = (UClassifierRole)i.next();
            if (!entityStore.containsEntity(role)) {
                entityStoreErrorMsg(role, "covered");
            }
            List fragments = role.getConveredBy();
            if (!fragments.contains(interactionFragment)) {
                inverseErrorMsg(role, "covereds");
            }
        }
    }
    
    private void validateEnclosingInteraction() {
        UInteraction enclosingInteraction = interactionFragment.getEnclosingInteraction();
        if (enclosingInteraction != null) {
            if (!entityStore.containsEntity(enclosingInteraction)) {
                entityStoreErrorMsg(enclosingInteraction, "enclosingInteraction");
            } 
            if (!(enclosingInteraction.getFragments().contains(interactionFragment))) {
                inverseErrorMsg(enclosingInteraction, "enclosingInteraction");
            }
        }
    }
}
