/*
 * Decides what may own a new statechart diagram, builds the diagram, and names both the diagram
 * and its state machine from separate per-project counters. buildDiagram creates the diagram for
 * the given element, tags its type and names the state machine it holds. computeDiagramName
 * supplies the diagram's own name, and createElement returns the current model from ElementUtil.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.ResourceManager;
import unnamed.ElementUtil;
import unnamed.AppContext;
import unnamed.EntityStore;

/**
 * Creates a statechart diagram from the project view.
 */
public class CreateStateChartDiagramFromPrjCommand extends CreateDiagramFromPrjCommand {

	public void createModel()throws IllegalModelTypeException {
	}

	public UModelElement createElement() {
		return ElementUtil.getCurrentModel();
	}

	/**
	 * Creates the diagram and names its state machine.
	 */
	public UDiagram buildDiagram(EntityStore store ,UModelElement element) {
		SimpleStateChartDiagram simpleDiagram = new SimpleStateChartDiagram(store);
		UDiagram diagram = simpleDiagram.createDiagram(element);
		simpleDiagram.setDiagramType("StateChart Diagram");
		
		// The state machine has its own counter, statemachineNum, apart from stateChartDiagramNum,
		// so each diagram creation advances both. The cast relies on
		// SimpleStateChartDiagram.createDiagram returning a statechart diagram.
		String name = ResourceManager.getInstance().getString("uml.state_machine.label")
			+ AppContext.recentHistory.getCurrentProject().statemachineNum++;
		((UStateChartDiagram)diagram).getStateMachine().setNameString(name);
		
		return diagram;
	}

	public String computeDiagramName() {
		// The counter is post-incremented. With stateChartDiagramNum at 1, the name is the label
		// plus 1 and the counter becomes 2.
		return ResourceManager.getInstance().getString("uml.statechart_diagram.label") + AppContext.recentHistory.getCurrentProject().stateChartDiagramNum++;
	}

	/**
	 * Classifiers other than components, nodes, artifacts and ER entities,
	 * behavioral features and packages that are neither schemas nor ER models
	 * can own a statechart diagram.
	 */
	public boolean isValidTarget(Object array) {

		// Unlike the sequence diagram check, this one rejects components, nodes and artifacts
		// along with ER entities. Any behavioral feature is accepted.
		if ((array instanceof UClassifier == true && ( !(array instanceof UComponent || array instanceof UNode || array instanceof UArtifact || array instanceof EREntity)))|| array instanceof UBehavioralFeature) {	
			return true;
		}
		if (array instanceof UPackage) {
			// Packages follow the same rule as for sequence diagrams: schemas and ER models are
			// refused and other packages are accepted. Everything else returns false.
			SimplePackage sPkg = (SimplePackage)SimpleUmlUtil.getSimpleUml((UPackage)array);
		
			if(sPkg.isSchema()) return false;
			
			SimpleModel sModel = null;
			if(sPkg instanceof SimpleModel){
				sModel = (SimpleModel)sPkg;
			}
			if ( sModel != null && sModel.isERModel()) return false;
			return true;
		}		
		return false;

	}
}
