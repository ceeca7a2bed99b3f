/*
 * Maps a model element to the Class of the pane that edits it. getPaneClass first replaces a
 * stereotype or constraint that has a single target with that target, using
 * resolveStereotypeOrConstraint. It then walks an instanceof chain in which subtypes are tested
 * before their supertypes. Some cases also consult model state such as the current model, the
 * active diagram editor or an element's first presentation. Each pane Class is loaded by name
 * through loadClassOrFail on first need and kept in a public static field, so later calls and all
 * instances reuse it, and several branches share one field. Null means no pane.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TerminationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.List;

import unnamed.ActivityDiagramUtil;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.ElementUtil;

/**
 * This manager class provides the ModelPane class for the specified ModelElement.
 */
public class ModelPaneManager {

    /**
     * Creates a new instance
     */
    public ModelPaneManager() {
    }

    /**
     * @param e UModelElement to which a Pane is required
     * @return Class of ModelPane which is associated to e
     */
    public Class getPaneClass(UModelElement e) {
        // Resolution runs before any type test, so a stereotype that extends exactly one class is
        // given that class's pane. If nothing in the chain below matches, the method returns null.
        e = resolveStereotypeOrConstraint(e);
        // Among packages, USubsystem is tested before UModel, and both come before the plain
        // package fallback.
        if (e instanceof UPackage) {
            if (e instanceof USubsystem) {
                if (subsystemPaneClass == null) {
                    subsystemPaneClass = loadClassOrFail("unnamed.PackageTabPanel");
                }
                return subsystemPaneClass;
            } else if (e instanceof UModel) {
                // The simple-UML wrapper is fetched for every model, but it is only read when the
                // model is not the current one.
                SimpleModel sm = (SimpleModel) SimpleUmlUtil.getSimpleUml(e);
                // The current model always gets the root pane, even if it is also an ER or ER
                // domain model.
                if (e == ElementUtil.getCurrentModel()) {
                    if (rootModelPaneClass == null) {
                        rootModelPaneClass = loadClassOrFail("unnamed.ModelTabbedPane");
                    }
                    return rootModelPaneClass;
                } else
                    if (sm.isERModel() || sm.isERDomainModel()) {
                        if (erModelPaneClass == null) {
                            erModelPaneClass = loadClassOrFail("unnamed.StereotypeTabPane");
                        }
                        return erModelPaneClass;
                    }
            }
            // Plain packages end here, as do models that are neither current nor ER; subsystems
            // have their own field even though they load by the same name.
            if (packagePaneClass == null) {
                packagePaneClass = loadClassOrFail("unnamed.PackageTabPanel");
            }
            return packagePaneClass;
        } else if (e instanceof UClassifier) {
            if (e instanceof UUseCase) {
                if (useCasePaneClass == null) {
                    useCasePaneClass = loadClassOrFail("unnamed.ElementPropertyTabs3");
                }
                return useCasePaneClass;
            } else if (e instanceof UClassifierRole) {
                if (classifierRolePaneClass == null) {
                    classifierRolePaneClass = loadClassOrFail("unnamed.ClassifierRoleTabPane");
                }
                return classifierRolePaneClass;
            } else if (e instanceof UComponent) {
                if (componentPaneClass == null) {
                    componentPaneClass = loadClassOrFail("unnamed.ElementPropertyTabs2");
                }
                return componentPaneClass;
            } else if (e instanceof UArtifact) {
                if (artifactPaneClass == null) {
                    artifactPaneClass = loadClassOrFail("unnamed.ArtifactTabPane");
                }
                return artifactPaneClass;
            } else if (e instanceof UNode) {
                if (nodePaneClass == null) {
                    nodePaneClass = loadClassOrFail("unnamed.NodeTabPane");
                }
                return nodePaneClass;
            } else if (e instanceof UClassifierInState) {
                if (classifierInStatePaneClass == null) {
                    classifierInStatePaneClass = loadClassOrFail("unnamed.ModelElementResolver");
                }
                return classifierInStatePaneClass;
            } else if (e instanceof UAssociationClass) {
                boolean isClassPresentation = true;
                boolean isPathPresentation = false;
                // With no active diagram editor, isClassPresentation stays true and the class pane
                // is returned.
                DiagramEditorView de = AppContext.sessionManager.getActiveDiagramEditor();
                if (de != null) {
                    // Once an editor exists, both flags start false and are set only by a
                    // presentation found in that editor.
                    isClassPresentation = false;
                    UPresentation[] presentations = de.getPresentations();
                    if (presentations != null) {
                        // Each entry of the element's presentation list is cast to
                        // IJomtPresentation.
                        List list = e.getPresentations();

                        for (int i = 0; i < list.size(); i++) {
                            IJomtPresentation p = (IJomtPresentation) list.get(i);

                            // A class-box presentation found in the editor sets the class flag,
                            // and the check at the end of the loop then stops the outer loop.
                            if (p instanceof AssociationClassPresentation) {
                                for (int j = 0; j < presentations.length; j++) {
                                    if (p.equals(presentations[j])) {
                                        isClassPresentation = true;
                                        break;
                                    }
                                }
                            } else if (p instanceof AssociationPathPresentation) {
                                // A path counts as shown if the editor holds the path itself, its
                                // name label, one of its stereotype labels or one of its
                                // constraint labels; the constraint list may be null and is
                                // checked first.
                                IPathPresentation pathP = (IPathPresentation) p;
                                for (int j = 0; j < presentations.length; j++) {
                                    if (pathP.equals(presentations[j])
                                            || pathP.getNamePresentation().equals(presentations[j])
                                            || pathP.getStereotypePresentations().contains(presentations[j])
                                            || (pathP.getConstraintPresentations() != null
                                                    && pathP.getConstraintPresentations().contains(presentations[j]))) {
                                        isPathPresentation = true;
                                        // This break leaves only the inner loop, so later
                                        // presentations are still checked, and a class box found
                                        // afterwards still wins.
                                        break;
                                    }
                                }
                            }
                            if (isClassPresentation) {
                                break;
                            }
                        }
                    }
                }
                // Class beats path: if the editor holds both kinds, the class pane is returned.
                if (isClassPresentation) {
                    if (associationClassPaneClass == null) {
                        associationClassPaneClass = loadClassOrFail("unnamed.ClassifierTabPane");
                    }
                    return associationClassPaneClass;
                } else if (isPathPresentation) {
                    if (associationPathPaneClass == null) {
                        associationPathPaneClass = loadClassOrFail("unnamed.AssociationTabPane");
                    }
                    return associationPathPaneClass;
                }
                // When neither kind is found, the class pane is used as the fallback. This happens
                // when the editor's presentation array is null or none of the element's
                // presentations is in the editor.
                if (associationClassPaneClass == null) {
                    associationClassPaneClass = loadClassOrFail("unnamed.ClassifierTabPane");
                }
                return associationClassPaneClass;
            } else if (e instanceof EREntity) {
                if (entityPaneClass == null) {
                    entityPaneClass = loadClassOrFail("unnamed.EntityTabPane");
                }
                return entityPaneClass;
            } else if (SimpleClassifier.isDomain((UClassifier) e)) {
                if (domainClassifierPaneClass == null) {
                    domainClassifierPaneClass = loadClassOrFail("unnamed.DiagramTabbedPane");
                }
                return domainClassifierPaneClass;
            } else {
                if (classifierPaneClass == null) {
                    classifierPaneClass = loadClassOrFail("unnamed.ClassifierTabPane");
                }
                return classifierPaneClass;
            }
        } else if (e instanceof UObject) {
            // Objects and attribute links share objectPaneClass, so whichever is seen first loads
            // it for both.
            if (objectPaneClass == null) {
                objectPaneClass = loadClassOrFail("unnamed.AttributeLinkResolver");
            }
            return objectPaneClass;
        } else if (e instanceof UNodeInstance) {
            if (nodeInstancePaneClass == null) {
                nodeInstancePaneClass = loadClassOrFail("unnamed.NodeInstanceTabPane");
            }
            return nodeInstancePaneClass;
        } else if (e instanceof UComponentInstance) {
            if (componentInstancePaneClass == null) {
                componentInstancePaneClass = loadClassOrFail("unnamed.ElementTabbedPane");
            }
            return componentInstancePaneClass;
        } else if (e instanceof ULink) {
            if (linkPaneClass == null) {
                linkPaneClass = loadClassOrFail("unnamed.LinkTabbedPane");
            }
            return linkPaneClass;
        } else if (e instanceof UComment) {
            if (commentPaneClass == null) {
                commentPaneClass = loadClassOrFail("unnamed.StereotypeTabPane3");
            }

            return commentPaneClass;
        } else if (e instanceof ULinkEnd) {
            if (linkPaneClass == null) {
                linkPaneClass = loadClassOrFail("unnamed.LinkTabbedPane");
            }
            return linkPaneClass;
        } else if (e instanceof UAttribute) {
            // ER attributes are checked first. An ordinary attribute with no owner gets a separate
            // pane, and all others get the regular attribute pane.
            if (e instanceof ERAttribute) {
                if (erAttributePaneClass == null) {
                    erAttributePaneClass = loadClassOrFail("unnamed.ERAttributeTabPane");
                }
                return erAttributePaneClass;
            } else {
                // A null owner is the only thing that separates the ownerless pane from the
                // regular attribute pane.
                if (((UAttribute) e).getOwner() == null) {
                    if (ownerlessAttributePaneClass == null) {
                        ownerlessAttributePaneClass = loadClassOrFail("unnamed.OwnerlessAttributeTabPane");
                    }
                    return ownerlessAttributePaneClass;
                }
                if (attributePaneClass == null) {
                    attributePaneClass = loadClassOrFail("unnamed.AttributeTabPane");
                }
                return attributePaneClass;
            }
        } else if (e instanceof UPort) {
            if (portPaneClass == null) {
                portPaneClass = loadClassOrFail("unnamed.PortTabPane");
            }
            return portPaneClass;
        } else if (e instanceof UAttributeLink) {
            if (objectPaneClass == null) {
                objectPaneClass = loadClassOrFail("unnamed.AttributeLinkResolver");
            }
            return objectPaneClass;
        } else if (e instanceof UOperation) {
            if (operationPaneClass == null) {
                operationPaneClass = loadClassOrFail("unnamed.MethodPropertyTabs");
            }
            return operationPaneClass;
        } else if (e instanceof UAssociation) {
            // Connector, association role and ER relationship are tested in that order, before the
            // general association pane is used.
            if (e instanceof UConnector) {
                if (connectorPaneClass == null) {
                    connectorPaneClass = loadClassOrFail("unnamed.AssociationEditor");
                }
                return connectorPaneClass;
            }
            if (e instanceof UAssociationRole) {
                if (associationRolePaneClass == null) {
                    associationRolePaneClass = loadClassOrFail("unnamed.AssociationRoleTabPane");
                }
                return associationRolePaneClass;
            }
            if (e instanceof ERRelationship) {
                // ER relationships choose their pane by isMultiToMulti; ends of the same
                // relationship make the same choice below.
                if (((ERRelationship) e).isMultiToMulti()) {
                    if (manyToManyPaneClass == null) {
                        manyToManyPaneClass = loadClassOrFail("unnamed.ManyToManyRelationshipTabPane");
                    }
                    return manyToManyPaneClass;
                } else {
                    if (relationshipPaneClass == null) {
                        relationshipPaneClass = loadClassOrFail("unnamed.RelationshipPanelSet");
                    }
                    return relationshipPaneClass;
                }
            }
            if (associationPaneClass == null) {
                associationPaneClass = loadClassOrFail("unnamed.AssociationTabPane");
            }
            return associationPaneClass;
        } else if (e instanceof UAssociationEnd) {
            // Qualifiers take priority: an end with any qualifier gets the qualified pane, even if
            // it is a connector end or an ER relationship end.
            if (!((UAssociationEnd) e).getQualifiers().isEmpty()) {
                if (qualifiedAssociationEndPaneClass == null) {
                    qualifiedAssociationEndPaneClass = loadClassOrFail("unnamed.QualifiedAssociationEndTabPane");
                }
                return qualifiedAssociationEndPaneClass;
            } else if (e instanceof UConnectorEnd) {
                if (connectorPaneClass == null) {
                    connectorPaneClass = loadClassOrFail("unnamed.AssociationEditor");
                }
                return connectorPaneClass;
            } else if (e instanceof ERRelationshipEnd) {
                // The end's association is cast to ERRelationship and split by the same
                // many-to-many test as the relationship itself, so an end and its relationship
                // share one pane Class.
                ERRelationship relationship = (ERRelationship) ((ERRelationshipEnd) e).getAssociation();
                if (relationship.isMultiToMulti()) {
                    if (manyToManyPaneClass == null) {
                        manyToManyPaneClass = loadClassOrFail("unnamed.ManyToManyRelationshipTabPane");
                    }
                    return manyToManyPaneClass;
                } else {
                    if (relationshipPaneClass == null) {
                        relationshipPaneClass = loadClassOrFail("unnamed.RelationshipPanelSet");
                    }
                    return relationshipPaneClass;
                }
            } else {
                if (associationPaneClass == null) {
                    associationPaneClass = loadClassOrFail("unnamed.AssociationTabPane");
                }
                return associationPaneClass;
            }
        } else if (e instanceof UDependency) {
            if (dependencyPaneClass == null) {
                dependencyPaneClass = loadClassOrFail("unnamed.ElementPropertyTabs");
            }
            return dependencyPaneClass;
        } else if (e instanceof UGeneralization) {
            // ER subtype relationships are tested before the plain generalization pane is used.
            if (e instanceof ERSubtypeRelationship) {
                if (subtypeRelationshipPaneClass == null) {
                    subtypeRelationshipPaneClass = loadClassOrFail("unnamed.DefaultToolbar");
                }
                return subtypeRelationshipPaneClass;
            } else {
                if (generalizationPaneClass == null) {
                    generalizationPaneClass = loadClassOrFail("unnamed.ElementPropertyTabs4");
                }
                return generalizationPaneClass;
            }
        } else if (e instanceof UDiagram) {
            // Activity diagrams are recognised only inside the statechart branch, so only activity
            // diagrams that are also statechart diagrams reach the flowchart test.
            if (e instanceof UStateChartDiagram) {
                if (e instanceof UActivityDiagram) {
                    // ActivityDiagramUtil.isFlowChart separates flowchart-style activity diagrams
                    // from plain ones, and each kind has its own cache field.
                    if (ActivityDiagramUtil.isFlowChart((UDiagram) e)) {
                        if (activityDiagramPaneClass == null) {
                            activityDiagramPaneClass = loadClassOrFail("unnamed.MainTabPanel");
                        }
                        return activityDiagramPaneClass;
                    } else {
                        if (plainActivityDiagramPaneClass == null) {
                            plainActivityDiagramPaneClass = loadClassOrFail("unnamed.ActivityDiagramPane");
                        }
                        return plainActivityDiagramPaneClass;
                    }
                } else {
                    if (stateChartDiagramPaneClass == null) {
                        stateChartDiagramPaneClass = loadClassOrFail("unnamed.TemplateEditorPanel");
                    }
                    return stateChartDiagramPaneClass;
                }
            } else if (e instanceof UInteractionDiagram) {
                // Among interaction diagrams, sequence diagrams get their own pane; every other
                // interaction diagram shares one pane.
                if (e instanceof USequenceDiagram) {
                    if (sequenceDiagramPaneClass == null) {
                        sequenceDiagramPaneClass = loadClassOrFail("unnamed.MainPanel");
                    }
                    return sequenceDiagramPaneClass;
                } else {
                    if (collaborationDiagramPaneClass == null) {
                        collaborationDiagramPaneClass = loadClassOrFail("unnamed.MainTabPanel");
                    }
                    return collaborationDiagramPaneClass;
                }
            } else if (e instanceof UMindMapDiagram) {
                if (mindMapDiagramPaneClass == null) {
                    mindMapDiagramPaneClass = loadClassOrFail("unnamed.MindMapDiagramTabPane");
                }
                return mindMapDiagramPaneClass;
            } else {
                // The remaining diagrams are matched on the exact type string "ER Diagram". Any
                // other string, including null, gets the general diagram pane.
                if ("ER Diagram".equals(((UDiagram) e).getDiagramType())) {
                    if (erDiagramPaneClass == null) {
                        erDiagramPaneClass = loadClassOrFail("unnamed.ComponentMenuPanel");
                    }
                    return erDiagramPaneClass;
                } else {
                    if (diagramPaneClass == null) {
                        diagramPaneClass = loadClassOrFail("unnamed.MainTabPanel");
                    }
                    return diagramPaneClass;
                }
            }
        } else if (e instanceof UExtend) {
            if (extendPaneClass == null) {
                extendPaneClass = loadClassOrFail("unnamed.DefaultPluginSet");
            }
            return extendPaneClass;
        } else if (e instanceof UInclude) {
            if (includePaneClass == null) {
                includePaneClass = loadClassOrFail("unnamed.IncludeTabPane");
            }

            return includePaneClass;
        } else if (e instanceof UTransition) {
            UTransition transition = (UTransition) e;
            // A transition with an internal-transition owner is handled first; it shares
            // internalTransitionPaneClass with plain composite states and some actions.
            if (transition.getInternalTransitionInv() != null) {
                if (internalTransitionPaneClass == null) {
                    internalTransitionPaneClass = loadClassOrFail("unnamed.ElementSelectionPanel");
                }
                return internalTransitionPaneClass;
            } else if ((!e.getPresentations().isEmpty()) &&
                (((ITransitionPresentation) e.getPresentations().get(0)).getDiagram() instanceof UActivityDiagram)) {
                // This point is reached only when the first presentation, cast to
                // ITransitionPresentation, lies on an activity diagram; later presentations are
                // not examined.
                if (ActivityDiagramUtil.isFlowChart(e)) {
                    if (activityTransitionPaneClass == null) {
                        activityTransitionPaneClass = loadClassOrFail("unnamed.ObjectFlowTabs");
                    }
                    return activityTransitionPaneClass;
                } else {
                    if (flowTransitionPaneClass == null) {
                        flowTransitionPaneClass = loadClassOrFail("unnamed.ObjectFlowTabs");
                    }
                    return flowTransitionPaneClass;
                }
            } else {
                // Transitions with no presentations, or whose first presentation is on another
                // kind of diagram, end here.
                if (transitionPaneClass == null) {
                    transitionPaneClass = loadClassOrFail("unnamed.ObjectFlowTabs");
                }
                return transitionPaneClass;
            }
        } else if (e instanceof USimpleState) {
            // Action states are split by the same flowchart test as transitions, and object flow
            // states reuse the classifier-in-state field.
            if (e instanceof UActionState) {
                if (ActivityDiagramUtil.isFlowChart(e)) {
                    if (activityStatePaneClass == null) {
                        activityStatePaneClass = loadClassOrFail("unnamed.FlowchartProcessTabPane");
                    }
                    return activityStatePaneClass;
                } else {
                    if (actionStatePaneClass == null) {
                        actionStatePaneClass = loadClassOrFail("unnamed.ActionStateTabPane");
                    }
                    return actionStatePaneClass;
                }
            } else if (e instanceof UObjectFlowState) {
                if (classifierInStatePaneClass == null) {
                    classifierInStatePaneClass = loadClassOrFail("unnamed.ModelElementResolver");
                }

                return classifierInStatePaneClass;
            } else {
                if (simpleStatePaneClass == null) {
                    simpleStatePaneClass = loadClassOrFail("unnamed.ViewRegistry");
                }
                return simpleStatePaneClass;
            }
        } else if (e instanceof UCompositeState) {
            // USubactivityState is tested inside USubmachineState, and a composite state that is
            // neither gets the internal-transition pane.
            if (e instanceof USubmachineState) {
                if (e instanceof USubactivityState) {
                    if (subactivityStatePaneClass == null) {
                        subactivityStatePaneClass = loadClassOrFail("unnamed.DefaultToolSet");
                    }
                    return subactivityStatePaneClass;
                } else {
                    if (submachineStatePaneClass == null) {
                        submachineStatePaneClass = loadClassOrFail("unnamed.DefaultPaletteSet");
                    }
                    return submachineStatePaneClass;
                }
            } else {
                if (internalTransitionPaneClass == null) {
                    internalTransitionPaneClass = loadClassOrFail("unnamed.ElementSelectionPanel");
                }
                return internalTransitionPaneClass;
            }
        } else if (e instanceof UPartition) {
            if (partitionPaneClass == null) {
                partitionPaneClass = loadClassOrFail("unnamed.StandardPalette");
            }
            return partitionPaneClass;
        } else if (e instanceof UStubState) {
            if (stubStatePaneClass == null) {
                stubStatePaneClass = loadClassOrFail("unnamed.DefaultDiagramTools");
            }

            return stubStatePaneClass;
        } else if (e instanceof UMessage) {
            UMessage msg = (UMessage) e;
            // A message with no presentation gets no pane.
            if (!(msg.getPresentations().isEmpty())) {
                // If the first presentation is a TerminationPresentation, the result is also null,
                // and the diagram is not examined.
                if (msg.getPresentations().get(0) instanceof TerminationPresentation) {
                    return null;
                } else {
                    // For messages drawn on a sequence diagram, isReturnMsg chooses between two
                    // panes; messages on any other diagram share one pane.
                    if (((UPresentation) msg.getPresentations().get(0)).getDiagram()
                            instanceof USequenceDiagram) {
                        if (msg.isReturnMsg()) {
                            if (returnMessagePaneClass == null) {
                                returnMessagePaneClass = loadClassOrFail("unnamed.PropertyTabSet");
                            }
                            return returnMessagePaneClass;
                        } else {
                            if (messagePaneClass == null) {
                                messagePaneClass = loadClassOrFail("unnamed.ModelElementTabPane");
                            }
                            return messagePaneClass;
                        }
                    } else {
                        if (nonSequenceMessagePaneClass == null) {
                            nonSequenceMessagePaneClass = loadClassOrFail("unnamed.DiagramToolPalette");
                        }
                        return nonSequenceMessagePaneClass;
                    }
                }
            } else {
                return null;
            }
        } else if (e instanceof UParameter) {
            // Parameters reuse the operation pane and its cached field.
            if (operationPaneClass == null) {
                operationPaneClass = loadClassOrFail("unnamed.MethodPropertyTabs");
            }
            return operationPaneClass;
        } else if (e instanceof UAction) {
            UAction action = (UAction) e;
            // An action gets the internal-transition pane only when getEntryInv is not a
            // UActionState, getEffectInv is null and getMessage is null; in every other case the
            // result is null.
            if (!(action.getEntryInv() instanceof UActionState)
                    && (action.getEffectInv() == null) && (action.getMessage() == null)) {
                if (internalTransitionPaneClass == null) {
                    internalTransitionPaneClass = loadClassOrFail("unnamed.ElementSelectionPanel");
                }
                return internalTransitionPaneClass;
            } else {
                return null;
            }
        } else if (e instanceof UInteractionFragment) {
            // Only combined fragments, interaction uses and state invariants have panes; any other
            // interaction fragment drops to the final null.
            if (e instanceof UCombinedFragment) {
                if (combinedFragmentPaneClass == null) {
                    combinedFragmentPaneClass = loadClassOrFail("unnamed.ProjectViewTools");
                }

                return combinedFragmentPaneClass;
            } else if (e instanceof UInteractionUse) {
                if (interactionUsePaneClass == null) {
                    interactionUsePaneClass = loadClassOrFail("unnamed.InteractionUseTabPane");
                }

                return interactionUsePaneClass;
            } else if (e instanceof UStateInvariant) {
                if (stateInvariantPaneClass == null) {
                    stateInvariantPaneClass = loadClassOrFail("unnamed.ProjectTabSet");
                }

                return stateInvariantPaneClass;
            }
        }
        // Reached by every element type not tested above, and by null input, since instanceof is
        // false for null.
        return null;
    }
    
