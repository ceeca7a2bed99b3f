/*
 * Plugs class creation into the classifier-creation command: createClassifier asks
 * ClassifierFactory for a class in the resolved namespace, passing the command's label, which may
 * be null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

public class CreateClassCommand
        extends CreateClassifierCommand {

    public CreateClassCommand() {
    }

    public UClassifier createClassifier(EntityStore entityStore,
                                        UNamespace namespace) {
        return ClassifierFactory.createClass(entityStore, namespace, label);
    }

}
