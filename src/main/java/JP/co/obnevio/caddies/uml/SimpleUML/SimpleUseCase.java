/*
 * Wraps a single UUseCase model element, held in uUseCase, and keeps its include, extend and
 * extension-point relations consistent through the shared EntityStore. A wrapper is bound by
 * setElement, by the two-argument constructor or by createUseCase, and the methods that read or
 * change its relations dereference uUseCase, so binding must come first. setNamespace and
 * resetMergeRelation hand each related UInclude or UExtend to its own SimpleInclude or
 * SimpleExtend wrapper, found through SimpleUmlUtil, to re-home or re-point it. remove cascades
 * through those wrappers before the superclass removes the use case, and validate checks each
 * relation's store membership and back-reference.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCaseImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.EntityStore;

public class SimpleUseCase extends SimpleClassifier {
  /**
   * The use case this wrapper works on; assigned only in setElement and only when the element
   * given is a UUseCase, so it stays null until such an element is bound.
   */
  private UUseCase uUseCase;

  /**
   * このインスタンスが保持するEntityered Namespaceに
   * バージョン番号を保持するTaggedValue名です。 
   */
  public static final String TAG_VER_NO = "uc.ver_no";

  /** このインスタンスが保持するEntityered Namespaceに
   * 初回作成説明を保持するTaggedValue名です。
   */
  public static final String DESCRIPTION_CREATE_TAG =
    "create_description";

  public SimpleUseCase() {
  }

  public SimpleUseCase(EntityStore store) {
    super(store);
  }

  /**
   * Passes the use case to the superclass and then through this class's setElement, so uUseCase is
   * set as well as the superclass element.
   */
  public SimpleUseCase(EntityStore store, UUseCase uuseCase) {
    super(store, uuseCase);
    setElement(uuseCase);
  }

  /**
   * A non-use-case element still goes to the superclass but leaves uUseCase holding whatever use
   * case was bound before, so the two can then differ.
   */
  public void setElement(UElement element) {
    if (element instanceof UUseCase) {
      uUseCase = (UUseCase) element;
    }
    super.setElement(element);
  }

  /**
   * Creates a fresh use case, registers it in the store, binds this wrapper to it and places it
   * under parent; the local variable shadows the field, which setElement fills.
   */
  public UUseCase createUseCase(UNamespace parent) {
    UUseCaseImp uUseCase = new UUseCaseImp();
    entityStore.addEntity(uUseCase);
    this.setElement(uUseCase);
    setNamespace(parent, uUseCase);
    return uUseCase;
  }

  /**
   * Use Case要素を作成し、名前を与えます。
   *
   * @param parent namespace
   * @param name 名前
   * @return UUseCase
   */
  public UUseCase createUseCase(UNamespace parent, String name) {
    // setName acts on the element bound by the call above, so the name lands on the new use case.
    UUseCase uUseCase = createUseCase(parent);
    setName(name);
    return uUseCase;
  }

  /**
   * このUseCaseが所有するExtension Point要素を追加します。 
   *
   * @param extensionPoint Extension Point 要素
   */
  public void addExtensionPoint(UExtensionPoint extensionPoint) {
    // Each direct change to uUseCase's own lists or style map in this class is preceded by
    // EntityStore.markActiveModified on it.
    EntityStore.markActiveModified(uUseCase);
    uUseCase.addExtensionPoint(extensionPoint);
  }

  /**
   * このUseCaseが所有するExtension Point要素を削除します。 
   *
   * @param extensionPoint Extension Point 要素
   */
  public void removeExtensionPoint(UExtensionPoint extensionPoint) {
    // Removal goes through a SimpleExtensionPoint wrapper built for the given point rather than
    // through uUseCase directly.
    SimpleExtensionPoint eP = new SimpleExtensionPoint(
      entityStore,
      extensionPoint);
    eP.remove();
  }

  public void removeAllExtensionPoints() {
    // Iterates over a copy so the points to visit are fixed even if a remove() alters the use
    // case's own list; one wrapper is rebound per point, and removeAllExtensionPoints afterwards
    // empties whatever remains.
    List list = new ArrayList(uUseCase.getExtensionPoints());
    SimpleExtensionPoint eP = new SimpleExtensionPoint(entityStore);
    for (int i = 0; i < list.size(); i++) {
      eP.setElement((UExtensionPoint) list.get(i));
      eP.remove();
    }
    EntityStore.markActiveModified(uUseCase);
    uUseCase.removeAllExtensionPoints();
  }

  /**
   * Besides the superclass move, every include and extend touching the use case, in either role,
   * is given the package enclosing uModelElement from getParentPackage, not parent itself.
   * uModelElement must be a UUseCase and each relation's wrapper a SimpleInclude or SimpleExtend,
   * or the casts throw ClassCastException.
   */
  public void setNamespace(
    UNamespace parent,
    UModelElement uModelElement) {
    super.setNamespace(parent, uModelElement);
    UPackage pkg = getParentPackage(uModelElement);
    // Includes in which this use case is the base, as validateInclude checks through getBase.
    for (Iterator it = ((UUseCase) uModelElement).getInclude().iterator();
      it.hasNext();
      ) {
      UInclude element = (UInclude) it.next();
      SimpleUml suml = SimpleUmlUtil.getSimpleUml(element);
      ((SimpleInclude) suml).setNamespace(pkg, element);
    }
    // Includes in which this use case is the addition.
    for (Iterator it = ((UUseCase) uModelElement).getAdditionInvs().iterator();
      it.hasNext();
      ) {
      UInclude element = (UInclude) it.next();
      SimpleUml suml = SimpleUmlUtil.getSimpleUml(element);
      ((SimpleInclude) suml).setNamespace(pkg, element);
    }
    // Extends in which this use case is the extension.
    for (Iterator it = ((UUseCase) uModelElement).getExtend().iterator();
      it.hasNext();
      ) {
      UExtend element = (UExtend) it.next();
      SimpleUml suml = SimpleUmlUtil.getSimpleUml(element);
      ((SimpleExtend) suml).setNamespace(pkg, element);
    }
    // Extends in which this use case is the base.
    for (Iterator it =
      ((UUseCase) uModelElement).getExtendBaseInv().iterator();
      it.hasNext();
      ) {
      UExtend element = (UExtend) it.next();
      SimpleUml suml = SimpleUmlUtil.getSimpleUml(element);
      ((SimpleExtend) suml).setNamespace(pkg, element);
    }
  }

  /**
   * Extension points go first, then the four relation sets through their own wrappers, and the
   * superclass removes the use case only after all of them.
   */
  public void remove() {
    removeAllExtensionPoints();
    removeAllExtends();
    removeAllExtendBaseInvs();
    removeAllIncludes();
    removeAllAdditionInvs();
    super.remove();
  }

  /**
   * Each removeAll helper snapshots its collection with toArray, so removing a relation cannot
   * disturb the loop, and skips relations that have no SimpleUml wrapper.
   */
  private void removeAllAdditionInvs() {
    Object[] ary = this.uUseCase.getAdditionInvs().toArray();
    for (int i = 0; i < ary.length; i++) {
      SimpleUml uml = SimpleUmlUtil.getSimpleUml((UModelElement) ary[i]);
      if (uml != null) {
        uml.remove();
      }
    }
  }

  /**
   * Same pattern for includes where this use case is the base.
   */
  private void removeAllIncludes() {
    Object[] ary = this.uUseCase.getInclude().toArray();
    for (int i = 0; i < ary.length; i++) {
      SimpleUml uml = SimpleUmlUtil.getSimpleUml((UModelElement) ary[i]);
      if (uml != null) {
        uml.remove();
      }
    }
  }

  /**
   * Same pattern for extends where this use case is the base.
   */
  private void removeAllExtendBaseInvs() {
    Object[] ary = this.uUseCase.getExtendBaseInv().toArray();
    for (int i = 0; i < ary.length; i++) {
      SimpleUml uml = SimpleUmlUtil.getSimpleUml((UModelElement) ary[i]);
      if (uml != null) {
        uml.remove();
      }
    }
  }

  /**
   * Same pattern for extends where this use case is the extension.
   */
  private void removeAllExtends() {
    Object[] ary = this.uUseCase.getExtend().toArray();
    for (int i = 0; i < ary.length; i++) {

      SimpleUml uml = SimpleUmlUtil.getSimpleUml((UModelElement) ary[i]);
      if (uml != null) {
        uml.remove();
      }
    }
  }

  /**
   * After the superclass step, when oldElem is a use case, each relation on oldElem that
   * IconLoader.containsElement does not find in this use case's matching list is re-pointed at
   * uUseCase and moved into uUseCase's namespace, not the parent package used by setNamespace. For
   * example, if oldElem is the addition of includes A and B and containsElement reports A present
   * and B absent, only B gets setAddition(uUseCase).
   */
  public void resetMergeRelation(
    UElement oldElem,
    boolean newElemFlag,
    boolean hasDiagramModel) {
    super.resetMergeRelation(oldElem, newElemFlag, hasDiagramModel);
    SimpleUml suml;
    if (oldElem instanceof UUseCase) {
      UUseCase oldUC = (UUseCase) oldElem;
      // The comparison list is copied once before the loop and is not refreshed as relations are
      // re-pointed.
      ArrayList list = new ArrayList(uUseCase.getAdditionInvs());
      Object[] ary = oldUC.getAdditionInvs().toArray();
      for (int i = 0; i < ary.length; i++) { // 因係の退避
        UInclude include = (UInclude) ary[i];
        if (!IconLoader.containsElement(list, include, newElemFlag)) {
          suml = SimpleUmlUtil.getSimpleUml(include);
          ((SimpleInclude) suml).setAddition(uUseCase);
          ((SimpleInclude) suml).setNamespace(
            uUseCase.getNamespace(),
            include);
        }
      }
      // Includes whose base was oldElem get this use case as their base.
      list = new ArrayList(uUseCase.getInclude());
      ary = oldUC.getInclude().toArray();
      for (int i = 0; i < ary.length; i++) { // 因係の退避
        UInclude include = (UInclude) ary[i];
        if (!IconLoader.containsElement(list, include, newElemFlag)) {
          suml = SimpleUmlUtil.getSimpleUml(include);
          ((SimpleInclude) suml).setBase(uUseCase);
          ((SimpleInclude) suml).setNamespace(
            uUseCase.getNamespace(),
            include);
        }
      }
      // Extends whose extension was oldElem get this use case as extension.
      list = new ArrayList(uUseCase.getExtend());
      ary = oldUC.getExtend().toArray();
      for (int i = 0; i < ary.length; i++) { // 因係の退避
        UExtend extend = (UExtend) ary[i];
        if (!IconLoader.containsElement(list, extend, newElemFlag)) {
          suml = SimpleUmlUtil.getSimpleUml(extend);
          ((SimpleExtend) suml).setExtension(uUseCase);
          ((SimpleExtend) suml).setNamespace(
            uUseCase.getNamespace(),
            extend);
        }
      }
      // Extends whose base was oldElem get this use case as base.
      list = new ArrayList(uUseCase.getExtendBaseInv());
      ary = oldUC.getExtendBaseInv().toArray();
      for (int i = 0; i < ary.length; i++) { // 因係の退避
        UExtend baseInv = (UExtend) ary[i];
        if (!IconLoader.containsElement(list, baseInv, newElemFlag)) {
          suml = SimpleUmlUtil.getSimpleUml(baseInv);
          ((SimpleExtend) suml).setBase(uUseCase);
          ((SimpleExtend) suml).setNamespace(
            uUseCase.getNamespace(),
            baseInv);
        }
      }

    }
  }

  /**
   * Key "v2" carries the version tag: a missing key leaves the tag untouched, an empty string
   * removes it, and any other text becomes its value; the remaining parameters go to the
   * superclass afterwards.
   */
  public void setParameters(Map params) {
    String str = (String) params.get("v2");
    if (str != null) {
      if (!str.equals("")) {
        super.setTaggedValue(TAG_VER_NO, str);
      } else {
        removeTaggedValue(TAG_VER_NO);
      }
    }
    super.setParameters(params);
  }

  /**
   * Always puts "v2"; the empty string stands for no version tag, matching the empty-string
   * removal in setParameters.
   */
  public Map getParameters() {
    Map map = super.getParameters();
    UTaggedValue version = super.getTaggedValue(TAG_VER_NO);
    if (version != null) {
      map.put("v2", version.getValue().getBody());
    } else {
      map.put("v2", "");
    }
    return map;
  }

  /**
   * <p>一つ上の順帇E動します。</p>
   * 
   * @param include 順序を変更する<I>対象の
   * 
   */
  public void upInclude(UInclude include) {
    // Works on the additionInvs list, matching by identity, and swaps the match with its
    // predecessor: [A, B, C] with C gives [A, C, B]. Observers are notified first even when
    // include is first or absent and nothing changes.
    notifyObserverModels();
    List addInvs = uUseCase.getAdditionInvs();
    for (int i = 0; i < addInvs.size(); i++) {
      if (addInvs.get(i) == include) {
        if (i > 0) { // 一番上ではない
          EntityStore.markActiveModified(uUseCase);
          addInvs.set(i, addInvs.get(i - 1));
          addInvs.set(i - 1, include);
          uUseCase.setChanged();
        }
        break;
      }
    }
  }

  /**
   * <p>一つ下の順帇E動します。</p>
   * 
   * @param inclue 順序を変更する<i>対象の
   */
  public void downInclude(UInclude inclue) {
    // Mirror of upInclude on the same list: [A, B, C] with A gives [B, A, C]; the last element or
    // an absent one is left in place.
    notifyObserverModels();
    List addInvs = uUseCase.getAdditionInvs();
    for (int i = 0; i < addInvs.size(); i++) {
      if (addInvs.get(i) == inclue) {
        if (i < addInvs.size() - 1) { // 一番下ではない
          EntityStore.markActiveModified(uUseCase);
          addInvs.set(i, addInvs.get(i + 1));
          addInvs.set(i+1, inclue);
          uUseCase.setChanged();
        }
        break;
      }
    }

  }

  /**
   * Each helper walks one collection and reports, through entityStoreErrorMsg and inverseErrorMsg,
   * entries missing from the entity store or whose back-reference is not this use case; the label
   * passed names the collection.
   */
  public void validate() {
    validateInclude();
    validateAdditonInv();
    validateExtend();
    validateExtendBaseInv();
    validateExtensionPoint();
    super.validate();
  }

  private void validateExtensionPoint() {
    List extensionPoints = uUseCase.getExtensionPoints();
    for (int i = 0; i < extensionPoints.size(); i++) {
      UExtensionPoint extensionPoint =
        (UExtensionPoint) extensionPoints.get(i);
      if (!entityStore.containsEntity(extensionPoint)) {
        entityStoreErrorMsg(extensionPoint, "extensionPoint");
      }
      // Extension points must point back to their owner through getExtensionPointInv.
      if (uUseCase != extensionPoint.getExtensionPointInv()) {
        inverseErrorMsg(extensionPoint, "extensionPoint");
      }
    }
  }

  private void validateInclude() {
    List uIncludes = uUseCase.getInclude();
    for (int i = 0; i < uIncludes.size(); i++) {
      UInclude uInclude = (UInclude) uIncludes.get(i);
      if (!entityStore.containsEntity(uInclude)) {
        entityStoreErrorMsg(uInclude, "include");
      }
      if (uUseCase != uInclude.getBase()) {
        inverseErrorMsg(uInclude, "include");
      }
    }
  }

  private void validateAdditonInv() {
    List uAdditonInv = uUseCase.getAdditionInvs();
    for (int i = 0; i < uAdditonInv.size(); i++) {
      UInclude uInclude = (UInclude) uAdditonInv.get(i);
      if (!entityStore.containsEntity(uInclude)) {
        entityStoreErrorMsg(uInclude, "additionInv");
      }
      if (uUseCase != uInclude.getAddition()) {
        inverseErrorMsg(uInclude, "additionInv");
      }
    }
  }

  private void validateExtend() {
    List uExtends = uUseCase.getExtend();
    for (int i = 0; i < uExtends.size(); i++) {
      UExtend uExtend = (UExtend) uExtends.get(i);
      if (!entityStore.containsEntity(uExtend)) {
        entityStoreErrorMsg(uExtend, "extend");
      }
      if (uUseCase != uExtend.getExtension()) {
        inverseErrorMsg(uExtend, "extend");
      }
    }
  }

  private void validateExtendBaseInv() {
    List uExtendBaseInv = uUseCase.getExtendBaseInv();
    for (int i = 0; i < uExtendBaseInv.size(); i++) {
      UExtend uExtend = (UExtend) uExtendBaseInv.get(i);
      if (!entityStore.containsEntity(uExtend)) {
        entityStoreErrorMsg(uExtend, "extendbaseInv");
      }
      if (uUseCase != uExtend.getBase()) {
        inverseErrorMsg(uExtend, "extendbaseInv");
      }

    }
  }

  /**
   * 初回作成説明を保持するTaggedValueを作成します。
   */
  public void createDescription() {
    // Creates a tagged value on the use case whose tag and value are both DESCRIPTION_CREATE_TAG.
    SimpleTaggedValue tag = new SimpleTaggedValue(entityStore);
    tag.createTaggedValue(uUseCase);
    tag.setTag(DESCRIPTION_CREATE_TAG);
    tag.setValue(DESCRIPTION_CREATE_TAG);
  }

  public void addStyleMap(String key, String style){
    EntityStore.markActiveModified(uUseCase);
    uUseCase.addStyleMap(key, style);
  }

  public void clearStyleMap(){
    EntityStore.markActiveModified(uUseCase);
    uUseCase.clearStyleMap();
  }

}
