/*
 * Supplies the Swing icons the project view shows, loading each one lazily from a property key and
 * caching it in a static field. Each getter checks its field, and on its first call passes its key
 * to loadProjectViewIcon. That method fetches the shared properties from ResourceManager once,
 * turns the key into a resource string and hands the string to IconLoader. getElementIcon picks
 * the right getter for a model element by walking an ordered instanceof chain, then flags,
 * stereotype text or diagram type strings, and returns null when nothing matches. All state is
 * static: the icon fields and the cached properties object.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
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
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Organization;
import com.fenralia.judebiz.model.RiskControlMatrix;

import javax.swing.Icon;

/**
 * ProjectView に表示するアイコン
 */
public class ProjectViewIcons {
    //--------------------------------------
    // View frame
    //--------------------------------------
    /** フレームアイコン */
    public static transient Icon frameIcon;

    //--------------------------------------
    // UML
    //--------------------------------------
    /** クラスアイコン */
    public static transient Icon classIcon;
    /** クラスメソッド IAGアイコン */
    public static transient Icon methodIcon;
    /** クラス属性値 IAGアイコン */
    public static transient Icon attributeIcon;

    /**
     * Each icon field here starts null and is filled by its matching getter on first use. Code
     * that reads a public field directly before that getter has run sees null, so go through the
     * getter.
     */
    public static transient Icon modelIcon;
    public static transient Icon subsystemIcon;
    public static transient Icon packageIcon;
    public static transient Icon classDiagramIcon;
    public static transient Icon componentDiagramIcon;
    public static transient Icon deploymentDiagramIcon;
    public static transient Icon generalizationIcon;
    public static transient Icon extendIcon;
    public static transient Icon includeIcon;
    public static transient Icon associationIcon;
    public static transient Icon dependencyIcon;
    public static transient Icon relationIcon;
    public static transient Icon interfaceIcon;
    public static transient Icon realizationIcon;
    /**
     * Private, unlike its neighbours, so code outside this class can obtain it only through
     * getUsageIcon. getElementIcon calls that getter for a UUsage with a use stereotype.
     */
    private static transient Icon usageIcon;
    public static transient Icon actorIcon;
    public static transient Icon usecaseIcon;
    public static transient Icon usecaseDiagramIcon;
    public static transient Icon projectPackageIcon;
    public static transient Icon statechartDiagramIcon;
    public static transient Icon activityDiagramIcon;
    public static transient Icon sequenceDiagramIcon;
    public static transient Icon classifierRoleIcon;
    public static transient Icon collaborationDiagramIcon;
    public static transient Icon compositeStructureDiagramIcon;
    public static transient Icon erDiagramIcon;
    public static transient Icon erRelationIdentifyIcon;
    public static transient Icon erRelationNonIdentifyIcon;
    public static transient Icon erRelationManyIcon;
    public static transient Icon controlIcon;
    public static transient Icon entityIcon;
    public static transient Icon boundaryIcon;
    public static transient Icon componentIcon;
    public static transient Icon artifactIcon;
    public static transient Icon associationClassIcon;
    public static transient Icon connectorIcon;
    public static transient Icon nodeIcon;
    public static transient Icon linkIcon;
    public static transient Icon objectIcon;
    public static transient Icon commentIcon;
    public static transient Icon textIcon;
    /**
     * Shared by plain states, by action states whose stereotype names neither signal form, and by
     * any UState not matched earlier in getElementIcon's state branch.
     */
    public static transient Icon stateIcon;
    public static transient Icon finalStateIcon;
    public static transient Icon initialStateIcon;
    public static transient Icon transitionIcon;
    public static transient Icon shallowHistoryIcon;
    public static transient Icon deepHistoryIcon;
    public static transient Icon forkIcon;
    public static transient Icon joinIcon;
    public static transient Icon mergeIcon;
    public static transient Icon decisionIcon;
    public static transient Icon stubStateIcon;
    public static transient Icon swimlaneIcon;
    public static transient Icon signalSendingIcon;
    public static transient Icon signalReceiptIcon;
    public static transient Icon objectFlowStateIcon;
    public static transient Icon messageIcon;
    public static transient Icon asynchronousMessageIcon;
    public static transient Icon createMessageIcon;
    public static transient Icon destroyMessageIcon;
    public static transient Icon returnMessageIcon;
    public static transient Icon terminationIcon;
    public static transient Icon nodeInstanceIcon;
    public static transient Icon componentInstanceIcon;

    /**
     * The two lock icons and the read-only icon are served only by their own getters.
     * getElementIcon never selects them, so the caller decides when a lock or read-only mark
     * applies.
     */
    public static transient Icon lockBlueIcon;
    public static transient Icon lockRedIcon;
    /**
     * Private like usageIcon, so getReadOnlyIcon is the only way to obtain it.
     */
    private static transient Icon readOnlyIcon;

    /**
     * Conflict icons come in four variants, existing or not and plain or selected, each with its
     * own getter. None of them is chosen by getElementIcon.
     */
    public static transient Icon conflictExistIcon;

    //--------------------------------------
    // MindMap
    //--------------------------------------
    public static transient Icon mindmapTopicIcon;
    /**
     * Like the mindmap topic icon, the hyperlink and browser icons are reached only through their
     * getters and never through getElementIcon.
     */
    public static transient Icon hyperlinkIcon;
    public static transient Icon browserIcon;
    /**
     * getElementIcon chooses these three for extension points, parameters and association ends.
     * The link-end getter reuses associationEndIcon instead of having a field of its own.
     */
    public static transient Icon extensionPointIcon;
    public static transient Icon parameterIcon;
    public static transient Icon associationEndIcon;

    public static transient Icon defaultDescriptionIcon;
    /**
     * Returned by getElementIcon for a diagram whose type string is exactly MindMap.
     */
    public static transient Icon mindmapDiagramIcon;

    public static transient Icon conflictExistSelectIcon;
    public static transient Icon conflictNoExistIcon;
    public static transient Icon conflictNoExistSelectIcon;

    //--------------------------------------
    // ビジネスフロー
    //--------------------------------------
    public static transient Icon activityClassIcon;
    /**
     * Chosen by getElementIcon for a classifier that AtlieTags marks as a sub-process, but only
     * after the activity-class test has failed.
     */
    public static transient Icon subProcessClassIcon;

    /**
     * These three diagram icons have private getters. From outside the class they can be obtained
     * only as results of getElementIcon for class or activity diagrams.
     */
    public static transient Icon activityClassDiagramIcon;
    public static transient Icon processDiagramIcon;
    public static transient Icon flowChartDiagramIcon;
    /**
     * portIcon serves UPort elements. partIcon serves association ends that are not ER
     * relationship ends.
     */
    public static transient Icon portIcon;
    public static transient Icon partIcon;
    /**
     * These mark operations that AtlieTags tags as ports. The async test runs first, so an
     * operation tagged both ways shows aPortIcon.
     */
    public static transient Icon sPortIcon;
    public static transient Icon aPortIcon;

