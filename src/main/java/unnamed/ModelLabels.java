/*
 * Works out a display label that names the kind of a model element, diagram or diagram
 * presentation, such as "class", "fork" or "usage presentation". getObjectLabel is the entry
 * point. References are unwrapped to their element, elements go down a tree of instanceof,
 * stereotype and tag tests, and presentations go down a parallel tree of presentation-type tests.
 * Every branch ends in lookupLabel with a fixed resource key, and the raw flag is passed unchanged
 * all the way down so callers can ask for the key itself instead of localized text. Within each
 * chain the first matching test wins, so the order of tests decides the label of an object that
 * matches several.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierInStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDecisionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDeepHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IExtendPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IForkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInitialStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJoinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJunctionPointPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMergePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IQualifierBoxPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IShallowHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStubStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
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
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UStimulus;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UEvent;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USynchState;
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
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementResidence;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UElementReference;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.MissingResourceException;

/**
 * Holds only static methods and no fields, so it keeps no state between calls and its public
 * methods can be called in any order.
 */
public class ModelLabels {

    /**
     * Chooses among three families of input. A PresentationRef is labeled by the element it refers
     * to, a UElement by its model kind, and an IUPresentation by its presentation kind. Null and
     * every other type give the empty string. With raw set to true, the result is the resource
     * key, for example "uml.comment.label", rather than the text looked up for that key.
     */
    public static String getObjectLabel(Object obj, boolean raw) {
        // This test comes first, so a reference is labeled as what it points at and never as a
        // presentation. If getElement returns something that is not a UElement, getElementLabel
        // yields the empty string.
        if (obj instanceof PresentationRef) {
            return getElementLabel(((PresentationRef) obj).getElement(), raw);
        } else if (obj instanceof UElement) {
            return getElementLabel(obj, raw);
        } else if (obj instanceof IUPresentation) {
            return getPresentationLabel(obj, raw);
        }

        // Reached for null, since instanceof is false for null, and for any unrecognized object.
        // Callers get empty text rather than a key.
        return "";
    }

    /**
     * Takes Object rather than UElement because it also receives the results of getElement and
     * getOwnedElement, whose values are checked here before any cast. Anything that is not a
     * UElement, including null, gives the empty string.
     */
    private static String getElementLabel(Object obj, boolean raw) {

        if (obj instanceof UElement) {
            if (obj instanceof UArgument) {
                return lookupLabel("uml.argument.label", raw);
            } else if (obj instanceof UElementOwnership) {
                // An ownership link carries no label of its own and is labeled as the element it
                // owns, through a recursive call. For example, an ownership owning a UComment
                // yields "uml.comment.label" in raw mode. A null owned element ends in the empty
                // string at the else branch below.
                UElementOwnership uOwnership = (UElementOwnership) obj;
                return getElementLabel(uOwnership.getOwnedElement(), raw);
            } else if (obj instanceof UElementReference) {
                return lookupLabel("uml.element_reference.label", raw);
            } else if (obj instanceof UElementResidence) {
                return lookupLabel("uml.element_residence.label", raw);
            } else if (obj instanceof UTaggedValue) {
                return lookupLabel("uml.tagged_value.label", raw);
            } else if (obj instanceof UModelElement) {
                return getModelElementLabel((UModelElement) obj, raw);
            } else {
                // Any element matching none of the tests above gets the generic element key rather
                // than an empty string.
                return lookupLabel("uml.element.label", raw);
            }
        } else {
            return "";
        }
    }


