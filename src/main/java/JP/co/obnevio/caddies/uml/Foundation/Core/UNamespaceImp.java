package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * Namespace のデフォルトでの実装。
 * 所有する要素は {@link UElementOwnership} のリストとして保持します。
 */
public class UNamespaceImp extends UModelElementImp implements UNamespace {

	/**
	 * Fixed serialization version; changing it makes namespaces serialized earlier unreadable.
	 */
	public static final long serialVersionUID = -2187420735167230544L;

	/**
	 * 所有権リスト。
	 */
	public List ownedElementOwnership = new ArrayList(0);

	/**
	 * 新しい名前空間を構築します。
	 */
	public UNamespaceImp() {
		super();
	}

	/**
	 * 所有権リストを返す。
	 * @return 所有権リスト。
	 */
	public List getOwnedElementOwnerships() {
		// The live list is returned, so changes made through it skip setChanged.
		return ownedElementOwnership;
	}

	/**
	 * 所有権を add する。
	 * @param ownership 所有権。
	 */
	public void addOwnedElementOwnership(UElementOwnership ownership) {
		ownedElementOwnership.add(ownership);
		// Marks the namespace changed after every add. A duplicate ownership is not rejected, so
		// the list keeps it twice.
		setChanged();
	}

	/**
	 * 所有権を remove する。
	 * @param ownership 所有権。
	 */
	public void removeOwnedElementOwnership(UElementOwnership ownership) {
		// Only the first equal ownership is removed. An absent one leaves the list as it is but
		// still marks a change.
		ownedElementOwnership.remove(ownership);
		setChanged();
	}

	/**
	 * 所有権が指す要素のリストを返す。所有権の順に並びます。
	 * @return 所有要素リスト。
	 */
	/**
	 * 所有要素どうしの名前が衝突しないことを確かめる。
	 * 
	 * @exception UMLSemanticsException 同じ名前空間に同名の要素がある。
	 */
	public void ensureWellFormed() {
		super.ensureWellFormed();
		List elements = getAllOwnedElements();
		// Every ordered pair is checked, so each pair of names is compared twice: 3 elements give
		// 6 ensureName calls.
		for (int i = 0; i < elements.size(); i++) {
			UModelElement element = (UModelElement) elements.get(i);
			for (int j = 0; j < elements.size(); j++) {
				if (i != j) {
					element.ensureName((UModelElement) elements.get(j));
				}
			}
		}
	}

	/**
	 * The owned elements are merged with their namespace (ModelMergeBase). Parameters, which
	 * their operation's namespace owns, are merged with their operation
	 * (SimpleOperation.resetMergeRelation), not a second time as a pair of their own.
	 */
	public List getMergeSubset() {
		List subset = super.getMergeSubset();
		for (Object element : getAllOwnedElements()) {
			if (!(element instanceof UParameter)) {
				subset.add(element);
			}
		}
		return subset;
	}

	public List getAllOwnedElements() {
		// A new list is built on each call, so changing it does not touch the ownerships.
		List elements = new ArrayList(ownedElementOwnership.size());
		for (UElementOwnership ownership : (List<UElementOwnership>) ownedElementOwnership) {
			UModelElement element = ownership.getOwnedElement();
			// Ownerships without an owned element are skipped, so the result can be shorter than
			// the ownership list.
			if (element != null) {
				elements.add(element);
			}
		}
		return elements;
	}

	/**
	 * 指定された名前の所有要素のリストを返す。
	 * @param name 名前。
	 * @return 名前が等しい所有要素リスト。
	 */
	public List getOwnedElements(UName name) {
		List elements = new ArrayList();
		for (UModelElement element : (List<UModelElement>) getAllOwnedElements()) {
			if (element.hasName(name)) {
				elements.add(element);
			}
		}
		return elements;
	}

	/**
	 * 状態をテーブルに保存する。
	 */
	public void storeState(Hashtable table) {
		super.storeState(table);
		// A null list is not stored, and restoreState then keeps the current list.
		if (ownedElementOwnership != null) {
			table.put("o11", ColorParser.copyList(ownedElementOwnership));
		}
	}

	/**
	 * storeStateで保存した状態をテーブルから復元する。
	 */
	public void restoreState(Hashtable table) {
		List list = (List) table.get("o11");
		if (list != null) {
			// The own list is restored before super.restoreState, the reverse of the order
			// storeState uses.
			ownedElementOwnership = ColorParser.copyList(list);
		}
		super.restoreState(table);
	}

	/**
	 * 複製を作成する。所有権は複製されます。
	 */
	public Object clone() {
		UNamespaceImp namespace = (UNamespaceImp) super.clone();
		namespace.ownedElementOwnership = IconLoader.cloneObservables(ownedElementOwnership);
		return namespace;
	}

	/**
	 * マージ用のクローンを作成する。クローンは要素を所有しない。
	 */
	public Object mergeClone() {
		UNamespaceImp namespace = (UNamespaceImp) super.mergeClone();
		namespace.ownedElementOwnership = new ArrayList(0);
		return namespace;
	}

	/**
	 * Without nameSpaceRefFlag the ownerships are followed down to the owned elements; with it
	 * only the superclass contribution remains.
	 */
	public List getSurviveTogetherElements(boolean nameSpaceRefFlag, List surviveElements) {
		super.getSurviveTogetherElements(nameSpaceRefFlag, surviveElements);
		if (!nameSpaceRefFlag) {
			addSubElementsIntoSurviveTogetherElements(nameSpaceRefFlag, surviveElements,
					ownedElementOwnership);
		}
		return surviveElements;
	}

	/**
	 * XMI の出力対象に所有権を加える。
	 */
	public List getXMISubset() {
		List subset = super.getXMISubset();
		// The ownerships themselves are added, not the elements they own.
		subset.addAll(ownedElementOwnership);
		return subset;
	}
}
