/*
 * Merges generalization arrows into shared group presentations, one per parent. apply takes the
 * given list or loads it from the active editor's selection, checks that ER subtype relationships
 * in it agree, and groups the arrows by supertype presentation, or first reparents them all to the
 * first arrow's supertype. For each group it either creates a new group presentation on the
 * diagram or reuses an existing shared one and adds the missing members, then copies the first
 * line color found to every member. Groups touched are kept for getGroups.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationException;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ArrowStyleUtil;
import unnamed.Paint;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.PresentationRef;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.HyperlinkHolder;

/**
 * アローを共有するコマンドクラス。
 */
public class SharedStyleCommand extends CreateGeneralizationCommand {

    // 入力
    private List generalizations = null;
    /**
     * When true, every generalization after the first is reparented, in the model and in its
     * presentation, to the first one's supertype before grouping.
     */
    private boolean useSingleSupertype = false;
    private UDiagram diagram;
    /**
     * Collects groups over every apply call on this instance; getGroups hands out this same list.
     */
    private List groups = new ArrayList();

    /**
     * 対象の汎化プレゼンテーションのリストを指定する。
     */
    public void setGeneralizations(List generalizations) {
        this.generalizations = generalizations;
    }

    /**
     * 対象のダイアグラムを指定する。
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * 先頭要素の親をすべての汎化の親にするかどうかを指定する。
     */
    public void setUseSingleSupertype(boolean useSingleSupertype) {
        this.useSingleSupertype = useSingleSupertype;
    }

