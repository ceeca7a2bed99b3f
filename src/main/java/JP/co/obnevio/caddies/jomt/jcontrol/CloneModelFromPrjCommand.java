/*
 * Makes a copy of one model element or diagram in the current project's entity store and places it
 * under the same owner as the original, with a numeric suffix on the name. execute opens a
 * transaction and calls cloneElement, which hands the element to a type-specific clone method.
 * Each of those methods records its original/copy pairs in the ModelCopier maps, and cloneUseCase
 * also records them in this command's own two maps. cloneElement then runs a fixed series of
 * passes over those maps. They point namespaces, types, generalizations, dependencies, primary-key
 * tags and hyperlinks at the copies, and they remove associations, includes and extends that still
 * join a copy to an original that has its own copy. A state-chart name clash or an ERException
 * rolls the transaction back and retries with the static suffix counter further on; any other
 * failure is reported and ends the command.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.er.simpleER.SimpleERDiagram;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jview.StructureTreeModel;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleArtifact;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponent;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleNode;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStructuralFeature;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ClassifierFactory;
import unnamed.CollectionUtils;
import unnamed.ColorParser;
import unnamed.ConflictTreeNode;
import unnamed.DiagramCloner;
import unnamed.DiagramOption;
import unnamed.EntityStore;
import unnamed.HyperlinkUtil;
import unnamed.MessageView;
import unnamed.MindMapUtil;
import unnamed.ModelCopier;
import unnamed.ModelTreeView;
import unnamed.PresentationUtils;
import unnamed.ResourceManager;
import unnamed.TreeHelper;
import unnamed.ElementUtil;

/**
 * The clone methods and the later relink passes share their state through fields: copyMaps and the
 * two plain maps collect original/copy pairs during one attempt, and observableByName exists only
 * while execute runs.
 */
public class CloneModelFromPrjCommand extends BaseCommand {
    /**
     * Shared by every instance rather than held per command. Each getCopyName call with
     * copyDetails true takes the current value and then increments it, and any new command resets
     * it to zero for all instances.
     */
    public static int suffixCounter = 0;
    /**
     * When null, getSourceElement falls back to the model currently selected in the editor.
     */
    private UModelElement sourceElement = null;
    public EntityStore document;
    /**
     * Assigned on every attempt in execute, including attempts that are later rolled back, so
     * after a retry it holds the copy from the last attempt.
     */
    public UModelElement clonedElement;
    /**
     * Filled only by cloneUseCase and read by removeIncludes and removeExtends. execute clears the
     * maps inside copyMaps between attempts but does not clear this one.
     */
    public Map originalToCopy = new HashMap();
    /**
     * Reverse of originalToCopy. Its keys are use-case copies, which removeIncludes and
     * removeExtends cast to UUseCase.
     */
    public Map copyToOriginal = new HashMap();
    /**
     * Holds the maps this command reads through getters: the classifier pair
     * (getAssocClassToCopy/getCopyToAssocClass), the general original/copy pair, the presentation
     * pairs filled by cloneDiagram, and the copy-to-source and replaced-copies maps.
     */
    public ModelCopier copyMaps = new ModelCopier();
    /**
     * Keyed by the strings that hyperlinks carry as their name, which this code sets to element
     * ids. Built from the root before any copy is made and set back to null in execute's finally,
     * so findObservable only works during execute.
     */
    public Map observableByName;

    /**
     * Resets the static suffix so that a fresh command numbers its first copy _0.
     */
    public CloneModelFromPrjCommand() {
        super();
        suffixCounter = 0;
    }

    public void execute() {
        // Reads the current project's store on every call, not once per command.
        document = AppContext.recentHistory.getCurrentProject().doc;
        UModelElement element = getSourceElement();

        // Returns before the try block when the store or the element is missing, so
        // FramePresentation.NEED_UPDATED is left untouched in that case.
        if (document == null ||
            element == null) {
            return;
        }
        // Built before cloning, so looking up a hyperlink's name finds the original target; copies
        // made later are not in this map.
        observableByName = ElementUtil.buildIdMap(document.getRoot());

        try {
            // Switched off for the whole command, including every retry, and restored in the
            // finally block whatever the outcome.
            FramePresentation.NEED_UPDATED = false;
            // retried with a new name suffix while the copy clashes with an existing name
            for(;;) {
                try {
                    // Each attempt runs in its own transaction, so a rollback discards that
                    // attempt's partial copies before the next try.
                    document.startTransaction();

                    // Cleared at the start of every attempt because entries left from a
                    // rolled-back attempt would point at copies the rollback discarded.
                    // cloneElement and its passes assume the maps hold only this attempt's pairs.
                    copyMaps.getAssocClassToCopy().clear();
                    copyMaps.getCopyToAssocClass().clear();
                    copyMaps.getCopyToSource().clear();
                    copyMaps.getReplacedCopies().clear();
                    copyMaps.getPendingRelationships().clear();
                    copyMaps.getPendingElements().clear();
                    copyMaps.getOriginalToCopy().clear();
                    copyMaps.getCopyToOriginal().clear();

                    // Taken from the original before cloning: for a diagram this is its parent,
                    // otherwise its namespace. It is also where a state-chart clash is checked.
                    UModelElement parent = getParentNamespace(element);
                    // Points SimpleUmlUtil at this document before the clone methods call into it.
                    SimpleUmlUtil.setEntityStore(document);
                    clonedElement = cloneElement(element);
                    // Called on the owner, the original and the copy after every pass has run,
                    // since those passes may have added relationships to each or removed them.
                    parent.ensureWellFormed();
                    element.ensureWellFormed();
                    clonedElement.ensureWellFormed();
                    // Only a state-chart copy is checked for a name clash, against the diagrams of
                    // the state machines in the parent's behavior list.
                    if (clonedElement instanceof UStateChartDiagram) {
                        List l = parent.getBehavior();
                        Iterator ite = l.iterator();

                        for (; ite.hasNext(); ) {
                            UStateMachine ma =
                                (UStateMachine) ite.next();
                            UDiagram diagram = ma.getDiagram();
                            // The copy's own state machine is in that list too and is skipped, so
                            // the copy does not clash with itself.
                            if (diagram == clonedElement) {
                                continue;
                            }
                            if (diagram.getNameString().equals(
                                clonedElement.getNameString())) {
                                // Caught below. The attempt is rolled back and the loop runs
                                // again, and because suffixCounter kept counting, the next copy
                                // gets a later suffix; a clash on Main_0, for example, leads to a
                                // try with a name such as Main_1.
                                throw new UMLSemanticsException();
                            }
                        }
                    }

                    // The tree view is touched only after the commit, so a rolled-back attempt
                    // never changes the selection.
                    document.commitTransaction();
                    // The main view model is cast to TreeHelper to reach its ModelTreeView, and
                    // the tree model is cast to StructureTreeModel to find the copy's node.
                    DiagramOption option =
                        AppContext.sessionManager.getDiagramWindow()
                        .getMainViewModel();
                    ModelTreeView tree = (ModelTreeView) ((TreeHelper) option).getComponent();
                    ConflictTreeNode node =
                        ((StructureTreeModel) tree.getModel())
                        .getNode(clonedElement);
                    // A copy with no node in the structure tree is left unselected; otherwise its
                    // subtree is collapsed and the copy is selected.
                    if (node != null) {
                        tree.collapsePath(new TreePath(node.getPath()));
                        option.selectElement(clonedElement);
                    }
                    // Leaves the retry loop after a successful commit.
                    break;
                } catch (UMLSemanticsException e) {
                    document.rollbackTransaction();
                } catch (BadTransactionException e) {
                    MessageView.reportException(e);
                    document.rollbackTransaction();
                    break;
                } catch (ERException e) {
                    document.rollbackTransaction();
                } catch (Exception e) {
                    MessageView.reportException(e);
                    document.rollbackTransaction();
                    break;
                }
            }
        } finally {
            FramePresentation.NEED_UPDATED = true;
            // With the map dropped, findObservable cannot be used outside execute.
            observableByName = null;
        }
    }

