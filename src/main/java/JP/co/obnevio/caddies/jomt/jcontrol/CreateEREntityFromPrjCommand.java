/*
 * Creates ER entities directly in the model tree rather than on a diagram. getCurrentNamespace
 * picks the owner from the model editor's current element, and createClassifier builds the entity
 * there. Reuse of an existing classifier is enabled before each creation. When the current view
 * has tracking enabled, the new entity's name string is copied into its alias.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.AppContext;
import unnamed.ClassifierFactory;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.ElementUtil;

public class CreateEREntityFromPrjCommand extends CreateClassifierFromPrjCommand {

  public UClassifier createClassifier(EntityStore ctx, UNamespace namespace) {
    // Reuse of an existing classifier is switched on before creation; the name is left to the
    // factory by passing null.
    setReuseExisting(true);
    UClassifier clazz = ClassifierFactory.createEREntity(ctx, namespace, null);

    // The alias is set only when tracking is enabled on the current view, not according to any
    // diagram's model type.
    boolean result = IconLoader.getCurrentView().isTrackingEnabled();
    if (result) {
      SimpleEREntity simple = new SimpleEREntity(ctx, (EREntity) clazz);
      simple.setAlias3(clazz.getNameString());
    }
    return clazz;
  }

  /**
   * Returns null when the current element is missing or is not a namespace. An ER model is
   * replaced by its default package, and any other namespace is used as it is.
   */
  public UNamespace getCurrentNamespace() {
    UModelElement elt = AppContext.modelEditorUtils.getCurrentModel();
    if (elt == null || !(elt instanceof UNamespace)) {
      return null;
    } else if (isERModel3(elt)) {
      return ElementUtil.findDefaultPackage((UModel) elt);
    } else {
      return (UNamespace) elt;
    }
  }

  /**
   * Only a UModel whose simple wrapper reports isERModel counts. Packages and other elements give
   * false.
   */
  private boolean isERModel3(UModelElement elt) {
    if (elt instanceof UModel) {
      SimpleModel model = (SimpleModel) SimpleUmlUtil.getSimpleUml(elt);
      return model.isERModel();
    }
    return false;
  }

}
