/*
 * Creates a control classifier in the given namespace through ClassifierFactory.createControl,
 * leaving the rest of classifier creation to CreateClassifierCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

public class CreateControlClassCommand extends CreateClassifierCommand {

    public CreateControlClassCommand() {
    }

    public UClassifier createClassifier(EntityStore doc, UNamespace owner) {
        return ClassifierFactory.createControl(doc, owner);
    }
}