    //--------------------------------------
    // ワークスペースのアイコン
    //--------------------------------------
    public static transient Icon adminProjectWsIcon;  // プロジェクトの管理
    public static transient Icon adminUserWsIcon;     // ユーザの管理
    public static transient Icon adminGroupWsIcon;    // グループの管理

    //--------------------------------------
    // ER
    //--------------------------------------
    public static transient Icon erModelIcon;
    /**
     * getElementIcon picks these from ER model classes and flags: model kind, domain classifiers,
     * entities, primary-key attributes and subtype relationships.
     */
    public static transient Icon erDomainModelIcon;
    public static transient Icon erDomainIcon;
    public static transient Icon erEntityIcon;
    public static transient Icon erAttributeIcon;
    public static transient Icon erPkAttributeIcon;
    public static transient Icon erSubtypeRelationshipIcon;

    //--------------------------------------
    // static members
    //--------------------------------------
    private ProjectViewIcons() {
    }

    /**
     * Resource lookup shared by every getter. It is set on the first successful
     * loadProjectViewIcon call and kept afterwards, so ResourceManager is asked again only while
     * it keeps returning null.
     */
    private static ConfigProperties viewProperties = null;

    //--------------------------------------
    // public methods
    //--------------------------------------

    /**
     * ウィンドウの枠ICONを取得します.<br>
     */
    public static Icon getFrameIcon() {
        // Checked on every call so the icon is loaded only once. If the loader gives back null,
        // the field stays null and the next call tries to load again; the other getters follow the
        // same pattern.
        if (frameIcon == null) {
            frameIcon = loadProjectViewIcon("projectview.icon.frame_icon");
        }
        return frameIcon;
    }

    public static Icon getConnectorIcon() {
        // Returned by getElementIcon for a UConnector. That test sits inside the UAssociation
        // branch, so a connector gets this icon instead of the plain association icon.
        if (connectorIcon == null) {
            connectorIcon = loadProjectViewIcon("projectview.icon.connector_icon");
        }
        return connectorIcon;
    }

    public static Icon getPartIcon() {
        // getElementIcon returns this for every UAssociationEnd reaching its association-end
        // branch that is not an ERRelationshipEnd.
        if (partIcon == null) {
            partIcon = loadProjectViewIcon("projectview.icon.part_icon");
        }
        return partIcon;
    }

    /**
     * クラスアイコンを取得します.<br>
     */
    public static Icon getClassIcon() {
        // Fallback icon for classifiers. getElementIcon returns it when no business-flow, ER or
        // subtype test and none of the five listed stereotypes applies, and also for Business and
        // RiskControlMatrix elements.
        if (classIcon == null) {
            classIcon = loadProjectViewIcon("projectview.icon.class_icon");
        }
        return classIcon;
    }

    /**
     * クラスメソッドIAGアイコンを取得します.<br>
     */
    public static Icon getMethodIcon() {
        // Used for operations that AtlieTags tags as neither an async nor a sync port.
        if (methodIcon == null) {
            methodIcon = loadProjectViewIcon("projectview.icon.method_icon");
        }
        return methodIcon;
    }

    /**
     * クラス属性値IAGアイコンを取得します.<br>
     */
    public static Icon getAttributeIcon() {
        // Used for UAttribute elements that are not ERAttribute instances; ER attributes get the
        // ER attribute or primary-key icons instead.
        if (attributeIcon == null) {
            attributeIcon = loadProjectViewIcon("projectview.icon.attribute_icon");
        }
        return attributeIcon;
    }

    /**
     * モデルアイコンを取得します.<br>
     */
    public static Icon getModelIcon() {
        // Returned for a UModel only after both the ER model and ER domain model checks on its
        // SimpleModel have failed.
        if (modelIcon == null) {
            modelIcon = loadProjectViewIcon("projectview.icon.model_icon");
        }
        return modelIcon;
    }

    public static Icon getSubsystemIcon() {
        // Chosen for a USubsystem, which getElementIcon tests inside the UPackage branch after the
        // UModel case.
        if (subsystemIcon == null) {
            subsystemIcon = loadProjectViewIcon("projectview.icon.subsystem_icon");
        }
        return subsystemIcon;
    }

    /**
     * パッケージアイコンを取得します.<br>
     */
    public static Icon getPackageIcon() {
        // Used for a UPackage that is neither a UModel nor a USubsystem, and also for Organization
        // elements.
        if (packageIcon == null) {
            packageIcon = loadProjectViewIcon("projectview.icon.package_icon");
        }
        return packageIcon;
    }

    /**
     * クラスダイアグラムアイコンを取得します.<br>
     */
    public static Icon getClassDiagramIcon() {
        if (classDiagramIcon == null) {
            // Used for class diagrams that AtlieTags does not tag as activity class diagrams.
            classDiagramIcon = loadProjectViewIcon("projectview.icon.class_diagram_icon");
        }
        return classDiagramIcon;
    }

    /**
     * コンポーネントダイアグラムアイコンを取得します.<br>
     */
    public static Icon getComponentDiagramIcon() {
        if (componentDiagramIcon == null) {
            // Selected when the diagram type string equals Component Diagram exactly.
            componentDiagramIcon = loadProjectViewIcon("projectview.icon.component_diagram_icon");
        }
        return componentDiagramIcon;
    }

    /**
     * 配置ダイアグラムアイコンを取得します.<br>
     */
    public static Icon getDeploymentDiagramIcon() {
        if (deploymentDiagramIcon == null) {
            deploymentDiagramIcon = loadProjectViewIcon("projectview.icon.deployment_diagram_icon");
        }
        return deploymentDiagramIcon;
    }

    public static Icon getGeneralizationIcon() {
        // In the relationship branch this is checked after ERSubtypeRelationship, so an ER subtype
        // relationship keeps its own icon even if it is also a generalization.
        if (generalizationIcon == null) {
            generalizationIcon = loadProjectViewIcon("projectview.icon.generalization_icon");
        }
        return generalizationIcon;
    }

    public static Icon getExtendIcon() {
        // Selected for UExtend, which is tested only after the generalization, association and
        // dependency cases inside the relationship branch.
        if (extendIcon == null) {
            extendIcon = loadProjectViewIcon("projectview.icon.extend_icon");
        }
        return extendIcon;
    }

    public static Icon getIncludeIcon() {
        // Selected for UInclude, the last relationship case; a relationship matching none of the
        // cases gets null.
        if (includeIcon == null) {
            includeIcon = loadProjectViewIcon("projectview.icon.include_icon");
        }
        return includeIcon;
    }

