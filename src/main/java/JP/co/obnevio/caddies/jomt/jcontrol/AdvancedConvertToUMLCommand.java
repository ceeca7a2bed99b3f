/*
 * Converts mind map topics into model elements or diagram figures. Each topic comes with a type
 * label and an owner package path, and all conversions run inside one entity-store transaction.
 * execute drives the work: buildTopics walks the topics in index order, sending model-element
 * labels to createElement and the rest to createPresentation, which builds a figure, attaches a
 * new model element through an add helper and places it at the shared location cursor. Afterwards
 * the inherited createPresentations draws the collected elements, optional hyperlinks are named
 * and given owners, and the transaction commits, or rolls back on any Exception. initialize must
 * run before execute, and the topic, label and package lists are read in parallel by index.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.extension.atelier.control.AtlieClassifierFactory;
import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActionState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import unnamed.AppContext;
import unnamed.ClassifierFactory;
import unnamed.DefaultSizeResolver;
import unnamed.EntityStore;
import unnamed.EntityStoreBase;
import unnamed.ExtensionPointFigure;
import unnamed.HyperlinkUtil;
import unnamed.InstanceHelper;
import unnamed.MessageView;
import unnamed.PresentationUtils;
import unnamed.ResourceManager;
import unnamed.ActiveFigure;
import unnamed.SequenceMessages;
import unnamed.SwimlaneUtils;
import unnamed.ElementUtil;

/**
 * Converts mind map topics into UML model elements and presentations.
 */