    /**
     * Returns the explicitly set element if there is one, otherwise the editor's current model; a
     * null here makes execute return early.
     */
    public UModelElement getSourceElement() {
        if (sourceElement != null) {
            return sourceElement;
        }
        return AppContext.modelEditorUtils.getCurrentModel();
    }

    public void setSourceElement(UModelElement newSourceElement) {
        this.sourceElement = newSourceElement;
    }

    /**
     * Dispatches on the source type, always with copyDetails true so every created name gets a
     * suffix. It then runs every relink and remove pass over whatever the clone recorded in the
     * maps, even when no branch matched and result is null.
     */
    public UModelElement cloneElement(UModelElement source) throws
        IllegalModelTypeException {
        UModelElement result = null;
        // Branch order matters. Association classes, use cases, nodes, components and artifacts
        // are tested before the general UClassifier branch, so an element that matches several of
        // these types goes to its specific cloner.
        if (source instanceof UAttribute) {
            result = cloneAttribute((UAttribute) source, true);
        } else if (source instanceof UOperation) {
            result = cloneOperation((UOperation) source, true);
        } else if (source instanceof UAssociationEnd) {
            result = cloneAssociationEnd((UAssociationEnd) source, null, true);
        } else if (source instanceof UAssociationClass) {
            result = cloneAssociationClass( (UAssociationClass) source, null, true);
        } else if (source instanceof UUseCase) {
            result = cloneUseCase((UUseCase) source, null, true);
        } else if (source instanceof UNode) {
            result = cloneNode((UNode) source, null, true);
        } else if (source instanceof UComponent) {
            result = cloneComponent((UComponent) source, null, true);
        } else if (source instanceof UArtifact) {
            result = cloneArtifact((UArtifact) source, null, true);
        } else if (source instanceof UClassifier) {
            result = cloneClassifier((UClassifier) source, null, true);
        } else if (source instanceof UDiagram) {
            result = cloneDiagram((UDiagram) source, null, true);
        }

        // cloneUseCase, cloneClassifier, cloneAssociationClass and cloneDiagram copy model-element
        // details themselves only when given a target package, which this method never passes, so
        // the top-level copy gets them here.
        if (result != null) {
            ModelCopier.copyModelElementDetails(result, source);
        }

        // re-point the references of the copies to the other copies
        relinkNamespaces();
        relinkAttributeTypes();
        relinkParameterTypes();
        relinkGeneralizations();
        relinkDependencies();
        removeAssociations();
        // Does nothing unless the edition check inside it passes.
        relinkPrimaryKeys();
        // The use-case passes read this command's own originalToCopy and copyToOriginal rather
        // than copyMaps.
        removeIncludes();
        removeExtends();
        relinkHyperlinks();

        return result;

    }

    /**
     * Works in two passes: first the hyperlink tagged values on every model-element copy, then the
     * hyperlink lists on every copied presentation.
     */
    public void relinkHyperlinks() {
        Iterator iterator = copyMaps.getCopyToOriginal().keySet().iterator();
        for (; iterator.hasNext(); ) {
            UModelElement element = (UModelElement) iterator.next();
            relinkTaggedValues(element);
        }

        // The keys of the pending-elements map are the presentation copies made by cloneDiagram;
        // any key that is not a presentation is skipped.
        iterator = copyMaps.getPendingElements().keySet().iterator();
        for (; iterator.hasNext(); ) {
            Object modelElement = iterator.next();
            if (!(modelElement instanceof IUPresentation)) {
                continue;
            }
            relinkPresentationHyperlinks((UPresentation) modelElement);
        }
    }

