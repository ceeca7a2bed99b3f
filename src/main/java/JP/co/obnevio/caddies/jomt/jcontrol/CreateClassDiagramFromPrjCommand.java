/*
 * Creates a class diagram from the project view through the diagram-from-project command.
 * isValidTarget decides which selections qualify. createElement returns the current model as the
 * owner. buildDiagram creates a diagram of type "Class Diagram" in that namespace.
 * computeDiagramName appends the project's class diagram counter to the localized label.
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

public class CreateClassDiagramFromPrjCommand extends CreateDiagramFromPrjCommand {

    public CreateClassDiagramFromPrjCommand() {
    }

    /**
     * Classifiers qualify unless they are ER entities. Packages qualify unless they are schemas or
     * ER models, with the schema test made first. Anything else, null included, fails the
     * instanceof tests and is rejected.
     */
    public boolean isValidTarget(Object target) {
        boolean isValid;
        if(target instanceof UClassifier && !(target instanceof EREntity)) {
            isValid = true;
        } else if(target instanceof UPackage) {
            // The Simple wrapper of any UPackage is taken to be a SimplePackage; a model's wrapper
            // is further checked as a SimpleModel.
            SimplePackage sp = (SimplePackage) SimpleUmlUtil.getSimpleUml((UPackage)target);
            if (sp.isSchema()) {
                isValid = false;
            } else {
                if (sp instanceof SimpleModel) {
                    SimpleModel sm = (SimpleModel) sp;
                    if (sm.isERModel()) {
                        isValid = false;
                    } else {
                        isValid = true;
                    }
                } else {
                    isValid = true;
                }
            }
        } else {
            isValid = false;
        }
        return isValid;
    }

    public UModelElement createElement() {
        return ElementUtil.getCurrentModel();
    }

    public UDiagram buildDiagram(EntityStore es, UModelElement me) {
        SimpleDiagram simpleDiagram = new SimpleDiagram(es);
        // The element must be a namespace; createElement supplies the current model for this.
        UDiagram diagram = simpleDiagram.createDiagram((UNamespace)me);
        simpleDiagram.setDiagramType("Class Diagram");
        return diagram;
    }

    /**
     * Post-increment: the name uses the current counter value, and the project counter then rises
     * by one.
     */
    public String computeDiagramName() {
        return ResourceManager.getProjectViewMessages().getString("uml.class_diagram.label")
               + AppContext.recentHistory.getCurrentProject().classDiagramNum ++;
    }

    /**
     * Creates nothing; the owner comes from createElement instead.
     */
    public void createModel() throws IllegalModelTypeException {
    }

}
