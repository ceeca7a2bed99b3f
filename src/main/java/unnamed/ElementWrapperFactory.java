/*
 * Turns elements of the internal UML and ER model into IElement adapters of the API model, keeping
 * one adapter per element id. wrap checks the cache, then hands model elements to
 * wrapModelElement, whose chain of instanceof tests picks the adapter class. Small helpers split
 * classifiers, associations, attributes, generalizations, packages and dependencies further. ER
 * variants are told apart from plain UML by the static tests of SimpleModel, SimplePackage and
 * SimpleClassifier. Only non-null results are cached, and the cache lives in one shared instance
 * until clearCache empties it.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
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
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.IMultiplicityRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElementWrapperFactory {

    /**
     * Maps an element id to the adapter made for it; any element with an equal id gets that same
     * adapter back, and entries stay until clearCache.
     */
    private Map wrapperCache = new HashMap();

    /**
     * Created eagerly when the class loads, and the private constructor leaves getInstance as the
     * only way to reach the shared cache.
     */
    private static ElementWrapperFactory instance = new ElementWrapperFactory();

    private ElementWrapperFactory() {
    }

    public static ElementWrapperFactory getInstance() {
        return instance;
    }

    /**
     * After this, wrap builds new adapters, so wrappers handed out earlier are no longer the ones
     * returned for the same ids.
     */
    public void clearCache() {
        wrapperCache.clear();
    }

    /**
     * Returns null for null input, for elements that are not UModelElement, and for model elements
     * that no branch of wrapModelElement covers.
     */
    public IElement wrap(UElement element) {
        if (element == null) {
            return null;
        }
        // Lookup is by id, not by object identity, so a second UElement instance with the same id
        // gets the cached adapter.
        IElement result = (IElement) wrapperCache.get(element.getId());
        if (result != null) {
            return result;
        }
        // UTaggedValue is itself a UModelElement, so it has to be tested first.
        if (element instanceof UTaggedValue) {
            result = new TaggedValueAdapter((UTaggedValue) element);
        } else if (element instanceof UModelElement) {
            result = wrapModelElement((UModelElement) element);
        }
        // Null results are not stored, so an element that maps to no adapter, such as a component,
        // runs through the type tests again on every call.
        if (result != null) {
            wrapperCache.put(element.getId(), result);
        }
        return result;
    }

    /**
     * The output has the same size and order as the input, with null in each slot whose element
     * wraps to null. The list must hold only UElement objects or the cast throws
     * ClassCastException, and a null list throws NullPointerException.
     */
    public List wrapList(List elements) {
        List result = new ArrayList();
        for (int i = 0; i < elements.size(); i++) {
            UElement e = (UElement) elements.get(i);
            // getInstance() returns this same singleton, so each element goes through the shared
            // cache.
            result.add(ElementWrapperFactory.getInstance().wrap(e));
        }
        return result;
    }

    /**
     * The first matching branch wins, so the order of the tests decides the adapter for an element
     * that matches several types. For example, a non-ER package takes the first branch, while an
     * ER model or ER sub-package skips it and is handled far below by wrapPackage.
     */
    private IElement wrapModelElement(UModelElement target) {
        IElement result = null;
        if (target instanceof UPackage && !isERModel((UPackage) target) && !isERSubPackage((UPackage) target)) {
            result = wrapPackageElement(target);
        } else if (target instanceof UClassifierRole) {
            result = new LifelineImpl((UClassifierRole) target);
        } else if (target instanceof UClassifier) {
            result = wrapClassifier(target);
        } else if (target instanceof UAssociation) {
            result = wrapAssociation(target);
        } else if (target instanceof UGeneralization) {
            result = wrapGeneralization(target);
        } else if (target instanceof UDependency) {
            result = wrapUsageOrDependency(target);
        } else if (target instanceof UExtend) {
            result = new ExtendAdapter((UExtend) target);
        } else if (target instanceof UInclude) {
            result = new UseCaseInclude((UInclude) target);
        } else if (target instanceof UAttribute) {
            result = wrapAttribute(target);
        } else if (target instanceof UAssociationEnd) {
            result = new AttributeAdapter((UAssociationEnd) target);
        } else if (target instanceof UOperation) {
            result = new OperationImpl((UOperation) target);
        } else if (target instanceof UParameter) {
            result = new ParameterImpl((UParameter) target);
        } else if (target instanceof UComment) {
            result = new CommentModel((UComment) target);
        } else if (target instanceof UConstraint) {
            result = new ConstraintAdapter((UConstraint) target);
        } else if (target instanceof UExtensionPoint) {
            result = new ExtensionPointWrapper((UExtensionPoint) target);
        } else if (target instanceof UActivityGraph) {
            result = new ActivityAdapter((UActivityGraph) target);
        } else if (target instanceof UPartition) {
            result = new PartitionAdapter((UPartition) target);
        } else if (target instanceof UActionState || target instanceof USubactivityState) {
            result = new SubactivityAction((UStateVertex) target);
        } else if (target instanceof UFinalState && hasActivityDiagramPresentation(target)) {
            result = new ControlNodeAdapter((UFinalState) target);
        } else if (target instanceof UPseudostate && hasActivityDiagramPresentation(target)) {
            result = new ControlNodeAdapter((UPseudostate) target);
        } else if (target instanceof UObjectFlowState) {
            result = new ObjectNodeAdapter((UObjectFlowState) target);
        } else if (target instanceof UTransition && hasActivityDiagramPresentation(target)) {
            result = new TransitionFlow((UTransition) target);
        } else if (target instanceof UActivityDiagram) {
            result = new ActivityDiagramWrapper((UActivityDiagram) target);
        } else if (target instanceof UMindMapDiagram) {
            result = new MindMapDiagramAdapter((UMindMapDiagram) target);
        } else if (target instanceof UInteraction) {
            result = new InteractionAdapter((UInteraction) target);
        } else if (target instanceof UMessage) {
            result = new MessageAdapter((UMessage) target);
        } else if (target instanceof UCombinedFragment) {
            result = new CombinedFragment((UCombinedFragment) target);
        } else if (target instanceof UStateInvariant) {
            result = new StateInvariantWrapper((UStateInvariant) target);
        } else if (target instanceof UInteractionUse) {
            result = new InteractionUseWrapper((UInteractionUse) target);
        } else if (target instanceof UInteractionOperand) {
            result = new InteractionOperandAdapter((UInteractionOperand) target);
        } else if (target instanceof UGate) {
            result = new GateMessageAdapter((UGate) target);
        } else if (target instanceof USequenceDiagram) {
            result = new SequenceDiagramAdapter((USequenceDiagram) target);
        } else if (target instanceof UPackage && (isERModel((UPackage) target) || isERSubPackage((UPackage) target))) {
            result = wrapPackage(target);
        } else if (target instanceof UDiagram) {
            if("Class Diagram".equals(((UDiagram) target).getDiagramType())) {
                result = new ClassDiagramAdapter((UDiagram) target);
            } else if("UseCase Diagram".equals(((UDiagram) target).getDiagramType())) {
                result = new UseCaseDiagramAdapter((UDiagram) target);
            } else if("ER Diagram".equals(((UDiagram) target).getDiagramType())) {
                result = new ERDiagramAdapter((UDiagram) target);
            }
        }
        return result;
    }

    /**
     * Only the first entry of getPresentations() is checked. A null or empty list gives false, so
     * an element with no presentation is never treated as an activity node.
     */
    private boolean hasActivityDiagramPresentation(UModelElement target) {
        if (target.getPresentations() == null || target.getPresentations().isEmpty()) {
            return false;
        }
        return ((IUPresentation) target.getPresentations().get(0)).getDiagram() instanceof UActivityDiagram;
    }

    /**
     * UUsage is tested first so that usages get UsageWrapper. Anything else is cast to
     * UDependency, which wrapModelElement has already checked before calling.
     */
    private IElement wrapUsageOrDependency(UModelElement target) {
        NamedElementAdapter result = null;
        if (target instanceof UUsage) {
            result = new UsageWrapper((UUsage) target);
        } else {
            result = new DependencyAdapter((UDependency) target);
        }
        return result;
    }

    /**
     * Both this method and wrapClassifier map UAssociationClass to AssociationClassAdapter, so an
     * association class gets the same kind of adapter whichever branch reaches it.
     */
    private IElement wrapAssociation(UElement element) {
        NamedElementAdapter result = null;
        if (element instanceof UAssociationClass) {
            result = new AssociationClassAdapter((UAssociationClass) element);
        } else if (element instanceof ERRelationship) {
            result = new ERRelationshipWrapper((ERRelationship) element);
        } else {
            result = new AssociationAdapter((UAssociation) element);
        }
        return result;
    }

    /**
     * Tests run from specific to general: association class, use case, component or artifact, ER
     * entity, ER domain, ER data type, and finally ClassAdapter for any other classifier.
     */
    private IElement wrapClassifier(UElement element) {
        NamedElementAdapter result = null;
        if (element instanceof UAssociationClass) {
            result = new AssociationClassAdapter((UAssociationClass) element);
        } else if (element instanceof UUseCase) {
            result = new UseCaseAdapter((UUseCase) element);
        } else if (element instanceof UComponent || element instanceof UArtifact) {
            // Components and artifacts get no adapter, so wrap returns null for them and caches
            // nothing.
            result = null;
        } else if (element instanceof EREntity) {
            result = new EREntityAdapter((EREntity) element);
        } else if (isDomain(element)) {
            result = new ERDomainAdapter((UClassifier) element);
        } else if (isERDataType(element)) {
            result = new ErDatatypeAdapter((UClassifier) element);
        } else {
            result = new ClassAdapter((UClassifier) element);
        }
        return result;
    }

    /**
     * ERAttribute is checked before the UAttribute fallback; association ends are wrapped directly
     * by wrapModelElement and never reach here.
     */
    private IElement wrapAttribute(UElement element) {
        NamedElementAdapter result = null;
        if (element instanceof ERAttribute) {
            result = new ERAttributeAdapter((ERAttribute) element);
        } else {
            result = new AttributeAdapter((UAttribute) element);
        }
        return result;
    }

    private IElement wrapGeneralization(UElement element) {
        NamedElementAdapter result = null;
        if (element instanceof ERSubtypeRelationship) {
            result = new ERSubtypeWrapper((ERSubtypeRelationship) element);
        } else {
            result = new GeneralizationAdapter((UGeneralization) element);
        }
        return result;
    }

    /**
     * UModel and USubsystem are checked before the plain PackageAdapter fallback; only non-ER
     * packages arrive here.
     */
    private IElement wrapPackageElement(UElement element) {
        NamedElementAdapter result = null;
        if (element instanceof UModel) {
            result = new ModelAdapter((UModel) element);
        } else if (element instanceof USubsystem) {
            result = new SubsystemAdapter((USubsystem) element);
        } else {
            result = new PackageAdapter((UPackage) element);
        }
        return result;
    }

    /**
     * The UModel cast holds because isERModel is true only for a UModel. A package that is neither
     * an ER model nor a schema gets null, so an ER sub-package that fails isSchema is left
     * unwrapped.
     */
    private IElement wrapPackage(UElement element) {
        NamedElementAdapter result = null;
        if (isERModel((UPackage) element)) {
            result = new UmlErModel((UModel) element);
        } else if (isSchemaPackage((UPackage) element)) {
            result = new ERSchemaImpl((UPackage) element);
        }
        return result;
    }

    /**
     * Builds a new adapter for each range on every call, outside the cache. The array keeps the
     * list's length and order, so an empty list gives an empty array.
     */
    public IMultiplicityRange[] wrapMultiplicityRanges(List umultiplicities) {
        IMultiplicityRange[] result = new IMultiplicityRange[umultiplicities.size()];
        for (int i = 0; i < umultiplicities.size(); i++) {
            UMultiplicityRange range = (UMultiplicityRange) umultiplicities.get(i);
            result[i] = new MultiplicityRangeAdapter(range);
        }
        return result;
    }

    /**
     * Checks the UModel type first so that SimpleModel.isERModel only receives a UModel; plain
     * packages count as non-ER.
     */
    private boolean isERModel(UPackage target) {
        if (!(target instanceof UModel)) {
            return false;
        }
        return SimpleModel.isERModel((UModel)target);
    }

    private boolean isSchemaPackage(UPackage target) {
        // Builds a throwaway SimplePackage with a null first argument just to ask isSchema.
        return new SimplePackage(null, target).isSchema();
    }

    private boolean isERSubPackage(UPackage target) {
        return SimplePackage.isERSubPackage(target);
    }

    /**
     * Non-classifiers are rejected before the cast, so SimpleClassifier only sees classifiers.
     */
    private boolean isERDataType(UElement target) {
        if (!(target instanceof UClassifier)) {
            return false;
        }
        return SimpleClassifier.isERDataType((UClassifier)target);
    }

    /**
     * Same guard as isERDataType, for the domain test.
     */
    private boolean isDomain(UElement target) {
        if (!(target instanceof UClassifier)) {
            return false;
        }
        return SimpleClassifier.isDomain((UClassifier)target);
    }
}
