package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstanceImp;

/**
 * Instance for objects; adds only a serialVersionUID to UInstanceImp.
 */
public class UObjectImp extends UInstanceImp implements UObject {

	/**
	 * Serialization version; changing it breaks reading objects serialized earlier.
	 */
	public static final long serialVersionUID = 2879530173405916834L;
}