    public static Icon getAssociationIcon() {
        // Used for a UAssociation that is not a UConnector.
        if (associationIcon == null) {
            associationIcon = loadProjectViewIcon("projectview.icon.association_icon");
        }
        return associationIcon;
    }

    public static Icon getDependencyIcon() {
        // Fallback for any UDependency that is not a UUsage carrying a realize or use stereotype.
        if (dependencyIcon == null) {
            dependencyIcon = loadProjectViewIcon("projectview.icon.dependency_icon");
        }
        return dependencyIcon;
    }

    public static Icon getRelationIcon() {
        // Available only on request; getElementIcon does not return it.
        if (relationIcon == null) {
            relationIcon = loadProjectViewIcon("projectview.icon.relation_icon");
        }
        return relationIcon;
    }

    public static Icon getInterfaceIcon() {
        // Returned for a classifier whose stereotype text is exactly interface. The match uses
        // equals, so it is case-sensitive.
        if (interfaceIcon == null) {
            interfaceIcon = loadProjectViewIcon("projectview.icon.interface_icon");
        }
        return interfaceIcon;
    }

    public static Icon getRealizationIcon() {
        // Returned for a UUsage with a realize stereotype. That test comes before the use test, so
        // a usage matching both shows this icon.
        if (realizationIcon == null) {
            realizationIcon = loadProjectViewIcon("projectview.icon.realization_icon");
        }
        return realizationIcon;
    }

    public static Icon getUsageIcon() {
        if (usageIcon == null) {
            usageIcon = loadProjectViewIcon("projectview.icon.usage_icon");
        }
        return usageIcon;
    }

    public static Icon getActorIcon() {
        if (actorIcon == null) {
            // Chosen when the classifier's stereotype text is exactly actor and none of the
            // earlier type checks, such as UUseCase or UNode, matched.
            actorIcon = loadProjectViewIcon("projectview.icon.actor_icon");
        }
        return actorIcon;
    }

    public static Icon getUsecaseIcon() {
        if (usecaseIcon == null) {
            // Returned for UUseCase classifiers. This check comes before any stereotype case, so a
            // use case's stereotype does not change its icon.
            usecaseIcon = loadProjectViewIcon("projectview.icon.usecase_icon");
        }
        return usecaseIcon;
    }

    /**
     * ユースケース図のアイコンを返します。
     */
    public static Icon getUsecaseDiagramIcon() {
        if (usecaseDiagramIcon == null) {
            // Selected by the type string UseCase Diagram, compared with equals, so spelling and
            // case must agree exactly.
            usecaseDiagramIcon = loadProjectViewIcon("projectview.icon.usecase_diagram_icon");
        }
        return usecaseDiagramIcon;
    }

    /**
     * デフォルトの説明アイコンを取得します.<br>
     */
    public static Icon getDefaultDescriptionIcon() {
        if (defaultDescriptionIcon == null) {
            // Looked up under default_description_icon, a key without the projectview.icon. prefix
            // the other getters use, so its property entry must carry that exact name.
            defaultDescriptionIcon = loadProjectViewIcon("default_description_icon");
        }
        return defaultDescriptionIcon;
    }

    /**
     * プロジェクトアイコンを取得します.<br>
     */
    public static Icon getProjectPackageIcon() {
        if (projectPackageIcon == null) {
            // Served only through this getter; getElementIcon does not select it.
            projectPackageIcon =
                loadProjectViewIcon("projectview.icon.project_package_icon");
        }
        return projectPackageIcon;
    }

    /**
     * ステートチャート図アイコンを取得します.<br>
     */
    public static Icon getStatechartDiagramIcon() {
        if (statechartDiagramIcon == null) {
            // Selected by the exact literal StateChart Diagram, with the capital C as written.
            statechartDiagramIcon = loadProjectViewIcon("projectview.icon.statechart_diagram_icon");
        }
        return statechartDiagramIcon;
    }

    /**
     * アクティビティ図のアイコンを取得します.<br>
     */
    public static Icon getActivityDiagramIcon() {
        if (activityDiagramIcon == null) {
            // Fallback for activity diagrams that are neither flow charts nor tagged process
            // diagrams.
            activityDiagramIcon = loadProjectViewIcon("projectview.icon.activity_diagram_icon");
        }
        return activityDiagramIcon;
    }

    /**
     * シーケンス図アイコンを取得します.<br>
     */
    public static Icon getSequenceDiagramIcon() {
        if (sequenceDiagramIcon == null) {
            sequenceDiagramIcon = loadProjectViewIcon("projectview.icon.sequence_diagram_icon");
        }
        return sequenceDiagramIcon;
    }

    public static Icon getClassifierRoleIcon() {
        if (classifierRoleIcon == null) {
            // Used for UClassifierRole, checked right after UUseCase among the classifier
            // subtypes.
            classifierRoleIcon = loadProjectViewIcon("projectview.icon.classifier_role_icon");
        }
        return classifierRoleIcon;
    }

    public static Icon getCollaborationDiagramIcon() {
        if (collaborationDiagramIcon == null) {
            // Selected by the type string Collaboration Diagram.
            collaborationDiagramIcon = loadProjectViewIcon("projectview.icon.collaboration_diagram_icon");
        }
        return collaborationDiagramIcon;
    }

    /**
     * 構造図アイコンを取得します
     */
    public static Icon getCompositeStructureDiagramIcon() {
        if (compositeStructureDiagramIcon == null) {
            // Selected by the type string CompositeStructure Diagram, with no space between the
            // first two words.
            compositeStructureDiagramIcon = loadProjectViewIcon("projectview.icon.compositeStructure_diagram_icon");
        }
        return compositeStructureDiagramIcon;
    }

    public static Icon getErDiagramIcon() {
        if (erDiagramIcon == null) {
            // Selected by the type string ER Diagram.
            erDiagramIcon = loadProjectViewIcon("projectview.icon.er_diagram_icon");
        }
        return erDiagramIcon;
    }

    public static Icon getErRelationIdentifyIcon() {
        if (erRelationIdentifyIcon == null) {
            // Chosen for an ER relationship end whose relationship is identifying; that flag is
            // tested first.
            erRelationIdentifyIcon =
                loadProjectViewIcon("projectview.icon.er_relationidentify_icon");
        }
        return erRelationIdentifyIcon;
    }

    public static Icon getErRelationNonIdentifyIcon() {
        if (erRelationNonIdentifyIcon == null) {
            // The second ER end case, reached only when the relationship is not identifying.
            erRelationNonIdentifyIcon =
                loadProjectViewIcon("projectview.icon.er_relationnonidentify_icon");
        }
        return erRelationNonIdentifyIcon;
    }

