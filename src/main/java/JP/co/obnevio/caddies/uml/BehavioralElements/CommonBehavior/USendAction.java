/*
 * Declares the send action type with no members beyond the action interface.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

public interface USendAction extends UAction {

}
