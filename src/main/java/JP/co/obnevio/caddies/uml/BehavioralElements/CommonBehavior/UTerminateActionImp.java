/*
 * Concrete terminate action that adds nothing to UActionImp beyond a fixed serialization
 * identifier.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

public class UTerminateActionImp
    extends UActionImp implements UTerminateAction {

    public UTerminateActionImp() {
        super();
    }

    public static final long serialVersionUID = -3481815163796069224L;

}
