/*
 * Edits an ER entity (table) through the inherited classifier wrapper. It stores the table kind as
 * a tagged value named jude.erentity.kind and exchanges that kind under the parameter key t2.
 * Creation registers the entity, binds it, places it in a namespace and tags it with TYPE_NOTHING.
 * Attributes are reordered inside the entity's structural feature list, where a move only swaps
 * places with the nearest attribute that has the same primary key flag.
 */
package JP.co.obnevio.caddies.er.simpleER;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.EREntityImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleEREntity extends SimpleClassifier {
  
  /**
   * テーブルの種別。
   */
  public static final String TYPE_EVENT     = "Event";
  public static final String TYPE_RESOURCE  = "Resource";
  public static final String TYPE_SUMMARY   = "Summary";
  public static final String TYPE_NOTHING   = "";

  public SimpleEREntity() {
  }

  public SimpleEREntity(EntityStore entityStore) {
    super(entityStore);
  }

  public SimpleEREntity(EntityStore entityStore, EREntity attribute) {
    super(entityStore);
    setElement(attribute);
  }

  
  /**
   * uClass is replaced only by an EREntity or null; other elements leave it unchanged but are
   * still passed to the superclass.
   */
  public void setElement(UElement element) {
    if (element instanceof EREntity || element == null)
      uClass = (EREntity)element;
    
    super.setElement(element);
  }

  
  /**
   * The kind tag is written last, once the new entity is registered, bound to this wrapper and
   * placed in the owner.
   */
  public EREntity createEntity(UNamespace owner) {
    EREntityImp erClass = new EREntityImp();
    entityStore.addEntity(erClass);
    setElement(erClass);
    setNamespace(owner, erClass);
    
    // テーブルタイプを設定
    setTaggedValue("jude.erentity.kind", TYPE_NOTHING);
    
    return erClass;
  }

  
  /**
   * Returns uClass, which the one-argument createEntity has just bound to the new entity.
   */
  public EREntity createEntity(UNamespace owner, String name) {
    createEntity(owner);
    setName(name);
    return (EREntity)uClass;
  }
  
  /**
   * テーブルの種別を設定します
   */
  public void setType(String str) {
    EntityStore.markActiveModified(uClass);
    setTaggedValue("jude.erentity.kind", str);
  }
  
  /**
   * テーブルの種別を取得します。
   */
  public String getType() {
    // Returns null when the entity has no kind tag; otherwise returns the body of the tag's value.
    String str = null;
    UTaggedValue value = getTaggedValue("jude.erentity.kind");
      
    if (value != null) {
      str = value.getValue().getBody();
    }
    
    return str;
  }

  
  public void setParameters(Map params) {
    String param = (String)params.get("t2");
    if (param != null) setType(param);
    
    super.setParameters(params);
  }

  
  public Map getParameters() {
    Map params = super.getParameters();
    params.put("t2", getType());
    return params;
  }

  
  /**
   * Scanning upward skips attributes whose primary key flag differs and swaps with the first one
   * that matches. For example, with [a(PK), x, b(PK)], moving b checks x and then a, which gives
   * [b, x, a]. With no match the list is left alone. Observers are notified before any check, even
   * when nothing moves.
   */
  public void upAttribute(ERAttribute attribute) {
    notifyObserverModels();

    List features = uClass.getStructuralFeatures();

    // The attribute must already be in the list; the identity check rejects a different but equal
    // object that indexOf might find.
    int index = features.indexOf(attribute);
    if (features.get(index) != attribute) {
      return;
    }

    int i;

    for (i = 1; true; i++) {
      if (index - i < 0) {
        break; // 上に移動できない
      }

      ERAttribute neighbor = (ERAttribute)features.get(index - i);

      // 主キーかどうかが同じ属性と入れ替える
      if (attribute.isPrimaryKey() == neighbor.isPrimaryKey()) {
        break;
      }
    }

    if (index - i < 0) {
      return; // 上に移動できない
    }

    // The entity is marked modified only once a swap partner is known.
    EntityStore.markActiveModified(uClass);
    features.set(index, features.get(index - i));
    features.set(index - i, attribute);

    uClass.setChanged();
  }

  
  /**
   * Mirror of upAttribute that scans toward the end for the first attribute with the same primary
   * key flag. For example, with [a(PK), x, b(PK)], moving a gives [b, x, a].
   */
  public void downAttribute(ERAttribute attribute) {
    notifyObserverModels();

    List features = uClass.getStructuralFeatures();

    int index = features.indexOf(attribute);
    if (features.get(index) != attribute) {
      return;
    }

    int i;

    for (i = 1; true; i++) {
      if (index + i >= features.size()) {
        break; // 下に移動できない
      }

      ERAttribute neighbor = (ERAttribute)features.get(index + i);

      // 主キーかどうかが同じ属性と入れ替える
      if (attribute.isPrimaryKey() == neighbor.isPrimaryKey()) {
        break;
      }
    }

    if (index + i >= features.size()) {
      return; // 下に移動できない
    }

    EntityStore.markActiveModified(uClass);
    features.set(index, features.get(index + i));
    features.set(index + i, attribute);

    uClass.setChanged();
  }
}
