/*
 * Adds to a diagram presentations of the elements that a selected classifier label depends on:
 * associated types, dependency suppliers and supertypes. execute resolves the diagram and label,
 * gathers candidates with addRelatedElements, drops those already shown, and then, inside one
 * store transaction, builds relation presentations for the seed, creates the new presentations,
 * resizes them, stacks them beside the label, and adds generalizations and interface partners. The
 * static helpers createPresentations, resizeLabels, addRelatedElements and
 * createGeneralizationPresentations can be called on their own. When transactional is set to
 * false, execute makes its changes without starting, committing or rolling back a transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ClassifierFactory;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;
import unnamed.RelationPresenter;
import unnamed.StereotypeUtils;

public class AddDependedPresentationsCommand extends BaseCommand {
    
    /**
     * When true, execute wraps its model changes in a store transaction and rolls back on failure.
     */
    private boolean transactional = true;
    /**
     * Preset label and diagram; when null, execute fills them from the active editor and keeps
     * them on the instance for later runs.
     */
    private ILabelPresentation labelPresentation = null; 
    private UDiagram diagram = null; 
    
    public void execute() {
        EntityStore store = AppContext.recentHistory.getCurrentProject().doc;
        
        try {
            DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
            if (diagram == null) {
                diagram = editor.getDiagram2();
            }
            if (labelPresentation == null) {
                labelPresentation = findSelectedLabel();
            }
            List entities = new ArrayList();
            // The label's model seeds the list and is also the element RelationPresenter works on;
            // it is cast to UGeneralizableElement.
            UModelElement dependedElement = labelPresentation.getModel();
            entities.add(dependedElement);
            
            // Expansion goes one level deep, because addRelatedElements walks a snapshot taken
            // before its additions. Example: seed class A with an association to B and supertype C
            // gives [A, B, C]; if the selected label is among the diagram's presentations, A is
            // then dropped by removeExistingElements.
            addRelatedElements(entities);
            removeExistingElements(diagram, entities);
            
            AppContext.modelEditorUtils.setActive(true);
            
            // committed separates failures before the commit, which roll back, from failures in
            // the later UI steps, which must not roll back a transaction already committed.
            boolean committed = false;
            try {
                if (transactional) {
                    store.startTransaction();
                }
                // Relation presentations for the seed are built even when no new element remains.
                new RelationPresenter(diagram, (UGeneralizableElement)dependedElement, labelPresentation).buildPresentations();
                // With an empty list no presentations are created, laid out or connected.
                if (!entities.isEmpty()) {
                    List addedEntitiesList = createPresentations(store, diagram, entities);
                    // Resizing comes before layout because layoutLabels uses each label's height
                    // to place the next one.
                    resizeLabels(addedEntitiesList);
                    layoutLabels(labelPresentation, addedEntitiesList);
                    // Generalizations and interface partners are created only for the newly added
                    // presentations, not for the seed label.
                    createGeneralizationPresentations(addedEntitiesList, diagram);
                    createPartnersForInterfaces(addedEntitiesList, diagram);
                }
                if (transactional) {
                    store.commitTransaction();
                }
                committed = true;
                // After the commit: selected figures are un-highlighted and made unselectable, the
                // editor is closed, model editing is switched off, and the view is repainted.
                resetRelationFlags();
                editor.onClose();
                AppContext.modelEditorUtils.setActive(false);
                editor.repaintView();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                if (transactional) {
                    store.rollbackTransaction();
                }
                
            } catch (Exception ex) {
                MessageView.reportException(ex);
                if (transactional && !committed) {
                    store.rollbackTransaction();
                }
            }
            
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
    
    /**
     * For each new presentation whose model is an interface classifier, except on diagrams of type
     * "Component Diagram", creates a partner when the presentation asks for one and then
     * redistributes its relations. The cast requires such presentations to implement
     * IClassifierPresentation.
     */
    private void createPartnersForInterfaces(List addedEntitiesList,
            UDiagram diagram) {
        Iterator itr = addedEntitiesList.iterator();
        while (itr.hasNext()) {
            IUPresentation presentation = (IUPresentation)itr.next();
            if (StereotypeUtils.isInterfaceClassifier(presentation.getModel())) {
                if(!diagram.getDiagramType().equals("Component Diagram")){
                    IClassifierPresentation classifier = (IClassifierPresentation)presentation;
                    if (classifier.needCreatePartner()) {
                        createPartner(classifier);
                        classifier.dispatchRelationsForInterface();
                    }
                }
            }
        }
    }

    /**
     * Runs CreatePartnerCommand against the active editor's diagram rather than the diagram field.
     * The relation passed is the first dependency, or the first usage when there is no dependency,
     * and the first partner created is returned.
     */
    private IClassifierPresentation createPartner(IClassifierPresentation presentation) {
        DiagramEditorView editor = AppContext.sessionManager
                .getActiveDiagramEditor();
        UDiagram diagram = editor.getDiagram2();
        CreatePartnerCommand command = new CreatePartnerCommand();
        command.setDiagram(diagram);
        command.setClassifierPresentation(presentation);
        IDependencyPresentation dp = presentation.getFirstDependency();
        if(dp==null){
            dp = presentation.getFirstUsage();
        }
        command.setRelation(dp);
        executeCommand(command);
        return (IClassifierPresentation)command.getPartners().get(0);
    }
    
    /**
     * Clears highlighting and selectability on each selected ActiveFigure, then revalidates the
     * selection view and repaints.
     */
    private void resetRelationFlags() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        List list = editor.getSelectionModel().getSelectedItems();
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i) instanceof ActiveFigure) {
                ((ActiveFigure)list.get(i)).setHighlighted(false);
                ((ActiveFigure)list.get(i)).setSelectable(false);
            }
        }
        editor.getSelectionModel().validateView();
        editor.repaintView();
    }
    
    /**
     * Stacks label presentations in one column 50 units right of the seed label's right edge,
     * starting at its top, with 20 units between labels; other presentations keep their positions.
     * Example: seed maxX 100 and minY 40 with heights 30 and 50 give (150,40) and (150,90).
     */
    private void layoutLabels(ILabelPresentation labelPresentation, List addedEntities) {
        double x = labelPresentation.getMaxX() + 50.0d;
        double y = labelPresentation.getMinY();
        Iterator itr = addedEntities.iterator();
        while (itr.hasNext()) {
            IUPresentation presentation = (IUPresentation)itr.next();
            if (presentation instanceof ILabelPresentation) {
                ILabelPresentation label = (ILabelPresentation)presentation;
                label.setLocation(new Pnt2d(x, y));
                y = y + label.getHeight() + 20.0d;
            }
        }
    }

    /**
     * Calls resize on each label presentation in the list and skips other types.
     */
    public static void resizeLabels(List addedEntitiesList) {
        Iterator itr = addedEntitiesList.iterator();
        while (itr.hasNext()) {
            IUPresentation presentation = (IUPresentation)itr.next();
            if (presentation instanceof ILabelPresentation) {
                ILabelPresentation label = (ILabelPresentation)presentation;
                label.resize();
            }
        }
    }
    
    /**
     * Loops over an array copy so entries can be removed from the list during the loop.
     */
    private void removeExistingElements(UDiagram diagram, List entities) {
        Object[] entitiesArray = entities.toArray();
        for (int i = 0; i < entitiesArray.length; ++i) {
            UModelElement entity = (UModelElement)entitiesArray[i];
            if (containsPresentation(diagram, entity)) {
                entities.remove(entity);
            }
        }
    }

    /**
     * Matches by identity with each presentation's model, so one presentation of the element
     * anywhere on the diagram counts as shown.
     */
    private boolean containsPresentation(UDiagram diagram, UModelElement entity) {
        Iterator itr = diagram.getPresentations().iterator();
        while (itr.hasNext()) {
            IUPresentation presentation = (IUPresentation)itr.next();
            if (entity == presentation.getModel()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the presentation of the first selected object only when that object is a
     * PresentationRef whose element is a classifier, else null, including when nothing is
     * selected. The cast requires that presentation to be a label.
     */
    private ILabelPresentation findSelectedLabel() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        Object[] entities = editor.getSelectedObjects();
        if (entities == null || entities.length == 0) {
            return null;
        } else if (entities[0] instanceof PresentationRef) {
            if (((PresentationRef)entities[0]).getElement() instanceof UClassifier) {
                return (ILabelPresentation)((PresentationRef)entities[0]).getPresentation();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Creates presentations of the given elements on the diagram and returns them.
     */
    public static List createPresentations(EntityStore entityStore, UDiagram diagram, List entities) throws IllegalModelTypeException {
        // Elements for which CreateModelPresentationCommand returns null are skipped, so the
        // result can be shorter than the input and does not line up with it by index. Each created
        // presentation gets the classifier display style, is added to the store, attached to the
        // diagram for its element and given its default body color; the IRectPresentation cast
        // requires each one to implement that type.
        SimpleDiagram simpleDiagram = new SimpleDiagram(entityStore, diagram);
        List createdPresentations = new ArrayList();
        Iterator itr = entities.iterator();
        while (itr.hasNext()) {
            UModelElement entity = (UModelElement)itr.next();
            JomtPresentation presentation = CreateModelPresentationCommand.createPresentationFor(diagram, entity);
            if (presentation == null) {
                continue;
            }
            applyDefaultStyle(presentation);
            entityStore.addEntity(presentation);
            simpleDiagram.addPresentation(presentation, entity);
            ((IRectPresentation)presentation).setBodyColorWithDefault();
            createdPresentations.add(presentation);
        }
        return createdPresentations;
    }
    
    /**
     * Only classifier presentations get the default display; others stay as created.
     */
    private static void applyDefaultStyle(IUPresentation presentation) {
        if (!(presentation instanceof IClassifierPresentation)) {
            return;
        }
        ClassifierFactory.applyClassifierDisplay((IClassifierPresentation)presentation);
    }

    /**
     * Walks a snapshot of the list, so elements added here are not expanded in turn. Entries that
     * are neither classifiers nor packages are skipped; classifiers also add their associated
     * types, and classifiers and packages both add their dependency suppliers and supertypes.
     * Every addition checks contains first, so no element enters the list twice.
     */
    public static void addRelatedElements(List resultList) {
        Object[] listArray = resultList.toArray();
        for (int i = 0; i < listArray.length; ++i) {
            UModelElement entity = (UModelElement)listArray[i];
            if (!(entity instanceof UClassifier) && !(entity instanceof UPackage)) {
                continue;
            }
            if (entity instanceof UClassifier) {
                addAssociatedTypes((UClassifier)entity, resultList);
            }
            addDependencySuppliers(entity, resultList);
            addSupertypes((UGeneralizableElement)entity, resultList);
        }
    }

    /**
     * For each association end of the classifier, adds the type found at another end of that
     * association. Example: for a binary association between A and B, starting from A's end adds
     * B.
     */
    private static void addAssociatedTypes(UClassifier entity, List resultList) {
        Iterator itr = entity.getAssociationEnds().iterator();
        while (itr.hasNext()) {
            UAssociationEnd end = (UAssociationEnd)itr.next();
            Collection c = end.getAssociation().getConnections();
            UAssociationEnd otherEnd = findOtherEnd(end, (List)c);
            if (otherEnd == null) {
                continue;
            }
            UClassifier addType = otherEnd.getType();
            if (!resultList.contains(addType)) {
                resultList.add(addType);
            }
        }
    }
    
    /**
     * Returns the first connection that is not the given end by identity, or null if no other end
     * exists; with three or more ends only one other end is returned.
     */
    private static UAssociationEnd findOtherEnd(UAssociationEnd end, List list) {
        Iterator itr = list.iterator();
        while (itr.hasNext()) {
            UAssociationEnd otherEnd = (UAssociationEnd)itr.next();
            if (end != otherEnd) {
                return otherEnd;
            }
        }
        return null;
    }
    
    /**
     * For each dependency where the element is the client, only the first supplier is added.
     */
    private static void addDependencySuppliers(UModelElement entity, List resultList) {
        Iterator itr = entity.getClientDependencys().iterator();
        while (itr.hasNext()) {
            UDependency dependency = (UDependency)itr.next();
            UModelElement supplier = (UModelElement)dependency.getSupplier().get(0);
            if (!resultList.contains(supplier)) {
                resultList.add(supplier);
            }
        }
    }
    
    /**
     * Adds the direct supertype of each generalization of the element.
     */
    private static void addSupertypes(UGeneralizableElement entity, List resultList) {
        Iterator itr = entity.getGeneralizations().iterator();
        while (itr.hasNext()) {
            UGeneralization g = (UGeneralization)itr.next();
            UGeneralizableElement supertype = g.getSupertype();
            if (!resultList.contains(supertype)) {
                resultList.add(supertype);
            }
        }
    }
    
    /**
     * Collects the generalization presentations created for every added presentation whose model
     * is generalizable; execute does not use the returned list.
     */
    public static List createGeneralizationPresentations(List addedEntities, UDiagram diagram) throws IllegalModelTypeException {
        List generalizations = new ArrayList();
        Iterator itr = addedEntities.iterator();
        while (itr.hasNext()) {
            IUPresentation presentation = (IUPresentation)itr.next();
            if (presentation.getModel() instanceof UGeneralizableElement) {
                generalizations.addAll(
                        new RelationPresenter(diagram, (UGeneralizableElement)
                        presentation.getModel(), presentation).create());
            }
        }
        return generalizations;
    }

    /**
     * Set before execute; false skips start, commit and rollback.
     */
    public void setTransactional(boolean transactional) {
        this.transactional = transactional;
    }

}
