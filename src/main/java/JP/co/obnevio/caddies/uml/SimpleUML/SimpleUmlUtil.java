/*
 * Maps each model element of the UML, ER and business models to a SimpleUml helper object, and
 * offers small model queries used alongside it. The public dispatcher tests the element's runtime
 * type in a fixed order and picks an implementation class. It loads that class by name through
 * loadClass on first use and keeps it in a static field. It then takes the one shared instance for
 * that class from simpleUmlMap and binds it to the current EntityStore and to the element. Since
 * each helper class has a single instance, every dispatch of that kind rebinds the same object, so
 * a caller must finish with one result before asking for another of the same kind. setEntityStore
 * and clear manage the shared store and reset or drop the cached helpers; the other methods check
 * names and signatures in a namespace, map visibility symbols, wire parent references after
 * validation and classify presentations and dependencies.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionConstraint;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UEvent;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementResidence;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UInterface;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.java.JUParameter;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Employee;
import com.fenralia.judebiz.model.KeyControl;
import com.fenralia.judebiz.model.Organization;
import com.fenralia.judebiz.model.Risk;
import com.fenralia.judebiz.model.RiskControlMatrix;
import com.fenralia.judebiz.model.Role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

/**
 * All members are static, so the class acts as one process-wide registry: the store and the helper
 * cache are shared by every caller until clear or setEntityStore(null) is used.
 */
public class SimpleUmlUtil {
    /**
     * Store handed to each helper when it is dispatched; it stays null until setEntityStore
     * supplies one, and a dispatch made while it is null binds the helper to null.
     */
    private static EntityStore currentEntityStore = null;
    /**
     * Helper cache keyed by the implementation class's fully qualified name, filled lazily by
     * getSimpleUml(Class); two Class objects with the same name share one entry.
     */
    private static Map simpleUmlMap = new HashMap();

    /**
     * Returns the registry to its starting state: every cached helper is reset first, then the map
     * is emptied so the next dispatch builds fresh instances. The cached Class fields are kept, so
     * no class is loaded again.
     */
    public static void clear() {
        // Runs while the map still holds the helpers; after simpleUmlMap.clear() there would be
        // nothing left to reset.
        setEntityStore(null);
        simpleUmlMap.clear();
        currentEntityStore = null;
    }


    /**
     * Records the store for later dispatches. A non-null store is not pushed to helpers already
     * cached; each one gets it only when the dispatcher next binds it. Passing null also calls
     * reset on every cached helper.
     */
    public static void setEntityStore(EntityStore entityStore) {
        currentEntityStore = entityStore;
        if (entityStore == null) {
            // Walks the map values, so each cached helper is reset once per call.
            for (Iterator i =simpleUmlMap.values().iterator(); i.hasNext(); ) {
                SimpleUml simpleUml = (SimpleUml)i.next();
                simpleUml.reset();
            }
        }
    }

