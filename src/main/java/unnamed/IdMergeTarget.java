package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * UUIDに基づくマージで、マージする要素をIDで限定するマージ方法.
 * 指定された要素（ID）とその中に含まれる要素だけがマージの対象になる。
 * updateモードでない場合、参照元から無くなった要素も現在のモデルから削除しない。
 */
public class IdMergeTarget extends MergeConflictDetector {

  /** マージするエレメント(ID)のコレクション. null の場合は全要素が対象. */
  private Collection elements;

  /** updateモード. */
  private boolean updateMode;

  /**
   * マージするエレメントを設定します。
   * @param elements マージするエレメント(ID)のコレクション
   */
  public void setElements(Collection elements) {
    this.elements = elements;
  }

  /**
   * updateモードを設定する。
   * @param updateMode updateモード
   */
  public void setUpdateMode(boolean updateMode) {
    this.updateMode = updateMode;
  }

  /**
   * Elements outside the set ones are never merge targets. Without set elements the map is the
   * one of the superclass.
   */
  public HashMap createIdMap(EntityRoot uprj_base, EntityRoot uprj_merge, HashMap idMap, List conflicts) {
    HashMap rootElementMap = super.createIdMap(uprj_base, uprj_merge, idMap, conflicts);
    // Without set elements, every element stays a merge target as the superclass decided.
    if (elements == null) {
      return rootElementMap;
    }
    for (Iterator iter = uprj_base.entityIterator(); iter.hasNext();) {
      Object element = iter.next();
      String id = null;
      UElement owner = null;
      // A presentation is judged by its diagram and a model element by itself. Other entities have
      // no id and keep their entry.
      if (element instanceof IUPresentation) {
        id = ((IUPresentation) element).getId();
        owner = ((IUPresentation) element).getDiagram();
      } else if (element instanceof UElement) {
        id = ((UElement) element).getId();
        owner = (UElement) element;
      }
      if (id != null && !isInElements(owner)) {
        // FALSE overrides any superclass entry for this id, so the element is not merged.
        rootElementMap.put(id, Boolean.FALSE);
      }
    }
    return rootElementMap;
  }

  /**
   * An element belongs to the set ones when its id, or the id of one of its namespaces, is set.
   */
  private boolean isInElements(UElement element) {
    // Walks up the namespaces. A null owner, such as a presentation without a diagram, is never in
    // the set.
    for (UElement ns = element; ns != null; ns = ns.getXMINamespace()) {
      if (elements.contains(ns.getId())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Outside update mode, elements that exist only in the current model are kept: their items are
   * selected and not active, so neither the conflict table nor the user changes them.
   */
  public List buildMergeList(
    EntityRoot uprj_base,
    EntityRoot uprj_merge,
    HashMap rootMap,
    HashMap heavyIdMap,
    HashMap idMap,
    HashMap merge_target_map) {
    List conflictList = super.buildMergeList(uprj_base, uprj_merge, rootMap, heavyIdMap, idMap, merge_target_map);
    // In update mode the superclass list is returned unchanged, so elements gone from the merged
    // model are removed.
    if (updateMode) {
      return conflictList;
    }
    for (Iterator iter = conflictList.iterator(); iter.hasNext();) {
      CompareItem item = (CompareItem) iter.next();
      // The item is only on the left side, with nothing on the right.
      if (item instanceof RelatedItem && item.getLeftObject() != null && item.getRightObject() == null) {
        item.setSelected(true);
        item.setActive(false);
      }
    }
    return conflictList;
  }
}
