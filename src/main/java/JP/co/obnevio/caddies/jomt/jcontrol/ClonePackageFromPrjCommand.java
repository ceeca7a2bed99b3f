/*
 * Clones a whole package tree, including subsystems, models, classifiers and diagrams, and then
 * rewires references inside the copy so they point at copied elements instead of the originals.
 * execute sets the session manager's filtering flag and sets the main view's row offset to 1
 * around the inherited execute, then restores both values. cloneElement first builds the skeleton
 * of nested packages, then fills each package with its contents, then runs a fixed sequence of
 * relink, remove and remap passes. Four local maps and the shared copyMaps record original/copy
 * pairs, and the later passes look these up. Every clone helper therefore registers its result
 * before those passes run.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.DiagramViewPanel;
import unnamed.AppContext;
import unnamed.ModelCopier;
import unnamed.DiagramOption;

public class ClonePackageFromPrjCommand extends CloneModelFromPrjCommand {

    /**
     * Maps each original package of any kind to its clone, and originalByCopy holds the reverse.
     * cloneChildren, cloneAssociationClass and relinkNamespaces use it to find target packages,
     * and the remap passes use it as a fallback lookup.
     */
    private Map copyByOriginal = new HashMap();
    private Map originalByCopy = new HashMap();
    /**
     * diagramCopies maps each original diagram to its copy, and diagramOriginals maps the copy
     * back to the original. The remap passes iterate diagramOriginals' keys, so they work on the
     * copied diagrams.
     */
    private Map diagramCopies  = new HashMap();
    private Map diagramOriginals = new HashMap();

    @Override
    public void execute() {
        DiagramViewPanel sessionMgr = AppContext.sessionManager.getDiagramWindow();
        // Both the filtering flag and the row offset are saved here so they can be put back after
        // super.execute returns.
        boolean previousInhibit = sessionMgr.isFiltering();
        sessionMgr.setFiltering(true);
        DiagramOption mainView = sessionMgr.getMainViewModel();
        int mainViewMode = mainView.getRowOffset();
        mainView.setRowOffset(1);
        super.execute();
        sessionMgr.setFiltering(previousInhibit);
        mainView.setRowOffset(mainViewMode);
    }

    public UModelElement cloneElement(UModelElement source)
        throws IllegalModelTypeException {
        UModelElement cloned = null;
        // The source is cast to UPackage without a check, so a non-package source ends in
        // ClassCastException; true is passed as the naming flag for the root copy.
        cloned = clonePackage((UPackage) source, true);
        if (cloned != null) {
            ModelCopier.copyModelElementDetails(cloned, source);
        }
        // These passes need every original already paired with its copy in the maps, which is why
        // they run only after the whole tree has been cloned.
        relinkAttributeTypes();
        relinkParameterTypes();
        relinkGeneralizations();
        relinkDependencies();
        removeAssociations();
        relinkPrimaryKeys();
        removeIncludes();
        removeExtends();
        relinkNamespaces();
        remapPresentations();
        remapComments();
        relinkHyperlinks();
        return cloned;
    }

    /**
     * Root clone: the copy is created in the source's own namespace and named by getCopyName. It
     * is registered in both the local and the shared maps. Nested packages are then built before
     * any contents.
     */
    private UModelElement clonePackage(UPackage src, boolean name) {
        UPackage cloned = null;
        if (src instanceof USubsystem) {
            cloned = cloneSubsystem(
                (USubsystem) src, (UPackage) src.getNamespace());
        } else if (src instanceof UModel) {
            cloned = cloneModelPackage((UModel) src, (UPackage) src.getNamespace());
        } else {
            cloned = clonePackageInto(src, (UPackage) src.getNamespace());
        }
        cloned.setNameString(getCopyName(src, name));
        copyByOriginal.put(src, cloned);
        originalByCopy.put(cloned, src);
        copyMaps.getOriginalToCopy().put(src, cloned);
        copyMaps.getCopyToOriginal().put(cloned, src);
        // Packages come first and contents second, because cloneChildren looks up each nested
        // target in copyByOriginal, which this step fills.
        cloneNestedPackages(src, cloned);
        cloneChildren(src, cloned);
        return cloned;
    }

    private void cloneChildren(UPackage src, UPackage clonedPkg) {
        // Owned elements and diagrams are handled in one list, so diagrams are cloned in the same
        // pass as classifiers.
        List elements = collectOwnedElements(src);
        Iterator it = elements.iterator();
        while (it.hasNext()) {
            UModelElement elem = (UModelElement) it.next();
            if (elem instanceof UPackage) {
                // Nested packages are not cloned again here; their empty copies already exist from
                // cloneNestedPackages, so this recursion only fills them.
                cloneChildren((UPackage) elem,
                    (UPackage) copyByOriginal.get(elem));
                continue;
            }
            // Subtypes are tested from most to least specific, so association classes, use cases,
            // nodes, components and artifacts reach their own clone methods before the generic
            // cloneClassifier.
            if (elem instanceof UClassifier) {
                if (elem instanceof UUseCase) {
                    cloneUseCase((UUseCase) elem, clonedPkg, false);
                } else if (elem instanceof UAssociationClass) {
                    cloneAssociationClass(
                        (UAssociationClass) elem, clonedPkg, false);
                } else if (elem instanceof UNode) {
                    cloneNode((UNode) elem, clonedPkg, false);
                } else if (elem instanceof UComponent) {
                    cloneComponent((UComponent) elem, clonedPkg, false);
                } else if (elem instanceof UArtifact) {
                    cloneArtifact(
                        (UArtifact) elem, clonedPkg, false);
                } else {
                    cloneClassifier(
                        (UClassifier) elem, clonedPkg, false);
                }
                continue;
            }
            // Diagrams go through the overriding cloneDiagram so they are recorded for the remap
            // passes; element kinds not matched above are not cloned.
            if (elem instanceof UDiagram) {
                cloneDiagram(
                        (UDiagram) elem, clonedPkg, false);
            }
        }
    }

    /**
     * Returns the package's owned elements plus the diagrams reported by a SimpleModelElement
     * wrapper; a diagram that is already among the owned elements is not added twice.
     */
    private List collectOwnedElements(UPackage pkg) {
        List owned = new ArrayList();
        owned.addAll(pkg.getAllOwnedElements());
        SimpleModelElement helper = new SimpleModelElement(document, pkg);
        List diagrams = helper.getDiagrams();
        Iterator it = diagrams.iterator();
        while (it.hasNext()) {
            Object diagram = it.next();
            if (!owned.contains(diagram)) owned.add(diagram);
        }
        return owned;
    }

    /**
     * Depth-first copy of the package hierarchy only. Each nested package gets an empty clone
     * under clonedPkg with its original name unchanged, unlike the root, and the recursion pairs
     * each original with its own clone.
     */
    private void cloneNestedPackages(UPackage src, UPackage clonedPkg) {
        List elemList = src.getAllOwnedElements();
        Iterator iter = elemList.iterator();
        for (; iter.hasNext();) {
            Object elem = iter.next();
            if (elem instanceof UPackage) {
                UPackage nested = null;
                if (elem instanceof USubsystem) {
                    nested = cloneSubsystem(
                        (USubsystem) elem, clonedPkg);
                } else if (elem instanceof UModel) {
                    nested = cloneModelPackage((UModel) elem, clonedPkg);
                } else {
                    nested = clonePackageInto(
                        (UPackage) elem, clonedPkg);
                }
                cloneNestedPackages((UPackage) elem, nested);
            }
        }
    }

    /**
     * Creates a model under parentNs with the source's name, records it in the local maps and lets
     * copyMaps.copyPackage register the package data.
     */
    private UPackage cloneModelPackage(UModel src, UPackage parentNs) {
        UModel model;
        model = new SimpleModel(document).createModel(parentNs);
        model.setNameString(src.getNameString());
        copyByOriginal.put(src, model);
        originalByCopy.put(model, src);
        copyMaps.copyPackage(src, model);
        return model;
    }

    /**
     * Plain-package counterpart of cloneModelPackage that also writes the shared original/copy
     * maps directly before calling copyPackage.
     */
    private UPackage clonePackageInto(UPackage src, UPackage parentNs) {
        UPackage pkg;
        pkg = new SimplePackage(document).createPackage(parentNs);
        pkg.setNameString(src.getNameString());
        copyByOriginal.put(src, pkg);
        originalByCopy.put(pkg, src);
        copyMaps.getOriginalToCopy().put(src, pkg);
        copyMaps.getCopyToOriginal().put(pkg, src);
        copyMaps.copyPackage(src, pkg);
        return pkg;
    }

    /**
     * Same as clonePackageInto, but it creates a subsystem and also copies subsystem data through
     * copySubsystem with false.
     */
    private UPackage cloneSubsystem(USubsystem src, UPackage parentNs) {
        USubsystem sub;
        sub = new SimpleSubsystem(document).createSubsystem(parentNs);
        sub.setNameString(src.getNameString());
        copyByOriginal.put(src, sub);
        originalByCopy.put(sub, src);
        copyMaps.getOriginalToCopy().put(src, sub);
        copyMaps.getCopyToOriginal().put(sub, src);
        copyMaps.copyPackage(src, sub);
        copyMaps.copySubsystem(src, sub, false);
        return sub;
    }

    /**
     * Moves each presentation on the copied diagrams from its model element to that element's
     * copy, so the cloned diagrams show cloned elements. Lookup order: the inherited
     * originalToCopy, then association-class copies (skipped when the model is itself an
     * association class), copyByOriginal, replaced copies, and finally the inverted copy-to-source
     * map. A presentation with no match keeps its model.
     */
    private void remapPresentations() throws IllegalModelTypeException {
        // Inverts copyToSource so a source can be looked up; if two copies share one source, the
        // copy put last in iteration order wins.
        Map copyToOriginal = new HashMap();

        for (Object cp : (copyMaps.getCopyToSource().keySet())) {
            copyToOriginal.put(copyMaps.getCopyToSource().get(cp), cp);
        }
        for (Object obj : diagramOriginals.keySet()) {
            UDiagram origDiagram = (UDiagram) obj;
            List presentations = origDiagram.getPresentations();
            for (Object po : presentations) {
                IUPresentation pres = (IUPresentation) po;
                UModelElement model = pres.getModel();
                if (originalToCopy.containsKey(model)) {
                    movePresentation(
                        pres, (UModelElement) originalToCopy.get(model));
                } else if ((!(model instanceof UAssociationClass))
                            && (copyMaps.getAssocClassToCopy().containsKey(model))) {
                    movePresentation(
                        pres, (UModelElement)
                           copyMaps.getAssocClassToCopy().get(model));
                } else if (copyByOriginal.containsKey(model)) {
                    movePresentation(
                        pres, (UModelElement) copyByOriginal.get(model));
                } else if ((copyMaps.getReplacedCopies().containsKey(model))) {
                    movePresentation(
                        pres, (UModelElement)
                           copyMaps.getReplacedCopies().get(model));
                } else if ((copyToOriginal.containsKey(model))) {
                    movePresentation(
                        pres, (UModelElement) copyToOriginal.get(model));
                }
            }
        }
    }

    /**
     * Second pass over the same copied diagrams. For every comment shown there, it rewrites the
     * comment's annotated-element links to copies, using the same lookup order as
     * remapPresentations.
     */
    private void remapComments() throws IllegalModelTypeException {
        Map copyToOriginal = new HashMap();
        for (Object cp : (copyMaps.getCopyToSource().keySet())) {
            copyToOriginal.put(copyMaps.getCopyToSource().get(cp), cp);
        }
        Iterator iterator = diagramOriginals.keySet().iterator();
        for (; iterator.hasNext();) {
            UDiagram origDiagram = (UDiagram) iterator.next();
            List presentations = origDiagram.getPresentations();
            Iterator presIt = presentations.iterator();
            for (; presIt.hasNext();) {
                IUPresentation pres = (IUPresentation) presIt.next();
                UModelElement model = pres.getModel();
                if (model instanceof UComment) {
                    remapAnnotations(copyToOriginal, model);
                }
            }
        }
    }

    private void remapAnnotations(Map copyToOriginal, UModelElement elem) {
        List annotated = ((UComment) elem).getAnnotatedElement();
        // Iterates over a copy of the list because each replacement removes and adds entries in
        // the comment's annotated elements.
        Iterator it = (new ArrayList(annotated)).iterator();
        for (; it.hasNext();) {
            UModelElement annotElem = (UModelElement) it.next();
            if (originalToCopy.containsKey(annotElem)) {
                replaceAnnotatedElement(
                    (UComment) elem, annotElem,
                    (UModelElement) originalToCopy.get(annotElem));
            } else if ((!(annotElem instanceof UAssociationClass))
                        && (copyMaps.getAssocClassToCopy().containsKey(annotElem))) {
                replaceAnnotatedElement(
                    (UComment) elem, annotElem,
                    (UModelElement) copyMaps.getAssocClassToCopy().get(
                        annotElem));
            } else if (copyByOriginal.containsKey(annotElem)) {
                replaceAnnotatedElement(
                    (UComment) elem, annotElem,
                    (UModelElement) copyByOriginal.get(annotElem));
            } else if ((copyMaps.getReplacedCopies().containsKey(annotElem))) {
                replaceAnnotatedElement(
                    (UComment) elem, annotElem,
                    (UModelElement) copyMaps.getReplacedCopies()
                        .get(annotElem));
            } else if ((copyToOriginal.containsKey(annotElem))) {
                replaceAnnotatedElement(
                    (UComment) elem, annotElem,
                    (UModelElement) copyToOriginal.get(annotElem));
            }
        }
    }

    /**
     * Swaps one annotated element for its image through the comment's SimpleComment wrapper,
     * removing the old element before adding the new one.
     */
    private void replaceAnnotatedElement(
        UComment comment, UModelElement annotElem,
        UModelElement image) {
        SimpleComment simpleComment =
            (SimpleComment) SimpleUmlUtil.getSimpleUml(comment);
        simpleComment.removeAnnotatedElement(annotElem);
        simpleComment.addAnnotatedElement(image);
    }

    /**
     * Detaches pres from its current model, attaches it to newModel and then points pres at
     * newModel, so both sides of the link agree.
     */
    private void movePresentation(IUPresentation pres, UModelElement newModel)
        throws IllegalModelTypeException {
        pres.getModel().removePresentation(pres);
        newModel.addPresentation(pres);
        pres.setModel(newModel);
    }

    /**
     * Delegates to the inherited clone and records the pair in both diagram maps and in the shared
     * original/copy maps, which the remap passes depend on.
     */
    public UModelElement cloneDiagram(
        UDiagram diagram, UModelElement parent, boolean appendSuffix) {
        UDiagram duplicate =
                (UDiagram) super.cloneDiagram(diagram, parent, appendSuffix);
        diagramCopies.put(diagram, duplicate);
        diagramOriginals.put(duplicate, diagram);
        copyMaps.getOriginalToCopy().put(diagram, duplicate);
        copyMaps.getCopyToOriginal().put(duplicate, diagram);
        return duplicate;
    }

    /**
     * For each key of copyToAssocClass, moves the copy into the copy of its namespace, looking
     * first in the association-class copies and then in the copied packages. An association-class
     * copy whose namespace matches neither gets the current suffixCounter appended, for example
     * Link becomes Link_0 when the counter is 0.
     */
    public void relinkNamespaces() {
        for (Object obj : copyMaps.getCopyToAssocClass().keySet()) {
            UClassifier copy = (UClassifier) obj;
            UNamespace ns = copy.getNamespace();
            if (copyMaps.getAssocClassToCopy().containsKey(ns)) {
                UNamespace newNs =
                    (UNamespace)
                copyMaps.getAssocClassToCopy().get(ns);
                SimpleModelElement simple =
                    (SimpleModelElement)
                SimpleUmlUtil.getSimpleUml(copy);
                simple.setNamespace(newNs, copy);
            } else if (copyByOriginal.containsKey(ns)) {
                UNamespace newNs = (UNamespace) copyByOriginal.get(ns);
                SimpleModelElement simple = (SimpleModelElement)
                    SimpleUmlUtil.getSimpleUml(copy);
                simple.setNamespace(newNs, copy);
            } else if (copy instanceof UAssociationClass) {
                copy.setNameString(copy.getNameString() + "_" + suffixCounter);
            }
        }
    }

    @Override
    public UAssociationClass cloneAssociationClass(
        UAssociationClass uac, UNamespace ns,
        boolean appendSuffix) {
        // Returns null when uac is already an original or a copy in the association-class maps, so
        // an association class reached more than once is cloned only the first time.
        if (copyMaps.getAssocClassToCopy().containsKey(uac)
            || (copyMaps.getCopyToAssocClass().containsKey(uac))) {
            return null;
        }
        // clone both end types first when they live in a cloned package
        for (int i = 0; i < 2; i++) {
            // Reads exactly two ends, indices 0 and 1; an end type whose namespace has no copied
            // package is not cloned here.
            UAssociationEnd ae = uac.getConnection(i);
            UClassifier classifier = ae.getType();
            UPackage nsPkg =
                (UPackage) copyByOriginal.get(classifier.getNamespace());
            if (nsPkg != null) {
                cloneClassifier(classifier, nsPkg, false);
            }
        }
        // The superclass clone runs after the end types have been handled.
        return super.cloneAssociationClass(uac, ns, appendSuffix);
    }
}
