/*
 * Turns classifiers dropped on a state-machine diagram into new state elements and their
 * presentations. filterElement builds an action state for classifiers stereotyped "process". For
 * any other classifier it builds an object flow state typed by a new classifier-in-state, placed
 * under the top state of the diagram's machine. createPresentation picks the matching presentation
 * type, places it at the command's location and takes its depth from the active editor's diagram.
 * On activity diagrams it also assigns the presentation to a swimlane.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateModelPresentationCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActionState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierInState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleObjectFlowState;

import unnamed.ResourceManager;
import unnamed.PresentationUtils;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.ModelDocument;
import unnamed.SwimlaneUtils;

public class CreateActivityDiagramElementDndCommand extends CreateModelPresentationCommand{

	@Override
	public UModelElement filterElement(UModelElement element) {
		// Stays null for elements that are not classifiers, and filterElement returns that null.
		UModelElement fElement = null;
		if (element instanceof UClassifier) {
			Project project = AppContext.sessionManager.getCurrentProject();
			ModelDocument doc = project.doc;
			
			//アクションステートを使うのか、オブジェクトフローステートを使うのかで分ける
			UCompositeState compositeState = (UCompositeState)((UStateChartDiagram)diagram).getStateMachine().getTop();
			UClassifier classifier = (UClassifier)element;
			String stereotype = classifier.getStereotypeString();
			// Only the exact stereotype string "process" selects the action state; anything else,
			// including no stereotype, gives an object flow state.
			if (stereotype != null && stereotype.equals("process")) {
				SimpleActionState sActionState = new SimpleActionState(doc);
				UActionState action = sActionState.createActionState(compositeState);
				String temp = ResourceManager.getInstance().getString("uml.action_state.label");
                // The name is the localized label plus the project counter, which is incremented
                // after use; a counter of 3 gives the label followed by 3 and leaves 4.
                String name = new StringBuffer().append(temp)
                .append(project.actionStateNum++)
                .toString();
				sActionState.setName(name);
				// The same name is also set on the action state's entry action.
				action.getEntry().setNameString(name);
				sActionState.addStereotype("process");
				fElement = action;
			} else {
				SimpleObjectFlowState sFlowState = new SimpleObjectFlowState(doc);
				UObjectFlowState flow = sFlowState.createObjectFlowState(compositeState);
				SimpleClassifierInState classifierInState = new SimpleClassifierInState(doc);
				// The classifier-in-state is created with a null first argument and an empty name.
				// It is then typed by the dropped classifier and set as the flow state's type.
				UClassifierInState state = classifierInState.createClassifierInState(null, "");
				classifierInState.setType(classifier);
				sFlowState.setType(state);
				fElement = flow;
			}
		}
		return fElement;
	}
	
	@Override
	public IJomtPresentation createPresentation(
	        UDiagram diagram,
	        UModelElement element) {
		IStatePresentation presentation = null;
		// Elements of any other type get a null presentation.
		if (element instanceof UActionState) {
			presentation = createActionStatePresentation((UActionState)element);
		} else if (element instanceof UObjectFlowState) {
			presentation = createObjectFlowStatePresentation((UObjectFlowState)element);
		}
		return presentation;
	}

	/**
	 * アクションステートの表現を作成
	 * @param actionState
	 * @return IStatePresentation
	 */
	private IStatePresentation createActionStatePresentation(UActionState actionState) {
		ModelDocument doc = AppContext.sessionManager.getCurrentProject().doc;
		DiagramEditorView diagramEditor = AppContext.sessionManager.getActiveDiagramEditor();
		IActionStatePresentation actionPresentation = new ActionStatePresentation();
		// Action states are placed at the drop point with a fixed size of 90 by 40.
		double ptX = this.location.getX();
		double ptY = this.location.getY();
		actionPresentation.setLocation(new Pnt2d(ptX, ptY));
		actionPresentation.setWidth(90.0);
		actionPresentation.setHeight(40.0);
		// Depth comes from the active editor's diagram, while lane assignment below uses this
		// command's diagram field.
		actionPresentation.setDepth(PresentationUtils.countPresentations(diagramEditor.getDiagram2()) - 1);

		actionPresentation.setShowTaggedValues(PresentationUtils.showTaggedValueFunction());
		
		//アクティビティ図だったら、レーンの判定を行う
		if (diagram instanceof UActivityDiagram) {
		    SwimlaneUtils.addElementToLane(doc, (UActivityDiagram)diagram, actionState, actionPresentation);
		}
		return actionPresentation;
	}
	
	/**
	 * オブジェクトフローステートの表現を作成
	 * @param flowState
	 * @return IStatePresentation
	 */
	private IStatePresentation createObjectFlowStatePresentation(UObjectFlowState flowState) {
		ModelDocument doc = AppContext.sessionManager.getCurrentProject().doc;
		DiagramEditorView diagramEditor = AppContext.sessionManager.getActiveDiagramEditor();
		IObjectFlowStatePresentation flowPresentation = new ObjectFlowStatePresentation();
		double ptX = this.location.getX();
		double ptY = this.location.getY();
		// The drop point becomes the location, and ptX and ptY are then reused for the fixed 50 by
		// 50 size.
		Pnt2d ptTopRight = new Pnt2d(ptX, ptY);
        ptX = 50.0;
        ptY = 50.0;
        flowPresentation.setWidth(ptX);
        flowPresentation.setHeight(ptY);
		flowPresentation.setLocation(ptTopRight);
		flowPresentation.setDepth(PresentationUtils.countPresentations(diagramEditor
		        .getDiagram2())
		        - 1);
		flowPresentation.setShowTaggedValues(PresentationUtils.showTaggedValueFunction());
		if (diagram instanceof UActivityDiagram) {
		    SwimlaneUtils.addElementToLane(doc, (UActivityDiagram)diagram, flowState, flowPresentation);
		}
		flowPresentation.setNotationType(1);
		return flowPresentation;
	}
}
