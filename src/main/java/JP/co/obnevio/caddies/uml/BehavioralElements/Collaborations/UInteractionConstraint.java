package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

/**
 * The guard of an interaction operand. Its constrained element is the operand.
 */
public interface UInteractionConstraint
    extends UConstraint {

}
