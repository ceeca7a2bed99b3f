/*
 * Lets the project tree create a composite structure diagram. isValidTarget decides which selected
 * object may own the diagram. buildDiagram creates the diagram in that owner and tags it with the
 * "CompositeStructure Diagram" type string. computeDiagramName joins a localized label with a
 * per-project counter. Each method overrides a hook of CreateDiagramFromPrjCommand, and
 * createModel adds no model of its own.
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

public class CreateCompositeStructureDiagramFromPrjCommand extends CreateDiagramFromPrjCommand {

    public CreateCompositeStructureDiagramFromPrjCommand() {
    }

    /**
     * The checks run in order, so a classifier that is not an ER entity returns true before any
     * package test. A package returns false when it is a schema, or when it is a SimpleModel
     * marked as an ER model, and true otherwise. Any object that is neither a classifier nor a
     * package returns false.
     */
    public boolean isValidTarget(Object obj) {
        if (obj instanceof UClassifier && !(obj instanceof EREntity)) {
            return true;
        }
        if (obj instanceof UPackage) {
            // The cast assumes getSimpleUml wraps every UPackage in a SimplePackage; any other
            // wrapper would throw ClassCastException here.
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
        }
        return false;
    }

    public UModelElement createElement() {
        // Returns the current model instead of building a new element.
        return ElementUtil.getCurrentModel();
    }

    public UDiagram buildDiagram(
        EntityStore doc,
        UModelElement owner) {
        SimpleDiagram diagram = new SimpleDiagram(doc);
        // The owner is cast to UNamespace, so it must be one; the type string is set through the
        // wrapper after the diagram exists.
        UDiagram newDiagram = diagram.createDiagram((UNamespace) owner);
        diagram.setDiagramType("CompositeStructure Diagram");
        return newDiagram;
    }

    public String computeDiagramName() {
        ResourceManager rsrc = ResourceManager.getInstance();
        // The counter is post-incremented: with compositestructureDiagramNum at 3 the name is the
        // label followed by "3" and the project keeps 4, so every call uses up a number.
        String diagramName =
            rsrc.getString("uml.compositestructure_diagram.label")
                + AppContext.sessionManager.getCurrentProject().compositestructureDiagramNum++;

        return diagramName;
    }

    public void createModel() throws IllegalModelTypeException {
    }

}
