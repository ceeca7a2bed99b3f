package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * モデル読み込み（インポート）用のマージ方法. 要素はIDで、IDが違えば同じ種類・同じ名前で対応付ける。
 * 対応する既存要素のない要素は新規に追加される。
 */
public class ModelMergeStrategy extends ModelMergeBase {

	/**
	 * 2つの要素が同じ要素かを判断. 同じIDの要素、または同じクラスで空でない同じ名前のモデル要素を同じとみなす。
	 * プレゼンテーションはIDで比較する。
	 * 
	 * @param item1
	 *            要素1
	 * @param item2
	 *            要素2
	 * @return 同じ要素かどうか
	 */
	public boolean matches(final Object item1, final Object item2) {
		// The ID match is tried first; the name match is only a fallback for elements whose IDs
		// differ.
		if (item1 instanceof UElement && item2 instanceof UElement) {
			if (((UElement) item1).equivalentByID((UElement) item2)) {
				return true;
			}
			return this.hasSameName(item1, item2);
		}
		if (item1 instanceof IUPresentation && item2 instanceof IUPresentation) {
			// Presentations match by ID alone, never by name.
			return ((IUPresentation) item1).getId().equals(
					((IUPresentation) item2).getId());
		}
		// Anything else matches only the very same object.
		return item1 == item2;
	}

	private boolean hasSameName(final Object item1, final Object item2) {
		// Unnamed elements (relationships, ownerships...) never pair by name.
		if (!(item1 instanceof UModelElement) || !(item2 instanceof UModelElement)
				|| !item1.getClass().equals(item2.getClass())) {
			return false;
		}
		final String name = ((UModelElement) item1).getNameString();
		return name != null && name.length() > 0
				&& name.equals(((UModelElement) item2).getNameString());
	}

	/**
	 * 読み込むモデルの要素ごとに、マージの対象項目を作成する. 同じIDの既存要素がある要素は項目にしない。
	 * 同じ種類・同じフルネームで違うIDの既存要素があれば SameNameElementLink、無ければ追加される要素として
	 * RelatedItem になる。
	 * 
	 * @param store
	 *            既存のモデルデータ。
	 * @param root
	 *            追加のモデルデータ。
	 * @param idmap
	 *            既存要素のIDマップ。
	 * @param newIDs
	 *            新しいID用のハッシュマップ。
	 * @param nodeMap
	 *            ノードマップ。
	 * @param packagePath
	 *            パッケージパスのリスト。
	 * @return 処理結果の配列リスト。
	 */
	public List buildMergeList(final EntityRoot store, final EntityRoot root,
			final HashMap idmap, final HashMap newIDs, final HashMap nodeMap,
			final HashMap packagePath) {
		// Only model elements of the existing store are candidates; presentations are never paired
		// by name here.
		final List existing = new ArrayList();
		for (final Iterator it = store.entityIterator(); it.hasNext();) {
			final Object entity = it.next();
			if (entity instanceof UModelElement) {
				existing.add(entity);
			}
		}
		final List items = new ArrayList();
		for (final Iterator it = root.entityIterator(); it.hasNext();) {
			final Object entity = it.next();
			if (!(entity instanceof UModelElement)) {
				continue;
			}
			// Elements already in idmap pair by ID, so they get no item.
			if (this.lookupMapped(entity, idmap) != null) {
				continue;
			}
			// The first existing element with the same class, name and full name wins. The search
			// is linear, once for each loaded element.
			final Object counterpart = this.findSameFullName(
					(UModelElement) entity, existing);
			if (counterpart != null) {
				// The left side is the existing element, the right side the loaded one.
				items.add(new SameNameElementLink(counterpart, entity, true));
			} else {
				items.add(new RelatedItem(null, entity, false));
			}
		}
		return items;
	}

