/*
 * Moves a set of features into a target classifier inside one transaction, then reorders them
 * around a drop position. execute first regroups the given features by owning classifier, each
 * group in that owner's own feature order. It then picks a target feature from the 1-based index
 * and gives every feature except the target the new namespace. When all features are ER attributes
 * it rebuilds their key relations, and finally it reorders them around the target. presentation,
 * features, index and primaryKey are set through the setters before execute, which replaces the
 * features field with the regrouped list.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * Command for moving features into a classifier and reordering them.
 */
public class MoveFeaturePatternCommand extends BaseCommand {

    /** The target classifier presentation. */
    private IRectPresentation presentation;

    /** The list of features to be moved. */
    private List features;

    /** The 1-based position of the target feature. */
    private int index;

    /**
     * 主キーへドロップするか否か.
     */
    private boolean primaryKey;


    /**
     * フィーチャの移動を実行する。
     */
    public void execute() {

        // プロジェクトを取得。
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        // Without a current project nothing is done and no transaction is opened.
        if (doc == null) {
            return;
        }

        // 移動フィーチャがなければ終了。
        if ((features == null) || features.isEmpty()) {
            return;
        }

        // ターゲットの確認。
        if ((presentation == null)
                || !(presentation.getModel() instanceof UClassifier)) {
            // Only drops onto a presentation whose model is a UClassifier are handled; anything
            // else ends the command silently.
            return;
        }
        UClassifier classifier = (UClassifier) presentation.getModel();

        // 移動するフィーチャの所属するパターンフィーチャの確定。
        features = collectPatternFeatures(features);

        // The inner handlers report and roll back for the three listed exception types; any other
        // exception passes to the outer handler, which only reports it.
        try {
            try {
                // トランザクション開始。
                if (useTransaction) doc.startTransaction();

                // 移動のためのフィーチャを取得。
                UFeature target = findTargetFeature();

                // パターンに含まれるフィーチャを順次移動。
                // ターゲット以外。
                moveFeaturesToNamespace(classifier, target);

                // 属性のみの場合属性の関連を再設定。
                if (allERAttributes()) {
                    // Called only when every feature is an ER attribute, so the casts inside
                    // updateEntityAttributes cannot fail on a non-attribute.
                    updateEntityAttributes();
                }

                // Runs after all namespace and key changes and before the reordering step.
                classifier.ensureWellFormed();

                // パターングループごとフィーチャの順番を変更。
                changeFeatureOrder(doc, classifier, target);

                // トランザクションをコミット。
                if (useTransaction) doc.commitTransaction();
            } catch (UMLSemanticsException e) {
                // The exception category key passed to the error view differs per exception type:
                // "uml" here, "er" for ER failures.
                MessageView.showError("uml", e.getMessage());
                // トランザクションをロールバック。
                if (useTransaction) doc.rollbackTransaction();
            } catch (ERException e) {
                MessageView.showError("er", e.getMessage());
                // トランザクションをロールバック。
                if (useTransaction) doc.rollbackTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                // トランザクションをロールバック。
                if (useTransaction) doc.rollbackTransaction();
            } finally {
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * パターンフィーチャの取得。
     * @return パターンフィーチャリスト。
     */
    private List collectPatternFeatures(List features) {
        // Owner groups come from a HashSet, so their order is not fixed, but within a group the
        // order is the owner's: structural features, then behavioral ones. Example: input [op1,
        // attrB, attrA] owned by C with attributes [attrA, attrB] and operations [op1] becomes
        // [attrA, attrB, op1]. A feature listed twice appears once, and one absent from its
        // owner's lists is dropped.
        List pFeatures = new ArrayList();
        for (Iterator o = ownersOf(features).iterator(); o.hasNext();) {
            UClassifier owner = (UClassifier) o.next();
            pFeatures.addAll(featuresInList(owner, features));
        }
        return pFeatures;
    }

    private Collection ownersOf(List features) {
        // The set keeps each owner once even when several features share it.
        Collection owners = new HashSet();
        for (Iterator i = features.iterator(); i.hasNext();) {
            UFeature feature = (UFeature) i.next();
            owners.add(feature.getOwner());
        }
        return owners;
    }

    private List featuresInList(UClassifier owner, List list) {
        List features = new ArrayList();
        // Structural features go before behavioral ones, which fixes the order of the filtered
        // result.
        features.addAll(owner.getStructuralFeatures());
        features.addAll(owner.getBehavioralFeatures());
        List contained = new ArrayList();
        for (Iterator e = features.iterator(); e.hasNext();) {
            UFeature f = (UFeature) e.next();
            if (list.contains(f)) {
                contained.add(f);
            }
        }
        return contained;
    }

    private void moveFeaturesToNamespace(UClassifier classifier,
            UFeature target) {

        // The target feature is skipped because it stays put and serves as the anchor for the
        // reordering step.
        for (int i = 0; i < features.size(); i++) {
            UFeature feature = (UFeature) features.get(i);
            if (feature != target) {
                SimpleModelElement element
                        = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(feature);
                element.setNamespace(classifier, feature);
            }
        }
    }

    /**
     * 属性を移動した際の関連の変更。
     */
    private void updateEntityAttributes() {

        // 移動に伴う関連を削除。
        for (int i = 0; i < features.size(); i++) {
            // First pass: every moved attribute drops its relations before any key flag changes.
            ERAttribute attribute = (ERAttribute) features.get(i);
            SimpleERAttribute attr
                    = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(attribute);
            attr.removeMoveFeatureRelations();
        }


        for (int i = 0; i < features.size(); i++) {
            ERAttribute attribute = (ERAttribute) features.get(i);
            SimpleERAttribute attr
                    = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(attribute);
            // At entity level the key flags are left untouched; otherwise every attribute gets the
            // primaryKey flag of the drop.
            if (!((IEREntityPresentation) presentation).isEntityLevel()) {
                if (primaryKey) {
                    attr.setPrimaryKey(true);
                } else {
                    attr.setPrimaryKey(false);
                }
            }
        }

        // 属性を追加した際の関連再構築。
        for (int i = 0; i < features.size(); i++) {
            ERAttribute attribute = (ERAttribute) features.get(i);
            SimpleERAttribute attr
                    = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(attribute);
            // Foreign keys are adjusted only after all key flags are set, so each call sees the
            // final flags of every moved attribute.
            attr.adjustFKs();
        }
    }

    /**
     * 移動フィーチャがすべてERの属性か否か。
     */
    private boolean allERAttributes() {
        // An empty list yields true, though execute never gets here with one.
        for (Iterator i = features.iterator(); i.hasNext();) {
            Object obj = i.next();
            if (!(obj instanceof ERAttribute)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the target feature.
     * @return The target feature; null if not found.
     */
    private UFeature findTargetFeature() {
        // ER presentations at entity level, and plain classifiers whose features mix attributes
        // and operations, yield null.
        UFeature target = null;
        if (presentation instanceof IEREntityPresentation) {
            // The model is assumed to be an EREntity whenever the presentation is an ER entity
            // presentation.
            EREntity entity = (EREntity) presentation.getModel();
            if (!((IEREntityPresentation) presentation).isEntityLevel()) {
                if (primaryKey) {
                    // Primary-key drops count the index among primary keys only, other drops among
                    // the non-key attributes.
                    target = featureAtIndex(entity, entity.getPrimaryKeys());
                } else {
                    target = featureAtIndex(entity, entity.getNonPrimaryKeys());
                }
            }
        } else {
            UClassifier classifier = (UClassifier) presentation.getModel();
            if (IconLoader.allAttributes(features)) {
                target = featureAtIndex(classifier,
                        classifier.getStructuralFeatures());
            } else if (IconLoader.allOperations(features)) {
                target = featureAtIndex(classifier,
                        classifier.getBehavioralFeatures());
            }
        }
        return target;
    }

    /**
     * Returns the feature at the index in the specified model.
     * @param classifier The classifier model.
     * @param allFeatures All the features in the classifier.
     * @return The feature; null if not found.
     */
    private UFeature featureAtIndex(UClassifier classifier,
            List allFeatures) {

        // Converts the 1-based index to 0-based. Example: index 3 with two features gives i = 2,
        // out of range, so null; index 0 gives -1, also null.
        int i = index - 1;
        if ((i >= 0) && (i < allFeatures.size())) {
            return (UFeature) allFeatures.get(i);
        } else {
            return null;
        }
    }

    /*
     * パターングループごとフィーチャの順番を変更。
     */
    private void changeFeatureOrder(EntityStore doc,
            UClassifier classifier,
            UFeature target) {

        // Entity-level ER views keep the existing order.
        if ((presentation instanceof IEREntityPresentation)
                && ((IEREntityPresentation) presentation).isEntityLevel()) {

            return;
        }

        // A null target with a mixed set of features skips reordering; a null target with a single
        // kind still goes on with a null anchor.
        if ((target == null)
                && !(IconLoader.allAttributes(features)
                        || IconLoader.allOperations(features)
                        || allERAttributes())) {

            // 属性・操作・ERの属性をまとめて移動する場合は順番を変えない。
            return;
        }

        SimpleClassifier simpleClassifier
                = new SimpleClassifier(doc, classifier);
        // The reorder is done through a SimpleClassifier bound to the project, anchored on the
        // target.
        simpleClassifier.changeFeatureOrder(target, features);
    }

    /**
     * Sets the list of features to be moved.
     * @param features The list of features.
     */
    public void setFeatures(List features) {
        // Only the reference is kept; execute later swaps in a new regrouped list, so the caller's
        // list is not modified by it.
        this.features = features;
    }

    /**
     * Sets the target classifier presentation.
     * @param presentation The target classifier presentation.
     */
    public void setPresentation(IRectPresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * Sets the 1-based position of the target feature.
     * @param index The 1-based position of the target feature.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 主キーへドロップするか否かを制御。
     * @param primaryKey
     */
    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }
}
