package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import unnamed.EntityStore;

/**
 * Creates a setter operation.
 */
public class CreateSetterFromPrjCommand extends
		CreateGetterAndSetterFromPrjCommand {

	public CreateSetterFromPrjCommand() {
	}

	/**
	 * @param em the entity store
	 * @param classifier the classifier that gets the setter
	 * @return the created setter
	 */
	public UFeature createOperation(EntityStore em, UClassifier classifier) {
		// Creates only the setter, through the inherited createSetter.
		return createSetter(em, classifier);
	}

}
