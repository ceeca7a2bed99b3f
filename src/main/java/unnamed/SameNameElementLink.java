/*
 * A CompareItem for a left/right pair sharing a name but differing in id. getSurvivors gathers the
 * items that should follow this item's selection. When the two sides differ in kind, it takes the
 * items tied to the active and inactive objects. It then adds same-named items and items whose
 * objects are instances of this classifier. A placeholder exists only when the kinds differ.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SameNameElementLink extends CompareItem {

    public SameNameElementLink(Object left, Object right, boolean select) {
        super(left, right, select);
        this.label = sameNameDifferentIdLabel;
    }

    public List getSurvivors(List itemList) {
        List survivors = new ArrayList();

        // Items tied to each side are gathered only when the two sides count as different kinds.
        if (isDifferentKind()) {
            survivors.addAll(collectSurviveTogether(
                getActiveObject(), true, itemList));
            survivors.addAll(collectSurviveTogether(
                getInactiveObject(), false, itemList));
        }

        survivors.addAll(collectSameNamed(itemList));

        survivors.addAll(collectClassifierInstances(itemList));
        return survivors;
    }

    /**
     * 左右の要素が違う種類かどうかを返します。
     */
    private boolean isDifferentKind()
    {
        // 両者ともモデルである場合は、それらの ER モデルかどうかを比べる
        if (leftObject instanceof UModel && rightObject instanceof UModel) {
            SimpleModel left =
                (SimpleModel) SimpleUmlUtil.getSimpleUml((UModel) leftObject);
            SimpleModel right =
                (SimpleModel) SimpleUmlUtil.getSimpleUml((UModel) rightObject);
            // Two models count as different kinds when exactly one of them is an ER model, even
            // though both share a class.
            if (left.isERModel() != right.isERModel()) {
                return true;
            }
        }
        // モデル以外は、それらのクラスが違うかどうかを比べる
        return !leftObject.getClass().equals(rightObject.getClass())
            // AssociationClass は常に違う種類として扱う
            || (leftObject instanceof UAssociationClass);
    }

    /**
     * classifier インスタンスを比較アイテムリストから検索してリストにして返します。
     *
     * @param itemList 比較アイテムリスト
     * @return classifier インスタンスのリスト
     */
    private List collectClassifierInstances(List itemList) {
        List list = new ArrayList();

        // Only a classifier on the left can have instances to collect, so anything else yields an
        // empty list.
        if (!(leftObject instanceof UClassifier)) {
            return list;
        }

        Iterator it = itemList.iterator();
        while (it.hasNext()) {
            CompareItem item = (CompareItem) it.next();
            // Items already in this selection state are skipped, as is any item that is not a
            // ModelLinkItem or SameNameElementLink.
            if ((item.selected == selected)
                || !((item instanceof ModelLinkItem)
                    || (item instanceof SameNameElementLink))) {
                continue;
            }
            if (item.leftObject instanceof UObject) {
                List classifiers = ((UObject) item.leftObject).getAllClassifiers();
                if (classifiers != null && !classifiers.isEmpty()) {
                    // Only the first classifier of the instance is compared, and the comparison is
                    // by id.
                    if (((UClassifier) classifiers.get(0)).equivalentByID((UClassifier) leftObject)) {
                        // The flag is set before recursing, so nested scans skip this item and the
                        // recursion cannot revisit it.
                        item.selected = selected;
                        list.add(item);
                        list.addAll(item.getSurvivors(itemList));
                    }
                }
            }
        }
        return list;
    }

    public Object getPlaceholder(boolean modifiable) {
        if (isDifferentKind()) {
            return modifiable ? leftObject : rightObject;
        } else {
            // Same-kind pairs have no placeholder.
            return null;
        }
    }
}
