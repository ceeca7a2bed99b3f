/*
 * Creates an ER diagram in a namespace chosen from the current element. When no ER model exists
 * yet, it first creates one inside the caller's transaction. createElement resolves the owning
 * namespace, and buildDiagram creates the diagram there, then sets its type, notation and model
 * type from two boolean view preferences. computeDiagramName builds the name from a resource label
 * and the project's ER diagram counter. isValidTarget accepts only packages whose simple wrapper
 * reports them as a schema.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleERDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

public class CreateERDiagramFromPrjCommand extends CreateDiagramFromPrjCommand {

  /**
   * Null gives false because it fails the instanceof check in isSchema2, but any object that is
   * not a UElement makes the cast throw ClassCastException.
   */
  public boolean isValidTarget(Object nmdElt) {
    return isSchema2((UElement) nmdElt);
  }

  public UModelElement createElement() {
    UModelElement ret = null;
    UModelElement elt = getElement();
    // With no current element, the diagram goes into the default package of the current ER model,
    // which is created first if needed.
    if (elt == null) {
      ret = getOrCreateDefaultModel();
    } else if (isERModel2(elt)) {
      ret = ElementUtil.findDefaultPackage((UModel) elt);
    } else if (isSchema2((UElement) elt.getNamespace())) {
      ret = elt.getNamespace();
    } else {
      ret = getOrCreateDefaultModel();
    }
    return ret;
  }

  /**
   * The ER model is created only when none exists. Afterwards the default package is looked up
   * again, so a freshly created model is found the same way as an existing one.
   */
  private UModelElement getOrCreateDefaultModel() {
    if (isDefaultModelMissing()) {
      BaseCommand cmd = new CreateERModelCommand();
      // CreateERModelCommand skips its own start and commit when this flag is off, so the model is
      // built within the transaction already running around this command.
      cmd.setUseTransaction(false);
      executeCommand(cmd);
    }
    return getDefaultPackage();
  }

  private UPackage getDefaultPackage() {
    return ElementUtil.findDefaultPackage(ElementUtil.getCurrentERModel());
  }

  private boolean isERModel2(UModelElement elt) {
    if (elt instanceof UModel) {
      SimpleModel model = (SimpleModel) SimpleUmlUtil.getSimpleUml(elt);
      return model.isERModel();
    }
    return false;
  }

  private boolean isDefaultModelMissing() {
    return ElementUtil.getCurrentERModel() == null;
  }

  /**
   * Non-packages, including a null namespace, yield false, so createElement can pass a
   * top-level element's namespace here.
   */
  private boolean isSchema2(UElement elt) {
    if (elt instanceof UPackage) {
      SimplePackage pkg = (SimplePackage) SimpleUmlUtil.getSimpleUml(elt);
      return (pkg.isSchema());
    }
    return false;
  }

  public UDiagram buildDiagram(EntityStore ctx, UModelElement element) {
    SimpleERDiagram simpleERDiagram = new SimpleERDiagram(ctx);
    UERDiagram erDiagram =
      (UERDiagram) simpleERDiagram.createDiagram((UNamespace) element);
    // The strings set here are the ones other commands compare against, for example "Physical
    // Model" in the entity and relationship commands.
    simpleERDiagram.setDiagramType("ER Diagram");
    boolean rds = AppContext.viewPreferences.getBooleanWithDefault(
      "basic.er_default_notation.selected");
    // A true preference selects IDEF1X. False, or the preference's default, selects IE.
    if (rds) {
      simpleERDiagram.setNotation("IDEF1X");
    } else {
      simpleERDiagram.setNotation("IE");
    }
    boolean rdp = AppContext.viewPreferences.getBooleanWithDefault(
      "basic.er_default_modeltype.selected");
    // A true preference gives a logical model and false a physical model. Only the physical case
    // makes later entity and relationship creation copy names into aliases.
    if (rdp) {
      simpleERDiagram.setModelType("Logical Model");
    } else {
      simpleERDiagram.setModelType("Physical Model");
    }
    return erDiagram;
  }

  public String computeDiagramName() {
    StringBuffer name = new StringBuffer();
    name.append(ResourceManager.getInstance().getString(
      "uml.er_diagram.label"));
    // The post-increment uses the current counter and then advances it. A counter of 3 yields the
    // label followed by "3" and leaves the counter at 4.
    name.append(AppContext.recentHistory.getCurrentProject().erDiagramNum++);
    return name.toString();
  }

  /**
   * Left empty so that creating an ER diagram never raises IllegalModelTypeException.
   */
  public void createModel() throws IllegalModelTypeException {
    // always legal
  }

}
