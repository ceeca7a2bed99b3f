/*
 * Behavioral feature that holds a procedure body and the operation it implements, kept in the
 * specification field. The setters assign and then call setChanged, and storeState and
 * restoreState persist both fields under fixed keys, skipping nulls. ensureQuery, ensureSignature
 * and ensureVisibility each read specification, so it must be set before they run, and each throws
 * UMLSemanticsException on a mismatch. Only body takes part in copyAttributes and attributesEqual.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UProcedureExpression;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Hashtable;

import unnamed.IconLoader;

/**
 * メソッドを扱うクラスです。
 * 
 */
public class UMethodImp extends UBehavioralFeatureImp implements UMethod {

	public static final long serialVersionUID = -2969494533392072917L;

	public UProcedureExpression body = new UProcedureExpression();

	public UOperation specification = null;

	/**
	 * 手続きを返します。
	 * 
	 * @return
	 */
	public UProcedureExpression getBody() {
		return body;
	}

	/**
	 * 手続きを設定します。
	 * 
	 * @param b
	 */
	public void setBody(UProcedureExpression b) {
		body = b;
		setChanged();
	}

	/**
	 * オペレーションを返します。
	 * 
	 * @return
	 */
	public UOperation getSpecification() {
		return specification;
	}

	/**
	 * オペレーションを設定します。
	 * 
	 * @param s
	 */
	public void setSpecification(UOperation s) {
		specification = s;
		setChanged();
	}

	// ------------------------------------------------------------------------
	/**
	 * 整合性の検証
	 * 
	 * */
	public void ensureWellFormed() {

		super.ensureWellFormed();

	}

	// 仕様とメソッドが共にクエリの場合はエラー
	public void ensureQuery() {

		// This throws only when the specification and this method are both queries; if either is
		// not a query, the check passes.
		if (specification.isQuery() && query) {
			throw new UMLSemanticsException(SEMANTICS_ERROR);
		}
	}

	// メソッドは仕様と同じシグネチャを持つ
	public void ensureSignature() {

		// hasSameSignature runs against the specification operation, and any difference throws.
		if (!hasSameSignature(specification)) {
			throw new UMLSemanticsException(SEMANTICS_ERROR);
		}
	}

	// メソッドは仕様と同じ可視性を持つ
	public void ensureVisibility() {

		// The two visibility values are compared with !=, so they must be the same constant.
		if (specification.getVisibility() != getVisibility()) {
			throw new UMLSemanticsException(SEMANTICS_ERROR);
		}
	}

	/**
	 * オブジェクトの内部状態が永続ストアに保存される時に呼び出されます。<br>
	 * 
	 * 内部的に呼び出す場合は明示的にこのメソッドを呼び出してください。
	 */
	public void storeState(Hashtable table) {

		// The superclass entries are written first, and null fields get no entry.
		super.storeState(table);

		if (body != null) {
			table.put("b1", body);
		}

		if (specification != null) {
			table.put("s1", specification);
		}
	}

	/**
	 * オブジェクトの内部状態が永続ストアに保存された状態から復元される時に呼び出されます。<br>
	 * 
	 * 内部的に呼び出す場合は明示的にこのメソッドを呼び出してください。
	 */
	public void restoreState(Hashtable table) {

		// Own keys are read before the superclass restores its own state, and an absent key leaves
		// the current field unchanged.
		UProcedureExpression body2 = (UProcedureExpression) table.get("b1");
		if (body2 != null) {
			body = body2;
		}

		UOperation specification2 = (UOperation) table.get("s1");
		if (specification2 != null) {
			specification = specification2;
		}

		super.restoreState(table);
	}

	/**
	 * 属性値をコピーします。
	 */
	public void copyAttributes(UElement element) {
		super.copyAttributes(element);
		// Only body is taken from the source; specification stays as it was.
		this.body = ((UMethod) element).getBody();
	}

	/**
	 * 属性値の等価性を判定します。
	 */
	public boolean attributesEqual(UElement element) {

		// 条件1:基底クラスの属性の等価性
		if (super.attributesEqual(element)) {
			// The cast happens only after the superclass attributes match, and then the two bodies
			// are compared with IconLoader.objectsEqual.
			UProcedureExpression rhs = ((UMethod) element).getBody();
			// 条件2:不変属性の等価性
			if (IconLoader.objectsEqual(this.body, rhs)) {
				return true;
			}
		}
		return false;
	}

}
