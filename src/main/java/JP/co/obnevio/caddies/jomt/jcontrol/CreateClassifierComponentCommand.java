/*
 * Supplies the model element to the classifier-creation command by asking ClassifierFactory for a
 * generic classifier in the resolved namespace; unlike class creation, it passes no label.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

public class CreateClassifierComponentCommand
        extends CreateClassifierCommand {

    public CreateClassifierComponentCommand() {
    }

    public UClassifier createClassifier(EntityStore entityStore, UNamespace
                                        namespace) {
        return ClassifierFactory.createClassifier(entityStore,
                                                  namespace);
    }

}
