/*
 * Presents a link as a binary-relation presentation. It changes only how updates are forwarded and
 * how the object prints, while state storage, restoring and cloning go straight to the superclass.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.Hashtable;
import java.util.Observable;

/**
 * LinkPresentationのクラスです。
 * Linkのためのオブジェクトプレゼンテーションを定義します。
 */
public class LinkPresentation
  extends BinaryRelationPresentation
  implements ILinkPresentation {
    public static final long serialVersionUID = 2212191479300976650L;


  /**
   * プロパティの通知を行う。
   * @param o 変更のあったオブジェクト
   * @param arg 通知オブジェクト
   */
  public void update(Observable o, Object arg) {
    // Acts only while valid: it marks the object changed, lets the superclass update with a null
    // argument, then notifies this object's observers.
    if (isValid()) {
        setChanged();
      super.update(o, null);
      notifyObservers(null);
    }
  }

  /**
   * プロパティ情報を格納するHashTableを作成します。
   * @param h プロパティ情報を格納するHashTable
   */
  public void storeState(Hashtable h) {
    super.storeState(h);
  }

  /**
   * プロパティの復元を行います。
   * 保存されたデータを復元させることが可能です。
   * @param h 復元させたいプロパティ情報が格納されたHashtable
   */
  public void restoreState(Hashtable h) {
    super.restoreState(h);
  }

  /**
   * このオブジェクトの複製を返します。
   * @return このオブジェクトの複製
   */
  public Object clone() {
    return super.clone();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    // Wraps the superclass text, giving "[Link," followed by that text and "]".
    sb.append("[Link,");
    sb.append(super.toString());
    sb.append("]");
    return sb.toString();
  }
}