    public static Icon getErRelationManyIcon() {
        if (erRelationManyIcon == null) {
            // The third ER end case, for many-to-many relationships. If none of the three flags
            // holds, getElementIcon reaches its final return of null.
            erRelationManyIcon =
                loadProjectViewIcon("projectview.icon.er_relationmany_icon");
        }
        return erRelationManyIcon;
    }

    public static Icon getControlIcon() {
        // Chosen for a classifier whose stereotype text is exactly control.
        if (controlIcon == null) {
            controlIcon = loadProjectViewIcon("projectview.icon.control_icon");
        }
        return controlIcon;
    }

    public static Icon getEntityIcon() {
        // Chosen for a classifier whose stereotype text is exactly entity. This is separate from
        // the ER entity icon, which depends on the EREntity type.
        if (entityIcon == null) {
            entityIcon = loadProjectViewIcon("projectview.icon.entity_icon");
        }
        return entityIcon;
    }

    public static Icon getBoundaryIcon() {
        // Chosen for a classifier whose stereotype text is exactly boundary.
        if (boundaryIcon == null) {
            boundaryIcon = loadProjectViewIcon("projectview.icon.boundary_icon");
        }
        return boundaryIcon;
    }

    public static Icon getNodeIcon() {
        // Returned for UNode, which is tested before UComponent and UArtifact.
        if (nodeIcon == null) {
            nodeIcon = loadProjectViewIcon("projectview.icon.node_icon");
        }
        return nodeIcon;
    }

    public static Icon getComponentIcon() {
        // Returned for UComponent classifiers that are not UNode.
        if (componentIcon == null) {
            componentIcon = loadProjectViewIcon("projectview.icon.component_icon");
        }
        return componentIcon;
    }

    public static Icon getArtifactIcon() {
        // Returned for UArtifact classifiers matched after the node and component tests.
        if (artifactIcon == null) {
            artifactIcon = loadProjectViewIcon("projectview.icon.artifact_icon");
        }
        return artifactIcon;
    }

    public static Icon getAssociationClassIcon() {
        // Returned for UAssociationClass, which is tested within the classifier branch after
        // UArtifact.
        if (associationClassIcon == null) {
            associationClassIcon = loadProjectViewIcon("projectview.icon.association_class_icon");
        }
        return associationClassIcon;
    }

    public static Icon getLinkIcon() {
        // Returned for ULink, which is tested after the whole relationship branch.
        if (linkIcon == null) {
            linkIcon = loadProjectViewIcon("projectview.icon.link_icon");
        }
        return linkIcon;
    }

    public static Icon getObjectIcon() {
        // Returned for UObject elements.
        if (objectIcon == null) {
            objectIcon = loadProjectViewIcon("projectview.icon.object_icon");
        }
        return objectIcon;
    }

    public static Icon getCommentIcon() {
        // Returned for UComment elements.
        if (commentIcon == null) {
            commentIcon = loadProjectViewIcon("projectview.icon.comment_icon");
        }
        return commentIcon;
    }

    public static Icon getTextIcon() {
        // No branch of getElementIcon returns this icon.
        if (textIcon == null) {
            textIcon = loadProjectViewIcon("projectview.icon.text_icon");
        }
        return textIcon;
    }

    public static Icon getStateIcon() {
        if (stateIcon == null) {
            stateIcon = loadProjectViewIcon("projectview.icon.state_icon");
        }
        return stateIcon;
    }

    public static Icon getFinalStateIcon() {
        // Used for UFinalState, which is tested first inside the UState branch.
        if (finalStateIcon == null) {
            finalStateIcon = loadProjectViewIcon("projectview.icon.final_state_icon");
        }
        return finalStateIcon;
    }

    public static Icon getInitialStateIcon() {
        // Used for a pseudostate of kind INITIAL, the last kind tested before null.
        if (initialStateIcon == null) {
            initialStateIcon = loadProjectViewIcon("projectview.icon.initial_state_icon");
        }
        return initialStateIcon;
    }

    public static Icon getTransitionIcon() {
        // Returned for UTransition elements.
        if (transitionIcon == null) {
            transitionIcon = loadProjectViewIcon("projectview.icon.transition_icon");
        }
        return transitionIcon;
    }

    public static Icon getShallowHistoryIcon() {
        // Used for pseudostates of kind SHALLOW_HISTORY.
        if (shallowHistoryIcon == null) {
            shallowHistoryIcon = loadProjectViewIcon("projectview.icon.shallow_history_icon");
        }
        return shallowHistoryIcon;
    }

    public static Icon getDeepHistoryIcon() {
        // Used for pseudostates of kind DEEP_HISTORY.
        if (deepHistoryIcon == null) {
            deepHistoryIcon = loadProjectViewIcon("projectview.icon.deep_history_icon");
        }
        return deepHistoryIcon;
    }

    public static Icon getForkIcon() {
        // Used for pseudostates of kind FORK.
        if (forkIcon == null) {
            forkIcon = loadProjectViewIcon("projectview.icon.fork_icon");
        }
        return forkIcon;
    }

    public static Icon getJoinIcon() {
        // Used for pseudostates of kind JOIN.
        if (joinIcon == null) {
            joinIcon = loadProjectViewIcon("projectview.icon.join_icon");
        }
        return joinIcon;
    }

    public static Icon getStubStateIcon() {
        // Returned for UStubState, which is tested near the end of the chain. A stub state that is
        // also a UState would get the state icon instead.
        if (stubStateIcon == null) {
            stubStateIcon = loadProjectViewIcon("projectview.icon.stub_state_icon");
        }
        return stubStateIcon;
    }

    public static Icon getSwimlaneIcon() {
        // Returned for UPartition elements.
        if (swimlaneIcon == null) {
            swimlaneIcon = loadProjectViewIcon("projectview.icon.swimlane_icon");
        }
        return swimlaneIcon;
    }

    public static Icon getSignalSendingIcon() {
        // Chosen for an action state whose stereotype name is exactly signal sending.
        if (signalSendingIcon == null) {
            signalSendingIcon = loadProjectViewIcon("projectview.icon.signal_sending_icon");
        }
        return signalSendingIcon;
    }

    public static Icon getSignalReceiptIcon() {
        // Chosen for an action state whose stereotype name is exactly signal receipt.
        if (signalReceiptIcon == null) {
            signalReceiptIcon = loadProjectViewIcon("projectview.icon.signal_receipt_icon");
        }
        return signalReceiptIcon;
    }

    public static Icon getComponentInstanceIcon() {
        if (componentInstanceIcon == null) {
            // Returned for UComponentInstance elements.
            componentInstanceIcon = loadProjectViewIcon(
                "projectview.icon.component_instance_icon");
        }
        return componentInstanceIcon;
    }

    public static Icon getExtensionPointIcon() {
        if (extensionPointIcon == null) {
            // Returned for UExtensionPoint elements.
            extensionPointIcon = loadProjectViewIcon(
                "projectview.icon.extension_point_icon");
        }
        return extensionPointIcon;
    }