    /**
     * Replaces a stereotype or constraint with the single element it applies to, so the pane edits
     * that element. A list of exactly one is required: with none or several, the input is returned
     * unchanged, so a stereotype applied to two classes stays the stereotype. A constraint on an
     * interaction operand is lifted to the operand's enclosing fragment. The swap is done once and
     * the result is not resolved again. Any other element, and null, is returned as is.
     */
    public static UModelElement resolveStereotypeOrConstraint(UModelElement element){
        if (element instanceof UStereotype) {
            List elems = ((UStereotype) element).getExtendedElements();
            if (elems.size() == 1) {
                element = (UModelElement) elems.get(0);
            }
        } else if (element instanceof UConstraint) {
            List elems = ((UConstraint) element).getConstrainedElements();
            if (elems.size() == 1) {
                element = (UModelElement) elems.get(0);
                if(element instanceof UInteractionOperand){
                    element = ((UInteractionOperand)element).getEnclosingFragment();
                }
            }
        }
        return element;
    }

    /**
     * Loads and initializes a class by its fully qualified name. A missing class is rethrown as
     * NoClassDefFoundError, an unchecked Error with the same message, so getPaneClass needs no
     * handler and the failure reaches its caller. Because the assignment never happens, the cache
     * field stays null and the next call tries to load the class again.
     */
    public static Class loadClassOrFail(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Lazily filled cache of pane classes. Each field is null until its branch first loads it and
     * is reused after that. Being static, the fields are shared by every ModelPaneManager, and
     * being public, they can also be read or set from outside.
     */
    public static Class subsystemPaneClass;
    public static Class rootModelPaneClass;
    public static Class erModelPaneClass;
    public static Class packagePaneClass;
    public static Class useCasePaneClass;
    public static Class classifierRolePaneClass;
    public static Class componentPaneClass;
    public static Class artifactPaneClass;
    public static Class nodePaneClass;
    /**
     * Shared by UClassifierInState and UObjectFlowState.
     */
    public static Class classifierInStatePaneClass;
    /**
     * Used both when a class-box presentation is found and as the fallback when no presentation is
     * found.
     */
    public static Class associationClassPaneClass;
    public static Class associationPathPaneClass;
    public static Class entityPaneClass;
    public static Class domainClassifierPaneClass;
    public static Class classifierPaneClass;
    /**
     * Shared by UObject and UAttributeLink.
     */
    public static Class objectPaneClass;
    public static Class nodeInstancePaneClass;
    public static Class componentInstancePaneClass;
    /**
     * Shared by ULink and ULinkEnd.
     */
    public static Class linkPaneClass;
    public static Class commentPaneClass;
    public static Class erAttributePaneClass;
    public static Class ownerlessAttributePaneClass;
    public static Class attributePaneClass;
    public static Class portPaneClass;
    /**
     * Shared by UOperation and UParameter.
     */
    public static Class operationPaneClass;
    /**
     * Shared by UConnector and UConnectorEnd.
     */
    public static Class connectorPaneClass;
    public static Class associationRolePaneClass;
    /**
     * Shared by many-to-many ER relationships and their ends.
     */
    public static Class manyToManyPaneClass;
    public static Class relationshipPaneClass;
    /**
     * Shared by plain associations and plain association ends.
     */
    public static Class associationPaneClass;
    public static Class qualifiedAssociationEndPaneClass;
    public static Class dependencyPaneClass;
    public static Class subtypeRelationshipPaneClass;
    public static Class generalizationPaneClass;
    public static Class activityDiagramPaneClass;
    public static Class plainActivityDiagramPaneClass;
    public static Class stateChartDiagramPaneClass;
    public static Class sequenceDiagramPaneClass;
    public static Class collaborationDiagramPaneClass;
    public static Class mindMapDiagramPaneClass;
    public static Class erDiagramPaneClass;
    public static Class diagramPaneClass;
    public static Class extendPaneClass;
    public static Class includePaneClass;
    /**
     * Shared by internal transitions, composite states that are not submachine states, and actions
     * that pass the three checks.
     */
    public static Class internalTransitionPaneClass;
    public static Class activityTransitionPaneClass;
    public static Class flowTransitionPaneClass;
    public static Class transitionPaneClass;
    public static Class activityStatePaneClass;
    public static Class actionStatePaneClass;
    public static Class simpleStatePaneClass;
    public static Class subactivityStatePaneClass;
    public static Class submachineStatePaneClass;
    public static Class partitionPaneClass;
    public static Class stubStatePaneClass;
    public static Class returnMessagePaneClass;
    public static Class messagePaneClass;
    public static Class nonSequenceMessagePaneClass;
    public static Class combinedFragmentPaneClass;
    public static Class interactionUsePaneClass;
    public static Class stateInvariantPaneClass;
}
