/*
 * Deletes a chosen set of presentations from a diagram and, for some diagram kinds, their models
 * as well. execute takes the store, the selection and the diagram from the active editor unless
 * they were set beforehand, and narrows the selection by diagram kind. It then grows the set with
 * nested elements, association classes and paths, mind-map subtrees and interface partners. Inside
 * one transaction it runs the beforeDelete hook, removes orphan ports, separates dependency
 * partners and finally calls removePresentationsFromDiagram. execute overwrites the presentations
 * and diagram fields as it works, and after a commit it selects the nearest remaining mind-map
 * topic.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IQualifierBoxPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponentInstance;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleLink;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleNodeInstance;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleObject;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.MindMapUtil;
import unnamed.PresentationContainer;
import unnamed.PresentationUtils;
import unnamed.StereotypeUtils;

/**
 * 図から削除するためのコマンド。
 */
public class DeleteFromDgmCommand extends BaseCommand {

    /** RectPresentation のクラス（遅延ロード） */
    public static Class rectPresentationClass = null;

    /** 削除対象となるプレゼンテーションの配列。 */
    public IUPresentation[] presentations = null;

    /** 削除対象となる図。 */
    public UDiagram diagram = null;

    /** このコマンドが transaction を使うかどうか。DEFAULT は使う。 */
    private boolean useTransaction = true;

    /**
     * 削除対象となるプレゼンテーションをセットする。
     * @param pres 削除対象となるプレゼンテーション。
     */
    public void setPresentations(final IUPresentation[] pres) {
        // Stored as given; execute later replaces this field with its filtered and expanded
        // arrays, so after a run it no longer holds the caller's array. Left null, execute takes
        // the active editor's presentations instead.
        presentations = pres;
    }

    /**
     * 削除対象となる図をセットする。
     * @param d 削除対象となる図。
     */
    public void setDiagram(final UDiagram d) {
        // Left null, execute fills it from the active editor, and a later run of the same command
        // object keeps that diagram.
        diagram = d;
    }

    /**
     * このコマンドが transaction を使うかどうかを設定する。
     * DEFAULT は true。
     * @param b このコマンドが transaction を使うかどうか。
     */
    public void setUseTransaction(final boolean b) {
        // When false, execute neither starts, commits nor rolls back a transaction, so the caller
        // must own the surrounding one.
        useTransaction = b;
    }

