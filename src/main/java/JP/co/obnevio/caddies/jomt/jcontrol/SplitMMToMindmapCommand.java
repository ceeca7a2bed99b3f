/*
 * Splits the first selected topic of a mind map out into a new mind map diagram. Inside one
 * transaction it clones the whole source diagram under the topic's label and makes the clone's
 * root a copy of the topic: label, icons, image, client edges and hyperlinks. It then prunes the
 * clone to the topic's subtree, removes the topic's children from the source diagram, and leaves a
 * "model" hyperlink from the topic to the new root. The helpers share the sourceTopic field and
 * find the clone's copy of the topic by following the topic's child index path from the clone's
 * root. The new diagram opens after commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CollectionUtils;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.HyperlinkUtil;
import unnamed.MessageView;
import unnamed.MindMapUtil;
import unnamed.PresentationUtils;
import unnamed.ElementUtil;

public class SplitMMToMindmapCommand extends BaseCommand {

    /**
     * Set by execute to the first topic in the selection and read by every helper, so the helpers
     * only work after it is assigned.
     */
    private IMMTopicPresentation sourceTopic;

    @SuppressWarnings("unchecked")
	public void execute() {
        try {
            EntityStore doc =
            	AppContext.recentHistory.getCurrentProject().doc;
            if (doc == null)
                return;
            DiagramEditorView de = AppContext.sessionManager.getActiveDiagramEditor();
            if (de == null)
                return;
            if (!MindMapUtil.isMindMap(de.getDiagram2()))
                return;
            UMindMapDiagram src = (UMindMapDiagram) de.getDiagram2();
            UPresentation[] pres = de.getPresentations();
            if (pres == null || pres.length == 0)
                return;
            // Only the first topic presentation in the selection is used.
            for (int i = 0; i < pres.length; i++) {
                if (pres[i] instanceof IMMTopicPresentation) {
                    sourceTopic = (IMMTopicPresentation) pres[i];
                    break;
                }
            }
            if (sourceTopic == null)
                return;
            try {
                doc.startTransaction();

                // Order matters: the root takes the topic's contents while the clone still holds
                // the full tree that the path lookups walk, then the clone is pruned, and only
                // then are the source's children removed.
                UMindMapDiagram dgm = cloneMindmap(src);
                copyTopicContents(doc, dgm.getRoot());
                deleteSourceTopic(dgm, dgm.getRoot());
                deleteSourceChildren(src);

                CollectionUtils.assignMindMapDepths(dgm);
                doc.commitTransaction();
                // The editor opens only after a successful commit; after a caught exception the
                // rollback runs and nothing opens.
                openDiagramEditor(dgm);
            } catch (UMLSemanticsException sex) {
                //正常動作のケースではここにこない
                MessageView.showError("uml", sex.getMessage());
                doc.rollbackTransaction();
            } catch (BadTransactionException bte) {
                //正常動作のケースではここにこない
                MessageView.reportException(bte);
                doc.rollbackTransaction();
            }
        } catch (Exception ex1) {
            MessageView.reportException(ex1);
        }
    }

    private UMindMapDiagram cloneMindmap(UMindMapDiagram src) {
        // The copy is delegated with tree expansion off and the topic's label as the new name, and
        // the result is the command's clonedElement.
        CloneMindmapFromPrjCommand cmd = new CloneMindmapFromPrjCommand();
        cmd.setSourceElement(src);
        cmd.setExpandTree(false);
        cmd.setNameOverride(sourceTopic.getLabel());
        executeCommand(cmd);
        return (UMindMapDiagram) cmd.clonedElement;
    }

    private void copyTopicContents(
        EntityStore doc,
        IMMTopicPresentation target) {
        target.setLabel(sourceTopic.getLabel());
        copyIcons(target);
        copyImage(target);
        relinkClients(target);
        relinkHyperlinks(doc, target);
        addModelHyperlink(target);
    }

    private void copyIcons(IMMTopicPresentation target) {
        // Icons are replaced, not merged: the root's own icons are removed first.
        target.removeAllIcons();
        if(sourceTopic.getIcons() != null){
	        for (Iterator i = sourceTopic.getIcons().iterator();
	            i.hasNext();
	            ) {
	            String iconName = (String) i.next();
	            target.addIcon(iconName);
	        }
        }
    }

    private void copyImage(IMMTopicPresentation target) {
        // The image is cloned so the root gets its own copy parented to it; if the topic has no
        // image, the root's image is removed.
        if (sourceTopic.getImagePresentation() != null) {
            IImagePresentation img =
                (IImagePresentation) sourceTopic.getImagePresentation().clone();
            target.setImagePresentation(img);
            img.setCompositeParent(target);
        } else {
            target.removeImagePresentation();
        }
    }

    private void relinkClients(IMMTopicPresentation target) {
        // This is the clone's copy of the source topic, reached by the topic's index path from the
        // root.
        IMMTopicPresentation existingTopic =
            findTopicByPath(target, getIndexPath(sourceTopic));
        IUPresentation[] clients =
            PresentationUtils.toPresentationArray(target.getClients());
        // The root's own client edges are removed first; each client of the copied topic then gets
        // the root added as a server at the position the copied topic holds in its server list.
        for (int i = 0; i < clients.length; i++) {
            clients[i].remove();
        }
        IUPresentation[] sourceClients =
            PresentationUtils.toPresentationArray(
                existingTopic.getClients());
        for (int i = 0; i < sourceClients.length; i++) {
            int index =
                sourceClients[i].getServers().indexOf(existingTopic);
            sourceClients[i].addServer(target, index);
        }
    }

    private void relinkHyperlinks(
        EntityStore doc,
        IMMTopicPresentation target) {
        IMMTopicPresentation existingTopic =
            findTopicByPath(target, getIndexPath(sourceTopic));
        // Inside the copied subtree, "model" hyperlinks named with the source topic's id are
        // renamed to the new root's id.
        for (Iterator tIt = existingTopic.getAllChildren().iterator();
            tIt.hasNext();
            ) {
            IMMTopicPresentation t = (IMMTopicPresentation) tIt.next();
            for (Iterator i = t.getHyperlinks().iterator(); i.hasNext();) {
                Hyperlink h = (Hyperlink) i.next();
                if ("model".equals(h.getType())) {
                    if (sourceTopic.getId().equals(h.getName())) {
                        h.setName(target.getId());
                    }
                }
            }
        } //end loop
        // The root's hyperlinks are then replaced by those of the copied topic.
        Object[] curHyperlinks = target.getHyperlinks().toArray();
        for (int i = 0; i < curHyperlinks.length; i++) {
            target.removeHyperlink((Hyperlink) curHyperlinks[i]);
        }
        Object[] oldHyperlinks = existingTopic.getHyperlinks().toArray();
        for (int i = 0; i < oldHyperlinks.length; i++) {
            target.addHyperlink((Hyperlink) oldHyperlinks[i]);
        }
        //モデルへのリンクは　child の下の node へのリンクまで付け替える
        curHyperlinks = target.getHyperlinks().toArray();
        // A "model" link that resolves to a topic is redirected to the topic at the same index
        // path under the root when that topic is inside the copied subtree; other links keep their
        // name.
        for (int i = 0; i < curHyperlinks.length; i++) {
            Hyperlink h = (Hyperlink) curHyperlinks[i];
            if ("model".equals(h.getType())) {
                String id = h.getName();
                IExObservable ref =
                    ElementUtil.findElementOrPresentationById(
                        doc.getRoot(),
                        id);
                if (ref instanceof IMMTopicPresentation) {
                    IMMTopicPresentation mmMod =
                        findTopicByPath(
                            target,
                            getIndexPath((IMMTopicPresentation) ref));
                    if (existingTopic
                        .getAllChildren()
                        .contains(mmMod)) {
                        h.setName(mmMod.getId());
                    }
                }
            }
        }

        // source topic からモデルへのリンクは child の下の node へのリンクは消す
        Object[] stHyperlinks =
            sourceTopic.getHyperlinks().toArray();
        // On the source topic, "model" links whose target is one of its own descendants are
        // removed.
        for (int i = 0; i < stHyperlinks.length; i++) {
            Hyperlink h = (Hyperlink) stHyperlinks[i];
            if ("model".equals(h.getType())) {
                String id = h.getName();
                IExObservable ref =
                    ElementUtil.findElementOrPresentationById(
                        doc.getRoot(),
                        id);
                if (ref instanceof IMMTopicPresentation) {
                    IMMTopicPresentation mmMod =
                        (IMMTopicPresentation) ref;
                    if (sourceTopic.getAllChildren().contains(mmMod)) {
                        sourceTopic.removeHyperlink(h);
                    }
                }
            }
        }
    }

    private void addModelHyperlink(IMMTopicPresentation target) {
        // The hyperlink is created for the source topic as a "model" link naming the new root's
        // id, so the source topic points at the split diagram.
        Hyperlink hl = HyperlinkUtil.createHyperlink(sourceTopic);
        hl.setType("model");
        hl.setName(target.getId());
    }

    private void deleteSourceTopic(
        UMindMapDiagram dgm,
        IMMTopicPresentation targetTopic) {
        DeleteFromDgmCommand dfdc =
            new DeleteFromDgmCommand();
        dfdc.setDiagram(dgm); //対象ダイアグラムをセットする
        // Delete commands run without their own transaction because execute already holds one.
        dfdc.setUseTransaction(false); //親にて行っているのでフラグだけ合わせる
        // The first pass deletes every presentation of the clone that is not a mind map element,
        // plus all siblings along the path to the copied topic.
        IUPresentation[] presentations = collectPresentationsToDelete(targetTopic);
        dfdc.setPresentations(presentations); //対象プレゼンテーションをセット
        executeCommand(dfdc); //コントローラの実行
        DeleteTopicItselfCommand dtic = new DeleteTopicItselfCommand();
        // The second pass hands the chain of topics below the root on that path to
        // DeleteTopicItselfCommand.
        dtic.setPresentations(getTopicChain(targetTopic));
        dtic.setDiagram(dgm);
        dtic.setTransactional(false);
        executeCommand(dtic);
    }

    private void deleteSourceChildren(UMindMapDiagram dgm) {
        DeleteFromDgmCommand dfdc =
            new DeleteFromDgmCommand();
        dfdc.setDiagram(dgm); //対象ダイアグラムをセットする
        dfdc.setUseTransaction(false); //親にて行っているのでフラグだけ合わせる
        // Only the topic's direct children are passed, so the topic itself stays on the source
        // diagram.
        dfdc.setPresentations(
            PresentationUtils.toPresentationArray(sourceTopic.getChildren()));
        executeCommand(dfdc); //コントローラの実行
    }

    private IMMTopicPresentation findTopicByPath(
        IMMTopicPresentation source,
        int[] indicies) {
        IMMTopicPresentation current = source;
        // Follows one child index per level; an out-of-range index returns null, and an empty path
        // returns source itself.
        for (int i = 0; i < indicies.length; i++) {
            int index = indicies[i];
            if (index < 0 || index >= current.getChildren().size()) {
                return null;
            }
            current = (IMMTopicPresentation) current.getChildren().get(index);
        }
        return current;
    }

    private List collectSiblingsAlongPath(IMMTopicPresentation source) {
        // Uses sourceTopic's path, not the path of source. At each level it collects every child
        // except the one on the path: for path [1,0], with root children A, B, C and B's children
        // D, E, the result is A, C, E.
        int[] path = getIndexPath(sourceTopic);
        List ret = new ArrayList();
        IMMTopicPresentation current = source;
        for (int i = 0; i < path.length; i++) {
            IMMTopicPresentation child =
                (IMMTopicPresentation) current.getChildren().get(path[i]);
            ret.addAll(current.getChildren());
            ret.remove(child);
            current = child;
        }
        return ret;
    }

    private IUPresentation[] collectPresentationsToDelete(
        IMMTopicPresentation target) {
        List ret = new ArrayList();
        ret.addAll(getNonMindmapPresentations(target.getDiagram()));
        ret.addAll(collectSiblingsAlongPath(target));
        return PresentationUtils.toPresentationArray(ret);
    }

    private Collection getNonMindmapPresentations(UDiagram dgm) {
        List presentations = new ArrayList();
        for (Iterator i = dgm.getPresentations().iterator();
            i.hasNext();
            ) {
            Object p = i.next();
            // Topics, edges, boundaries and links are skipped; everything else on the diagram is
            // returned for deletion.
            if (p instanceof IMMTopicPresentation
                || p instanceof IMMEdgePresentation
                || p instanceof IMMBoundaryPresentation
                || p instanceof IMMLinkPresentation) {
                continue;
            }
            presentations.add(p);
        }
        return presentations;
    }

    private IUPresentation[] getTopicChain(IMMTopicPresentation target) {
    	// The length comes from sourceTopic.getTopicIndex(). Each step takes child 0, which relies
    	// on the first delete pass having removed the siblings along the path.
    	IUPresentation[] tChain = new UPresentation[sourceTopic.getTopicIndex()];
        IMMTopicPresentation current = target;
        for (int i = 0; i < tChain.length; i++) {
            current = (IMMTopicPresentation) current.getChildren().get(0);
            tChain[i] = current;
        }
        return tChain;
    }

    private int[] getIndexPath(IMMTopicPresentation target) {
        List path = new ArrayList();
        IMMTopicPresentation current = target;
        // Climbs to the root recording each node's index among its siblings, then reverses, so the
        // root's child index comes first. The second child of the root's first child gives [0,1],
        // and the root gives an empty array.
        while (!current.isRoot()) {
            int index =
                current.getParent().getChildren().indexOf(current);
            path.add(new Integer(index));
            current = current.getParent();
        }
        int[] ret = new int[path.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = ((Integer) path.get(path.size() - 1 - i)).intValue();
        }
        return ret;
    }

    private void openDiagramEditor(UDiagram dgm) {
        OpenDiagramEditorCommand cmd = new OpenDiagramEditorCommand();
        // The new diagram opens with a fresh CoordinateMapper in its view info.
        cmd.setViewInfo(new DiagramViewInfo(dgm, new CoordinateMapper()));
        executeCommand(cmd);
    }

}