    /**
     * Walks an ordered chain in which some branches return a fixed key and others hand the element
     * to a more specific method: diagram, feature, instance, namespace, relationship or state
     * vertex. Unlike most dispatchers here, which end in a generic key, an element that matches
     * nothing gets the empty string.
     */
    private static String getModelElementLabel(UModelElement element, boolean raw) {
        if (element instanceof UAction) {
            return lookupLabel("uml.action.label", raw);
        } else if (element instanceof UAttributeLink) {
            return lookupLabel("uml.attribute_link.label", raw);
        } else if (element instanceof UComment) {
            return lookupLabel("uml.comment.label", raw);
        } else if (element instanceof UConstraint) {
            return lookupLabel("uml.constraint.label", raw);
        } else if (element instanceof UDiagram) {
            return getDiagramLabel((UDiagram) element, raw);
        } else if (element instanceof UEvent) {
            return lookupLabel("uml.event.label", raw);
        } else if (element instanceof UExtensionPoint) {
            return lookupLabel("uml.extension_point.label", raw);
        } else if (element instanceof UFeature) {
            return getFeatureLabel((UFeature) element, raw);
        } else if (element instanceof UGuard) {
            return lookupLabel("uml.guard.label", raw);
        } else if (element instanceof UInstance) {
            return getInstanceLabel((UInstance) element, raw);
        } else if (element instanceof UInteraction) {
            return lookupLabel("uml.interaction.label", raw);
        } else if (element instanceof ULinkEnd) {
            return lookupLabel("uml.link_end.label", raw);
        } else if (element instanceof ULink) {
            return lookupLabel("uml.link.label", raw);
        } else if (element instanceof UMessage) {
            return lookupLabel("uml.message.label", raw);
        } else if (element instanceof UNamespace) {
            return getNamespaceLabel((UNamespace) element, raw);
        } else if (element instanceof UParameter) {
            return lookupLabel("uml.parameter.label", raw);
        } else if (element instanceof UPartition) {
            UPartition partition = (UPartition) element;
            // The partition label depends on whether the diagram of the partition's activity graph
            // counts as a flow chart according to ActivityDiagramUtil.isFlowChart. This line reads
            // both getActivityGraph and getDiagram in one chain.
            if (ActivityDiagramUtil.isFlowChart(partition.getActivityGraph().getDiagram())) {
                return lookupLabel("uml.partition.flowchart.label", raw);
            } else {
                return lookupLabel("uml.partition.label", raw);
            }
        } else if (element instanceof URelationship) {
            return getRelationshipLabel((URelationship) element, raw);
        } else if (element instanceof UStateMachine) {
            // Nested inside the state machine test, so the activity graph key is used only for a
            // UActivityGraph that is also a UStateMachine. Other state machines get the state
            // machine key.
            if (element instanceof UActivityGraph) {
                return lookupLabel("uml.activity_graph.label", raw);
            } else {
                return lookupLabel("uml.state_machine.label", raw);
            }
        } else if (element instanceof UStateVertex) {
            return getStateVertexLabel((UStateVertex) element, raw);
        } else if (element instanceof UStimulus) {
            return lookupLabel("uml.stimulus.label", raw);
        } else if (element instanceof UTransition) {
            return lookupLabel("uml.transition.label", raw);
        } else if (element instanceof UGeneralizableElement) {
            // Stereotypes get their own key. Every other generalizable element that reaches this
            // branch, having failed all earlier tests, shares one generic key.
            if (element instanceof UStereotype) {
                return lookupLabel("uml.stereotype.label", raw);
            } else {
                return lookupLabel("uml.generalizable_element.label", raw);
            }
        } else {
            // No key at all: the caller receives empty text for a model element of a kind not
            // listed above.
            return "";
        }
    }

    /**
     * Pseudostates are labeled by the type of their presentation, not by a property of the model
     * element. Real states go to getStateLabel. Stub and synch states get fixed keys, and any
     * other vertex gets the generic state vertex key.
     */
    private static String getStateVertexLabel(UStateVertex vertex, boolean raw) {

        if (vertex instanceof UPseudostate) {
            UPseudostate pseudostate = (UPseudostate) vertex;
            // The first entry of getPresentations alone decides the pseudostate kind, so the
            // pseudostate needs at least one presentation. If the first presentation is none of
            // the eight listed types, the generic pseudostate key is returned.
            UPresentation pres = (UPresentation) pseudostate.getPresentations().get(0);
            if (pres instanceof IDecisionPresentation) {
                return lookupLabel("uml.decision.label", raw);
            } else if (pres instanceof IDeepHistoryPresentation) {
                return lookupLabel("uml.deep_history.label", raw);
            } else if (pres instanceof IForkPresentation) {
                return lookupLabel("uml.fork.label", raw);
            } else if (pres instanceof IInitialStatePresentation) {
                return lookupLabel("uml.initial_state.label", raw);
            } else if (pres instanceof IJoinPresentation) {
                return lookupLabel("uml.join.label", raw);
            } else if (pres instanceof IJunctionPointPresentation) {
                return lookupLabel("uml.junction_point.label", raw);
            } else if (pres instanceof IMergePresentation) {
                return lookupLabel("uml.merge.label", raw);
            } else if (pres instanceof IShallowHistoryPresentation) {
                return lookupLabel("uml.shallow_history.label", raw);
            } else {
                return lookupLabel("uml.pseudo_state.label", raw);
            }
        } else if (vertex instanceof UState) {
            // Tested after UPseudostate, so a vertex that is a pseudostate never reaches the state
            // branch.
            return getStateLabel((UState) vertex, raw);
        } else if (vertex instanceof UStubState) {
            return lookupLabel("uml.stub_state.label", raw);
        } else if (vertex instanceof USynchState) {
            return lookupLabel("uml.synch_state.label", raw);
        } else {
            return lookupLabel("uml.state_vertex.label", raw);
        }
    }

