/*
 * Places a batch of model elements on a diagram as new presentations, inside one document
 * transaction unless the caller turns that off. execute checks its inputs and canExecute, then
 * createPresentations handles each element in turn. For each one it filters the element, may ask
 * whether a classifier dropped on a classifier becomes an internal or external part, and converts
 * between ER entities and UML classifiers to suit the diagram type. It then builds a presentation
 * with the static factory, registers it, colours it, nests it in containerPresentation, places and
 * sizes it, and may draw its relations. The fields are shared across that loop: location moves as
 * each presentation is placed, portIndex counts placed ports, currentElement holds the element in
 * hand, and presentations collects the results. filterElement, canExecute, createPresentation,
 * beforeCreate and afterCreate are public hooks that a subclass can override.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementResidence;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleArtifact;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponent;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleElementResidence;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

import unnamed.ElementKey;
import unnamed.RadioChoiceDialog;
import unnamed.UmlToErConverter;
import unnamed.ERToUmlConverter;
import unnamed.ResourceManager;
import unnamed.IconLoader;
import unnamed.Paint;
import unnamed.PresentationUtils;
import unnamed.RelationPresenter;
import unnamed.BaseCommand;
import unnamed.PresentationUtil;
import unnamed.DefaultSizeResolver;
import unnamed.StereotypeUtils;
import unnamed.AppContext;
import unnamed.PropertyChooserDialog;
import unnamed.LanguageAliasUtil;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.ClassifierFactory;
import unnamed.PresentationGraphLayout;
import unnamed.FrameWrapper;

/**
 * A command that is configured through its setters or public fields and then run once with
 * execute. Its diagram, elements and document come from the caller and from AppContext's current
 * project.
 */
public class CreateModelPresentationCommand extends BaseCommand {

    /**
     * Every entry is cast to UModelElement while presentations are created. A null or empty
     * collection makes execute return without doing anything.
     */
    public Collection elements;

    /**
     * Target diagram. Its getDiagramType string decides whether entities are converted to UML,
     * whether classifiers are converted to ER, and which classifier presentation is built.
     */
    public UDiagram diagram;

    /**
     * Drop point for the first presentation. placePresentation changes its x and y in place, so
     * the Pnt2d object the caller handed in is modified as presentations are placed.
     */
    public Pnt2d location;

    /**
     * Optional enclosing shape. When it is null, properties are skipped and no nesting, namespace
     * move or part dialog happens. When it is set, it drives all of those and the placement of
     * ports around its border.
     */
    private IRectPresentation containerPresentation;

    /**
     * Collects every presentation created. execute never clears it, so a second execute on the
     * same command adds to it and calls showConnectors again on the earlier entries.
     */
    public List presentations;

    /**
     * When false, execute neither starts, commits nor rolls back a transaction, so the caller must
     * already hold one. setUseTransaction and setWrapInTransaction both write this field.
     */
    private boolean useTransaction;

    /**
     * Class-type value handed to setClassType of plain classifier presentations in applyClassType.
     * It defaults to 0.
     */
    private int classType;

    /**
     * Set to true once an internal or external part (an association end) has been created. Nothing
     * in this class resets it.
     */
    public boolean endCreated;

    /**
     * When false, no relation presentations are created or laid out for classifiers and packages.
     */
    public boolean createRelations;

    /**
     * Number of ports placed since the last wrap-around. placePresentation increments it and sets
     * it back to 0 when no border segment fits.
     */
    private int portIndex;

    /**
     * Element currently being processed. After the loop it holds the last element handled, which
     * may be null if that element was filtered out, and execute passes it to applyJudeTagProfiles.
     */
    public UModelElement currentElement;

    public String label;

    /**
     * Defaults: run in its own transaction, create relations, class type 0, no ports placed yet,
     * and an empty result list.
     */
    public CreateModelPresentationCommand() {
        useTransaction = true;
        label = null;
        classType = 0;
        endCreated = false;
        createRelations = true;
        portIndex = 0;
        presentations = new ArrayList();
    }

    public void setLabel(String s) {
        label = s;
    }

    /**
     * The set is stored as the element collection, so elements are processed in the set's
     * iteration order.
     */
    public void setElements(Set set) {
        elements = set;
    }

    public void setDiagram(UDiagram udiagram) {
        diagram = udiagram;
    }

    public void setLocation(Pnt2d pnt2d) {
        location = pnt2d;
    }

    public void setContainerPresentation(IRectPresentation irectpresentation) {
        containerPresentation = irectpresentation;
    }

    public void setUseTransaction(boolean flag) {
        useTransaction = flag;
    }

    public void setClassType(int i) {
        classType = i;
    }