    /**
     * Rewrites each model-type hyperlink whose target has a copy so that it points at the copy;
     * hyperlinks whose target has no copy are left alone.
     */
    private void relinkPresentationHyperlinks(UPresentation presentation) {
        List list = presentation.getHyperlinks();
        // Walks backwards because a presentation target replaces the hyperlink by removing it and
        // appending a new one. The appended link lands past the current index and is not visited
        // again.
        for (int i = list.size() - 1; i >= 0; --i) {
            Hyperlink hl = (Hyperlink) list.get(i);
            // plain files are ignored...
            if (!hl.getType().equals("model")) {
                continue;
            }
            // Looks the target up by the hyperlink's name in the snapshot taken at the start of
            // execute; names not found there are skipped.
            IExObservable modelElement = findObservable(hl);
            if (modelElement == null) {
                continue;
            }
            if (modelElement instanceof UModelElement) {
                // Model-element targets are updated in place: the hyperlink's name becomes the
                // copy's id.
                if (copyMaps.getOriginalToCopy()
                    .containsKey(modelElement)) {
                    hl.setName(((UModelElement) copyMaps.
                                getOriginalToCopy().get(modelElement)).
                               getId());

                }
            } else if (modelElement instanceof IUPresentation) {
                UPresentation linkedPresentation = (UPresentation) modelElement;
                // Presentation targets are redirected only if cloneDiagram recorded a copy for
                // them in the pending-relationships map.
                if (copyMaps.getPendingRelationships().containsKey(
                    linkedPresentation)) {
                    UPresentation pendingPresentation = (UPresentation)
                        copyMaps.getPendingRelationships().get(
                        linkedPresentation);
                    // A presentation hyperlink is replaced rather than edited. The new Hyperlink
                    // takes the old one's values and gets the copy's id as its name, and it is
                    // swapped in after the presentation is marked modified.
                    Hyperlink nhl = new Hyperlink();
                    nhl.setValue(hl);
                    nhl.setName(pendingPresentation.getId());
                    EntityStore.markActiveModified(presentation);
                    presentation.removeHyperlink(hl);
                    presentation.addHyperlink(nhl);
                }
            }
        }
    }

    /**
     * Throws NullPointerException when called outside execute, because observableByName is null
     * then.
     */
    private IExObservable findObservable(Hyperlink hl) {
        return (IExObservable) observableByName.get(hl.getName());
    }

    /**
     * Only tagged values with the hyperlink tag and a model-type link are considered; all others,
     * including plain file links, stay as they are.
     */
    private void relinkTaggedValues(UModelElement element) {
        List list = element.getTaggedValue();
        // Iterates backwards because replaceHyperlinkTag adds a tagged value to this element and
        // removes the current one while the loop is running.
        for (int i = list.size() - 1; i >= 0; --i) {
            UTaggedValue tv = (UTaggedValue) list.get(i);
            if (!tv.getTag().toString().equals("jude.hyperlink")) {
                continue;
            }
            Hyperlink hl = HyperlinkUtil.parseHyperlink(tv);
            // plain files are ignored...
            if (!hl.getType().equals("model")) {
                continue;
            }
            IExObservable modelElement = findObservable(hl);
            if (modelElement == null) {
                continue;
            }
            if (modelElement instanceof UModelElement ||
                modelElement instanceof IUPresentation) {
                relinkHyperlink(element, tv, hl, document, modelElement);
            }
        }
    }

    /**
     * Changes hl to carry the copy's id and writes it back as a new tagged value, but only when a
     * copy is found. A model-element target is looked up in the general original/copy map; any
     * other target is cast to UPresentation and looked up among the pending relationships.
     */
    public void relinkHyperlink(UModelElement element,
                                UTaggedValue tv,
                                Hyperlink hl,
                                EntityStore store,
                                IExObservable modelElement) {
        if (modelElement instanceof UModelElement) {
            if (copyMaps.getOriginalToCopy().containsKey(modelElement)) {
                hl.setName(((UModelElement) copyMaps.getOriginalToCopy().get(
                    modelElement)).getId());
                replaceHyperlinkTag(element, tv, hl, store);
            }
        } else {
            // The callers in this class pass only model elements or presentations, so this branch
            // treats the target as a presentation.
            UPresentation pendingElement = (UPresentation) modelElement;
            if (copyMaps.getPendingRelationships().containsKey(
                pendingElement)) {
                hl.setName((
                    (UPresentation) copyMaps.getPendingRelationships().get(
                    pendingElement)).getId());
                replaceHyperlinkTag(element, tv, hl, store);
            }
        }
    }

    /**
     * The new tagged value is created on owner before the old one is removed.
     */
    private void replaceHyperlinkTag(UModelElement owner,
                                     UTaggedValue tv,
                                     Hyperlink hl,
                                     EntityStore es) {
        // The stored string is rebuilt from hl after its name was changed, so it carries the new
        // target id.
        SimpleTaggedValue st = new SimpleTaggedValue(es);
        st.createTaggedValue(owner);
        st.setTag("jude.hyperlink");
        st.setValue(hl.getTaggedValueString());

        SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(tv);
        simpleUml.remove();
    }

