package JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;

import java.util.Hashtable;

import unnamed.IconLoader;

/**
 * タグ付き値を扱うクラスです。
 *
 */
public class UTaggedValueImp extends UModelElementImp implements UTaggedValue {

	public static final long serialVersionUID = -3390372187151964208L;

	/**
	 * タグ。
	 */
	public UName tag = new UName();

	/**
	 * 値。
	 */
	public UUninterpreted value = new UUninterpreted();

	/**
	 * このタグ付き値を持つモデル要素。
	 */
	public UModelElement invTaggedValue = null;

	public UName getTag() {
		return tag;
	}

	public void setTag(UName tag) {
		this.tag = tag;
		setChanged();
	}

	public UUninterpreted getValue() {
		return value;
	}

	public void setValue(UUninterpreted value) {
		this.value = value;
		setChanged();
	}

	public UModelElement getInvTaggedValue() {
		return invTaggedValue;
	}

	public void setInvTaggedValue(UModelElement element) {
		invTaggedValue = element;
		setChanged();
	}

	/**
	 * 状態をテーブルに保存する。null のフィールドは保存しない。
	 */
	public void storeState(Hashtable table) {
		super.storeState(table);
		if (tag != null) {
			table.put("t3", tag);
		}
		if (value != null) {
			table.put("v0", value);
		}
		if (invTaggedValue != null) {
			// This stores a reference to the owning element itself, not a copy.
			table.put("i2", invTaggedValue);
		}
	}

	/**
	 * storeStateで保存した状態をテーブルから復元する。ないキーは現在の値を残す。
	 */
	public void restoreState(Hashtable table) {
		UName t = (UName) table.get("t3");
		if (t != null) {
			tag = t;
		}
		UUninterpreted v = (UUninterpreted) table.get("v0");
		if (v != null) {
			value = v;
		}
		UModelElement inv = (UModelElement) table.get("i2");
		if (inv != null) {
			invTaggedValue = inv;
		}
		super.restoreState(table);
	}

	/**
	 * The copy gets its own tag and value objects built from their text.
	 */
	public Object clone() {
		UTaggedValueImp taggedValue = (UTaggedValueImp) super.clone();
		if (tag != null) {
			// A new UName built from the text keeps changes to the copy's tag from reaching this
			// tag. The value is cloned for the same reason.
			taggedValue.tag = new UName(tag.getName());
		}
		if (value != null) {
			taggedValue.value = (UUninterpreted) value.clone();
		}
		return taggedValue;
	}

	/**
	 * タグと値が等しければ true を返す。相手が null なら false。
	 */
	public boolean attributesEqual(UElement element) {
		if (super.attributesEqual(element)) {
			UTaggedValue other = (UTaggedValue) element;
			// The owning element is left out, so equal tagged values may belong to different
			// elements.
			return IconLoader.objectsEqual(tag, other.getTag())
					&& IconLoader.objectsEqual(value, other.getValue());
		}
		return false;
	}

	public void copyAttributes(UElement element) {
		super.copyAttributes(element);
		UTaggedValue other = (UTaggedValue) element;
		// Unlike clone, this shares the source's tag and value objects, so later in-place edits
		// show on both.
		tag = other.getTag();
		value = other.getValue();
	}
}
