/*
 * Holds the data of an ER diagram on top of a UML diagram, adding a notation and a model type that
 * default to IDEF1X and the logical model. Both setters mark the object changed, but only
 * setNotation calls notifyObservers right away. storeState and restoreState carry the two strings
 * under their own hashtable keys alongside the superclass state. attributesEqual and
 * copyAttributes extend the superclass comparison and copy with the same two values.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.Hashtable;

/**
 * <p>
 * ER図のデータインターフェース実装クラスです。
 * </P>
 * 
 */
public class UERDiagramImp extends UDiagramImp implements UERDiagram {

  /** serialVersionUID */
  private static final long serialVersionUID = 3921288585312873042L;

  /**
   * An ER diagram's frame is labelled "er".
   */
  public String getAbbreviateType() {
    return ABB_ER_DIAGRAM;
  }

  /** ER図の記法として使用可能な文字列：IDEF1X */
  public static final String ER_NOTATION_IDEF1X = "IDEF1X";
  /** ER図の記法として使用可能な文字列：情報工学 */
  public static final String ER_NOTATION_IE = "IE";

  /** ER図のモデルタイプとして使用可能な文字列：論理モデル */
  public static final String ER_MODEL_TYPE_LOGICAL = "Logical Model";
  /** ER図のモデルタイプとして使用可能な文字列：物理モデル */
  public static final String ER_MODEL_TYPE_PHYSICAL = "Physical Model";

  /**
   * ER図の記法：IDEF1X、情報工学
   * 
   * @see #setNotation(String)
   * @see #getNotation()
   */
  private String notation = ER_NOTATION_IDEF1X;
  /**
   * ER図のモデルタイプ：論理モデル、物理モデル
   * 
   * @see #setModelType(String)
   * @see #getModelType()
   */
  private String modelType = ER_MODEL_TYPE_LOGICAL;

  /**
   * ER図のモデルタイプを取得します。
   * 
   * @return モデルタイプ
   */
  public String getModelType() {
    return modelType;
  }

  /**
   * ER図のモデルタイプを設定します。
   * 
   * @param modelType 設定するモデルタイプ
   * @see UERDiagram#setModelType(String)
   */
  public void setModelType(String modelType) {
    // Unlike setNotation, no notifyObservers call follows, so the change is only marked.
    setChanged();
    this.modelType = modelType;
  }

  /**
   * ER図の記法を取得します。
   * 
   * @return ER図の記法
   */
  public String getNotation() {
    return notation;
  }

  /**
   * ER図の記法を設定します。
   * 
   * @param notation 設定するER図の記法
   * @see UERDiagram#setNotation(String)
   */
  public void setNotation(String notation) {
    setChanged();
    this.notation = notation;
    // Observers hear about a notation change immediately, including each one made during
    // restoreState.
    notifyObservers();
  }

  /**
   * Hashtableに状態を保存します。
   * 
   * @param hashtable 保存する先のHashtable
   * @exception NullPointerException hashtableがnullの場合
   */
  public void storeState(Hashtable hashtable) {
    super.storeState(hashtable);
    // java.util.Hashtable rejects null values, so a notation or model type set to null makes these
    // puts throw.
    hashtable.put("n5", notation);
    hashtable.put("m14", modelType);
  }

  /**
   * Hashtableの内容から状態を復元します。
   * 
   * @param hashtable Hashtable形式のデータ
   * @exception NullPointerException hashtableがnullの場合
   */
  public void restoreState(Hashtable hashtable) {
    // Values go through the setters, so a stored notation triggers notifyObservers before the
    // superclass state is restored. Absent keys keep the current values.
    setChanged();
    String notationStr = (String) hashtable.get("n5");
    if (notationStr != null) {
      this.setNotation(notationStr);
    }
    String modelTypeStr = (String) hashtable.get("m14");
    if (modelTypeStr != null) {
      this.setModelType(modelTypeStr);
    }
    super.restoreState(hashtable);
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

  /**
   * アトリビュートの一致を判断
   * 
   * 内容の一致
   */
  public boolean attributesEqual(UElement elem) {
    boolean eq = super.attributesEqual(elem);
    if (eq) {
      UERDiagram erd = (UERDiagram) elem;

      // Comparison is case-sensitive, so "ie" and "IE" count as different notations. The own
      // notation must be non-null.
      return notation.equals(erd.getNotation())
          && modelType.equals(erd.getModelType());
    }
    return false;
  }

  /**
   * アトリビュートのコピー
   * 
   * 内容のコピー
   */
  public void copyAttributes(UElement elem) {
    setChanged();
    super.copyAttributes(elem);
    UERDiagram erd = (UERDiagram) elem;
    // Fields are assigned directly rather than through the setters, so no notifyObservers call
    // happens here.
    notation = erd.getNotation();
    modelType = erd.getModelType();
  }
}
