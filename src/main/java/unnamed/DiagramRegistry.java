/*
 * Maps UML model elements to presentation node classes by testing their types in a fixed order. It
 * also keeps static shared state: two id-keyed element maps, the current project document, and
 * pending and selection lists. getInstance creates the single instance on first call, while the
 * lookup and list helpers are static and act on the same shared collections for every caller.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiagramRegistry {
	/**
	 * elementsById and elementsByKey are separate maps, filled by registerById and registerByKey;
	 * both use the element's id as the key.
	 */
	public static HashMap elementsById = new HashMap();

	public static HashMap elementsByKey = new HashMap();

	public static ModelDocument currentProject = null;

	public static List pendingList = new ArrayList();

	public static List selectionList = new ArrayList();

	public static DiagramRegistry instance = null;

	public static DiagramRegistry getInstance() {
		// Created on the first call and stored in the public static field, which is then returned
		// on every later call.
		if (instance == null) {
			instance = new DiagramRegistry();
		}
		return instance;
	}

	/**
	 * Branches are tested in order, so an element that matches more than one type gets the first
	 * one. Anything unmatched falls back to a plain ElementRegistrar.
	 */
	public ElementRegistrar createPresentation(UElement element) {
		Object node = null;
		if (element instanceof UModelElement) {
			node = this.createModelPresentation((UModelElement) element);
		} else if (element instanceof UTaggedValue) {
			node = new TaggedValueElement(element);
		} else if (element instanceof UElementOwnership) {
			node = new ElementOwnershipItem(element);
		} else {
			node = new ElementRegistrar(element);
		}
		// Each node is returned as ElementRegistrar, so every node class chosen above must be one,
		// or the cast fails at runtime with ClassCastException.
		return (ElementRegistrar) node;
	}

	public ElementRegistrar createModelPresentation(UModelElement element) {
		Object node = null;
		// First match wins. UClassifier is tested before UGeneralizableElement, so a classifier
		// always goes to createClassifierPresentation. The generalizable branch sees only elements
		// no earlier branch took, and it splits UStereotype out there.
		if (element instanceof UClassifier) {
			node = this.createClassifierPresentation((UClassifier) element);
		} else if (element instanceof UDiagram) {
			node = this.createDiagramPresentation((UDiagram) element);
		} else if (element instanceof UFeature) {
			node = this.createFeaturePresentation((UFeature) element);
		} else if (element instanceof UConstraint) {
			node = new ConstraintNode(element);
		} else if (element instanceof URelationship) {
			node = this.createRelationshipPresentation((URelationship) element);
		} else if (element instanceof UComment) {
			node = new CommentNode(element);
		} else if (element instanceof UCollaboration) {
			node = new CollaborationNode(element);
		} else if (element instanceof UGeneralizableElement) {
			if (element instanceof UStereotype) {
				node = new StereotypeWrapper(element);
			} else {
				node = new GeneralizableElementNode(element);
			}
		} else if (element instanceof UParameter) {
			node = new ParameterStateEdit(element);
		} else if (element instanceof UAssociationEnd) {
			node = new AssociationEndNode(element);
		} else if (element instanceof UStateMachine) {
			node = new StateMachineFigure(element);
		} else {
			node = new ModelElementNode(element);
		}
		return (ElementRegistrar) node;
	}

	public ElementRegistrar createRelationshipPresentation(URelationship relationship) {
		Object node = null;
		// UUsage is tested inside the UDependency branch, so a usage gets UsageFigure and any
		// other dependency gets DependencyPropView. Relationships of none of these types get
		// ElementAdapter.
		if (relationship instanceof UAssociation) {
			node = new AssociationFigure(relationship);
		} else if (relationship instanceof UDependency) {
			if (relationship instanceof UUsage) {
				node = new UsageFigure(relationship);
			} else {
				node = new DependencyPropView(relationship);
			}
		} else if (relationship instanceof UExtend) {
			node = new ExtendAction(relationship);
		} else if (relationship instanceof UInclude) {
			node = new IncludeRelationAdapter(relationship);
		} else if (relationship instanceof UGeneralization) {
			node = new GeneralizationNode(relationship);
		} else {
			node = new ElementAdapter(relationship);
		}
		return (ElementRegistrar) node;
	}

	private ElementRegistrar createClassifierPresentation(UClassifier classifier) {
		Object node = null;
		// Only classifier roles and use cases get their own nodes; every other classifier gets
		// ElementFigure.
		if (classifier instanceof UClassifierRole) {
			node = new ClassifierRoleFigure(classifier);
		} else if (classifier instanceof UUseCase) {
			node = new UseCaseNode(classifier);
		} else {
			node = new ElementFigure(classifier);
		}
		return (ElementRegistrar) node;
	}

	public ElementRegistrar createDiagramPresentation(UDiagram diagram) {
		Object node = null;
		// Dispatches on the exact, case-sensitive diagram type string, which must not be null
		// because equals is called on it. Sequence and collaboration diagrams share
		// InteractionDiagramNode, and unknown types get DiagramContainerUpdater.
		String diagramType = diagram.getDiagramType();
		if (diagramType.equals("Sequence Diagram")) {
			node = new InteractionDiagramNode(diagram);
		} else if (diagramType.equals("Collaboration Diagram")) {
			node = new InteractionDiagramNode(diagram);
		} else if (diagramType.equals("Activity Diagram")) {
			node = new ActivityDiagramPropView(diagram);
		} else if (diagramType.equals("StateChart Diagram")) {
			node = new StateChartDiagramEditor(diagram);
		} else {
			node = new DiagramContainerUpdater(diagram);
		}
		return (ElementRegistrar) node;
	}

	public ElementRegistrar createFeaturePresentation(UFeature feature) {
		Object node = null;
		// Attributes and operations get their own nodes, and other structural or behavioral
		// features get the general node for their kind. Any other feature gets ElementEditSupport.
		if (feature instanceof UStructuralFeature) {
			if (feature instanceof UAttribute) {
				node = new AttributeWrapper(feature);
			} else {
				node = new StructuralFeatureEditable(feature);
			}
		} else if (feature instanceof UBehavioralFeature) {
			if (feature instanceof UOperation) {
				node = new OperationElement(feature);
			} else {
				node = new BehavioralFeatureView(feature);
			}
		} else {
			node = new ElementEditSupport(feature);
		}
		return (ElementRegistrar) node;
	}

	public static void registerById(UElement element) {
		// A second element with the same id replaces the first; findById returns null for an id
		// that was never registered or has been cleared.
		elementsById.put(element.getId(), element);
	}

	public static UElement findById(String id) {
		return (UElement) elementsById.get(id);
	}

	public static void registerByKey(UElement element) {
		// Uses the same id keying as registerById, but in the separate key map; removeByKey drops
		// entries from this map only.
		elementsByKey.put(element.getId(), element);
	}

	public static UElement findByKey(String id) {
		return (UElement) elementsByKey.get(id);
	}

	public static void removeByKey(String id) {
		elementsByKey.remove(id);
	}

	public static void clearById() {
		elementsById.clear();
	}

	public static void clearByKey() {
		elementsByKey.clear();
	}

	public static void clearPending() {
		pendingList.clear();
	}

	public static void clearSelection() {
		selectionList.clear();
	}

	public static void addPending(List list) {
		// Appends every element of the list without checking for duplicates, so an element added
		// twice appears twice until clearPending.
		pendingList.addAll(list);
	}

	public static void addAllToList(List list) {
		// The selection list follows the same append rule and is emptied only by clearSelection.
		selectionList.addAll(list);
	}
}
