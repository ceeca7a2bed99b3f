/*
 * Cleans the model of elements that are unused or whose references are broken, in three passes
 * over fresh snapshots of doc.getAllElements. The first pass removes attributes and association
 * ends that point at missing entities, and trims duplicate or mismatched transition links on state
 * vertices. It also removes unpresented vertices, instances, classifier roles and comments; states
 * are removed only when they are top-level and not a cached state machine top. The second pass
 * prunes orphan ownerships, repairs associations and association roles from their diagram
 * presentations, drops invalid client and server links, and validates transitions and messages.
 * The third pass strips partitions of contents that are no longer in the document.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEndRole;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationRole;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.undo.StateEditable;

import unnamed.ElementUtil;
import unnamed.ModelDocument;

/**
 * 不要・Invalidなモデル矯正を行なうクラスです。<p>
 * 現時点でモデルとして利用されていないものが対象です。<br>
 * 
 * 
 * @see JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelCommand
 * 
 */
public class CorrectModelForUnusedModelCommand extends CorrectModelCommand {

    /**
     * 不要・Invalidなモデルを削除・矯正します。<p>
     * 現時点でモデルとして利用されていないものが対象です。<br>
     */
    public void doCorrect() throws IllegalModelTypeException {
        // project is not checked for null here, so it must be set before doCorrect is called.
        ModelDocument doc = project.doc;
        // Each pass works on an array snapshot because the helpers add and remove entities while
        // the loop runs.
        Object[] ents = doc.getAllElements().toArray();
        for (int i = 0; i < ents.length; i++) {
            Object ent = ents[i];
            if (ent instanceof UAttribute) {
                removeInvalidAttribute((UAttribute) ent);
            } else if (ent instanceof UAssociationEnd) {
                removeInvalidAssociationEnd((UAssociationEnd) ent);
            } else if (ent instanceof UStateVertex) {
                removeDanglingTransitions((UStateVertex) ent);
                if (ent instanceof UState) {
                    UState s = (UState) ent;
                    // remove orphan StateEntity
                    boolean topState = s.getInStatesInv().isEmpty();
                    if (topState && !getCachedElements(doc).contains(s)) {
                        removeIfUnpresented(s);
                    }
                } else {
                    removeIfUnpresented(ent);
                }
            } else if (
                ent instanceof UComponentInstance || ent instanceof UNodeInstance) {
                removeIfUnpresented(ent);
            } else if (ent instanceof UClassifierRole || ent instanceof UComment) {
                removeIfUnpresented(ent);
            }
        }

        // A fresh snapshot is taken so that elements removed in the first pass are not visited
        // again.
        ents = doc.getAllElements().toArray();
        for (int i = 0; i < ents.length; i++) {
            Object ent = ents[i];
            // Branch order matters. Connectors are skipped before the role test, and association
            // roles are matched before plain associations, so roles get repairAssociationRole
            // rather than repairAssociation.
            if (ent instanceof UElementOwnership) {
                removeUnusedOwnership((UElementOwnership) ent);
            } else if (ent instanceof UConnector) {
                // UConnectorは対象外
            } else if (ent instanceof UAssociationRole) {
                repairAssociationRole((UAssociationRole) ent);
            } else if (ent instanceof UAssociation) {
                UAssociation a = (UAssociation) ent;
                repairAssociation(a);
            } else if (ent instanceof IUPresentation) {
                removeInvalidClients((IUPresentation) ent);
            } else if (ent instanceof UTransition) {
                validateTransition((UTransition) ent);
            } else if (ent instanceof UMessage) {
                validateMessage((UMessage) ent);
            }
        }
        
        // The partition pass runs last, so it sees every removal made by the earlier passes.
        ents = doc.getAllElements().toArray();
        for (int i = 0; i < ents.length; i++) {
            Object ent = ents[i];
            if (ent instanceof UPartition) {
                UPartition partition = (UPartition) ent;
                removeInvalidPartitionContents(partition);
            }
        }
    }