    public static Icon getParameterIcon() {
        if (parameterIcon == null) {
            // Loaded under the key spelled prarameter_icon, so the property entry must use that
            // same spelling.
            parameterIcon = loadProjectViewIcon("projectview.icon.prarameter_icon");
        }
        return parameterIcon;
    }

    public static Icon getAssociationEndIcon() {
        if (associationEndIcon == null) {
            // Also reached through getLinkEndIcon, so both callers share this one cached icon.
            associationEndIcon = loadProjectViewIcon("projectview.icon.associationend_icon");
        }
        return associationEndIcon;
    }

    public static Icon getLinkEndIcon() {
        // Delegates instead of loading its own key, so link ends and association ends share one
        // icon, one field and one property key.
        return getAssociationEndIcon();
    }

    public static Icon getNodeInstanceIcon() {
        if (nodeInstanceIcon == null) {
            // Returned for UNodeInstance elements.
            nodeInstanceIcon = loadProjectViewIcon(
                "projectview.icon.node_instance_icon");
        }
        return nodeInstanceIcon;
    }

    public static Icon getMergeIcon() {
        if (mergeIcon == null) {
            // Used for pseudostates of kind JUNCTION.
            mergeIcon = loadProjectViewIcon("projectview.icon.merge_icon");
        }
        return mergeIcon;
    }

    public static Icon getDecisionIcon() {
        if (decisionIcon == null) {
            // Used for pseudostates of kind CHOICE.
            decisionIcon = loadProjectViewIcon("projectview.icon.decision_icon");
        }
        return decisionIcon;
    }

    public static Icon getObjectFlowStateIcon() {
        if (objectFlowStateIcon == null) {
            // Tested after UFinalState and before UActionState within the UState branch.
            objectFlowStateIcon = loadProjectViewIcon(
                "projectview.icon.object_flow_state_icon");
        }
        return objectFlowStateIcon;
    }

    public static Icon getMessageIcon() {
        if (messageIcon == null) {
            // Default message icon, used when none of the create, destroy, return, asynchronous or
            // action-type checks selects another.
            messageIcon = loadProjectViewIcon("projectview.icon.message_icon");
        }
        return messageIcon;
    }

    public static Icon getAsynchronousMessageIcon() {
        if (asynchronousMessageIcon == null) {
            // Chosen for a message whose action reports asynchronous. This is tested only after
            // the create, destroy and return flags.
            asynchronousMessageIcon = loadProjectViewIcon(
                "projectview.icon.asynchronous_message_icon");
        }
        return asynchronousMessageIcon;
    }

    public static Icon getCreateMessageIcon() {
        if (createMessageIcon == null) {
            // Chosen for a create message, the first message flag tested.
            createMessageIcon = loadProjectViewIcon(
                "projectview.icon.create_message_icon");
        }
        return createMessageIcon;
    }

    public static Icon getDestroyMessageIcon() {
        if (destroyMessageIcon == null) {
            // Chosen for a destroy message that is not also a create message.
            destroyMessageIcon = loadProjectViewIcon(
                "projectview.icon.destroy_message_icon");
        }
        return destroyMessageIcon;
    }

    public static Icon getReturnMessageIcon() {
        if (returnMessageIcon == null) {
            // Chosen for a return message after the create and destroy flags fail.
            returnMessageIcon = loadProjectViewIcon(
                "projectview.icon.return_message_icon");
        }
        return returnMessageIcon;
    }

    public static Icon getTerminationIcon() {
        if (terminationIcon == null) {
            // Chosen when the message action's type equals 4. The asynchronous check comes first,
            // so an asynchronous action never gets this icon.
            terminationIcon = loadProjectViewIcon(
                "projectview.icon.termination_icon");
        }
        return terminationIcon;
    }

    public static Icon getLockBlueIcon() {
        if (lockBlueIcon == null) {
            // Blue lock icon, served only by this getter.
            lockBlueIcon = loadProjectViewIcon("projectview.icon.lock_blue_icon");
        }
        return lockBlueIcon;
    }

    public static Icon getLockRedIcon() {
        if (lockRedIcon == null) {
            // Red lock icon, served only by this getter.
            lockRedIcon = loadProjectViewIcon("projectview.icon.lock_red_icon");
        }
        return lockRedIcon;
    }

    public static Icon getReadOnlyIcon() {
        if (readOnlyIcon == null) {
            // Cached in the private readOnlyIcon field.
            readOnlyIcon = loadProjectViewIcon("projectview.icon.read_only_icon");
        }
        return readOnlyIcon;
    }

    public static Icon getAdminProjectWsIcon() {
        if (adminProjectWsIcon == null) {
            // Workspace admin icon for projects; getElementIcon does not select it.
            adminProjectWsIcon = loadProjectViewIcon("projectview.icon.admin_project_ws_icon");
        }
        return adminProjectWsIcon;
    }

    public static Icon getAdminUserWsIcon() {
        if (adminUserWsIcon == null) {
            // Workspace admin icon for users; getElementIcon does not select it.
            adminUserWsIcon = loadProjectViewIcon("projectview.icon.admin_user_ws_icon");
        }
        return adminUserWsIcon;
    }

    public static Icon getAdminGroupWsIcon() {
        if (adminGroupWsIcon == null) {
            // Workspace admin icon for groups; getElementIcon does not select it.
            adminGroupWsIcon = loadProjectViewIcon("projectview.icon.admin_group_ws_icon");
        }
        return adminGroupWsIcon;
    }

    /**
     * プロパティキーからアイコンを読み込みます。
     * @param key プロパティキー
     */
    public static Icon loadProjectViewIcon(String key) {
        // The properties are fetched once and reused by every later call. Because of the null
        // test, a failed lookup is tried again the next time any icon is requested.
        if (viewProperties == null) {
            // 共通リソースからプロジェクトビューのリソースを取得する。
            viewProperties = ResourceManager.getInstance();

            // With no properties available, the error is first shown to the user through
            // MessageView and then raised as an unchecked RuntimeException. A getter call can
            // therefore throw instead of returning null.
            if (viewProperties == null) {
                MessageView.showError("app", "no_project_view_property.message");
                throw new RuntimeException(
                    "resource for project view was not found");
            }
        }

        // Resolves the key to its property value and loads an icon from that value. The result is
        // not cached here, so caching happens only in the getters, and direct callers reload on
        // every call.
        return IconLoader.loadImageIcon(viewProperties.getString(key));
    }

