package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.undo.StateEditable;

/**
 * Internal clipboard of entities that also wraps the system clipboard. It empties itself when
 * another owner takes the system clipboard.
 */
public class PresentationContainer extends Clipboard implements ClipboardOwner {
  // プロパティ用サポート
  private PropertyChangeSupport changeSupport = null;

  // クリップボード
  public Clipboard systemClipboard;

  public List entities;

  private boolean notifyEnabled = true;

  public PresentationContainer() {
    super("Golf clipboard");
    systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    entities = new ArrayList();

  }

  public void clear() {
    // Clears the contents held by this Clipboard itself, then the entities. No property event is
    // fired.
    setContents(null, null);
    entities.clear();

  }

  public boolean isEmpty() {
    return entities.isEmpty();

  }

  public void add(StateEditable ent) {
    // "isEntity" fires only when emptiness changes, so only the first add into an empty list
    // notifies. It is also suppressed while notifications are disabled.
    boolean oldV = !isEmpty();
    entities.add(ent);
    boolean newV = !isEmpty();
    if (oldV == newV) {
      return;
    }
    if (notifyEnabled) {
      firePropertyChange("isEntity", oldV, newV);
    }

  }

  public void setSystemContents(Transferable contents) {
    // Passing this as owner makes lostOwnership run when another source replaces the system
    // clipboard.
    systemClipboard.setContents(contents, this);

  }

  public Transferable getSystemContents(Object requestor) {
    return systemClipboard.getContents(requestor);

  }

  public void lostOwnership(Clipboard clipboard, Transferable contents) {
    clear();

  }

  /**
   * エントリリストを返します
   * 
   * @return すべてのエントリのイテレータ
   */
  public Iterator iterator() {
    return entities.iterator();

  }

  /**
   * プロパティを伝播させる。
   * 
   * @param property
   *          プロパティ
   * @param oldV
   *          旧値
   * @param newV
   *          新値
   */
  public void firePropertyChange(String property, boolean oldV, boolean newV) {
    // No event is fired before any listener is added, or when the values are equal.
    if (changeSupport == null) {
      return;
    } else if (oldV == newV) {
      return;
    }
    changeSupport.firePropertyChange(property, Boolean.valueOf(oldV),
        Boolean.valueOf(newV));

  }

  /**
   * リスナーを追加する。
   * 
   * @param pcl
   *          属性リスナー
   */
  public synchronized void addChangeListener(PropertyChangeListener pcl) {
    // The change support is created on the first listener.
    if (changeSupport == null) {
      changeSupport = new PropertyChangeSupport(this);
    }
    changeSupport.addPropertyChangeListener(pcl);

  }

  /**
   * リスナーを削除する。
   * 
   * @param pcl
   *          属性リスナー
   */
  public synchronized void removeChangeListener(PropertyChangeListener pcl) {
    if (changeSupport == null) {
      return;
    }
    changeSupport.removePropertyChangeListener(pcl);

  }

  /*
   * (非 Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  public synchronized String toString() {
    StringBuffer buff = new StringBuffer();

    buff.append("[EntityClipboard: size=");
    buff.append(entities.size());
    buff.append(",entities=\n");
    // Entries are separated by newline and comma. Two entries give "[EntityClipboard:
    // size=2,entities=\n> a\n,> b]".
    for (int index = 0; index < entities.size(); ++index) {
      buff.append("> ");
      buff.append(entities.get(index).toString());

      if (index + 1 != entities.size()) {
        buff.append("\n,");
      }
    }
    buff.append("]");

    return buff.toString();
  }

  /**
   * 通知の有効・無効を設定する。
   * 
   * @param flag
   *          有効ならtrue
   */
  public void setNotifyEnabled(boolean flag) {
    notifyEnabled = flag;

  }

}