    /**
     * Nested instanceof tests go from the broad type to the narrow one. A USubactivityState gets
     * its key only when it is also a USubmachineState and a UCompositeState. A composite state
     * that is not a submachine gets the composite key, and a state that is none of composite,
     * final or simple gets the generic state key.
     */
    private static String getStateLabel(UState state, boolean raw) {
        if (state instanceof UCompositeState) {
            if (state instanceof USubmachineState) {
                // case USubactivityState
                if (state instanceof USubactivityState) {
                    // This key uses a dotted, mixed-case form unlike the underscore keys
                    // elsewhere. The resource entry must match it exactly, or lookupLabel returns
                    // the key itself.
                    return lookupLabel("uml.sub.Activity.state.label", raw);
                } else {
                    return lookupLabel("uml.submachine_state.label", raw);
                }
            } else {
                return lookupLabel("uml.composite_state.label", raw);
            }
        } else if (state instanceof UFinalState) {
            return lookupLabel("uml.final_state.label", raw);
        } else if (state instanceof USimpleState) {
            if (state instanceof UActionState) {
                // Action states that ActivityDiagramUtil.isFlowChart reports as being in a flow
                // chart get the flow chart key, which starts with "flow." rather than "uml.",
                // whatever their stereotype is.
                if (ActivityDiagramUtil.isFlowChart(state)) {
                    return lookupLabel("flow.action_state.label", raw);
                } else {
                    // Only the single stereotype from getStereotype is checked, by exact,
                    // case-sensitive name comparison. For example, a stereotype named "process"
                    // gives "uml.process.label", while a stereotype named "Process", or no
                    // stereotype at all, gives the plain action state key.
                    UStereotype stereo = ((UActionState) state).getStereotype();
                    if (stereo != null && stereo.getNameString().equals("signal sending")) {
                        return lookupLabel("uml.signal_sending.label", raw);
                    } else if (stereo != null && stereo.getNameString().equals("signal receipt")) {
                        return lookupLabel("uml.signal_receipt.label", raw);
                    } else if (stereo != null && stereo.getNameString().equals("process")) {
                        return lookupLabel("uml.process.label", raw);
                    } else if (stereo != null && stereo.getNameString().equals("flow_final_node")) {
                        return lookupLabel("uml.flow_final_node.label", raw);
                    } else if (stereo != null && stereo.getNameString().equals("internal_connector")) {
                        return lookupLabel("uml.internal_connector.label", raw);
                    } else {
                        return lookupLabel("uml.action_state.label", raw);
                    }
                }
            } else if (state instanceof UObjectFlowState) {
                // Object flow states are nested under simple states, so this key applies only to a
                // UObjectFlowState that is also a USimpleState and not an action state.
                return lookupLabel("uml.object_flow_state.label", raw);
            } else {
                return lookupLabel("uml.simple_state.label", raw);
            }
        } else {
            return lookupLabel("uml.state.label", raw);
        }
    }

    /**
     * Groups relationships into associations, dependencies, extends, generalizations and includes.
     * The connector, association role, ER relationship and ER subtype kinds are tested only inside
     * their parent type's branch. Any other relationship gets the generic relation key.
     */
    private static String getRelationshipLabel(URelationship relationship, boolean raw) {
        if (relationship instanceof UAssociation) {
            // Connector is tested first among associations, so a connector that also matches a
            // later type is still labeled as a connector.
            if (relationship instanceof UConnector) {
                return lookupLabel("uml.connector.label", raw);
            } else if (relationship instanceof UAssociationRole) {
                return lookupLabel("uml.association_role.label", raw);
            } else if (relationship instanceof UAssociationRole) {
                return lookupLabel("uml.association_role.label", raw);
            } else if (relationship instanceof ERRelationship) {
                // An ER relationship reaches this key only when it is a UAssociation and neither a
                // connector nor an association role.
                return lookupLabel("er.er_relationship.label", raw);
            } else {
                return lookupLabel("uml.association.label", raw);
            }

        } else if (relationship instanceof UDependency) {
            if (relationship instanceof UUsage) {
                // StereotypeUtils.isRealizeStereotype turns a usage into a realization for
                // labeling purposes. For example, a UUsage carrying that stereotype gives
                // "uml.realization.label", other usages give "uml.usage.label", and dependencies
                // that are not usages give "uml.dependency.label".
                if (StereotypeUtils.isRealizeStereotype(relationship))
                    return lookupLabel("uml.realization.label", raw);
                return lookupLabel("uml.usage.label", raw);
            } else {
                return lookupLabel("uml.dependency.label", raw);
            }
        } else if (relationship instanceof UExtend) {
            return lookupLabel("uml.extend.label", raw);
        } else if (relationship instanceof UGeneralization) {
            if (relationship instanceof ERSubtypeRelationship) {
                // ER subtypes are labeled apart from other generalizations, but only when they are
                // also UGeneralization instances.
                return lookupLabel("er.er_subtype.label", raw);
            } else {
                return lookupLabel("uml.generalization.label", raw);
            }
        } else if (relationship instanceof UInclude) {
            return lookupLabel("uml.include.label", raw);
        } else {
            return lookupLabel("uml.relation.label", raw);
        }
    }

