/*
 * Supplies the flow-chart specifics to the inherited create-diagram-from-project command: which
 * selected objects qualify, which element becomes the parent, how the diagram and its state
 * machine are built and marked, and how the diagram is named. isValidTarget filters the selection,
 * createElement returns the current model, buildDiagram makes an activity diagram tagged as a flow
 * chart and names its state machine, and computeDiagramName gives a label plus a per-project
 * number. buildDiagram and computeDiagramName each advance a separate counter on the current
 * project, so every call uses up a number.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateDiagramFromPrjCommand;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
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
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateMachine;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import com.fenralia.judebiz.model.Business;

import unnamed.ResourceManager;
import unnamed.ElementUtil;
import unnamed.AppContext;
import unnamed.EntityStore;

public class CreateFlowChartFromPrjCommand extends  CreateDiagramFromPrjCommand {
    /**
     * 業務フロー図の対象となるオブジェクトかどうか判定します。
     * @param object 選択オブジェクト
     * @return true:業務フロー図の対象, false:それ以外
     */
    public boolean isValidTarget(Object object) {
        // Business objects and behavioral features qualify at once, before any classifier or
        // package test.
        if (object instanceof com.fenralia.judebiz.model.Business ||
                object instanceof UBehavioralFeature) {
            return true;
        }
        if(object instanceof UClassifier){
            UClassifier cls = (UClassifier)object;
            // Classifiers qualify unless they are components, nodes, artifacts, ER entities or
            // domains; an excluded classifier falls through to the checks below.
            if(!(cls instanceof UComponent || cls instanceof UNode || cls instanceof UArtifact ||
                    cls instanceof EREntity ||
                    SimpleClassifier.isDomain( cls))){
                return true;
            }
        }
        if (object instanceof UPackage) {
            // Packages are judged through their simple wrapper: schemas and ER models are refused
            // and every other package is accepted.
            SimplePackage pkg = (SimplePackage) SimpleUmlUtil.getSimpleUml((UPackage) object);
            if (pkg.isSchema()) {
                return false;
            }
            if(pkg instanceof SimpleModel){
                SimpleModel model = (SimpleModel)pkg;
                if(model.isERModel()){
                    return false;
                }
            }
            return true;
        }
        // Anything else, null included, is refused, since instanceof is false for null.
        return false;
    }

    /**
     * 業務フロー図の親要素を返します。
     * @return 親要素
     */
    public UModelElement createElement() {
        // Returns the current model whatever the selected object was.
        return ElementUtil.getCurrentModel();
    }

    /**
     * 業務フロー図を作成します。
     * @param doc ドキュメント
     * @param parent 親要素
     * @return 業務フロー図
     */
    public UDiagram buildDiagram(EntityStore doc, UModelElement parent) {
        SimpleActivityDiagram simple = new SimpleActivityDiagram(doc);
        UDiagram diagram = simple.createDiagram(parent, false);
        // The diagram type and the flow-chart tagged value set to true are applied after
        // createDiagram, so the wrapper already holds the diagram it marks.
        simple.setDiagramType("Activity Diagram");
        simple.setTaggedValue("jude.biz.flow_chart","true");

        // name the diagram's state machine.
        String stateName = ResourceManager.getInstance().getString("uml.activity_graph.label")
              				+ AppContext.recentHistory.getCurrentProject().activityGraphNum++;
        // The cast relies on createDiagram returning a UActivityDiagram. Its state machine takes
        // the label above, e.g. an activity-graph counter of 3 gives the label followed by 3 and
        // leaves the counter at 4.
        UStateMachine sm = ((UActivityDiagram)diagram).getStateMachine();
        sm.setNameString(stateName);

        SimpleStateMachine smSimple = (SimpleStateMachine)SimpleUmlUtil.getSimpleUml(sm);
        // The state machine's context becomes the same parent the diagram was created under.
        smSimple.setContext(parent);

        return diagram;
    }

    /**
     * 業務フロー図の名前を作成します。
     * @return 業務フロー図の名前
     */
    public String computeDiagramName() {
        // Uses a counter separate from the state machine's, so diagram and state machine are
        // numbered independently; a counter of 0 gives the label followed by 0 and leaves 1.
        return ResourceManager.getInstance().getString("flowchart.label") + AppContext.recentHistory.getCurrentProject().flowchartNum++;
    }

    public void createModel() throws IllegalModelTypeException {
    }
}
