package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Present Class and Relationship's link.
 */
public class ElementLink extends CompareItem {

    /**
     * Constructs for element link.
     * 
     * @param newElement
     * @param oldElement
     */
    public ElementLink(Object newElement, Object oldElement) {
        // Newly built links default to the new side; use the three-argument form to start on the
        // old side.
        this(newElement, oldElement, true);
    }

    /**
     * Constructs for element link.
     * 
     * @param newElement
     * @param oldElement
     * @param isNew
     */
    public ElementLink(Object newElement, Object oldElement, boolean isNew) {
        super(newElement, oldElement, isNew);
        // Every link shares this label, so filterByFlag and collectElements only match other
        // ElementLink items by label equality.
        this.label = differentNamespaceLabel;
    }

    /** {@inheritDoc} */
    public List getSurvivors(List allItems) {
        // Results from the base class, same-named items, owned links and conflicts are
        // concatenated without removing duplicates, so one item can appear more than once.
        List list = new ArrayList();
        list.addAll(super.getSurvivors(allItems));
        list.addAll(collectSameNamed(allItems));
        list.addAll(collectOwnedLinks(allItems));
        list.addAll(collectConflicts(allItems));
        return list;
    }

    /**
     * Returns list of owned ElementLinks.<br>
     * オーナーエレメントとの接続がすでに選択状態になっているかどうかを判別
     * 
     * @param allItems the list of all items.
     * @return list of owned ElementLinks.
     */
    public List collectOwnedLinks(List allItems) {
        List list = new ArrayList();
        // An empty relation list means no other link can be tied to this one, so the scan over all
        // items is skipped.
        List relations = getRelatedElements(getActiveObject());
        if (relations.isEmpty()) {
            return list;
        }
        for (Iterator iter = allItems.iterator(); iter.hasNext();) {
            CompareItem item = (CompareItem) iter.next();

            // 既に選択されているものは処理しない
            if (item.selected == selected) {
                continue;
            }
            // ElementLink 以外は処理しない
            if (!(item instanceof ElementLink)) {
                continue;
            }

            // 関連モデルに含まれる場合、このリンクを選択状態へ変更
            // また、関連する他のリンクを選択状態へ変更（再帰的に処理する）
            Object otherObject = item.getInactiveObject();
            // Ownership wrappers are unwrapped so the owned element can be compared with the
            // relations, which hold bare elements.
            if (otherObject instanceof UElementOwnership) {
                otherObject = ((UElementOwnership) otherObject).getOwnedElement();
            }
            if (relations.contains(otherObject)) {
                item.setSelected(selected);
                list.add(item);
                // The recursion pulls in links related to the newly selected item, so choosing one
                // side of an association also carries its ends and classifiers.
                list.addAll(item.getSurvivors(allItems));
            }
        }
        return list;
    }

    /**
     * Returns other elements related to specified parameter.
     * 
     * @param obj the specified UML element.
     * @return a list of related UML element.
     */
    private List getRelatedElements(Object obj) {
        List relations = new ArrayList();
        // An ownership is resolved to its owned element before the type checks; any other type
        // yields an empty list.
        if (obj instanceof UElementOwnership) {
            obj = ((UElementOwnership) obj).getOwnedElement();
        }
        if (obj instanceof UClassifier) {
            UClassifier classifier = (UClassifier) obj;
            for (Iterator i = classifier.getAssociationEnds().iterator(); i.hasNext();) {
                UAssociationEnd end = (UAssociationEnd) i.next();
                // Only ends in the classifier's own namespace count, and the association is added
                // only when it shares that namespace too.
                if (end.getNamespace() == classifier.getNamespace()) {
                    relations.add(end);
                    if (end.getAssociation().getNamespace() == classifier.getNamespace()) {
                        relations.add(end.getAssociation());
                    }
                }
            }
        } else if (obj instanceof UAssociation) {
            UAssociation association = (UAssociation) obj;
            for (Iterator iter = association.getConnections().iterator(); iter.hasNext();) {
                UAssociationEnd end = (UAssociationEnd) iter.next();
                if (end.getNamespace() == association.getNamespace()) {
                    relations.add(end);
                    // The end's type is added with the end, so selecting an association also
                    // reaches the classifiers at each end.
                    relations.add(end.getType());
                }
            }
        } else if (obj instanceof UAssociationEnd) {
            UAssociationEnd end = (UAssociationEnd) obj;
            UClassifier classifier = end.getType();
            // The classifier and association are linked to the end only when they share its
            // namespace; if getType returns null this line throws.
            if (classifier.getNamespace() == end.getNamespace()) {
                relations.add(classifier);
                if (end.getAssociation().getNamespace() == end.getNamespace()) {
                    relations.add(end.getAssociation());
                }
            }
        }
        return relations;
    }

