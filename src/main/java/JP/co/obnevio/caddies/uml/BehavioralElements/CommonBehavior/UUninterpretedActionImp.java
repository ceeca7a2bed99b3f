/*
 * Concrete uninterpreted action whose behavior all comes from UActionImp; the class adds only a
 * constructor and a fixed serialVersionUID for Java serialization.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

/*************************************************************************
 * An implementation of UML Uninterpreted Action.
 */

public class UUninterpretedActionImp
    extends UActionImp implements UUninterpretedAction {

    public UUninterpretedActionImp() {
        super();
    }

    public static final long serialVersionUID = -6192618461941652411L;

}
