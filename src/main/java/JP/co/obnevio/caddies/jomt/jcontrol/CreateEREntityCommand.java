/*
 * Creates an ER entity in the given namespace, named with the command's label, through the
 * classifier factory. When the command's diagram is a physical model, the entity's name is also
 * copied into its alias through a SimpleEREntity wrapper.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

public class CreateEREntityCommand extends CreateClassifierCommand {

  public UClassifier createClassifier(EntityStore ctx, UNamespace namespace) {
    UClassifier clazz = ClassifierFactory.createEREntity(ctx, namespace, label);

    // The command's diagram field must be a UERDiagram. The match is exact against the "Physical
    // Model" string that buildDiagram sets.
    if (((UERDiagram) diagram).getModelType().equals("Physical Model")) {
      SimpleEREntity simple = new SimpleEREntity(ctx, (EREntity) clazz);
      simple.setAlias3(clazz.getName().getName());
    }
    return clazz;
  }
}
