/*
 * Destroy action implementation that relies wholly on the behavior of UActionImp.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

public class UDestroyActionImp extends UActionImp implements UDestroyAction {
	
    public static final long serialVersionUID = 3881132929275496907L;

}
