package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UCallConcurrencyKind;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * オペレーションを扱うクラスです。
 * 
 */
public class UOperationImp extends UBehavioralFeatureImp implements UOperation {

	public static final long serialVersionUID = -5802196447391858620L;

	/**
	 * A new operation is sequential and is neither root, leaf nor abstract.
	 */
	public UCallConcurrencyKind concurrency = UCallConcurrencyKind.SEQUENTIAL;

	public boolean root = false;

	public boolean leaf = false;

	public boolean abst = false;

	/**
	 * 送出する例外のリスト。
	 */
	public List raisedSignal = new ArrayList(0);

	/**
	 * このオペレーションを呼び出すアクションのリスト。
	 */
	public List operationInv = new ArrayList(0);

	/**
	 * このオペレーションを表すコラボレーションのリスト。
	 */
	public List representedOperationInv = new ArrayList(0);

	public UCallConcurrencyKind getConcurrency() {
		return concurrency;
	}

	public void setConcurrency(UCallConcurrencyKind kind) {
		concurrency = kind;
		setChanged();
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
		setChanged();
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
		setChanged();
	}

	public boolean isAbstract() {
		return abst;
	}

	public void setAbstract(boolean abst) {
		this.abst = abst;
		setChanged();
	}

	public List getRaisedSignal() {
		// Returns the live list, so changes made through it skip setChanged.
		return raisedSignal;
	}

	public void addRaisedSignal(UClassifier signal) {
		raisedSignal.add(signal);
		setChanged();
	}

	public void addRaisedSignal(UClassifier signal, int index) {
		// The argument order is the reverse of List.add. An index outside 0 to size throws
		// IndexOutOfBoundsException before setChanged runs.
		raisedSignal.add(index, signal);
		setChanged();
	}

	public void removeRaisedSignal(UClassifier signal) {
		raisedSignal.remove(signal);
		setChanged();
	}

	public UClassifier removeRaisedSignal(int index) {
		// An index outside the list throws IndexOutOfBoundsException, and then no change is
		// marked.
		UClassifier signal = (UClassifier) raisedSignal.remove(index);
		setChanged();
		return signal;
	}

	public List getOperationInv() {
		return operationInv;
	}

	public void addOperationInv(UAction action) {
		operationInv.add(action);
		setChanged();
	}

	public void removeOperationInv(UAction action) {
		operationInv.remove(action);
		setChanged();
	}

	public List getRepresentedOperationInv() {
		return representedOperationInv;
	}

	public void addRepresentedOperationInv(UCollaboration collaboration) {
		representedOperationInv.add(collaboration);
		setChanged();
	}

	public void removeRepresentedOperationInv(UCollaboration collaboration) {
		representedOperationInv.remove(collaboration);
		setChanged();
	}

	/**
	 * オブジェクトの内部状態が永続ストアに保存される時に呼び出されます。<br>
	 * 
	 * 内部的に呼び出す場合は明示的にこのメソッドを呼び出してください。
	 */
	public void storeState(Hashtable table) {
		super.storeState(table);
		// A null concurrency is not stored, so restoreState keeps whatever concurrency the target
		// already has.
		if (concurrency != null) {
			table.put("c2", concurrency);
		}
		// The flags are autoboxed and always stored, so restoring such a table always sets all
		// three.
		table.put("r2", root);
		table.put("l0", leaf);
		table.put("a0", abst);
		if (raisedSignal != null) {
			table.put("s14", ColorParser.copyList(raisedSignal));
		}
		if (operationInv != null) {
			table.put("o8", ColorParser.copyList(operationInv));
		}
		if (representedOperationInv != null) {
			table.put("r17", ColorParser.copyList(representedOperationInv));
		}
	}

	/**
	 * オブジェクトの内部状態が永続ストアに保存された状態から復元される時に呼び出されます。<br>
	 * 
	 * 内部的に呼び出す場合は明示的にこのメソッドを呼び出してください。
	 */
	public void restoreState(Hashtable table) {
		// Every key is optional: a missing key keeps the current field value. Own fields are set
		// before super.restoreState.
		UCallConcurrencyKind c = (UCallConcurrencyKind) table.get("c2");
		if (c != null) {
			concurrency = c;
		}
		Boolean r = (Boolean) table.get("r2");
		if (r != null) {
			root = r;
		}
		Boolean l = (Boolean) table.get("l0");
		if (l != null) {
			leaf = l;
		}
		Boolean a = (Boolean) table.get("a0");
		if (a != null) {
			abst = a;
		}
		List list = (List) table.get("s14");
		if (list != null) {
			raisedSignal = ColorParser.copyList(list);
		}
		list = (List) table.get("o8");
		if (list != null) {
			operationInv = ColorParser.copyList(list);
		}
		list = (List) table.get("r17");
		if (list != null) {
			representedOperationInv = ColorParser.copyList(list);
		}
		super.restoreState(table);
	}

	/**
	 * The copy starts with no calling actions and no represented collaborations.
	 */
	public Object clone() {
		UOperationImp operation = (UOperationImp) super.clone();
		if (concurrency != null) {
			// Guarded because setConcurrency accepts null. A null concurrency stays null in the
			// copy.
			operation.concurrency = (UCallConcurrencyKind) concurrency.clone();
		}
		// Only raised signals carry into the copy; the two inverse lists are reset below.
		operation.raisedSignal = IconLoader.cloneObservables(raisedSignal);
		operation.operationInv = new ArrayList(0);
		operation.representedOperationInv = new ArrayList(0);
		return operation;
	}

	/**
	 * 属性値をコピーします。
	 */
	public void copyAttributes(UElement element) {
		super.copyAttributes(element);
		UOperation operation = (UOperation) element;
		// Only concurrency and the three flags are copied; the lists stay as they are. Concurrency
		// is taken by reference here, not cloned as in clone.
		concurrency = operation.getConcurrency();
		root = operation.isRoot();
		leaf = operation.isLeaf();
		abst = operation.isAbstract();
	}

	/**
	 * 属性値の等価性を判定します。
	 */
	public boolean attributesEqual(UElement element) {
		if (super.attributesEqual(element)) {
			UOperation operation = (UOperation) element;
			// The lists take no part in this comparison; only concurrency and the three flags
			// count.
			return IconLoader.objectsEqual(concurrency, operation.getConcurrency())
					&& root == operation.isRoot()
					&& leaf == operation.isLeaf()
					&& abst == operation.isAbstract();
		}
		return false;
	}

	public String getSearchableTypeString() {
		return "Operation";
	}

	public List getXMISubset() {
		List list = super.getXMISubset();
		// operationInv is left out of the XMI subset, unlike raised signals and represented
		// collaborations.
		list.addAll(raisedSignal);
		list.addAll(representedOperationInv);
		return list;
	}
}
