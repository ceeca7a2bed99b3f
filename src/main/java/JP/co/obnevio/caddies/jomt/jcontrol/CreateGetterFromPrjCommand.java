/*
 * Creates only the getter for the selected attribute, reusing the parent's naming and scope rules,
 * and returns it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import unnamed.EntityStore;

public class CreateGetterFromPrjCommand extends CreateGetterAndSetterFromPrjCommand {

	@Override
	public UFeature createOperation(EntityStore mgr, UClassifier cls) {
		return createGetter(mgr, cls);
	}

}