public class AdvancedConvertToUMLCommand extends
        CreateModelPresentationCommand {

    /** Diagram of the current editor. */
    private final UDiagram diagram;

    /** Mind map topics to convert. */
    private List presentations;

    /** Conversion type label of each topic. */
    private List labels;

    /** Owner package path of each topic. */
    private List packageNames;

    /**
     * true adds a hyperlink from each topic to its created model element.
     */
    private boolean linkElements;

    /**
     * true adds a hyperlink from each topic to its created presentation.
     */
    private boolean linkPresentations;

    /**
     * true adds a hyperlink from each created model element to its topic.
     */
    private boolean hyperlinkElements;

    /**
     * true makes the created elements the owners of the topics' hyperlinks.
     */
    private boolean linkOwners;

    /** List of UModelElement or IJomtPresentations created. */
    private List createdElements;

    /** Entity store. */
    private EntityStore document;

    /**
     * Captures the active editor's diagram once. Every diagram-type decision in this class reads
     * this private field, not the diagram that initialize passes to the inherited setDiagram.
     */
    public AdvancedConvertToUMLCommand() {
        diagram = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
    }

    /**
     * Setup need settings.
     */
    public void initialize(List presentations, List labels, List packageNames,
            boolean linkElements, boolean linkPresentations, boolean hyperlinkElements,
            UDiagram activeClassDiagram, IRectPresentation dropContainer, Pnt2d startPoint,
            boolean linkOwners) {
        // The last four calls (setDiagram, setContainerPresentation, setLocation, setLinkOwners)
        // go to setters that are inherited or defined below; the location cursor used by the place
        // methods is an inherited field.
        setPresentations(presentations);
        setLabels(labels);
        setPackageNames(packageNames);
        setLinkElements(linkElements);
        setLinkPresentations(linkPresentations);
        setHyperlinkElements(hyperlinkElements);
        setDiagram(activeClassDiagram);
        setContainerPresentation(dropContainer);
        setLocation(startPoint);
        setLinkOwners(linkOwners);
    }

    /**
     * Converts the mind map topics inside one transaction.
     */
    public void execute() {
        // The outer try only reports failures outside the inner transaction handling, such as
        // fetching the current project or a rollback that itself throws.
        try {
            document = AppContext.recentHistory.getCurrentProject().doc;
            // A null or empty topic list returns before any transaction starts, so nothing needs
            // rolling back.
            if (presentations == null || presentations.size() == 0) {
                return;
            }

            try {
                // Start of transaction
                document.startTransaction();

                // create generic list
                elements = new ArrayList();

                // create conversion model element list
                createdElements = new ArrayList();

                // Build ER, class, state, flow chart + figures
                List targets = buildTopics();

                // Create presentations for the new model elements
                if (elements.size() != 0) {
                    // Skipped when only figure labels were converted, because the elements list is
                    // filled only by createElement.
                    createPresentations(document);
                }

                // Set hyperlink names (model element ID, presentation ID)
                if (linkPresentations) {
                    // Pairs index by index: the i-th target topic is matched with the i-th entry
                    // returned by the inherited getPresentations.
                    setHyperlinkNames(targets, getPresentations());
                }

                // Set hyperlink owners
                if (linkOwners) {
                    // Topic i receives createdElements entry i as the owner of its hyperlinks;
                    // buildTopics adds exactly one entry per topic to keep these indexes aligned.
                    linkHyperlinks(presentations, createdElements);
                }

                // Commit
                document.commitTransaction();

                // Reached only after a successful commit; it deactivates the selected figures of
                // the active editor.
                finishConversion();
            } catch (IllegalModelTypeException ex) {
                // Reports the exception before rolling back, while the other branches roll back
                // first.
                MessageView.reportException(ex);
                document.rollbackTransaction();
            } catch (UMLSemanticsException ex) {
                // A semantics failure during creation is shown to the user as a duplicate
                // classifier name.
                document.rollbackTransaction();
                MessageView.showError("uml", "classifier_unique_name_error.message");
            } catch (ERException ex) {
                // An ER failure is shown as a duplicate entity name.
                document.rollbackTransaction();
                MessageView.showError("er", "er_entity_unique_name_error.message");
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                document.rollbackTransaction();
            } catch (Exception ex) {
                // Any other Exception also rolls back, so a partial conversion is not committed.
                MessageView.reportException(ex);
                document.rollbackTransaction();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }

    }

    /**
     * Runs the inherited drawing first, because the class type can only be set once a classifier
     * has a presentation.
     */
    public void createPresentations(EntityStore document)
            throws IllegalModelTypeException {
        // Topics labelled as structure classes were created as plain classes. Each such class now
        // gets class type 1 on its first presentation. Example: labels [class, structure class]
        // with createdElements [c0, c1]; at i = 1 the label matches, and c1's first presentation
        // gets type 1.
        super.createPresentations(document);

        // Structure classes get the structured class type on their first presentation
        for (int i = 0; i < labels.size(); i++) {
            String name = (String) labels.get(i);
            // Stops instead of reading past the end of createdElements when labels is the longer
            // list.
            if (i >= createdElements.size()) break;

            if (name.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.structure_class.label"))) {
                // The cast holds because createElement builds a class for this label.
                UClassifier classifier = (UClassifier) createdElements.get(i);

                // Set the class type
                if (!classifier.getPresentations().isEmpty()) {
                    IClassifierPresentation presentation =
                        (IClassifierPresentation) classifier.getPresentations().get(0);
                    presentation.setClassType(1);
                }
            }
        }
    }

    private void finishConversion() {
        disableFlags();
    }

    private void disableFlags() {
        // Every selected item must be an ExtensionPointFigure or the cast throws; only items that
        // are also ActiveFigure are switched to inactive.
        List selections = AppContext.sessionManager.getActiveDiagramEditor().getSelectionModel().getSelectedItems();

        for (int i = 0; i < selections.size(); i++) {
            ExtensionPointFigure fig = (ExtensionPointFigure) selections.get(i);
            if (fig instanceof ActiveFigure) {
                fig.setActive(false);
            }
        }
    }

    /**
     * Converts topics in order. Model element labels yield a UModelElement, all others an
     * IJomtPresentation, added to createdElements at the same index as the topic. The returned
     * targets hold only the topics that became model elements, in the order their elements reach
     * the elements list.
     */
    private List buildTopics() throws IllegalModelTypeException {
        List targets = new ArrayList();
        // iterate over marked topics
        for (int i = 0; i < presentations.size(); i++) {
            // Trims the label so surrounding spaces do not defeat the case-insensitive match
            // against localized names.
            String label = ((String) labels.get(i)).trim();
            IMMTopicPresentation topic =
                    (IMMTopicPresentation) presentations.get(i);

            if (isModelElementType(label)) {
                // create model element
                UPackage owner = ElementUtil.findPackageByPath(document.getRoot(), ((String) packageNames.get(i)));

                UModelElement modelElement = createElement(topic, label, owner);

                // isModelElementType and createElement accept the same fourteen labels, so a label
                // that passes here yields a non-null element here.
                createdElements.add(modelElement);
                targets.add(topic);
            } else {
                // create presentation
                IJomtPresentation newPresentation = createPresentation(topic, label);
                if (newPresentation instanceof ILabelPresentation) {
                    ILabelPresentation labelPresentation = (ILabelPresentation) newPresentation;
                    // Label figures take the resolver's default size when it applies. Otherwise
                    // auto-resize is switched on just long enough to fit the content, then
                    // switched off so the size stays fixed.
                    DefaultSizeResolver resolver = new DefaultSizeResolver(labelPresentation);
                    if (resolver.isDefaultUse()) {
                        labelPresentation.setAutoResize(false);
                        labelPresentation.setWidth(resolver.getDefaultWidth());
                        labelPresentation.setHeight(resolver.getDefaultHeight());
                    } else {
                        labelPresentation.setAutoResize(true);
                        labelPresentation.resize();
                        labelPresentation.setAutoResize(false);
                    }
                }
                // add graphical to list
                createdElements.add(newPresentation);
            }
        }
        return targets;
    }

    /**
     * The parameter createdElements shadows the field and here holds the inherited presentation
     * list. Each target topic gets a "model" hyperlink named with the id of its paired
     * presentation or element; entries of any other kind are skipped.
     */
    private void setHyperlinkNames(List targets, List createdElements) {
        for (int i = 0; i < targets.size(); i++) {
            IExObservable source = (IExObservable) targets.get(i);
            IExObservable target =
                    (IExObservable) createdElements.get(i);
            String name = null;
            if (target instanceof IUPresentation) {
                name = ((IUPresentation) target).getId();
            } else if (target instanceof UElement) {
                name = ((UElement) target).getId();
            } else {
                continue;
            }
            Hyperlink hlink = HyperlinkUtil.createHyperlink(source);
            hlink.setType("model");
            hlink.setName(name);
        }
    }

    private void linkHyperlinks(List presentations, List target) {
        for (int i = 0; i < presentations.size(); i++) {
            // Each topic must be an IUPresentation; all of its existing hyperlinks get the element
            // or figure created for it at the same index as their owner.
            IUPresentation target2 = (IUPresentation) presentations.get(i);
            IExObservable e = (IExObservable) target.get(i);
            setHyperlinkOwners(target2, e);
        }
    }

    private void setHyperlinkOwners(IUPresentation target, IExObservable owner) {
        List hyperlinks = target.getHyperlinks();
        for (int j = 0; j < hyperlinks.size(); j++) {
            Hyperlink hyperlink = (Hyperlink) hyperlinks.get(j);
            // A presentation owner is replaced by its model element, so hyperlinks always point at
            // a model object when one exists; each hyperlink is saved after its owner is set.
            if (owner instanceof UPresentation) {
                hyperlink.setOwner(((UPresentation) owner).getModel());
            } else {
                hyperlink.setOwner(owner);
            }
            HyperlinkUtil.saveHyperlink(hyperlink);
        }
    }

    /**
     * Chooses the factory by matching the label case-insensitively against localized names. An
     * unmatched label returns null before any hyperlink, validation or mode change happens.
     */
    private UModelElement createElement(IMMTopicPresentation topic, String type,
                                        UPackage owner) {
        UModelElement element = null;

        if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.er_entity.label"))) {
            // resolve the owner package
            owner = resolveOwnerPackage(owner);
            element = ClassifierFactory.createEREntity(document, owner, topic.getText());

            // Gives the entity an alias only on physical-model ER diagrams.
            setEntityAlias(topic, element);
         } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.class.label"))) {
            element = ClassifierFactory.createClass(document, owner, topic.getText());
        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.structure_class.label"))) {
            // A structure class starts as an ordinary class; createPresentations later sets its
            // class type.
            element = ClassifierFactory.createClass(document, owner, topic.getText());
        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.interface.label"))) {
            element = ClassifierFactory.createInterface(document, owner, topic.getText());
        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.actor.label"))) {
            element = ClassifierFactory.createActor(document, owner, topic.getText());
        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.usecase.label"))) {
            element = ClassifierFactory.createUseCase(document, owner, topic.getText());
        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.classifier.label"))) {
            element = ClassifierFactory.createNamedClass(document, owner, topic.getText());
        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.artifact.label"))) {
            element = ClassifierFactory.createNamedArtifact(document, owner, topic.getText());
        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.component.label"))) {
            element = ClassifierFactory.createNamedComponent(document, owner, topic.getText());
        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.node.label"))) {
            element = ClassifierFactory.createNamedNode(document, owner, topic.getText());
        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.package.label"))) {
            // Packages and subsystems are built through helper objects bound to this document
            // rather than through the static factories.
            SimplePackage m = new SimplePackage(document);
            element = m.createPackage(owner, topic.getText());
        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.subsystem.label"))) {
            SimpleSubsystem m = new SimpleSubsystem(document);
            element = m.createSubsystem(owner, topic.getText());

        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.activity_class.label"))) {
            element = AtlieClassifierFactory.createActivity(document, owner, topic.getText());

        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.process_class.label"))) {
            element = AtlieClassifierFactory.createSubProcessClass(document, owner, topic.getText());
        } else {
            return null;
        }

        // add hyperlink, if in preferences

        if (linkElements) {
            // Link from the topic to the new element, named with the element's id.
            Hyperlink link = HyperlinkUtil.createHyperlink(topic);
            link.setType("model");
            link.setName(element.getId());
        }

        if (element != null) {
            // Validates both the owner and the element, because the element has just been added to
            // the owner.
            owner.ensureWellFormed();
            element.ensureWellFormed();

            // The elements list feeds the inherited createPresentations and decides in execute
            // whether it runs at all.
            elements.add(element);
        }

        // add element link, if in preferences

        if (hyperlinkElements) {
            // Reverse link owned by the new element and named with the topic's id; unlike the
            // topic-side link, it is saved explicitly here.
            Hyperlink hlink = new Hyperlink();
            hlink.setOwner(element);
            hlink.setType("model");
            hlink.setName(topic.getId());
            HyperlinkUtil.saveHyperlink(hlink);
        }

        // Runs for every created model element, so the editor is back in the default mode after
        // any element conversion.
        AppContext.modeManager.update(false);
        return element;
    }

    private IJomtPresentation createPresentation(IMMTopicPresentation topic,
            String type) throws IllegalModelTypeException {
        // newPresentation returns null for a label it does not know, and for an object label on an
        // unsupported diagram type. Null goes back to buildTopics unchanged.
        IJomtPresentation drawElement = newPresentation(type);

        if (drawElement == null) {
            return null;
        }

        if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.activity.label")) ||
            type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.flowchart.label"))) {
            addActionState(topic, drawElement);
            placeAndAdvanceDown(drawElement);
        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.state.label"))) {
            addCompositeState(topic, drawElement);
            placeAndAdvanceDown(drawElement);
        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.object.label"))) {
            // For objects, the diagram type decides the model and the layout: sequence diagrams
            // get a classifier role placed to the right, collaboration diagrams a classifier role
            // placed below, and deployment or class diagrams an instance placed below.
            String type1 = diagram.getDiagramType();
            if (type1.equals("Sequence Diagram")) {
                addClassifier(topic, drawElement);
                placeAndAdvanceRight(drawElement);
            } else if (type1.equals("Collaboration Diagram")) {
                addClassifier(topic, drawElement);
                placeAndAdvanceDown(drawElement);
            } else if (type1.equals("Deployment Diagram") || type1.equalsIgnoreCase("Class Diagram")){
                addInstance(topic, drawElement);
                placeAndAdvanceDown(drawElement);
            }
        } else if (type.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.note.label"))) {
            addComment(topic, drawElement);
            placeAndAdvanceDown(drawElement);
        }

        if (linkPresentations) {
            // Link from the topic to the new figure, named with the figure's id.
            Hyperlink link = HyperlinkUtil.createHyperlink(topic);
            link.setType("model");
            link.setName(drawElement.getId());
        }

        return drawElement;

    }

    /**
     * Must list exactly the labels that createElement handles; a label accepted here but missing
     * there would give a null model element.
     */
    private boolean isModelElementType(String label) {

        return label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.class.label")) || label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.structure_class.label")) || label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.interface.label")) || label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.actor.label")) ||

               label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.usecase.label")) || label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.classifier.label")) || label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.artifact.label")) || label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.component.label")) ||

               label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.node.label")) || label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.package.label")) || label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.subsystem.label")) || label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.activity_class.label")) ||

               label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.process_class.label")) || label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.er_entity.label"));
    }

    private IJomtPresentation newPresentation(String label) {

        // Builds the empty figure for an activity, flowchart, state, object or note label; any
        // other label gives null.
        IJomtPresentation result = null;
        if (label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.activity.label")) ||
            label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.flowchart.label"))) {
            result = createActionStatePresentation();
        } else if (label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.state.label"))) {
            result = createCompositeStatePresentation();
        } else if (label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.object.label"))) {
            String type = diagram.getDiagramType();
            if (type.equals("Sequence Diagram")) {
                result = createClassifierRolePresentation(diagram);
            } else if (type.equals("Collaboration Diagram")) {
                result = createObjectPresentation();
            } else if (type.equals("Deployment Diagram") ||
                    type.equals("Class Diagram")) {
                result = createObjectClassPresentation();
            }
        } else if (label.equalsIgnoreCase(localize("ui.mindmap_topic_uml_convert.note.label"))) {
            result = createNotePresentation();
        }

        if (result != null) {
            // Set depth
            result.setDepth(PresentationUtils.countPresentations(diagram) - 1);
        }

        return result;
    }

    private IActionStatePresentation createActionStatePresentation() {
        IActionStatePresentation result = new ActionStatePresentation();
        return result;
    }

    private ICompositeStatePresentation createCompositeStatePresentation() {
        ICompositeStatePresentation newCS = new CompositeStatePresentation();
        // Composite states start at 50 by 50.
        newCS.setWidth(50.0);
        newCS.setHeight(50.0);
        return newCS;
    }

    private IObjectPresentation createClassifierRolePresentation(
            UDiagram diagram) {
        IObjectPresentation result = new ClassifierRolePresentation();

        // Takes x from the current cursor and fixes y at 30. placeAndAdvanceRight then copies that
        // y back into the cursor; e.g. cursor (200, 120) places the role at (200, 30) and leaves
        // the cursor at (300, 30).
        result.setLocation(new Pnt2d(location.x, 30.0));
        ((IClassifierRolePresentation) result).setLifelineLength(
                SequenceMessages.getDefaultLifelineLength(diagram));

        return result;
    }

    private INotePresentation createNotePresentation() {

        INotePresentation note = new NotePresentation();
        // Notes start at a fixed 150 by 60.
        double defaultWidth = 150.0;
        double defaultHeight = 60.0;
        note.setWidth(defaultWidth);
        note.setHeight(defaultHeight);

        return note;
    }

    private IObjectPresentation createObjectPresentation() {
        return new ObjectPresentation();
    }

    private ILabelPresentation createObjectClassPresentation() {
        return new ObjectClassPresentation();
    }

    private void addInstance(IMMTopicPresentation element,
                             IJomtPresentation drawElement) throws IllegalModelTypeException {
        // Sets the store on SimpleUmlUtil before wrapping the diagram. The new named object lives
        // in the diagram's namespace; the figure is added to the store and then bound to the
        // instance.
        SimpleUmlUtil.setEntityStore(document);
        SimpleDiagram sd = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
        UNamespace space = sd.getNamespace();

        UInstance instance = InstanceHelper.createNamedObject(document, space, element.getText());

        document.addEntity(drawElement);
        sd.addPresentation(drawElement, instance);

        ((IRectPresentation) drawElement).setBodyColorWithDefault();

        space.ensureWellFormed();
        instance.ensureWellFormed();
    }

    private void addClassifier(IMMTopicPresentation element,
                               IJomtPresentation drawElement) throws IllegalModelTypeException {
        // Same sequence as addInstance, but creates a named classifier role in the diagram
        // namespace.
        SimpleUmlUtil.setEntityStore(document);
        SimpleDiagram sd = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
        UNamespace space = sd.getNamespace();

        UClassifier classifier =
                ClassifierFactory.createNamedClassifierRole(document, space, null, element.getText());

        document.addEntity(drawElement);
        sd.addPresentation(drawElement, classifier);

        ((IRectPresentation) drawElement).setBodyColorWithDefault();

        space.ensureWellFormed();
        classifier.ensureWellFormed();
    }

    private void addComment(IMMTopicPresentation topic,
                            IJomtPresentation drawElement) throws IllegalModelTypeException {
        SimpleUmlUtil.setEntityStore(document);
        SimpleDiagram sd = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
        SimpleComment sc = new SimpleComment(document);

        // The comment is created without an owner, annotates the diagram's parent, and takes the
        // topic text as its name; the parent is validated because it gained an annotation.
        UComment comment = sc.createComment(null);
        sc.addAnnotatedElement(sd.getParent());
        sc.setName(topic.getText());

        document.addEntity(drawElement);
        sd.addPresentation(drawElement, comment);

        ((IRectPresentation) drawElement).setBodyColorWithDefault();

        sd.getParent().ensureWellFormed();
        comment.ensureWellFormed();

    }

    private void addCompositeState(IMMTopicPresentation element,
                                   IJomtPresentation drawElement) throws IllegalModelTypeException {
        ICompositeStatePresentation stateDrawElement =
                (ICompositeStatePresentation) drawElement;
        // The diagram must be a state chart diagram or the cast throws; the new composite state is
        // created under the state machine's top state.
        UCompositeState top = (UCompositeState) ((UStateChartDiagram) diagram).getStateMachine().getTop();

        SimpleStateChartDiagram sd = new SimpleStateChartDiagram(document, diagram);
        SimpleCompositeState scs = new SimpleCompositeState(document);
        UCompositeState state = scs.createCompositeState(top);
        scs.setName(element.getText());

        document.addEntity(stateDrawElement);
        sd.addPresentation(stateDrawElement, state);

        stateDrawElement.setBodyColorWithDefault();

        // Depth relative to the top state's presentation
        if (top.getPresentations().size() > 0) {
            ICompositeStatePresentation drawElement2 =
                (ICompositeStatePresentation) top.getPresentations().get(0);
            stateDrawElement.setDepth(drawElement2.getDepth() - 1);
        }

        state.ensureWellFormed();
    }

    private void addActionState(IMMTopicPresentation element,
                                IJomtPresentation drawElement) throws IllegalModelTypeException {
        IActionStatePresentation stateDrawElement =
                (IActionStatePresentation) drawElement;
        // The diagram must be an activity diagram; both the activity and flowchart labels arrive
        // here.
        UCompositeState top = (UCompositeState) ((UActivityDiagram) diagram).getStateMachine().getTop();
        // Looks up the composite state at the current cursor position. Only a container other than
        // the top state changes the depth, to one below its first figure's depth.
        UCompositeState container =EntityStoreBase.findCompositeState((UActivityDiagram) diagram, location);

        if (container != null && container != top) {
            IStateVertexPresentation drawElement2 =
                (IStateVertexPresentation) container.getPresentations().get(0);
            stateDrawElement.setDepth(drawElement2.getDepth() - 1);
        }

        SimpleStateChartDiagram sd = new SimpleStateChartDiagram(document, diagram);
        SimpleActionState sas = new SimpleActionState(document);

        // The action state is created inside that container, which makes it a child of the state
        // found at the cursor.
        UActionState state = sas.createActionState(container);

        // Swimlane handling for activity diagrams
        if (diagram instanceof UActivityDiagram) {
            SwimlaneUtils.addElementToLane(document, (UActivityDiagram) diagram, state, (IRectPresentation) drawElement);
        }

        String name = element.getText();
        // The topic text names both the state and its entry action.
        sas.setName(name);
        state.getEntry().setNameString(name);

        document.addEntity(stateDrawElement);
        sd.addPresentation(stateDrawElement, state);
        stateDrawElement.setBodyColorWithDefault();

        state.ensureWellFormed();

        // Fit the size to the text
        stateDrawElement.setAutoResize(true);
        stateDrawElement.resize();
        stateDrawElement.setAutoResize(false);

        // Fixed height
        stateDrawElement.setHeight(45.0);
        stateDrawElement.resizeContainer();
    }

    public void placeAndAdvanceRight(IJomtPresentation element) {
        // Keeps the figure's own y, which the classifier role set to 30, and moves the cursor 100
        // to the right for the next figure.
        location.y = element.getLocation().y;
        element.setLocation(location);
        location.x += 100;
    }

    public void placeAndAdvanceDown(IJomtPresentation element) {
        // Null-safe, so a figure that could not be built leaves the cursor unchanged; otherwise
        // the cursor moves down by 60.
        if (element != null) {
            element.setLocation(location);
            location.y += 60;
        }
    }

    private static String localize(String key) {
        // A missing resource key returns the key itself, so labels are then compared against the
        // raw key strings.
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public void setLinkOwners(boolean linkOwners) {
        this.linkOwners = linkOwners;
    }

    /**
     * The topic list is read in parallel with labels and packageNames by index; those lists must
     * be at least as long as this one.
     */
    public void setPresentations(List presentations) {
        this.presentations = presentations;
    }

    public void setLabels(List labels) {
        this.labels = labels;
    }

    public void setPackageNames(List packageNames) {
        this.packageNames = packageNames;
    }

    public void setHyperlinkElements(boolean hyperlinkElements) {
        this.hyperlinkElements = hyperlinkElements;
    }

    public void setLinkPresentations(boolean linkPresentations) {
        this.linkPresentations = linkPresentations;
    }

    public void setLinkElements(boolean linkElements) {
        this.linkElements = linkElements;
    }

    private void setEntityAlias(IMMTopicPresentation topic, UModelElement element) {
        // Applies only to ER diagrams whose model type is "Physical Model"; the entity's wrapper
        // gets the topic text as alias3.
        if (!(diagram instanceof UERDiagram)) {
            return;
        }

        UERDiagram erDiagram = (UERDiagram) diagram;
        String modelType = erDiagram.getModelType();
        if (!modelType.equals("Physical Model")) { // NOI18N
            return ;
        }

        SimpleEREntity entity =
            (SimpleEREntity) SimpleUmlUtil.getSimpleUml(element);
        entity.setAlias3(topic.getText());
    }

    /*
     * Resolve the owner package.
     *
     * @param owner the package
     * @return resolved owner
     */
    private UPackage resolveOwnerPackage(UPackage owner) {
        if (owner instanceof UModel) {
            UPackage resolvedOwner = ElementUtil.findDefaultPackage((UModel) owner);
            // Without a default package, the model itself remains the owner.
            if (resolvedOwner != null) {
                owner = resolvedOwner;
            }
        }

        return owner;
    }

}
