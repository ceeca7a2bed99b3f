package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * 振る舞いフィーチャを扱うクラスです。
 *
 */
public class UBehavioralFeatureImp extends UFeatureImp implements UBehavioralFeature {

	public static final long serialVersionUID = 4157236028960437512L;

	/**
	 * 問い合わせであれば true。
	 */
	public boolean query = false;

	/**
	 * パラメータリスト。
	 */
	public List parameter = new ArrayList(0);

	/**
	 * パラメータリストを返します。
	 *
	 * @return
	 */
	public List getParameters() {
		return parameter;
	}

	/**
	 * パラメータを追加します。
	 *
	 * @param p
	 */
	public void addParameter(UParameter p) {
		parameter.add(p);
		setChanged();
	}

	/**
	 * パラメータを削除します。
	 *
	 * @param p
	 */
	public void removeParameter(UParameter p) {
		parameter.remove(p);
		setChanged();
	}

	/**
	 * 問い合わせであれば true を返します。
	 *
	 * @return
	 */
	public boolean isQuery() {
		return query;
	}

	/**
	 * 名前が等しく、戻り値以外のパラメータの型が同じ順に並んでいれば true を返します。
	 * 型は参照で比較します。
	 */
	public boolean hasSameSignature(UBehavioralFeature feature) {
		// A null feature throws NullPointerException here. Differing names return false before any
		// parameter is looked at.
		if (!getNameString().equals(feature.getNameString())) {
			return false;
		}
		List types = getSignatureTypes(this);
		List itsTypes = getSignatureTypes(feature);
		if (types.size() != itsTypes.size()) {
			return false;
		}
		for (int i = 0; i < types.size(); i++) {
			// Types are compared by reference, and parameter names are ignored. For example, f(int
			// a, String b) and f(int x, String y) match when they use the same type objects,
			// whatever their return types.
			if (types.get(i) != itsTypes.get(i)) {
				return false;
			}
		}
		return true;
	}

	/*
	 * 戻り値以外のパラメータの型を順に返す。
	 */
	private List getSignatureTypes(UBehavioralFeature feature) {
		List types = new ArrayList();
		for (UParameter p : (List<UParameter>) feature.getParameters()) {
			// Return parameters are dropped and the rest kept in list order, so only in, out and
			// inout parameter types form the signature.
			if (!UParameterDirectionKind.RETURN.equals(p.getKind())) {
				types.add(p.getType());
			}
		}
		return types;
	}

	/**
	 * オブジェクトの内部状態が永続ストアに保存される時に呼び出されます。<br>
	 * 
	 * 内部的に呼び出す場合は明示的にこのメソッドを呼び出してください。
	 */
	public void storeState(Hashtable table) {
		super.storeState(table);
		// query is always written, so restoreState always replaces it.
		table.put("q1", query);
		if (parameter != null) {
			table.put("p8", ColorParser.copyList(parameter));
		}
	}

	/**
	 * オブジェクトの内部状態が永続ストアに保存された状態から復元される時に呼び出されます。<br>
	 * 
	 * 内部的に呼び出す場合は明示的にこのメソッドを呼び出してください。
	 */
	public void restoreState(Hashtable table) {
		Boolean q = (Boolean) table.get("q1");
		if (q != null) {
			query = q;
		}
		List list = (List) table.get("p8");
		if (list != null) {
			// A missing key keeps the current parameter list.
			parameter = ColorParser.copyList(list);
		}
		super.restoreState(table);
	}

	public Object clone() {
		UBehavioralFeatureImp feature = (UBehavioralFeatureImp) super.clone();
		// The clone's parameter list is replaced with the result of IconLoader.cloneObservables.
		feature.parameter = IconLoader.cloneObservables(parameter);
		return feature;
	}

	/**
	 * 属性値をコピーします。
	 */
	public void copyAttributes(UElement element) {
		super.copyAttributes(element);
		// Only the query flag is copied. Parameters stay as they are.
		query = ((UBehavioralFeature) element).isQuery();
	}

	/**
	 * 属性値の等価性を判定します。
	 */
	public boolean attributesEqual(UElement element) {
		if (super.attributesEqual(element)) {
			// Parameters take no part in this comparison; only the query flag is added to the
			// superclass check.
			return query == ((UBehavioralFeature) element).isQuery();
		}
		return false;
	}

	public List getXMISubset() {
		List list = super.getXMISubset();
		list.addAll(parameter);
		return list;
	}
}
