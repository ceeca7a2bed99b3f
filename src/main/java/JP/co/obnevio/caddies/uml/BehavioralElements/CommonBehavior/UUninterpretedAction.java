package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

/*************************************************************************
 * UML Uninterpreted Action.
 */

public interface UUninterpretedAction extends UAction {
}