    /**
     * The instance itself is not examined, so every instance gets the same key whatever its
     * classifier or kind.
     */
    private static String getInstanceLabel(UInstance instance, boolean raw) {
        return lookupLabel("uml.instance.label", raw);
    }

    /**
     * Splits features into structural and behavioral ones, each with its own sub-chain. A feature
     * that is neither gets the generic feature key.
     */
    private static String getFeatureLabel(UFeature feature, boolean raw) {
        if (feature instanceof UStructuralFeature) {
            // Ports are tested before association ends. A UConnectorEnd is labeled as a connector
            // end only after it fails the port test.
            if (feature instanceof UPort) {
                return lookupLabel("uml.port.label", raw);
            } else if (feature instanceof UAssociationEnd) {
                if (feature instanceof UConnectorEnd) {
                    return lookupLabel("uml.connector_end.label", raw);
                } else if (feature instanceof UAssociationEndRole) {
                    return lookupLabel("uml.association_end_role.label", raw);
                } else if (feature instanceof ERRelationshipEnd) {
                    return lookupLabel("er.er_relationship_end.label", raw);
                } else {
                    return lookupLabel("uml.association_end.label", raw);
                }
            } else if (AtlieTags.isProperty(feature)) {
                return lookupLabel("uml.property.label", raw);
            } else if (feature instanceof ERAttribute) {
                return lookupLabel("er.er_attribute.label", raw);
            } else {
                return lookupLabel("uml.attribute.label", raw);
            }

        } else if (feature instanceof UBehavioralFeature) {
            // A behavioral feature that AtlieTags.isOperationPort accepts gets the same
            // "uml.port.label" key as a structural UPort, so the two give the same label.
            if (AtlieTags.isOperationPort(feature)) {
                return lookupLabel("uml.port.label", raw);
            } else if (AtlieTags.isUserMethod((UOperation) feature)) {
                return lookupLabel("uml.user_method.label", raw);
            } else {
                return lookupLabel("uml.operation.label", raw);
            }
        } else {
            return lookupLabel("uml.feature.label", raw);
        }
    }

    /**
     * Public so a diagram can be labeled directly. Interaction and statechart diagrams are told
     * apart by type. Every other diagram is classified by comparing the string from getDiagramType
     * against fixed names.
     */
    public static String getDiagramLabel(UDiagram diagram, boolean raw) {
        if (diagram instanceof UInteractionDiagram) {
            if (diagram instanceof UCollaborationDiagram) {
                return lookupLabel("uml.collaboration_diagram.label", raw);
            } else if (diagram instanceof USequenceDiagram) {
                return lookupLabel("uml.sequence_diagram.label", raw);
            } else {
                return lookupLabel("uml.interaction_diagram.label", raw);
            }
        } else if (diagram instanceof UStateChartDiagram) {

            // Activity diagrams are examined only inside the statechart branch: first the process
            // diagram tag, then the flow chart test, then the plain activity key. Statechart
            // diagrams that are not activity diagrams fall through to the statechart key below.
            if (diagram instanceof UActivityDiagram) {
                if (AtlieTags.isProcessDiagram(diagram)) {
                    return lookupLabel("uml.process_diagram.label", raw);
                } else if (ActivityDiagramUtil.isFlowChart(diagram)) {
                    // This key has no "uml." prefix, unlike the other diagram keys.
                    return lookupLabel("flowchart.label", raw);
                } else {
                    return lookupLabel("uml.activity_diagram.label", raw);
                }
            }
            return lookupLabel("uml.statechart_diagram.label", raw);
        } else if (diagram.getDiagramType().equals("UseCase Diagram")) {
            return lookupLabel("uml.usecase_diagram.label", raw);
        } else if (diagram.getDiagramType().equals("Class Diagram")) {
            if (AtlieTags.isActivityClassDiagram(diagram)) {
                return lookupLabel("uml.activity_class_diagram.label", raw);
            } else {
                return lookupLabel("uml.class_diagram.label", raw);
            }
        } else if (diagram.getDiagramType().equals("Component Diagram")) {
            return lookupLabel("uml.component_diagram.label", raw);
        } else if (diagram.getDiagramType().equals("Deployment Diagram")) {
            return lookupLabel("uml.deployment_diagram.label", raw);
        } else if (diagram.getDiagramType().equals("MindMap")) {
            return lookupLabel("uml.mindmap_diagram.label", raw);
        } else if (diagram.getDiagramType().equals("ER Diagram")) {
            return lookupLabel("uml.er_diagram.label", raw);
        }
        // Any diagram type string not listed above gets the generic diagram key.
        return lookupLabel("uml.diagram.label", raw);
    }

