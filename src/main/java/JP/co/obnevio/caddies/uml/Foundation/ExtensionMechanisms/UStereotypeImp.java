package JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UGeometry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * ステレオタイプを扱うクラスです。
 *
 */
public class UStereotypeImp extends UModelElementImp implements UStereotype {

	/**
	 * Changing this value makes previously serialized stereotypes fail to deserialize.
	 */
	public static final long serialVersionUID = 7718843017406533590L;

	/**
	 * 拡張される要素のリスト。
	 */
	public List extendedElement = new ArrayList(0);

	/**
	 * アイコン。
	 */
	public UGeometry icon = UGeometry.NONE;

	public List getExtendedElements() {
		// Returns the live list, so changes made through it skip setChanged.
		return extendedElement;
	}

	public void addExtendedElement(UModelElement element) {
		extendedElement.add(element);
		setChanged();
	}

	public void removeAllExtendedElements() {
		extendedElement.clear();
		setChanged();
	}

	public UGeometry getIcon() {
		return icon;
	}

	public void setIcon(UGeometry icon) {
		this.icon = icon;
		setChanged();
	}

	/**
	 * 状態をテーブルに保存する。null のフィールドは保存しない。
	 */
	public void storeState(Hashtable table) {
		super.storeState(table);
		if (extendedElement != null) {
			// The list goes through ColorParser.copyList both here and in restoreState, so the two
			// must change together.
			table.put("e2", ColorParser.copyList(extendedElement));
		}
		if (icon != null) {
			table.put("i11", icon);
		}
	}

	/**
	 * storeStateで保存した状態をテーブルから復元する。ないキーは現在の値を残す。
	 */
	public void restoreState(Hashtable table) {
		List list = (List) table.get("e2");
		if (list != null) {
			extendedElement = ColorParser.copyList(list);
		}
		UGeometry geometry = (UGeometry) table.get("i11");
		if (geometry != null) {
			icon = geometry;
		}
		super.restoreState(table);
	}

	/**
	 * The copy extends no element of the original.
	 */
	public Object clone() {
		UStereotypeImp stereotype = (UStereotypeImp) super.clone();
		// A fresh empty list means adding to the copy's extended elements never touches this
		// stereotype's list.
		stereotype.extendedElement = new ArrayList(0);
		return stereotype;
	}

	/**
	 * 名前とアイコンが等しければ true を返す。
	 */
	public boolean attributesEqual(UElement element) {
		if (super.attributesEqual(element)) {
			// Extended elements are not compared, only the name (with equals) and the icon.
			return getNameString().equals(((UStereotype) element).getNameString())
					&& IconLoader.objectsEqual(icon, ((UStereotype) element).getIcon());
		}
		return false;
	}

	public void copyAttributes(UElement element) {
		super.copyAttributes(element);
		// The icon object is shared with the source, and extended elements are not copied.
		icon = ((UStereotype) element).getIcon();
	}

	public boolean isNameCopied() {
		return true;
	}
}
