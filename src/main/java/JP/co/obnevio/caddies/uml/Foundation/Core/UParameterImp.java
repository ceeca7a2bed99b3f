/*
 * Models an operation parameter as a model element that holds a direction kind, an owning
 * behavioral feature, a type and a default value. Each setter calls setChanged so that observers
 * see the edit. storeState and restoreState move the kind, feature and type through a shared
 * Hashtable, alongside the superclass state. equivalent matches by feature, kind and namespace,
 * while attributesEqual matches by visibility, default value, kind and type.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.util.EnsureWellDefined;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;

/**
 * Implementation for parameter.<br>
 * 
 */
public class UParameterImp extends UModelElementImp implements UParameter, EnsureWellDefined {

	/**
	 * default serial version ID
	 */
	public static final long serialVersionUID = 3979290255603729206L;

	/**
	 * variable UParameterDirectionKind
	 */
	public UParameterDirectionKind kind = null;
	/**
	 * UBehavoralFeature
	 */
	public UBehavioralFeature behavioralFeature = null;
	/**
	 * UClassifier
	 */
	public UClassifier type = null;

	/**
	 * @aggregation moniker
	 */
	public UExpression defaultValue;

	/**
	 * Default constructor.<br>
	 */
	public UParameterImp() {
		super();
	}

	/**
	 * @return UExpression
	 */
	public UExpression getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param value
	 *            UExpression set value
	 */
	public void setDefaultValue(UExpression value) {
		defaultValue = value;
		setChanged();
	}

	/**
	 * set UParameterDirectionKind
	 * 
	 * @return UParameterDirectionKind
	 */
	public UParameterDirectionKind getKind() {
		return kind;
	}

	/**
	 * @param dk
	 *            dk
	 */
	public void setKind(final UParameterDirectionKind dk) {
		// dk must be non-null because its string form is read. A kind whose text is "in" is
		// replaced by the IN constant itself, so the field never holds a separate object with the
		// same text.
		kind = dk;

		/* kind文字列が "in" の場合は IN 定数に置き換えます。 */
		String kindString = dk.toString();
		if (kindString.equals("in")) {
			kind = UParameterDirectionKind.IN;
		}

		setChanged();
	}

	/**
	 * @return UBehavioralFeature
	 */
	public UBehavioralFeature getBehavioralFeature() {
		return behavioralFeature;
	}

	/**
	 * @param feature
	 *            feature
	 */
	public void setBehavioralFeature(final UBehavioralFeature feature) {
		behavioralFeature = feature;
		setChanged();
	}

	/**
	 * @return UClassifier
	 */
	public UClassifier getType() {
		return type;
	}

	/**
	 * @param cls
	 *            cls
	 */
	public void setType(final UClassifier cls) {
		type = cls;
		setChanged();
	}

	/**
	 * 要素自身と基本的関係にある要素が良定義であるかを確認する．<br>
	 * 
	 * @exception UMLSemanticsException
	 */
	public void ensureWellFormed() {
		super.ensureWellFormed();
	}

	/**
	 * @exception UMLSemanticsException
	 * 
	 */
	public void ensureType() {
		// Only an interface type is rejected; a null type or any other classifier passes.
		UClassifier uc = type;
		String msg = "semantics_error.message";
		if (uc instanceof UInterface) {
			throw new UMLSemanticsException(msg);
		}
	}

	/**
	 * 要素自身と他の要素との関係において良定義かを確かめる．<br>
	 * 
	 * @param me
	 *            UModelElement
	 * @exception UMLSemanticsException
	 */
	public void ensureName(UModelElement me) {

		if (!(me instanceof UParameter)) {
			return;
		}

		// The skip below depends on the other parameter's kind, not this one's, and that kind must
		// be non-null.
		UParameter parameter = (UParameter) me;

		/*
		 * outputの場合はチェックしない
		 */
		if (parameter.getKind().equals(UParameterDirectionKind.OUTPUT)) {
			return;
		}

		// A clash needs the very same feature object, not an equivalent one, plus equal names. For
		// example, two parameters named x on one operation raise the error.
		if (getBehavioralFeature() == parameter.getBehavioralFeature()
				&& getNameString().equals(parameter.getNameString())) {
			throw new UMLSemanticsException("parameter_name_should_be_unique.message");

		}
	}

	/**
	 * @param state
	 *            Hashtable
	 */
	public void storeState(final Hashtable state) {
		// Only non-null fields are stored, so a missing key means that field was null.
		super.storeState(state);
		if (kind != null) {
			state.put("p2", kind);
		}
		if (behavioralFeature != null) {
			state.put("b0", behavioralFeature);
		}
		if (type != null) {
			state.put("t2", type);
		}

	}

	/**
	 * @param state
	 *            Hashtable
	 */
	public void restoreState(final Hashtable state) {
		// A missing key leaves the current field as it is rather than clearing it. This class's
		// fields are restored before the superclass state.
		UParameterDirectionKind _kind = (UParameterDirectionKind) state.get("p2");
		if (_kind != null) {
			kind = _kind;
		}
		UBehavioralFeature _b0 = (UBehavioralFeature) state.get("b0");
		if (_b0 != null) {
			behavioralFeature = _b0;
		}
		UClassifier _t2 = (UClassifier) state.get("t2");
		if (_t2 != null) {
			type = _t2;
		}
		super.restoreState(state);
	}