    /**
     * Creates a whole new association between the same two end types and copies both ends'
     * settings over. It returns the new end that corresponds to the source end.
     */
    public UModelElement cloneAssociationEnd(UAssociationEnd source,
                                             UNamespace targetPkg,
                                             boolean copyDetails) {

        UAssociation oldOwner = source.getAssociation();
        // Only connections 0 and 1 are read, so the association is taken to have two ends.
        UAssociationEnd oldLowEnd = source.getAssociation().getConnection(0);

        UAssociationEnd oldHighEnd =
            source.getAssociation().getConnection(1);
        UClassifier[] classifiers = new UClassifier[] {oldLowEnd.getType(),
            oldHighEnd.getType()};
        UAssociation newOwner =
            new SimpleAssociation(document).createAssociation(classifiers);

        UAssociationEnd lowEnd = newOwner.getConnection(0);
        UAssociationEnd highEnd = newOwner.getConnection(1);


        // The factory may not keep the order of the classifiers passed in, so ends are paired by
        // type. If new end 0 has the first type, the ends map straight across, otherwise
        // crosswise. In a self-association both types match and the straight mapping is used.
        if (lowEnd.getType()  == classifiers[0]) {
            copyMaps.copyAssociationEnd(oldLowEnd, lowEnd);
            copyMaps.copyAssociationEnd(oldHighEnd, highEnd);
        } else {
            copyMaps.copyAssociationEnd(oldLowEnd, highEnd);
            copyMaps.copyAssociationEnd(oldHighEnd, lowEnd);

        }


        UAssociationEnd end;

        // The copy returned is the new end whose owner matches the source end's owner.
        if (lowEnd.getOwner() == source.getOwner()) {
            end = lowEnd;
        } else {
            end = highEnd;
        }
        // An unnamed end keeps no name and uses up no suffix number.
        if (source.getNameString() != null &&
            !source.getNameString().equals("")) {
            String name = getCopyName(source, copyDetails);
            ((SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(end)).setName(name);
        }

        // Copies the attributes of the whole association, not only those of the end.
        newOwner.copyAttributes(oldOwner);

        copyMaps.getOriginalToCopy().put(source, end);
        copyMaps.getCopyToOriginal().put(end, source);

        return end;

    }

    //For Copy UseCase
    public UModelElement cloneUseCase(UUseCase source,
                                      UPackage targetPkg,
                                      boolean copyDetails) {

        // The name is taken first, so the suffix number is used before the use case exists.
        String name = getCopyName(source, copyDetails);
        UNamespace parent = targetPkg == null ? source.getNamespace() :
            targetPkg;

        UUseCase result =
            new SimpleUseCase(document).createUseCase(parent, name);
        if (targetPkg != null) {
            ModelCopier.copyModelElementDetails( (UModelElement) result,
                (UModelElement) source);
        }

        // Use cases also go into the classifier map pair, so the classifier passes visit them as
        // well.
        copyMaps.getAssocClassToCopy().put(source, result);
        copyMaps.getCopyToAssocClass().put(result, source);

        copyMaps.getOriginalToCopy().put(source, result);
        copyMaps.getCopyToOriginal().put(result, source);
        // Only use cases are recorded in these plain maps, which is what lets removeIncludes and
        // removeExtends cast every key to UUseCase.
        originalToCopy.put(source, result);
        copyToOriginal.put(result, source);
        // The use case's contents are copied last, once every map holds the pair.
        copyMaps.copyUseCase(source, result, copyDetails);

        return result;

    }

    /**
     * Builds an empty diagram of the same kind, names it and copies kind-specific settings. It
     * then copies the selected top-level presentations and records which original presentation
     * each copy stands for.
     */
    public UModelElement cloneDiagram(UDiagram source,
                                      UModelElement targetPackage,
                                      boolean copyDetails) {

        // create a new diagram elements..
        UDiagram result = createDiagramShell(source, document,
                                             targetPackage);

        // set/copy standard stuff
        result.setDiagramType(source.getDiagramType());

        // Uses one suffix number, which a state chart's machine reuses through
        // getPreviousCopyName; for example, diagram Flow becomes Flow_3 and its machine SM becomes
        // SM_3.
        result.setNameString(getCopyName(source, copyDetails));

        if (source instanceof UStateChartDiagram) {
            UStateChartDiagram sourceDiagram = (UStateChartDiagram) source;
            UStateChartDiagram resultDiagram = (UStateChartDiagram) result;

            // Replaces the unsuffixed name that createDiagramShell gave the new machine.
            String header1 = getPreviousCopyName(sourceDiagram.getStateMachine(),
                                                 copyDetails);
            resultDiagram.getStateMachine().setNameString(header1);

        } else if (source instanceof UInteractionDiagram) {
            UInteractionDiagram sourceDiagram = (UInteractionDiagram) source;
            UInteractionDiagram resultDiagram = (UInteractionDiagram) result;

            resultDiagram.setArgument(sourceDiagram.getArgument());

        } else if (source instanceof UERDiagram) {
            UERDiagram sourceDiagram = (UERDiagram) source;
            UERDiagram resultDiagram = (UERDiagram) result;

            resultDiagram.setNotation(sourceDiagram.getNotation());
            resultDiagram.setModelType(sourceDiagram.getModelType());

        }

        if (targetPackage != null) {
            ModelCopier.copyModelElementDetails( (UModelElement) result,
                (UModelElement) source);
        }
        ( (UModelElement) result).copyAttributes( (UModelElement) source);
        // get all of the top of the root presentations' essential root
        // presentations
        IUPresentation[] presents =
            PresentationUtils.getTopLevelPresentations(
            PresentationUtils.getEssentialPresentations(
            PresentationUtils.withoutCompositeChildren(
            (IUPresentation[]) source.getPresentations().
            toArray(new IUPresentation[0]))));

        // filter the presentations
        presents = DiagramCloner.getInstance().filterPresentations(source,
            presents);
        // now collect all of the presentations that are directly owned
        IUPresentation[] pres =
            PresentationUtils.getOwnedPresentations(presents, true);
        // copy these over the queue
        IUPresentation[] resultPres =
            DiagramCloner.getInstance().copyPresentations(document,
            result,
            pres);
        // collect the dependent presentations
        IUPresentation[] dependentPres = PresentationUtils.getDependentPresentations(presents);
        //Process the presentations that have source and target models
        for (int z = 0; z < dependentPres.length; ++z) {
            // Pairs by index: the dependent presentation at z is taken to match the copy at z in
            // resultPres. pendingRelationships maps original to copy and pendingElements maps copy
            // to original, and relinkHyperlinks reads both.
            copyMaps.getPendingRelationships().put(dependentPres[z],
                resultPres[z]);
            copyMaps.getPendingElements().put(resultPres[z],
                                              dependentPres[z]);
        }

        // Mind-map node depths are computed on the new diagram after its presentations are in
        // place.
        if (result instanceof UMindMapDiagram) {
            // assign the depths of the mind map nodes
            CollectionUtils.assignMindMapDepths( (UMindMapDiagram) result);
        }

        copyMaps.getOriginalToCopy().put(source, result);
        copyMaps.getCopyToOriginal().put(result, source);

        return result;
    }

    //create a new diagram of the appropriate type, with the appropriate metadata item
    private UDiagram createDiagramShell(UDiagram source,
                                        EntityStore store,
                                        UModelElement targetOwner) {
        UDiagram result = null;
        // A null owner means the copy goes under the source's own parent.
        if (targetOwner == null) { //go one step back - to the parent
            targetOwner = getParentNamespace(source);
        }

        // got thru the specifics of StateChart.. and the others..
        if (source instanceof UStateChartDiagram) { //create StateChartDiagram object
            // The diagram is created through the source diagram's own SimpleUml wrapper. The new
            // machine first gets the source machine's plain name, which cloneDiagram then replaces
            // with the suffixed one.
            result = ( (SimpleStateChartDiagram) SimpleUmlUtil.getSimpleUml(
                source)).createDiagram(targetOwner, false);
            String header = ( (UStateChartDiagram) source).getStateMachine().
                getNameString();
            ( (UStateChartDiagram) result).getStateMachine().setNameString(
                header);

        }
        else if (source instanceof UInteractionDiagram) {
            result = ( (SimpleInteractionDiagram) SimpleUmlUtil.getSimpleUml(
                source)).createDiagram(targetOwner, false);
        }
        else {
            // The mind-map test comes before the ER test, and a diagram that matches neither falls
            // through to a plain diagram.
            if (MindMapUtil.isMindMap(source)) {
                result = ( (SimpleDiagram) SimpleUmlUtil.getSimpleUml(source)).
                    createDiagram(
                    (UNamespace) targetOwner);
            }
            else if (source instanceof UERDiagram) {
                result = ( (SimpleERDiagram) SimpleUmlUtil.getSimpleUml(source)).
                    createDiagram(
                    (UNamespace) targetOwner);
            }
            else {
                result = ( (SimpleDiagram) SimpleUmlUtil.getSimpleUml(source)).
                    createDiagram( (UNamespace) targetOwner, false);
            }
        }

        return result;
    }

    /**
     * A diagram reports its owner through the SimpleDiagram wrapper's parent; other elements use
     * their namespace.
     */
    public UModelElement getParentNamespace(UModelElement element) {
        if (element instanceof UDiagram) {
            SimpleDiagram diagram = (SimpleDiagram) SimpleUmlUtil.
                getSimpleUml(element);
            UModelElement parent = diagram.getParent();
            return parent;
        } else {
            return element.getNamespace();
        }
    }

    //for operation
    private UModelElement cloneOperation(UOperation source,
                                         boolean copyDetails) {

        // The copy is created in the source's own classifier, so an operation cloned alone sits
        // next to the original.
        UOperation result = new SimpleOperation(document).createOperation(
            (UClassifier) source.
            getNamespace(),
            getCopyName(source, copyDetails));
        result.copyAttributes(source);

        Iterator iterator = source.getParameters().iterator();
        for (; iterator.hasNext(); ) {
            UParameter oldParameter = (UParameter) iterator.next();
            // Each parameter is recreated with the original's type. relinkParameterTypes later
            // redirects a type to its copy only for parameters found under a copied classifier.
            UParameter newParameter =
                new JSimpleParameter(document).createParameter(
                result,
                oldParameter.getType());
            newParameter.copyAttributes(oldParameter);
        }

        copyMaps.getOriginalToCopy().put(source, result);
        copyMaps.getCopyToOriginal().put(result, source);
        return (UModelElement)result;
    }

    //for attribute
    private UAttribute cloneAttribute(UAttribute source,
                                      boolean copyDetails) {

        // The copy has the same owner and the same type as the source; only its name gets a
        // suffix.
        UAttribute result = new SimpleAttribute(document).createAttribute(
            (UClassifier) source.getNamespace(), source.getType(),
            getCopyName(source, copyDetails));
        result.copyAttributes(source);

        copyMaps.getOriginalToCopy().put(source, result);
        copyMaps.getCopyToOriginal().put(result, source);

        return result;
    }

    /**
     * Creates a class or domain copy, registers it in both map pairs and copies its contents. It
     * then clones nested classifiers into the new copy recursively.
     */
    public UClassifier cloneClassifier(UClassifier source,
                                       UNamespace targetPkg,
                                       boolean copyDetails) {

        UClassifier result = null;

        // Returns null for any classifier that already has a copy or is itself a copy. This stops
        // the recursion from cloning the same element twice or cloning its own copies.
        if (copyMaps.getAssocClassToCopy().containsKey(source) ||
            copyMaps.getCopyToAssocClass().containsKey(source)) {
            return null;
        }

        String name = getCopyName(source, copyDetails); //add _n to the end

        UNamespace newParent = targetPkg == null ? source.getNamespace() :
            targetPkg;

        // Domains are created through ClassifierFactory; every other classifier becomes a plain
        // class.
        if (SimpleClassifier.isDomain(source)) {
            result = ClassifierFactory.createDomain(document, newParent, name);
        } else {
            result = new SimpleClass(document).createClass(newParent, name);
        }

        if (targetPkg != null) {
            ModelCopier.copyModelElementDetails( (UModelElement) result,
                (UModelElement) source);
        }

        copyMaps.getAssocClassToCopy().put(source, result);
        copyMaps.getCopyToAssocClass().put(result, source);
        copyMaps.getOriginalToCopy().put(source, result);
        copyMaps.getCopyToOriginal().put(result, source);
        // The pair is registered before copyClassifier and cloneOwnedClassifiers run, so the
        // recursion into owned classifiers already sees this one as cloned.
        copyMaps.copyClassifier(source, result, copyDetails);
        cloneOwnedClassifiers(source, result, copyDetails);

        return result;
    }

    /**
     * Appends the static counter and advances it only when copyDetails is true; Order with the
     * counter at 2 gives Order_2 and leaves 3. Otherwise the plain name is returned. Under Java
     * string concatenation, a null name becomes null_2.
     */
    public String getCopyName(UModelElement source, boolean copyDetails) {
        String className = source.getNameString();
        if (copyDetails) {
            className += "_" + suffixCounter++;
        }
        return className;
    }

    /**
     * Reads the number the last getCopyName call used without advancing it, so two related names
     * can share one suffix; with the counter at 3 this gives _2.
     */
    private String getPreviousCopyName(UModelElement source,
                                       boolean copyDetails) {
        String className = source.getNameString();
        if (copyDetails) {
            className += "_" + (suffixCounter - 1);
        }
        return className;
    }

    /**
     * Uses the same guard as cloneClassifier, so an association class is cloned only once per
     * attempt.
     */
    public UAssociationClass cloneAssociationClass(UAssociationClass source,
                                                   UNamespace targetPkg,
                                                   boolean copyDetails) {
        UClassifier result = null;

        if (copyMaps.getAssocClassToCopy().containsKey(source) ||
            copyMaps.getCopyToAssocClass().containsKey(source)) {
            return null;
        }

        SimpleAssociationClass simpleAssociationClass =
            new SimpleAssociationClass(document);

        // Only connections 0 and 1 are read, and the new association class joins the same two end
        // types as the source.
        UClassifier[] classifiers = new UClassifier[2];
        for (int i = 0; i < 2; ++i) {
            classifiers[i] = source.getConnection(i).getType();
        }
        String name = getCopyName(source, copyDetails); //add _n to the end

        // With no target, the copy goes into the source's parent package rather than into its
        // namespace.
        UAssociationClass uac = simpleAssociationClass.createAssociationClass(
            targetPkg == null ? SimpleModelElement.getParentPackage(source) :
            targetPkg,
            classifiers);
        uac.setNameString(name);
        result = uac;

        if (targetPkg != null) {
            ModelCopier.copyModelElementDetails( (UModelElement) result,
                (UModelElement) source);
        }


        // *** MAPPING ***
        copyMaps.getAssocClassToCopy().put(source, result);
        copyMaps.getCopyToAssocClass().put(result, source);
        copyMaps.getOriginalToCopy().put(source, result);
        copyMaps.getCopyToOriginal().put(result, source);

        // New ends are matched to source ends by position 0 and 1, unlike cloneAssociationEnd,
        // which compares types.
        List list = uac.getConnections();
        UAssociationEnd lowEnd = source.getConnection(0);
        UAssociationEnd newAssociationEnd = (UAssociationEnd) list.get(0);
        copyMaps.copyAssociationEnd(lowEnd, newAssociationEnd);

        UAssociationEnd highEnd = source.getConnection(1);
        newAssociationEnd = (UAssociationEnd) list.get(1);
        copyMaps.copyAssociationEnd(highEnd, newAssociationEnd);

        copyMaps.copyClassifier(source, uac, copyDetails);
        // findCopy returns result here, because the pair was just put into the classifier map.
        cloneOwnedClassifiers(source, (UNamespace) findCopy(source), copyDetails);
        return uac;

    }

    private UModelElement findCopy(UModelElement element) {
        return (UModelElement) copyMaps.getAssocClassToCopy().get(element);
    }

    /**
     * Only the classifiers among all owned elements are cloned. Association classes go to their
     * own cloner, and both cloners skip anything already in the classifier maps.
     */
    private void cloneOwnedClassifiers(UClassifier source,
                                       UNamespace targetPkg,
                                       boolean copyDetails) {

        List subOwned = source.getAllOwnedElements();
        for (Iterator it = subOwned.iterator(); it.hasNext(); ) {
            Object owned = it.next();
            if (owned instanceof UClassifier) {
                if (owned instanceof UAssociationClass) {
                    cloneAssociationClass( (UAssociationClass) owned, targetPkg,
                                          copyDetails);
                } else {
                    cloneClassifier( (UClassifier) owned, targetPkg,
                                    copyDetails);
                }
            }
        }

    }

    /**
     * Unlike the classifier and use-case cloners, this method copies model-element details
     * whatever the target. It makes no copyClassifier call, so only the element and its details
     * are copied.
     */
    public UModelElement cloneArtifact(UArtifact source,
                                       UPackage targetPkg,
                                       boolean copyDetails) {

        UArtifact newArtifact = new SimpleArtifact(document).createArtifact(
            targetPkg == null ? source.getNamespace() : targetPkg,
            getCopyName(source, copyDetails));
        ModelCopier.copyModelElementDetails( (UModelElement) newArtifact,
            (UModelElement) source);

        copyMaps.getAssocClassToCopy().put(source, newArtifact);
        copyMaps.getCopyToAssocClass().put(newArtifact, source);
        copyMaps.getOriginalToCopy().put(source, newArtifact);
        copyMaps.getCopyToOriginal().put(newArtifact, source);
        return newArtifact;
    }

    /**
     * Copies model-element details whatever the target, registers the component and copies its
     * classifier contents, but does not recurse into owned classifiers.
     */
    public UModelElement cloneComponent(UComponent source,
                                        UPackage targetPkg,
                                        boolean copyDetails) {

        String name = getCopyName(source, copyDetails);
        UNamespace modelManagement =
            targetPkg == null ? source.getNamespace() : targetPkg;
        UComponent newComponent =
            new SimpleComponent(document).createComponent(modelManagement,
            name);
        ModelCopier.copyModelElementDetails( (UModelElement) newComponent,
            (UModelElement) source);

        copyMaps.getAssocClassToCopy().put(source, newComponent);
        copyMaps.getCopyToAssocClass().put(newComponent, source);

        copyMaps.getOriginalToCopy().put(source, newComponent);
        copyMaps.getCopyToOriginal().put(newComponent, source);
        copyMaps.copyClassifier(source, newComponent, copyDetails);

        return newComponent;
    }

    /**
     * A node gets its details copied but gets neither a copyClassifier call nor a recursive clone
     * of owned elements.
     */
    public UModelElement cloneNode(UNode source,
                                   UPackage targetPkg,
                                   boolean copyDetails) {

        String name = getCopyName(source, copyDetails);
        UNamespace modelManagement =
            targetPkg == null ? source.getNamespace() : targetPkg;
        UNode newNode = new SimpleNode(document).createNode(modelManagement,
            name);
        ModelCopier.copyModelElementDetails( (UModelElement) newNode,
            (UModelElement) source);

        copyMaps.getAssocClassToCopy().put(source, newNode);
        copyMaps.getCopyToAssocClass().put(newNode, source);

        copyMaps.getOriginalToCopy().put(source, newNode);
        copyMaps.getCopyToOriginal().put(newNode, source);

        return newNode;
    }

    /**
     * For every use-case copy, removes includes whose other side is an original that has its own
     * copy, in both directions. Includes based on the copy are checked by their addition, and
     * includes with the copy as addition are checked by their base.
     */
    public void removeIncludes() {

        Iterator itr = copyToOriginal.keySet().iterator();
        for (; itr.hasNext(); ) {
            UUseCase uc = (UUseCase) itr.next();
            // Takes an array snapshot because removing an include changes the live list.
            Object[] array = uc.getInclude().toArray();

            for (int i = 0; i < array.length; i++) {
                UInclude include = (UInclude) array[i];
                // Skips relationships already removed earlier in this pass.
                if (document.containsEntity(include) == true) {
                    if (include != null &&
                        originalToCopy.containsKey(include.getAddition())) {
                        SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(
                            include);
                        // Drops the relationship from the copy-to-source map before removing it
                        // from the store.
                        copyMaps.getCopyToSource().remove(include);
                        simpleUml.remove();
                    }
                }
            }
            array = uc.getAdditionInvs().toArray();
            for (int i = 0; i < array.length; i++) {
                UInclude include = (UInclude) array[i];
                if (document.containsEntity(include) == true) {
                    if (include != null &&
                        originalToCopy.containsKey(include.getBase())) {
                        SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(
                            include);
                        copyMaps.getCopyToSource().remove(include);
                        simpleUml.remove();
                    }
                }
            }
        }

    }

    /**
     * Applies the same scheme to extends. An extend of the copy is removed when its base was
     * copied, and an extend with the copy as base is removed when its extension was copied.
     */
    public void removeExtends() {
        Iterator itr = copyToOriginal.keySet().iterator();
        for (; itr.hasNext(); ) {
            UUseCase uc = (UUseCase) itr.next();
            Object[] array = uc.getExtend().toArray();
            for (int i = 0; i < array.length; i++) {
                UExtend extend = (UExtend) array[i];
                if (document.containsEntity(extend) == true) {
                    if (extend != null &&
                        originalToCopy.containsKey(extend.getBase())) {
                        SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(
                            extend);
                        copyMaps.getCopyToSource().
                            remove(extend);
                        simpleUml.remove();
                    }
                }
            }
            array = uc.getExtendBaseInv().toArray();
            for (int i = 0; i < array.length; i++) {
                UExtend extend = (UExtend) array[i];
                if (document.containsEntity(extend) == true) {
                    if (extend != null &&
                        originalToCopy.containsKey(extend.getExtension())) {
                        SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(
                            extend);
                        copyMaps.getCopyToSource().
                            remove(extend);
                        simpleUml.remove();
                    }
                }
            }
        }

    }

    /**
     * For parameters among the owned elements of each copied classifier, a type that is an
     * original with a copy is switched to that copy.
     */
    public void relinkParameterTypes() {
        Iterator iterator = copyMaps.getCopyToAssocClass().keySet().iterator();
        while (iterator.hasNext()) {
            UClassifier cls = (UClassifier) iterator.next();
            List l = cls.getAllOwnedElements();
            Iterator ite = l.iterator();
            while (ite.hasNext()) {
                Object o = ite.next();
                if (o instanceof UParameter) {
                    UParameter parameter = (UParameter) o;

                    if (copyMaps.getAssocClassToCopy().containsKey(parameter.
                        getType())) {
                        UClassifier type = (UClassifier) copyMaps.
                            getAssocClassToCopy().get(parameter.getType());
                        ( (SimpleParameter) SimpleUmlUtil.getSimpleUml(
                            parameter)).setType(type);
                    }
                }
            }

        }
    }

    /**
     * Worked case: class Order has an attribute next of type Order and is copied to Order_0. The
     * copied attribute first still has type Order, and this pass sets it to Order_0. Types outside
     * the copied set stay as they are.
     */
    public void relinkAttributeTypes() {

        Iterator iterator = copyMaps.getCopyToAssocClass().keySet().iterator();
        while (iterator.hasNext()) {
            UClassifier cls = (UClassifier) iterator.next();
            List attributes = cls.getStructuralFeatures();
            Iterator ite = attributes.iterator();

            while (ite.hasNext()) {
                UStructuralFeature sf = (UStructuralFeature) ite.next();
                if (copyMaps.getAssocClassToCopy().containsKey(sf.getType())) {
                    UClassifier type = (UClassifier) copyMaps.
                        getAssocClassToCopy().get(sf.getType());
                    ( (SimpleStructuralFeature) SimpleUmlUtil.getSimpleUml(
                        sf)).setType(type);
                }
            }

        }
    }

    /**
     * Moves any copy whose namespace is an original that was copied into that original's copy, so
     * nested copies end up inside the copied container.
     */
    public void relinkNamespaces() {
        Iterator iterator = copyMaps.getCopyToAssocClass().keySet().iterator();
        while (iterator.hasNext()) {
            UClassifier modElement = (UClassifier) iterator.next();
            UNamespace namespace = modElement.getNamespace();
            if (copyMaps.getAssocClassToCopy().containsKey(namespace)) {

                UNamespace newSpace = (UNamespace) copyMaps.
                    getAssocClassToCopy().get(namespace);
                ( (SimpleModelElement) SimpleUmlUtil.getSimpleUml(
                    modElement)).setNamespace(newSpace, modElement);
            }
        }
    }

    /**
     * For every association end of a copied classifier, removes the whole association when the far
     * end's type is an original that has a copy. Ends already gone with an earlier association are
     * skipped through containsEntity.
     */
    public void removeAssociations() {
        Iterator ite = copyMaps.getCopyToAssocClass().keySet().iterator();
        while (ite.hasNext()) {
            UClassifier cls = (UClassifier) ite.next();
            Object[] ends = cls.getAssociationEnds().toArray();

            for (int i = 0; i < ends.length; i++) {
                UAssociationEnd end = (UAssociationEnd) ends[i];
                if (document.containsEntity(end) == true) {
                    UAssociationEnd otherEnd = findOtherEnd(end);
                    if (otherEnd != null &&
                        copyMaps.getAssocClassToCopy().containsKey(otherEnd.
                        getType())) {
                        SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(
                            end.getAssociation());
                        copyMaps.getCopyToSource().
                            remove(end.getAssociation());
                        simpleUml.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns the first connection that is not this end, or null when there is no association or
     * every connection is this end.
     */
    private UAssociationEnd findOtherEnd(UAssociationEnd end) {
        if (end == null ||
            end.getAssociation() == null) {
            return null;
        }

        for (int i = 0; i < end.getAssociation().getConnections().size(); i++) {
            if (end.getAssociation().getConnection(i) != end) {
                return end.getAssociation().getConnection(i);
            }
        }
        return null;

    }

    /**
     * Only the first supplier of each client dependency is checked. When that supplier was copied,
     * the dependency is repointed at its registered replaced copy if there is one, otherwise at
     * its copy in the classifier map.
     */
    public void relinkDependencies() {
        Iterator iterator = copyMaps.getCopyToAssocClass().keySet().iterator();
        while (iterator.hasNext()) {
            UClassifier modElement = (UClassifier) iterator.next();

            Object[] supp = modElement.getClientDependencys().toArray();

            for (int i = 0; i < supp.length; i++) {

                UDependency supp1 = (UDependency) supp[i];

                UModelElement owner = (UModelElement) supp1.getSupplier().get(0);
                if (copyMaps.getAssocClassToCopy().containsKey(owner)) {
                    UModelElement newProvider = null;

                    if (copyMaps.getReplacedCopies().containsKey(owner)) { //is already replaced
                        newProvider =
                            (UModelElement) copyMaps.getReplacedCopies().get(
                            owner);
                    } else {
                        newProvider =
                            (UModelElement) copyMaps.getAssocClassToCopy().get(
                            owner);
                    }

                    ( (SimpleDependency) SimpleUmlUtil.getSimpleUml(
                        supp1)).setSupplier(newProvider);

                }
            }

        }
    }

    /**
     * Applies the same rule to supertypes: a generalization whose parent was copied points
     * afterwards at the replaced copy if one is registered, otherwise at the classifier copy.
     */
    public void relinkGeneralizations() {
        Iterator iterator = copyMaps.getCopyToAssocClass().keySet().iterator();
        while (iterator.hasNext()) {
            UClassifier modElement = (UClassifier) iterator.next();

            Object[] generals = modElement.getGeneralizations().toArray();

            for (int i = 0; i < generals.length; i++) {
                UGeneralization g = (UGeneralization) generals[i];

                UGeneralizableElement parent = g.getSupertype();

                if (copyMaps.getAssocClassToCopy().containsKey(parent)) {
                    UGeneralizableElement newSupertype = null;

                    if (copyMaps.getReplacedCopies().containsKey(parent)) { //is already replaced
                        newSupertype =
                            (UGeneralizableElement) copyMaps.getReplacedCopies()
                            .get(parent);
                    } else {
                        newSupertype =
                            (UGeneralizableElement) copyMaps.
                            getAssocClassToCopy().get(parent);
                    }

                    ( (SimpleGeneralization) SimpleUmlUtil.getSimpleUml(
                        g)).setParent(newSupertype);

                }

            }

        }
    }

    /**
     * Runs only for the "N" edition (ResourceManager.getEdition()); otherwise primary key tags
     * stay as they were copied. The tag name comes from the project view messages.
     */
    public void relinkPrimaryKeys() {
        if (!ResourceManager.getEdition().equals("N")) {
            return;
        }

        String pkTag = ResourceManager
            .getProjectViewMessages().getString(
            "projectview.primary_key_tab.primary_key.tag");
        // Only tagged values on copied classifiers are examined.
        Iterator iterator = copyMaps.getCopyToAssocClass().keySet().iterator();
        while (iterator.hasNext()) {
            UClassifier modElement = (UClassifier) iterator.next();
            Object[] tags = modElement.getTaggedValue().toArray();
            for (int i = 0; i < tags.length; ++i) {
                UTaggedValue tag = (UTaggedValue) tags[i];
                if (tag.getTag().getName().equals(pkTag)) {

                    relinkPrimaryKeyValue(tag);
                }
            }
        }
    }

    /**
     * Reads the value as a comma-separated list of element ids and keeps only the ids that resolve
     * to attributes. An attribute whose owner was copied is mapped to the copy's attributes of the
     * same name, and the joined list is written back to the same tag.
     */
    private void relinkPrimaryKeyValue(UTaggedValue tag) {


        String value = tag.getValue().getBody();
        List l = new ArrayList();
        String[] str = null;
        if (value != null) {
            str = ColorParser.splitTokens(value, ",");
        }

        // A tag with no value body is left unchanged.
        if (str == null) {
            return;
        }
        for (int i = 0; i < str.length; i += 1) {
            IExObservable element = ElementUtil.findElementOrPresentationById(
                document.getRoot(), str[i]);
            // Ids that resolve to nothing, or to something that is not an attribute, are dropped
            // from the result.
            if (element == null) {
                continue;
            }
            if (element instanceof UAttribute) {
                UAttribute attr = (UAttribute) element;
                UClassifier owner = attr.getOwner();
                UClassifier owner2;
                if (copyMaps.getAssocClassToCopy().containsKey(owner)) {
                    owner2 = (UClassifier) copyMaps.getAssocClassToCopy().get(
                        owner);
                } else {
                    owner2 = null;
                }
                if (owner2 != null) {
                    // Matching is by name, and every attribute of the copy with that name is
                    // added, so duplicate names add several ids. The cast treats every structural
                    // feature of the copy as an attribute.
                    List fed = owner2.getStructuralFeatures();
                    for (int k = 0; k < fed.size(); ++k) {
                        UAttribute attr2 = (UAttribute) fed.get(k);
                        if (attr2.getNameString().equals(attr.getNameString())) {
                            l.add(attr2.getId());
                        }
                    }
                } else {
                    l.add(attr.getId());
                }
            }
        }
        // Worked case: a1 names Order.id, whose copy attribute in Order_0 is c1, and a2 names
        // Customer.code, where Customer was not copied. The value a1,a2 becomes c1,a2, and an
        // empty list writes an empty value.
        String s = "";
        for (int i = 0; i < l.size(); i += 1) {
            if (i == 0) {
                s = l.get(i).toString();
            } else {
                s = s + "," + l.get(i).toString();
            }
        }
        // Writes through a wrapper around the existing tag rather than creating a new tag.
        new SimpleTaggedValue(document, tag).setValue(s);
    }

    /**
     * Null before execute has run or when execute returned early.
     */
    public UModelElement getClonedElement() {
        return clonedElement;
    }
}
