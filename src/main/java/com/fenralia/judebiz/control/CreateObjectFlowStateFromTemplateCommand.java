/*
 * Creates an object-flow state from a palette template by filling in the two hooks that the
 * template-state base command calls. createPresentation builds the shape at the default size and
 * the stored location. createState makes the object flow state under the given composite state,
 * puts it into a swimlane on activity diagrams, types it by a classifier-in-state named after the
 * template element and binds the shape to the model. doc, diagram and diagramView are set by the
 * base execute before these hooks run; location comes from setLocation.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectFlowStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierInState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleObjectFlowState;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.PresentationUtils;
import unnamed.SwimlaneUtils;

public class CreateObjectFlowStateFromTemplateCommand extends CreateSimpleStateFromTemplateCommand {
    /**
     * オブジェクトフロー表示のインスタンスを作成します。
     * @param base ベース
     * @param parent 親要素
     * @return オブジェクトフロー表示
     */
    public ISimpleStatePresentation createPresentation(ISimpleStatePresentation base, UCompositeState parent) {
        // base and parent are not consulted; the shape starts at the 50 by 50 defaults and the
        // stored location.
        ISimpleStatePresentation pre = new ObjectFlowStatePresentation();
        pre.setWidth(defaultWidth);
        pre.setHeight(defaultHeight);
        pre.setLocation(location);
        // The depth is one less than the number of presentations already on the diagram, e.g. 5
        // existing presentations give depth 4.
        pre.setDepth(PresentationUtils.countPresentations(diagramView.getDiagram2()) - 1);
        return pre;
    }

    /**
     * オブジェクトフローを作成します。
     * @param pre オブジェクトフロー表示
     * @param parent 親要素
     * @return オブジェクトフロー
     * @throws IllegalModelTypeException
     */
    public USimpleState createState(ISimpleStatePresentation pre, UCompositeState parent) throws IllegalModelTypeException {
        // create SimpleActivityDiagram.
        SimpleActivityDiagram simple;
        // The wrapper is bound to the current diagram so that addPresentation below puts the shape
        // on it.
        simple = new SimpleActivityDiagram(doc, diagram);

        // create UObjectFlowState.
        SimpleObjectFlowState simpleState = new SimpleObjectFlowState(doc);
        UObjectFlowState flow = simpleState.createObjectFlowState(parent);
        String flowName = getTemplateLabel();

        // Lane assignment happens only on activity diagrams; on other state-chart diagrams the
        // state stays outside any lane.
        if (diagram instanceof UActivityDiagram) {
            SwimlaneUtils.addElementToLane(doc, (UActivityDiagram) diagram, flow, pre);
        }

        // create the classifier-in-state named after the template.
        UClassifierInState inState = new SimpleClassifierInState(doc).createClassifierInState(null, flowName);
        // The type link is set from both ends: the classifier-in-state records the flow state, and
        // the flow state points back to it.
        inState.addTypeInv(flow);
        flow.setType(inState);
        // The flow state takes the same template label as its classifier-in-state.
        simpleState.setName(flowName);

        // add presentation and model.
        doc.addEntity(pre);
        simple.addPresentation(pre, flow);
        // The default body color is applied only once the shape is added to the document and
        // attached to its model.
        pre.setBodyColorWithDefault();
        // Validation runs last, once type, name, lane and presentation are all in place; a failure
        // propagates to the caller.
        flow.ensureWellFormed();
        return flow;
    }
}