    /**
     * Returns list of conflict.<br>
     * 変更されたエレメントに対して、cancelされたエレメントが所属している
     * Namespaceが競合しているかどうかを判別
     * 
     * @param allItems the list of all items.
     * @return list of conflict.
     */
    private List collectConflicts(List allItems) {
        List list = new ArrayList();

        // cancelされたモデルのみ処理する
        List filteredList = filterByFlag(!selected, allItems);

        // Only same-labelled items in the opposite selection state are scanned, so the check below
        // can only skip items whose state already changed during recursion.
        for (Iterator iterator = filteredList.iterator(); iterator.hasNext();) {
            CompareItem item = (CompareItem) iterator.next();

            // 既に選択されているものは処理しない
            if (item.selected == selected) {
                continue;
            }

            // 両方が ElementOwnership の場合のみ処理する
            if (leftObject instanceof UElementOwnership && rightObject instanceof UElementOwnership) {
                // 変更のあったエレメントと、競合があるかどうかをチェック
                UElementOwnership eo = (UElementOwnership) getActiveObject();

                // 競合が発生していたらcancelされたモデルを選択状態へ変更
                // また、そのモデルに関連する他のモデルも選択状態へ変更（再帰的に処理する）
                if (eo.isConflict(collectElements(selected, allItems))) {
                    item.setSelected(selected);
                    list.add(item);
                    list.addAll(item.getSurvivors(allItems));
                }
            }
        }
        return list;
    }

    /**
     * Get a filtered list of the specified flag.
     * 
     * @param flag the filter flag.
     * @param list the list to filter.
     * @return filtered list.
     */
    private List filterByFlag(boolean flag, List list) {
        List newList = new ArrayList();

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            CompareItem item = (CompareItem) iterator.next();

            // Both the label and the selected flag must match; items with other labels are left
            // out.
            if (item.getLabel().equals(this.getLabel()) && item.selected == flag) {
                newList.add(item);
            }
        }
        return newList;
    }

    /**
     * Get elements from the specified compare items.
     * 
     * @param flag the flag. The value is true or false.
     * @param list the compare items.
     * @return a list of elements.
     */
    private List collectElements(boolean flag, List list) {
        List elements = new ArrayList();

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            CompareItem item = (CompareItem) iterator.next();

            if (item.getLabel().equals(this.getLabel()) && item.selected == flag) {
                // Selected items give their left object and unselected ones their right object;
                // the cast fails if that side is not a UElement.
                elements.add(flag ? (UElement) item.leftObject : (UElement) item.rightObject);
            }
        }
        return elements;
    }

    /** {@inheritDoc} */
    public Object getPlaceholder(boolean isNew) {
        // The placeholder is the left element on the new side and the right one otherwise,
        // unwrapped when it is an ownership.
        UElement criterion = isNew ? (UElement) leftObject : (UElement) rightObject;

        if (criterion instanceof UElementOwnership) {
            return ((UElementOwnership) criterion).getOwnedElement();
        }
        return criterion;
    }
}
