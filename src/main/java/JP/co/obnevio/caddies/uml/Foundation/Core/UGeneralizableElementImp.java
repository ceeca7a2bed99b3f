package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * Holds the root, leaf and abstract flags and the lists of parent (generalization) and child
 * (specialization) links.
 */
public class UGeneralizableElementImp extends UModelElementImp
    implements UGeneralizableElement{

	public static final long serialVersionUID = -8478109097398358714L;

	//CONDITIONS GeneralizableElement-specific fields
	/**
	 * GeneralizableElement に root flag を設定します。
	 *
	 * @see #setRoot(boolean)
	 * @see #isRoot()
	 */
	public boolean root = false;

	/**
	 * GeneralizableElement に leaf flag を設定します。
	 *
	 * @see #setLeaf(boolean)
	 * @see #isLeaf()
	 */
	public boolean leaf = false;

	/**
	 * GeneralizableElement がもつ abstract flag。
	 *
	 * @see #setAbstract(boolean)
	 * @see #isAbstract()
	 */
	public boolean abst = false;

	/**
	 * GeneralizableElement に結び付けられた
	 * すべての {@link UGeneralization} の、親を指す側のセット。
	 *
	 * @see #addGeneralization(UGeneralization)
	 * @see #removeGeneralization(UGeneralization)
	 * @see #removeAllGeneralizations()
	 * @see #getGeneralizations()
	 */
	public List generalization = new ArrayList(0);

	/**
	 * GeneralizableElement に結び付けられた
	 * すべての {@link UGeneralization} の、子を指す側のセット。
	 *
	 * @see #addSpecialization(UGeneralization)
	 * @see #removeSpecialization(UGeneralization)
	 * @see #removeAllSpecializations()
	 * @see #getSpecializations()
	 */
	public List specialization = new ArrayList(0);
	//CONDITIONS end

	/**
	 * <code>UGeneralizableElementImp</code> クラスオブジェクトを構築します。
	 */
	public UGeneralizableElementImp() {
		super();
	}

	//CONDITIONS GeneralizableElement-specific methods
	/**
	 * GeneralizableElement の root flag を返します。
	 *
	 * @return  boolean(true ＝ 1)。
	 * @see     #setRoot(boolean)
	 */
	public boolean isRoot() {
		return root;
	}

	/**
	 * GeneralizableElement の root flag を設定します。
	 *
	 * @param   root  boolean(true ＝ 1)
	 * @see     #isRoot()
	 */
	public void setRoot(boolean root) {
		this.root = root;
		setChanged();
	}

	/**
	 * GeneralizableElement の leaf flag を返します。
	 * 
	 * @return  boolean(true ＝ 1)。
	 * @see     #setLeaf(boolean)
	 */
	public boolean isLeaf() {
		return leaf;
	}

	/**
	 * GeneralizableElement の leaf flag を設定します。
	 * 
	 * @param   leaf  boolean ( true ＝ 1 )
	 * @see     #isLeaf()
	 */
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
		setChanged();
	}

	/**
	 * GeneralizableElement の abstract flag を返します。
	 * 
	 * @return boolean(true ＝ 1)。
	 * @see #setAbstract(boolean)
	 */
	public boolean isAbstract() {
		return abst;
	}

	/**
	 * GeneralizableElement の abstract flag を設定します。
	 * 
	 * @param abst boolean  ( true ＝ 1 )
	 * @see #isAbstract()
	 */
	public void setAbstract(boolean abst) {
		this.abst = abst;
		setChanged();
	}

	/**
	 * GeneralizableElement に結び付けられた
	 * すべての {@link UGeneralization} の、親を指す側のセットを返します。
	 *
	 * @return  List としてのコレクション {@link UGeneralization}
	 * @see     #addGeneralization(UGeneralization)
	 * @see     #removeGeneralization(UGeneralization)
	 * @see     #removeAllGeneralizations()
	 */
	public List getGeneralizations() {
		return generalization;
	}

	/**
	 * GeneralizableElement に {@link UGeneralization} を結び付けます。
	 *
	 * @param   generalization  {@link UGeneralization}
	 * @see     #getGeneralizations()
	 * @see     #removeGeneralization(UGeneralization)
	 * @see     #removeAllGeneralizations()
	 */
	public void addGeneralization(UGeneralization generalization) {
		this.generalization.add(generalization);
		setChanged();
	}

	/**
	 * GeneralizableElement から {@link UGeneralization} を削除します。
	 *
	 * @param   generalization  {@link UGeneralization}
	 * @see     #getGeneralizations()
	 * @see     #addGeneralization(UGeneralization)
	 * @see     #removeAllGeneralizations()
	 */
	public void removeGeneralization(UGeneralization generalization) {
		this.generalization.remove(generalization);
		setChanged();
	}

	/**
	 * GeneralizableElement からすべての {@link UGeneralization} を削除します。
	 *
	 * @see     #getGeneralizations()
	 * @see     #addGeneralization(UGeneralization)
	 * @see     #removeGeneralization(UGeneralization)
	 */
	public void removeAllGeneralizations() {
		this.generalization.clear();
		setChanged();
	}

	/**
	 * GeneralizableElement に結び付けられたすべての {@link UGeneralization} の、
	 * 子を指す側のセットを返します。
	 *
	 * @return  List としてのコレクション {@link UGeneralization}
	 * @see     #addSpecialization(UGeneralization)
	 * @see     #removeSpecialization(UGeneralization)
	 * @see     #removeAllSpecializations()
	 */
	public List getSpecializations() {
		return specialization;
	}

	/**
	 * UGeneralizableElement に {@link UGeneralization} を結び付けます。
	 *
	 * @param   generalization  {@link UGeneralization}
	 * @see     #getSpecializations()
	 * @see     #removeSpecialization(UGeneralization)
	 * @see     #removeAllSpecializations()
	 */
	public void addSpecialization(UGeneralization generalization) {
		this.specialization.add(generalization);
		setChanged();
	}

	/**
	 * UGeneralizableElement から {@link UGeneralization} を削除します。
	 *
	 * @param   generalization  {@link UGeneralization}
	 * @see     #getSpecializations()
	 * @see     #addSpecialization(UGeneralization)
	 * @see     #removeAllSpecializations()
	 */
	public void removeSpecialization(UGeneralization generalization) {
		this.specialization.remove(generalization);
		setChanged();
	}

	/**
	 * UGeneralizableElement からすべての {@link UGeneralization} を削除します。
	 *
	 * @see     #getSpecializations()
	 * @see     #addSpecialization(UGeneralization)
	 * @see     #removeSpecialization(UGeneralization)
	 */
	public void removeAllSpecializations() {
		this.specialization.clear();
		setChanged();
	}

	//CONDITIONS end

	/**
	 * ジェネリックプロパティから、このオブジェクトが所有する
	 * UGeneralizableElement の root、leaf、abstract flag と、
	 * {@link UGeneralization} のデータを復元します。<br>
	 * <br>永続性をサポートします。
	 *
	 * @param hash ジェネリックプロパティ
	 */
	public void restoreState(Hashtable hash) {
		
		Boolean r = (Boolean)hash.get("r2");
		if (r != null) root = r.booleanValue();
		
		Boolean l = (Boolean)hash.get("l0");
		if (l != null) leaf = l.booleanValue();
		
		Boolean a = (Boolean)hash.get("a0");
		if (a != null) abst = a.booleanValue();
		
		List gl = (List)hash.get("g0");
		if (gl != null) generalization = ColorParser.copyList(gl);
		
		List sl = (List)hash.get("s0");
		if (sl != null) specialization = ColorParser.copyList(sl);
		
		super.restoreState(hash);
	}

	/**
	 * ジェネリックプロパティに、このオブジェクトが所有する
	 * UGeneralizableElement の root、leaf、abstract flag と、
	 * {@link UGeneralization} のデータを挿入します。<br>
	 * <br>永続性をサポートします。
	 *
	 * @param hash ジェネリックプロパティ
	 */
	public void storeState(Hashtable hash) {
		super.storeState(hash);

		// The flags are always stored, so restoring from a stored hash always overwrites all
		// three.
		hash.put("r2", root);
		hash.put("l0", leaf);
		hash.put("a0", abst);

		if (generalization != null) {
			hash.put("g0", ColorParser.copyList(generalization));
		}

		if (specialization != null) {
			hash.put("s0", ColorParser.copyList(specialization));
		}
	}

	/**
	 * このクラスのコピーを返します。
	 *
	 * @return コピーされたクラス。
	 */
	public Object clone(){
		UGeneralizableElementImp clone = (UGeneralizableElementImp) super.clone();

		clone.abst = abst;
		clone.root = root;
		clone.leaf = leaf;
		clone.generalization = ColorParser.copyList(generalization);
		clone.specialization = ColorParser.copyList(specialization);

		return clone;
	}

	public boolean attributesEqual(UElement other) {
		if (super.attributesEqual(other)) {
			// Checked before the flags; a false result ends the comparison.
			if(!visibilityEqual((UModelElement)other)){return false;}
			UGeneralizableElement ge = (UGeneralizableElement)other;
			return
			abst == ge.isAbstract()&&
			leaf == ge.isLeaf()&&
			root == ge.isRoot();
		}
		return false;
	}

	//  IMPORT/EXPORT start
	public void ensureWellFormed() {

		/** Root, Leaf 有効性確認*/
		ensureRoot();
		// The checks run in order (root, leaf, loop, multiple inheritance, then super). The first
		// failure throws UMLSemanticsException, so later checks are skipped.
		ensureLeaf();

		/** 在り得ない継承であるループの実装*/
		ensureNotRoop();

		/** マルチプル・インヘリタンスの実装はクラスの一体のみがOK*/
		ensurehasMultiGeneralizations();

		super.ensureWellFormed();
	}

	public void ensureRoot() {
		String error = "GeneralizableElement:RootError";

		// A root element may have no parent links.
		if (root && generalization.size() != 0) {
			throw new UMLSemanticsException(error);
		}
	}

	public void ensureLeaf() {
		String error = "GeneralizableElement:LeafError";

		// A leaf element may have no child links.
		if (leaf && specialization.size() != 0) {
			throw new UMLSemanticsException(error);
		}
	}

	/**インヘリタンスがループにならないことを確認*/
	public void ensureNotRoop() {
		String error = "GeneralizableElement:RoopError";
		if(isLoop(this)){
			throw new UMLSemanticsException(error);
		}
	}

	public void ensurehasMultiGeneralizations() {
		String error = "GeneralizableElement:MultiInheritance";

		List holder = new ArrayList();

		// Fewer than two parents cannot be multiple inheritance.
		if(generalization.size() < 2){
			return;
		}

		for(int i= 0; i < generalization.size(); i++){
			UModelElement element =
				((UGeneralization) generalization
				.get(i))
				.getSupertype();

			List stereotypes = element.getStereotypes();
			boolean isInterface = false;
			// A parent is excused when any of its stereotypes is named "interface". Each
			// stereotype's name must be non-null.
			for(int j= 0; j < stereotypes.size(); j++){
				if (((UStereotype) stereotypes
					.get(j))
					.getName().getName().equals("interface")){
					isInterface = true;
					break;
				}
			}
			if(isInterface == false){
				holder.add(element);
			}

			// Throws as soon as a second non-interface parent is found. Example: parents A, I
			// (interface), B throws on reaching B.
			if(holder.size() >= 2){
				throw new UMLSemanticsException(error);
			}
		}
	}

	public boolean isLoop(UGeneralizableElement element){
		// Depth-first search through supertypes that returns true if element is reached, using
		// equals(). Example: for C to B to A to C, isLoop(C) follows B and then A, whose supertype
		// is C, so it returns true.
		return reachesElement(element, generalization, new ArrayList());
	}

	private boolean reachesElement(UGeneralizableElement element, List gens, List visited){
		for(int i = 0; i < gens.size(); i++){
			UGeneralizableElement ge = ((UGeneralization) gens.get(i)).getSupertype();
			//ループを発見したとき
			if(ge.equals(element)){
				return true;
			}
			else if(!visited.contains(ge)){
				visited.add(ge);
				if(reachesElement(element, ge.getGeneralizations(), visited)){
					return true;
				}
			}
		}
		return false;
	}

	public void ensureGeneralizationNamespace(){
		/**スーパークラスとサブクラスの名前空間がちかうときにはエラー。*/
		UNamespace parent = getNamespaceOwnership().getNamespace();
		for(int i = 0; i < generalization.size(); i++){
			UNamespace gen = ((UGeneralization) generalization.get(i)).getNamespaceOwnership().getNamespace();
			String error ="semantics_error.message";
			if(!parent.equals(gen)){
				throw new UMLSemanticsException(error);
			}
		}
	}



	/** IMPORT/EXPORT end*/

	
	//==========================================================================
	public List getMergeSubset() {
		List sub = super.getMergeSubset();
		// Specializations are added to the merge subset; generalizations are not.
		sub.addAll(specialization);
		return sub;
	}
	//==========================================================================
	
	//==========================================================================
	// MERGE
	//==========================================================================
	/*merge*/
	public List getSurviveTogetherElements(boolean nameSpaceRefFlag,List surviveElements) {
		super.getSurviveTogetherElements(nameSpaceRefFlag,surviveElements);
				
		List mData = new ArrayList();
		// The two link lists are added only when nameSpaceRefFlag is false. They go in as lists,
		// not element by element.
		if(!nameSpaceRefFlag) {
			mData.add(specialization);
			mData.add(generalization);
		}
		addSubElementsIntoSurviveTogetherElements(nameSpaceRefFlag,
		surviveElements,mData);
		return surviveElements;
	}
	
	//==========================================================================
	
	//==========================================================================
	/* copy */
	public void copyAttributes(UElement klass){
		super.copyAttributes(klass);
		
		UGeneralizableElement de = (UGeneralizableElement)klass;
		root = de.isRoot();
		// Only the three flags are copied; the link lists stay as they are.
		abst = de.isAbstract();
		leaf = de.isLeaf();
		
	}
	//==========================================================================
	
}