    /**
     * Collaborations and packages are tested before classifiers. A namespace that matches none of
     * the three gets the generic namespace key.
     */
    private static String getNamespaceLabel(UNamespace namespace, boolean raw) {
        if (namespace instanceof UCollaboration) {
            return lookupLabel("uml.collaboration.label", raw);
        } else if (namespace instanceof UPackage) {
            return getPackageLabel((UPackage) namespace, raw);
        } else if (namespace instanceof UClassifier) {
            return getClassifierLabel((UClassifier) namespace, raw);
        } else {
            return lookupLabel("uml.namespace.label", raw);
        }
    }

    /**
     * Stereotype tests run before any type test, so the stereotype wins. For example, a UUseCase
     * whose stereotypes include "actor" is labeled "uml.actor.label", not "uml.usecase.label".
     * After the type tests come the AtlieTags checks and the ER checks, and anything left over is
     * labeled as a class.
     */
    private static String getClassifierLabel(UClassifier classifier, boolean raw) {
        if (isInterface(classifier)) {
            return lookupLabel("uml.interface.label", raw);
        } else if (isActor(classifier)) {
            return lookupLabel("uml.actor.label", raw);
        } else if (isBoundary(classifier)) {
            return lookupLabel("uml.boundary.label", raw);
        } else if (isEntity(classifier)) {
            return lookupLabel("uml.entity.label", raw);
        } else if (isControl(classifier)) {
            return lookupLabel("uml.control.label", raw);
        } else if (classifier instanceof UUseCase) {
            return lookupLabel("uml.usecase.label", raw);
        } else if (classifier instanceof UClassifierRole) {
            return lookupLabel("uml.classifier_role.label", raw);
        } else if (classifier instanceof UArtifact) {
            return lookupLabel("uml.artifact.label", raw);
        } else if (classifier instanceof UClassifierInState) {
            return lookupLabel("uml.classifier_in_state.label", raw);
        } else if (classifier instanceof UComponent) {
            return lookupLabel("uml.component.label", raw);
        } else if (classifier instanceof UNode) {
            return lookupLabel("uml.node.label", raw);
        } else if (classifier instanceof UAssociationClass) {
            return lookupLabel("uml.association_class.label", raw);
        } else if (classifier instanceof UDataType) {
            return lookupLabel("uml.data_type.label", raw);
        } else if (classifier instanceof USignal) {
            return lookupLabel("uml.signal.label", raw);
        } else if (AtlieTags.isActivityClass(classifier)) {
            return lookupLabel("uml.activity_class.label", raw);
        } else if (AtlieTags.isSubProcess(classifier)) {
            return lookupLabel("uml.sub_process_class.label", raw);
        } else if (SimpleClassifier.isDomain(classifier)) {
            return lookupLabel("uml.er_domain.label", raw);
        } else if (SimpleClassifier.isERDataType(classifier)) {
            return lookupLabel("uml.er_datatype.label", raw);
        } else if (classifier instanceof EREntity) {
            return lookupLabel("er.er_entity.label", raw);
        } else {
            return lookupLabel("uml.class.label", raw);
        }
    }

    /**
     * Models are split further by three SimpleModel checks in a fixed order: ER model, ER data
     * type model, then ER domain model. The first that is true decides the key, and a model
     * passing none gets the plain model key.
     */
    private static String getPackageLabel(UPackage pack, boolean raw) {
        if (pack instanceof UModel) {
            if (SimpleModel.isERModel((UModel) pack))
                return lookupLabel("uml.ermodel.label", raw);
            if (SimpleModel.isERDataTypeModel((UModel) pack))
                return lookupLabel("uml.er_datatype_model.label", raw);
            if (SimpleModel.isERDomainModel((UModel) pack))
                return lookupLabel("uml.er_domain_model.label", raw);
            return lookupLabel("uml.model.label", raw);
        } else if (pack instanceof USubsystem) {
            return lookupLabel("uml.subsystem.label", raw);
        } else {
            return lookupLabel("uml.package.label", raw);
        }
    }

    /**
     * Each of these five helpers asks SimpleModelElement.containsSpecifiedStereotype whether the
     * classifier carries a stereotype with one fixed name. getClassifierLabel uses them on
     * classifiers and getClassifierPresentationLabel on a presentation's model, so both sides test
     * the same stereotype names.
     */
    private static boolean isInterface(UClassifier classifier) {
        return SimpleModelElement.containsSpecifiedStereotype(classifier, "interface");
    }

    /**
     * Checks for the "actor" stereotype name, used for both element and presentation labels.
     */
    private static boolean isActor(UClassifier classifier) {
        return SimpleModelElement.containsSpecifiedStereotype(classifier, "actor");
    }

