/*
 * Deletes model elements from the current project's entity store, within one transaction when
 * useTransaction is set. execute gathers the targets: either a set given to setElements, or the
 * current selection together with note anchors and submachine states. It then asks for
 * confirmation and, for a delete from a list row, swaps the selected element for the attribute,
 * operation or qualifier that the row names. Presentations are passed to a nested
 * DeleteFromDgmCommand. Each remaining element first has its sequence or collaboration relations
 * taken apart by the remove* helpers, then is removed through its SimpleUml wrapper. Afterwards
 * the affected diagrams are tidied, renumbered or relaid out, and stale editors and history
 * entries are dropped.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCollaborationDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubmachineState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.SequenceMessages;
import unnamed.AbstractDiagramView;
import unnamed.IconLoader;
import unnamed.ElementUtil;
import unnamed.PresentationUtils;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.PresentationContainer;
import unnamed.DiagramEditorView;
import unnamed.UseCasePresenter;
import unnamed.CoordinateMapper;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.SwimlaneUtils;
import unnamed.ErrorReporter;

/**
 * Extends BaseCommand, from which useTransaction, executeCommand and getClickPoint are inherited,
 * since none of them is declared here. The fields elements, source and diagram are read and
 * rewritten by several steps of one execute run.
 */
public class DeleteFromModelCommand extends BaseCommand {
    public IUPresentation presentations[] = null;
    /**
     * Targets of the deletion: model elements and possibly presentations. When it is null at
     * execute, it is filled from the current selection. During execute it is replaced by the set
     * of elements actually handed to removal, which removeHistoryEntries reads at the end.
     */
    public Set elements = null;
    /**
     * Action string naming where the delete came from. "DeleteFromSearchPanel" selects
     * search-panel handling. Any other non-null value is parsed as a keyword followed by an index,
     * for example "attribute2", to pick one feature of the selected element.
     */
    public String source = null;
    /**
     * When true, execute calls confirmDeletion first and stops on any non-zero answer. reset
     * leaves it unchanged, so a value set through setConfirmDelete carries over to later runs.
     */
    private boolean confirmDelete = true;
    /**
     * Diagram that the deletion acts on. It starts as the active editor's diagram and is replaced
     * by a presentation's own diagram when presentations are among the elements. It is used for
     * interaction cleanup, renumbering, swimlane relayout and note-anchor removal.
     */
    private UDiagram diagram;

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * アクション文字列の引数を変更元としてセットします。
     */
    public void setParameter(String source) {
        setSource(source);
    }

    /**
     * Clears the presentations, elements, diagram and source held by this command.
     */
    public void reset() {
        presentations = null;
        elements = null;
        diagram = null;
        source = null;
    }

    /**
     * A set given here skips loadSelectedElements and the collection of note anchors and
     * submachine states in execute. execute changes this set in place: features are swapped in and
     * presentations are taken out.
     */
    public void setElements(Set newElements) {
        elements = newElements;
    }

    /**
     * Returns the index written after the keyword, or -1 if the keyword is not contained.
     */
    private int parseIndexAfter(String str, String keyword){
        // Containment is tested anywhere in str, but the digits are read from index
        // keyword.length(), so the keyword is expected at the start. For example, "method3" gives
        // 3 and "attribute0" gives 0. If other text comes before the digits, Integer.parseInt
        // throws NumberFormatException, which reaches execute's outer catch and is reported.
        if(str.indexOf(keyword)!=-1){
            String indexStr = str.substring(keyword.length());
            return Integer.parseInt(indexStr);
        }
        return -1;
    }

