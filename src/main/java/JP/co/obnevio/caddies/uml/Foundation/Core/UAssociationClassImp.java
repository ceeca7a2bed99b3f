/*
 * A class that is also an association, holding three lists: association ends in connection, links,
 * and inverse connectors. Mutators edit a list and flag the element as changed. Three ensure
 * methods check structural rules and throw UML exceptions on violation. storeState and
 * restoreState snapshot the lists to a Hashtable. equivalent compares the types of the first two
 * ends in either order, while XMI export and the survive-together set include the ends.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.exception.UMLStructuralException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * 連想クラス.
 *　connection 、links を持つ
  */
public class UAssociationClassImp extends UClassImp
	implements UAssociationClass {

	/*
	 * シリアルバージョンUID.
	 */
	public static final long serialVersionUID = -8669131274073303893L;

	/*
	 *	アトリビュート
	 */

	/**
	 * connection.
	 */
	public List connection;

	/**
	 * links.
	 */
	public List links;

	/**
	 * connectorInv.
	 */
	public List connectorInv;

	/* constructors */

	/**
	 * コンストラクタ.
		 */
	public UAssociationClassImp() {
		super();
		// The capacities only size the backing arrays; all three lists start empty and non-null,
		// and readObject restores the same defaults.
		connection = new ArrayList(2);
		links = new ArrayList(0);
		connectorInv = new ArrayList(0);
	}

	/* public methods: */

	/*
	 *	アクセッサメソッド（アトリビュート）
	 */

	/**
	 * {@inheritDoc}
	 */
	public List getConnections() {
		return connection;
	}

	/**
	 * {@inheritDoc}
	 */
	public UAssociationEnd getConnection(
		final int i) {
		// An index at or past the size returns null instead of throwing; a negative index still
		// reaches List.get and throws.
		if (connection.size() > i) {
			return (UAssociationEnd) connection.get(i);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addConnection(final UAssociationEnd value) {
		this.connection.add(value);
		setChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeConnection(final UAssociationEnd value) {
		// Only the first equal end is removed.
		this.connection.remove(value);
		setChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeAllConnections() {
		this.connection.clear();
		setChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public List getLinks() {
		return links;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addLink(final ULink value) {
		this.links.add(value);
		setChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeLink(final ULink value) {
		this.links.remove(value);
		setChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeAllLinks() {
		this.links.clear();
		setChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public List getConnectorInv() {
		return connectorInv;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addConnectorInv(final UConnector value) {
		this.connectorInv.add(value);
		setChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeConnectorInv(final UConnector value) {
		this.connectorInv.remove(value);
		setChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeAllConnectorInv() {
		this.connectorInv.clear();
		setChanged();
	}

	/* forward / inverse methods: */

	/**
	 * <pre>
	 *$ensure(numberOfConnections)$
	 *connection->size>1 implies
	 *	binary endroles ... URelship#binary()  implied
	 * </pre>
	 */
	public void ensureNumberOfConnetion() {
		final String mes = "semantics_error.message";
		// Only exactly one end is rejected; zero, two or more ends pass.
		if (this.connection.size() == 1) {
			throw new UMLSemanticsException(mes);
		}
	}

	/**
	 * <pre>
	 *$ensure(connectionAggregation)$
	 *	not(connection->size>2 implies
	 *		connection.aggregation[aggregate]->isEmpty &
	 *		connection.aggregation[composite]->isEmpty)
	 * </pre>
	 */
	public void ensureConnetionAggregation() {
		// With fewer than three ends there is no check. With three or more, the first end whose
		// aggregation is aggregate or composite throws. Example: ends none, composite, none throws
		// at index 1. Each end's aggregation must be non-null.
		if (this.connection.size() < 3) {
			return;
		}
		for (int i = 0; i < this.connection.size(); i++) {
			final UAggregationKind aggregationKind =
					((UAssociationEnd) this.connection.get(i))
						.getAggregation();
			if (aggregationKind.equals(UAggregationKind.AGGREGATE)
				|| aggregationKind.equals(UAggregationKind.COMPOSITE)) {
				throw new UMLSemanticsException("semantics_error.message");
			}
		}
		return;
	}

	/**
	 * For structural consistency, the namespace of the Associationand the types of its Association-Ends
	 * must be in a legal context.
	 */
	public void enshureNamespace() {
		// Every end type's owning namespace must equal this element's owning namespace by equals,
		// and the first mismatch throws. Namespace ownership and each end's type must be non-null.
		final UNamespace namespace =
						getNamespaceOwnership().getNamespace();
		final String mes = "structural_error.message";
		for (int i = 0; i < this.connection.size(); i++) {
			final UNamespace type = ((UAssociationEnd) this.connection.get(i))
				.getType().getNamespaceOwnership().getNamespace();
			if (!namespace.equals(type)) {
				throw new UMLStructuralException(mes);
			}
		}
		return;
	}

	/* implemented interface methods */

	/**
	 * {@inheritDoc}
	 */
	public void storeState(final Hashtable table) {
		super.storeState(table);
		if (connection != null) {
			// Each list is stored under its own key and only when non-null.
			table.put("c5", ColorParser.copyList(connection));
		}
		if (links != null) {
			table.put("l4", ColorParser.copyList(links));
		}
		if (connectorInv != null) {
			table.put("c27", ColorParser.copyList(connectorInv));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void restoreState(final Hashtable table) {
		// The element is flagged as changed even when the table holds none of these keys; a
		// missing key keeps the current list.
		setChanged();
		final List connection = (List) table.get("c5");
		if (connection != null) {
			this.connection = ColorParser.copyList(connection);
		}
		final List links = (List) table.get("l4");
		if (links != null) {
			this.links = ColorParser.copyList(links);
		}
		/* connectorInv attribute */
		final List connectorInv = (List) table.get("c27");
		if (connectorInv != null) {
			this.connectorInv = ColorParser.copyList(connectorInv);
		}
		// The superclass state is restored last, after this class's three lists.
		super.restoreState(table);
	}

	/**
	 * 検索対象の種類を表す文字列を返す.
	 * @return 種類を表す文字列
	 */
	public String getSearchableTypeString() {
		return "AssociationClass";
	}

	/**
	 * デシリアライズ時に呼び出される.
	 */
	private void readObject(final ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		// A null list after deserialization is replaced with an empty one sized as in the
		// constructor.
		if (links == null) {
			links = new ArrayList(0);
		}
		if (connectorInv == null) {
			connectorInv = new ArrayList(0);
		}
		if (connection == null) {
			connection = new ArrayList(2);
		}
	}

	/**
	 * 両端の型を順不同で比較して同等性を判定する.
	 * @param elem 比較対象
	 * @return 同等ならば true
	 */
	public boolean equivalent(final UElement elem) {
		// Only the first two ends of each side are compared, so both need at least two ends:
		// getConnection returns null past the end and getType is then called on it. Example: this
		// A–B against another B–A fails the straight pairing but matches crosswise, so the result
		// is true.
		if (super.equivalent(elem) && elem instanceof UAssociation) {
			final UAssociation assoc = (UAssociation) elem;
			final UClassifier angClassifier1Type =
					assoc.getConnection(0).getType();
			final UClassifier angClassifier2Type =
					assoc.getConnection(1).getType();
			final UClassifier hogeClassifier1Type =
					getConnection(0).getType();
			final UClassifier hogeClassifier2Type =
					getConnection(1).getType();
			return equivalentClsAndAssCls(hogeClassifier1Type, angClassifier1Type)
					&& equivalentClsAndAssCls(hogeClassifier2Type, angClassifier2Type)
				|| equivalentClsAndAssCls(hogeClassifier1Type, angClassifier2Type)
					&& equivalentClsAndAssCls(hogeClassifier2Type, angClassifier1Type);
		}
		return false;
	}

	/* UMLの定義に従いequivalent定義 */
	private boolean equivalentClsAndAssCls(final UClassifier hogeCls,
			final UClassifier angAssCls) {
		// Two nulls count as equivalent and exactly one null does not; otherwise the classifier's
		// own equivalent decides.
		if (hogeCls == null) {
			if (angAssCls == null) {
				return true;
			}
		} else {
			if (angAssCls == null) {
				return false;
			} else {
				if (hogeCls.equivalent(angAssCls)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public List getXMIReferenceElements() {
		return super.getXMIReferenceElements();
	}

	/**
	 * {@inheritDoc}
	 */
	public UElement getXMINamespace() {
		return super.getNamespace();
	}

	/**
	 * {@inheritDoc}
	 */
	public List getXMISubset() {
		final List elements = super.getXMISubset();
		// Association ends are appended after the superclass's XMI elements.
		elements.addAll(connection);
		return elements;
	}

	/**
	 * {@inheritDoc}
	 */
	public List getSurviveTogetherElements(final boolean global,
			final List elements) {
		super.getSurviveTogetherElements(global, elements);

		final List connections = new ArrayList();
		if (global) {
			connections.addAll(this.connection);
		} else {
			connections.addAll(this.connection);
		}
		// The elements list passed in is filled in place by the superclass and the helper, and
		// that same list is returned.
		addSubElementsIntoSurviveTogetherElements(global, elements,
				connections);

		return elements;
	}

}
