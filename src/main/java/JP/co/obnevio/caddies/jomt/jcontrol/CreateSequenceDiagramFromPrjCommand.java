/*
 * Decides what may own a new sequence diagram, builds the diagram in the entity store, applies the
 * message display preferences to it and names it from a per-project counter. isValidTarget filters
 * candidate owners. buildDiagram creates the diagram for the given element, tags its type and
 * passes it to applyMessageSettings. computeDiagramName supplies the name, and createElement
 * returns the current model from ElementUtil.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSequenceDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.EntityStore;
import unnamed.ElementUtil;
import unnamed.AppContext;
import unnamed.ResourceManager;

/**
 * Creates a sequence diagram from the project view.
 */
public class CreateSequenceDiagramFromPrjCommand extends
		CreateDiagramFromPrjCommand {

	/**
	 * Classifiers other than ER entities, behavioral features and packages
	 * that are neither schemas nor ER models can own a sequence diagram.
	 */
	public boolean isValidTarget(Object object) {
		// Non-classifiers and ER entities go through the checks below, and every other classifier
		// is accepted in the else branch. So a class is valid, while an ER entity is rejected
		// unless it is also a behavioral feature or a package.
		if (object instanceof UClassifier != true || object instanceof EREntity) {
			if (object instanceof UBehavioralFeature) {	
				return true;
			}
			if (object instanceof UPackage) {
				// A package is refused if its wrapper marks it as a schema, or if it is a model
				// flagged as an ER model. Any other package, including a plain model, is accepted.
				SimplePackage sPkg = (SimplePackage)SimpleUmlUtil.getSimpleUml((UPackage)object);
			
				if(sPkg.isSchema()) return false;
				
				SimpleModel sModel = null;
				if(sPkg instanceof SimpleModel){
					sModel = (SimpleModel)sPkg;
				}
				if ( sModel != null && sModel.isERModel()) return false;
				return true;
			}
			
			return false;
		} else {
			return true;
		}
	}

	public void createModel()throws IllegalModelTypeException {
	}

	public UModelElement createElement() {
		return ElementUtil.getCurrentModel();
	}

	public UDiagram buildDiagram(EntityStore store , UModelElement element) {
		SimpleSequenceDiagram simpleDiagram = new SimpleSequenceDiagram(store);
		UDiagram diagram = simpleDiagram.createDiagram(element);
		simpleDiagram.setDiagramType("Sequence Diagram");
		// The settings are applied right after creation, so the new diagram starts with the
		// current view preferences.
		applyMessageSettings(diagram);
		return diagram;
	}

	/**
	 * Applies the message display settings to a sequence diagram.
	 * @param newDiagram 
	 */
	public void applyMessageSettings(UDiagram newDiagram) {
		// Diagrams that are not sequence diagrams are returned unchanged.
		if ( !(newDiagram instanceof  USequenceDiagram) ) {
			return;
		}
		USequenceDiagram diagram = (USequenceDiagram) newDiagram;
		// Each flag is read from the view preferences through getBooleanWithDefault.
		boolean visible = AppContext.viewPreferences.getBooleanWithDefault("uml.message.method_param_visibility");
		boolean index = AppContext.viewPreferences.getBooleanWithDefault("uml.message.index_visibility");
		boolean flat = AppContext.viewPreferences.getBooleanWithDefault("basic.sequence_flat_index");
		diagram.setMessageParamVisible( visible );
		diagram.setMessageIndexVisible( index );
		diagram.setFlatMessageIndex( flat );
	}

	public String computeDiagramName() {
		// The counter is post-incremented. With sequenceDiagramNum at 3, the name is the label
		// plus 3 and the counter is left at 4, so every call uses up a number.
		return ResourceManager.getInstance().getString("uml.sequence_diagram.label") + AppContext.recentHistory.getCurrentProject().sequenceDiagramNum++;
	}
}
