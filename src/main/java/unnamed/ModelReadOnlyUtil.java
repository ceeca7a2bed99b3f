/*
 * Marks model elements that come from referenced projects as read-only, and can clear that mark
 * again. applyReadOnly indexes the current project's non-package elements and presentations by id.
 * Then, for each referenced project, it reads a comma-separated id list from a tagged value on the
 * model and flags each listed element as read-only, along with a classifier's features and
 * association ends. clearReadOnly resets the flag on every element of the current project's
 * document. Both return early when the document has no read-only registry.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 読み取り専用モデルユーティリティークラス
 */
public class ModelReadOnlyUtil {

    /**
     * 現在のモデルに読み取り専用属性を設定します
     */
    public static void applyReadOnlyToCurrent() {
        applyReadOnly(AppContext.sessionManager.getCurrentProject().doc);
    }

    /**
     * モデルに読み取り専用属性を設定します.
     * @param rp プロジェクト
     */
    public static void applyReadOnly(EntityStore rp) {
        if (rp == null || !rp.hasReadOnlyRegistry()) {
            return;
        }
        final UModel umodel = ElementUtil.getModel(rp);
        if (umodel == null) {
            return;
        }
        final Hashtable hash = indexElementsById();
        //プロジェクトの数だけループ
        for (int i = 0; i < ReferredFiles.getReferencedProjectCount(); i++) {
            // Each key ends in the referenced project's index counted from 0, so the second
            // project uses suffix 1. A missing tagged value skips that project.
            String key = "jude.ref_prj.models." + String.valueOf(i);
            final UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(umodel, key);
            if (taggedValue == null) continue;
            //読み取り専用のモデルIDの配列を作成
            String ids = taggedValue.getValue().getBody();
            // A null body skips the project.
            String[] readonlyModels = ids != null ? ColorParser.splitTokens(ids, ",") : null;
            if (readonlyModels == null) {
                continue;
            }
            //プロジェクトの読取専用モデルについて
            for (int j = 0; j < readonlyModels.length; j++) {
                //Hashtableからモデルを取得
                ReadOnlyEntity entity = (ReadOnlyEntity) hash.get(readonlyModels[j]);
                // Ids with no indexed element are skipped, and that includes packages, which the
                // index leaves out.
                if (entity == null) {
                    continue;
                }
                // モデル自身に付いたタグ付き値は除外する
                if (entity instanceof UTaggedValue) {
                    // A listed tagged value owned by the model itself stays writable.
                    final Object parent = ((UTaggedValue) entity).getInvTaggedValue();
                    if (parent == umodel) {
                        continue;
                    }
                }
                entity.setReadOnly(true);
                //feature にも読み取り専用属性設定
                for (ReadOnlyEntity f : (List<ReadOnlyEntity>)collectFeatures(entity)) {
                    f.setReadOnly(true);
                }
            }
        }
    }

    private static List collectFeatures(ReadOnlyEntity entity) {
        final List list = new ArrayList();
        if (entity instanceof UClassifier) {
            final UClassifier classifier = (UClassifier) entity;
            list.addAll(classifier.getStructuralFeatures());
            list.addAll(classifier.getBehavioralFeatures());
            list.addAll(classifier.getAssociationEnds());
        }
        return list;
    }

    /**
     * Packages are left out. Elements are keyed by element id and presentations by presentation
     * id, and a later entry with a repeated id replaces the earlier one in the Hashtable.
     */
    private static Hashtable indexElementsById() {
        final Hashtable indexById = new Hashtable();
        final Iterator i = AppContext.sessionManager.getCurrentProject().doc.getRoot().entityIterator();
        while (i.hasNext()) {
            final Object o = i.next();
            if (o instanceof ReadOnlyEntity) {
                if (o instanceof UPackage) {
                    continue;
                }
                if (o instanceof UElement) {
                    final UElement e = (UElement) o;
                    indexById.put(e.getId(), o);
                } else if (o instanceof IUPresentation) {
                    final IUPresentation p = (IUPresentation) o;
                    indexById.put(p.getId(), o);
                }
            }
        }
        return indexById;
    }

    public static void clearReadOnly() {
        final ModelDocument doc = AppContext.sessionManager.getCurrentProject().doc;
        if (doc == null || !doc.hasReadOnlyRegistry()) {
            return;
        }
        // Only elements that are currently read-only get a setter call.
        for (final Object o : doc.getAllElements()) {
            if (o instanceof ReadOnlyEntity) {
                ReadOnlyEntity e = (ReadOnlyEntity) o;
                if (e.isReadOnly()) {
                    e.setReadOnly(false);
                }
            }
        }
    }

}
