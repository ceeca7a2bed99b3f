/*
 * Joins the link and object interfaces into one type without adding members.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;

public interface ULinkObject extends ULink, UObject {

}