    /**
     * 関連または型がドキュメントに存在しないassociation endを削除します。
     * 
     * @param end
     */
    private void removeInvalidAssociationEnd(UAssociationEnd end) {
        ModelDocument doc = project.doc;
        UAssociation a = end.getAssociation();
        StateEditable cls = end.getType();
        // For connector ends, the role rather than the type is the entity that must exist.
        if (end instanceof UConnectorEnd)
            cls = ((UConnectorEnd) end).getRole();

        // The end is removed if either its association or its referenced entity is missing from
        // the document.
        if (!doc.containsEntity((StateEditable) a) || !doc.containsEntity(cls)) {
            System.out.println("remove invalid AssociationEnd");
            removeElement(end);
        }
    }

    /**
     * ドキュメントに存在しない関連端を参照する属性を削除します。<br>
     * 
     * @param attr
     */
    private void removeInvalidAttribute(UAttribute attr) {
        ModelDocument doc = project.doc;
        // Only attributes linked to an association end are checked; an attribute with no end is
        // kept.
        if (attr.getAssociationEnd() != null
            && !doc.containsEntity((StateEditable) attr.getAssociationEnd())) {
            System.out.println("remove invalid Attribute");
            removeElement(attr);
        }
    }

    /**
     * Filled once per command instance on first use and reused for every state in the run.
     */
    private Collection cachedElements = null;

    /**
     * キャッシュしたステートマシンのトップ要素を返します。
     * 
     * @param doc
     * @return キャッシュ
     */
    private Collection getCachedElements(ModelDocument doc) {
        if (cachedElements == null) {
            cachedElements = ElementUtil.getStateMachineTops(doc.getRoot());
        }
        return cachedElements;
    }

    /**
     * プレゼンテーションを持たないモデルを削除します。<br>
     * 
     * @param ent
     * @return プレゼンテーションを持つ場合はtrue
     */
    private boolean removeIfUnpresented(Object ent) {
        UModelElement ment = (UModelElement) ent;
        List presentations = ment.getPresentations();
        // A null list and an empty list both count as unused. The return value tells callers
        // whether the element still exists.
        if (presentations == null || presentations.isEmpty()) {
            removeElement(ment);
            return false;
        }
        return true;
    }

    /**
     * UMessageの妥当性を確認します。<br>
     * プレゼンテーションを持たない場合は削除し、
     * ドキュメントに存在しない後続メッセージを切断します。
     * 
     * @param msg
     * @return 問題が無かった場合はtrue
     */
    private boolean validateMessage(UMessage msg) {
        // プレゼンテーションの無いメッセージは削除
        if (!removeIfUnpresented(msg))
            return false;

        // ドキュメントに存在しない後続メッセージを切断
        boolean success = true;
        // The successors are copied to an array because removeSuccessor changes the message's list
        // during the loop.
        UMessage[] successors = (UMessage[]) msg.getSuccessors().toArray(new UMessage[0]);
        for (int i = 0; i < successors.length; i++) {
            UMessage successor = successors[i];
            if (!project.doc.containsEntity((StateEditable) successor)) {
                msg.removeSuccessor(successor);
                // A false result only reports that successors were cut; the message itself stays.
                success = false;
            }
        }
        return success;
    }

