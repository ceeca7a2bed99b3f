package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * UML Event of the State Machine package
 */
public interface UEvent extends UModelElement {
}