    /**
     * Returns early without a transaction when there is no store, no active editor, no remaining
     * selection or a read-only diagram. Any exception is reported by the outer catch, but only
     * BadTransactionException leads to a rollback.
     */
    public void execute() {
        try {
            // 現在の EntityStore を取得し、EntityStoreもしくは
            // 編集中の図が未選択の場合は何もしない。
            final EntityStore ehandle = AppContext.recentHistory.getCurrentProject().doc;
            if (ehandle == null) {
                return;
            }
            final DiagramEditorView dgm = AppContext.sessionManager.getActiveDiagramEditor();
            if (dgm == null) {
                return;
            }

            // 編集中のプレゼンテーションの配列を取得する。
            if (presentations == null) {
                presentations = dgm.getPresentations();
            }

            // Runs even on a caller-supplied array, so activations and frames are never deleted by
            // this command; a null array stays null and ends the run below.
            presentations = filterOutActivationsAndFrames(presentations);

            // 選択しているプレゼンテーションが無ければ何もしない。
            if (presentations == null || presentations.length == 0) {
                return;
            }

            // 編集中の図を取得する（引数で無ければ）。
            if (diagram == null) {
                diagram = dgm.getDiagram2();
                if (diagram == null) {
                    ErrorReporter.reportImpossibleAction();
                }
            }

            // 編集中の図を参照オンリーの場合は、何もしない。
            if (diagram.isReadOnly()) {
                return;
            }

            // Collects the final deletion set; the interaction/statechart branch fills it first,
            // and the later branches either append to it or replace it.
            List finishedList = new ArrayList();

            // isSimpleSelection is false as soon as one item is not a topic, mind-map link, text,
            // exact RectPresentation, line or image; only then are the models deleted here, before
            // any transaction is started.
            if ((diagram instanceof UInteractionDiagram
                || diagram instanceof UStateChartDiagram)
                && !isSimpleSelection(presentations)) {

                // コラボレーション図,ステートチャート図の削除だったら、
                // 選択領域外の要素は無関係
                deleteModels();
                // After the model deletion, only text, rect and line presentations are carried on
                // to the removal from the diagram.
                for (int i = 0; i < presentations.length; i++) {
                    IUPresentation temp = presentations[i];
                    if (temp instanceof IFramePresentation) {
                        continue;
                    }
                    if (temp instanceof ITextPresentation
                        || temp instanceof IRectPresentation
                        || temp instanceof ILinePresentation) {
                        finishedList.add(temp);
                    }
                }
                int finishedSize = finishedList.size();
                // Nothing left to take off the diagram, but the models removed by deleteModels
                // stay removed.
                if (finishedSize <= 0) {
                    return;
                }
                // The narrowed array replaces the selection, so everything below sees only these
                // presentations.
                presentations =
                    (IUPresentation[]) finishedList.toArray(
                        new UPresentation[finishedSize]);
            }
            // Found before the set grows or anything is removed, so it depends only on the topics
            // the user selected; it is null when no topic is selected.
            IMMTopicPresentation nearestTopic =
                findNearestTopic(presentations);
            // Selected edges and the root are skipped here, but collectTopicSubtree below still
            // adds the edges of each deleted topic and of its descendants.
            if (MindMapUtil.isMindMap(diagram)) {
                // マインドマップの場合、線は削除対象に含めない
                for (int i = 0; i < presentations.length; i++) {
                    IUPresentation temp = presentations[i];
                    if (temp instanceof IMMEdgePresentation) {
                        continue;
                    }
                    // マインドマップの場合、ルートは削除しない
                    if (temp instanceof IMMTopicPresentation) {
                        IMMTopicPresentation topic = (IMMTopicPresentation) temp;
                        if (topic.isRoot()) {
                            continue;
                        }
                    }
                    finishedList.add(temp);
                }
            }
            else if (diagram instanceof UActivityDiagram) {
                // Starts from the whole selection and drops each swimlane whose partition has no
                // super partition: a nested lane is deleted, an outermost lane stays. The cast
                // expects every swimlane model to be a UPartition.
                finishedList = new ArrayList(Arrays.asList(presentations));
                for (int i = 0; i < presentations.length; i++) {
                    IUPresentation temp = presentations[i];
                    if (temp instanceof ISwimlanePresentation) {
                        UPartition model = (UPartition) ((ISwimlanePresentation) temp).getModel();
                        if (model.getSuperPartition() == null) {
                            // 削除対象から除外
                            finishedList.remove(temp);
                        }
                    }
                }
            }
            else {
                finishedList = new ArrayList(Arrays.asList(presentations));
            }
            // パッケージの全体を削除する
            for (int i = 0; i < presentations.length; i++) {
                IUPresentation temp = presentations[i];
                // Packages, components, nodes and instances take every nested sub-element with
                // them.
                if (temp instanceof IPackagePresentation) {
                    Iterator elemIte = ((IPackagePresentation) temp)
                        .getAllSubSubElements().iterator();
                    while (elemIte.hasNext()) {
                        finishedList.add((IJomtPresentation) elemIte.next());
                    }
                }
                else if (temp instanceof IComponentPresentation) {
                    Iterator elemIte = ((IComponentPresentation) temp)
                        .getAllSubSubElements(new ArrayList()).iterator();
                    while (elemIte.hasNext()) {
                        finishedList.add((IJomtPresentation) elemIte.next());
                    }
                }
                else if (temp instanceof INodePresentation) {
                    Iterator elemIte = ((INodePresentation) temp)
                        .getAllSubSubElements(new ArrayList()).iterator();
                    while (elemIte.hasNext()) {
                        finishedList.add((IJomtPresentation) elemIte.next());
                    }
                }
                else if (temp instanceof IInstancePresentation) {
                    Iterator elemIte = ((IInstancePresentation) temp)
                        .getAllSubSubElements(new ArrayList()).iterator();
                    while (elemIte.hasNext()) {
                        finishedList.add((IJomtPresentation) elemIte.next());
                    }
                }else if(temp instanceof IAssociationClassPresentation) {
                    // For each anchor of the association class, its path is also deleted when that
                    // anchor is the only one on the path. For example, a path with one anchor is
                    // deleted, while a path carrying two anchors stays. All anchors are deleted.
                    List acapl = ((IAssociationClassPresentation)temp).getAssociationClassAnchorPresentations();
                    for(int c = 0; c < acapl.size(); c++){
                        AssociationPathPresentation nowPath = (AssociationPathPresentation)
                        ((AssociationClassAnchorPresentation)acapl.get(c)).getAssociationPathPresentation();
                        //線上ひとつだけだったら削除する。
                        if(nowPath.getAssociationClassAnchorPresentations().size() == 1){
                            finishedList.add(nowPath);
                        }
                    }
                    finishedList.addAll(acapl);
                // 関連線のみ削除時関連くらすを"閉じる"
                } else if (temp instanceof AssociationPathPresentation) {
                    // Deleting only the path also deletes each attached association class that has
                    // no other anchor, plus all of the path's anchors.
                    this.collectAssociationClasses(finishedList, (AssociationPathPresentation)temp);
                } else if (temp instanceof IMMTopicPresentation) {
                    // Appends to the same list and returns it; a root topic adds nothing.
                    finishedList = collectTopicSubtree(finishedList,
                        (IMMTopicPresentation)temp);
                }
                else if (temp instanceof IClassifierPresentation) {
                    // A classifier whose model is an interface classifier takes its partner
                    // presentations with it.
                    boolean check = StereotypeUtils.isInterfaceClassifier(temp.getModel());
                    if (check) {
                        finishedList.addAll(((IClassifierPresentation) temp).getPartner());
                    }
                }
            }
            int finishedSize = finishedList.size();
            if (finishedSize <= 0) {
                return;
            }
            // The array is created as UPresentation[] and cast to IUPresentation[] so it can be
            // used as the new selection.
            presentations = (IUPresentation[])
                finishedList.toArray(new UPresentation[finishedSize]);

            try {
                if (useTransaction) {
                    ehandle.startTransaction();
                }

                // 削除対象の削除
                beforeDelete();

                // Delete orphan ports and their connectors
                presentations = removeOrphanPorts(ehandle, presentations);

                // Runs before the diagram removal, whose isolate calls cut the client links that
                // this step walks to find dependency partners.
                this.removeDependentPresentations(ehandle, diagram, Arrays.asList(presentations));

                // Works from the whole diagram, so the set it actually removes can differ from
                // this array.
                this.removePresentationsFromDiagram(ehandle, diagram, presentations);

                if (useTransaction) {
                    ehandle.commitTransaction();
                }
                // Selection happens after the commit, so it points at a topic that is still on the
                // diagram.
                if (nearestTopic != null) {
                    dgm.selectPresentation(nearestTopic);
                }
            } catch (BadTransactionException e) {
                ErrorReporter.debugPrint("DeleteFromDgmCommand#execute() : bad transaction");
                MessageView.reportException(e);
                // Reached only for BadTransactionException; other exceptions go to the outer
                // catch, which reports them without rolling back.
                if (useTransaction) {
                    ehandle.rollbackTransaction();
                }
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * Ports in the <code>presentations</code> that don't have owner will
     * be removed; their connectors are reattached to the owning presentation.
     * Other presentations will be returned.
     */
    private IUPresentation[] removeOrphanPorts(
        EntityStore store,
        IUPresentation[] presentations) {

        // Orphans are dropped from the returned array so the later steps do not handle them a
        // second time.
        List result = new ArrayList(Arrays.asList(presentations));
        Collection orphanPorts = collectOrphanPorts(presentations);
        result.removeAll(orphanPorts);

        // Each port is disconnected before its model is removed, so its connectors are moved while
        // the port still exists.
        Object[] array = orphanPorts.toArray();
        for (int i = 0; i < array.length; ++i) {
            disconnectPort((IPortPresentation) array[i]);
            SimpleUmlUtil.getSimpleUml((UPort) ((IPortPresentation) array[i]).getModel()).remove();
        }

        return PresentationUtils.toPresentationArray(result);
    }

    private void disconnectPort(IPortPresentation port) {
        // The port's first server is taken as its owner. If there is none, or its model is not a
        // UConnectableElement, connectors are left as they are.
        IJomtPresentation container = (IJomtPresentation) port.getServer(0);
        if (container == null
            || !(container.getModel() instanceof UConnectableElement)) {
            return;
        }

        Object[] array = port.getClients().toArray();
        for (int i = 0; i < array.length; ++i) {
            if (!(array[i] instanceof IConnectorPresentation)) {
                continue;
            }
            IConnectorPresentation connector =
                (IConnectorPresentation) array[i];
            // The connector end that pointed at the port is moved to the container. The command
            // runs without its own transaction so it joins the caller's.
            ModRelationPntsCommand command = new ModRelationPntsCommand();
            command.setRelationPresentation(connector);
            if (connector.getSourcePresentation() == port) {
                command.setNewSourcePresentation(container);
            }
            else if (connector.getTargetPresentation() == port) {
                command.setNewTargetPresentation(container);
            }
            command.setUseTransaction(false);
            executeCommand(command);
        }
    }

    /**
     * A HashSet counts a port only once when it is both selected and reached as a client of a
     * selected part.
     */
    private Collection collectPorts(IUPresentation[] presentations) {
        Collection result = new HashSet();

        for (int i = 0; i < presentations.length; ++i) {
            if (presentations[i] instanceof IPortPresentation) {
                result.add(presentations[i]);
            }
            else if (presentations[i] instanceof IPartPresentation) {
                Object[] clients = presentations[i].getClients().toArray();
                for (int j = 0; j < clients.length; ++j) {
                    Object client = clients[j];
                    if (client instanceof IPortPresentation) {
                        result.add(client);
                    }
                }
            }
        }

        return result;
    }

    private Collection collectOrphanPorts(IUPresentation[] presentations) {
        Collection allPorts = this.collectPorts(presentations);
        Collection orphanPorts = new HashSet();

        Iterator ite = allPorts.iterator();
        while (ite.hasNext()) {
            IPortPresentation port = (IPortPresentation) ite.next();
            if (isOrphanPort(port)) {
                orphanPorts.add(port);
            }
        }

        return orphanPorts;
    }

    /**
     * A port whose UPort model has no owner is an orphan; the cast expects every port presentation
     * to carry a UPort.
     */
    private boolean isOrphanPort(IPortPresentation port) {
        return ((UPort) port.getModel()).getOwner() == null;
    }

    /**
     * Empty hook called inside the transaction before any removal; subclasses may override it to
     * act first.
     */
    public void beforeDelete() { }

    /**
     * 選択領域内の要素以外が影響を受けない場合は true、それ以外は false を返す。
     *
     * @param presArr 選択領域
     * @return 選択領域内の要素のみでPresentation構成されていればtrue
     */
    private boolean isSimpleSelection(IUPresentation[] presArr) {

        // Never changes, so an empty array also counts as simple. The RectPresentation test
        // compares exact classes, so subclasses do not match. The class is loaded once and cached
        // in the static field.
        boolean ret = true;

        int length = presArr.length;
        for (int i = 0; i < length; i++) {
            if (presArr[i] instanceof IMMTopicPresentation
                || presArr[i] instanceof IMMLinkPresentation
                || presArr[i] instanceof ITextPresentation
                || presArr[i].getClass().equals(
                (rectPresentationClass == null)
                ? (rectPresentationClass =
                loadClass("JP.co.obnevio.caddies.jomt.jmodel.RectPresentation"))
                : rectPresentationClass)
                || presArr[i] instanceof ILinePresentation
                || presArr[i] instanceof IImagePresentation) {

            }
            else {
                return false;
            }
        }
        return ret;
    }

    /**
     * モデルから削除する。
     */
    public void deleteModels() {

        // モデルから削除
        DeleteFromModelCommand modelDel = new DeleteFromModelCommand();
        // The set lets a model shown by several presentations be deleted once; presentations
        // without a model are skipped.
        Set removedModels = new HashSet();
        for (int i = 0; i < presentations.length; i++) {
            IUPresentation pre = presentations[i];
            if (pre.getModel() != null) {
                removedModels.add(pre.getModel());
            }
        }
        modelDel.setElements(removedModels);
        executeCommand(modelDel);
    }

    /**
     * Takes the selected topic with the smallest topic index (a selected root wins at once), then
     * looks for the closest topic left among its siblings.
     */
    private  IMMTopicPresentation findNearestTopic(IUPresentation[] presentations) {
        IMMTopicPresentation subRoot = findTopmostTopic(presentations);
        return findNearestRemainingTopic(subRoot, presentations);
    }

    private IMMTopicPresentation findNearestRemainingTopic(IMMTopicPresentation subRoot,
        IUPresentation[] presentations) {
        if (subRoot == null) {
            return null;
        }
        // A topic without a parent is the root, so the diagram's root is returned; the cast
        // expects the topic's diagram to be a mind map.
        IMMTopicPresentation parent = subRoot.getParent();
        if (parent == null) {
            return ((UMindMapDiagram)subRoot.getDiagram()).getRoot();
        }
        List parentChildren = parent.getChildren();
        // Siblings that are also being deleted cannot be selected afterwards, so they are removed
        // from the candidates.
        List remaingChildren = withoutPresentations(parentChildren, presentations);

        // Picks the remaining sibling with the closest centre, otherwise the parent. For example,
        // deleting a topic at (0,0) with siblings at (3,4) and (10,0) gives distances 5 and 10, so
        // the first sibling wins.
        IMMTopicPresentation ret = findNearestTopicInList(subRoot, remaingChildren);
        if (ret != null) {
            return ret;
        }else{
            return parent;
        }
    }


    private List withoutPresentations(List parentChildren, IUPresentation[] presentations) {
        List ret = new ArrayList(parentChildren);
        List removeUs = Arrays.asList(presentations);
        ret.removeAll(removeUs);
        return ret;
    }

    private IMMTopicPresentation findNearestTopicInList(IMMTopicPresentation presentation, List children) {
        Iterator it = children.iterator();
        IMMTopicPresentation ret = null;
        while (it.hasNext()) {
            IMMTopicPresentation current = (IMMTopicPresentation)it.next();
            if (current == presentation) {
                continue;
            }
            // A strict comparison keeps the earlier child on ties.
            if (ret == null || distance(current, presentation) < distance(ret, presentation)) {
                ret = current;
            }
        }
        return ret;
    }


    private double distance(IMMTopicPresentation topic0,
        IMMTopicPresentation topic1) {
            // A null topic gets the largest distance so it never wins.
            if (topic0 == null || topic1 == null) {
                return Double.MAX_VALUE;
            }
        double x0 = topic0.getCenterX();
        double y0 = topic0.getCenterY();
        double x1 = topic1.getCenterX();
        double y1 = topic1.getCenterY();
        // Plain Euclidean distance between the two centres, e.g. (0,0) and (3,4) give
        // sqrt(9+16)=5.
        return Math.sqrt(Math.pow(x1 - x0, 2) +Math.pow(y1 - y0, 2));
    }

    private IMMTopicPresentation findTopmostTopic(IUPresentation[] presentations) {
        IMMTopicPresentation topTopic = null;
        for (int i = 0; i < presentations.length; i++) {
            if (presentations[i] instanceof IMMTopicPresentation) {
                IMMTopicPresentation currentTopic = (IMMTopicPresentation)presentations[i];
                if (currentTopic.isRoot()) {
                    return currentTopic;
                }
                // With no root among the selected topics, the lowest topic index is kept.
                if (topTopic == null || currentTopic.getTopicIndex() < topTopic.getTopicIndex()) {
                    topTopic = currentTopic;
                }
            }
        }
        return topTopic;
    }


    /**
     * Does not add the topic itself, which the caller already holds. It adds the topic's edge and
     * boundary, then each child and its edge, and recurses, so each child's edge is added twice.
     */
    public List collectTopicSubtree(List finishedList,
        IMMTopicPresentation temp) {
        if (temp.isRoot()) {
            return finishedList;
        }
        List children = temp.getChildren();
        finishedList.add(temp.getEdge());
        if (temp.getBoundary() != null) {
            finishedList.add(temp.getBoundary());
        }
        for (int i = 0; i < children.size(); i++) {
            IMMTopicPresentation child = (IMMTopicPresentation)children.get(i);
            finishedList.add(child);
            finishedList.add(child.getEdge());
            finishedList = collectTopicSubtree(finishedList, child);
        }
        return finishedList;
    }

    /**
     * An association class is deleted only when this path holds its sole anchor; all of the path's
     * anchors are always added.
     */
    private void collectAssociationClasses(List finishedList, AssociationPathPresentation assPresentation) {
        List acapl = assPresentation.getAssociationClassAnchorPresentations();
        for(int c = 0; c < acapl.size(); c++){
            AssociationClassPresentation acp = (AssociationClassPresentation)
                ((AssociationClassAnchorPresentation)acapl.get(c)).getAssociationClassPresentation();
            List l = acp.getAssociationClassAnchorPresentations();
            //線上一つだけの時
            if(l.size() == 1){
                finishedList.add(acp);
            }
        }
        finishedList.addAll(acapl);
    }

    /**
     * Everything on the diagram outside the selection is treated as remaining and closed over
     * servers, and whatever falls outside that closure is removed. For example, with a, b and c on
     * the diagram and b selected, the removal set is {b, c} if the closure leaves out c. Selected
     * items that are not on the diagram are not touched here.
     */
    public static void removePresentationsFromDiagram(EntityStore ehandle,
        UDiagram dgm, IUPresentation[] presentations) {
        SimpleDiagram simDiagram = new SimpleDiagram(ehandle, dgm);
        List selectedPresentations = Arrays.asList(presentations);
        List presentationsRemainedInDiagram =
            new ArrayList(dgm.getPresentations());
        presentationsRemainedInDiagram.removeAll(selectedPresentations);
        presentationsRemainedInDiagram = PresentationUtils.closeOverServers(presentationsRemainedInDiagram, true);

        List removedPresentations =
            new ArrayList(dgm.getPresentations());
        removedPresentations.removeAll(presentationsRemainedInDiagram);

        // 削除領域外と削除領域内のプレゼンテーションの依存関係をきる。
        for (int i = 0; i < removedPresentations.size(); i++) {
            ((IUPresentation)removedPresentations.get(i)).isolate();
        }

        // ここでまず EntityStore を再設定
        SimpleUmlUtil.setEntityStore(ehandle);

        // Clears each presentation's container link, then removes the model of notes, component
        // and node instances, objects and object links. After the instance, object and link cases
        // the shared presentation container is refreshed. Qualifier boxes are skipped entirely;
        // every other presentation is removed from the diagram.
        for (int i = 0; i < removedPresentations.size(); i++) {
        	IUPresentation pres = (IUPresentation)removedPresentations.get(i);
        	//再設定し損ねたプレゼンテーションを参照してしまってはいけませんね。
        	JomtPresentation.clearRelationWithContainer(pres);
            if (pres instanceof INotePresentation) {
            	new SimpleComment(ehandle, (UComment) pres.getModel()).remove();
            }else if (pres instanceof IComponentInstancePresentation) {
            	new SimpleComponentInstance(ehandle, (UComponentInstance) pres.getModel()).remove();
            	refreshStore(ehandle);
           }else if (pres instanceof INodeInstancePresentation) {
            	new SimpleNodeInstance(ehandle, (UNodeInstance) pres.getModel()).remove();
            	refreshStore(ehandle);
            }else if (pres instanceof IObjectClassPresentation) {
            	new SimpleObject(ehandle, (UObject) pres.getModel()).remove();
            	refreshStore(ehandle);
            }else if(pres instanceof IQualifierBoxPresentation){
            	continue;
            }else if (pres instanceof IObjectLinkPresentation) {
            	new SimpleLink(ehandle, (ULink) pres.getModel()).remove();
            	refreshStore(ehandle);
            }
            simDiagram.removePresentation(pres);
            }
        // Mind maps are laid out again once their topics are gone.
        if (MindMapUtil.isMindMap(dgm)) {
            UMindMapDiagram mmd = (UMindMapDiagram) dgm;
            mmd.startLayout();
        }
    }

    /**
     * Classifiers to remove are gathered first and removed after the loop, so no client list is
     * changed while it is being walked.
     */
    private static void removeDependentPresentations(EntityStore ehandle, UDiagram dgm,
        List contentsPresentations) {
        SimpleDiagram simDiagram = new SimpleDiagram(ehandle, dgm);
        List removedPresentations = new ArrayList();
        Iterator iteraotr = contentsPresentations.iterator();
        while (iteraotr.hasNext()) {
            Object obj = iteraotr.next();
            if (!(obj instanceof IUPresentation)) {
                continue;
            }
            // Checks selected dependencies, dependencies that are clients of a selected item, and
            // dependencies that are clients of that item's ports.
            if (obj instanceof IDependencyPresentation) {
                separatePartnerIfNeeded((IDependencyPresentation) obj, removedPresentations);
            } else {
                IUPresentation temp = (IUPresentation) obj;
                Object[] clients = temp.getClients().toArray();
                for (int i = 0; i < clients.length; ++i) {
                    if (clients[i] instanceof IDependencyPresentation) {
                        separatePartnerIfNeeded((IDependencyPresentation) clients[i], removedPresentations);
                    } else if (clients[i] instanceof IPortPresentation) {
                        Object[] clients2 =
                            ((IPortPresentation) clients[i]).getClients().toArray();
                        for (int j = 0; j < clients2.length; ++j) {
                            if (clients2[j] instanceof IDependencyPresentation) {
                                separatePartnerIfNeeded((IDependencyPresentation) clients2[j], removedPresentations);

                            }
                        }
                    }
                }
            }

        }
        Iterator i = removedPresentations.iterator();
        while (i.hasNext()) {
            simDiagram.removePresentation((IUPresentation)i.next());
        }
    }

    /**
     * 依存元がインタフェースの分類子で、この関係のみでパートナーになっている時、
     * partnerを持っていればseparateFromPartnerして，removedPresentationsに入れる。
     * partnerが無ければ表記を変更する。
     *
     * @param dp 依存関係のプレゼンテーション
     * @param removedPresentations 削除対象プレゼンテーションのリスト
     */
    private static void separatePartnerIfNeeded(IDependencyPresentation dp, List removedPresentations) {
        // Acts only when the source is an interface classifier partnered through this dependency
        // alone. With no partner, only the notation type is changed to 1; otherwise the classifier
        // is separated and queued for removal.
        if (dp.getSourcePresentation() instanceof IClassifierPresentation) {
            if (StereotypeUtils.isInterfaceClassifier(((IClassifierPresentation)dp.getSourcePresentation()).getModel())) {
                IClassifierPresentation cpSource = (IClassifierPresentation) dp.getSourcePresentation();
                if (cpSource.isPartnerWithRelationOnly(dp)) {
                    if (cpSource.getPartner().isEmpty()) {
                        // 端点削除のみの場合
                        cpSource.setNotationType(1);
                    } else {
                        cpSource.separateFromPartner();
                        removedPresentations.add(cpSource);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the shared presentation container is missing or empty.
     */
    public static void refreshStore(EntityStore ehandle){
        PresentationContainer cnt = AppContext.presentationContainer;
        if(cnt != null && !cnt.isEmpty()){
            PresentationUtils.removeInvalidPresentations(cnt, ehandle);
        }
    }

    /**
     * 削除対象のプレゼンテーションから、アクティベーション(IActivationPresentation)とテンプレートフレーム(IFramePresentation)を取り除く。
     *
     * @param presentations プレゼンテーション群
     */
    public IUPresentation[] filterOutActivationsAndFrames(
        IUPresentation[] presentations) {
        // A null array is returned as null; the result is a new UPresentation[] holding the kept
        // items in their order.
        if (presentations == null) {
            return null;
        }

        List filteredList = new ArrayList();
        for (int i = 0; i < presentations.length; i++) {
            if (presentations[i] instanceof IActivationPresentation
                || presentations[i] instanceof IFramePresentation) {
                // IActivationPresentation, IFramePresentation の場合は、リストに登録しない
                continue;
            }
            filteredList.add(presentations[i]);
        }
        return (IUPresentation[]) filteredList
            .toArray(new UPresentation[0]);
    }

    /**
     * 指定クラスをロードする。
     */
    public static Class loadClass(final String name) {
        try {
            // A missing class becomes NoClassDefFoundError, which is an Error and so is not caught
            // by execute's catch of Exception.
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
