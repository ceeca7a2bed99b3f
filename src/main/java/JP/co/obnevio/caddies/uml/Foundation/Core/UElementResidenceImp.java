package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;

public class UElementResidenceImp extends UElementImp implements UElementResidence {

	public static final long serialVersionUID = -2157379862697837693L;

	//CONDITIONS ElementResidence-specific fields
	/**
	 * ElementResidence の可視性。
	 *
	 * @see #setVisibility(UVisibilityKind)
	 * @see #getVisibility()
	 */
	public UVisibilityKind visibility = UVisibilityKind.PUBLIC;

	/**
	 * ElementResidence がもつ {@link UComponent}。
	 *
	 * @see #setContainer(UComponent)
	 * @see #getContainer()
	 */
	public UComponent container;

	/**
	 * ElementResidence がもつ {@link UModelElement}。
	 *
	 * @see #setResident(UModelElement)
	 * @see #getResident()
	 */
	public UModelElement resident;
	//CONDITIONS end, ElementResidence-specific fields

	/**
	 * <code>UElementResidenceImp</code> オブジェクトを構築します。
	 *
	 */
	public UElementResidenceImp() {
		super();
	}

	//CONDITIONS ElementResidence specific methods
	/**
	 * {@link UElementResidence}が持つ {@link UModelElement} を返します。
	 *
	 * @return  UElementResidenceの {@link UModelElement}。
	 * @see #setResident(UModelElement)
	 */
	public UModelElement getResident() {
		return resident;

	}

	/**
	 * {@link UElementResidence}が持つ {@link UModelElement} を設定します。
	 *
	 * @param  element  {@link UElementResidence}の {@link UModelElement}
	 * @see #getResident()
	 */
	public void setResident(UModelElement element) {
		this.resident = element;
		setChanged();
	}

	/**
	 * {@link UElementResidence} がもつ {@link UComponent} を返します。
	 *
	 * @return  {@link UElementResidence} の {@link UComponent}。
	 * @see #setContainer(UComponent)
	 */
	public UComponent getContainer() {
		return container;

	}

	/**
	 * {@link UElementResidence} がもつ {@link UComponent} を設定します。
	 *
	 * @param  container  {@link UElementResidence}の {@link UComponent}
	 * @see #getContainer()
	 */
	public void setContainer(UComponent container) {
		this.container = container;
		setChanged();
	}

	/**
	 * {@link UElementResidence} の可視性を返します。
	 *
	 * @return  UElementResidence の可視性。
	 *
	 * @see #setVisibility(UVisibilityKind)
	 */
	public UVisibilityKind getVisibility() {
		return visibility;
	}

	/**
	 * {@link UElementResidence} の可視性を設定します。
	 *
	 * @param  visibility  UElementResidence の可視性
	 *
	 * @see #getVisibility()
	 */
	public void setVisibility(UVisibilityKind visibility) {
		this.visibility = visibility;
		setChanged();
	}
	//CONDITIONS end ElementResidence specific methods

	/**
	 * ジェネリックプロパティに、この要素がもつ
	 * {@link UModelElement}、
	 * {@link UComponent}、
	 * {@link UVisibilityKind} のデータを挿入します。<br>
	 * 永続性をサポートします。
	 *
	 * @param hash ジェネリックプロパティ
	 */
	public void storeState(Hashtable hash) {
		// The "v1" key for visibility is the same key UElementOwnershipImp and UFeatureImp use.
		// Only non-null fields are written.
		super.storeState(hash);

		if (container != null) {
			hash.put("c21", container);
		}

		if (resident != null) {
			hash.put("r22", resident);
		}

		if (visibility != null) {
			hash.put("v1", visibility);
		}
	}


	/**
	 * ジェネリックプロパティから、この要素がもつ
	 * {@link UModelElement}、
	 * {@link UComponent}、
	 * {@link UVisibilityKind} のデータを復元します。<br>
	 * 永続性をサポートします。
	 *
	 * @param hash ジェネリックプロパティ
	 */
	public void restoreState(Hashtable hash) {
		// Absent keys keep the current values. This class's keys are applied before
		// super.restoreState(hash).
		UComponent cmp = (UComponent) hash.get("c21");
		if (cmp != null) container = cmp;

		UModelElement elem = (UModelElement) hash.get("r22");
		if (elem != null) resident = elem;

		UVisibilityKind vk = (UVisibilityKind) hash.get("v1");
		if (vk != null) visibility = vk;

		super.restoreState(hash);
	}

	/**
	 * この要素の複製を返します。
	 *
	 * @return コピーされた要素。
	 *
	 */
	public Object clone(){
		UElementResidenceImp clone = (UElementResidenceImp) super.clone();

		// Visibility is cloned, so it must be non-null or clone() throws NullPointerException.
		// Container and resident are shared with the original.
		clone.visibility = (UVisibilityKind) visibility.clone();
		clone.container = container;
		clone.resident = resident;
		return clone;
	}
	public boolean isSearchable() {
	return false;
	}

	//  IMPORT/EXPORT start
	public List getXMIReferenceElements() {
		List list = super.getXMIReferenceElements();
		// Unset fields are added as null entries.
		list.add(container);
		list.add(resident);
		return list;
	}

	public List getXMISubset() {
		List list = super.getXMISubset();
		// The same two fields are listed as subset members as well as references.
		list.add(container);
		list.add(resident);
		return list;
	}

	public boolean equivalent(UElement other) {
		if (other instanceof UElementResidence) {
			UElementResidence rez = (UElementResidence) other;
			// Only container and resident are compared; visibility is not. Both sides need them
			// non-null.
			return getContainer().equivalent(rez.getContainer())
					&& getResident().equivalent(rez.getResident());
		}
		return false;
	}

	public boolean equivalentByID(UElement other) {
		if (other instanceof UElementResidence) {
			UElementResidence rez = (UElementResidence) other;
			// Matched on the ids of container and resident, so both must be set on both sides.
			if (container.getId().equals(rez.getContainer().getId())
					&& resident.getId().equals(rez.getResident().getId())) {
				return true;
			}
		}
		return false;
	}

	//  IMPORT/EXPORT end
	
	//==========================================================================
	/* copy */
	public void copyAttributes(UElement klass){
		super.copyAttributes(klass);
		
		UElementResidence residence= (UElementResidence)klass;
		// Only visibility is copied; container and resident are not.
		visibility = residence.getVisibility();
	}
	//==========================================================================
	
	//==========================================================================
	/* merge */
	public boolean attributesEqual(UElement klass){
		// Once super.attributesEqual accepts klass, it is assumed to be a UElementResidence.
		if(super.attributesEqual(klass)){
			UElementResidence elemRes = (UElementResidence)klass;
			return 
			IconLoader.objectsEqual(visibility, elemRes.getVisibility());
		}
		return false;
	}
	//==========================================================================
	
}