    /**
     * UTransitionのエッジの妥当性を確認します。 関連先モデルの参照がないTransitionは、 プレゼンテーションからモデル参照を復帰します。<br>
     * 
     * @param trans
     * @return 有効な場合はtrue
     */
    private boolean validateTransition(UTransition trans) {
        // :2:InternalTransitionは処理しない。
        if (trans.getInternalTransitionInv() != null)
            return true;

        // :3:無効なプレゼンテーションおよびモデルは削除
        if (!removeIfUnpresented(trans))
            return false;

        // :4:無モデル参照のUTransitionは、関係ダイアグラムからモデル参照を復帰

        // Source
        if (trans.getSource() == null) {
            // removeIfUnpresented returned true, so the list has at least one entry. The first
            // entry is used as the transition's edge and must be an ITransitionPresentation.
            ITransitionPresentation tp =
                (ITransitionPresentation) trans.getPresentations().get(0);
            IUPresentation p = tp.getSourcePresentation();
            // With no source node on the diagram there is nothing to restore from, so the
            // transition is removed.
            if (p == null) {
                removeElement(trans);
                return false;
            }
            UModelElement ent = p.getModel();
            // The restored source must be a state vertex still in the document. For example, an
            // edge drawn from a state that is no longer in the document leads to removal.
            if (ent instanceof UStateVertex && project.doc.containsEntity((StateEditable) ent)) {
                trans.setSource((UStateVertex) ent);
            } else {
                removeElement(trans);
                return false;
            }
        }

        // Target
        if (trans.getTarget() == null) {
            // The target is restored the same way. This step is reached only if the source was
            // present or was restored.
            ITransitionPresentation tp =
                (ITransitionPresentation) trans.getPresentations().get(0);
            IUPresentation p = tp.getTargetPresentation();
            if (p == null) {
                removeElement(trans);
                return false;
            }
            UModelElement ent = p.getModel();
            if (ent instanceof UStateVertex && project.doc.containsEntity((StateEditable) ent)) {
                trans.setTarget((UStateVertex) ent);
            } else {
                removeElement(trans);
                return false;
            }
        }
        return true;
    }

    /**
     * 状態遷移の重複・invalidな参照先を削除し、ノード・ステートの整合性を確認します。<br>
     * 
     * @param vt
     */
    private boolean removeDanglingTransitions(UStateVertex vt) {
        // visitedT is used as a set of transitions already seen. A transition listed twice in
        // outgoings has its second occurrence removed.
        HashMap visitedT = new HashMap();
        UTransition[] arr = (UTransition[]) vt.getOutgoings().toArray(new UTransition[] {});

        for (int i = 0; i < arr.length; i++) {
            UTransition t = arr[i];
            if (visitedT.get(t) != null) {
                vt.removeOutgoing(t);
            } else {
                visitedT.put(t, t);
            }
            // An outgoing transition whose source is a different vertex is also dropped from this
            // vertex's list.
            if (t.getSource() != vt) {
                vt.removeOutgoing(t);
            }
        }

        // The same set is cleared and reused for the incoming side, where the check is on the
        // target.
        visitedT.clear();
        arr = (UTransition[]) vt.getIncomings().toArray(new UTransition[] {});
        for (int i = 0; i < arr.length; i++) {
            UTransition t = arr[i];
            if (visitedT.get(t) != null) {
                vt.removeIncoming(t);
            } else {
                visitedT.put(t, t);
            }
            if (t.getTarget() != vt) {
                vt.removeIncoming(t);
            }
        }
        // Always returns true, and doCorrect ignores the result.
        return true;
    }