	private Object findSameFullName(final UModelElement element,
			final List candidates) {
		for (final Iterator it = candidates.iterator(); it.hasNext();) {
			final UModelElement candidate = (UModelElement) it.next();
			if (this.hasSameName(element, candidate)
					&& element.getFullName().equals(candidate.getFullName())) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * マージの前に対象項目を処理する. 既存要素と対応付いた読み込み要素は既存要素のIDを受け取る。
	 * 選択された（追加しない）読み込み専用の要素は読み込んだモデルから削除される。
	 * 
	 * @param entityStore
	 *            既存のストア
	 * @param entityRoot
	 *            読み込んだモデルのルート
	 * @param removeEntities
	 *            マージ対象の項目リスト
	 * @return 削除した要素のリスト
	 */
	public List processEntities(final EntityStore entityStore,
			final EntityRoot entityRoot, final List removeEntities) {
		final List removed = new ArrayList();
		final List frames = new ArrayList();
		// With no items, nothing is removed and the roots are left untouched.
		if (removeEntities == null) {
			return removed;
		}
		for (final Iterator it = removeEntities.iterator(); it.hasNext();) {
			final CompareItem item = (CompareItem) it.next();
			// The loaded element takes the existing element's ID, so later lookups by ID treat the
			// two as one element.
			if (item instanceof SameNameElementLink
					&& item.getLeftObject() instanceof UElement
					&& item.getRightObject() instanceof UElement) {
				((UElement) item.getRightObject()).setId(((UElement) item
						.getLeftObject()).getId());
				// A diagram merged into an existing one keeps the existing frame only.
				if (item.getRightObject() instanceof UDiagram) {
					frames.add(item.getRightObject());
				}
			} else if (item instanceof RelatedItem
					&& item.getLeftObject() == null && item.isSelected()
					&& item.getRightObject() instanceof UElement
					&& entityRoot.contains((UElement) item.getRightObject())) {
				// Only collected here; removal waits until the store works on the loaded root.
				removed.add(item.getRightObject());
			}
		}
		// The elements belong to the loaded root, so the store works on that root while they are
		// removed, then gets its own root back.
		final EntityRoot oldRoot = entityStore.getRoot();
		entityStore.setRoot(entityRoot);
		for (final Iterator it = removed.iterator(); it.hasNext();) {
			SimpleUmlUtil.getSimpleUml((UElement) it.next()).remove();
		}
		for (final Iterator it = frames.iterator(); it.hasNext();) {
			final UDiagram diagram = (UDiagram) it.next();
			final IFramePresentation frame = SimpleDiagram.getFramePresentation(diagram);
			// A diagram without a frame is left as it is.
			if (frame != null) {
				((SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram)).removePresentation(frame);
			}
		}
		entityStore.setRoot(oldRoot);
		return removed;
	}

	/**
	 * マージ元との関係を設定し直す.
	 * 
	 * @param m1
	 *            ターゲットとなる要素。
	 * @param m2
	 *            設定値の発生元。
	 * @param isMerged
	 *            マージファイルによる置き換え可能かどうか。
	 */
	public void applyMerge(final UElement m1, final UElement m2,
			final boolean isMerged) {
		SimpleUmlUtil.getSimpleUml(m1).resetMergeRelation(m2, false, isMerged);
	}

	/**
	 * マージされているかの判定. IDマップで TRUE の要素、または選択された（既存を残す）項目の読み込み側の要素は
	 * マージ済みで、既存の値を残す。
	 * 
	 * @param value
	 *            対象の要素
	 * @param idmap
	 *            idmap
	 * @param profileHolders
	 *            マージ対象の項目リスト
	 * @return マージ状態。
	 */
	public boolean isMerged(final UElement value, final HashMap idmap,
			final List profileHolders) {
		// A flag in idmap decides before any item is looked at.
		if (this.isFlaggedInMap(value, idmap)) {
			return true;
		}
		if (profileHolders == null) {
			return false;
		}
		// The first SameNameElementLink whose right side is this very object decides; objects are
		// compared by identity, not by ID.
		for (final Iterator it = profileHolders.iterator(); it.hasNext();) {
			final Object obj = it.next();
			if (obj instanceof SameNameElementLink
					&& ((CompareItem) obj).getRightObject() == value) {
				return ((CompareItem) obj).isSelected();
			}
		}
		return false;
	}
}
