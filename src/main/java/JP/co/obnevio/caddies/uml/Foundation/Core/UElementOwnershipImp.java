package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * Links a namespace to an element it owns, with the visibility of that ownership.
 */
public class UElementOwnershipImp extends UElementImp implements UElementOwnership{

	public static final long serialVersionUID = -7565289473570912737L;

	//CONDITIONS ElementOwnership-specific fields
	/**
	 * ElementOwnership の可視性。
	 *
	 * @see #setVisibility(UVisibilityKind)
	 * @see #getVisibility()
	 */
	public UVisibilityKind visibility = UVisibilityKind.PUBLIC;

	/**
	 * ElementOwnership がもつネームスペース。
	 *
	 * @see #setNamespace(UNamespace)
	 * @see #getNamespace()
	 */
	public UNamespace namespace = null;

	/**
	 * ElementOwnership がもつ {@link UModelElement}。
	 *
	 * @see #setOwnedElement(UModelElement)
	 * @see #getOwnedElement()
	 */
	public UModelElement ownedElement = null;
	//CONDITIONS end, ElementOwnership

	/**
	 * <code>UElementOwnershipImp</code> オブジェクトを構築します。
	 *
	 */
	public UElementOwnershipImp() {
		super();

	}

	//CONDITIONS ElementOwnership-specific methods
	/**
	 * {@link UElementOwnership} の可視性を返します。
	 *
	 * @return  UElementOwnership の可視性。
	 *
	 * @see #setVisibility(UVisibilityKind)
	 * @see #setVisibility(String)
	 */
	public UVisibilityKind getVisibility() {
		return visibility;
	}

	/**
	 * {@link UElementOwnership} の可視性を設定します。
	 *
	 * @param  visibility  UElementOwnership の可視性
	 *
	 * @see #getVisibility()
	 */
	public void setVisibility(UVisibilityKind visibility) {
		this.visibility = visibility;
		setChanged();
	}

	/**
	 * {@link UElementOwnership} の可視性を設定します。
	 *
	 * @param   visibility  UElementOwnership の可視性
	 *
	 * @see #getVisibility()
	 */
	public void setVisibility(String visibility) {
		setVisibility(new UVisibilityKind(visibility));
	}

	/**
	 * {@link UElementOwnership} の namespace を返します。
	 *
	 * @return  namespace オブジェクト。
	 *
	 * @see #setNamespace(UNamespace)
	 */
	public UNamespace getNamespace() {
		return namespace;
	}

	/**
	 * {@link UElementOwnership} の namespace を設定します。
	 *
	 * @param  namespace  namespace オブジェクト
	 *
	 * @see #getNamespace()
	 */
	public void setNamespace(UNamespace namespace) {
		this.namespace = namespace;
		setChanged();
	}

	/**
	 * {@link UElementOwnership} が属する {@link UModelElement} を返します。
	 *
	 * @return  オブジェクトの{@link UModelElement}。
	 *
	 * @see #setOwnedElement(UModelElement)
	 */
	public UModelElement getOwnedElement() {
		return ownedElement;

	}

	/**
	 * {@link UElementOwnership} が属する {@link UModelElement} を設定します。
	 *
	 * @param  element  {@link UModelElement}
	 *
	 * @see #getOwnedElement()
	 */
	public void setOwnedElement(UModelElement element) {
		this.ownedElement = element;
		setChanged();
	}
	//CONDITIONS end, ElementOwnership-specific methods

	//OVERRIDE IMPLEMENTATION For UElementImp

	/**
	 * ジェネリックプロパティに、この要素がもつ
	 *  {@link UElementOwnership} の ownedElement、namespace 、
	 * 可視性 のデータを挿入します。<br>
	 *	永続性をサポートします。
	 *
	 * @param hash ジェネリックプロパティ
	 */
	public void storeState(Hashtable hash) {
		// Only non-null fields are written. restoreState keeps the current value when a key is
		// absent, so a field that was null here does not come back as null.
		if (visibility != null) {
			hash.put("v1", visibility);
		}

		if (namespace != null) {
			hash.put("n1", namespace);
		}

		if (ownedElement != null) {
			hash.put("o0", ownedElement);
		}
	}

	/**
	 * ジェネリックプロパティから、この要素がもつ
	 *  {@link UElementOwnership} の ownedElement、namespace 、
	 * 可視性 のデータを復元します。<br>
	 *	永続性をサポートします。
	 *
	 * @param hash  ジェネリックプロパティ
	 */
	public void restoreState(Hashtable hash) {
		// Absent keys leave the current field values in place. setChanged() is called even when
		// nothing was restored.
		UVisibilityKind vk = (UVisibilityKind)hash.get("v1");
		if (vk != null) visibility = vk;
		
		UNamespace ns = (UNamespace)hash.get("n1");
		if (ns != null) namespace = ns;
		
		UModelElement oe = (UModelElement)hash.get("o0");
		if (oe != null) ownedElement = oe;
		
		setChanged();
	}
	//======================================================================
	/**
	 * この要素をコピーします。
	 *
	 * @return コピーされた要素。
	 */
	public Object clone(){
		UElementOwnershipImp clone = (UElementOwnershipImp) super.clone();
		// Only visibility is replaced with its own copy, so it must not be null. namespace and
		// ownedElement are left as super.clone() set them.
		clone.visibility = (UVisibilityKind) visibility.clone();
		return clone;
	}
	
