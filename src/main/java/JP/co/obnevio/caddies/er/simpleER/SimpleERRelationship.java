/*
 * Edits an ER relationship between a parent entity and a child entity, keeping its typed reference
 * in errs and treating it as Identifying, Non-identifying or Many-to-Many. The type drives the
 * foreign keys migrated into the child. Identifying makes them primary keys and sets the parent
 * end to 1. Non-identifying makes them non-key and sets the parent end to ONE_MULTIPLICITY or
 * ZERO_OR_ONE_MULTIPLICITY. Many-to-Many sets the parent end to 0..*. Changing the parent or the
 * child removes the current foreign keys and rebuilds them from the parent's primary keys, and key
 * changes are passed on to relationships in which the child is not the child side.
 */
package JP.co.obnevio.caddies.er.simpleER;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERRelationshipImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;

public class SimpleERRelationship extends SimpleAssociation {

  public static final String IDENTIFYING      = "Identifying";
  public static final String NON_IDENTIFYING  = "Non-identifying";
  public static final String MANY_TO_MANY     = "Many-to-Many";

  /**
   * Display labels read from the diagram editor messages; when a key is missing, the key string
   * itself becomes the value, and the parent cardinality comparisons use whatever text these
   * labels hold.
   */
  public static final String ONE_MULTIPLICITY         =
      getDiagramEditorPropResourceValue("diagramview.popupmenu.multiplicity1.label");
  public static final String ZERO_OR_ONE_MULTIPLICITY =
      getDiagramEditorPropResourceValue("diagramview.popupmenu.multiplicity01.label");

  /**
   * The ERRelationship this wrapper edits; the methods below dereference it, so setElement must
   * have been given one first.
   */
  private ERRelationship errs;

  public SimpleERRelationship() {
  }

  public SimpleERRelationship(EntityStore entityStore) {
    super(entityStore);
  }

  public SimpleERRelationship(EntityStore entityStore, ERRelationship association) {
    super(entityStore);
    setElement(association);
  }

  /**
   * Only an ERRelationship or null replaces errs; other elements leave it unchanged but still
   * reach the superclass.
   */
  public void setElement(UElement element) {
    if (element instanceof ERRelationship || element == null) {
      errs = (ERRelationship)element;
    }

    super.setElement(element);
  }

  /**
   * Creates, registers and places the relationship, then adds one end per entity, each owned by
   * that entity's own package. A single end wrapper is reused because each createERRelationshipEnd
   * call rebinds it. setAssociationEndsOwner runs after all ends exist. The returned errs is the
   * new relationship, because setElement stored it there.
   */
  private ERRelationship createERRelationship(UPackage owner, EREntity[] classes) {
    ERRelationshipImp erRelationship = new ERRelationshipImp();
    entityStore.addEntity(erRelationship);
    setElement(erRelationship);
    setNamespace(owner, erRelationship);

    SimpleERRelationshipEnd erRelationshipEnd =
        new SimpleERRelationshipEnd(entityStore);
    for (int i = 0; i < classes.length; i++) {
      erRelationshipEnd.createERRelationshipEnd(SimpleModelElement.getParentPackage(classes[i]), 
                                                erRelationship, 
                                                classes[i]);
    }

    setAssociationEndsOwner(erRelationship);

    return errs;
  }

  /**
   * The relationship goes into the package of the first entity, so the array must hold at least
   * one entity.
   */
  public ERRelationship createERRelationship(EREntity[] classes) {
    UPackage owner = SimpleModelElement.getParentPackage(classes[0]);
    return createERRelationship(owner, classes);
  }