    /**
     * UMLの要素に対応するアイコンを返します。
     */
    public static Icon getElementIcon(UElement element) {
        // UPackage, USubsystem
        if (element instanceof UPackage) {
            // UModel is tested inside the UPackage branch before USubsystem, so a model always
            // gets one of the three model icons and never the package or subsystem icon.
            if (element instanceof UModel) {
                // ER Model
                SimpleModel simpleUml =
                    (SimpleModel) SimpleUmlUtil.getSimpleUml(element);
                // The element is viewed as a SimpleModel to read its ER flags. The ER model test
                // runs before the ER domain model test, so a model flagged both ways shows the ER
                // model icon.
                if (simpleUml.isERModel()) {
                    return getErModelIcon();
                }

                // ER Domain Model
                if (simpleUml.isERDomainModel()) {
                    return getErDomainModelIcon();
                }

                // Model
                return getModelIcon();
            } else if (element instanceof USubsystem) {
                return getSubsystemIcon();
            }

            // 通常パッケージ
            return getPackageIcon();

            // UClassifier
        } else if (element instanceof UClassifier) {
            // ビジネスフロー: アクティビティクラス
            if (AtlieTags.isActivityClass((UClassifier) element)) {
                // Business-flow tags are checked before the ER domain test and every UML subtype
                // test, so a tagged classifier shows its business-flow icon whatever its type or
                // stereotype.
                return getActivityClassIcon();
            } else if (AtlieTags.isSubProcess((UClassifier) element)) {
                return getSubProcessClassIcon();
            }

            // ER Domain
            if (SimpleClassifier.isDomain((UClassifier) element)) {
                // ER domains are recognised through SimpleClassifier before any classifier subtype
                // check.
                return getErDomainIcon();
            }

            // その他
            UStereotype stereotype = ((UModelElement) element).getStereotype();
            // The subtype cases below are ordered. The stereotype is read beforehand but used only
            // when none of UUseCase, UClassifierRole, UNode, UComponent, UArtifact,
            // UAssociationClass or EREntity matches.
            if (element instanceof UUseCase) {
                return getUsecaseIcon();
            } else if (element instanceof UClassifierRole) {
                return getClassifierRoleIcon();
            } else if (element instanceof UNode) {
                return getNodeIcon();
            } else if (element instanceof UComponent) {
                return getComponentIcon();
            } else if (element instanceof UArtifact) {
                return getArtifactIcon();
            } else if (element instanceof UAssociationClass) {
                return getAssociationClassIcon();
            } else if (element instanceof EREntity) {
                return getErEntityIcon();
            } else if (stereotype != null) {
                if (stereotype.toString().equals("interface")) {
                    return getInterfaceIcon();
                } else if (stereotype.toString().equals("actor")) {
                    return getActorIcon();
                } else if (stereotype.toString().equals("control")) {
                    return getControlIcon();
                } else if (stereotype.toString().equals("entity")) {
                    return getEntityIcon();
                } else if (stereotype.toString().equals("boundary")) {
                    return getBoundaryIcon();
                } else {
                    return getClassIcon();
                }
            } else {
                // A classifier with no stereotype and no matching subtype gets the class icon.
                return getClassIcon();
            }

            // UAttribute
        } else if (element instanceof UAttribute) {
            // An ERAttribute shows the primary-key icon when isPrimaryKey holds and the plain ER
            // attribute icon otherwise.
            if (element instanceof ERAttribute) {
                if (((ERAttribute) element).isPrimaryKey()) {
                    return getErPkAttributeIcon();
                } else {
                    return getErAttributeIcon();
                }
            } else {
                return getAttributeIcon();
            }

        } else if (element instanceof UPort) {
            // Ports are tested before association ends.
            return getPortIcon();

        } else if (element instanceof UAssociationEnd) {
            // ER Relationship End
            if (element instanceof ERRelationshipEnd) {
                // The end's association is cast to ERRelationship, so an ER relationship end must
                // belong to an ERRelationship to get this far.
                ERRelationshipEnd relationshipEnd = (ERRelationshipEnd) element;
                ERRelationship relationship =
                    (ERRelationship) relationshipEnd.getAssociation();
                // The identifying, non-identifying and many-to-many flags are tested in that
                // order, and the first true flag decides the icon.
                if (relationship.isIdentifying()) {
                    return getErRelationIdentifyIcon();

                } else if (relationship.isNonIdentifying()) {
                    return getErRelationNonIdentifyIcon();

                } else if (relationship.isMultiToMulti()) {
                    return getErRelationManyIcon();
                }

                // 通常の関連役割
            } else {
                // Every other association end reaching this branch shows the part icon.
                return getPartIcon();
            }

        } else if (element instanceof UOperation) {
            // The async port tag is tested before the sync port tag; an operation with neither tag
            // gets the method icon.
            if (AtlieTags.isAsyncPort((UOperation) element)) {
                return getAPortIcon();
            } else if (AtlieTags.isSyncPort((UOperation) element)) {
                return getSPortIcon();
            } else {
                return getMethodIcon();
            }

        } else if (element instanceof UDiagram) {
            // Diagram kinds are told apart by exact string comparison of getDiagramType. A null
            // type, or a type not listed, gives no icon.
            String diagramType = ((UDiagram) element).getDiagramType();
            if (diagramType == null) {
                return null;
            } else if (diagramType.equals("UseCase Diagram")) {
                return getUsecaseDiagramIcon();
            } else if (diagramType.equals("Class Diagram")) {
                // Class diagrams split further on an AtlieTags check into activity class diagrams
                // and ordinary ones.
                if (AtlieTags.isActivityClassDiagram((UDiagram) element)) {
                    return getActivityClassDiagramIcon();
                } else {
                    return getClassDiagramIcon();
                }
            } else if (diagramType.equals("Component Diagram")) {
                return getComponentDiagramIcon();
            } else if (diagramType.equals("Deployment Diagram")) {
                return getDeploymentDiagramIcon();
            } else if (diagramType.equals("StateChart Diagram")) {
                return getStatechartDiagramIcon();
            } else if (diagramType.equals("Activity Diagram")) {
                // An activity diagram is checked for a flow chart first, then for a process
                // diagram tag, and otherwise falls back to the activity diagram icon.
                if (ActivityDiagramUtil.isFlowChart((UDiagram) element)) {
                    return getFlowChartDiagramIcon();
                } else if (AtlieTags.isProcessDiagram((UDiagram) element)) {
                    return getProcessDiagramIcon();
                } else {
                    return getActivityDiagramIcon();
                }
            } else if (diagramType.equals("Sequence Diagram")) {
                return getSequenceDiagramIcon();
            } else if (diagramType.equals("Collaboration Diagram")) {
                return getCollaborationDiagramIcon();
            } else if (diagramType.equals("CompositeStructure Diagram")) {
                return getCompositeStructureDiagramIcon();
            } else if (diagramType.equals("ER Diagram")) {
                return getErDiagramIcon();
            } else if (diagramType.equals("MindMap")) {
                return getMindmapDiagramIcon();
            } else {
                return null;
            }

        } else if (element instanceof URelationship) {
            // Within relationships the order is ERSubtypeRelationship, generalization,
            // association, dependency, extend, then include; anything else returns null.
            if (element instanceof ERSubtypeRelationship) {
                return getErSubtypeRelationshipIcon();

            } else if (element instanceof UGeneralization) {
                return getGeneralizationIcon();

            } else if (element instanceof UAssociation) {
                if (element instanceof UConnector) {
                    return getConnectorIcon();
                } else {
                    return getAssociationIcon();
                }

            } else if (element instanceof UDependency) {
                // Both usage cases need the element to be a UUsage. For example, a UUsage with
                // neither stereotype falls to the dependency icon, as does every dependency that
                // is not a usage.
                if (element instanceof UUsage
                    && StereotypeUtils.isRealizeStereotype((UUsage) element)) {
                    return getRealizationIcon();
                } else if (element instanceof UUsage
                    && StereotypeUtils.isUseStereotype((UUsage) element)) {
                    return getUsageIcon();
                } else {
                    return getDependencyIcon();
                }
            } else if (element instanceof UExtend) {
                return getExtendIcon();
            } else if (element instanceof UInclude) {
                return getIncludeIcon();
            } else {
                return null;
            }

        } else if (element instanceof ULink) {
            // Links, link ends, objects and comments are matched after relationships, each with a
            // single fixed icon.
            return getLinkIcon();
        } else if (element instanceof ULinkEnd) {
            return getLinkEndIcon();
        } else if (element instanceof UObject) {
            return getObjectIcon();
        } else if (element instanceof UComment) {
            return getCommentIcon();
        } else if (element instanceof UState) {
            // Inside states the order is final state, object flow state, action state, then the
            // plain state icon for anything else.
            if (element instanceof UFinalState) {
                return getFinalStateIcon();
            } else if (element instanceof UObjectFlowState) {
                return getObjectFlowStateIcon();
            } else if (element instanceof UActionState) {
                UStereotype stereotype =
                    ((UActionState) element).getStereotype();
                // With no stereotype, the name falls back to a value that matches neither signal
                // label, so such an action state shows the state icon.
                String signalName = stereotype == null ? "" : stereotype
                    .getNameString();
                // Signal names must match exactly, including the space, as in signal receipt.
                if ("signal receipt".equals(signalName)) {
                    return getSignalReceiptIcon();
                } else if ("signal sending".equals(signalName)) {
                    return getSignalSendingIcon();
                } else {
                    return getStateIcon();
                }
            } else {
                return getStateIcon();
            }
        } else if (element instanceof UTransition) {
            return getTransitionIcon();
        } else if (element instanceof UPseudostate) {
            // Kinds are compared with equals against the UPseudostateKind constants. JUNCTION maps
            // to the merge icon and CHOICE to the decision icon, and a kind not listed yields
            // null.
            UPseudostateKind kind = ((UPseudostate) element).getKind();
            if (kind.equals(UPseudostateKind.SHALLOW_HISTORY)) {
                return getShallowHistoryIcon();
            } else if (kind.equals(UPseudostateKind.DEEP_HISTORY)) {
                return getDeepHistoryIcon();
            } else if (kind.equals(UPseudostateKind.FORK)) {
                return getForkIcon();
            } else if (kind.equals(UPseudostateKind.JOIN)) {
                return getJoinIcon();
            } else if (kind.equals(UPseudostateKind.JUNCTION)) {
                return getMergeIcon();
            } else if (kind.equals(UPseudostateKind.CHOICE)) {
                return getDecisionIcon();
            } else if (kind.equals(UPseudostateKind.INITIAL)) {
                return getInitialStateIcon();
            } else {
                return null;
            }
        } else if (element instanceof UPartition) {
            return getSwimlaneIcon();
        } else if (element instanceof UMessage) {
            // Message flags are tested in order: create, destroy, return, then the action's
            // asynchronous flag and its action type. The first matching case decides the icon.
            UMessage message = (UMessage) element;
            if (message.isCreateMsg()) {
                return getCreateMessageIcon();
            } else if (message.isDestroyMsg()) {
                return getDestroyMessageIcon();
            } else if (message.isReturnMsg()) {
                return getReturnMessageIcon();
            } else if (message.getAction().isAsynchronous()) {
                return getAsynchronousMessageIcon();
            } else if (message.getAction().getActionType() == 4) {
                // 終了メッセージ
                return getTerminationIcon();
            } else {
                return getMessageIcon();
            }
        } else if (element instanceof UStubState) {
            // Returned for UStubState elements that reach this late point in the chain.
            return getStubStateIcon();
        } else if (element instanceof UNodeInstance) {
            return getNodeInstanceIcon();
        } else if (element instanceof UComponentInstance) {
            return getComponentInstanceIcon();
        } else if (element instanceof UExtensionPoint) {
            return getExtensionPointIcon();
        } else if (element instanceof UParameter) {
            return getParameterIcon();
        } else if (element instanceof UAssociationEnd) {
            return getAssociationEndIcon();

        } else if (element instanceof Organization) {
            // Business-model elements reuse UML icons: an Organization shows the package icon,
            // while Business and RiskControlMatrix show the class icon.
            return getPackageIcon();
        } else if (element instanceof Business) {
            return getClassIcon();
        } else if (element instanceof RiskControlMatrix) {
            return getClassIcon();
        }
        // Null means no case matched, including any element type outside this chain, so callers
        // must allow for a missing icon.
        return null;
    }