    /**
     * Restores a missing end type of an association from its AssociationPresentation, or removes
     * the association when no presentation can supply it. Association roles return at once; they
     * are handled by repairAssociationRole.
     */
    private void repairAssociation(UAssociation assoc) {
        if (assoc instanceof UAssociationRole)
            return;

        // Only connections 0 and 1 are considered, as source and target.
        UAssociationEnd sourceEnd = assoc.getConnection(0);
        UAssociationEnd targetEnd = assoc.getConnection(1);

        if (sourceEnd == null || targetEnd == null) {
            // 両端が揃っていない関連は対象外
            return;
        }

        UClassifier sourceClass = sourceEnd.getType();
        UClassifier targetlClass = targetEnd.getType();

        AssociationPresentation ap = null;
        // ap stays null when there is no presentation or none of them is an
        // AssociationPresentation. Without ap, an association with a missing type is removed
        // below.
        if (!assoc.getPresentations().isEmpty()) {
            ap = findAssociationPresentation(assoc);
        }

        ModelDocument doc = project.doc;
        if (sourceClass == null && ap != null) {
            UModelElement source = ap.getSourcePresentation().getModel();
            UModelElement target = ap.getTargetPresentation().getModel();
            SimpleAssociationEnd sae;
            UAssociationEnd fix;
            // Connections are cleared and re-added with the same two ends in order, so any further
            // connections are dropped and the ends keep positions 0 and 1.
            assoc.removeAllConnections();
            assoc.addConnection(sourceEnd);
            assoc.addConnection(targetEnd);
            // sourceEndの型を復帰
            fix = sourceEnd;
            sae = new SimpleAssociationEnd(doc, fix);
            // The missing end takes whichever presented node is not already the other end's type.
            // For example, if targetEnd's type is the class at the source node, the restored
            // source end gets the class at the target node.
            if (targetlClass != source) {
                sae.setType((UClassifier) source);
                sae.setNamespace(source.getNamespace(), fix);
            } else {
                sae.setType((UClassifier) target);
                sae.setNamespace(target.getNamespace(), fix);
            }
            fix.setAssociation(assoc);
            // The end is added back to the document if it was missing, so later containsEntity
            // checks find it.
            if (!doc.containsEntity((StateEditable) fix))
                doc.addEntity(fix);
            System.out.println("restore invalid Association");
        } else if (targetlClass == null && ap != null) {
            // targetEndの型を復帰
            UModelElement source = ap.getSourcePresentation().getModel();
            UModelElement target = ap.getTargetPresentation().getModel();
            SimpleAssociationEnd tae;
            assoc.removeAllConnections();
            assoc.addConnection(sourceEnd);
            assoc.addConnection(targetEnd);
            tae = new SimpleAssociationEnd(doc, targetEnd);

            // Mirrors the source case: the target end gets the source node's model unless that
            // model is already the source end's type.
            if (sourceClass != source) {
                tae.setType((UClassifier) source);
                tae.setNamespace(source.getNamespace(), targetEnd);
            } else {
                tae.setType((UClassifier) target);
                tae.setNamespace(target.getNamespace(), targetEnd);
            }
            targetEnd.setAssociation(assoc);

            if (!doc.containsEntity((StateEditable) targetEnd))
                doc.addEntity(targetEnd);
            System.out.println("restore invalid Association");
        } else if (sourceClass == null || targetlClass == null) {
            // 復元不可
            if (sourceClass == null)
                new SimpleAssociationEnd(doc, targetEnd).remove();
            else
                new SimpleAssociationEnd(doc, sourceEnd).remove();
            // Reached only when one type is missing and there is no AssociationPresentation. The
            // end that still has a type (targetEnd when the source type is gone, otherwise
            // sourceEnd) was removed above, and the association follows.
            new SimpleModelElement(doc, assoc).remove();
            System.out.println("remove invalid Association");
        }
    }

    /**
     * AssociationPresentationを返します。
     * 
     * @param assoc
     * @return AssociationPresentation
     */
    private AssociationPresentation findAssociationPresentation(UAssociation assoc) {
        List pres = assoc.getPresentations();
        for (int i = 0; i < pres.size(); i++) {
            // The first AssociationPresentation in list order is used; other presentation kinds
            // are skipped.
            if (pres.get(i) instanceof AssociationPresentation) {
                return (AssociationPresentation) pres.get(i);
            }
        }
        return null;
    }