    /**
     * Checks for the "boundary" stereotype name.
     */
    private static boolean isBoundary(UClassifier classifier) {
        return SimpleModelElement.containsSpecifiedStereotype(classifier, "boundary");
    }

    /**
     * Checks for the "entity" stereotype name. This is separate from the EREntity type test in
     * getClassifierLabel.
     */
    private static boolean isEntity(UClassifier classifier) {
        return SimpleModelElement.containsSpecifiedStereotype(classifier, "entity");
    }

    /**
     * Checks for the "control" stereotype name.
     */
    private static boolean isControl(UClassifier classifier) {
        return SimpleModelElement.containsSpecifiedStereotype(classifier, "control");
    }

    /**
     * Repeats the IUPresentation test because it accepts any Object. Only IJomtPresentation
     * instances are broken down further. Other presentations get the generic presentation key, and
     * anything that is not a presentation gets the empty string.
     */
    private static String getPresentationLabel(Object obj, boolean raw) {
        if (obj instanceof IUPresentation) {
            if (obj instanceof IJomtPresentation) {
                // The order is composite, line, path, then rect. A presentation matching more than
                // one of these interfaces is labeled by the first match.
                if (obj instanceof ICompositeJomtPresentation) {
                    return lookupLabel("uml.composite_presentation.label", raw);
                } else if (obj instanceof ILinePresentation) {
                    return lookupLabel("uml.line_presentation.label", raw);
                } else if (obj instanceof IPathPresentation) {
                    return getPathPresentationLabel((IPathPresentation) obj, raw);
                } else if (obj instanceof IRectPresentation) {
                    return getRectPresentationLabel((IRectPresentation) obj, raw);
                } else {
                    return lookupLabel("uml.jomt_presentation.label", raw);
                }
            } else {
                return lookupLabel("uml.presentation.label", raw);
            }
        }
        return "";
    }

    /**
     * Mind map topics, activations and terminations get fixed keys. Label presentations go on to a
     * further chain, and any other rectangle gets the generic rect key.
     */
    private static String getRectPresentationLabel(IRectPresentation pres, boolean raw) {
        if (pres instanceof IMMTopicPresentation) {
            return lookupLabel("uml.mmtopic_presentation.label", raw);
        } else if (pres instanceof IActivationPresentation) {
            return lookupLabel("uml.activation_presentation.label", raw);
        } else if (pres instanceof ILabelPresentation) {
            return getLabelPresentationLabel((ILabelPresentation) pres, raw);
        } else if (pres instanceof ITerminationPresentation) {
            return lookupLabel("uml.termination_presentation.label", raw);
        } else {
            return lookupLabel("uml.rect_presentation.label", raw);
        }
    }

    /**
     * Classifier, instance, package and state vertex presentations are handed to their own
     * methods. The other listed kinds get fixed keys, tested in the order shown, and an unmatched
     * label presentation gets the generic label presentation key.
     */
    private static String getLabelPresentationLabel(ILabelPresentation pres, boolean raw) {
        if (pres instanceof IClassifierPresentation) {
            return getClassifierPresentationLabel((IClassifierPresentation) pres, raw);
        } else if (pres instanceof IImagePresentation) {
            return lookupLabel("uml.image_presentation.label", raw);
        } else if (pres instanceof IInstancePresentation) {
            return getInstancePresentationLabel((IInstancePresentation) pres, raw);
        } else if (pres instanceof IMessageCLPresentation) {
            return lookupLabel("uml.message_collaboration_presentation.label", raw);
        } else if (pres instanceof INotePresentation) {
            return lookupLabel("uml.note_presentation.label", raw);
        } else if (pres instanceof IObjectPresentation) {
            return lookupLabel("uml.object_presentation.label", raw);
        } else if (pres instanceof IPackagePresentation) {
            return getPackagePresentationLabel((IPackagePresentation) pres, raw);
        } else if (pres instanceof IQualifierBoxPresentation) {
            return lookupLabel("uml.qualifier_box_presentation.label", raw);
        } else if (pres instanceof IStateVertexPresentation) {
            return getStateVertexPresentationLabel((IStateVertexPresentation) pres, raw);
        } else if (pres instanceof ISwimlanePresentation) {
            return lookupLabel("uml.swimlane_presentation.label", raw);
        } else if (pres instanceof ITextPresentation) {
            return lookupLabel("uml.text_presentation.label", raw);
        } else if (pres instanceof IFramePresentation) {
            return lookupLabel("uml.frame_presentation.label", raw);
        } else if (pres instanceof IPartPresentation) {
            return lookupLabel("uml.part_presentation.label", raw);
        } else if (pres instanceof IPortPresentation) {
            return lookupLabel("uml.port_presentation.label", raw);
        } else {
            return lookupLabel("uml.label_presentation.label", raw);
        }
    }