    private static Icon getActivityClassDiagramIcon() {
        // Private, so only getElementIcon's class diagram branch reaches this icon.
        if (activityClassDiagramIcon == null) {
            activityClassDiagramIcon =
                loadProjectViewIcon("projectview.icon.activity_class_diagram_icon");
        }
        return activityClassDiagramIcon;
    }

    private static Icon getProcessDiagramIcon() {
        // Private; returned for activity diagrams that are tagged as process diagrams but are not
        // flow charts.
        if (processDiagramIcon == null) {
            processDiagramIcon =
                loadProjectViewIcon("projectview.icon.process_diagram_icon");
        }
        return processDiagramIcon;
    }

    private static Icon getFlowChartDiagramIcon() {
        // Private; flow chart detection by ActivityDiagramUtil takes precedence over the process
        // diagram tag.
        if (flowChartDiagramIcon == null) {
            flowChartDiagramIcon =
                loadProjectViewIcon("projectview.icon.flow_chart_diagram_icon");
        }
        return flowChartDiagramIcon;
    }

    // ビジネスフロー: アクティビティクラス
    private static Icon getActivityClassIcon() {
        // Private; getElementIcon asks for it before any other classifier test when AtlieTags
        // marks the classifier as an activity class.
        if (activityClassIcon == null) {
            activityClassIcon = loadProjectViewIcon(
                "projectview.icon.activity_class_icon");

        }
        return activityClassIcon;
    }

