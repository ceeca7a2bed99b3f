/*
 * Represents a UML package with lists of referenced elements, generalizations and specializations,
 * plus root, leaf and abstract flags. Every mutator changes one of these and then calls
 * setChanged. The ensure methods check the generalization rules and name uniqueness and report a
 * violation by throwing UMLSemanticsException; ensureWellFormed runs the leaf check and the loop
 * check before the superclass checks. The same fields are used for persistence through the shared
 * hashtable, attribute equality, the XMI and merge subsets, and cloning for merge.
 */
package JP.co.obnevio.caddies.uml.ModelManagement;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespaceImp;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * PackageImp
 * パッケージ
 */
public class UPackageImp extends UNamespaceImp
 implements UPackage{
  public static final long serialVersionUID = -3914343964309052282L;

  public List referedElem;
  public boolean root;
  public boolean leaf;
  public boolean abst;
  public List generalization;
  public List specialization;

  public UPackageImp(){
    referedElem=new ArrayList(0);

    // A new package starts as a root with no parents, so it passes ensureRoot.
    root=true;
    leaf=false;
    abst=false;
    generalization=new ArrayList(0);
    specialization=new ArrayList(0);
  }

  public List getReferencedElemements(){
    return referedElem;
  }

  public void addReferencedElement(UModelElement elem){
    referedElem.add(elem);
    setChanged();
  }

  public void removeReferencedElement(UModelElement elem){
    referedElem.remove(elem);
    setChanged();
  }

  public void removeAllReferencedElements(UModelElement elem){
    referedElem.clear();
    setChanged();
  }

  public boolean isRoot(){
    return root;
  }

  public void setRoot(boolean root){
    this.root=root;
    setChanged();
  }

  public boolean isLeaf(){
    return leaf;
  }

  public void setLeaf(boolean leaf){
    this.leaf=leaf;
    setChanged();
  }

  public boolean isAbstract(){
    return abst;
  }

  public void setAbstract(boolean abs){
    abst=abs;
    setChanged();
  }

  public List getGeneralizations(){
    return generalization;
  }

  public void addGeneralization(UGeneralization gene){
    generalization.add(gene);
    setChanged();
  }

  public void removeGeneralization(UGeneralization gene){
    generalization.remove(gene);
    setChanged();
  }

  public void removeAllGeneralizations(){
    generalization.clear();
    setChanged();
  }

  public List getSpecializations(){
    return specialization;
  }

  public void addSpecialization(UGeneralization gene){
    specialization.add(gene);
    setChanged();
  }

  public void removeSpecialization(UGeneralization gene){
    specialization.remove(gene);
    setChanged();
  }

  public void removeAllSpecializations(){
    specialization.clear();
    setChanged();
  }

  public void ensureRoot(){
    // Fails when the package is marked as root but has any generalization.
    if((root==true)&&(generalization.size()!=0))
      throw new UMLSemanticsException();
  }

  public void ensureLeaf(){
    if((leaf==true)&&(specialization.size()!=0))
      throw new UMLSemanticsException();
  }

  public void ensureNotRoop(){
    String errMsg = "classifier_loop_error.message";
    if(isLoop(this))
      throw new UMLSemanticsException(errMsg);
  }

  public void ensureWellFormed(){
    ensureLeaf();
    ensureNotRoop();

    super.ensureWellFormed();

    return;
  }

  /**
   * Collects every transitive subtype of gele through its specializations and reports a cycle when
   * gele reaches itself. For example, if A is specialized by B and B is specialized by A, the walk
   * from A gives [B, A], which contains A.
   */
  public boolean isLoop(UGeneralizableElement gele){
    List msList=new ArrayList();
    msList=getSubModels(gele,msList);

    if(msList.contains(gele))
      return true;
    else
      return false;
  }

  /**
   * Depth-first walk that adds each subtype once. The contains check stops it from recursing
   * forever around a cycle, and a generalization with a null subtype is skipped. subMs is filled
   * in place and also returned.
   */
  public List getSubModels(UGeneralizableElement gele, List subMs){

    List sl = gele.getSpecializations();

    for(UGeneralization uGene : (List<UGeneralization>)sl){
      UGeneralizableElement sub = uGene.getSubtype();
      if((sub!=null)&&(subMs.contains(sub)==false)){
        subMs.add(sub);
        subMs = getSubModels(sub,subMs);
      }
    }

    return subMs;
  }

  public void ensureName(UModelElement me){
    // Only other packages in the same namespace, compared by reference, are checked; if their name
    // string is equal, it throws.
    if(!(me instanceof UPackage))return;
    if (getNamespace() != me.getNamespace()) return;

    if(getNameString().equals(me.getNameString())){
      String errMsg = "package_unique_name_error.message";
      throw new UMLSemanticsException(errMsg);
    }
  }

  public void ensureGeneralizationNamespace(){
    // Each generalization must be owned by the same namespace as this package, compared with
    // equals; the first mismatch throws.
    UNamespace ns = getNamespaceOwnership().getNamespace();
    for(int i=0; i<generalization.size(); i++){
      UGeneralization ge = (UGeneralization)generalization.get(i);
      UNamespace gns = ge.getNamespaceOwnership().getNamespace();
      if(!ns.equals(gns)){
        throw new UMLSemanticsException();
      }
    }
  }

  /////////////////////////////
  // Persistence
  /////////////////////////////

  public void storeState(Hashtable hashtable){
    // Lists are stored only when they are not null, because Hashtable refuses null values. The
    // three flags are always stored as Booleans.
    if(referedElem!=null){hashtable.put("r4",ColorParser.copyList(referedElem));}
    hashtable.put("r2",root);
    hashtable.put("l0",leaf);
    hashtable.put("a0",abst);
    if(generalization!=null){hashtable.put("g0",ColorParser.copyList(generalization));}
    if(specialization!=null){hashtable.put("s0",ColorParser.copyList(specialization));}

    super.storeState(hashtable);
  }

  public void restoreState(Hashtable hashtable){
    // Missing keys leave their fields unchanged, so restoring a partial table keeps constructor
    // defaults such as root being true.
    List rs=(List)hashtable.get("r4");
    if(rs!=null){this.referedElem=ColorParser.copyList(rs);}
    Boolean r=(Boolean)hashtable.get("r2");
    if(r!=null){root=r;}
    Boolean l=(Boolean)hashtable.get("l0");
    if(l!=null){leaf=l;}
    Boolean a=(Boolean)hashtable.get("a0");
    if(a!=null){abst=a;}
    List gs=(List)hashtable.get("g0");
    if(gs!=null){this.generalization=ColorParser.copyList(gs);}
    List ss=(List)hashtable.get("s0");
    if(ss!=null){this.specialization=ColorParser.copyList(ss);}

    super.restoreState(hashtable);
  }

  public String getSearchableTypeString() {
    return "Package";
  }

  public List getXMISubset(){
    // Adds the generalizations and specializations, the constraints on each of them, and the
    // referenced elements to the superclass subset.
    List subset = super.getXMISubset();
    subset.addAll(getGeneralizations());
    subset.addAll(getSpecializations());
    subset.addAll(getGeneralizationConstraints(getGeneralizations()));
    subset.addAll(getGeneralizationConstraints(getSpecializations()));
    subset.addAll(referedElem);
    return subset;
  }

  private List getGeneralizationConstraints(List generalizations){
    List result = new ArrayList();
    for(UGeneralization genelization: (List<UGeneralization>) generalizations){
      result.addAll(genelization.getConstraints());
    }
    return result;
  }

  public boolean attributesEqual(UElement src) {
    // Objects that are not packages never match. A package must agree on all three flags and on
    // the ids of all owned elements, checked through ColorParser.sameElementIds, before the
    // superclass comparison runs.
    if(!(src instanceof UPackage))return false;

    UPackage srcImp=(UPackage)src;

    if(abst!=srcImp.isAbstract()) return false;
    if(leaf!=srcImp.isLeaf()) return false;
    if(root!=srcImp.isRoot()) return false;

    if (!ColorParser.sameElementIds(srcImp.getAllOwnedElements(),
                     getAllOwnedElements()))
     return false;
    return super.attributesEqual(src);
  }

  public List getSurviveTogetherElements(boolean isDepartment, List pasteElement){
    // The superclass fills pasteElement in place, and the same list is returned after the
    // package's sub-elements are added.
    super.getSurviveTogetherElements(isDepartment, pasteElement);

    List notAllDown = new ArrayList();
    // Generalizations and specializations go into notAllDown only when isDepartment is false.
    if(! isDepartment){
      notAllDown.addAll(generalization);
      notAllDown.addAll(specialization);
    }
    addSubElementsIntoSurviveTogetherElements(isDepartment,
                                              pasteElement,
                                              notAllDown);

    return pasteElement;
  }

  public void copyAttributes(UElement src){
    super.copyAttributes(src);
    UPackage srcImp=(UPackage)src;

    leaf=srcImp.isLeaf();
    abst=srcImp.isAbstract();
    root=srcImp.isRoot();
    //通常の関係はcloneに任せる
  }

  public Object mergeClone(){
    UPackage mergeElem = (UPackage)super.mergeClone();

    // Removes both relationship lists from the clone, which also marks the clone as changed.
    mergeElem.removeAllGeneralizations();
    mergeElem.removeAllSpecializations();

    return mergeElem;
  }

  public List getMergeSubset(){
    List subset = super.getMergeSubset();
    // Only specializations are added; generalizations stay out of the merge subset.
    subset.addAll(specialization);
      return subset;
  }
}
