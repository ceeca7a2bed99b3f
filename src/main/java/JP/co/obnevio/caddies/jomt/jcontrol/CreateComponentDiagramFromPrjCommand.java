/*
 * Creates a component diagram from the project view. Accepted targets are classifiers other than
 * ER entities and packages that are neither schemas nor ER models. The owner is the currently
 * selected model, buildDiagram creates and tags the diagram, and computeDiagramName numbers it
 * from a per-project counter.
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

/**
 * プロジェクトビューからコンポーネント図を作成するコマンド・クラスです。
 */
public class CreateComponentDiagramFromPrjCommand extends
        CreateDiagramFromPrjCommand {


    public CreateComponentDiagramFromPrjCommand() {
    }

    public boolean isValidTarget(Object target) {
        if (target instanceof UClassifier) {
            if (!(target instanceof EREntity)) {
                return true;
            }
        }
        // Unlike the collaboration diagram command, behavioral features are not accepted here.
        if (target instanceof UPackage) {
            UPackage pack = (UPackage) target;
            SimplePackage smp = (SimplePackage) SimpleUmlUtil
                    .getSimpleUml(pack);
            if (smp.isSchema()) {
                return false;
            }
            if (smp instanceof SimpleModel) {
                SimpleModel model = (SimpleModel) smp;
                if (model.isERModel()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void createModel() throws IllegalModelTypeException {
    }

    public UModelElement createElement() {
        return ElementUtil.getCurrentModel();
    }

    public UDiagram buildDiagram(EntityStore doc, UModelElement model) {
        SimpleDiagram diagram = new SimpleDiagram(doc);
        // The owner must be a namespace, because the current model from createElement is cast to
        // one here.
        UDiagram componentDiagram = diagram.createDiagram((UNamespace) model);
        diagram.setDiagramType("Component Diagram");
        return componentDiagram;
    }

    public String computeDiagramName() {
        // Example: with componentDiagramNum at 2 the name is the label followed by 2 and the
        // counter becomes 3; it advances on every call.
        return new StringBuffer()
                .append(ResourceManager.getProjectViewMessages()
                        .getString("uml.component_diagram.label"))
                .append(AppContext.recentHistory.getCurrentProject().componentDiagramNum++)
                .toString();
    }
}