    /**
     * AssociationRoleの妥当性を確認し、名前空間と関連端の型を復帰します。<br>
     * 復帰できない場合は削除します。
     * 
     * @param ar
     */
    private void repairAssociationRole(UAssociationRole ar) {
        ModelDocument doc = project.doc;
        // A role with no presentation has nothing to restore from and is removed outright.
        if (ar.getPresentations().isEmpty()) {
            // 復元不可
            new SimpleModelElement(doc, ar).remove();
            System.out.println("remove invalid AssociationRole");
            return;
        }
        // Only a link presentation as the first entry is used for repair; any other first
        // presentation leaves the role unchanged.
        if (!(ar.getPresentations().get(0) instanceof ILinkPresentation))
            return;
        ILinkPresentation lp = (ILinkPresentation) ar.getPresentations().get(0);

        // A role with a missing end is left untouched, as in repairAssociation.
        UAssociationEndRole sourceEnd = (UAssociationEndRole) ar.getConnection(0);
        UAssociationEndRole targetEnd = (UAssociationEndRole) ar.getConnection(1);
        if (sourceEnd == null || targetEnd == null) {
            return;
        }

        UClassifier sourceClass = sourceEnd.getType();
        UClassifier targetClass = targetEnd.getType();

        UNamespace ns = ar.getNamespace();

        // :1:名前空間の復旧
        if (ns == null && lp != null) {
            // A missing namespace is taken from the source node's model, or else from the
            // target's. It may stay null, which is logged and still set.
            UModelElement source = lp.getSourcePresentation().getModel();
            UModelElement target = lp.getTargetPresentation().getModel();
            if (source != null && source.getNamespace() != null) {
                ns = source.getNamespace();
            } else if (target != null && target.getNamespace() != null) {
                ns = target.getNamespace();
            }
            if (ns == null) {
                System.out.println("namespace = null");
            }
            (new SimpleAssociationRole(doc, ar)).setNamespace(ns, ar);
        }

        if ((sourceClass == null || targetClass == null) && lp != null) {
            // AssociationEndRoleの参照復帰
            SimpleAssociationEndRole sae, tae;
            UModelElement source = lp.getSourcePresentation().getModel();
            UModelElement target = lp.getTargetPresentation().getModel();

            // Connections are rebuilt with the same two end roles, so they keep positions 0 and 1.
            UAssociationEndRole se = sourceEnd, te = targetEnd;
            ar.removeAllConnections();
            ar.addConnection(se);
            ar.addConnection(te);
            sae = new SimpleAssociationEndRole(doc, se);
            tae = new SimpleAssociationEndRole(doc, te);
            UNamespace namespace = null;

            // If targetEnd's current type is not the source node's model, the source end gets
            // source and the target end gets target; otherwise they are swapped. Both ends take
            // the namespace of the model given to the source end.
            if (targetClass != source) {
                sae.setType((UClassifier) source);
                tae.setType((UClassifier) target);
                namespace = source.getNamespace();
            } else {
                sae.setType((UClassifier) target);
                tae.setType((UClassifier) source);
                namespace = target.getNamespace();
            }
            if (namespace == null) {
                System.out.println("namespace = null");
            }
            sae.setNamespace(namespace, se);
            tae.setNamespace(namespace, te);
            se.setAssociation(ar);
            // Each end role is added back to the document if it was missing.
            if (!doc.containsEntity((StateEditable) se))
                doc.addEntity(se);
            te.setAssociation(ar);
            if (!doc.containsEntity((StateEditable) te))
                doc.addEntity(te);
            System.out.println("restore invalid AssociationRole");
        } else if (lp == null) {
            if (sourceClass == null)
                new SimpleAssociationEndRole(doc, targetEnd).remove();
            else
                new SimpleAssociationEndRole(doc, sourceEnd).remove();
            new SimpleModelElement(doc, ar).remove();
            System.out.println("remove invalid AssociationRole");
        }
    }

    /**
     * 無効なクライアント／サーバプレゼンテーションを削除します。
     * 
     * @param cp
     */
    private void removeInvalidClients(IUPresentation cp) {
        // Clients and then servers are copied to arrays because the remove calls change the lists.
        // Null entries are skipped, and only entries whose isValid is false are removed.
        UPresentation[] p = (UPresentation[]) cp.getClients().toArray(
                new UPresentation[0]);
        for (int i = 0; i < p.length; i++) {
            if (p[i] == null)
                continue;
            if (!p[i].isValid()) {
                cp.removeClient(p[i]);
            }
        }

        p = (UPresentation[]) cp.getServers().toArray(new UPresentation[0]);
        for (int i = 0; i < p.length; i++) {
            if (p[i] == null)
                continue;
            if (!p[i].isValid()) {
                cp.removeServer(p[i]);
            }
        }
    }