    private static Icon getSubProcessClassIcon() {
        // Private; reached only when the classifier is a sub-process and not an activity class.
        if (subProcessClassIcon == null) {
            subProcessClassIcon =
                loadProjectViewIcon(
                    "projectview.icon.sub_process_class_icon");
        }
        return subProcessClassIcon;
    }

    private static Icon getPortIcon() {
        // Private; returned for every UPort, which is tested before association ends.
        if (portIcon == null) {
            portIcon = loadProjectViewIcon("projectview.icon.port_icon");
        }
        return portIcon;
    }

    private static Icon getSPortIcon() {
        // Private; returned for operations tagged as sync ports but not async ports.
        if (sPortIcon == null) {
            sPortIcon = loadProjectViewIcon("projectview.icon.s_port_icon");
        }
        return sPortIcon;
    }

    private static Icon getAPortIcon() {
        // Private; returned for operations tagged as async ports.
        if (aPortIcon == null) {
            aPortIcon = loadProjectViewIcon("projectview.icon.a_port_icon");
        }
        return aPortIcon;
    }

    /**
     * 競合が存在するアイコンを取得します.<br>
     */
    public static Icon getConflictExistIcon() {
        // Plain variant for an existing conflict; the selected variant has its own key and field.
        if (conflictExistIcon == null) {
            conflictExistIcon = loadProjectViewIcon("projectview.icon.conflict_exist_icon");
        }
        return conflictExistIcon;
    }

    /**
     * 選択状態の競合が存在するアイコンを取得します.<br>
     */
    public static Icon getConflictExistSelectIcon() {
        // Selected variant for an existing conflict, cached separately from the plain one.
        if (conflictExistSelectIcon == null) {
            conflictExistSelectIcon = loadProjectViewIcon("projectview.icon.conflict_exist_select_icon");
        }
        return conflictExistSelectIcon;
    }

    /**
     * 競合が存在しないアイコンを取得します.<br>
     */
    public static Icon getConflictNoExistIcon() {
        // Plain variant for no conflict.
        if (conflictNoExistIcon == null) {
            conflictNoExistIcon = loadProjectViewIcon("projectview.icon.conflict_no_exist_icon");
        }
        return conflictNoExistIcon;
    }

    /**
     * 選択状態の競合が存在しないアイコンを取得します.<br>
     */
    public static Icon getConflictNoExistSelectIcon() {
        // Selected variant for no conflict.
        if (conflictNoExistSelectIcon == null) {
            conflictNoExistSelectIcon = loadProjectViewIcon("projectview.icon.conflict_no_exist_select_icon");
        }
        return conflictNoExistSelectIcon;
    }

    /**
     * マインドマップ図アイコンを取得します.<br>
     */
    public static Icon getMindmapDiagramIcon() {
        if (mindmapDiagramIcon == null) {
            // Also returned by getElementIcon for diagrams of type MindMap.
            mindmapDiagramIcon = loadProjectViewIcon("projectview.icon.mindmap_diagram_icon");
        }
        return mindmapDiagramIcon;
    }

    /**
     * マインドマップ・トピックアイコンを取得します.<br>
     */
    public static Icon getMindmapTopicIcon() {
        if (mindmapTopicIcon == null) {
            // Served only by this getter; getElementIcon does not return it.
            mindmapTopicIcon = loadProjectViewIcon("projectview.icon.mindmap_topic_icon");
        }
        return mindmapTopicIcon;
    }

    /**
     * ハイパーリンクアイコンを取得します.<br>
     */
    public static Icon getHyperlinkIcon() {
        if (hyperlinkIcon == null) {
            // Served only by this getter.
            hyperlinkIcon = loadProjectViewIcon("projectview.icon.hyperlink_icon");
        }
        return hyperlinkIcon;
    }

    /**
     * ブラウザアイコンを取得します.<br>
     */
    public static Icon getBrowserIcon() {
        if (browserIcon == null) {
            // Served only by this getter.
            browserIcon = loadProjectViewIcon("projectview.icon.browser_icon");
        }
        return browserIcon;
    }

    /**
     * ERモデルのアイコンを取得します。
     */
    public static Icon getErModelIcon() {
        if (erModelIcon == null) {
            // Returned for a UModel whose SimpleModel reports an ER model.
            erModelIcon = loadProjectViewIcon("projectview.icon.ermodel_icon");
        }
        return erModelIcon;
    }

    /**
     * ERドメインモデルのアイコンを取得します。
     */
    public static Icon getErDomainModelIcon() {
        if (erDomainModelIcon == null) {
            // Returned for a UModel that is an ER domain model but not an ER model.
            erDomainModelIcon =
                loadProjectViewIcon("projectview.icon.erdomainmodel_icon");
        }
        return erDomainModelIcon;
    }

    /**
     * ERドメインのアイコンを取得します。
     */
    public static Icon getErDomainIcon() {
        if (erDomainIcon == null) {
            // Returned for a classifier that SimpleClassifier.isDomain accepts, once the
            // business-flow tags have not matched.
            erDomainIcon = loadProjectViewIcon("projectview.icon.erdomain_icon");
        }
        return erDomainIcon;
    }

    /**
     * ERエンティティのアイコンを取得します。
     */
    public static Icon getErEntityIcon() {
        if (erEntityIcon == null) {
            // Returned for EREntity classifiers. This is checked after the UML classifier subtypes
            // but before stereotypes.
            erEntityIcon = loadProjectViewIcon("projectview.icon.erentity_icon");
        }
        return erEntityIcon;
    }

    /**
     * ER属性のアイコンを取得します。
     */
    public static Icon getErAttributeIcon() {
        if (erAttributeIcon == null) {
            // Returned for an ERAttribute that is not a primary key.
            erAttributeIcon =
                loadProjectViewIcon("projectview.icon.erattribute_icon");
        }
        return erAttributeIcon;
    }

    /**
     * ER主キー属性のアイコンを取得します。
     */
    public static Icon getErPkAttributeIcon() {
        if (erPkAttributeIcon == null) {
            // Returned for an ERAttribute whose isPrimaryKey holds.
            erPkAttributeIcon =
                loadProjectViewIcon("projectview.icon.erpkattribute_icon");
        }
        return erPkAttributeIcon;
    }

    /**
     * The icon of a ER subtype relationship.
     */
    public static Icon getErSubtypeRelationshipIcon() {
        if (erSubtypeRelationshipIcon == null) {
            // Returned for ERSubtypeRelationship, the first case tested within the relationship
            // branch.
            erSubtypeRelationshipIcon =
                loadProjectViewIcon("projectview.icon.er_subtype_relationship_icon");
        }
        return erSubtypeRelationshipIcon;
    }
}
