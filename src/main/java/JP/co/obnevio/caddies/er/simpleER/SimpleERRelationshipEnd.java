/*
 * Edits one end of an ER relationship and holds a typed reference to it in errsEnd. Creation
 * registers the end, places it, makes it private, sets its entity type and links it in both
 * directions with the relationship. Removal first has the relationship wrapper drop its foreign
 * keys, then clears the end's type before the inherited removal. The validators check that the
 * end's relationship and type exist, are held by the entity store and point back at this end.
 */
package JP.co.obnevio.caddies.er.simpleER;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERRelationshipEndImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.EntityStore;

public class SimpleERRelationshipEnd extends SimpleAssociationEnd {

  private ERRelationshipEnd errsEnd;

  public SimpleERRelationshipEnd() {
  }

  public SimpleERRelationshipEnd(EntityStore entityStore) {
    super(entityStore);
  }

  public SimpleERRelationshipEnd(EntityStore entityStore, ERRelationshipEnd associationEnd) {
    super(entityStore);
    setElement(associationEnd);
  }

  /**
   * errsEnd changes only for an ERRelationshipEnd or null; other elements still go to the
   * superclass.
   */
  public void setElement(UElement element) {
    if (element instanceof ERRelationshipEnd || element == null) {
      errsEnd = (ERRelationshipEnd)element;
    }
    super.setElement(element);
  }

  /**
   * The local errsEnd shadows the field. After setElement both refer to the new end, and the later
   * steps use this.errsEnd. The relationship is marked modified before addConnection, and
   * setAssociation then completes the back link.
   */
  public ERRelationshipEnd createERRelationshipEnd(
     UNamespace owner, ERRelationship errs, EREntity type) {
    ERRelationshipEndImp errsEnd = new ERRelationshipEndImp();
    entityStore.addEntity(errsEnd);
    setElement(errsEnd);
    setNamespace(owner, errsEnd);
    this.errsEnd.setVisibility(UVisibilityKind.PRIVATE);
    setType(type);
    EntityStore.markActiveModified(errs);
    errs.addConnection(this.errsEnd);
    this.errsEnd.setAssociation(errs);
    return this.errsEnd;
  }

  /**
   * Calls setChild(null) on the relationship's wrapper, which removes its foreign keys, before
   * clearing this end's type and removing the end; with no relationship that step is skipped.
   */
  public void remove() {
    // 相手側の参照を先に削除
    EntityStore.markActiveModified(errsEnd);
    EntityStore.markActiveModified(errsEnd.getAssociation());

    if (errsEnd.getAssociation() != null) {
      SimpleERRelationship erc = (SimpleERRelationship)SimpleUmlUtil.getSimpleUml(errsEnd.getAssociation());
      erc.setChild(null);
    }

    setType(null);
    setTypeUndefined(false);
    super.remove();
  }

  /**
   * Reports a null relationship and stops; otherwise it reports the relationship if the entity
   * store does not hold it.
   */
  public void validateAssociation() {
    ERRelationship erAss = (ERRelationship)errsEnd.getAssociation();
    if (erAss == null) {
      nullErrorMsg(erAss, "erRelationship of ERRelationshipEnd");
      return;
    }

    if (!entityStore.containsEntity(erAss)) {
      entityStoreErrorMsg(erAss,erAss.getNameString());
    }
  }

  /**
   * Reports a null type and stops; otherwise it reports the type if the entity store does not hold
   * it.
   */
  public void validateType() {
    EREntity type = (EREntity)errsEnd.getType();
    if (type == null) {
      nullErrorMsg(errsEnd, "type(EREntity) of ERRelationshipEnd");
      return;
    }

    if (!entityStore.containsEntity(type)) {
      entityStoreErrorMsg(type, "type(EREntity) of ERRelationshipEnd");
    }
  }

    /**
     * Unlike the two checks above, it does not stop on a null relationship; the later checks are
     * guarded instead. It also checks that the relationship's connections and the type's
     * association ends contain this end.
     */
    public void validateAssociationAndClassifier() {
        ERRelationship erAss = (ERRelationship)errsEnd.getAssociation();

        if (erAss == null) {
            nullErrorMsg(errsEnd, "erRelationship of ERRelationshipEnd");
        }

        if (erAss != null && !entityStore.containsEntity(erAss)) {
            entityStoreErrorMsg(erAss, "erRelationship of ERRelationshipEnd");
        }

        if (erAss != null && !erAss.getConnections().contains(errsEnd)) {
            inverseErrorMsg(erAss, "erRelationship of ERRelationshipEnd");
        }

        // type が null の場合はエラーにしない
        EREntity type = (EREntity)errsEnd.getType();
        if (type != null && !type.getAssociationEnds().contains(errsEnd)) {
            inverseErrorMsg(type, "type(EREntity) of ERRelationshipEnd");
        }
    }
}
