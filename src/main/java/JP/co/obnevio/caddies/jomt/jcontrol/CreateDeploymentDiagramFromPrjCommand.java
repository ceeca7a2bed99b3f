/*
 * Lets the project tree create a deployment diagram. isValidTarget picks the owner, buildDiagram
 * creates the diagram in it with the "Deployment Diagram" type string, and computeDiagramName
 * joins a localized label with the project's deploymentDiagramNum counter. Each method overrides a
 * hook of CreateDiagramFromPrjCommand; createModel adds no model.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

public class CreateDeploymentDiagramFromPrjCommand extends CreateDiagramFromPrjCommand {

    /**
     * Packages are tested first: a schema or an ER model returns false and any other package
     * returns true. After that, a classifier that is not an ER entity returns true and everything
     * else returns false.
     */
    public boolean isValidTarget(Object obj) {
        if (obj instanceof UPackage) {
            // The cast assumes getSimpleUml wraps every UPackage in a SimplePackage.
            SimplePackage simplePackage =
                (SimplePackage) SimpleUmlUtil.getSimpleUml((UPackage) obj);
            if (simplePackage.isSchema()) {
                return false;
            }
            if (simplePackage instanceof SimpleModel) {
                if (((SimpleModel) simplePackage).isERModel()) {
                    return false;
                }
            }
            return true;
        } else if (obj instanceof UClassifier && !(obj instanceof EREntity)) {
            return true;
        } else {
            return false;
        }
    }

    public UModelElement createElement() {
        // Returns the current model rather than creating a new element.
        return ElementUtil.getCurrentModel();
    }

    public UDiagram buildDiagram(
        EntityStore doc,
        UModelElement owner) {
        SimpleDiagram diagram = new SimpleDiagram(doc);
        // The owner must be a UNamespace, or the cast throws ClassCastException.
        UDiagram newDiagram = diagram.createDiagram((UNamespace) owner);
        diagram.setDiagramType("Deployment Diagram");
        return newDiagram;
    }

    public String computeDiagramName() {
        ResourceManager rsrc = ResourceManager.getInstance();

        // The counter is post-incremented: with it at 1 the name ends in "1" and the project keeps
        // 2, so each call consumes a number.
        String diagramName =
            rsrc.getString("uml.deployment_diagram.label")
                + AppContext.sessionManager.getCurrentProject().deploymentDiagramNum++;

        return diagramName;
    }

    public void createModel() throws IllegalModelTypeException {
    }

}
