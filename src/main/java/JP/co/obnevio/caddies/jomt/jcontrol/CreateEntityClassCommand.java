package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

/**
 * Creates an entity class (a class with the entity stereotype) through the factory; no ER-specific
 * setup.
 */
public class CreateEntityClassCommand extends CreateClassifierCommand {

  public UClassifier createClassifier(EntityStore ctx, UNamespace namespace) {
    return ClassifierFactory.createEntity(ctx, namespace);
  }

}