    /**
     * コマンドを実行する。
     */
    public void apply() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        try {
            // Loading the selection also replaces diagram with the active editor's diagram,
            // overriding any setDiagram value.
            if (generalizations == null) {
                loadSelection();
            }
            // An empty list returns before validation and before any transaction.
            if (generalizations.size() == 0) return;
            // validateSelection shows its own error message, so the command just stops here
            // without starting a transaction.
            if (!validateSelection()) {
                return;
            }

            try {
                // useTransaction comes from the parent class; the rollbacks below run whether or
                // not this method started the transaction.
                if (useTransaction)
                    doc.startTransaction();


                // 親ごとにグルーピングする。
                Iterator ite = groupByParent();
                while (ite.hasNext()) {
                    List children = (List) ite.next();
                    // shared holds each distinct existing group that any child already belongs to,
                    // in child order.
                    List shared = collectSharedGroups(children);
                    if (shared.size() == 0) {
                        // 共有のものはない
                        // →まとめて新規に groupPresentation 作成
                        IGeneralizationGroupPresentation groupPresentation =
                                new GeneralizationGroupPresentation();
                        if (!groups.contains(groupPresentation)) {
                            groups.add(groupPresentation);
                        }
                        // プレゼンテーションを追加。
                        SimpleDiagram diagram = new SimpleDiagram(doc, this.diagram);
                        // The new group is placed on a SimpleDiagram wrapping the target diagram,
                        // so the target diagram must be set by now.
                        diagram.addPresentation(groupPresentation, null);
                        // アローは常に最前面へ
                        groupPresentation.setDepth(Integer.MAX_VALUE);
                        doc.addEntity(groupPresentation);
                        // The bundling point is computed from the member arrows by the inherited
                        // calcBundledPoint before any of them is added to the group.
                        groupPresentation.setBundledPoint(calcBundledPoint(children));
                        for (int i = 0; i < children.size(); i++) {
                            IGeneralizationPresentation actionPresentation =
                                    (IGeneralizationPresentation) children.get(i);
                            // A failure while adding any child rolls back the whole transaction,
                            // including groups created for earlier parents.
                            addToGroup(groupPresentation, actionPresentation);
                        }


                    } else {
                        // 共有のものはある
                        IGeneralizationGroupPresentation groupPresentation =
                                (IGeneralizationGroupPresentation) shared.get(0);
                        if (!groups.contains(groupPresentation)) {
                            groups.add(groupPresentation);
                        }
                        // まだ共有していないものがあったら共有する
                        for (int i = 0; i < children.size(); i++) {
                            IGeneralizationPresentation actionPresentation =
                                    (IGeneralizationPresentation) children.get(i);
                            if (!groupPresentation.
                                    contains(actionPresentation)) {
                                addToGroup(groupPresentation, actionPresentation);
                            }
                        }
                    }
                    // 外見のスタイルを流用する。
                    Paint paint = findExistingStyle(children);
                    applyStyle(children, paint);
                }

                if (useTransaction) {
                    doc.commitTransaction();
                }
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            } catch (UMLSemanticsException sema) {
                MessageView.showError("uml", sema.getMessage());
                doc.rollbackTransaction();
            } catch (IllegalModelTypeException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            } catch (PresentationException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * このコマンドが操作したグループを返す。
     */
    public List getGroups() {
        return groups;
    }

    /**
     * 選択オブジェクトから、既存のスタイルを見つけて返す。
     *
     * @param selected 汎化プレゼンテーションのリスト
     * @return 見つかったスタイル。なければ null
     */
    private Paint findExistingStyle(List selected) {
        for (Iterator ite = selected.iterator(); ite.hasNext(); ) {
            IGeneralizationPresentation presentation = (IGeneralizationPresentation) ite.next();
            if (ArrowStyleUtil.getLineColor((HyperlinkHolder) presentation) != null) {
                return ArrowStyleUtil.getLineColor((HyperlinkHolder) presentation);
            }
        }
        return null;
    }

    /**
     * スタイルを各汎化プレゼンテーションに適用する。
     *
     * @param selected 汎化プレゼンテーションのリスト
     * @param paint    適用するスタイル。null の場合は何もしない
     */
    private void applyStyle(List selected, Paint paint) {
        if (paint == null) {
            return;
        }
        for (Iterator ite = selected.iterator(); ite.hasNext(); ) {
            IGeneralizationPresentation presentation = (IGeneralizationPresentation) ite.next();
            ArrowStyleUtil.setLineColor(presentation, paint);
        }
    }

    /**
     * 群に汎化プレゼンテーションを追加する。
     *
     * @param groupPresentation グループプレゼンテーション
     * @param generalizationPresentation 追加する汎化プレゼンテーション
     */
    private static void addToGroup(IGeneralizationGroupPresentation groupPresentation,
                                   IGeneralizationPresentation generalizationPresentation)
            throws PresentationException {
        // Both ends are checked with ensureWellFormed before the group changes, so a thrown
        // exception leaves the group untouched.
        UGeneralization generalization = (UGeneralization) generalizationPresentation.getModel();
        generalization.getSubtype().ensureWellFormed();
        generalization.getSupertype().ensureWellFormed();
        groupPresentation.add(generalizationPresentation);
    }

    /**
     * 汎化を親ごとにグルーピングする。
     *
     * @return グルーピングした結果
     */
    private Iterator groupByParent() {
        // 親ごとにグルーピングする。
        // キーは親要素 (UGeneralizableElement) または親プレゼンテーション
        // 値は List
        Map mapParentToGeneralizations = new HashMap();
        // This branch yields a single list keyed by the supertype element; the other branch keys
        // by super presentation, so parents P, Q, P for g1, g2, g3 give [g1, g3] and [g2], in
        // HashMap order rather than selection order.
        if (useSingleSupertype) {
            IGeneralizationPresentation p = (IGeneralizationPresentation) generalizations.get(0);
            IUPresentation parent = p.getSuperPresentation();
            UGeneralizableElement elem = ((UGeneralization) p.getModel()).getSupertype();
            List list = new ArrayList();
            list.add(p);
            for (int i = 1; i < generalizations.size(); i++) {
                p = (IGeneralizationPresentation) generalizations.get(i);
                list.add(p);
                ((SimpleGeneralization)
                        SimpleUmlUtil.getSimpleUml((UGeneralization) p.getModel())).
                        setParent(elem);
                // The presentation's source moves to the first arrow's parent presentation to
                // match the model change; the first arrow itself is left as it is.
                p.setSourcePresentation(parent);
            }
            mapParentToGeneralizations.put(elem, list);
        } else {
            for (int i = 0; i < generalizations.size(); i++) {
                IGeneralizationPresentation p =
                        (IGeneralizationPresentation) generalizations.get(i);
                // Lists are looked up by super presentation, so arrows drawn from different
                // presentations of the same element end up in separate groups.
                Object list = mapParentToGeneralizations.get(p.getSuperPresentation());
                if (list == null) {
                    list = new ArrayList();
                    ((List) list).add(p);
                    mapParentToGeneralizations.put(p.getSuperPresentation(), list);
                } else {
                    ((List) list).add(p);
                }
            }
        }
        return mapParentToGeneralizations.values().iterator();
    }

    /**
     * 現在の選択から対象のダイアグラムと汎化プレゼンテーションを取得する。
     */
    private void loadSelection() {
        DiagramEditorView diagram =
                AppContext.sessionManager.getActiveDiagramEditor();
        // An active diagram editor is required; every selected object is treated as a
        // PresentationRef, and presentations that are not generalizations are dropped.
        this.diagram = diagram.getDiagram2();
        Object[] objects = diagram.getSelectedObjects();
        generalizations = new ArrayList();
        for (int i = 0; i < objects.length; i++) {
            IUPresentation p = ((PresentationRef) objects[i]).getPresentation();
            if (p instanceof IGeneralizationPresentation) {
                generalizations.add(p);
            }
        }
    }

    private static List collectSharedGroups(List children) {
        List shared = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            IGeneralizationPresentation actionPresentation =
                    (IGeneralizationPresentation) children.get(i);
            // Each shared child contributes its group once, so several children in one group yield
            // a single entry.
            if (actionPresentation.isShared()) {
                IGeneralizationGroupPresentation groupPresentation =
                        actionPresentation.getSharedGroup();
                if (!shared.contains(groupPresentation)) {
                    shared.add(groupPresentation);
                }
            }
        }
        return shared;
    }

    private boolean validateSelection() {
        // The first ER subtype presentation becomes the reference and each one is compared to it,
        // the first against itself; plain generalizations are not checked.
        IERSubtypeRelationshipPresentation base = null;
        for (int i = 0; i < generalizations.size(); i++) {
            IGeneralizationPresentation presentation = (IGeneralizationPresentation)
                    generalizations.get(i);
            if (presentation instanceof IERSubtypeRelationshipPresentation) {
                if (base == null) {
                    base = (IERSubtypeRelationshipPresentation) presentation;
                }
                if (!isCompatibleSubtype(base, (IERSubtypeRelationshipPresentation) presentation)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isCompatibleSubtype(IERSubtypeRelationshipPresentation result,
                                        IERSubtypeRelationshipPresentation object) {
        ERSubtypeRelationship r = (ERSubtypeRelationship) result.getModel();
        ERSubtypeRelationship o = (ERSubtypeRelationship) object.getModel();
        // The conclusive flag must match and the discriminator attributes must be the same object,
        // since != compares references; each failure shows its message and rejects the selection.
        if (r.isConclusive() != o.isConclusive()) {
            MessageView.showError("er", "different_er_subtype_type_error.message");
            return false;
        }
        if (r.getDiscriminatorAttribute() != o.getDiscriminatorAttribute()) {
            MessageView.showError("er", "different_er_subtype_discriminator_error.message");
            return false;
        }
        return true;
    }
}