	public boolean isSearchable() {
	return false;
	}
	/**
	* UElementOwnershipImp の文字列表現を返します。<br>
	* 文字列表現は、
	* <blockquote>クラス名( ネームスペース , 属する要素 )</blockquote>
	* となります。
	*/
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(ColorParser.classOf(this).getName());
		sb.append("  ( ");
		sb.append(getNamespace());
		sb.append("  ,  ");
		sb.append(getOwnedElement());
		sb.append(" )");
		
		return sb.toString();
		
	}

	//  IMPORT/EXPORT start
	public UElement getXMINamespace() {
		return namespace;
	}

	public List getXMIReferenceElements() {
		List list = super.getXMIReferenceElements();
		list.add(namespace);
		return list;
	}

	public List getXMISubset() {
		List list = super.getXMISubset();
		list.add(ownedElement);
		return list;
	}

	public boolean equivalent(UElement other) {
		if (other instanceof UElementOwnership) {
			UElementOwnership ownership = (UElementOwnership) other;
			// Both this object's and the other's namespace and ownedElement must be non-null. They
			// are compared with equivalent(), not by identity. Visibility is not considered.
			return namespace.equivalent(ownership.getNamespace())
					&& ownedElement.equivalent(ownership.getOwnedElement());
		}
		return false;
	}

	public boolean equivalentByID(UElement other) {
		if (other instanceof UElementOwnership) {
			UElementOwnership ownership = (UElementOwnership) other;
			// This is the same pairing as equivalent(), but matched on ids. Both sides need a
			// non-null namespace and owned element with a non-null id.
			if (namespace.getId().equals(ownership.getNamespace().getId())
					&& ownedElement.getId().equals(ownership.getOwnedElement().getId())) {
				return true;
			}
		}
		return false;
	}

	//  IMPORT/EXPORT end
	
	//==========================================================================
	// MERGE
	//==========================================================================
	
	/*merge*/
	public boolean attributesEqual(UElement otherElement) {
		if(otherElement == null) {
			return false;
		}
		if (otherElement instanceof UElementOwnership) {
			UElementOwnership ownership = (UElementOwnership)otherElement;
			UModelElement e = ownership.getOwnedElement();
			// Owned elements of different concrete classes never match. Both owned elements must
			// be non-null.
			if(!this.ownedElement.getClass().equals(e.getClass())){
				return false;
			}
			// For features and association ends, the owned element's own visibility decides, and
			// this ownership's visibility is ignored. For any other owned element, the ownership's
			// visibility is compared.
			if(this.ownedElement instanceof UFeature){
				return IconLoader.objectsEqual(((UFeature)this.ownedElement).getVisibility(),
						((UFeature)e).getVisibility());
			}
			else if(this.ownedElement instanceof UAssociationEnd){
				return IconLoader.objectsEqual(((UAssociationEnd)this.ownedElement).getVisibility(),
						((UAssociationEnd)e).getVisibility());
			}
			return IconLoader.objectsEqual(visibility,ownership.getVisibility());
		}
		return false;
	}
	/*merge*/
	public List getSurviveTogetherElements(boolean nameSpaceRefFlag,List surviveElements) {
		super.getSurviveTogetherElements(nameSpaceRefFlag,surviveElements);

		List mData = new ArrayList();
		// With nameSpaceRefFlag the owning namespace is followed as well as the owned element.
		// Without it, only the owned element is followed.
		if(nameSpaceRefFlag) {
			mData.add(namespace);
			mData.add(ownedElement);
		}
		else {
			mData.add(ownedElement);
		}
		
		for(int i =0; i < mData.size(); i++) {
			UElement element = (UElement)mData.get(i);
			// An element already in surviveElements is not descended into again.
			if(surviveElements.contains(element)){
				continue;
			}
			else {
				element.getSurviveTogetherElements(nameSpaceRefFlag,surviveElements);
			}
		}
		return surviveElements;
	}
	/*merge*/ 
	public boolean isConflict(List targetLevelNameSpace) {
		// Walks up from this namespace through the ownerships in targetLevelNameSpace and reports
		// true if ownedElement turns up as an ancestor. Example: if the list holds "E owns N" and
		// this ownership puts E in N, the walk goes from N to E and returns true. The immediate
		// namespace is never compared, because each step moves up before checking. The walk ends
		// when no ownership owns the current namespace.
		UNamespace parentNS = this.namespace;
		while(parentNS!= null) {
			UElementOwnership own = getNamespaceOwnership(parentNS,targetLevelNameSpace);
			parentNS = (own == null) ? null : own.getNamespace();
			if(ownedElement.equivalentByID((UModelElement) parentNS)) {
				return true;
			}
		}
		return false;
	}
	/*merge*/
	private UElementOwnership getNamespaceOwnership(UModelElement namespace,List ownerships ){
		// Returns the first ownership whose owned element has the same id as namespace, or null if
		// none matches.
		for(int j = 0; j < ownerships.size();j++) {
			UElementOwnership own = (UElementOwnership)ownerships.get(j);
			UModelElement ownedElement = own.getOwnedElement();
			if(ownedElement.equivalentByID(namespace)) {
				return own;
			}
		}
		return null;
	}
	//==========================================================================
	/* copy */
	public void copyAttributes(UElement klass){
		super.copyAttributes(klass);
		
		UElementOwnership ee = (UElementOwnership)klass;
		// Only visibility is copied. namespace and ownedElement keep their own values.
		visibility = ee.getVisibility();
	}
	//==========================================================================
}
