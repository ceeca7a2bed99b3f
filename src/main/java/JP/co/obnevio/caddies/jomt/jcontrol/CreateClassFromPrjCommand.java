/*
 * Creates a class from the project view. createClassifier turns on setReuseExisting and then asks
 * ClassifierFactory for a class in the given namespace, passing a null label.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

public class CreateClassFromPrjCommand
        extends CreateClassifierFromPrjCommand {

    public CreateClassFromPrjCommand() {
    }

    public UClassifier createClassifier(EntityStore entityStore,
                                        UNamespace namespace) {
        setReuseExisting(true);
        return ClassifierFactory.createClass(entityStore, namespace, null);
    }

}