    /**
     * This method executes delete operation.
     */
    @SuppressWarnings("unchecked")
    public void execute() {
        // The outer catch handles every exception, including a RuntimeException rethrown by the
        // inner block after rollback. It only reports the exception, so nothing propagates out of
        // execute.
        try {
            // Nothing is deleted when the current project has no document.
            EntityStore store = AppContext.recentHistory.getCurrentProject().doc;
            if (store == null) {
                return;
            }
            // These lists stay empty when elements came from setElements, so note anchors and
            // submachine links are cleaned up only for deletes driven by the selection.
            List anchors = new ArrayList();
            List states = new ArrayList();
            if (elements == null) {
                elements = loadSelectedElements();
                anchors = AppContext.modelEditorUtils.collectNoteAnchors(source);
                states = AppContext.modelEditorUtils.collectSubmachineModels();
            }

            diagram = getCurrentDiagram();
            int oldHorizontalMaxLevel = -1;
            int oldVerticalMaxLevel = -1;
            double xLength = 0, yLength = 0;
            // Swimlane levels and total spans are captured before anything is removed, so
            // relayoutActivityDiagram can work from the layout as it was before the delete.
            if (diagram instanceof UActivityDiagram) {
                oldVerticalMaxLevel = ((UActivityDiagram) diagram).getVerticalMaxLevel();
                oldHorizontalMaxLevel = ((UActivityDiagram) diagram).getHorizontalMaxLevel();
                xLength = SwimlaneUtils.verticalSpanTotal((UActivityDiagram) diagram);
                yLength = SwimlaneUtils.horizontalSpanTotal((UActivityDiagram) diagram);
            }

            // Zero means proceed. Any other answer cancels before the store is touched or a
            // transaction is started.
            if (confirmDelete && confirmDeletion(elements) != 0) {
                return;
            }

            // if delete from a list, we should determine which
            // feature to delete
            if (source != null && !source.equals("DeleteFromSearchPanel")){
                // Only the first element yielded by the set's iterator is examined. It is removed
                // from the set, and the feature named by source is added in its place. If no
                // keyword matches, nothing is added, and that element is not deleted.
                Iterator it = elements.iterator();
                if (it.hasNext()) {
                    UModelElement ele = (UModelElement) it.next();
                    // The association-class branch comes before the plain classifier and
                    // association branches, so such an element gets both the feature lookup and
                    // the qualifier lookup.
                    if (ele instanceof UAssociationClass){
                        UAssociationClass ass = (UAssociationClass) ele;
                        elements.remove(ass);
                        // With source "attribute1", the second structural feature is added. An
                        // index past the end of the list makes get throw
                        // IndexOutOfBoundsException.
                        int attrIndex = parseIndexAfter(this.source, "attribute");
                        if (attrIndex != -1) {
                            List feats = ass.getStructuralFeatures();
                            elements.add(feats.get(attrIndex));
                        }
                        attrIndex = parseIndexAfter(this.source, "method");
                        if (attrIndex != -1){
                            List feats = ass.getBehavioralFeatures();
                            elements.add(feats.get(attrIndex));
                        }
                        // The click point is converted from view to model coordinates.
                        // getAssociationEnd compares it with the presentation's outer points to
                        // decide which end's qualifiers the "qualifier" index refers to.
                        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
                        Point mouseP = getClickPoint();
                        CoordinateMapper dm = editor.getViewport();
                        double mX = dm.toModelX(mouseP.x);
                        double mY = dm.toModelY(mouseP.y);
                        List assPreList = ass.getPresentations();
                        IAssociationPresentation ap = null;
                        // The loop keeps the last IAssociationPresentation found among the class's
                        // presentations.
                        for (int ip = 0; ip < assPreList.size(); ip++){
                            if (assPreList.get(ip) instanceof IAssociationPresentation) {
                                ap = (IAssociationPresentation) assPreList.get(ip);
                            }
                        }
                        Pnt2d endP[] = ap.getOuterPoints();
                        UAssociationEnd end = IconLoader.getAssociationEnd(ass, new Pnt2d(mX, mY), endP);
                        attrIndex = parseIndexAfter(this.source, "qualifier");
                        if (attrIndex != -1){
                            List feats = end.getQualifiers();
                            elements.add(feats.get(attrIndex));
                        }
                    }
                    else if (ele instanceof UClassifier){
                        UClassifier cls = (UClassifier) ele;
                        elements.remove(cls);
                        int attrIndex = parseIndexAfter(this.source, "attribute");
                        if (attrIndex != -1) {
                            List feats = cls.getStructuralFeatures();
                            elements.add(feats.get(attrIndex));
                        }
                        attrIndex = parseIndexAfter(this.source, "method");
                        if (attrIndex != -1){
                            List feats = cls.getBehavioralFeatures();
                            elements.add(feats.get(attrIndex));
                        }
                    }
                    else if (ele instanceof UAssociationEnd){
                        UAssociationEnd end = (UAssociationEnd) ele;
                        elements.remove(end);
                        int attrIndex = parseIndexAfter(this.source, "qualifier");
                        if (attrIndex != -1){
                            List feats = end.getQualifiers();
                            elements.add(feats.get(attrIndex));
                        }
                    }
                    else if (ele instanceof UAssociation) {
                        UAssociation ass = (UAssociation) ele;
                        // A plain association uses its first presentation for the end points that
                        // choose the qualified end.
                        IAssociationPresentation ap = (IAssociationPresentation)(ass.getPresentations().get(0));
                        elements.remove(ass);
                        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
                        Point mouseP = getClickPoint();
                        CoordinateMapper dm = editor.getViewport();
                        double mX = dm.toModelX(mouseP.x);
                        double mY = dm.toModelY(mouseP.y);
                        Pnt2d endP[] = ap.getOuterPoints();
                        UAssociationEnd end = IconLoader.getAssociationEnd(ass, new Pnt2d(mX, mY), endP);
                        int attrIndex = parseIndexAfter(this.source, "qualifier");
                        if (attrIndex != -1) {
                            List feats = end.getQualifiers();
                            elements.add(feats.get(attrIndex));
                        }
                    }
                }
            }

            // Presentations are split off so they can be deleted as diagram objects. Each one
            // found also redirects diagram to its own diagram, so the last one seen decides which
            // diagram the later steps use.
            Set preElements = new HashSet();
            for (Iterator it = elements.iterator(); it.hasNext();) {
                Object ele = it.next();
                if (ele instanceof IUPresentation) {
                    preElements.add(ele);
                    diagram = ((IUPresentation) ele).getDiagram();
                }
            }
            elements.removeAll(preElements);

            try {
                // トランザクション開始
                if (useTransaction) {
                    // Every store change below falls inside this one transaction, including the
                    // changes made by nested commands that run with useTransaction false. A
                    // failure therefore rolls them all back together.
                    store.startTransaction();
                }
                if (preElements.size() != 0) {
                    // The nested diagram delete runs with its own transaction turned off, so it
                    // joins the transaction started above instead of committing on its own.
                    DeleteFromDgmCommand command = new DeleteFromDgmCommand();
                    command.setPresentations((IUPresentation[]) preElements
                            .toArray(new UPresentation[preElements.size()]));
                    command.setDiagram(diagram);
                    command.setUseTransaction(false);
                    executeCommand(command);
                }

                // The store is set before the SimpleUmlUtil.getSimpleUml calls that follow in this
                // method.
                SimpleUmlUtil.setEntityStore(store);
                Set tmpSet = new HashSet();
                // remoteRelatedElems is filled by collectRemoteRelatedElements and handed to
                // fixRemainingRelations. Both methods have empty bodies here, so the set stays
                // empty unless a subclass overrides them.
                Set remoteRelatedElems = new HashSet();

                UModelElement e;
                // addCoveredFragments adds interaction fragments whose covered lifelines are all
                // being deleted. This loop then filters: attribute links are skipped, and
                // partitions without a super partition are skipped.
                for (Iterator it = addCoveredFragments(elements).iterator(); it.hasNext();) {
                    Object obj = it.next();
                    if (obj instanceof UAttributeLink) {
                        continue;
                    } else if (obj instanceof UPartition) {
                        if (((UPartition) obj).getSuperPartition() == null) {
                            continue;
                        }
                    }
                    // An uninterpreted value is not removed. Instead, the element that uses it as
                    // its definition has that definition replaced through its SimpleModelElement
                    // wrapper.
                    if (obj instanceof UUninterpreted) {
                        UUninterpreted uu = (UUninterpreted) obj;
                        if (uu.getDefinitionInv() != null) {
                            SimpleModelElement uml = new SimpleModelElement(
                                    store, uu.getDefinitionInv());
                            uml.setDefinition("");
                        }
                        continue;
                    } else {
                        e = (UModelElement) obj;
                        // The model root is never handed to removal, even when it is selected.
                        if (e.equals(ElementUtil.getModel(store))) {
                            continue;
                        }
                        // Interaction relations are taken apart for each element before any
                        // element is removed, while the presentations, activations and links they
                        // rely on still exist.
                        removeInteractionRelations(store, e);
                        collectRemoteRelatedElements(e, remoteRelatedElems);
                        tmpSet.add(e);
                    }
                }

                elements = tmpSet;
                // Diagrams holding presentations of the doomed elements are collected before
                // removal, without duplicates, so the tidy-up pass below knows which diagrams to
                // scan.
                List diagrams = new ArrayList();
                for (Iterator it = elements.iterator(); it.hasNext();) {
                    UModelElement ele = (UModelElement) it.next();
                    List pres = ele.getPresentations();
                    for (int i = 0; i < pres.size(); i++) {
                        IUPresentation presentation = (IUPresentation) pres
                                .get(i);
                        if (presentation.getDiagram() != null
                                && !diagrams.contains(presentation.getDiagram())) {
                            diagrams.add(presentation.getDiagram());
                        }
                    }
                    if (ele instanceof UDependency) {
                        // The presentation list is copied to an array so the loop is not disturbed
                        // if removeInterfaceWithoutRelation changes the list.
                        Object[] preArray = ele.getPresentations().toArray();
                        for (int i = 0; i < preArray.length; i++) {
                            Object obj = preArray[i];
                            if (obj instanceof IDependencyPresentation) {
                                IDependencyPresentation dp = (IDependencyPresentation) obj;
                                dp.removeInterfaceWithoutRelation();
                            }
                        }
                    }
                }
                // Connectors attached to deleted ports are moved to the ports' owners before the
                // ports are removed.
                reconnectPortConnectors(elements);

                for (Iterator it = elements.iterator(); it.hasNext();) {
                    e = (UModelElement) it.next();

                    // State machines are not removed by this loop.
                    if (e instanceof UStateMachine) {
                        // do nothing
                    } else if (e instanceof UProperty) {
                        // an association end is removed together with its association
                        if (e instanceof UAssociationEnd) {
                            // The association end is removed by removing its whole association. A
                            // null wrapper is skipped.
                            SimpleUml uml = SimpleUmlUtil
                                    .getSimpleUml(((UAssociationEnd) e)
                                            .getAssociation());
                            if (uml != null) {
                                uml.remove();
                            }
                        } else {
                            if (e instanceof ERAttribute) {
                                if (((ERAttribute) e).isForeignKey()) {
                                    // a foreign key is not deleted; the user is
                                    // notified unless its primary key is deleted too
                                    if (!elements.contains(((ERAttribute) e)
                                            .getReferencedPrimaryKey())) {
                                        MessageView.showWarning("er", "forbid_er_fk_delete.message");
                                    }
                                    continue;
                                }
                            }
                            // This path covers properties that are neither association ends nor
                            // foreign keys.
                            SimpleUml uml = SimpleUmlUtil.getSimpleUml(e);
                            uml.remove();
                        }
                    } else if (e instanceof UClassifier
                            && SimpleClassifier.isDomain((UClassifier) e)) {
                        // Before a domain is removed, each ER attribute typed by it is given the
                        // ER data type matching the domain's ER domain type.
                        UClassifier uDomain = (UClassifier) e;
                        // reset the type of ER attributes typed by this domain
                        SimpleClassifier domain = (SimpleClassifier) (SimpleUmlUtil
                                .getSimpleUml(uDomain));
                        // The inverse type list is copied so that changes made by setType do not
                        // disturb the iteration.
                        List typeInvs = new ArrayList(uDomain.getTypeInv());
                        for (int i = 0; i < typeInvs.size(); i++) {
                            Object typedElement = typeInvs.get(i);
                            if (typedElement instanceof ERAttribute) {
                                ((SimpleERAttribute) (SimpleUmlUtil
                                        .getSimpleUml((ERAttribute) typedElement)))
                                        .setType(ERUtilities.getERDataType(domain.getERDomainType()));
                            }
                        }
                        domain.remove();
                    } else {
                        // Every other element is removed through its SimpleUml wrapper.
                        SimpleUml uml = SimpleUmlUtil.getSimpleUml(e);
                        // ERドメインモデルの削除を許さない。
                        if (uml instanceof SimpleModel
                                && ((SimpleModel) uml).isERDomainModel()) {
                            continue;
                        }
                        uml.remove();
                    }
                }

                // 整理する...
                if (!diagrams.isEmpty()) {
                    // In each affected diagram, any presentation that
                    // PresentationUtils.closeOverServers does not return is isolated and removed.
                    // The list is copied first because removePresentation changes the diagram's
                    // own list.
                    for (int x = 0; x < diagrams.size(); x++) {
                        UDiagram uDiagram = (UDiagram) diagrams.get(x);
                        if (uDiagram.getPresentations() != null
                                && uDiagram.getPresentations().size() != 0) {
                            ArrayList presentations = new ArrayList(uDiagram
                                    .getPresentations());
                            presentations.removeAll(PresentationUtils.closeOverServers(
                                    presentations, true));
                            for (int i = 0; i < presentations.size(); i++) {
                                IUPresentation presentation = (IUPresentation) presentations
                                        .get(i);
                                presentation.isolate();
                                (new SimpleDiagram(store, uDiagram))
                                        .removePresentation(presentation);
                            }
                        }
                    }
                }

                // These steps run only if the diagram survived the delete. Sequence diagrams get
                // message indexes reassigned, collaboration diagrams renumber all messages, and
                // activity diagrams have their swimlanes relaid out from the levels and spans
                // captured earlier.
                if (diagram != null && store.containsEntity(diagram)) {
                    if (diagram instanceof USequenceDiagram) {
                        SequenceMessages.assignMessageIndexes((USequenceDiagram) diagram);
                    } else if (diagram instanceof UCollaborationDiagram) {
                        UCollaborationDiagram cd = (UCollaborationDiagram) diagram;
                        SimpleCollaborationDiagram sd = new SimpleCollaborationDiagram(
                                store, cd);
                        sd.setAllMessageIndex();
                    } else if (diagram instanceof UActivityDiagram) {
                        relayoutActivityDiagram((UActivityDiagram) diagram, oldVerticalMaxLevel,
                                oldHorizontalMaxLevel, xLength, yLength);
                    }

                }
                // For each collected note anchor whose note and target presentations are both set,
                // the comment is removed from the target's annotated-element inverse and the
                // anchor is removed from the diagram. The local variable source here shadows the
                // field.
                if (anchors.size() > 0) {
                    SimpleDiagram simpleDiagram = new SimpleDiagram(store,
                            diagram);
                    for (Iterator it = anchors.iterator(); it.hasNext();) {
                        INoteAnchorPresentation anchor = (INoteAnchorPresentation) it
                                .next();
                        IUPresentation target = anchor.getTargetPresentation();
                        IUPresentation source = anchor.getNotePresentation();
                        if (target != null && source != null) {
                            UModelElement model = target.getModel();
                            UComment note = (UComment) source.getModel();
                            SimpleModelElement targetElement = (SimpleModelElement) SimpleUmlUtil
                                    .getSimpleUml(model);
                            targetElement.removeAnnotatedElementInv(note);
                            simpleDiagram.removePresentation(anchor);
                        }
                    }
                }
                // Submachine states collected before the delete lose their submachine reference.
                // This step and the later ones run after all removals, so they see the final
                // model.
                clearSubmachines(states);
                fixRemainingRelations(remoteRelatedElems);
                // 孤立ダイアグラムタブをクローズ
                closeOrphanedViews();

                refreshPresentationContainer(store);

                // トランザクション終了
                if (useTransaction) {
                    // removeHistoryEntries runs after the commit. It reads elements, which now
                    // holds the removed elements.
                    store.commitTransaction();
                }

                removeHistoryEntries();
            } catch (BadTransactionException ex) {
                ErrorReporter.debugPrint("DeleteFromModelCommand#execute() : bad transaction");
                MessageView.reportException(ex);
                store.rollbackTransaction();
            } catch (RuntimeException ex) {
                // A runtime failure is rolled back only when this command started the transaction.
                // It is then rethrown to the outer catch, which reports it.
                if (useTransaction) {
                    store.rollbackTransaction();
                }
                throw ex;
            }

        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * Asks up to three questions in a fixed order: deleting a domain, resetting typed elements to
     * the domain type, and, when the preference is on and hasPresentationsLeft holds, deleting
     * models that still have presentations elsewhere. The first non-zero value returned by a
     * MessageView call stops the questions and is returned. Zero means go ahead.
     */
    private int confirmDeletion(Set objects) {
        int confirmFlag = 0;
        if (containsDomain(objects)) {
            confirmFlag = MessageView.countErrors("app",
                    "delete_domain_confirm.message");
            if (confirmFlag != 0) {
                return confirmFlag;
            }
        }
        if (containsTypedDomain(objects)) {
            confirmFlag = MessageView.countErrors("app",
                    "reset_type_to_domain_type_confirm.message");
            if (confirmFlag != 0) {
                return confirmFlag;
            }
        }
        if (AppContext.viewPreferences
                .getBooleanWithDefault("basic.confirm_deleting_elements_on_diagram")
                && hasPresentationsLeft(objects)) {
            confirmFlag = MessageView.countEntries("app",
                    "delete_model_for_presentations.message");
            if (confirmFlag != 0) {
                return confirmFlag;
            }
        }

        return confirmFlag;
    }

    /**
     * Returns true at the first classifier that SimpleClassifier.isDomain accepts. Other objects
     * are ignored.
     */
    private boolean containsDomain(Set objects) {
        for (Iterator it = objects.iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof UClassifier && SimpleClassifier.isDomain((UClassifier) obj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if a domain to be deleted is used as the type of some element.
     */
    private boolean containsTypedDomain(Set objects) {
        // A domain whose inverse type list is null or empty counts as unused. The scan stops at
        // the first domain that has typed elements.
        for (Iterator iter = objects.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj instanceof UClassifier) {
                UClassifier uClassifier = (UClassifier) obj;
                if (SimpleClassifier.isDomain(uClassifier)) {
                    List typeInvs = uClassifier.getTypeInv();
                    if (typeInvs != null && !typeInvs.isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the elements together with the interaction fragments whose covered
     * lifelines are all deleted.
     */
    private Collection addCoveredFragments(Set elements) {
        // Fragments are found through each role's getConveredBy. A fragment is added only when
        // every lifeline from its getCovereds is in the input. For example, with roles A and B
        // selected, a fragment covering A and B is added, but one that also covers C is not. The
        // result is a new HashSet, so duplicates collapse, and the input set is left unchanged.
        Collection ret = new HashSet();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof UClassifierRole) {
                UClassifierRole role = (UClassifierRole) obj;
                for (Iterator iter = role.getConveredBy().iterator(); iter
                        .hasNext();) {
                    UInteractionFragment fragment = (UInteractionFragment) iter
                            .next();
                    List list = fragment.getCovereds();
                    if (elements.containsAll(list)) {
                        ret.add(fragment);
                    }
                }
            }
        }
        ret.addAll(elements);
        return ret;
    }

    /**
     * Reconnects the connectors attached to a deleted port to the port's owner.
     */
    private void reconnectPortConnectors(Collection elements) {
        // Each presentation of a port is cast to IPortPresentation, and its first server is taken.
        // Connectors are moved only when that server models a UConnectableElement. For each
        // connector client, whichever end was the port is pointed at the server by a nested
        // ModRelationPntsCommand inside the current transaction. The clients are copied to an
        // array because the command changes them.
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object ele = it.next();
            if (ele instanceof UPort) {
                List presentations = ((UPort) ele).getPresentations();
                for (int i = 0; i < presentations.size(); i++) {
                    IPortPresentation pt = (IPortPresentation) presentations
                            .get(i);
                    IJomtPresentation server = (IJomtPresentation) pt
                            .getServer(0);
                    if (server != null
                            && server.getModel() instanceof UConnectableElement) {
                        Object[] clients = pt.getClients().toArray();
                        for (int j = 0; j < clients.length; j++) {
                            if (clients[j] instanceof IConnectorPresentation) {
                                IConnectorPresentation client = (IConnectorPresentation) clients[j];
                                ModRelationPntsCommand command = new ModRelationPntsCommand();
                                command.setRelationPresentation(client);
                                if (client.getSourcePresentation() == pt) {
                                    command.setNewSourcePresentation(server);
                                } else if (client.getTargetPresentation() == pt) {
                                    command.setNewTargetPresentation(server);
                                }
                                command.setUseTransaction(false);
                                executeCommand(command);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each submachine state collected by execute has its submachine set to null. The list is empty
     * when elements came from setElements.
     */
    private void clearSubmachines(List submachineStates) {
        for (Iterator it = submachineStates.iterator(); it.hasNext();) {
            USubmachineState submachineState = (USubmachineState) it.next();
            SimpleSubmachineState simple = (SimpleSubmachineState) SimpleUmlUtil
                    .getSimpleUml(submachineState);
            simple.setSubmachine(null);
        }
    }

    /**
     * Removes the entries of deleted diagrams and use cases from the editor history.
     */
    private void removeHistoryEntries() {
        // Entries are matched by string prefix against the element's id. Diagram entries are
        // removed from the last index down, so each removal leaves the indexes still to be visited
        // unchanged. For use-case pages, matching indexes are only passed to setCurrentIndex, and
        // because the walk goes downward, the lowest matching index is the one set last.
        List diagrams = AppContext.sessionManager.getHistory().getEntries();
        List useCases = AppContext.sessionManager.getHistory().getPages();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof UDiagram || obj instanceof UUseCase) {
                UElement ele = (UElement) obj;
                for (int i = diagrams.size() - 1; i >= 0; i--) {
                    if (((String) diagrams.get(i)).startsWith(ele.getId())) {
                        AppContext.sessionManager.getHistory().removeEntry(i);
                    }
                }
                for (int i = useCases.size() - 1; i >= 0; i--) {
                    if (((String) useCases.get(i)).startsWith(ele.getId())) {
                        AppContext.sessionManager.getHistory().setCurrentIndex(i);
                    }
                }
            }
        }
    }

    /**
     * Has an empty body. execute calls it for each element just before removal, with the shared
     * set that is later handed to fixRemainingRelations.
     */
    public void collectRemoteRelatedElements(UModelElement element, Set tmpSet) {
    }

    /**
     * Has an empty body. execute calls it after all removals and submachine clearing, with the set
     * filled by collectRemoteRelatedElements.
     */
    public void fixRemainingRelations(Set tmpSet) {
    }

    /**
     * Collects the selection for the current source. execute calls it only when elements is null.
     */
    public Set loadSelectedElements() {
        return AppContext.modelEditorUtils.collectSelectedElements(source);
    }

    /**
     * Returns true if deleting the models leaves presentations or references
     * outside the current selection.
     */
    @SuppressWarnings("unchecked")
    private boolean hasPresentationsLeft(Set objects) {

        // Diagrams, non-model objects and domains are skipped. A classifier returns true when any
        // element listed by its getClassifierInv, getBaseInv or getTypeInv is outside the set.
        // Elements without presentations are skipped. For the remaining elements, the answer
        // depends on where the delete came from: a model-tree selection, the search panel, or the
        // active diagram editor.
        for (Iterator it = objects.iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof UDiagram) {
                continue;
            }
            if (!(obj instanceof UModelElement)) {
                continue;
            }
            if (obj instanceof UClassifier) {
                UClassifier uClassifier = (UClassifier) obj;
                if (SimpleClassifier.isDomain(uClassifier)) {
                    continue;
                }
            }
            UModelElement element = (UModelElement) obj;
            if (element instanceof UClassifier) {
                UClassifier classifier = (UClassifier) element;
                if (!objects.containsAll(classifier.getClassifierInv())
                        || !objects.containsAll(classifier.getBaseInv())
                        || !objects.containsAll(classifier.getTypeInv())) {
                    return true;
                }
            }
            List presentations = element.getPresentations();
            if (presentations == null || presentations.isEmpty()) {
                continue;
            }
            // When deleting from the model tree, any presentation at all counts as left behind.
            if (AppContext.modelEditorUtils.isModelTreeSelection()) {
                return true;
            }
            if (source != null && source.equals("DeleteFromSearchPanel")) {
                if (isSearchPanelTarget(element)) {
                    return true;
                }
            } else {
                DiagramEditorView editor = AppContext.sessionManager
                        .getActiveDiagramEditor();
                // With no active editor, or in interaction or state chart diagrams, the scan ends
                // with false for all remaining elements.
                if (editor == null) {
                    return false;
                }
                UDiagram diagram2 = editor.getDiagram2();
                if (diagram2 instanceof UInteractionDiagram
                        || diagram2 instanceof UStateChartDiagram) {
                    return false;
                }

                List selectedPresentations = Arrays.asList(editor
                        .getPresentations());
                // An association class returns the result of hasUnselectedPresentations directly,
                // so elements after it are not checked.
                if (element instanceof UAssociationClass) {
                    return hasUnselectedPresentations(selectedPresentations, presentations);
                }
                if (!selectedPresentations.containsAll(presentations)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Search-panel deletes count as leaving presentations for packages and for classifiers other
     * than classifiers in state, classifier roles, data types and signals.
     */
    private boolean isSearchPanelTarget(UModelElement element) {
        if (element instanceof UPackage) {
            return true;
        }
        if (element instanceof UClassifier) {
            if (element instanceof UClassifierInState
                    || element instanceof UClassifierRole
                    || element instanceof UDataType
                    || element instanceof USignal) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true if the selected presentations, with the anchors and paths of
     * association classes added, do not contain all the given presentations.
     */
    @SuppressWarnings("unchecked")
    private boolean hasUnselectedPresentations(List presentations, List list2) {
        // Expands the selection before comparing. A selected association-class presentation brings
        // in its anchors and their path presentations, and a selected path brings in its anchors
        // and their class presentations. For example, selecting only the class box of an
        // association class still counts its path and anchor as selected. Duplicates are kept out
        // with contains before list2 is tested.
        List pres = new ArrayList();
        List tmp = new ArrayList();
        for (int i = 0; i < presentations.size(); i++) {
            IUPresentation presentation = (IUPresentation) presentations.get(i);
            pres.add(presentation);
            if (presentation instanceof IAssociationClassPresentation) {
                IAssociationClassPresentation classPresentation = (IAssociationClassPresentation) presentation;
                List anchorList = classPresentation
                        .getAssociationClassAnchorPresentations();
                tmp.addAll(anchorList);
                for (int j = 0; j < anchorList.size(); j++) {
                    IAssociationClassAnchorPresentation anchor = (IAssociationClassAnchorPresentation) anchorList
                            .get(j);
                    tmp.add(anchor.getAssociationPathPresentation());
                }
            } else if (presentation instanceof IAssociationPathPresentation) {
                IAssociationPathPresentation pathPresentation = (IAssociationPathPresentation) presentation;
                List anchorList = pathPresentation
                        .getAssociationClassAnchorPresentations();
                tmp.addAll(anchorList);
                for (int j = 0; j < anchorList.size(); j++) {
                    IAssociationClassAnchorPresentation anchor = (IAssociationClassAnchorPresentation) anchorList
                            .get(j);
                    tmp.add(anchor.getAssociationClassPresentation());
                }
            }
        }
        for (Iterator it = tmp.iterator(); it.hasNext();) {
            Object obj = it.next();
            if (!pres.contains(obj)) {
                pres.add(obj);
            }
        }

        if (!pres.containsAll(list2)) {
            return true;
        }

        return false;
    }

    /**
     * Applies four SwimlaneUtils steps in order: adjust lanes for the old levels, resize leaf
     * lanes, resize lanes against the old total spans, and adjust lane lengths. The old levels and
     * spans are the values execute captured before deletion.
     */
    public void relayoutActivityDiagram(UActivityDiagram uad, int oldVerticalMaxLevel,
            int oldHorizontalMaxLevel, double xLength, double yLength) {
        SwimlaneUtils.adjustLanesForLevels(uad, oldVerticalMaxLevel,
                oldHorizontalMaxLevel);
        SwimlaneUtils.resizeAllLeafLanes(uad);
        SwimlaneUtils.resizeLanes(uad, xLength, yLength);
        SwimlaneUtils.adjustLaneLengths(uad, oldVerticalMaxLevel,
                oldHorizontalMaxLevel);
    }

    /**
     * Removes the messages and links related to the deleted element in the
     * current interaction diagram.
     */
    public void removeInteractionRelations(EntityStore store, UModelElement target) {
        // Returns early when there is no diagram or the target has already left the store, for
        // example when it was removed as a side effect of an earlier element in the same delete.
        if (diagram == null || !store.containsEntity(target)) {
            return;
        }
        if (target instanceof UClassifierRole) {
            // In a sequence diagram, the lifeline's activations lose their messages. In a
            // collaboration diagram, the activator links through the role's association roles are
            // cleared, and the messages of each connected link are detached from their link
            // presentations.
            if (diagram instanceof USequenceDiagram) {
                removeLifelineMessages(target, diagram, store);
            } else if (diagram instanceof UCollaborationDiagram) {
                UClassifierRole clr = (UClassifierRole) target;
                clearActivatorsOfRole(clr);
                List clients = ((IObjectPresentation) clr
                        .getPresentations().get(0)).getClients();
                for (int i = 0; i < clients.size(); i++) {
                    if (clients.get(i) instanceof ILinkPresentation) {
                        ILinkPresentation linkPre = (ILinkPresentation) clients.get(i);
                        clearLinkPresentations((UAssociationRole) linkPre.getModel());
                    }
                }
            }
        } else if (target instanceof UInteractionUse) {
            removeLifelineMessages(target, diagram, store);
        } else if (target instanceof UMessage) {
            UMessage m = (UMessage) target;
            // Messages whose first presentation is a termination are not processed here.
            // Otherwise, a destroy message also removes the receiver's termination, and the
            // message is then removed by the helper for its kind: return, self or ordinary.
            if (!(((IUPresentation) m.getPresentations().get(0)) instanceof ITerminationPresentation)) {
                if (store.containsEntity(m)) {
                    if (m.isDestroyMsg()) {
                        removeTermination(m);
                    }
                    if (m.isReturnMsg()) {
                        removeReturnMessage(m);
                    } else if (m.isSelfMsg()) {
                        removeSelfMessage(m, diagram);
                    } else {
                        removeMessage(m, diagram);
                    }
                }
            }
        } else if (target instanceof UAssociationRole) {
            // Association roles are cleaned up only in collaboration diagrams, with the same
            // activator and link clearing used for roles.
            if (diagram instanceof UCollaborationDiagram) {
                clearActivatorsOfAssociationRole((UAssociationRole) target);
                clearLinkPresentations((UAssociationRole) target);
            }
        }

    }

    private void clearLinkPresentations(UAssociationRole associationRole) {
        // The first presentation of each message on the role is cast to IMessageCLPresentation,
        // and its link presentation is set to null.
        for (int s = 0; s < associationRole.getMessages().size(); s++) {
            UMessage m = (UMessage) associationRole.getMessages().get(s);
            IMessageCLPresentation mLView = (IMessageCLPresentation) m.getPresentations().get(0);
            mLView.setLinkPresentation(null);
        }
    }

    public void clearActivatorsOfRole(UClassifierRole target) {
        // Each association end of the role is cast to UAssociationEndRole. The messages on its
        // association role have their dependants' activators cleared.
        for (int i = 0; i < target.getAssociationEnds().size(); i++) {
            UAssociationEndRole endRole = (UAssociationEndRole) target
                    .getAssociationEnds().get(i);
            UAssociationRole role = (UAssociationRole) endRole.getAssociation();
            clearActivatorsOfAssociationRole(role);
        }
    }

    public void clearActivatorsOfAssociationRole(UAssociationRole role) {
        // Each message on the role goes through clearActivatorOf, so no remaining message names it
        // as activator.
        for (int i = 0; i < role.getMessages().size(); i++) {
            UMessage m = (UMessage) role.getMessages().get(i);
            clearActivatorOf(m);
        }
    }

    public void removeTermination(UMessage m) {
        // Returns when the receiver is not a classifier role, so the cast below runs only for
        // classifier roles.
        if (!(m.getReceiver() instanceof UClassifierRole)) {
            return;
        }
        UClassifierRole target = (UClassifierRole) m.getReceiver();
        if (target == null) {
            return;
        }
        // Uses the receiver's first presentation. Its termination is unlinked from the related
        // activation and from the lifeline presentation, marked modified, and then removed from
        // the store.
        IClassifierRolePresentation pre = (IClassifierRolePresentation) target
                .getPresentations().get(0);
        ITerminationPresentation ter = pre.getTermination();
        if (ter != null) {
            IActivationPresentation relatedActivation = ter.getRelatedAp();
            if (relatedActivation != null) {
                relatedActivation.setRelatedTp(null);
            }
            ter.removeServer(pre);
            EntityStore store = AppContext.recentHistory.getCurrentProject().doc;
            EntityStore.markActiveModified(ter);
            store.removeEntity(ter);
        }
    }

    public void refreshPresentationContainer(EntityStore store) {
        PresentationContainer pc = AppContext.presentationContainer;
        // Only a non-empty container is filtered against the store, dropping presentations that
        // the delete made invalid.
        if (pc != null && !pc.isEmpty()) {
            PresentationUtils.removeInvalidPresentations(pc, store);
        }
    }

    /**
     * Closes the editors and views whose diagrams no longer belong to the model.
     */
    @SuppressWarnings("unchecked")
    private void closeOrphanedViews() {
        // An editor is closed when its diagram has no namespace and its SimpleDiagram wrapper is
        // null or has no parent. Editors are collected first and closed in a second pass, so the
        // editor list is not changed while it is iterated. Use-case views are then closed by
        // collectOrphanedEntries.
        List diagList = new ArrayList();
        if (AppContext.sessionManager == null) {
            return;
        }
        List editorList = AppContext.sessionManager.getDiagramEditors();
        for (Iterator it = editorList.iterator(); it.hasNext();) {
            DiagramEditorView editor = (DiagramEditorView) it.next();
            UDiagram uDiag = editor.getDiagram2();
            if ((uDiag.getNamespace() == null)) {
                SimpleDiagram simpleDiagram = (SimpleDiagram) SimpleUmlUtil
                        .getSimpleUml(uDiag);
                if (simpleDiagram == null || simpleDiagram.getParent() == null) {
                    diagList.add(editor);
                }
            }
        }

        for (Iterator it = diagList.iterator(); it.hasNext();) {
            DiagramEditorView editor = (DiagramEditorView) it.next();
            AppContext.sessionManager.removeEditor((AbstractDiagramView) editor);
        }

        List list = collectOrphanedEntries();
        for (int i = 0; i < list.size(); i++) {
            AbstractDiagramView deletedView = (AbstractDiagramView) list.get(i);
            AppContext.sessionManager.removeEditor(deletedView);
        }
    }

    private void removeLifelineMessages(UModelElement target, UDiagram diagram, EntityStore store) {
        // Uses the target's first presentation. Its clients are copied to an array. Activations
        // lose their messages, and interaction-use clients recurse on their own model. Clients no
        // longer in the store, such as those removed by an earlier client, are skipped.
        if (target == null || target.getPresentations().isEmpty()) {
            return;
        }
        Object[] clients = ((IUPresentation) target.getPresentations().get(0))
                .getClients().toArray();
        for (int i = 0; i < clients.length; i++) {
            IUPresentation client = (IUPresentation) clients[i];
            if (store.containsEntity(client)) {
                if (client instanceof IActivationPresentation) {
                    removeActivationMessages((IActivationPresentation) client,
                            diagram);
                } else if (client instanceof IInteractionUsePresentation) {
                    removeLifelineMessages(client.getModel(), diagram, store);
                }
            }
        }
    }

    /**
     * Incoming messages are removed in passes until the activation reports none, and outgoing
     * messages are then removed the same way. Each pass re-reads the list, because removing one
     * message can remove replies or move messages between activations.
     */
    public void removeActivationMessages(IActivationPresentation ap, UDiagram diagram) {
        if (diagram == null) {
            return;
        }
        Object[] incomeMessages = ap.getAllIncomeMessages().toArray();
        while (incomeMessages.length > 0) {
            for (int i = 0; i < incomeMessages.length; i++) {
                IMessagePresentation message = (IMessagePresentation) incomeMessages[i];
                if (message.isReturnMsgPresentation()) {
                    removeReturnMessage((UMessage) message.getModel());
                    continue;
                } else if (message.isSelfMsgPresentation()) {
                    removeSelfMessage((UMessage) message.getModel(), diagram);
                } else {
                    removeMessage((UMessage) message.getModel(), diagram);
                }
            }
            incomeMessages = ap.getAllIncomeMessages().toArray();
        }
        Object[] outMessages = ap.getAllOutMessages().toArray();
        while (outMessages.length > 0) {
            for (int i = 0; i < outMessages.length; i++) {
                IMessagePresentation message = (IMessagePresentation) outMessages[i];
                if (message.isReturnMsgPresentation()) {
                    removeReturnMessage((UMessage) message.getModel());
                    continue;
                } else if (message.isSelfMsgPresentation()) {
                    removeSelfMessage((UMessage) message.getModel(), diagram);
                } else {
                    removeMessage((UMessage) message.getModel(), diagram);
                }
            }
            outMessages = ap.getAllOutMessages().toArray();
        }
    }

    /**
     * For a self message, the source is the caller activation and the target is the nested
     * activation. The reply is removed and both ends are unlinked. When no diagram is given, the
     * method returns before changing anything.
     */
    private void removeSelfMessage(UMessage m, UDiagram diagram) {
        ModelDocument store = AppContext.recentHistory.getCurrentProject().doc;
        IUPresentation model = (IUPresentation) m.getPresentations().get(0);
        if (model instanceof IMessagePresentation) {
            IMessagePresentation message = (IMessagePresentation) m
                    .getPresentations().get(0);
            IActivationPresentation source = (IActivationPresentation) message
                    .getSourcePresentation();
            IActivationPresentation target = (IActivationPresentation) message
                    .getTargetPresentation();
            if (diagram == null) {
                return;
            }
            SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);

            removeReplyOf(message);
            source.removeOutMessage(message);
            target.removeIncomeMessage(message);
            // If both activations are now empty, the caller activation is removed too. Otherwise,
            // the nested activation's outgoing messages take the caller's activator, and its
            // messages move onto the caller, so removing the nested activation below keeps them.
            if (source.getAllMessages().size() == 0
                    && target.getAllMessages().size() == 0) {
                removeActivation(source, simpleDiagram);
            } else {
                setOutMessageActivators(store, target, source.getActivator());
                moveMessages(target, source);
            }

            if (message.hasBranchMessage()) {
                promoteBranchMessages(message);
            } else if (message.isBranchMessage()
                    && !message.hasBranchMessage()) {
                message.removeAllBrachParentMessage();
            }

            removeActivation(target, simpleDiagram);
        } else if (model instanceof IMessageCLPresentation) {
            // In a collaboration diagram, messages activated by this one lose their activator, and
            // the presentation is detached from its link.
            clearActivatorOf(m);
            IMessageCLPresentation client = (IMessageCLPresentation) model;
            client.setLinkPresentation(null);
        }
        // The model message is removed last, after all presentations that refer to it have been
        // rewired.
        SimpleMessage simpleMessage = new SimpleMessage(store, m);
        simpleMessage.remove();
    }

    /**
     * Moves all messages of the source activation to the target activation.
     */
    private void moveMessages(IActivationPresentation source,
            IActivationPresentation target) {
        // outMessage
        Object[] outMessages = source.getAllOutMessages().toArray();
        // The message arrays are copies, because removeOutMessage and removeIncomeMessage change
        // the lists being read. Each message's own end is repointed to the new activation, so both
        // sides agree.
        for (int i = 0; i < outMessages.length; i++) {
            IMessagePresentation message = (IMessagePresentation) outMessages[i];
            source.removeOutMessage(message);
            target.addOutMessage(message);
            message.setSourcePresentation(target);
        }
        // income message
        Object[] incomeMessages = source.getAllIncomeMessages().toArray();
        for (int i = 0; i < incomeMessages.length; i++) {
            IMessagePresentation message = (IMessagePresentation) incomeMessages[i];
            source.removeIncomeMessage(message);
            target.addIncomeMessage(message);
            message.setTargetPresentation(target);
        }
    }

    private void removeReturnMessage(UMessage m) {
        // Unlinks the return message from both activations and removes the model message. Neither
        // activation is removed, even if it becomes empty.
        ModelDocument store = AppContext.recentHistory.getCurrentProject().doc;
        IMessagePresentation message = (IMessagePresentation) m
                .getPresentations().get(0);
        IActivationPresentation source = (IActivationPresentation) message
                .getSourcePresentation();
        IActivationPresentation target = (IActivationPresentation) message
                .getTargetPresentation();
        source.removeOutMessage(message);
        target.removeIncomeMessage(message);
        SimpleMessage simple = new SimpleMessage(store, m);
        simple.remove();
    }

    private void removeMessage(UMessage m, UDiagram diagram) {
        ModelDocument store = AppContext.recentHistory.getCurrentProject().doc;

        if (m == null) {
            return;
        }

        // A message with no presentation list is only removed from the model.
        if (m.getPresentations() == null) {
            SimpleMessage simple = new SimpleMessage(store, m);
            simple.remove();
            return;
        }

        Object model = m.getPresentations().get(0);
        if (model instanceof IMessagePresentation) {
            IMessagePresentation message = (IMessagePresentation) model;
            IActivationPresentation source = (IActivationPresentation) message
                    .getSourcePresentation();
            IUPresentation target = message.getTargetPresentation();
            if (diagram == null) {
                return;
            }
            SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);

            // The reply is removed while the source activation still lists it among its incoming
            // messages. The source activation is then removed if it has no messages left;
            // otherwise the activations nested under this call are detached.
            removeReplyOf(message);
            source.removeOutMessage(message);
            if (source.getAllMessages().size() == 0) {
                removeActivation(source, simpleDiagram);
            } else {
                detachNestedActivations(message);
            }
            // After a create message is removed, the receiving lifeline is aligned to the top.
            if (m.isCreateMsg()) {
                alignReceiverToTop(m);
            }
            IActivationPresentation activation = (IActivationPresentation) target;
            activation.removeIncomeMessage(message);
            // An emptied target activation is removed. Otherwise, it and its outgoing messages
            // lose their activator, since the call that started them is gone.
            if (activation.getAllMessages().size() == 0) {
                removeActivation(activation, simpleDiagram);
            } else {
                activation.setActivator(null);
                setOutMessageActivators(store, activation, null);
            }

            // Branches of the removed message are kept by promoting the first one to parent. A
            // branch without branches of its own drops its links to its parent.
            if (message.hasBranchMessage()) {
                promoteBranchMessages(message);
            } else if (message.isBranchMessage()
                    && !message.hasBranchMessage()) {
                message.removeAllBrachParentMessage();
            }
        } else if (model instanceof IMessageCLPresentation) {
            clearActivatorOf(m);
            IMessageCLPresentation client = (IMessageCLPresentation) model;
            client.setLinkPresentation(null);
        }
        SimpleMessage simpleMessage = new SimpleMessage(store, m);
        simpleMessage.remove();
    }

    /**
     * Gives every outgoing message of the activation the given activator through SimpleMessage. A
     * null target clears it.
     */
    private void setOutMessageActivators(EntityStore store, IActivationPresentation source,
            UMessage target) {
        List outMessages = source.getAllOutMessages();
        for (int i = 0; i < outMessages.size(); i++) {
            IMessagePresentation outMessage = (IMessagePresentation) outMessages
                    .get(i);
            SimpleMessage simple = new SimpleMessage(store, outMessage
                    .getMessage());
            simple.setActivator(target);
        }
    }

    /**
     * Removes the return message that answers the given message.
     */
    private void removeReplyOf(IMessagePresentation message) {
        // Scans the incoming messages of the call's source activation. The first return message
        // whose activator is this call's model is removed, and the scan stops there.
        Object[] array = ((IActivationPresentation) message
                .getSourcePresentation()).getAllIncomeMessages().toArray();
        for (int i = 0; i < array.length; i++) {
            IMessagePresentation presentation = (IMessagePresentation) array[i];
            if (!presentation.isReturnMsgPresentation()) {
                continue;
            }
            if (presentation.getMessage().getActivator() == message.getModel()) {
                removeReturnMessage(presentation.getMessage());
                return;
            }
        }
    }

    private void alignReceiverToTop(UMessage m) {
        // Uses the receiver's first presentation.
        IClassifierRolePresentation clview = (IClassifierRolePresentation) m.getReceiver()
                .getPresentations().get(0);
        clview.alignToTop();
    }

    private void removeActivation(IActivationPresentation source,
            SimpleDiagram simpleDiagram) {
        // The activator is cleared and the neighbours are relinked before the activation is
        // isolated and removed from the diagram.
        source.setActivator(null);
        detachFromNeighbours(source);
        source.isolate();
        simpleDiagram.removePresentation(source);
    }

    /**
     * Links the right activations of the given activation to its left one and
     * shifts them left by its width.
     */
    private void detachFromNeighbours(IActivationPresentation source) {
        // activation
        Iterator rightIter = source.getAllRightActivations().iterator();
        // Only the first left activation is used. For example, with L, S and R nested left to
        // right, removing S makes L the left of R and its right links, and moves R's chain left by
        // S's width. With no left activation, the right activations are only unlinked and shifted.
        IActivationPresentation left = getLeftActivation(source);
        if (left != null) {
            left.removeRightActivation(source);
        }
        double dis = source.getWidth();
        while (rightIter.hasNext()) {
            IActivationPresentation right = (IActivationPresentation) rightIter
                    .next();
            right.removeLeftActivation(source);
            if (left != null) {
                right.addLeftActivation(left);
                left.addRightActivation(right);
            }
            Vec2d vec = new Vec2d(-dis, 0);
            right.moveRightActivationPs(vec);
        }
    }

    /**
     * The activation receiving the message is unnested. Each right activation of the source that
     * the message reaches is then unlinked from the source and shifted left by the source's width.
     * The array copy keeps the loop steady while removeRightActivation changes the list.
     */
    private void detachNestedActivations(IMessagePresentation message) {
        // InMessage
        IActivationPresentation source = (IActivationPresentation) message
                .getSourcePresentation();
        IActivationPresentation target = (IActivationPresentation) message
                .getTargetPresentation();
        unnestActivation(target, (IMessagePresentation) null);
        // activation
        IActivationPresentation[] rightActivations = (IActivationPresentation[]) source
                .getAllRightActivations().toArray(new IActivationPresentation[0]);
        for (int i = 0; i < rightActivations.length; i++) {
            IActivationPresentation right = rightActivations[i];
            if (isReachable(message, right)) {
                right.removeLeftActivation(source);
                source.removeRightActivation(right);
                Vec2d vec = new Vec2d(-source.getWidth(), 0);
                right.moveRightActivationPs(vec);
            }
        }
    }

    /**
     * When the target has a left activation, the target's chain is shifted by the summed widths of
     * all activations to its left and then unlinked. Self and return messages are ignored. The
     * first ordinary outgoing call becomes the reference message when none is given. Callees whose
     * left activation that reference does not reach are unnested recursively.
     */
    private void unnestActivation(IActivationPresentation target, IMessagePresentation message) {
        IActivationPresentation left = getLeftActivation(target);
        if (left != null) {
            shiftByLeftWidths(target);
            left.removeRightActivation(target);
            target.removeLeftActivation(left);
        }

        List out = target.getAllOutMessages();
        for (int i = 0; i < out.size(); i++) {
            IMessagePresentation oMessage = (IMessagePresentation) out.get(i);
            if (oMessage.isSelfMsgPresentation()
                    || oMessage.isReturnMsgPresentation()) {
                continue;
            }
            if (message == null) {
                message = oMessage;
            }
            IActivationPresentation right = (IActivationPresentation) oMessage
                    .getTargetPresentation();
            if (!isReachable(message, getLeftActivation(right))) {
                unnestActivation(right, message);
            }
        }
    }

    /**
     * Walks the left links to the outermost activation, adding up the widths. For example, two
     * ancestors of widths 10 and 8 give a shift of (-18, 0).
     */
    private void shiftByLeftWidths(IActivationPresentation source) {
        double dis = 0;
        IActivationPresentation left = source;
        while ((left = getLeftActivation(left)) != null) {
            dis += left.getWidth();
        }
        Vec2d vec = new Vec2d(-dis, 0);
        source.moveRightActivationPs(vec);
    }

    /**
     * Returns the first left activation, or null when the list is null or empty.
     */
    private IActivationPresentation getLeftActivation(IActivationPresentation presentation) {
        List left = presentation.getAllLeftActivation();
        if (left == null || left.size() <= 0) {
            return null;
        }
        return (IActivationPresentation) left.get(0);
    }

    /**
     * Returns true if the activation is reached from the message through its
     * chain of outgoing calls.
     */
    private boolean isReachable(IMessagePresentation message,
            IActivationPresentation source) {
        // Return messages never reach anything. Otherwise, the activation is reached if it is the
        // message's source or target, or if any outgoing message of the target reaches it,
        // searching depth first along the call chain.
        if (message.isReturnMsgPresentation()) {
            return false;
        }
        if (source == (IActivationPresentation) message.getSourcePresentation()) {
            return true;
        }
        IActivationPresentation target = (IActivationPresentation) message
                .getTargetPresentation();

        if (source == target) {
            return true;
        }
        Iterator it = target.getAllOutMessages().iterator();
        while (it.hasNext()) {
            IMessagePresentation oMessage = (IMessagePresentation) it.next();
            if (isReachable(oMessage, source)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Makes the first branch message of the removed message the parent of the
     * other branch messages.
     */
    public void promoteBranchMessages(IMessagePresentation removedMessage) {
        // Callers here invoke it only after hasBranchMessage returns true, so get(0) has an
        // element. The removed message's branches are cleared first, and the rest of the sorted
        // list is then attached to the first branch in both directions.
        List messages = removedMessage.getSortBranchMessage();
        IMessagePresentation published = (IMessagePresentation) messages.get(0);
        removedMessage.removeAllBrachMessage();
        for (int i = 1; i < messages.size(); i++) {
            IMessagePresentation message = (IMessagePresentation) messages
                    .get(i);
            published.addBrachMessage(message);
            message.addBrachParentMessage(published);
        }
    }

    /**
     * Returns null when there is no session manager or no active diagram editor.
     */
    private UDiagram getCurrentDiagram() {
        if (AppContext.sessionManager == null) {
            return null;
        }
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (editor != null) {
            return editor.getDiagram2();
        }
        return null;
    }

    /**
     * Clears the activator of the messages activated by the given message.
     */
    public void clearActivatorOf(UMessage m) {
        // Scans the messages listed by the receiver's getSenderInvs. Those whose activator equals
        // m have it set to null through SimpleMessage, so none of them points at a removed
        // message.
        ModelDocument store = AppContext.recentHistory.getCurrentProject().doc;

        Iterator it = m.getReceiver().getSenderInvs().iterator();
        while (it.hasNext()) {
            UMessage message = (UMessage) it.next();
            if (message.getActivator() == null
                    || !message.getActivator().equals(m)) {
                continue;
            }
            SimpleMessage simpleMessage = new SimpleMessage(store, message);
            simpleMessage.setActivator(null);
        }
    }

    /**
     * Collects use-case views whose use case is no longer in the store. closeOrphanedViews removes
     * them after its diagram editors.
     */
    private List collectOrphanedEntries() {
        List list = new ArrayList();
        EntityStore store = AppContext.recentHistory.getCurrentProject().doc;
        List views = AppContext.sessionManager.getEditors();
        for (Iterator it = views.iterator(); it.hasNext();) {
            AbstractDiagramView view = (AbstractDiagramView) it.next();
            if (view instanceof UseCasePresenter) {
                if (!store.containsEntity(((UseCasePresenter) view).getUseCase())) {
                    list.add(view);
                }
            }
        }
        return list;
    }

    /**
     * Sets whether the deletion is confirmed with the user.
     */
    public void setConfirmDelete(boolean confirmDelete) {
        this.confirmDelete = confirmDelete;
    }

}
