/*
 * Artifact model element that keeps a list of components as its implementation locations. Each
 * mutator flags the element as changed. storeState and restoreState save and restore the list in a
 * Hashtable under its own key, around the superclass's state. clone, deserialization, XMI export
 * and mergeClone each adjust the list so it follows the rest of the element's state.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * アーティファクトクラス.
  */
public class UArtifactImp extends UClassifierImp implements UArtifact {

	/** シリアルバージョンUID. */
	public static final long serialVersionUID = -1077889029400916044L;

	/*
	 *	アトリビュート
	 */

	/**
	 *  implementationLocation.
	 */
	public List implementationLocation = new ArrayList();

	/*
	 *	アクセッサメソッド（アトリビュート）
	 */

	/**
	 * コンポーネントのリストを取得する.
	 */
	public List getAllImplementationLocations() {
		// The live list is returned, so changes made through it skip setChanged.
		return implementationLocation;
	}

	/**
	 * コンポーネントを追加する.
	 */
	public void addImplementationLocation(final UComponent value) {
		implementationLocation.add(value);
		// Duplicates are not checked, so adding the same component twice stores it twice.
		setChanged();
	}

	/**
	 * コンポーネントを削除する.
	 */
	public void removeImplementationLocation(final UComponent value) {
		// List.remove(Object) drops only the first equal entry, so one duplicate may remain.
		implementationLocation.remove(value);
		setChanged();
	}

	/**
	 * コンポーネントのリストをクリアする.
	 */
	public void removeAllImplementationLocations() {
		implementationLocation.clear();
		setChanged();
	}


	/*
	 *	インスタンス制御
	 */

	/**
	 * {@inheritDoc}
	 */
	public void storeState(final Hashtable table) {
		  super.storeState(table);
		/* implementation location atribute */
		if (implementationLocation != null) {
			  // A null list is not stored, so a later restoreState leaves the current list as it
			  // is.
			  table.put("i46", ColorParser.copyList(implementationLocation));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void restoreState(final Hashtable table) {
		  // The local variable shadows the field. This class's list is restored before the
		  // superclass state.
		  List implementationLocation
				  = (List)table.get("i46");
		  if (implementationLocation != null) {
			this.implementationLocation = ColorParser.copyList(
												implementationLocation);
		  }
		  super.restoreState(table);
	}

	/**
	 * {@inheritDoc}
	 */
	public void ensureName(final UModelElement elem) {
		// An empty name skips the superclass check entirely; elem and its name string must be
		// non-null here.
		if ((elem.getNameString()).equals("")) {
			return;
		} else {
			super.ensureName(elem);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		final UArtifactImp result = (UArtifactImp)super.clone();
		// The clone's list reference is replaced by the result of IconLoader.cloneObservables over
		// this list.
		result.implementationLocation = IconLoader.cloneObservables(
										this.implementationLocation);
		return result;
	}

	/**
	 * 検索対象の種類を表す文字列を返す.
	 * @return 種類を表す文字列
	 */
	public String getSearchableTypeString() {
		return "Artifact";
	}

	/**
	 * デシリアライズ時に呼び出される.
	 */
	private void readObject(final ObjectInputStream stream)
	throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		// Serialized data without this field gives null after defaultReadObject; an empty list
		// keeps the accessors and getXMISubset working.
		if (implementationLocation == null) {
			implementationLocation = new ArrayList(0);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List getXMISubset() {
		final List elements = super.getXMISubset();
		// Components are appended after the superclass elements, so the list from super must allow
		// addAll.
		elements.addAll(implementationLocation);
		return elements;
	}

	public Object mergeClone() {
		final UArtifact uart = (UArtifact) super.mergeClone();
		// A merge clone keeps no implementation locations; clearing also flags it as changed.
		uart.removeAllImplementationLocations();
		return uart;
	}
}
