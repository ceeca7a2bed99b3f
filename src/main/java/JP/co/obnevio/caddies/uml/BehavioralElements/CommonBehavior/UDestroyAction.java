/*
 * Marker interface for destroy actions, adding nothing to UAction.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

public interface UDestroyAction extends UAction {

}
