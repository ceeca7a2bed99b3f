/*
 * Turns selected association classes on the active diagram into either one plain association or an
 * ordinary class joined to the two end classes by two new associations. convert collects the
 * selected association-class boxes and paths and finds each one's partner through its first
 * anchor. It then dispatches on conversionType, which setParameter must set first. Each conversion
 * builds presentations and runs create or modify sub-commands without their own transaction, so
 * every change shares convert's single transaction. The store and diagram fields are captured when
 * the command object is constructed, and all helpers share them.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppContext;
import unnamed.ClassifierFactory;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationUtils;
import unnamed.RectEdgeGeometry;
import unnamed.StereotypeUtils;

public class ConvertAssociationClassCommand extends ClassConvertCommand {
    /**
     * Stays null until setParameter receives a non-null value; "association" selects
     * convertToAssociation and any other string selects convertAssociationClass.
     */
    private String conversionType;
    /**
     * Read once when the command is constructed; the transaction calls in convert and every
     * SimpleAssociationEnd and SimpleDiagram wrapper built here use this store.
     */
    private EntityStore document = AppContext.recentHistory.getCurrentProject().doc;
    /**
     * Diagram of the editor that was active at construction time; createConnection and the depth
     * in createAssociationPresentation use it, while the new class box takes the association
     * class's own diagram.
     */
    private UDiagram diagram = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();

    /**
     * A null argument is ignored, so any earlier value stays in force.
     */
    public void setParameter(String type) {
        if (type != null) {
            conversionType = type;
        }
    }

    /**
     * Runs every conversion inside one transaction, and each sub-command below disables its own
     * transaction. The whole batch therefore commits once, at the end. A failure is reported rather
     * than rethrown, and the transaction is then rolled back.
     */
    public void convert() {
        try {
            document.startTransaction();
            // Only association-class boxes and association-class paths from the active editor's
            // presentations come back here.
            Object[] selectedElements = collectTargets();
            for (int i = 0; i < selectedElements.length; i++) {
                IAssociationClassPresentation associationClassPres = null;
                IAssociationPathPresentation associationPathPres = null;
                // Either half of an association class may be selected, and the other half is
                // reached through the first anchor linking box and path. If both halves are
                // selected, the same pair is handled once for each of them.
                if (selectedElements[i] instanceof IAssociationClassPresentation) {
                    associationClassPres =
                        (IAssociationClassPresentation) selectedElements[i];
                    associationPathPres =
                        (IAssociationPathPresentation) ((IAssociationClassAnchorPresentation) associationClassPres.getAssociationClassAnchorPresentations()
                            .get(
                                0)).getAssociationPathPresentation();
                } else {
                    // Anything that is not an association-class box must be a path, because
                    // collectTargets passes only these two kinds.
                    associationPathPres =
                        (IAssociationPathPresentation) selectedElements[i];
                    associationClassPres =
                        (IAssociationClassPresentation) ((IAssociationClassAnchorPresentation) associationPathPres.getAssociationClassAnchorPresentations()
                            .get(
                                0)).getAssociationClassPresentation();
                }
                // The question is asked once per selected element, and any result other than 1
                // lets that conversion go ahead.
                if (conversionType.equals("association")) {
                    int confirmation =
                        MessageView.countErrors("uml",
                            "convert_associationclass_to_association.message");
                    if (confirmation != 1) {
                        convertToAssociation(associationPathPres);
                    }
                } else {
                    convertAssociationClass(associationClassPres,
                        associationPathPres);
                }
            }
            // Reached only when no element threw, so the changes for all selected elements commit
            // together.
            document.commitTransaction();
        } catch (Exception exception) {
            MessageView.reportException(exception);
            document.rollbackTransaction();
        }
    }

    /**
     * Filters the active editor's presentations down to association-class boxes and paths. It
     * returns null when the editor has no presentations, and an empty array when none of them
     * match.
     */
    private Object[] collectTargets() {
        UPresentation[] presentations =
            AppContext.sessionManager.getActiveDiagramEditor().getPresentations();
        if (presentations == null || presentations.length == 0) {
            return null;
        }
        List list = new ArrayList();
        for (int i = 0; i < presentations.length; ++i) {
            if (presentations[i] instanceof IAssociationClassPresentation ||
                    presentations[i] instanceof IAssociationPathPresentation) {
                list.add(presentations[i]);
            }
        }
        return list.toArray();
    }

    /**
     * Replaces an association class with an ordinary class placed where the box was, joined to
     * each original end box by a new association. Annotations, attributes and operations move over
     * and other relations are rerouted to the new class. The old model element is removed only at
     * the end.
     */
    private void convertAssociationClass(
            IAssociationClassPresentation associationClassPres,
            IAssociationPathPresentation associationPathPres) {
        IClassifierPresentation classifierPres =
            new ClassifierPresentation();
        ClassifierFactory.applyClassifierDisplay(classifierPres);
        classifierPres.setLocation(associationClassPres.getLocation());
        classifierPres.setDepth(associationClassPres.getDepth());
        // Append zeros until the name no longer collides with an existing one.
        String className = associationClassPres.getModel().getNameString();
        // Example: with "Order" and "Order0" both taken, the loop tries "Order", then "Order0",
        // and stops at "Order00".
        while (true) {
            if (isNameAvailable(className)) {
                break;
            }
            className = className + "0";
        }
        // The new class is labelled with the original name, and the old association class is
        // renamed to the free name found above, so the two do not clash while both exist. If the
        // original name was already free, className equals it and the rename changes nothing.
        CreateClassifierCommand createLaundCommand = new CreateClassCommand();
        createLaundCommand.setLabel(associationClassPres.getModel().
                               getNameString());
        EntityStore.markActiveModified(associationClassPres.getModel());
        associationClassPres.getModel().setNameString(className);
        createLaundCommand.setPresentation((IUPresentation) classifierPres);
        createLaundCommand.setDiagram(
                associationClassPres.getDiagram());
        createLaundCommand.setUseTransaction(false);
        executeCommand(
                createLaundCommand);
        // The old path's source and target become the outer ends: the first new association runs
        // from the source box to the new class, and the second from the new class to the target
        // box.
        IRectPresentation PresentationA =
            (IRectPresentation) associationPathPres.getSourcePresentation();
        IRectPresentation PresentationB =
            (IRectPresentation) associationPathPres.getTargetPresentation();
        IAssociationPresentation associationAPres =
            createAssociationPresentation(
                PresentationA, classifierPres);
        IAssociationPresentation associationBPres =
            createAssociationPresentation(classifierPres,
                PresentationB);
        // createAssociationPresentation only builds unattached presentations; these calls run the
        // association commands that link each one to its two boxes on the captured diagram.
        createConnection(PresentationA, classifierPres, associationAPres);
        createConnection(classifierPres, PresentationB, associationBPres);
        reconnectEnds(associationPathPres, associationAPres, associationBPres,
                      classifierPres.getName());
        // The path's model is the association class itself. Its annotations go onto both new
        // associations here, and onto the new class in transferFeatures.
        UAssociationClass existingAssociationClass =
            (UAssociationClass) associationPathPres.getModel();
        SimpleAssociation simpleAssociationA = (SimpleAssociation) SimpleUmlUtil.getSimpleUml(
                (UAssociation) associationAPres.getModel());
        SimpleAssociation simpleAssociationB = (SimpleAssociation) SimpleUmlUtil.getSimpleUml(
                (UAssociation) associationBPres.getModel());
        transferAnnotations(existingAssociationClass, simpleAssociationA);
        transferAnnotations(existingAssociationClass, simpleAssociationB);
        UClassifier newClassifierModel =
            (UClassifier) classifierPres.getModel();
        SimpleClassifier simpleClassifier =
            (SimpleClassifier) SimpleUmlUtil.getSimpleUml(
                newClassifierModel);
        transferFeatures(existingAssociationClass,
                         newClassifierModel, simpleClassifier);
        // Walks the client list from the end, since moveLabel reattaches each relation to the new
        // box and may take it off this box's list; a forward index could then skip entries.
        // Relations whose model is the old association class itself are left alone.
        for (int i =
                     associationClassPres.getClients().size() - 1; i >= 0; --i) {
            IBinaryRelationPresentation clientRelation =
                (IBinaryRelationPresentation) associationClassPres.
                getClients().get(i);
            if (!existingAssociationClass.equals(
                    clientRelation.
                    getModel())) {
                moveLabel(clientRelation, associationClassPres, classifierPres);
            }
        }
        // Boxes of the same association class elsewhere get their own presentation of the new
        // class, and their relations move to it.
        redirectOtherClients(associationClassPres, existingAssociationClass,
                             newClassifierModel);
        IRectPresentation containerPres =
            associationClassPres.getContainer();
        // A box nested in a package frame puts the new box in the same frame, linking them both
        // ways: the container is set on the box and the box is added as a sub-element.
        if (containerPres instanceof IPackagePresentation) {
            EntityStore.markActiveModified(classifierPres);
            classifierPres.setContainer(
                    (IPackagePresentation)
                    containerPres);
            ((IPackagePresentation) containerPres).addSubElement(
                                         classifierPres);
        }
        // The remaining class properties are copied while the old model still exists, and
        // setNamespace places the new class in the old one's namespace.
        SimpleClassifier simpleExistingAssociationClass =
            (SimpleClassifier) SimpleUmlUtil.getSimpleUml(existingAssociationClass);
        EntityStore.markActiveModified(newClassifierModel);
        newClassifierModel.setDefinition(existingAssociationClass.getDefinition());
        simpleClassifier.setAbstract(simpleExistingAssociationClass.getAbstract());
        simpleClassifier.setVisibility(
                simpleExistingAssociationClass.getVisibility());
        simpleClassifier.setActive(
                simpleExistingAssociationClass.getActive());
        simpleClassifier.setFinal(
                simpleExistingAssociationClass.getFinal());
        simpleClassifier.setNamespace(
                existingAssociationClass.getNamespace(), newClassifierModel);
        // Runs last, after features, clients, properties and namespace have been taken from the
        // old element.
        simpleExistingAssociationClass.remove();
    }


    /**
     * For every other association-class box presenting the same model, creates a presentation of
     * the new class at that box's location on that box's diagram. It then moves the box's
     * relations to the new presentation, except relations whose model is the association class.
     * The box passed in is skipped because convertAssociationClass has already handled it.
     */
    private void redirectOtherClients(
            IAssociationClassPresentation associationClassPres,
            UAssociationClass existingAssociationClass,
            UClassifier newClassifierModel) {
        List existingPresentations =
            existingAssociationClass.getPresentations();
        for (int i = 0; i < existingPresentations.size(); ++i) {
            Object obj = existingPresentations.get(i);
            if (obj instanceof IAssociationClassPresentation) {
                IAssociationClassPresentation duplicatePres =
                    (IAssociationClassPresentation) obj;
                // The client list is read before the new presentation is created and before any
                // relation is moved.
                List clientRelations = duplicatePres.getClients();
                if (!obj.equals(associationClassPres)) {
                    Set elementSet = new HashSet();
                    elementSet.add(newClassifierModel);
                    CreateModelPresentationCommand presentationCommand =
                        new CreateModelPresentationCommand();
                    presentationCommand.setElements(elementSet);
                    presentationCommand.
                    setDiagram(duplicatePres.getDiagram());
                    presentationCommand.
                    setLocation(duplicatePres.getLocation());
                    presentationCommand.setUseTransaction(false);
                    executeCommand(presentationCommand);
                    // Only the first created presentation is used; the element set given to the
                    // command holds just the new class.
                    List newPresentations =
                        presentationCommand.getPresentations();
                    // Runs backwards for the same reason as in convertAssociationClass: moving a
                    // relation may shorten this list.
                    for (int j = clientRelations.size() - 1; j >= 0; --j) {
                        IBinaryRelationPresentation clientRelation =
                            (IBinaryRelationPresentation) clientRelations.get(j);
                        if (!clientRelation.
                                getModel().
                                equals(
                                        existingAssociationClass)) {
                            IClassifierPresentation newClientPres =
                                (IClassifierPresentation) newPresentations.
                                get(0);
                            moveLabel(clientRelation, duplicatePres,
                                      newClientPres);
                        }
                    }
                }
            }
        }
    }


    /**
     * Stereotypes and constraints are copied onto the new class by name, and tagged values as tag
     * name and body. Attributes and operations are moved rather than copied.
     */
    private void transferFeatures(UAssociationClass associationClass,
            UClassifier targetClassifier,
            SimpleClassifier simpleTarget) {
        for (int i = 0; i < associationClass.getStereotypes().size(); ++i) {
            simpleTarget.addStereotype(
                            ((UStereotype) associationClass.getStereotypes().get(i)).getNameString());
        }
        for (int i = 0; i < associationClass.getConstraints().size(); ++i) {
            simpleTarget.addConstraint(
                            ((UConstraint) associationClass.getConstraints().get(i)).getNameString());
        }
        for (int i = 0; i < associationClass.getTaggedValue().size(); ++i) {
            UTaggedValue taggedValue =
                (UTaggedValue) associationClass.getTaggedValue().get(
                i);
            simpleTarget.setTaggedValue(
                            taggedValue.getTag().getName(),
                            taggedValue.getValue().getBody());
        }
        // The loop relies on setNamespace taking each feature out of this list, so index 0 is read
        // every time until the list is empty; operations below follow the same pattern.
        while (associationClass.getStructuralFeatures().size() > 0) {
            UAttribute attribute =
                (UAttribute) associationClass.getStructuralFeatures().get(0);
            SimpleAttribute simpleAttribute =
                (SimpleAttribute) SimpleUmlUtil.getSimpleUml(attribute);
            simpleAttribute.setNamespace(targetClassifier, attribute);
        }
        while (associationClass.getBehavioralFeatures().size() > 0) {
            UOperation operation =
                (UOperation) associationClass.getBehavioralFeatures().get(0);
            SimpleOperation simpleOperation =
                (SimpleOperation) SimpleUmlUtil.getSimpleUml(operation);
            simpleOperation.setNamespace(targetClassifier, operation);
        }
    }


    /**
     * Copies stereotype names, constraint names and tagged-value tag and body pairs onto an
     * association. Nothing is removed from the source, so calling it twice with the same source
     * gives both targets the same annotations.
     */
    private void transferAnnotations(UAssociationClass associationClass,
                                       SimpleAssociation targetAssociation) {
        for (int i = 0; i < associationClass.getStereotypes().size(); ++i) {
            targetAssociation.
            addStereotype(
                ((UStereotype) associationClass.getStereotypes().get(i)).
                getNameString());
        }
        for (int i = 0; i < associationClass.getConstraints().size(); ++i) {
            targetAssociation.
            addConstraint(
                ((UConstraint) associationClass.getConstraints().get(i)).
                getNameString());
        }
        for (int i = 0; i < associationClass.getTaggedValue().size(); ++i) {
            UTaggedValue taggedValue =
                (UTaggedValue) associationClass.getTaggedValue().get(i);
            targetAssociation.setTaggedValue(
                taggedValue.getTag().getName(),
                taggedValue.getValue().getBody());
        }
    }


    /**
     * Gives both new associations the end settings of the old path, then adjusts them for the
     * split. The A end of the first association and the B end of the second are set to
     * multiplicity "1" and navigable. The B end of the first and the A end of the second lose
     * their qualifiers.
     */
    private void reconnectEnds(IAssociationPathPresentation associationClassPathPres,
                                IAssociationPresentation associationAPres,
                                IAssociationPresentation associationBPres,
                                String associationName) {
        UAssociationEnd oldEndA =
            associationClassPathPres.getAssociationEndA();
        UAssociationEnd oldEndB =
            associationClassPathPres.getAssociationEndB();
        UAssociationEnd newEndA1 =
            associationAPres.getAssociationEndA();
        UAssociationEnd newEndA2 =
            associationAPres.getAssociationEndB();
        UAssociationEnd newEndB1 =
            associationBPres.getAssociationEndA();
        UAssociationEnd newEndB2 =
            associationBPres.getAssociationEndB();
        // Both new associations first take old end A on their A end and old end B on their B end,
        // so the later overrides act on full copies.
        copyEndProperties(oldEndA, newEndA1);
        copyEndProperties(oldEndB, newEndA2);
        copyEndProperties(oldEndA, newEndB1);
        copyEndProperties(oldEndB, newEndB2);
        SimpleAssociationEnd simEndA2 =
            (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(newEndA1);
        simEndA2.setMultiplicity("1");
        simEndA2.setNavigableType("navigable");
        SimpleAssociationEnd simEndA3 =
            (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(newEndA2);
        simEndA3.removeAllQualifier();
        SimpleAssociationEnd simEndB2 =
            (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(newEndB1);
        simEndB2.removeAllQualifier();
        SimpleAssociationEnd simEndB3 =
            (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(newEndB2);
        simEndB3.setMultiplicity("1");
        simEndB3.setNavigableType("navigable");
        // Only the two ends whose qualifiers were cleared are flagged as modified in the store.
        EntityStore.markActiveModified(newEndA2);
        EntityStore.markActiveModified(newEndB1);
    }

    /**
     * Replaces the association class with one plain association between the same two boxes. It
     * keeps the end settings, annotations and path name, gives every other path presentation a
     * replacement, and points referencing connectors at the new model. The old model is removed
     * only after all of these steps.
     */
    private void convertToAssociation(IAssociationPathPresentation associationPathPres) {
        IAssociationPresentation associationPres;
        IRectPresentation PresentationA =
            (IRectPresentation) associationPathPres.getSourcePresentation();
        IRectPresentation PresentationB =
            (IRectPresentation) associationPathPres.getTargetPresentation();
        associationPres = createAssociationPresentation(PresentationA,
                PresentationB);
        createConnection(PresentationA, PresentationB,
                         associationPres);
        // The new association's A and B ends copy the old path's A and B ends in the same order.
        UAssociationEnd oldEndA1 = associationPathPres.getAssociationEndA();
        UAssociationEnd oldEndB1 = associationPathPres.getAssociationEndB();
        UAssociationEnd newEndA1 = associationPres.getAssociationEndA();
        UAssociationEnd newEndB1 = associationPres.getAssociationEndB();
        copyEndProperties(oldEndA1, newEndA1);
        copyEndProperties(oldEndB1, newEndB1);
        UAssociation newModel = (UAssociation) associationPres.getModel();
        UAssociationClass oldModel =
            (UAssociationClass) associationPathPres.getModel();
        SimpleAssociation simpleAssociation =
            (SimpleAssociation) SimpleUmlUtil.getSimpleUml(
            newModel);
        transferAnnotations(oldModel, simpleAssociation);
        // Must run before the old model is removed, because it walks that model's presentation
        // list.
        reattachPaths(associationPathPres, newModel, oldModel);
        simpleAssociation.setName(associationPathPres.getName());
        // Connectors whose base was the old association class are rebased onto the new
        // association, so none is left pointing at the removed element.
        List connectors =
            ((UAssociationClass) associationPathPres.getModel()).
            getConnectorInv();
        for (int i = 0; i < connectors.size(); ++i) {
            UConnector connector = (UConnector) connectors.get(i);
            SimpleConnector simpleConnector =
                (SimpleConnector) SimpleUmlUtil.getSimpleUml(connector);
            simpleConnector.setBase(newModel);
        }
        SimpleUmlUtil.getSimpleUml(associationPathPres.getModel()).remove();
    }


    /**
     * For every other path presentation of the old model, builds a plain association presentation
     * with the same points and end boxes. It registers the presentation in the store and adds it
     * to that path's diagram as a view of the new association. The path being converted is
     * skipped, since convertToAssociation has already connected its replacement.
     */
    private void reattachPaths(IAssociationPathPresentation associationPres,
                                   UAssociation newModel,
                                   UAssociationClass oldModel) {
        List originalPresentations = oldModel.getPresentations();
        for (int i = 0; i < originalPresentations.size(); ++i) {
            Object originalPres = originalPresentations.get(i);
            if (!(originalPres instanceof IAssociationPathPresentation) ||
                originalPres.equals(associationPres)) {
                continue;
            }
            IAssociationPathPresentation associationClassPathPres =
                (IAssociationPathPresentation) originalPres;
            IClassifierPresentation classifierPresA =
                (IClassifierPresentation)
                associationClassPathPres.getSourcePresentation();
            IClassifierPresentation classifierPresB =
                (IClassifierPresentation)
                associationClassPathPres.getTargetPresentation();
            IAssociationPresentation associationPres1 =
                createAssociationPresentation(classifierPresA,
                                              classifierPresB);
            // The old path's point list is copied so the line keeps its route; relayout may
            // reroute it when right-angle mode is on.
            associationPres1.setPoints(associationClassPathPres.getPoints());
            SimpleDiagram simpleDiagram = new SimpleDiagram(document,
                    associationClassPathPres.getDiagram());
            document.addEntity(associationPres1);
            associationPres1.setSourcePresentation(
                    associationClassPathPres.getSourcePresentation());
            associationPres1.setTargetPresentation(
                    associationClassPathPres.getTargetPresentation());
            relayout(associationPres1);
            // An IllegalModelTypeException here is printed and the loop goes on, so convert does
            // not roll back for it.
            try {
                simpleDiagram.addPresentation(
                        associationPres1,
                        newModel);
            } catch (IllegalModelTypeException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless the editor is in right-angle mode; otherwise routes the relation as an
     * elbow line.
     */
    public static void relayout(IBinaryRelationPresentation relation) {
        if (!AppContext.modeManager.isRectilinearRouting()) {
            return;
        }
        RectEdgeGeometry.routeElbow(relation);
    }

    /**
     * Runs an association command on the captured diagram linking source and target through the
     * given presentation, inside convert's transaction.
     */
    private void createConnection(IRectPresentation source,
            IRectPresentation target,
            IAssociationPresentation associationPres) {
        CreateAssociationCommand createAssociationCommand =
            new CreateAssociationCommand();
        createAssociationCommand.setSourcePresentation(source);
        createAssociationCommand.setTargetPresentation(target);
        createAssociationCommand.setPresentation(associationPres);
        createAssociationCommand.setDiagram(diagram);
        createAssociationCommand.setUseTransaction(false);
        executeCommand(createAssociationCommand);
    }

    /**
     * Copies the name, navigability, multiplicity, aggregation, initial value, visibility, target
     * scope, definition, changeability and derived flag from one association end to another. Each
     * qualifier is cloned, so the target gets its own attribute objects, and is added to any
     * qualifiers the target already has. Constraints are added by their string form.
     */
    private void copyEndProperties(UAssociationEnd sourceEnd,
            UAssociationEnd targetEnd) {
        SimpleAssociationEnd simpleTargetEnd =
            new SimpleAssociationEnd(document, targetEnd);
        SimpleAssociationEnd SimpleSourceEnd =
            new SimpleAssociationEnd(document, sourceEnd);
        simpleTargetEnd.setName(SimpleSourceEnd.getName());
        simpleTargetEnd.setNavigableType(SimpleSourceEnd.getNavigableType());
        // The source's multiplicity is read as a range string, for example "0..*", and passed back
        // through the string setter.
        simpleTargetEnd.setMultiplicity(SimpleSourceEnd.getMultiplicityRangeString());
        simpleTargetEnd.setAggregation(SimpleSourceEnd.getAggregation());
        simpleTargetEnd.setInitialValue(SimpleSourceEnd.getInitialValue());
        simpleTargetEnd.setVisibility(SimpleSourceEnd.getVisibility());
        simpleTargetEnd.setTargetScope(SimpleSourceEnd.getTargetScope());
        simpleTargetEnd.setDefinition(SimpleSourceEnd.getDefinition());
        simpleTargetEnd.setChangeable(SimpleSourceEnd.getChangeable());
        simpleTargetEnd.setIsDerivedElement(SimpleSourceEnd.isDerivedElement());
        for (int i = 0; i < sourceEnd.getQualifiers().size(); ++i) {
            simpleTargetEnd.addQualifier((UAttribute) (
                                           (UAttribute) sourceEnd.
                                           getQualifiers().
                                           get(i)).clone());
        }
        for (int i = 0; i < sourceEnd.getConstraints().size(); ++i) {
            simpleTargetEnd.addConstraint(
                                       ((UConstraint) sourceEnd.getConstraints().get(
                                       i)).
                                       toString());
        }
    }

    /**
     * Builds an unattached association presentation whose name-direction visibility follows the
     * stored view preference. Its depth is the diagram's presentation count minus one; for
     * example, a count of 12 gives depth 11.
     */
    private IAssociationPresentation createAssociationPresentation(
            IRectPresentation sourcePres,
            IRectPresentation targetPres) {
        IAssociationPresentation associationPres =
            new AssociationPresentation();
        associationPres.
        setNameDirectionVisible(AppContext.viewPreferences.getBooleanWithDefault(
                "uml.association_name_direction_visibility"));
        adjustSourceEnd(associationPres, sourcePres);
        adjustSourceEnd(associationPres, targetPres);
        associationPres.setDepth(
                PresentationUtils.countPresentations(
                        diagram) -
                1);
        return associationPres;
    }

    /**
     * Sets the relation's source end as a pair of fractions: 0.5, 0.3 when isClassifierNavigable
     * holds for the given box, and 0.5, 0.5 otherwise.
     */
    public void adjustSourceEnd(IBinaryRelationPresentation relation,
                                 IRectPresentation presentation) {
        if (isClassifierNavigable(presentation)) {
            relation.setSourceEnd(0.5, 0.3);
        } else {
            relation.setSourceEnd(0.5, 0.5);
        }
    }

    /**
     * True only for a classifier box in notation type 1 whose model StereotypeUtils reports as an
     * interface; every other box gives false.
     */
    private boolean isClassifierNavigable(IRectPresentation presentation) {
        if (presentation instanceof IClassifierPresentation && presentation.getNotationType() == 1) {
            return StereotypeUtils.isInterfaceClassifier(presentation.getModel());
        }
        return false;
    }


    /**
     * Reattaches one end of a relation from the old box to a new presentation through
     * ModRelationPntsCommand. If the old box is the relation's source, the source end moves;
     * otherwise the target end moves. The new end is placed at the fractions 0.5, 0.5, and the
     * command runs inside convert's transaction.
     */
    private void moveLabel(IBinaryRelationPresentation clientRelation,
                                      IJomtPresentation duplicatePres,
                                      ILabelPresentation newClientPres) {
        Pnt2d[] oldRelationPoints = clientRelation.getAllPoints();
        Pnt2d[] pointsCopy = new Pnt2d[oldRelationPoints.length];
        for (int j = 0; j < oldRelationPoints.length; ++j) {
            pointsCopy[j] = new Pnt2d(oldRelationPoints[j]);
        }
        ModRelationPntsCommand clientModifyCommand =
            new ModRelationPntsCommand();
        clientModifyCommand.setRelationPresentation(clientRelation);
        // Matching on the source alone means a relation that starts and ends at the old box has
        // only its source moved.
        if (clientRelation.getSourcePresentation().equals(
                duplicatePres)) {
            clientModifyCommand.setNewSourcePresentation(newClientPres);
            clientModifyCommand.setSourceEnd(0.5, 0.5);
        } else {
            clientModifyCommand.setNewTargetPresentation(newClientPres);
            clientModifyCommand.setTargetEnd(0.5, 0.5);
        }
        clientModifyCommand.setUseTransaction(false);
        executeCommand(clientModifyCommand);
    }

}