	/**
	 * class Call Dialog check
	 * 
	 * @return boolean
	 */
	public boolean isSearchable() {
		// Only a RETURN kind hides the parameter from search; the kind must not be null here.
		if (getKind().equals(UParameterDirectionKind.RETURN)) {
			return false;
		}
		return true;

	}

	/**
	 * class Call Dialog check
	 * 
	 * @return String
	 */
	public String getParentName() {
		String name = null;

		if (getBehavioralFeature() == null) {
			return null;
		}
		name = getBehavioralFeature().getNameString();
		String pname = getBehavioralFeature().getParentName();

		// With no feature the result is null. A feature op under parent Shape gives Shape::op, and
		// a null or empty parent gives just op.
		if (pname != null && !pname.equals("")) {
			name = pname + "::" + name;
		}

		return name;
	}

	/**
	 * class Call dialog check
	 * 
	 * @return String
	 */
	public String getSearchableTypeString() {
		return "Parameter";
	}

	/**
	 * 与えられたパラメータの要素と「等しさ」に関して等価かどうかを判定します。<br>
	 * 判定の基準は、振る舞い特性、種類、名前空間とします。<br>
	 * 
	 * @param uel
	 *            UElement
	 * @return boolean
	 */
	public boolean equivalent(UElement uel) {
		if (uel instanceof UParameter) {
			UParameter me = (UParameter) uel;
			// Each part matches when both sides are null or this side's value equals or is
			// equivalent to the other's. Names and types are not compared.
			return (getBehavioralFeature() == null && me.getBehavioralFeature() == null
					|| getBehavioralFeature() != null
					&& getBehavioralFeature().equivalent(me.getBehavioralFeature()))
					&& (getKind() == null && me.getKind() == null || getKind() != null
							&& getKind().equals(me.getKind()))
					&& (getNamespace() == null && me.getNamespace() == null || getNamespace() != null
							&& getNamespace().equivalent(me.getNamespace()));

		} else {
			return false;
		}
	}

	/**
	 * @return List
	 */
	public List getXMISubset() {
		List _list = super.getXMISubset();
		_list.add(type);
		return _list;
	}

	/**
	 * @param uel
	 *            UElement
	 * @return boolean
	 * @see JP.co.obnevio.caddies.uml.Foundation.Core.UElement#attributesEqual(JP.co.obnevio.caddies.uml.Foundation
	 *      .Core.UElement)
	 */
	public boolean attributesEqual(final UElement uel) {
		if (!super.attributesEqual(uel)) {
			return false;
		}

		/* 可視性も同一でなければならない */
		if (!visibilityEqual((UModelElement) uel)) {
			return false;
		}

		// The cast assumes uel is a UParameter; the owning feature is not compared.
		final UParameter tmp = (UParameter) uel;
		return IconLoader.objectsEqual(defaultValue, tmp.getDefaultValue())
				&& IconLoader.objectsEqual(kind, tmp.getKind()) && typeEquals(tmp);
	}

	/**
	 * @param param
	 *            UParameter
	 * @return boolean
	 */
	private boolean typeEquals(UParameter param) {
		// Two null types match, and a null type against a non-null one does not. Two primitives
		// named int with different IDs match by name; any other pair is compared by ID.
		if (type == null && param.getType() == null) {
			return true;
		} else if (type != null) {
			// プリミティブタイプの場合など同値性比較はIDでしても無意味
			if (type instanceof UPrimitive && param.getType() instanceof UPrimitive) {
				return type.getNameString().equals(param.getType().getNameString());
			}
			return type.equivalentByID(param.getType());
		} else {
			return false;
		}
	}

	/**
	 * @param uel
	 *            UElement
	 */
	public void copyAttributes(final UElement uel) {
		super.copyAttributes(uel);
		UParameter tmp = (UParameter) uel;
		// Kind and default value are copied by reference, so both elements share those objects;
		// type and feature stay unchanged.
		kind = tmp.getKind();
		defaultValue = tmp.getDefaultValue();
	}

	/**
	 * @return boolean
	 */
	public boolean isNameCopied() {
		return true;
	}

	/**
	 * @param forward
	 *            boolean
	 * @param list
	 *            List
	 * @return List
	 */
	public List getSurviveTogetherElements(final boolean forward, final List list) {
		super.getSurviveTogetherElements(forward, list);

		List as = new ArrayList();

		// Going forward, a non-primitive type and the feature are collected; going backward, only
		// the feature is. The helper then adds them into the same list that is returned.
		if (forward) {
			if (!(type instanceof UPrimitive)) {
				as.add(type);
			}
			if (behavioralFeature != null) {
				as.add(behavioralFeature);
			}
		} else {
			if (behavioralFeature != null) {
				as.add(behavioralFeature);
			}
		}

		addSubElementsIntoSurviveTogetherElements(forward, list, as);

		return list;
	}

}
