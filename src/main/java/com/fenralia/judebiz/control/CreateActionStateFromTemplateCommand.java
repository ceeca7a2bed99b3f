/*
 * Builds an action state from an activity template on top of CreateSimpleStateFromTemplateCommand.
 * createPresentation makes a new ActionStatePresentation at the location field, hides its
 * stereotype and picks a drawing depth from the composite state under that point. createState
 * creates the UActionState inside the destination state, places it in a swimlane on activity
 * diagrams, names it from the template label and binds it to the given presentation.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActionState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.EntityStoreBase;
import unnamed.PresentationUtils;
import unnamed.SwimlaneUtils;

public class CreateActionStateFromTemplateCommand extends CreateSimpleStateFromTemplateCommand {
	
     public ISimpleStatePresentation createPresentation(ISimpleStatePresentation templatePresentation, UCompositeState destination) {
    	 
    	 ISimpleStatePresentation realPresentation = new ActionStatePresentation();
    	 
    	 // The cast requires the diagram of diagramView to be a state chart diagram; the state
    	 // machine's top state is the root composite.
    	 UStateChartDiagram stateDiagram = (UStateChartDiagram)diagramView.getDiagram2();
    	 UCompositeState top =
    		     (UCompositeState)stateDiagram.getStateMachine().getTop();
    		 
    	 // Null when no composite state lies at the location.
    	 UCompositeState state = EntityStoreBase.findCompositeState(stateDiagram, location);

    	 realPresentation.setLocation(location);
    	 realPresentation.setStereotypeVisibility(false);
    	 
    	 // Inside a nested composite state the node takes one less than that state's first
    	 // presentation depth, e.g. 5 gives 4; at top level or outside any state it takes the
    	 // presentation count minus one, e.g. 12 presentations give 11.
    	 if (state != null && state != top)
    	 {


    		 realPresentation.setDepth(((IStateVertexPresentation)state.getPresentations().get(0)).getDepth() - 1);
    	 }else {
	          realPresentation.setDepth(PresentationUtils.countPresentations(diagramView.getDiagram2()) - 1);
    	 }
    	 
    	 return realPresentation;
     }

     public USimpleState createState(ISimpleStatePresentation dest, UCompositeState destination) throws IllegalModelTypeException {
    	 SimpleStateChartDiagram stateDiagramModel = new SimpleStateChartDiagram(doc, diagram);
    		
    	 SimpleActionState simpleState = new SimpleActionState(doc); 
    	 UActionState actionState = simpleState.createActionState(destination);
    	 
    	 // Only activity diagrams have partitions, so only there is the new state added to a lane
    	 // for dest.
    	 if(diagram instanceof UActivityDiagram){
    			 	// add state to partition
    				SwimlaneUtils.addElementToLane(doc, (UActivityDiagram)diagram, actionState, dest);
    		    }
    	 
    	 // One template label names both the state and its entry action.
    	 String name = getTemplateLabel();
    	 
    	 simpleState.setName(name);
    	 actionState.getEntry().setNameString(name);
    	 
    	 // dest is registered in the document, then bound to actionState on the diagram, then
    	 // given its default body color.
    	 doc.addEntity(dest);
    	 
    	 stateDiagramModel.addPresentation(dest, actionState);
    	 
    	 dest.setBodyColorWithDefault();

    	 actionState.ensureWellFormed();
    	 
    	 return actionState;
     }
}