    /**
     * Runs the whole batch. A UML semantics error shows a warning, while transaction and
     * model-type errors are reported; all three roll the transaction back when this command owns
     * it. Runtime errors roll back only if the commit has not happened yet, and are then rethrown
     * to the outer handler.
     */
    public void execute() {
        // The document is fetched before the null checks. A missing current project therefore
        // throws here and reaches the outer catch.
        EntityStore doc = AppContext.recentHistory
                .getCurrentProject().doc;
        try {
            if (elements == null || elements.size() == 0 || doc == null
                    || diagram == null)
                return;
            // Hook checked after the input guard and before any transaction is started.
            if (!canExecute())
                return;
            // Lets the runtime-exception handler tell a failure before the commit from one in
            // afterCreate, which runs after the commit.
            boolean committed = false;
            try {

                if (useTransaction) {
                    doc.startTransaction();
                }

                createPresentations(doc);
                // Despite its name, beforeCreate runs after the presentations exist but before the
                // commit, so anything it changes joins the same transaction.
                beforeCreate();
                IconLoader.applyJudeTagProfiles(currentElement);

                if (useTransaction) {
                    doc.commitTransaction();
                    committed = true;
                }
                // Runs outside the transaction. If it throws, committed is already true, so
                // nothing is rolled back.
                afterCreate();

            } catch (UMLSemanticsException umlsemanticsexception) {
                MessageView.showWarning("uml", umlsemanticsexception.getMessage());
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (BadTransactionException badtransactionexception) {
                MessageView.reportException(badtransactionexception);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (IllegalModelTypeException illegalmodeltypeexception) {
                MessageView.reportException(illegalmodeltypeexception);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (RuntimeException runtimeexception) {
                // Rolling back after a successful commit would act on a transaction that is
                // already closed, hence the committed check.
                if (useTransaction && !committed) {
                    doc.rollbackTransaction();
                }
                throw runtimeexception;
            }
        } catch (Exception e) {
            // Anything else is reported here, and a failure in afterCreate is only reported.
            MessageView.reportException(e);
        }
    }

    public void beforeCreate() {
    }

    /**
     * Processes every element in order through a fixed pipeline: filter, skip rules, part
     * resolution or ER/UML conversion, presentation creation, registration, styling, nesting,
     * placement, sizing and optional relation layout. showConnectors then runs for the collected
     * presentations.
     */
    public void createPresentations(EntityStore doc)
            throws IllegalModelTypeException {
        SimpleUmlUtil.setEntityStore(doc);
        // Wrapper used to link each presentation to its model element and to supply the namespace
        // for UML-to-ER conversion.
        SimpleDiagram diagram2 = new SimpleDiagram(doc, diagram);
        boolean reuseColor = AppContext.viewPreferences
                .getBooleanWithDefault("basic.reuse_color");
        for (Iterator i = elements.iterator(); i.hasNext();) {
            UModelElement element = (UModelElement) i.next();
            // The reuse colour is looked up on the element as passed in, before filtering, part
            // resolution or conversion can replace it.
            Paint color = findReferenceColor(reuseColor, element);
            currentElement = filterElement(element);
            if (currentElement == null)
                continue;
            // Domain classifiers are never placed, and properties are only placed inside a
            // container.
            if ((currentElement instanceof UClassifier
                    && SimpleClassifier.isDomain((UClassifier) currentElement))
                    || (currentElement instanceof UProperty && containerPresentation == null)) {
                continue;
            }
            // Takes the part-dialog route for a classifier dropped on a classifier container that
            // is neither a component nor a node, and for a component dropped on a component.
            // Elements on this route skip the ER/UML conversion branches below.
            if ((currentElement instanceof UClassifier
                    && (containerPresentation instanceof IClassifierPresentation)
                    && !(containerPresentation instanceof IComponentPresentation)
                    && !(containerPresentation instanceof INodePresentation))
                    || (currentElement instanceof UComponent 
                            && containerPresentation instanceof IComponentPresentation)) {
                IClassifierPresentation classifierPresentation = (IClassifierPresentation) containerPresentation;
                // Index 0 makes or picks an internal part and index 1 an external one. Index 2,
                // offered only for component containers, matches neither branch, so the element is
                // placed as itself.
                int index = askModelType(classifierPresentation);
                if (index == -1)
                    continue;
                if (index == 0) {
                    // Existing composite properties of the container whose type matches the
                    // dropped element. An empty list leads resolveElement to create a new internal
                    // part.
                    List list = classifierPresentation
                            .getSameTypeCompositeProp(currentElement);
                    currentElement = resolveElement(doc, currentElement, list,
                            true);
                } else if (index == 1) {
                    List list1 = classifierPresentation
                            .getSameTypeNonCompositeProp(currentElement);
                    currentElement = resolveElement(doc, currentElement, list1,
                            false);
                }
                // resolveElement returns null when the user cancels the chooser or when the single
                // candidate cannot be nested.
                if (currentElement == null)
                    continue;
            } else if (currentElement instanceof EREntity) {
                // An ER entity is turned into a UML classifier only on a class diagram. On other
                // diagram types it is placed unchanged.
                if ("Class Diagram".equals(diagram.getDiagramType())) {
                    currentElement = new ERToUmlConverter(doc, diagram
                            .getNamespace(), hasLogicalName(currentElement))
                            .convert((EREntity) currentElement);
                }
            } else if ((currentElement instanceof UClassifier)
                    && "ER Diagram".equals(diagram.getDiagramType())) {
                // The reverse case: a UML classifier dropped on an ER diagram is converted into an
                // entity in the wrapper diagram's namespace.
                currentElement = new UmlToErConverter(doc, diagram2
                        .getNamespace())
                        .convert((UClassifier) currentElement);
            }
            // The result is null for element kinds the factory does not handle and for properties
            // typed by a primitive.
            IJomtPresentation presentation = createPresentation(diagram,
                    currentElement);
            if (presentation == null)
                continue;
            // The presentation is added to the entity store before it is linked to its diagram and
            // model element.
            doc.addEntity(presentation);
            diagram2.addPresentation(presentation, currentElement);
            applyClassType(presentation);
            if (presentation instanceof IPartPresentation) {
                ((IPartPresentation) presentation).resize();
            }
            // An object presentation set to icon notation is switched to notation type 1.
            if (presentation instanceof IObjectPresentation
                    && ((IObjectPresentation) presentation).isIconNotation()) {
                presentation.setNotationType(1);
            }
            presentations.add(presentation);
            // Receives the original element and the colour found for it. A null colour falls back
            // to the default body colour.
            applyBodyColor(element, presentation, color);
            if (containerPresentation != null) {
                // Runs before placePresentation, so a subsystem container still sees the original
                // drop point in location.
                attachToContainer(currentElement, containerPresentation,
                        presentation);
                UModelElement umodelelement3 = containerPresentation.getModel();
                if (umodelelement3 instanceof UNamespace) {
                    // The move is skipped for properties, for elements dropped on nodes or
                    // components, and when the element already lives in the container's namespace.
                    if (!(currentElement instanceof UProperty)
                            && !(umodelelement3 instanceof UNode)
                            && !(umodelelement3 instanceof UComponent)
                            && umodelelement3 != currentElement.getNamespace()) {
                        // move the element into the container's namespace
                        SimpleUmlUtil.setEntityStore(doc);
                        SimpleModelElement simpleumlelement = (SimpleModelElement) SimpleUmlUtil
                                .getSimpleUml(currentElement);
                        simpleumlelement.setNamespace(
                                (UNamespace) umodelelement3, currentElement);
                        // Called on the container's model right after the element has been moved
                        // into it.
                        containerPresentation.getModel().ensureWellFormed();
                    }
                }
            }
            // Positioning comes first, then the size is fixed by layoutPresentation.
            placePresentation(presentation);
            layoutPresentation((IUPresentation) presentation);
            if (createRelations) {
                // Only classifiers and packages get relations drawn. Both are cast to
                // UGeneralizableElement for RelationPresenter.
                if ((currentElement instanceof UClassifier)
                        || (currentElement instanceof UPackage)) {
                    RelationPresenter relationpresenter = new RelationPresenter(
                            diagram, (UGeneralizableElement) currentElement,
                            presentation);
                    // Relation presentations created between the new element and elements already
                    // on the diagram. The new presentation is added to this list below for the
                    // layout pass.
                    List list2 = relationpresenter.create();
                    // Right-angle routing follows the editor's right-angle mode for binary relations,
                    // except association-class anchors and ER subtype relationships.
                    boolean rectilinearRouting = AppContext.modeManager.isRectilinearRouting();
                    for (Iterator iterator1 = list2.iterator(); iterator1
                            .hasNext();) {
                        Object obj = iterator1.next();
                        if (obj instanceof IBinaryRelationPresentation
                                && !(obj instanceof IAssociationClassAnchorPresentation)) {
                            IBinaryRelationPresentation relation = (IBinaryRelationPresentation) obj;
                            if (!(relation instanceof IERSubtypeRelationshipPresentation)) {
                                relation.setRightAngleConstraint(rectilinearRouting);
                            }
                        }
                    }

                    // Putting the new presentation first lets label resizing and the graph layout
                    // treat it together with its relations.
                    list2.add(0, presentation);
                    resizeLabels(list2);

                    PresentationGraphLayout presentationlayout = new PresentationGraphLayout(
                            list2);
                    // The solver runs first, and its bundled points are then written back to the
                    // presentations.
                    presentationlayout.runSolver();
                    presentationlayout.applyBundledPoints();
                }
            }
            // Runs after the relation layout, once the classifier's connections exist.
            if (presentation instanceof IClassifierPresentation) {
                ((IClassifierPresentation) presentation).changeEndPointForIF();
            }
        }

        // Runs only after the loop, so every presentation in the list exists when connectors are
        // shown.
        for (Iterator iterator = presentations.iterator(); iterator.hasNext();) {
            IJomtPresentation presentation = (IJomtPresentation) iterator
                    .next();
            showConnectors(presentation);
        }
        // A label container is resized once at the end, after all new children have been attached.
        if (containerPresentation != null 
                && containerPresentation instanceof LabelPresentation) {
            ((LabelPresentation) containerPresentation).resize();
        }
    }

    /**
     * Decides the flag given to the ER-to-UML converter. It is true only when the element's third
     * alias is non-empty and the count returned for the logical-name message is exactly 1.
     */
    private boolean hasLogicalName(UModelElement element) {
        boolean alias = LanguageAliasUtil.getAlias3(element).equals("");
        if (alias) {
            return false;
        }
        int n = MessageView.countErrors("app", "jude_use_logical_name.message");
        return (n == 1) ? true : false;
    }

    /**
     * Maps the same-type property list to a part. An empty list creates a new internal or external
     * part. One entry is reused if it can be nested, and otherwise the user is warned and null is
     * returned. Several entries go to the chooser, and a cancel there leaves the result null. For
     * example, two matching composite properties open the chooser, and picking the second returns
     * list.get(1).
     */
    private UModelElement resolveElement(EntityStore doc, UModelElement element,
            List list, boolean composite) {
        UModelElement re = null;
        if (list.isEmpty()) {
            if (composite) {
                re = createInternalPart(doc, element);
            } else {
                re = createExternalPart(doc, element);
            }
        } else if (list.size() == 1) {
            re = (UModelElement) list.get(0);
            if (!PresentationUtil
                    .canNestInClassifier(re, null, containerPresentation)) {
                MessageView.showWarning("uml", "samename_property_existed.message");
                return null;
            }
        } else {
            int index = chooseSameNameProperty(list);
            if (index != -1) {
                re = (UModelElement) list.get(index);
            }
        }
        return re;
    }

    /**
     * Sets the configured class type only on plain classifiers. Use cases, artifacts, association
     * classes, components, nodes and subsystems are excluded, as are classifiers whose stereotype
     * is entity, control, boundary, actor or interface. A null stereotype string does not exclude
     * the classifier.
     */
    private void applyClassType(IJomtPresentation jomtPresentation) {
        if (jomtPresentation instanceof IClassifierPresentation) {
            UModelElement umodelelement = jomtPresentation.getModel();
            if (umodelelement instanceof UUseCase
                    || umodelelement instanceof UArtifact
                    || (umodelelement instanceof UAssociationClass)
                    || (umodelelement instanceof UComponent)
                    || (umodelelement instanceof UNode)
                    || (umodelelement instanceof USubsystem)) {
                return;
            }
            String s = umodelelement.getStereotypeString();
            if (s != null
                    && (s.equals("entity") || s.equals("control") || s
                            .equals("boundary")
                            || s.equals("actor") || s.equals("interface"))) {
                return;
            }
            ((IClassifierPresentation) jomtPresentation)
                    .setClassType(classType);
        }
    }

    // asks again until the user picks a property that can be nested or cancels
    private int chooseSameNameProperty(List list) {
        // Each rejected pick recurses, so repeated rejections deepen the call stack until the user
        // picks a nestable property or cancels with -1.
        int index = showPropertyChooser(list);
        if (index != -1) {
            if (!PresentationUtil.canNestInClassifier((UModelElement) list
                    .get(index), null, containerPresentation)) {
                MessageView.showWarning("uml", "samename_property_existed.message");
                index = chooseSameNameProperty(list);
            }
        }
        return index;
    }

    /**
     * The nested command runs without its own transaction, so its changes belong to whatever
     * transaction execute holds.
     */
    private void showConnectors(IJomtPresentation irectpresentation) {
        ShowConnectorsCommand showconnectorscommand = new ShowConnectorsCommand();
        showconnectorscommand.setUseTransaction(false);
        showconnectorscommand.setPresentation(irectpresentation);
        executeCommand(showconnectorscommand);
    }

    /**
     * The container's model must be a UClassifier. The new composite end is created in the
     * container's namespace, typed by the dropped classifier and owned by the container, and
     * endCreated is set.
     */
    private UModelElement createInternalPart(EntityStore doc, UModelElement umodelelement) {
        UClassifier uclassifier = (UClassifier) containerPresentation
                .getModel();
        UNamespace unamespace = uclassifier.getNamespace();
        UClassifier uclassifier1 = (UClassifier) umodelelement;
        UAssociationEnd uassociationend = new SimpleAssociationEnd(doc)
                .createPart(unamespace, uclassifier1, uclassifier);
        endCreated = true;
        return uassociationend;
    }

    /**
     * Mirrors createInternalPart but creates a non-composite external part, and also sets
     * endCreated.
     */
    private UModelElement createExternalPart(EntityStore doc, UModelElement umodelelement) {
        UClassifier uclassifier = (UClassifier) containerPresentation
                .getModel();
        UNamespace unamespace = uclassifier.getNamespace();
        UClassifier uclassifier1 = (UClassifier) umodelelement;
        UAssociationEnd uassociationend = new SimpleAssociationEnd(doc)
                .createExternalPart(unamespace, uclassifier1, uclassifier);
        endCreated = true;
        return uassociationend;
    }

    /**
     * Fixes the size of labelled shapes through resizeLabel. Subactivity states are tested first
     * so they get their own width rule. Other presentation types keep whatever size they already
     * have.
     */
    public void layoutPresentation(IUPresentation iupresentation) {
        if (iupresentation instanceof ISubactivityStatePresentation) {
            resizeLabel((ISubactivityStatePresentation) iupresentation);
        } else if (iupresentation instanceof IClassifierPresentation) {
            resizeLabel((ILabelPresentation) iupresentation);
        } else if (iupresentation instanceof IPackagePresentation) {
            resizeLabel((IPackagePresentation) iupresentation);
        } else if (iupresentation instanceof IObjectFlowStatePresentation) {
            resizeLabel((IObjectFlowStatePresentation) iupresentation);
        }
    }

    // body color of the element's latest presentation, when colors are reused
    private Paint findReferenceColor(boolean reuseColor, UModelElement umodelelement) {
        // isReuse is true when the element already has at least one presentation, which guards the
        // index size - 1 below.
        boolean isReuse = umodelelement.getPresentations().size() > 0;
        List presentations2 = umodelelement.getPresentations();
        // Diagrams are never used as colour sources, and nothing is looked up when the preference
        // is off.
        if (reuseColor && isReuse && !(umodelelement instanceof UDiagram)) {
            IUPresentation iupresentation = null;
            // For an association class, the list is searched from the newest entry back for its
            // class box, skipping other kinds such as its anchor. If no class box is found, the
            // result is null.
            if (umodelelement instanceof UAssociationClass) {
                int i = presentations2.size() - 1;
                for (; i >= 0; i--) {
                    Object obj = presentations2.get(i);
                    if (obj instanceof AssociationClassPresentation) {
                        iupresentation = (IUPresentation) obj;
                        break;
                    }
                }
            } else {
                iupresentation = (IUPresentation) presentations2
                        .get(presentations2.size() - 1);
            }
            if (iupresentation == null) {
                return null;
            } else {
                // The chosen presentation is cast to RectPresentation to read its body colour.
                return ((RectPresentation) iupresentation).getBodyColor();
            }
        } else {
            return null;
        }
    }

    /**
     * The presentation must be a RectPresentation. A non-null colour is copied, and otherwise the
     * default body colour is applied.
     */
    private void applyBodyColor(UModelElement umodelelement,
            IJomtPresentation irectpresentation, Paint color) {
        if (color != null) {
            ((RectPresentation) irectpresentation).setBodyColor(color);
        } else {
            ((RectPresentation) irectpresentation).setBodyColorWithDefault();
        }
    }

    /**
     * Links the new presentation to its container, first at the diagram level and then in the
     * model. A port registers the container as a server instead of being contained. Package, node,
     * component and instance containers list it as a sub-element. The container's model then
     * decides which model change follows: subsystem membership, component allocation, node
     * deployment, or port and part handling.
     */
    private void attachToContainer(UModelElement umodelelement,
            IRectPresentation irectpresentation,
            IJomtPresentation irectpresentation1) {
        if (irectpresentation1 instanceof IPortPresentation) {
            irectpresentation1.addServer(irectpresentation);
        } else {
            irectpresentation1.setContainer(irectpresentation);
        }
        if (irectpresentation instanceof PackagePresentation) {
            ((PackagePresentation) irectpresentation)
                    .addSubElement(irectpresentation1);
        } else if (irectpresentation instanceof NodePresentation) {
            ((NodePresentation) irectpresentation)
                    .addSubElement(irectpresentation1);
        } else if (irectpresentation instanceof ComponentPresentation) {
            ((ComponentPresentation) irectpresentation)
                    .addSubElement(irectpresentation1);
        } else if (irectpresentation instanceof NodeInstancePresentation) {
            ((NodeInstancePresentation) irectpresentation)
                    .addSubElement(irectpresentation1);
        } else if (irectpresentation instanceof ComponentInstancePresentation) {
            ((ComponentInstancePresentation) irectpresentation)
                    .addSubElement(irectpresentation1);
        }
        UModelElement umodelelement1 = irectpresentation.getModel();
        if (umodelelement1 instanceof USubsystem) {
            // Uses location, which still holds the drop point because placement runs after
            // attaching.
            addToSubsystem(irectpresentation1,
                    (ISubsystemPresentation) irectpresentation);
        } else if ((umodelelement1 instanceof UComponent)
                && (umodelelement instanceof UClassifier)) {
            // A classifier dropped on a component is allocated to it. Dependencies from the
            // component to the classifier are removed first.
            allocateToComponent((UClassifier) umodelelement,
                    (UComponent) umodelelement1);
        } else if ((umodelelement1 instanceof UNode)
                && (umodelelement instanceof UComponent)) {
            // A component dropped on a node is deployed there, once.
            deployComponent((UComponent) umodelelement, (UNode) umodelelement1);
        } else if ((umodelelement1 instanceof UClassifier)
                && (umodelelement instanceof UProperty)) {
            if (umodelelement instanceof UPort) {
                // A port ends up as a client of the classifier. It is taken back out of the
                // sub-element list and its container is cleared, so it sits on the border rather
                // than inside.
                ClassifierPresentation classifierpresentation = (ClassifierPresentation) irectpresentation;
                classifierpresentation.addClient(irectpresentation1);
                classifierpresentation.removeSubElement(irectpresentation1);
                irectpresentation1.setContainer(null);
            } else if (!(umodelelement1 instanceof UComponent)) {
                ((ClassifierPresentation) irectpresentation)
                        .addSubElement(irectpresentation1);
            }
        }
    }

    private void addToSubsystem(IJomtPresentation irectpresentation,
            ISubsystemPresentation isubsystempresentation) {
        // The subsystem decides from the drop location which elements to take in along with the
        // new presentation.
        isubsystempresentation.addElementsDueToLocation(location,
                irectpresentation);
    }

    /**
     * Adds the node as a deployment location only if it is not one already, so repeated drops do
     * not create duplicate deployments.
     */
    private void deployComponent(UComponent ucomponent, UNode unode) {
        ModelDocument docFactory = AppContext.recentHistory
                .getCurrentProject().doc;
        if (!isDeployedAt(unode, ucomponent)) {
            new SimpleComponent(docFactory, ucomponent)
                    .addDeploymentLocation(unode);
        }
    }

    private boolean isDeployedAt(UNode unode, UComponent ucomponent) {
        Collection collection = ucomponent.getAllDeploymentLocations();
        // Membership test over every deployment location the component reports.
        if (collection.contains(unode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cleans up component dependencies first. An artifact then gets the component as an
     * implementation location, and any other non-component classifier gets an element residence. A
     * component dropped on a component only has its dependencies removed.
     */
    private void allocateToComponent(UClassifier uclassifier, UComponent ucomponent) {
        removeComponentDependency(uclassifier, ucomponent);
        if (uclassifier instanceof UArtifact) {
            implementInComponent((UArtifact) uclassifier, ucomponent);
        } else if (!(uclassifier instanceof UComponent)) {
            resideInComponent(uclassifier, ucomponent);
        }
    }

    private void implementInComponent(UArtifact uartifact, UComponent ucomponent) {
        ModelDocument docFactory = AppContext.recentHistory
                .getCurrentProject().doc;
        // The implementation location is added only when it is missing, so repeated drops create
        // no duplicates.
        if (!isImplementedIn(ucomponent, uartifact)) {
            new SimpleArtifact(docFactory, uartifact)
                    .addImplementationLocation(ucomponent);
        }
    }

    private boolean isImplementedIn(UComponent ucomponent2,
            UArtifact uartifact) {
        Collection collection = uartifact.getAllImplementationLocations();
        if (collection.contains(ucomponent2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates a residence of the classifier in the component only when none exists yet.
     */
    private void resideInComponent(UClassifier uclassifier, UComponent ucomponent) {
        ModelDocument docFactory = AppContext.recentHistory
                .getCurrentProject().doc;
        if (!hasElementResidence(ucomponent, uclassifier)) {
            SimpleElementResidence simple = new SimpleElementResidence(
                    docFactory);
            simple.createElementResidence(uclassifier, ucomponent);
        }
    }

    private boolean hasElementResidence(UComponent ucomponent,
            UClassifier uclassifier) {
        List list = uclassifier.getElementResidences();
        for (int i = 0; i < list.size(); i++) {
            UElementResidence uelementresidence = (UElementResidence) list
                    .get(i);
            // Compares by reference: only a residence whose container is this exact component
            // object counts.
            if (uelementresidence.getContainer() == ucomponent) {
                return true;
            }
        }

        return false;
    }

    // removes dependencies from the component to the classifier
    private void removeComponentDependency(UClassifier uclassifier, UComponent ucomponent) {
        ModelDocument docFactory = AppContext.recentHistory
                .getCurrentProject().doc;
        // Both loops walk from the end, so earlier indices stay valid if removing a dependency
        // shrinks these lists.
        List list = uclassifier.getSupplierDependencys();
        for (int j = list.size(); j > 0; j--) {
            UDependency udependency = (UDependency) list.get(j - 1);
            List collection = udependency.getClient();
            for (int i = collection.size(); i > 0; i--) {
                UModelElement umodelelement = (UModelElement) collection
                        .get(i - 1);
                // A dependency is removed as soon as the component appears among its clients, even
                // when the dependency has other clients too.
                if (umodelelement == ucomponent) {
                    new SimpleDependency(docFactory, udependency).remove();
                }
            }
        }

    }

    /**
     * Only LabelPresentation entries are resized. Every entry must be a UPresentation because of
     * the cast.
     */
    private void resizeLabels(List list) {
        Iterator iterator = list.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            UPresentation iupresentation = (UPresentation) iterator.next();
            if (iupresentation instanceof LabelPresentation) {
                ((LabelPresentation) iupresentation).resize();
            }
        } while (true);
    }

    // ports are placed step by step around the container's border; others are stacked downwards
    public void placePresentation(IJomtPresentation irectpresentation) {
        // For ports, the container is split into 14-unit steps: i counts steps down its height and
        // j across its width. Take a 140 wide, 70 high container at (100, 200), which gives i = 5
        // and j = 10. Port 1 goes to (93, 214), ports 2 and 3 step down to y 228 and 242, and port
        // 4 jumps to the bottom edge at y 263, x 107, then moves right 14 at a time. The ranges of
        // the branches overlap, and the position checks pick which branch applies.
        if (irectpresentation instanceof IPortPresentation) {
            portIndex++;
            // Port presentations built by createPresentationFor come only from properties, which
            // are skipped without a container. So containerPresentation is non-null whenever this
            // path is reached that way.
            int i = (int) (containerPresentation.getHeight() / 14D);
            int j = (int) (containerPresentation.getWidth() / 14D);
            Rectangle2d rectangle2d = containerPresentation.getRect();
            if (portIndex == 1) {
                location.y = containerPresentation.getRect().getY() + 14D;
                location.x = containerPresentation.getRect().getX() - 7D;
                irectpresentation.setLocation(location);
            } else if (portIndex < i - 1 && location.y < (rectangle2d.y + rectangle2d.height) - 28D) {
                location.y += 14D;
                irectpresentation.setLocation(location);
            } else if (portIndex >= i - 4
                    && portIndex < (i + j) - 3
                    && location.x < (rectangle2d.x + rectangle2d.width) - 28D) {
                location.y = (rectangle2d.y + rectangle2d.height) - 7D;
                location.x += 14D;
                irectpresentation.setLocation(location);
            } else if (portIndex >= (i + j) - 10
                    && portIndex < i + j + i - 4
                    && location.y > rectangle2d.y + 14D) {
                location.x = (rectangle2d.x + rectangle2d.width) - 7D;
                location.y -= 14D;
                irectpresentation.setLocation(location);
            } else if (portIndex >= i + j + i - 8
                    && portIndex < i + j + i + j - 4
                    && location.x > rectangle2d.x + 14D) {
                location.y = rectangle2d.y - 7D;
                location.x -= 14D;
                irectpresentation.setLocation(location);
            } else {
                portIndex = 0;
                location.y = containerPresentation.getRect().getY() + 14D;
                location.x = containerPresentation.getRect().getX() - 7D;
                irectpresentation.setLocation(location);
            }
        } else {
            // Non-port presentations take the current point, and the next one in the batch lands
            // 50 units lower.
            irectpresentation.setLocation(location);
            location.y += 50D;
        }
    }

    /**
     * Hook run on every element before anything else. Returning null skips the element; returning
     * another element places that one instead.
     */
    public UModelElement filterElement(UModelElement umodelelement) {
        return umodelelement;
    }

    /**
     * Hook checked once per execute, after the input guard. Returning false cancels the whole
     * batch.
     */
    public boolean canExecute() {
        return true;
    }

    /**
     * Hook for subclasses. By default it delegates to the static factory, and a null result skips
     * the element.
     */
    public IJomtPresentation createPresentation(UDiagram udiagram,
            UModelElement umodelelement) {
        return createPresentationFor(udiagram, umodelelement);
    }

    /**
     * Chooses a presentation class by model type. Among packages, models are tested before
     * subsystems and then plain packages. Among classifiers, the order is use case, component,
     * artifact, node, association class and ER entity, and then the diagram type decides for plain
     * classifiers. Properties become parts or ports. Any other element gives null.
     */
    public static JomtPresentation createPresentationFor(UDiagram udiagram,
            UModelElement umodelelement) {
        JomtPresentation jomtpresentation = null;
        if (umodelelement instanceof UPackage) {
            if (umodelelement instanceof UModel) {
                jomtpresentation = createModelPresentation();
            } else if (umodelelement instanceof USubsystem) {
                jomtpresentation = createSubsystemPresentation();
            } else {
                jomtpresentation = createPackagePresentation();
            }
        } else if (umodelelement instanceof UClassifier) {
            if (umodelelement instanceof UUseCase) {
                jomtpresentation = createUseCasePresentation();
            } else if (umodelelement instanceof UComponent) {
                jomtpresentation = createComponentPresentation(umodelelement);
            } else if (umodelelement instanceof UArtifact) {
                jomtpresentation = createArtifactPresentation(umodelelement);
            } else if (umodelelement instanceof UNode) {
                jomtpresentation = createNodePresentation(umodelelement);
            } else if (umodelelement instanceof UAssociationClass) {
                jomtpresentation = createAssociationClassPresentation(umodelelement);
            } else if (umodelelement instanceof EREntity) {
                jomtpresentation = createEREntityPresentation(umodelelement);
            } else if ("Component Diagram".equals(udiagram.getDiagramType())) {
                jomtpresentation = createComponentDiagramPresentation(umodelelement);
            } else {
                jomtpresentation = createClassifierPresentation(umodelelement);
            }
        } else if (umodelelement instanceof UProperty) {
            jomtpresentation = createPartPresentation(umodelelement);
        }
        if (jomtpresentation == null) {
            return null;
        } else {
            // Depth is one less than the diagram's presentation count; for example, a count of 5
            // gives depth 4.
            int i = PresentationUtils.countPresentations(udiagram);
            jomtpresentation.setDepth(i - 1);
            return jomtpresentation;
        }
    }

    /**
     * A new entity presentation with the ER display defaults applied.
     */
    private static JomtPresentation createEREntityPresentation(UModelElement umodelelement) {
        EREntityPresentation entityPresentation = new EREntityPresentation();
        ClassifierFactory.applyEREntityDisplay(entityPresentation);
        return entityPresentation;
    }

    private static AssociationClassPresentation createAssociationClassPresentation(UModelElement umodelelement) {
        AssociationClassPresentation associationclasspresentation = new AssociationClassPresentation();
        return associationclasspresentation;
    }

    /**
     * Classifiers that have an icon use notation type 1, and parameters are hidden. After the
     * display defaults are applied, a stereotype sets the body colour from the per-stereotype
     * preference.
     */
    private static ClassifierPresentation createClassifierPresentation(UModelElement umodelelement) {
        ClassifierPresentation classifierpresentation = new ClassifierPresentation();
        if (ClassifierPresentation.hasIcon(umodelelement)) {
            classifierpresentation.setNotationType(1);
        }
        classifierpresentation.setParameterVisibility(false);
        ClassifierFactory.applyClassifierDisplay(classifierpresentation);
        UStereotype ustereotype = umodelelement.getStereotype();
        if (ustereotype != null) {
            String s = ustereotype.getNameString();
            classifierpresentation.setBodyColor(AppContext.viewPreferences
                    .getStereotypeColor(s));
        }
        return classifierpresentation;
    }

    private static LabelPresentation createPartPresentation(UModelElement umodelelement) {
        Object obj = null;
        // A port gets a port presentation whatever its type. Other properties need the UProperty
        // cast below.
        if (umodelelement instanceof UPort) {
            obj = new PortPresentation();
        } else {
            // Properties typed by a primitive get no presentation. Returning null makes
            // createPresentations skip them.
            if (((UProperty) umodelelement).getType() instanceof JUPrimitive) {
                return null;
            }
            obj = new PartPresentation();
        }
        return (LabelPresentation) obj;
    }

    /**
     * Same stereotype colouring as classifiers, with no other display settings.
     */
    private static ComponentPresentation createComponentPresentation(UModelElement umodelelement) {
        ComponentPresentation componentpresentation = new ComponentPresentation();
        UStereotype ustereotype = umodelelement.getStereotype();
        if (ustereotype != null) {
            String s = ustereotype.getNameString();
            componentpresentation.setBodyColor(AppContext.viewPreferences
                    .getStereotypeColor(s));
        }
        return componentpresentation;
    }

    /**
     * Artifact presentations are coloured by stereotype in the same way as components.
     */
    private static ArtifactPresentation createArtifactPresentation(UModelElement umodelelement) {
        ArtifactPresentation artifactpresentation = new ArtifactPresentation();
        UStereotype ustereotype = umodelelement.getStereotype();
        if (ustereotype != null) {
            String s = ustereotype.getNameString();
            artifactpresentation.setBodyColor(AppContext.viewPreferences
                    .getStereotypeColor(s));
        }
        return artifactpresentation;
    }

    private static NodePresentation createNodePresentation(UModelElement umodelelement) {
        NodePresentation nodepresentation = new NodePresentation();
        return nodepresentation;
    }

    /**
     * On component diagrams, classifiers are drawn with attributes and operations hidden.
     * Interface classifiers switch to notation type 1.
     */
    private static ClassifierPresentation createComponentDiagramPresentation(UModelElement umodelelement) {
        ClassifierPresentation classifierpresentation = new ClassifierPresentation();
        classifierpresentation.setAllAttributeVisibility(false);
        classifierpresentation.setAllOperationVisibility(false);
        UStereotype ustereotype = umodelelement.getStereotype();
        if (ustereotype != null) {
            String s = ustereotype.getNameString();
            classifierpresentation.setBodyColor(AppContext.viewPreferences
                    .getStereotypeColor(s));
        }
        if (StereotypeUtils.isInterfaceClassifier(umodelelement)) {
            classifierpresentation.setNotationType(1);
        }
        return classifierpresentation;
    }

    private static PackagePresentation createPackagePresentation() {
        PackagePresentation packagepresentation = new PackagePresentation();
        return packagepresentation;
    }

    private static ModelPresentation createModelPresentation() {
        ModelPresentation modelpresentation = new ModelPresentation();
        return modelpresentation;
    }

    /**
     * Detail visibility comes from a view preference. The size is fixed at 200 wide and 120 plus
     * the head block's height tall; for example, a 30-unit head gives 150.
     */
    private static SubsystemPresentation createSubsystemPresentation() {
        SubsystemPresentation systempresentation = new SubsystemPresentation();
        systempresentation
                .setDetailVisibility(AppContext.viewPreferences
                        .getBooleanWithDefault("uml.subsystem.detail_visibility"));
        double d = 200D;
        double d1 = systempresentation.getHeadNameBlockHeight() + 120D;
        systempresentation.setWidth(d);
        systempresentation.setHeight(d1);
        return systempresentation;
    }

    private static UseCasePresentation createUseCasePresentation() {
        UseCasePresentation usecasepresentation = new UseCasePresentation();
        return usecasepresentation;
    }

    /**
     * Returns the live list, not a copy, so callers see everything this command has created so
     * far.
     */
    public List getPresentations() {
        return presentations;
    }

    /**
     * Hook run after the commit, outside the transaction, only when no listed exception occurred.
     */
    public void afterCreate() {
    }

    /**
     * Marks the presentation modified, then either applies the default size with auto-resize off,
     * or turns auto-resize on and lets the shape size itself. For subactivity states the width is
     * first set to the larger of the label width and the minimum, plus twice the offset; for
     * example, label 80, minimum 60 and offset 10 give 100.
     */
    private void resizeLabel(ILabelPresentation ilabelpresentation) {
        DefaultSizeResolver resolver = new DefaultSizeResolver(
                ilabelpresentation);
        EntityStore.markActiveModified(ilabelpresentation);
        if (resolver.isDefaultUse()) {
            ilabelpresentation.setAutoResize(false);
            ilabelpresentation.setWidth(resolver.getDefaultWidth());
            ilabelpresentation.setHeight(resolver.getDefaultHeight());
        } else {
            ilabelpresentation.setAutoResize(true);
            if (ilabelpresentation instanceof ISubactivityStatePresentation) {
                double d = Math
                        .max(((LabelPresentation) ilabelpresentation)
                                .getDefaultLabelWidth(),
                                ilabelpresentation.getMinWidth())
                        + SubactivityStatePresentation.W_OFFSET * 2D;
                ilabelpresentation.setWidth(d);
            }
            ilabelpresentation.resize();
        }
    }

    // returns the chosen model type index, or -1 when the dialog was cancelled
    private int askModelType(IClassifierPresentation iclassifierpresentation) {
        // Requires the active window to be a FrameWrapper whose frame is a JFrame.
        ElementKey elementKey = (ElementKey) AppContext.sessionManager
                .getActiveWindow();
        // The order of this list defines the indices returned: 0 internal part, 1 external part,
        // and 2 component, which is offered only for component containers.
        List list = new ArrayList();
        list.add(ResourceManager.getInstance().getString(
                "ui.dialog.select_model_type.internal_part.label"));
        list.add(ResourceManager.getInstance().getString(
                "ui.dialog.select_model_type.external_part.label"));
        if (iclassifierpresentation instanceof IComponentPresentation) {
            list.add(ResourceManager.getInstance().getString(
                    "ui.dialog.select_model_type.component.label"));
        }
        RadioChoiceDialog conversiondialog = new RadioChoiceDialog(
                (JFrame) ((FrameWrapper) elementKey).getComponent(),
                ResourceManager.getInstance().getString(
                        "ui.dialog.select_model_type.title"), "app",
                "ask_create_model.message", list);

        // Result code 3 maps to -1; any other code returns the selected index.
        if (conversiondialog.getResultCode() == 3) {
            return -1;
        }
        return conversiondialog.getSelectedIndex();
    }

    /**
     * Shows the chooser modally on the active frame and returns the selected index.
     * chooseSameNameProperty treats -1 as a cancel.
     */
    private int showPropertyChooser(List list) {
        ElementKey elementKey = (ElementKey) AppContext.sessionManager
                .getActiveWindow();
        PropertyChooserDialog propertychooserdialog = new PropertyChooserDialog(
                (JFrame) ((FrameWrapper) elementKey).getComponent(),
                "ui.dialog.part_choose_property.title", list);
        propertychooserdialog.setVisible(true);
        return propertychooserdialog.getSelectedIndex();
    }

    /**
     * When false, createPresentations skips relation creation, right-angle routing and the graph
     * layout.
     */
    public void setCreateRelations(boolean flag) {
        createRelations = flag;
    }

    /**
     * Writes the same field as setUseTransaction.
     */
    public void setWrapInTransaction(boolean flag) {
        useTransaction = flag;
    }
}
