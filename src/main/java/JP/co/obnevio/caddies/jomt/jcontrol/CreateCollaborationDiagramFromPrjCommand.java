/*
 * Creates a collaboration diagram from the project view. isValidTarget accepts classifiers other
 * than ER entities, behavioral features, and packages that are neither schemas nor ER models.
 * createElement uses the currently selected model as the owner. buildDiagram creates the diagram,
 * tags its type and copies three message display preferences into it, and computeDiagramName
 * numbers diagrams with a per-project counter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCollaborationDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

/**
 * プロジェクトビューからコラボレーション図を作成するコマンド・クラスです。
 */
public class CreateCollaborationDiagramFromPrjCommand extends
        CreateDiagramFromPrjCommand {


    public CreateCollaborationDiagramFromPrjCommand() {
    }

    public boolean isValidTarget(Object target) {
        if (target instanceof UClassifier) {
            // An ER entity is not accepted here and falls through to the later checks.
            if (!(target instanceof EREntity)) {
                return true;
            }
        }
        if (target instanceof UBehavioralFeature) {
            return true;
        }
        if (target instanceof UPackage) {
            UPackage pack = (UPackage) target;
            SimplePackage smp = (SimplePackage) SimpleUmlUtil
                    .getSimpleUml(pack);
            // Schema packages and ER models are refused, although other packages are accepted.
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

    /**
     * Creates no model element; the owner comes from createElement.
     */
    public void createModel() throws IllegalModelTypeException {
    }

    public UModelElement createElement() {
        return ElementUtil.getCurrentModel();
    }

    public UDiagram buildDiagram(EntityStore doc, UModelElement model) {
        SimpleCollaborationDiagram diagram = new SimpleCollaborationDiagram(doc);
        UDiagram c = diagram.createDiagram(model);
        diagram.setDiagramType("Collaboration Diagram");

        // Reads the preferences at creation time and stores their values on the diagram.
        applyMessageOptions(c);
        return c;
    }

    public void applyMessageOptions(UDiagram diagram) {
        // Leaves any diagram that is not a collaboration diagram unchanged.
        if (!(diagram instanceof UCollaborationDiagram)) {
            return;
        }
        UCollaborationDiagram d = (UCollaborationDiagram) diagram;
        d.setMessageParamVisible(AppContext.viewPreferences
                .getBooleanWithDefault("uml.message_collaboration.method_param_visibility"));
        d.setMessageIndexVisible(AppContext.viewPreferences
                .getBooleanWithDefault("uml.message_collaboration.index_visibility"));
        d.setFlatMessageIndex(AppContext.viewPreferences
                .getBooleanWithDefault("basic.collaboration_flat_index"));
    }

    public String computeDiagramName() {
        // Example: with the counter at 3 the name is the label followed by 3 and the counter
        // becomes 4; the counter advances on every call.
        return new StringBuffer()
                .append(ResourceManager.getProjectViewMessages()
                        .getString("uml.collaboration_diagram.label"))
                .append(AppContext.recentHistory.getCurrentProject().collaborationDiagramNum++)
                .toString();
    }
}
