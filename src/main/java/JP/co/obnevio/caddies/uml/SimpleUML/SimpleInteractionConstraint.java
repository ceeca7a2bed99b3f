/*
 * Wraps a UInteractionConstraint so that a guard can be created, named and attached to an
 * interaction operand in the entity store. The public createConstraint builds and registers the
 * entity, binds it as this wrapper's element and names it, then makes the operand both its
 * namespace and a constrained element. Removing an operand from the constrained elements also
 * clears that operand's guard before the superclass removal runs.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionConstraint;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionConstraintImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.EntityStore;

public class SimpleInteractionConstraint extends SimpleConstraint {

    private UInteractionConstraint interactionConstraint;

    public SimpleInteractionConstraint() {
        this(null);
    }

    public SimpleInteractionConstraint(final EntityStore newEntityStore) {
        this(newEntityStore, null);
    }

    public SimpleInteractionConstraint(final EntityStore newEntityStore
                                , final UConstraint newConstraint) {
        super(newEntityStore, newConstraint);
    }
    
    /**
     * The typed field changes only for an interaction constraint or null; any other element still
     * reaches the superclass and leaves the typed field as it was.
     */
    public void setElement(final UElement newElement){
        if((newElement instanceof UInteractionConstraint)
        || (newElement == null)){
            this.interactionConstraint = (UInteractionConstraint)newElement;
        }
        super.setElement(newElement);
    }

    /**
     * The private overload must run first, because its setElement call makes the following
     * setNamespace and addConstrainedElement act on the new guard. The operand is not changed
     * here; SimpleInteractionOperand.setGuard stores the returned guard on it.
     */
    public UInteractionConstraint createConstraint(final UInteractionOperand operand
            , final String nm) {
        UInteractionConstraint newGuard = createConstraint(nm);
        setNamespace(operand, newGuard);
        addConstrainedElement(operand);
        return newGuard;
    }

    private UInteractionConstraint createConstraint(final String nm) {
        UInteractionConstraintImp newGuard
            = new UInteractionConstraintImp();
        // The entity is added to the store before it becomes this wrapper's element and is named
        // through the superclass.
        entityStore.addEntity(newGuard);
        setElement(newGuard);
        setName(nm);
        return newGuard;
    }

    /**
     * For an operand, its Simple wrapper is looked up and its guard reference is cleared, so the
     * operand stops pointing at this constraint.
     */
    public void removeConstrainedElement(UModelElement umlModelElement) {
        if (umlModelElement instanceof UInteractionOperand) {
            SimpleInteractionOperand operand
                = (SimpleInteractionOperand)SimpleUmlUtil.getSimpleUml(
                    umlModelElement);
            operand.removeGuard();
        }
        super.removeConstrainedElement(umlModelElement);
    }
}
