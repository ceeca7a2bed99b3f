package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

import java.util.Hashtable;

import unnamed.IconLoader;

public class UFeatureImp
    extends UModelElementImp
    implements UFeature{

	public static final long serialVersionUID = 8252669096293347135L;

	//CONDITIONS Feature-specific fields
	/**
	 * Feature に対する所有者スコープ。
	 * 
	 * @see #setOwnerScope(UScopeKind)
	 * @see #getOwnerScope()
	 */
	public UScopeKind ownerScope = UScopeKind.INSTANCE;

	/**
	 * Feature の可視性。
	 * 
	 * @see #setVisibility(UVisibilityKind)
	 * @see #getVisibility()
	 */
	private UVisibilityKind visibility = UVisibilityKind.PUBLIC;

	/**
	 * Feature がもつ所有者 {@link UClassifier}。
	 * 
	 * @see #setOwner(UClassifier)
	 * @see #getOwner()
	 */
	public UClassifier owner = null;

	//CONDITIONS end, Feature-specific fields

	/**
	 * <code>UFeatureImp</code> クラスオブジェクトを構築します。
	 * 
	 */
	public UFeatureImp() {
		super();
	}

	
	//CONDITIONS Feature-specific methods
	/**
	 * {@link UFeature} に対する所有者スコープを返します。
	 * 
	 * @return {@link UFeature} に対する所有者スコープ。
	 * 
	 * @see #setOwnerScope(UScopeKind)
	 */
	public UScopeKind getOwnerScope(){
		return ownerScope;
	}
    
	/**
	 * {@link UFeature} に 対する所有者スコープ を設定します。
	 * 
	 * @param kind {@link UScopeKind}
	 * @see #getOwnerScope()
	 */
	public void setOwnerScope(UScopeKind kind){
		ownerScope = kind;
        setChanged();
	}

	/**
	 * {@link UFeature} の可視性を返します。
	 * 
	 * @return  {@link UFeature} の可視性。
	 * 
	 * @see #setVisibility(UVisibilityKind)
	 */
	public UVisibilityKind getVisibility() {
		return visibility;
	}

	/**
	 * {@link UFeature}の可視性を設定します。
	 * 
	 * @param  kind  可視性
	 * 
	 * @see #getVisibility()
	 */
	public void setVisibility(UVisibilityKind kind) {
		visibility = kind;
        setChanged();
	}

	/**
	 * {@link UFeature} が持つ所有者 {@link UClassifier} を返します。
	 * 
	 * @return  {@link UFeature} が持つ所有者 {@link UClassifier}。
	 * @see #setOwner(UClassifier)
	 */
	public UClassifier getOwner(){
		return owner;
	}
    
	/**
	 * {@link UFeature} が 持つ所有者{@link UClassifier} を設定します。
	 * 
	 * @param owner {@link UClassifier}
	 * @see #getOwner()
	 */
    public void setOwner(UClassifier owner){
		this.owner = owner;
        setChanged();
	}
	//CONDITIONS end, Feature-specific methods

	//  OVERRIDE

	/**
	 * ジェネリックプロパティから、この要素がもつ
	 * {@link UScopeKind}、
	 * {@link UVisibilityKind}、
	 * {@link UClassifier} のデータを復元します。<br>
	 * 永続性をサポートします。
	 * 
	 * @param hash  ジェネリックプロパティ
	 */
	public void restoreState(Hashtable hash) {
		
		UScopeKind sk = (UScopeKind) hash.get("o2");
		if (sk != null) ownerScope = sk;
		
		UVisibilityKind vk = (UVisibilityKind) hash.get("v1");
		if (vk != null) visibility = vk;
		
		UClassifier owner = (UClassifier)hash.get("o3");
		if (owner != null) this.owner = owner;
		
        // "o16" records whether an owner was set when the state was stored. A missing "o3" alone
        // would keep the current owner, so FALSE here clears it explicitly.
        if ( (hash.get("o16") != null)&&(!(Boolean)hash.get("o16")) ){
                this.owner = null;
		}
		
		super.restoreState(hash);
	}

	/**
	 * ジェネリックプロパティに、この要素がもつ
	 * {@link UScopeKind}、
	 * {@link UVisibilityKind}、
	 * {@link UClassifier} のデータを挿入します。<br>
	 * 永続性をサポートします。
	 * 
	 * @param hash ジェネリックプロパティ
	 */
	public void storeState(Hashtable hash) {
		
		super.storeState(hash);
		
		if (ownerScope != null) {
			hash.put("o2", ownerScope); 
		}
		
		if (visibility != null ) {
			hash.put("v1", visibility); 
		}
		
		// The flag is always written, so a restore can tell "no owner" apart from "key not
		// stored".
		if (owner != null) {
			hash.put("o3", owner);
			hash.put("o16",Boolean.TRUE);
		}else{
			hash.put("o16",Boolean.FALSE);
		}
	}

	public boolean attributesEqual(UElement klass) {
		if (super.attributesEqual(klass)) {
			UFeature f = (UFeature)klass;
			return
			IconLoader.objectsEqual(ownerScope, f.getOwnerScope()) &&
			IconLoader.objectsEqual(visibility, f.getVisibility());
		}
		return false;
		
	}
	
	//==========================================================================
	// MERGE
	//==========================================================================
	/*merge*/
	public boolean visibilityEqual(UModelElement element){
		// Always true. A feature's visibility is compared in attributesEqual instead.
		return true;
	}
	/*merge override*/
	public boolean equivalent(UElement klass) {

		// Features match only when they are of the same concrete class and have equal full names.
		// The other feature's full name must be non-null.
		if (klass instanceof UFeature
			&& this.getClass().equals(klass.getClass())) {
			UFeature f = (UFeature) klass;
			return (f.getFullName()).equals(this.getFullName());
		}
		return false;
	}

	//==========================================================================

	//==========================================================================
	/* copy */
	 public void copyAttributes(UElement klass){
		super.copyAttributes(klass);
	
		UFeature attr = (UFeature)klass;
		ownerScope = attr.getOwnerScope();
		// The owner is not copied; only scope and visibility are.
		visibility = attr.getVisibility();
	 }
	//==========================================================================
}// end of UFeatureImp