    /**
     * Pseudostate and state presentations are refined further. Stub states get a fixed key, and
     * any other vertex presentation gets the generic key.
     */
    private static String getStateVertexPresentationLabel(IStateVertexPresentation pres, boolean raw) {
        if (pres instanceof IPseudoStatePresentation) {
            return getPseudoStatePresentationLabel((IPseudoStatePresentation) pres, raw);
        } else if (pres instanceof IStatePresentation) {
            return getStatePresentationLabel((IStatePresentation) pres, raw);
        } else if (pres instanceof IStubStatePresentation) {
            return lookupLabel("uml.stub_state_presentation.label", raw);
        } else {
            return lookupLabel("uml.state_vertex_presentation.label", raw);
        }
    }

    /**
     * Mirrors getStateLabel on the presentation side: submachine is nested in composite, and
     * action and object flow are nested in simple. The presentation chain has no subactivity, flow
     * chart or stereotype cases.
     */
    private static String getStatePresentationLabel(IStatePresentation pres, boolean raw) {
        if (pres instanceof ICompositeStatePresentation) {
            if (pres instanceof ISubmachineStatePresentation) {
                return lookupLabel("uml.submachine_state_presentation.label", raw);
            } else {
                return lookupLabel("uml.composite_state_presentation.label", raw);
            }
        } else if (pres instanceof IFinalStatePresentation) {
            return lookupLabel("uml.final_state_presentation.label", raw);
        } else if (pres instanceof ISimpleStatePresentation) {
            if (pres instanceof IActionStatePresentation) {
                return lookupLabel("uml.action_state_presentation.label", raw);
            } else if (pres instanceof IObjectFlowStatePresentation) {
                return lookupLabel("uml.object_flow_state_presentation.label", raw);
            } else {
                return lookupLabel("uml.simple_state_presentation.label", raw);
            }
        } else {
            return lookupLabel("uml.state_presentation.label", raw);
        }
    }

    /**
     * Tests the same eight presentation types that getStateVertexLabel uses for pseudostate
     * elements, in the same order. Each maps to the matching "_presentation" key.
     */
    private static String getPseudoStatePresentationLabel(IPseudoStatePresentation pres, boolean raw) {
        if (pres instanceof IDecisionPresentation) {
            return lookupLabel("uml.decision_presentation.label", raw);
        } else if (pres instanceof IDeepHistoryPresentation) {
            return lookupLabel("uml.deep_history_presentation.label", raw);
        } else if (pres instanceof IForkPresentation) {
            return lookupLabel("uml.fork_presentation.label", raw);
        } else if (pres instanceof IInitialStatePresentation) {
            return lookupLabel("uml.initial_state_presentation.label", raw);
        } else if (pres instanceof IJoinPresentation) {
            return lookupLabel("uml.join_presentation.label", raw);
        } else if (pres instanceof IJunctionPointPresentation) {
            return lookupLabel("uml.junction_point_presentation.label", raw);
        } else if (pres instanceof IMergePresentation) {
            return lookupLabel("uml.merge_presentation.label", raw);
        } else if (pres instanceof IShallowHistoryPresentation) {
            return lookupLabel("uml.shallow_history_presentation.label", raw);
        } else {
            return lookupLabel("uml.pseudo_state_presentation.label", raw);
        }
    }

    /**
     * Model and subsystem presentations get their own keys. Other package presentations share the
     * package presentation key.
     */
    private static String getPackagePresentationLabel(IPackagePresentation pres, boolean raw) {
        if (pres instanceof IModelPresentation) {
            return lookupLabel("uml.model_presentation.label", raw);
        } else if (pres instanceof ISubsystemPresentation) {
            return lookupLabel("uml.subsystem_presentation.label", raw);
        } else {
            return lookupLabel("uml.package_presentation.label", raw);
        }
    }

