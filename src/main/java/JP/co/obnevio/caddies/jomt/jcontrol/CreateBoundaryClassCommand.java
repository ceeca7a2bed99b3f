/*
 * Classifier creation command whose only specialisation is the classifier it makes:
 * createClassifier returns what ClassifierFactory.createBoundary builds in the given store and
 * namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

public class CreateBoundaryClassCommand extends CreateClassifierCommand {

    /**
     * Delegates entirely to the factory, which adds the boundary stereotype.
     */
    public UClassifier createClassifier(EntityStore entityStore,UNamespace space) {

        return ClassifierFactory.createBoundary( entityStore,space );
    }
}
