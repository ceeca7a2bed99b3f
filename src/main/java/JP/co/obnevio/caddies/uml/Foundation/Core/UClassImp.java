package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * Classifier for classes; adds only a serialVersionUID to UClassifierImp.
 */
public class UClassImp extends UClassifierImp implements UClass {

	/**
	 * Changing this value makes earlier serialized streams fail to load.
	 */
	public static final long serialVersionUID = -4519906231575380929L;
}
