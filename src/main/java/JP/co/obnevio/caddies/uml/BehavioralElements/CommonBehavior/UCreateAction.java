/*
 * Marker interface for create actions, adding nothing to UAction.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

public interface UCreateAction extends UAction {

}
