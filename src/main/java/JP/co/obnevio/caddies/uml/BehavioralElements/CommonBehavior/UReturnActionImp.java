/*
 * Implements the return action type with nothing added beyond UActionImp.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

public class UReturnActionImp extends UActionImp implements UReturnAction {
    public static final long serialVersionUID = -8633945862211362119L;
}
