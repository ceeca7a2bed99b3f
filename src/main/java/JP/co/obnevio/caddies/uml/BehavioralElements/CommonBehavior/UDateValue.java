/*
 * Instance kind for date values, adding no members to UInstance.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

public interface UDateValue extends UInstance {

}
