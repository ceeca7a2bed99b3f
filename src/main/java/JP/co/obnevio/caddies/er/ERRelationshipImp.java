/*
 * Represents a relationship between two ER entities, built on a UML association whose connection 0
 * is the parent end and connection 1 is the child end. Verb phrases, optionality, multiplicities
 * and the related entities are all read from those two ends. On top of the association it keeps a
 * list of foreign-key attributes and an identifying flag, and each mutator calls setChanged before
 * changing them. storeState and restoreState carry both values under fixed hashtable keys next to
 * the superclass state, while attributesEqual and copyAttributes extend the superclass logic with
 * the flag.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

public class ERRelationshipImp extends UAssociationImp implements ERRelationship {

  private static final long serialVersionUID = -1601608082830970740L;

  public ERRelationshipImp() {
    super();
  }

  private List foreignKeys = new ArrayList(0);

  public String getVerbPhraseParent() {
    return getConnection(0).getNameString();
  }

  public String getVerbPhraseChild() {
    return getConnection(1).getNameString();
  }

  public boolean getParentOptionality() {
    // True only when the lower bound of the parent end's first multiplicity range is exactly 1.
    // For example, "1" or "1..*" gives true and "0..1" gives false.
    return getParentMultiplicityRange().getLower() == 1;
  }

  /**
   * Same test as the parent side, applied to the child end (connection 1).
   */
  public boolean getChildOptionality() {
    return getConnection(1)
        .getMultiplicity()
        .getMultiplicityRange(0)
        .getLower()
        == 1;
  }

  /**
   * Returns the field itself, so changes made through this list skip setChanged.
   */
  public List getFKs() {
    return foreignKeys;
  }

  public void ensureWellFormed() {
    ensureNotRoop();
    super.ensureWellFormed();
  }

  public void ensureNotRoop() {
    this.getParent().ensureWellFormed();
  }

  public void addFK(ERAttribute foreignKey) {
    setChanged();
    foreignKeys.add(foreignKey);
  }

  public void removeFK(ERAttribute foreignKey) {
    setChanged();
    foreignKeys.remove(foreignKey);
  }

  public void removeAllFKs() {
    setChanged();
    foreignKeys.clear();
  }

  // リレーションシップの種類
  private boolean isIdentifying = false;

  /**
   * A many-to-many relationship reports false here even when the stored flag is true.
   */
  public boolean isIdentifying() {
    if (isMultiToMulti()) {
      return false;
    }
    return isIdentifying;
  }

  public void setIdentifying(boolean identifying) {
    setChanged();
    isIdentifying = identifying;
  }

  /**
   * Together with isIdentifying, this means a many-to-many relationship is neither identifying nor
   * non-identifying.
   */
  public boolean isNonIdentifying() {
    if (isMultiToMulti()) {
      return false;
    }
    return !isIdentifying;
  }

  /**
   * The parent's lower bound is not 1 and its upper bound is unlimited. For example, "0..*" gives
   * true, while "1..*" and "0..1" give false.
   */
  public boolean isMultiToMulti() {
    UMultiplicityRange mr = getParentMultiplicityRange();
    return !getParentOptionality() && mr.getUpper() == UMultiplicityRange.UNLIMITED;
  }

  /**
   * Only the first range of the parent multiplicity is consulted.
   */
  private UMultiplicityRange getParentMultiplicityRange() {
    return getConnection(0).getMultiplicity().getMultiplicityRange(0);
  }

  /**
   * Hashtableに状態を保存
   */
  public void storeState(Hashtable hashtable) {
    super.storeState(hashtable);
    if (foreignKeys != null) {
      hashtable.put(
          "e21",
          ColorParser.copyList(foreignKeys));
    }
    // The primitive flag is autoboxed to a Boolean for the table.
    hashtable.put("e39", isIdentifying);
  }

  /**
   * Hashtableの内容から状態を復元
   */
  public void restoreState(Hashtable hashtable) {
    // Missing keys leave the current foreign keys and flag unchanged. The superclass state is
    // restored only after these fields.
    setChanged();
    List list = (List) hashtable.get("e21");
    if (list != null) {
      foreignKeys =
          ColorParser.copyList(list);
    }
    Boolean markBoolean = (Boolean) hashtable.get("e39");
    if (markBoolean != null) {
      isIdentifying = markBoolean.booleanValue();
    }

    super.restoreState(hashtable);
  }

  public ERRelationshipEnd getParentRelationshipEnd() {
    return (ERRelationshipEnd) getConnection(0);
  }

  public ERRelationshipEnd getChildRelationshipEnd() {
    return (ERRelationshipEnd) getConnection(1);
  }

  /**
   * Returns null when there is no parent end; otherwise the end's type is cast to EREntity.
   */
  public EREntity getParent() {
    ERRelationshipEnd rolePort = getParentRelationshipEnd();
    if (rolePort == null) {
      return null;
    }
    return (EREntity) rolePort.getType();
  }

  public EREntity getChild() {
    ERRelationshipEnd rolePort = getChildRelationshipEnd();
    if (rolePort == null) {
      return null;
    }
    return (EREntity) rolePort.getType();
  }

  /**
   * Returns "" when there is no namespace or the namespace has no enclosing one; otherwise the
   * namespace's getParentName is used.
   */
  public String getParentName() {
    UNamespace ns = this.getNamespace();
    if ((ns == null) || (ns.getNamespace() == null)) {
      return "";
    }
    return ns.getParentName();
  }

  public boolean attributesEqual(UElement anElement) {
    // After the superclass match, anElement is cast to ERRelationship. Both then need the same
    // identifying state, parent and child end names, and parent and child multiplicities.
    if (super.attributesEqual(anElement)) {
      ERRelationship erRel = (ERRelationship)anElement;
      ERRelationshipEnd parentA = getParentRelationshipEnd();
      ERRelationshipEnd parentB = erRel.getParentRelationshipEnd();
      ERRelationshipEnd childA = getChildRelationshipEnd();
      ERRelationshipEnd childB = erRel.getChildRelationshipEnd();
      UMultiplicity mulPA = parentA.getMultiplicity();
      UMultiplicity mulPB = parentB.getMultiplicity();
      UMultiplicity mulCA = childA.getMultiplicity();
      UMultiplicity mulCB = childB.getMultiplicity();
      return isIdentifying == erRel.isIdentifying()
            && parentA.getNameString().equals(parentB.getNameString())
            && childA.getNameString().equals(childB.getNameString())
            && IconLoader.multiplicityEquals(mulPA, mulPB)
            && IconLoader.multiplicityEquals(mulCA, mulCB);
    }
    return false;
  }

  public void copyAttributes(UElement elem) {
    super.copyAttributes(elem);
    // The source's getter is used, so copying from a many-to-many relationship sets the flag to
    // false.
    isIdentifying = ((ERRelationship)elem).isIdentifying();
  }
}
