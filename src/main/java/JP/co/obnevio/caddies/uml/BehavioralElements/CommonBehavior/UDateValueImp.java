/*
 * Date value implementation that relies wholly on the behavior of UInstanceImp.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

public class UDateValueImp extends UInstanceImp implements UDateValue {
	
    public static final long serialVersionUID = -1924973606754319785L;

}