    // Returns the shared instance for the given class, creating it on first use.
    private static SimpleUml getSimpleUml(Class c ) {
        // Lookup by class name, so the Class argument must already be resolved; the dispatcher
        // resolves it through loadClass before calling.
        SimpleUml simpleUml = (SimpleUml)simpleUmlMap.get(c.getName());
        if (simpleUml == null) {
            try {
                // Needs an accessible no-argument constructor; the new instance is stored under
                // the class name, so later calls return it without constructing again.
                simpleUml = (SimpleUml)c.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            simpleUmlMap.put(c.getName(), simpleUml);
        }
        // The same object comes back for this class on every later call until clear empties the
        // map.
        return simpleUml;
    }

    // Implementation classes, loaded lazily by name.
    public static Class simpleArgumentClass  = null;

    /**
     * One cache field per implementation class, each null until its first dispatch sets it through
     * the pattern field == null ? field = loadClass(name) : field. Because the fields are public,
     * a class assigned here beforehand is used instead of the one named in the dispatcher, as long
     * as it is a SimpleUml with a no-argument constructor.
     */
    public static Class simpleEREntityClass = null;
    public static Class simpleERAttributeClass = null;
    public static Class simpleAttributeClass = null;
    public static Class simpleAttributeLinkClass = null;
    public static Class simpleOperationClass = null;
    public static Class jSimpleParameterClass = null;
    public static Class simpleDependencyClass =null;
    public static Class simpleERSubtypeRelationshipClass =null;
    public static Class simpleGeneralizationClass =null;
    public static Class simpleLinkClass =null;
    public static Class simpleLinkEndClass =null;
    public static Class simpleStereotypeClass = null;
    public static Class simpleInterfaceClass =null;
    public static Class simpleInteractionConstraintClass =null;
    public static Class simpleConstraintClass =null;
    public static Class simplePortClass =null;
    public static Class simpleCommentClass =null;
    public static Class simpleExtendClass = null;
    public static Class simpleIncludeClass = null;
    public static Class simpleExtensionPointClass = null;
    public static Class simpleActivityGraphClass = null;
    public static Class simpleStateMachineClass = null;
    public static Class simpleTransitionClass = null;
    public static Class simplePseudoStateClass = null;
    public static Class simpleFinalStateClass = null;
    public static Class simpleActionClass = null;
    public static Class simplePartitionClass = null;
    public static Class simpleStateClass = null;
    public static Class simpleStubStateClass = null;
    public static Class simpleCollaborationClass =null;
    public static Class simpleInteractionClass =null;
    public static Class simpleCombinedFragmentClass =null;
    public static Class simpleInteractionOperandClass =null;
    public static Class simpleInteractionUseClass =null;
    public static Class simpleStateInvariantClass =null;
    public static Class simpleMessageClass =null;
    public static Class simpleEventClass = null;
    public static Class simpleGuardClass = null;
    public static Class simpleTaggedValueClass = null;
    public static Class simpleElementResidenceClass = null;
    public static Class simpleElementOwnershipClass = null;
    public static Class simpleGateClass = null;
    public static Class simpleMessageEndClass = null;
    public static Class simpleEmployeeClass = null;
    public static Class simpleOrganizationClass = null;
    public static Class simpleBusinessClass = null;
    public static Class simpleRiskClass = null;
    public static Class simpleRoleClass = null;
    public static Class simpleKeyControlClass = null;
    public static Class simpleRiskControlMatrixClass = null;
    public static Class simpleActionStateClass = null;
    public static Class simpleObjectFlowStateClass = null;
    public static Class simpleSimpleStateClass = null;
    public static Class simpleSubactivityStateClass = null;
    public static Class simpleSubmachineStateClass = null;
    public static Class simpleCompositeStateClass = null;
    public static Class simpleConnectorEndClass = null;
    public static Class simpleERRelationshipEndClass = null;
    public static Class simpleAssociationEndRoleClass = null;
    public static Class simpleAssociationEndClass = null;
    public static Class simpleActivityDiagramClass = null;
    public static Class simpleStateChartDiagramClass = null;
    public static Class simpleSequenceDiagramClass = null;
    public static Class simpleCollaborationDiagramClass = null;
    public static Class simpleERDiagramClass = null;
    public static Class simpleMindMapDiagramClass = null;
    public static Class simpleDiagramClass = null;
    public static Class simpleConnectorClass = null;
    public static Class simpleERRelationshipClass = null;
    public static Class simpleAssociationRoleClass = null;
    public static Class simpleAssociationClass = null;
    public static Class simpleUseCaseClass = null;
    public static Class simpleClassifierInStateClass = null;
    public static Class simpleClassifierRoleClass = null;
    public static Class simpleArtifactClass = null;
    public static Class simpleComponentClass = null;
    public static Class simpleNodeClass = null;
    public static Class simpleAssociationClassClass = null;
    public static Class simpleActorClass = null;
    public static Class simpleClassClass = null;
    public static Class simpleModelClass = null;
    public static Class simpleSubsystemClass = null;
    public static Class simplePackageClass = null;
    public static Class simpleInstanceClass = null;
    public static Class simpleObjectClass = null;
    public static Class simpleComponentInstanceClass = null;
    public static Class simpleNodeInstanceClass = null;
    /**
     * Returns the helper for an element, chosen by runtime type and bound to the current store and
     * to that element, or null when no branch matches. The first matching branch wins, so an
     * element that fits several tests goes to the earliest one. Families such as packages,
     * classifiers, instances, diagrams, associations, association ends and states are passed to
     * private overloads that refine the choice.
     */
    public static SimpleUml getSimpleUml(UElement element) {
        SimpleUml simpleUml = null;
        if (element instanceof UArgument) {
        	// Shared pattern of the branches: the class field is loaded on first use and reused
        	// after, and getSimpleUml(Class) then supplies the single cached instance of that
        	// class.
        	simpleUml =  getSimpleUml(simpleArgumentClass ==null ? simpleArgumentClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleArgument") : simpleArgumentClass);
        } else if (element instanceof UPackage) {
            // The package overload chooses between model, subsystem and plain package helpers.
            simpleUml = getSimpleUml((UPackage)element);
        } else if (element instanceof EREntity) {
            // EREntity is tested before the UClassifier branch, so an element of both types is
            // handled here with the ER helper.
            simpleUml = getSimpleUml(simpleEREntityClass ==null ? simpleEREntityClass = loadClass("JP.co.obnevio.caddies.er.simpleER.SimpleEREntity") : simpleEREntityClass);
        } else if (element instanceof UClassifier) {
            simpleUml = getSimpleUml((UClassifier) element);
        } else if (element instanceof UInstance) {
            simpleUml =getSimpleUml((UInstance)element);
        } else if(element instanceof ERAttribute) {
        	// The only branch of this method that builds a helper with new instead of taking it
        	// from the cache, so each call returns a separate object; the common setEntityStore
        	// and setElement calls at the end still run on it.
        	simpleUml = new SimpleERAttribute(currentEntityStore, (ERAttribute)element);
        } else if (element instanceof UAttribute) {
        	if(element instanceof ERAttribute)
        		simpleUml = getSimpleUml(simpleERAttributeClass ==null ? simpleERAttributeClass = loadClass("JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute") : simpleERAttributeClass);
        	else
        		simpleUml = getSimpleUml(simpleAttributeClass ==null ? simpleAttributeClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute") : simpleAttributeClass);
        } else if (element instanceof UAttributeLink) {
        	simpleUml =  getSimpleUml(simpleAttributeLinkClass ==null ? simpleAttributeLinkClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttributeLink") : simpleAttributeLinkClass);
        } else if (element instanceof UOperation) {
            simpleUml =  getSimpleUml(simpleOperationClass ==null ? simpleOperationClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation") : simpleOperationClass);
        } else if (element instanceof JUParameter) {
            // Only JUParameter is mapped here; no branch of this method tests UParameter itself.
            simpleUml =  getSimpleUml(jSimpleParameterClass ==null ? jSimpleParameterClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter") : jSimpleParameterClass);
        } else if (element instanceof UDependency) {
            simpleUml =  getSimpleUml(simpleDependencyClass ==null ? simpleDependencyClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency") : simpleDependencyClass);
        } else if (element instanceof UGeneralization) {
        	// ER subtype relationships are split off inside the generalization branch so they get
        	// the ER helper rather than the generic generalization one.
        	if(element instanceof ERSubtypeRelationship)
        		simpleUml = getSimpleUml(simpleERSubtypeRelationshipClass ==null ? simpleERSubtypeRelationshipClass = loadClass("JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship") : simpleERSubtypeRelationshipClass);
        	else
        		simpleUml = getSimpleUml(simpleGeneralizationClass ==null ? simpleGeneralizationClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization") : simpleGeneralizationClass);
        } else if ( element instanceof ULink) {
        	simpleUml = getSimpleUml(simpleLinkClass ==null ? simpleLinkClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleLink") : simpleLinkClass);
        } else if ( element instanceof ULinkEnd) {
        	simpleUml = getSimpleUml(simpleLinkEndClass ==null ? simpleLinkEndClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleLinkEnd") : simpleLinkEndClass);
        } else if ( element instanceof UAssociation) {
        	// Associations are refined by the association overload, which also separates
        	// association roles from plain associations.
        	if(element instanceof UConnector)
        		simpleUml = getSimpleUml((UConnector)element);
        	else if(element instanceof ERRelationship)
        		simpleUml = getSimpleUml((ERRelationship)element);
        	else
        		simpleUml = getSimpleUml((UAssociation)element);
        } else if (element instanceof UDiagram) {
            // The diagram overload picks by diagram kind and falls back to the generic diagram
            // helper.
            simpleUml = getSimpleUml((UDiagram)element);
        } else if (element instanceof UStereotype) {
            simpleUml = getSimpleUml(simpleStereotypeClass ==null ? simpleStereotypeClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleStereotype") : simpleStereotypeClass);
        } else if (element instanceof UInterface) {
        	simpleUml = getSimpleUml(simpleInterfaceClass ==null ? simpleInterfaceClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleInterface") : simpleInterfaceClass);
        } else if (element instanceof UConstraint) {
        	// Interaction constraints are tested inside the constraint branch so they get their
        	// own helper instead of the generic constraint one.
        	if(element instanceof UInteractionConstraint)
        		simpleUml = getSimpleUml(simpleInteractionConstraintClass ==null ? simpleInteractionConstraintClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionConstraint") : simpleInteractionConstraintClass);
        	else
        		simpleUml = getSimpleUml(simpleConstraintClass ==null ? simpleConstraintClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleConstraint") : simpleConstraintClass);
        } else if (element instanceof ULinkEnd) {
        	simpleUml = getSimpleUml(simpleLinkEndClass ==null ? simpleLinkEndClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleLinkEnd") : simpleLinkEndClass);
        } else  if (element instanceof UAssociationEnd) {
        	// Association ends are refined into connector end, ER relationship end, association
        	// end role or plain end helpers by the end overload.
        	if(element instanceof UConnectorEnd)
        		simpleUml = getSimpleUml((UConnectorEnd)element);
        	else if(element instanceof ERRelationshipEnd)
        		simpleUml = getSimpleUml((ERRelationshipEnd)element);
        	else
        		simpleUml = getSimpleUml((UAssociationEnd)element);
        } else if (element instanceof UPort) {
        	simpleUml = getSimpleUml(simplePortClass ==null ? simplePortClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimplePort") : simplePortClass);
        } else if (element instanceof UComment) {
        	simpleUml = getSimpleUml(simpleCommentClass ==null ? simpleCommentClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment") : simpleCommentClass);
        } else if (element instanceof UExtend) {
        	simpleUml = getSimpleUml(simpleExtendClass ==null ? simpleExtendClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleExtend") : simpleExtendClass);
        } else if (element instanceof UInclude) {
        	simpleUml = getSimpleUml(simpleIncludeClass ==null ? simpleIncludeClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleInclude") : simpleIncludeClass);
        } else if (element instanceof UExtensionPoint) {
        	simpleUml = getSimpleUml(simpleExtensionPointClass ==null ? simpleExtensionPointClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleExtensionPoint") : simpleExtensionPointClass);
        } else if (element instanceof UActivityGraph) {
        	simpleUml = getSimpleUml(simpleActivityGraphClass ==null ? simpleActivityGraphClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityGraph") : simpleActivityGraphClass);
        } else if (element instanceof UStateMachine) {
        	simpleUml = getSimpleUml(simpleStateMachineClass ==null ? simpleStateMachineClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateMachine") : simpleStateMachineClass);
        } else if (element instanceof UTransition) {
        	// Transitions get the helper that validReferenceModel later casts to SimpleTransition.
        	simpleUml = getSimpleUml(simpleTransitionClass ==null ? simpleTransitionClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition") : simpleTransitionClass);
        } else if (element instanceof UCompositeState) {
        	// Composite and simple states are refined by their overloads before the generic UState
        	// branch further down can be reached.
        	simpleUml = getSimpleUml((UCompositeState) element);
        } else if (element instanceof USimpleState) {
        	simpleUml = getSimpleUml((USimpleState) element);
        } else if (element instanceof UPseudostate) {
        	simpleUml = getSimpleUml(simplePseudoStateClass ==null ? simplePseudoStateClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimplePseudoState") : simplePseudoStateClass);
        } else if (element instanceof UFinalState) {
        	simpleUml = getSimpleUml(simpleFinalStateClass ==null ? simpleFinalStateClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleFinalState") : simpleFinalStateClass);
        } else if (element instanceof UAction) {
        	simpleUml = getSimpleUml(simpleActionClass ==null ? simpleActionClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleAction") : simpleActionClass);
        } else if (element instanceof UPartition) {
        	simpleUml = getSimpleUml(simplePartitionClass ==null ? simplePartitionClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition") : simplePartitionClass);
        } else if (element instanceof UState) {
        	simpleUml = getSimpleUml(simpleStateClass ==null ? simpleStateClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleState") : simpleStateClass);
        } else if (element instanceof UStubState) {
        	simpleUml = getSimpleUml(simpleStubStateClass ==null ? simpleStubStateClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleStubState") : simpleStubStateClass);
        } else if (element instanceof UCollaboration) {
        	simpleUml = getSimpleUml(simpleCollaborationClass ==null ? simpleCollaborationClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleCollaboration") : simpleCollaborationClass);
        } else if (element instanceof UInteraction) {
        	simpleUml = getSimpleUml(simpleInteractionClass ==null ? simpleInteractionClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteraction") : simpleInteractionClass);
        } else if (element instanceof UInteractionFragment) {
        	// Only four fragment kinds are mapped; any other interaction fragment leaves the
        	// result null.
        	if(element instanceof UCombinedFragment)
        		simpleUml = getSimpleUml(simpleCombinedFragmentClass ==null ? simpleCombinedFragmentClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleCombinedFragment") : simpleCombinedFragmentClass);
        	else if(element instanceof UInteractionOperand)
        		simpleUml = getSimpleUml(simpleInteractionOperandClass ==null ? simpleInteractionOperandClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand") : simpleInteractionOperandClass);
        	else if(element instanceof UInteractionUse)
        		simpleUml = getSimpleUml(simpleInteractionUseClass ==null ? simpleInteractionUseClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionUse") : simpleInteractionUseClass);
        	else if(element instanceof UStateInvariant)
        		simpleUml = getSimpleUml(simpleStateInvariantClass ==null ? simpleStateInvariantClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateInvariant") : simpleStateInvariantClass);
        } else if (element instanceof UMessage) {
        	// Messages get the helper that validReferenceModel later casts to SimpleMessage.
        	simpleUml = getSimpleUml(simpleMessageClass ==null ? simpleMessageClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage") : simpleMessageClass);
        } else if (element instanceof UEvent) {
        	simpleUml = getSimpleUml(simpleEventClass ==null ? simpleEventClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleEvent") : simpleEventClass);
        } else if (element instanceof UGuard) {
        	simpleUml = getSimpleUml(simpleGuardClass ==null ? simpleGuardClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleGuard") : simpleGuardClass);
        } else if ((element instanceof UTaggedValue)) {
        	simpleUml = getSimpleUml(simpleTaggedValueClass ==null ? simpleTaggedValueClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue") : simpleTaggedValueClass);
        } else if ((element instanceof UElementResidence)) {
        	simpleUml = getSimpleUml(simpleElementResidenceClass ==null ? simpleElementResidenceClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleElementResidence") : simpleElementResidenceClass);
        } else if ((element instanceof UElementOwnership)) {
        	simpleUml = getSimpleUml(simpleElementOwnershipClass ==null ? simpleElementOwnershipClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleElementOwnership") : simpleElementOwnershipClass);
        } else if ((element instanceof UGate)) {
        	simpleUml = getSimpleUml(simpleGateClass ==null ? simpleGateClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleGate") : simpleGateClass);
        } else if ((element instanceof UMessageEnd)) {
        	simpleUml = getSimpleUml(simpleMessageEndClass ==null ? simpleMessageEndClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessageEnd") : simpleMessageEndClass);
        } else if ((element instanceof Employee)) {
        	// Business-model elements (employee, organization, business, risk, role, key control,
        	// risk control matrix) each map to their own helper.
        	simpleUml = getSimpleUml(simpleEmployeeClass ==null ? simpleEmployeeClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleEmployee") : simpleEmployeeClass);
        } else if ((element instanceof Organization)) {
        	simpleUml = getSimpleUml(simpleOrganizationClass ==null ? simpleOrganizationClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleOrganization") : simpleOrganizationClass);
        } else if ((element instanceof Business)) {
        	simpleUml = getSimpleUml(simpleBusinessClass ==null ? simpleBusinessClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleBusiness") : simpleBusinessClass);
        } else if ((element instanceof Risk)) {
        	simpleUml = getSimpleUml(simpleRiskClass ==null ? simpleRiskClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleRisk") : simpleRiskClass);
        } else if ((element instanceof Role)) {
        	simpleUml = getSimpleUml(simpleRoleClass ==null ? simpleRoleClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleRole") : simpleRoleClass);
        } else if ((element instanceof KeyControl)) {
        	simpleUml = getSimpleUml(simpleKeyControlClass ==null ? simpleKeyControlClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleKeyControl") : simpleKeyControlClass);
        } else if ((element instanceof RiskControlMatrix)) {
        	simpleUml = getSimpleUml(simpleRiskControlMatrixClass ==null ? simpleRiskControlMatrixClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleRiskControlMatrix") : simpleRiskControlMatrixClass);
        } else if ((element instanceof KeyControl)) {
        	simpleUml = getSimpleUml( simpleKeyControlClass ==null ? simpleKeyControlClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleKeyControl") : simpleKeyControlClass);
        }
        // Binding happens on every call, even for a cached instance, so the returned helper
        // reflects the latest element and store, and any helper of the same class obtained earlier
        // now points at this element too. A null result is returned as is.
        if (simpleUml != null) {
            simpleUml.setEntityStore(currentEntityStore);
            simpleUml.setElement(element);
        }
        return simpleUml;
    }


    /**
     * Name test only: true when the package owns any element with this name, whatever its kind.
     */
    public static boolean hasEquivalentPackage(UPackage parent, String name) {
        return hasEquivalentModelElement(parent, name);
    }


    /**
     * Same test as hasEquivalentPackage; the kind of the owned element is not checked, so a nested
     * package of that name also counts.
     */
    public static boolean hasEquivalentClass(UPackage parent, String name) {
        return hasEquivalentModelElement(parent, name);
    }


    /**
     * True when the classifier owns any element of that name, which may be an operation or other
     * member as well as an attribute.
     */
    public static boolean hasEquivalentAttribute(UClassifier owner, String name) {
        return hasEquivalentModelElement(owner, name);
    }



    /**
     * Looks for an operation with the same signature: among the owner's elements named name, a
     * behavioral feature matches when its non-return parameters agree with paramNames in count
     * and, position by position, in name and type. For example, f with parameter a and a return
     * parameter yields a list holding just a, so paramNames {"a"} passes the count test and goes
     * on to the element-wise check. paramTypes must be at least as long as paramNames.
     */
    public static boolean hasEquivalentOperation(UClassifier owner, String name,
            String[] paramNames, String[] paramTypes) {
        boolean result = false;
        // Lookup by name only; overloads with other parameter lists come back too and are told
        // apart below.
        List list = owner.getOwnedElements(new UName(name));
        for (int i = 0; i < list.size(); i++) {
            Object ub = list.get(i);
            if (ub instanceof UBehavioralFeature) {
                // The RETURN parameter is dropped before counting, so the return type never
                // affects the match.
                List pList = getInputParameters(((UBehavioralFeature)ub).getParameters());
                if (pList.size() == paramNames.length) {
                    // Returns on the first match; owned elements that are not behavioral features,
                    // such as an attribute with the same name, are skipped.
                    if (isAllParamAreSame(paramNames, paramTypes, pList)) {
                        return true;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Compares each input parameter with the arrays at the same index: the name must equal
     * paramNames[i] and the string TypeExpression.getDimention builds from the parameter's
     * multiplicity must equal paramTypes[i]. The list must hold JUParameter objects and the arrays
     * must be at least as long as it.
     */
    private static boolean isAllParamAreSame(String[] paramNames, String[] paramTypes, List pList) {
        for (int i = 0; i < pList.size(); i++) {
            JUParameter param = (JUParameter)pList.get(i);
            String paramName = param.getName().getName();
            if (!paramName.equals(paramNames[i])) {
                return false;
            }
            String paramType = TypeExpression.getDimention(param.getMultiplicity());
            if (paramType.equals(paramTypes[i])) {
                continue;
            } else {
                return false;
            }
        }
        // Reached when every position matched, including an empty list, where the caller has
        // already required paramNames to be empty as well.
        return true;
    }

    /**
     * Keeps the parameters in their original order and drops those whose kind is RETURN, so the
     * positions line up with the caller's arrays.
     */
    private static List getInputParameters(List parameters) {
        List list = new ArrayList();
        for (int i = 0; i < parameters.size(); i++) {
            UParameter parameter = (UParameter)parameters.get(i);
            // Each parameter must have a non-null kind, since equals is called on it.
            if (!parameter.getKind().equals(UParameterDirectionKind.RETURN)) {
                list.add(parameter);
            }
        }
        return list;
    }


    /**
     * True when at least one owned element carries the name; a zero-size lookup means no clash.
     */
    private static boolean hasEquivalentModelElement(UNamespace owner, String name) {
        return owner.getOwnedElements(new UName(name)).size() == 0 ? false : true;
    }

    /**
     * Null and any string other than the four symbols, for example "public" or " +", fall back to
     * PRIVATE, the initial value.
     */
    public static UVisibilityKind getVisibilityKind(String visibility) {
        UVisibilityKind vk = UVisibilityKind.PRIVATE;
        if (visibility == null) {
            vk = UVisibilityKind.PRIVATE;
        } else if (visibility.equals("~")) {
            vk = UVisibilityKind.PACKAGE;
        } else if (visibility.equals("-")) {
            vk = UVisibilityKind.PRIVATE;
        } else if (visibility.equals("#")) {
            vk = UVisibilityKind.PROTECTED;
        } else if (visibility.equals("+")) {
            vk = UVisibilityKind.PUBLIC;
        }
        return vk;
    }




    /**
     * Runs the helper's own validation for model, then links it to parent for six kinds. parent
     * must have the type each branch casts to: UStateMachine for transitions, UInteraction for
     * messages, and UNamespace for association roles, classifier roles, instances and
     * dependencies. model must be a kind the dispatcher maps, since the result is used without a
     * null check.
     */
    public static void validReferenceModel(UModelElement model, UModelElement parent) {
        // The helper is the shared instance, now bound to model, so the casts below depend on the
        // class the dispatcher chose for that type.
        SimpleUml simpleUml = getSimpleUml(model);
        simpleUml.validReferenceModel();
        // For any model outside these six kinds, the helper's validation is the only effect.
        if (model instanceof UTransition) {
            ((SimpleTransition)simpleUml).setTransitionsInv((UStateMachine)parent);
        } else if (model instanceof UAssociationRole) {
            ((SimpleAssociationRole)simpleUml).setNamespace((UNamespace)parent, model);
            // Each end role gets a fresh helper built with new, validated and then attached to the
            // same parent namespace as its association role.
            for (Iterator iterator = ((UAssociationRole)model).getConnections().iterator(); iterator.hasNext();) {
                UAssociationEndRole endRole = (UAssociationEndRole)iterator.next();
                SimpleAssociationEndRole simpleEndRole = new SimpleAssociationEndRole(currentEntityStore, endRole);
                simpleEndRole.validReferenceModel();
                simpleEndRole.setNamespace((UNamespace)parent, endRole);
            }
        } else if (model instanceof UClassifierRole) {
            ((SimpleClassifierRole)simpleUml).setNamespace((UNamespace)parent, model);
        } else if (model instanceof UMessage) {
            ((SimpleMessage)simpleUml).setInteraction((UInteraction)parent);
        }else if (model instanceof UInstance) {
            ((SimpleInstance)simpleUml).setNamespace((UNamespace)parent, model);
        }else if (model instanceof UDependency) {
            ((SimpleDependency)simpleUml).setNamespace((UNamespace)parent, model);
        }
    }

    /**
     * Action states are tested first, then object flow states; any other simple state uses the
     * plain simple-state helper.
     */
    private static SimpleUml getSimpleUml(USimpleState element) {
        SimpleUml simpleUml = null;
        if(element instanceof UActionState)
        	simpleUml = getSimpleUml(simpleActionStateClass ==null ? simpleActionStateClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleActionState") : simpleActionStateClass);
        else if(element instanceof UObjectFlowState)
        	simpleUml = getSimpleUml(simpleObjectFlowStateClass ==null ? simpleObjectFlowStateClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleObjectFlowState") : simpleObjectFlowStateClass);
        else
        	simpleUml = getSimpleUml(simpleSimpleStateClass ==null ? simpleSimpleStateClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleSimpleState") : simpleSimpleStateClass);
        return simpleUml;
    }

    /**
     * The subactivity test is nested in the submachine branch, so only a state that is also a
     * USubmachineState can reach the subactivity helper; composite states outside that branch use
     * the composite helper.
     */
    private static SimpleUml getSimpleUml(UCompositeState element) {
        SimpleUml simpleUml = null;
        if(element instanceof USubmachineState)
        {
        	if(element instanceof USubactivityState)
        		simpleUml = getSimpleUml(simpleSubactivityStateClass ==null ? simpleSubactivityStateClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubactivityState") : simpleSubactivityStateClass);
        	else
        		simpleUml = getSimpleUml(simpleSubmachineStateClass ==null ? simpleSubmachineStateClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubmachineState") : simpleSubmachineStateClass);
        }
        else
        	simpleUml = getSimpleUml(simpleCompositeStateClass ==null ? simpleCompositeStateClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState") : simpleCompositeStateClass);
        return simpleUml;
    }


    /**
     * Tests connector end, ER relationship end and association end role in that order, with the
     * plain end helper as the fallback; the first match wins.
     */
    private static SimpleUml getSimpleUml(UAssociationEnd end) {
        SimpleUml simpleUml = null;
        if (end instanceof UConnectorEnd) {
        	simpleUml =  getSimpleUml(simpleConnectorEndClass ==null ? simpleConnectorEndClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnectorEnd") : simpleConnectorEndClass);
        }
        else if (end instanceof ERRelationshipEnd) {
        	simpleUml =  getSimpleUml(simpleERRelationshipEndClass ==null ? simpleERRelationshipEndClass = loadClass("JP.co.obnevio.caddies.er.simpleER.SimpleERRelationshipEnd") : simpleERRelationshipEndClass);
        }
        else if (end instanceof UAssociationEndRole) {
        	simpleUml = getSimpleUml(simpleAssociationEndRoleClass ==null ? simpleAssociationEndRoleClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEndRole") : simpleAssociationEndRoleClass);
        } else {
        	simpleUml =  getSimpleUml(simpleAssociationEndClass ==null ? simpleAssociationEndClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd") : simpleAssociationEndClass);
        }
        return simpleUml;
    }

    /**
     * Tests diagram kinds one after another and falls back to the generic diagram helper, so a
     * further diagram type needs its own branch ahead of the else to get a specific helper.
     */
    private static SimpleUml getSimpleUml(UDiagram element) {
        SimpleUml simpleUml = null;
        if (element instanceof UActivityDiagram)
            simpleUml = getSimpleUml(simpleActivityDiagramClass ==null ? simpleActivityDiagramClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram") : simpleActivityDiagramClass);
        else if (element instanceof UStateChartDiagram)
        	simpleUml = getSimpleUml(simpleStateChartDiagramClass ==null ? simpleStateChartDiagramClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram") : simpleStateChartDiagramClass);
        else if (element instanceof USequenceDiagram)
        	simpleUml = getSimpleUml(simpleSequenceDiagramClass ==null ? simpleSequenceDiagramClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleSequenceDiagram") : simpleSequenceDiagramClass);
        else if (element instanceof UCollaborationDiagram)
        	simpleUml = getSimpleUml(simpleCollaborationDiagramClass ==null ? simpleCollaborationDiagramClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleCollaborationDiagram") : simpleCollaborationDiagramClass);
        else if (element instanceof UERDiagram)
        	simpleUml = getSimpleUml(simpleERDiagramClass ==null ? simpleERDiagramClass = loadClass("JP.co.obnevio.caddies.er.simpleER.SimpleERDiagram") : simpleERDiagramClass);
        else if (element instanceof UMindMapDiagram)
        	simpleUml = getSimpleUml(simpleMindMapDiagramClass ==null ? simpleMindMapDiagramClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleMindMapDiagram") : simpleMindMapDiagramClass);
        else
      	simpleUml = getSimpleUml(simpleDiagramClass ==null ? simpleDiagramClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram") : simpleDiagramClass);
        return simpleUml;
    }

    /**
     * Connector, ER relationship and association role are tested in turn, and anything else gets
     * the plain association helper.
     */
    private static SimpleUml getSimpleUml(UAssociation element) {
        SimpleUml simpleUml = null;
        if (element instanceof UConnector)
            simpleUml = getSimpleUml(simpleConnectorClass ==null ? simpleConnectorClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector") : simpleConnectorClass);
        else if(element instanceof ERRelationship)
        	simpleUml = getSimpleUml(simpleERRelationshipClass ==null ? simpleERRelationshipClass = loadClass("JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship") : simpleERRelationshipClass);
        else if(element instanceof UAssociationRole)
        	simpleUml = getSimpleUml(simpleAssociationRoleClass ==null ? simpleAssociationRoleClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationRole") : simpleAssociationRoleClass);
        else
      	simpleUml = getSimpleUml(simpleAssociationClass ==null ? simpleAssociationClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation") : simpleAssociationClass);
        return simpleUml;
    }

    /**
     * After the fixed classifier kinds, the stereotype name decides, ignoring case: "Actor" or
     * "actor" selects the actor helper and "Interface" the interface helper. Any other stereotype,
     * or none, selects the class helper.
     */
    private static SimpleUml getSimpleUml(UClassifier element) {
        SimpleUml simpleUml = null;
        // Read before any branch, so the classifier is asked for its stereotype even when a type
        // branch matches; a null stereotype is allowed.
        UStereotype stereotype = element.getStereotype();
        if (element instanceof UUseCase)
        	simpleUml = getSimpleUml(simpleUseCaseClass ==null ? simpleUseCaseClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase") : simpleUseCaseClass);
        else if (element instanceof UClassifierInState)
        	simpleUml = getSimpleUml(simpleClassifierInStateClass ==null ? simpleClassifierInStateClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierInState") : simpleClassifierInStateClass);
		else if (element instanceof UClassifierRole)
        	simpleUml = getSimpleUml(simpleClassifierRoleClass ==null ? simpleClassifierRoleClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierRole") : simpleClassifierRoleClass);
        else if (element instanceof UArtifact)
        	simpleUml = getSimpleUml(simpleArtifactClass ==null ? simpleArtifactClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleArtifact") : simpleArtifactClass);
        else if (element instanceof UComponent)
        	simpleUml = getSimpleUml(simpleComponentClass ==null ? simpleComponentClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponent") : simpleComponentClass);
        else if (element instanceof UNode)
        	simpleUml = getSimpleUml(simpleNodeClass ==null ? simpleNodeClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleNode") : simpleNodeClass);
        else if (element instanceof UAssociationClass)
        	simpleUml = getSimpleUml(simpleAssociationClassClass ==null ? simpleAssociationClassClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationClass") : simpleAssociationClassClass);
        else if(element instanceof EREntity)
            simpleUml = getSimpleUml(simpleEREntityClass ==null ? simpleEREntityClass = loadClass("JP.co.obnevio.caddies.er.simpleER.SimpleEREntity") : simpleEREntityClass);
        else if (stereotype != null) {
            if(stereotype.getNameString().equalsIgnoreCase("Actor"))
            	simpleUml = getSimpleUml(simpleActorClass ==null ? simpleActorClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleActor") : simpleActorClass);
            else if(stereotype.getNameString().equalsIgnoreCase("Interface"))
            	simpleUml = getSimpleUml(simpleInterfaceClass ==null ? simpleInterfaceClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleInterface") : simpleInterfaceClass);
            else
            	simpleUml = getSimpleUml(simpleClassClass ==null ? simpleClassClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass") : simpleClassClass);
        }
        else
        	simpleUml = getSimpleUml(simpleClassClass ==null ? simpleClassClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass") : simpleClassClass);
        return simpleUml;
    }

    /**
     * Model and subsystem are tested before the generic package helper, which takes any other
     * package.
     */
    private static SimpleUml getSimpleUml(UPackage element) {
        SimpleUml simpleUml = null;
        if (element instanceof UModel)
        	simpleUml = getSimpleUml(simpleModelClass ==null ? simpleModelClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel") : simpleModelClass);
        else if (element instanceof USubsystem)
        	simpleUml = getSimpleUml(simpleSubsystemClass ==null ? simpleSubsystemClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubsystem") : simpleSubsystemClass);
        else
        	simpleUml = getSimpleUml(simplePackageClass ==null ? simplePackageClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage") : simplePackageClass);
        return simpleUml;
    }

    /**
     * The generic instance helper is fetched, and created on first use, before the subtype checks,
     * so it is cached even when an object, component-instance or node-instance helper becomes the
     * result.
     */
    private static SimpleUml getSimpleUml(UInstance element) {
        SimpleUml simpleUml = getSimpleUml(simpleInstanceClass ==null ? simpleInstanceClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleInstance") : simpleInstanceClass);
        // Each branch replaces the generic result; an instance of none of these three kinds keeps
        // the SimpleInstance helper.
        if (element instanceof UObject) {
        	simpleUml = getSimpleUml(simpleObjectClass ==null ? simpleObjectClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleObject") : simpleObjectClass);
        } else if (element instanceof UComponentInstance) {
            simpleUml = getSimpleUml(simpleComponentInstanceClass ==null ? simpleComponentInstanceClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponentInstance") : simpleComponentInstanceClass);
        }else if(element instanceof UNodeInstance)
        	simpleUml = getSimpleUml(simpleNodeInstanceClass ==null ? simpleNodeInstanceClass = loadClass("JP.co.obnevio.caddies.uml.SimpleUML.SimpleNodeInstance") : simpleNodeInstanceClass);
        return simpleUml;
    }

	/**
	 * Answers true for every presentation on a state chart or interaction diagram, checked before
	 * the model is read, so even a presentation with no model counts there. Elsewhere the model
	 * decides: instances, links and dependencies touching an instance give true, a missing model
	 * gives false, and a note gives true only when it has a model, because the null check comes
	 * first.
	 */
	public static boolean doCopyModel(final UDiagram diagram, final IUPresentation pre) {
		if (diagram instanceof UStateChartDiagram || diagram instanceof UInteractionDiagram)
			return true;
		final UModelElement model = pre.getModel();
		if (model == null)
			return false;
		if (model instanceof UInstance || model instanceof ULink)
			return true;
		// Calls the model-element overload of isDependencyBetweenInstance, chosen by the static
		// type UModelElement of model.
		if (isDependencyBetweenInstance(model))
			return true;
		if (pre instanceof INotePresentation)
		    return true;
		return false;
	}


	/**
	 * Presentation-level test: true for a dependency presentation whose source or target is an
	 * instance presentation, or for any dependency presentation on a state chart diagram; any
	 * other presentation gives false.
	 */
	public static boolean isDependencyBetweenInstance(IUPresentation pre) {
	    if (pre instanceof IDependencyPresentation) {
	        IDependencyPresentation dep = (IDependencyPresentation)pre;
	        IUPresentation source = dep.getSourcePresentation();
	        IUPresentation target = dep.getTargetPresentation();
	        // One instance end is enough; both need not be instances.
	        if (source instanceof IInstancePresentation
	                || target instanceof IInstancePresentation
	                ) {
	            return true;
	        }
	        // Reached only when neither end is an instance presentation.
	        if (pre.getDiagram() instanceof UStateChartDiagram) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * Model-level test: only the first supplier and the first client are examined, so a dependency
	 * counts when either first entry is an instance. Elements that are not dependencies give
	 * false.
	 */
	public static boolean isDependencyBetweenInstance(UModelElement element) {
	    if (element instanceof UDependency){
	        UDependency dep = (UDependency)element;
	        if (dep.getSupplier().get(0) instanceof UInstance
	                || dep.getClient().get(0) instanceof UInstance

	                ) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
	 * dispatcher's ternaries need no throws clause and a missing helper class surfaces as an Error
	 * at the first dispatch of that kind.
	 */
	public static Class loadClass(String name) {
		try {
			// Class.forName with only a name uses the caller's class loader and also initializes
			// the class.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
