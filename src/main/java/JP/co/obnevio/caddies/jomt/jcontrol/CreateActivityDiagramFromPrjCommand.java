/*
 * Supplies the activity-diagram parts of creating a diagram from the project tree: which elements
 * may own one, the context element, and the default diagram and graph names. createModel does
 * nothing and createElement returns the current model. buildDiagram creates the diagram through
 * SimpleActivityDiagram and names its state machine. Both names are a resource label plus a
 * project counter, and each call advances its counter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

/**
 * プロジェクトからActivity Diagramを作成するコントローラ
 *
 */
public class CreateActivityDiagramFromPrjCommand extends
        CreateDiagramFromPrjCommand {

    /**
     * 与えられたオブジェクトが適切ならtrueを返す
     *
     * @param elm オブジェクト
     */
    public boolean isValidTarget(Object elm) {
        // Accepts classifiers other than components, nodes, artifacts, ER entities and domain
        // classifiers, and any behavioral feature.
        if (((elm instanceof UClassifier)
                && (!(elm instanceof UComponent))
                && (!(elm instanceof UNode))
                && (!(elm instanceof UArtifact))
                && (!(elm instanceof EREntity))
                && (!SimpleClassifier.isDomain((UClassifier) elm)))
                || (elm instanceof UBehavioralFeature)) {
            return true;
        } else if (elm instanceof UPackage) {
            // Packages are accepted unless they are schemas or ER models.
            SimplePackage pkg = (SimplePackage) SimpleUmlUtil.getSimpleUml((UPackage) elm);
            if (pkg.isSchema()) {
                return false;
            }
            // ERモデルの場合、ダイアグラムを作成できない
            if (!(pkg instanceof SimpleModel && ((SimpleModel) pkg).isERModel())) {
                return true;
            }
        }
        // Every other object, null included, gives false.
        return false;
    }

    /** 何もしない */
    public void createModel() throws IllegalModelTypeException {
    }

    /**
     * このダイアグラムが利用するモデルを返す
     *
     * @return このダイアグラムが利用するモデル
     */
    public UModelElement createElement() {
        return ElementUtil.getCurrentModel();
    }

    /**
     * ダイアグラムを作成する
     *
     * @param entityStore モデル
     * @param context context
     * @return ダイアグラム
     */
    public UDiagram buildDiagram(EntityStore entityStore, UModelElement context) {
        SimpleActivityDiagram sad =
            new SimpleActivityDiagram(entityStore);

        UDiagram diagram = sad.createDiagram(context);

        sad.setDiagramType("Activity Diagram");

        /* アクティビティグラフ名のセット（重複チェックはしない） */
        String actname = ResourceManager.getInstance().getString(
            "uml.activity_graph.label") + AppContext.recentHistory.getCurrentProject().activityGraphNum++;
        ((UActivityDiagram) diagram).getStateMachine().setNameString(actname);
        return diagram;
    }

    /**
     * 図名を生成する
     * @return String
     */
    public String computeDiagramName() {
        // Every call uses up a number; a counter of 2 gives the label followed by "2" and leaves
        // 3.
        return ResourceManager.getInstance().getString(
            "uml.activity_diagram.label") + AppContext.recentHistory.getCurrentProject().activityDiagramNum++;
    }
}