  private String getChildCardinality() {
    SimpleERRelationshipEnd end =
        (SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(errs.getChildRelationshipEnd());
    return end.getMultiplicityRangeString();
  }

  /**
   * A null or empty cardinality is ignored and the parent end stays as it is.
   */
  private void setParentCardinality(String cardinality) {
    if (cardinality == null || cardinality.equals("")) return;

    SimpleERRelationshipEnd end =
        (SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(errs.getParentRelationshipEnd());
    end.setMultiplicity(cardinality);
  }

  private String getParentCardinality() {
    SimpleERRelationshipEnd end =
        (SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(errs.getParentRelationshipEnd());
    return end.getMultiplicityRangeString();
  }

  /**
   * Foreign keys are removed while errs is still bound, before the superclass removes the
   * relationship itself.
   */
  public void remove() {
    EntityStore.markActiveModified(errs);

    // 外部キーをすべて削除
    removeAllForeignKeys();

    super.remove();
  }

  private void removeAllForeignKeys() {
    // Works on a toArray copy, so the loop does not read the live FK list while keys are being
    // removed.
    Object[] fks = errs.getFKs().toArray();
    for (int i = 0; i < fks.length; i++) {
      SimpleUmlUtil.getSimpleUml((ERAttribute)fks[i]).remove();
    }
  }

  public void setParameters(Map params) {
    String param = (String)params.get("v5");
    if (param != null)
      SimpleUmlUtil.getSimpleUml(errs.getParentRelationshipEnd()).setName(param);

    param = (String)params.get("v6");
    if (param != null)
      SimpleUmlUtil.getSimpleUml(errs.getChildRelationshipEnd()).setName(param);

    param = (String)params.get("e35");
    // A missing or empty e35 only shows an error message; the remaining parameters are still
    // applied.
    if (param == null || param.equals("")) {
      MessageView.showError("uml", "invalid_multiplicity.message");
    } else {
      ((SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(errs.getChildRelationshipEnd())).setMultiplicity(param);
    }

    // t2 must be present, because setType calls equals on it.
    param = (String)params.get("t2");
    setType(param);

    // e34 must be a Boolean, because it is cast and unboxed. The type is applied before this flag,
    // so for Non-identifying the flag overrides the multiplicity that setNonIdentifying chose.
    // Identifying always forces the parent to be required, and Many-to-Many ignores the flag.
    Object required = params.get("e34");
    boolean flag = ((Boolean)required).booleanValue();
    if (NON_IDENTIFYING.equals(param)) {
      setParentRequired(flag);
    } else {
      if (IDENTIFYING.equals(param)) {
        setParentRequired(true);
      }
    }

    super.setParameters(params);
  }

  /**
   * True sets the parent cardinality to ONE_MULTIPLICITY. False sets ZERO_OR_ONE_MULTIPLICITY,
   * except for Many-to-Many, whose parent end is left as is. Either way, every foreign key's
   * not-null flag then takes the same value.
   */
  public void setParentRequired(boolean flag) {
    if (flag) {
      // 親のカーディナリティを "1" に
      setParentCardinality(ONE_MULTIPLICITY);
    } else {
      // 親のカーディナリティを "0..1" に
      if (!errs.isMultiToMulti()) {
        setParentCardinality(ZERO_OR_ONE_MULTIPLICITY);
      }
    }

    List fks = errs.getFKs();
    Iterator it = fks.iterator();
    while (it.hasNext()) {
      SimpleERAttribute fk = (SimpleERAttribute)SimpleUmlUtil.getSimpleUml((ERAttribute)it.next());
      fk.setNotNull(flag);
    }
  }

  /**
   * Switches only when the relationship is not already of the requested type; a string matching
   * none of the three constants changes nothing.
   */
  private void setType(String type) {
    if (type.equals(IDENTIFYING) && !errs.isIdentifying()) {
      setIdentifying();
    } else if (type.equals(NON_IDENTIFYING) && !errs.isNonIdentifying()) {
      setNonIdentifying();
    } else if (type.equals(MANY_TO_MANY) && !errs.isMultiToMulti()) {
      setMultiToMulti();
    }
  }

  /**
   * Adds the v5 and v6 end names when the ends exist, t2 when getType is not null, e35 when the
   * child range string is not null, and e34 from isParentNeeded when the parent range string is
   * not null.
   */
  public Map getParameters() {
    Map params = super.getParameters();

    if (errs.getParentRelationshipEnd() != null) {
      params.put("v5", errs.getParentRelationshipEnd().getNameString());
    }
    
    if (errs.getChildRelationshipEnd() != null) {
      params.put("v6", errs.getChildRelationshipEnd().getNameString());
    }

    // set type
    if (getType() != null) {
      params.put("t2", getType());
    }

    // set child cardinality
    String str = getChildCardinality();
    if (getChildCardinality() != null) {
      params.put("e35", str);
    }

    // set parent required
    if (getParentCardinality() != null) {
      params.put("e34", isParentNeeded());
    }

    return params;
  }

  // リレーションシップのタイプが Identifying, または Non-identifying かつカーディナリティが 1 の場合、true を返す
  public boolean isParentNeeded() {
    if (errs.isIdentifying()) {
      return true;
    }
    if (errs.isNonIdentifying()) {
      // The parent range is compared with the resource-based labels, so a range matching neither
      // label falls through to false.
      String str = getParentCardinality();
      if (str.equals(ONE_MULTIPLICITY)) {
        return true;
      } else if (str.equals(ZERO_OR_ONE_MULTIPLICITY)) {
        return false;
      }
    }
    return false;
  }

  /**
   * Checks identifying first, then non-identifying, then many-to-many, and returns null if the
   * relationship reports none of them.
   */
  public String getType() {
    if (errs.isIdentifying()) {
      return IDENTIFYING;
    } else if (errs.isNonIdentifying()) {
      return NON_IDENTIFYING;
    } else if (errs.isMultiToMulti()) {
      return MANY_TO_MANY;
    } else {
      return null;
    }
  }

  private static String getDiagramEditorPropResourceValue(String key){
    try{
      return ResourceManager.getDiagramEditorMessages().getString(key);
    }catch(MissingResourceException er){
      return key;
    }
  }

  /**
   * Order: mark modified, set the flag, and turn every foreign key into a primary key, which also
   * rebuilds keys in relationships where the child is not the child side. Then fix the parent end
   * to 1 and notify observers, including the child.
   */
  public void setIdentifying() {
    EntityStore.markActiveModified(errs);
    errs.setIdentifying(true);
    setAllFKs(true);
    setParentEndMultiplicity("1");
    notifyObserverModels();
  }

  public void setParentEndMultiplicity(String multi) {
    SimpleERRelationshipEnd end =
        (SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(errs.getParentRelationshipEnd());
    end.setMultiplicity(multi);
  }

  public void setChildEndMultiplicity(String multi) {
    SimpleERRelationshipEnd end =
        (SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(errs.getChildRelationshipEnd());
    end.setMultiplicity(multi);
  }

  /**
   * Foreign keys stop being primary keys. The parent end becomes ONE_MULTIPLICITY if at least one
   * foreign key is not null and ZERO_OR_ONE_MULTIPLICITY otherwise; for example, keys [a nullable,
   * b not null] give ONE_MULTIPLICITY.
   */
  public void setNonIdentifying() {
    EntityStore.markActiveModified(errs);
    errs.setIdentifying(false);
    setAllFKs(false);

    if (hasNotNullFK())
      setParentEndMultiplicity(ONE_MULTIPLICITY);
    else
      setParentEndMultiplicity(ZERO_OR_ONE_MULTIPLICITY);

    notifyObserverModels();
  }

  /**
   * Stops at the first not-null foreign key; an empty FK list yields false.
   */
  private boolean hasNotNullFK() {
    Iterator it = errs.getFKs().iterator();
    while (it.hasNext()) {
      ERAttribute attr = (ERAttribute)it.next();
      if (attr.isNotNull())
        return true;
    }

    return false;
  }

  /**
   * After every FK of this relationship is updated, resetChildChildFKs passes the change on to the
   * child's other relationships.
   */
  private void setAllFKs(boolean isPrimaryKey) {
    // すべての外部キーの主キー設定を isPrimaryKey に設定
    Iterator it = errs.getFKs().iterator();
    while (it.hasNext()) {
      SimpleERAttribute simpleERattr =
          (SimpleERAttribute)SimpleUmlUtil.getSimpleUml((ERAttribute)it.next());
      simpleERattr.setPrimaryKey(isPrimaryKey);
    }

    resetChildChildFKs(isPrimaryKey);
  }

  /**
   * Does nothing when this relationship has no FKs. For each association end of the child whose
   * relationship names a different child, a fresh wrapper re-runs setParent(child). That drops
   * that relationship's foreign keys and recreates them from the child's current primary keys.
   * This relationship itself is skipped, because its child is the child.
   */
  private void resetChildChildFKs(boolean isPrimaryKey) {
    if (errs.getFKs().isEmpty()) return;

    EREntity child = errs.getChild();
    List as = child.getAssociationEnds();
    Iterator it = as.iterator();
    while (it.hasNext()) {
      ERRelationshipEnd end = (ERRelationshipEnd)it.next();
      ERRelationship ass = (ERRelationship)end.getAssociation();
      if (child != ass.getChild()) {
        SimpleERRelationship simpleER =
            new SimpleERRelationship(entityStore, ass);
        simpleER.setParent(child);
      }
    }
  }

  /**
   * Only sets the parent end to 0..* and notifies; the foreign keys and the identifying flag are
   * not touched here.
   */
  public void setMultiToMulti() {
    EntityStore.markActiveModified(errs);
    setParentEndMultiplicity("0..*");
    notifyObserverModels();
  }

  /**
   * The child entity is notified in addition to the superclass observers.
   */
  public void notifyObserverModels() {
    super.notifyObserverModels();
    notify(errs.getChild());
  }

  /**
   * A null parent is ignored. The old FKs are removed before the parent end is retyped, so the
   * rebuilt FKs come from the new parent's primary keys and go into the current child.
   */
  public void setParent(EREntity parent) {
    if (parent != null) {
      removeForeignKeyFromChild();
      ((SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(errs.getParentRelationshipEnd())).setType(parent);
      addForeignKeyToChild(errs.getChild());
    }
  }

  /**
   * A non-null child replaces the child end type and receives fresh FKs; null only removes the
   * existing FKs.
   */
  public void setChild(EREntity clazz) {
    if (clazz != null) {
      removeForeignKeyFromChild();
      ((SimpleERRelationshipEnd)SimpleUmlUtil.getSimpleUml(errs.getChildRelationshipEnd())).setType(clazz);
      addForeignKeyToChild(clazz);
    } else {
      removeForeignKeyFromChild();
    }
  }

  /**
   * Creates one new foreign key in the given child for each primary key of the current parent,
   * using a fresh attribute wrapper each time; a parent with no primary keys adds nothing.
   */
  public void addForeignKeyToChild(EREntity child) {
    EREntity parent = errs.getParent();
    List primaryKeys = parent.getPrimaryKeys();

    Iterator it = primaryKeys.iterator();
    while (it.hasNext()) {
      ERAttribute inheritedAttr = (ERAttribute)it.next();
      SimpleERAttribute childAttr = new SimpleERAttribute(entityStore);

      childAttr.createForeignKeyForRelationship(errs, child, inheritedAttr);
    }
  }

  /**
   * Walks the FK list from the last index down to 0, so if each remove drops its key from the
   * list, the indices still to be visited stay valid.
   */
  private void removeForeignKeyFromChild() {
    List fks = errs.getFKs();
    for (int i = fks.size() - 1; i >= 0; i--) {
      SimpleERAttribute fk =
          (SimpleERAttribute)SimpleUmlUtil.getSimpleUml((ERAttribute)fks.get(i));
      fk.remove();
    }
  }
  
  /**
   * @param elm このインスタンスにマージされるインスタンス
   * @param ignoreName 同一名の要素なら同一とみなす場合true
   * @param ignoreMultiplicity 多重度を判断に入れない場合true
   * 
   * <BR>このインスタンスに含まれない外部キーの参照リレーションシップをこのインスタンスに付け替える
   */
  public void resetMergeRelation(
    UElement elm,
    boolean ignoreName,
    boolean ignoreMultiplicity) {
    
    // After the inherited merge, only an ERRelationship is handled further. Each FK of the merged
    // relationship that IconLoader.containsElement does not find among this relationship's FKs is
    // repointed to errs. The loop runs over a toArray copy of the merged relationship's FKs.
    super.resetMergeRelation(elm, ignoreName, ignoreMultiplicity);
    if(!(elm instanceof ERRelationship))return;
    ERRelationship rltn = (ERRelationship) elm;
    Object[] fkObjs = rltn.getFKs().toArray();
    
    for(int i=0; i<fkObjs.length; i++){
      ERAttribute fk = (ERAttribute) fkObjs[i];
      if(!IconLoader.containsElement(errs.getFKs(), fk, ignoreName)){
        ((SimpleERAttribute)SimpleUmlUtil.getSimpleUml(fk)).setReferencedRelationship(errs);
      }
    }
  }

  /**
   * Foreign key checks run before the inherited validation.
   */
  public void validate() {
    validateForeignKeys();

    super.validate();
  }

  /**
   * A Many-to-Many relationship must own no FKs and skips the per-key checks. Otherwise each FK
   * must be in the entity store and must name errs as its referenced relationship. It must also be
   * a primary key for Identifying and a non-key for Non-identifying. Each violation reports an
   * error and checking continues.
   */
  private void validateForeignKeys() {
    if (errs.isMultiToMulti()) {
      if (!errs.getFKs().isEmpty()) {
        sizeErrorMsg(errs.getFKs(), "ManyToMany ERRelationship should NOT have FK");
      }
      return;
    }

    Iterator fks = errs.getFKs().iterator();
    while (fks.hasNext()) {
      ERAttribute fk = (ERAttribute)fks.next();
      if (!entityStore.containsEntity(fk)) {
        entityStoreErrorMsg(fk, "erAttribute");
      }

      if (errs != fk.getReferencedRelationship()) {
        inverseErrorMsg(fk, "erAttribute");
      }

      if (errs.isIdentifying()) {
        if (!fk.isPrimaryKey()) {
          errorMsg(fk + " migrated by " + errs +
                   " should have been Primary Key");
        }
      }

      if (errs.isNonIdentifying()) {
        if (fk.isPrimaryKey()) {
          errorMsg(fk + " migrated by " + errs +
                   " should have not been Primary Key");
        }
      }
    }
  }
}