    /**
     * Path presentations are tested by interface in a fixed order. Connector and ER relationship
     * presentations are refined only inside the association branch, and ER subtypes only inside
     * the generalization branch.
     */
    private static String getPathPresentationLabel(IPathPresentation pres, boolean raw) {
        if (pres instanceof IAssociationPresentation) {
            if (pres instanceof IConnectorPresentation) {
                return lookupLabel("uml.connector_presentation.label", raw);
            } else if (pres instanceof IERRelationshipPresentation) {
                return lookupLabel("er.er_relationship_presentation.label", raw);
            } else {
                return lookupLabel("uml.association_presentation.label", raw);
            }
        } else if (pres instanceof IDependencyPresentation) {

            // Only usage presentations get a special key, and the realize stereotype of their
            // model is checked before the use stereotype. Unlike the element side, a usage
            // presentation whose model has neither stereotype is labeled as a plain dependency
            // here.
            if (pres instanceof IUsagePresentation && (StereotypeUtils.isRealizeStereotype(pres.getModel()))) {
                return lookupLabel("uml.realization_presentation.label", raw);
            } else if (pres instanceof IUsagePresentation && (StereotypeUtils.isUseStereotype(pres.getModel()))) {
                return lookupLabel("uml.usage_presentation.label", raw);
            } else {
                return lookupLabel("uml.dependency_presentation.label", raw);
            }
        } else if (pres instanceof IExtendPresentation) {
            return lookupLabel("uml.extend_presentation.label", raw);
        } else if (pres instanceof IGeneralizationPresentation) {
            if (pres instanceof IERSubtypeRelationshipPresentation) {
                return lookupLabel("er.er_subtype_presentation.label", raw);
            } else {
                return lookupLabel("uml.generalization_presentation.label", raw);
            }
        } else if (pres instanceof IIncludePresentation) {
            return lookupLabel("uml.include_presentation.label", raw);
        } else if (pres instanceof ILinkPresentation) {
            return lookupLabel("uml.link_presentation.label", raw);
        } else if (pres instanceof IMessagePresentation) {
            return lookupLabel("uml.message_presentation.label", raw);
        } else if (pres instanceof INoteAnchorPresentation) {
            return lookupLabel("uml.note_anchor_presentation.label", raw);
        } else if (pres instanceof IObjectLinkPresentation) {
            return lookupLabel("uml.object_link_presentation.label", raw);
        } else if (pres instanceof ITransitionPresentation) {
            return lookupLabel("uml.transition_presentation.label", raw);
        } else {
            return lookupLabel("uml.path_presentation.label", raw);
        }
    }

    /**
     * Concrete presentation interfaces are tested first. After them come stereotype checks and
     * then AtlieTags checks on the model that getModel returns, with the classifier presentation
     * key as the default. For example, a use case presentation is labeled by its interface before
     * any stereotype on its model is looked at.
     */
    private static String getClassifierPresentationLabel(IClassifierPresentation pres, boolean raw) {
        if (pres instanceof IArtifactPresentation) {
            return lookupLabel("uml.artifact_presentation.label", raw);
        } else if (pres instanceof IAssociationClassPresentation) {
            return lookupLabel("uml.association_class_presentation.label", raw);
        } else if (pres instanceof IClassifierInStatePresentation) {
            return lookupLabel("uml.classifier_in_state_presentation.label", raw);
        } else if (pres instanceof IComponentPresentation) {
            return lookupLabel("uml.component_presentation.label", raw);
        } else if (pres instanceof INodePresentation) {
            return lookupLabel("uml.node_presentation.label", raw);
        } else if (pres instanceof IUseCasePresentation) {
            return lookupLabel("uml.usecase_presentation.label", raw);
        } else if (pres instanceof IEREntityPresentation) {
            return lookupLabel("er.entity_presentation.label", raw);
        } else if (isInterface((UClassifier) pres.getModel())) {
            return lookupLabel("uml.interface_presentation.label", raw);
        } else if (isActor((UClassifier) pres.getModel())) {
            return lookupLabel("uml.actor_presentation.label", raw);
        } else if (isBoundary((UClassifier) pres.getModel())) {
            return lookupLabel("uml.boundary_presentation.label", raw);
        } else if (isEntity((UClassifier) pres.getModel())) {
            return lookupLabel("uml.entity_presentation.label", raw);
        } else if (isControl((UClassifier) pres.getModel())) {
            return lookupLabel("uml.control_presentation.label", raw);
        } else if (AtlieTags.isActivityClass(pres.getModel())) {
            return lookupLabel("uml.activity_classifier_presentation.label", raw);
        } else if (AtlieTags.isSubProcess(pres.getModel())) {
            return lookupLabel("uml.sub_process_classifier_presentation.label", raw);
        } else {
            return lookupLabel("uml.classifier_presentation.label", raw);
        }
    }

    /**
     * Component instance, node instance and object class presentations get their own keys. Other
     * instance presentations share the instance presentation key.
     */
    private static String getInstancePresentationLabel(IInstancePresentation pres, boolean raw) {
        if (pres instanceof IComponentInstancePresentation) {
            return lookupLabel("uml.component_instance_presentation.label", raw);
        } else if (pres instanceof INodeInstancePresentation) {
            return lookupLabel("uml.node_instance_presentation.label", raw);
        } else if (pres instanceof IObjectClassPresentation) {
            return lookupLabel("uml.object_class_presentation.label", raw);
        } else {
            return lookupLabel("uml.instance_presentation.label", raw);
        }
    }

    /**
     * The single place where keys become text. With raw set to true, the key is returned
     * unchanged. Otherwise the key is looked up through ResourceManager.getInstance().getString.
     */
    private static String lookupLabel(String key, boolean raw) {
        if (raw) {
            return key;
        } else {
            try {
                return ResourceManager.getInstance().getString(key);
            } catch (MissingResourceException e) {
                return key;
            }
        }
    }
}