    /**
     * どこからも参照されていないElementOwnershipを削除します。<br>
     * 
     * @param eo
     * @throws IllegalModelTypeException
     */
    private void removeUnusedOwnership(UElementOwnership eo)
            throws IllegalModelTypeException {
        // The generalization's namespace is moved before the orphan check inspects the same
        // ownership.
        fixGeneralizationNamespace(eo);

        if (isOrphanOwnership(eo)) {
            SimpleUml su = SimpleUmlUtil.getSimpleUml(eo);
            // getSimpleUml may give no wrapper, in which case the ownership is left in place.
            if (su != null) {
                System.out.println("remove unused ElementOwnership");
                su.remove();
            }
        }
    }

    /**
     * パーティションから、ドキュメントに存在しない要素を取り除きます。
     * 
     * @param partition
     */
    private void removeInvalidPartitionContents(UPartition partition) {
        ModelDocument doc = project.doc;
        // The contents are copied first because removeContent changes the partition's list during
        // the loop.
        UModelElement[] children = (UModelElement[]) partition.getContents().toArray(new UModelElement[0]);
        for (int i = 0; i < children.length; i++) {
            UModelElement child = children[i];
            if(!doc.containsEntity((StateEditable) child)){
                partition.removeContent(child);
            }
        }
    }

    /**
     * ElementOwnershipがどのElementからも参照されていない場合、trueを返します。
     * 
     * @param eo
     * @return ElementOwnershipがどのElementからも参照されていない場合はtrue
     * @throws IllegalModelTypeException
     */
    private boolean isOrphanOwnership(UElementOwnership eo)
            throws IllegalModelTypeException {
        // :1:Namespaceからも参照されず、どのモデル要素からも参照されていない
        UNamespace ns = eo.getNamespace();
        // An ownership is orphaned when its namespace is missing, when the namespace no longer
        // lists it, when its owned element is missing, or when that element has no namespace
        // ownership.
        if (ns == null || ns.getOwnedElementOwnerships() == null) {
            return true;
        }
        if (!ns.getOwnedElementOwnerships().contains(eo)) {
            return true;
        }

        // :2:Elementからも参照されず、どのモデル要素からも参照されていない
        // Namespace->ElementOwnership->UModelElement->NamespaceOwnership(=ElementOwnership)
        UModelElement me = eo.getOwnedElement();
        // Only whether the element has some namespace ownership is checked, not whether it is this
        // eo.
        if (me == null || me.getNamespaceOwnership() == null) {
            return true;
        }
        return false;
    }

    /**
     * 名前空間がドキュメントに存在しないUGeneralizationを、サブタイプの名前空間へ移します。<br>
     * 
     * @param eo
     * @return 名前空間を付け替えた場合はtrue
     * @throws IllegalModelTypeException
     */
    private boolean fixGeneralizationNamespace(UElementOwnership eo)
            throws IllegalModelTypeException {
        UNamespace ns = eo.getNamespace();
        UModelElement me = eo.getOwnedElement();

        if (ns == null || ns.getOwnedElementOwnerships() == null) {
            return false;
        }

        // Applies only when the namespace object exists but is no longer in the document and the
        // owned element is a generalization. The generalization is moved to its subtype's
        // namespace.
        if (!project.doc.containsEntity((StateEditable) ns) && me instanceof UGeneralization) {
            UGeneralization g = (UGeneralization) me;
            SimpleModelElement sns = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(g);
            sns.setNamespace(g.getSubtype().getNamespace(), g);
            return true;
        }
        return false;
    }
}
