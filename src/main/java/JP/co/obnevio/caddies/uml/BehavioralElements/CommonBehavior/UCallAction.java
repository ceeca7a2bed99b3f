/*
 * Marker interface for call actions, adding nothing to UAction.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

public interface UCallAction extends UAction {

}
