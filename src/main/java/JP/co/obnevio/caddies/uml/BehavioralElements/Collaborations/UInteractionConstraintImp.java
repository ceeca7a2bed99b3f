package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraintImp;

/**
 * Guard constraint of an interaction operand; it adds no state of its own to UConstraintImp.
 */
public class UInteractionConstraintImp
    extends UConstraintImp
    implements UInteractionConstraint {

    /**
     * Fixed value; changing it breaks deserializing guards stored earlier.
     */
    public static final long serialVersionUID = -6630179275482921944L;
}
