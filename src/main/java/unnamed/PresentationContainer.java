package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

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

  // 0: コピー, 1: 切り取り
  private int mode = 0;

  // 内容をコピーした図の種類
  private String contentType = null;

  // コピー元の図が編集可能か
  private boolean editable = true;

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

  public void setContents(Transferable contents) {
    // Passing this as owner makes lostOwnership run when another source replaces the system
    // clipboard.
    systemClipboard.setContents(contents, this);

  }

  public Transferable getContents(Object requestor) {
    return systemClipboard.getContents(requestor);

  }

  public void lostOwnership(Clipboard clipboard, Transferable contents) {
    clear();

  }

  /**
   * The system clipboard holds something this clipboard did not put there: another application
   * copied after the last copy here, or this clipboard holds no entities.
   */
  public boolean hasExternalContents() {
    return isEmpty() && getContents(null) != null;
  }

  /**
   * @param mode 0 for a copy, 1 for a cut
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * @param diagramType 内容をコピーした図の種類
   */
  public void setDiagramType(String diagramType) {
    this.contentType = diagramType;
  }

  /**
   * @return 内容をコピーした図の種類。null before the first copy.
   */
  public String getContentType() {
    return contentType;
  }

  /**
   * @param editable whether the diagram the contents came from is editable
   */
  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  /**
   * @return エントリの数
   */
  public int getContentCount() {
    return entities.size();
  }

  /**
   * @return true while the clipboard holds entities
   */
  public boolean isEntity() {
    return !isEmpty();
  }

  /**
   * Whether the entities can be pasted into the diagram: the clipboard holds entities copied from
   * a diagram of the same kind. Class and use case diagrams accept each other's contents, and
   * flow charts and the Atlie diagrams only their own.
   */
  public boolean isEntityDiagram(UDiagram diagram) {
    if (isEmpty() || contentType == null || diagram == null) {
      return false;
    }
    String diagramType;
    if (AtlieTags.isActivityClassDiagram(diagram)) {
      diagramType = "jude.atlie.activity_class_diagram";
    } else if (AtlieTags.isProcessDiagram(diagram)) {
      diagramType = "jude.atlie.process_diagram";
    } else if (ActivityDiagramUtil.isFlowChart(diagram)) {
      diagramType = "FlowChart Diagram";
    } else {
      diagramType = diagram.getDiagramType();
    }
    if (contentType.equals(diagramType)) {
      return true;
    }
    return (contentType.equals("Class Diagram") && diagramType.equals("UseCase Diagram"))
        || (contentType.equals("UseCase Diagram") && diagramType.equals("Class Diagram"));
  }

  /**
   * Empties the clipboard, for example when its entries no longer match the model, and tells the
   * listeners that nothing can be pasted.
   */
  public void refreshWindow() {
    boolean oldV = !isEmpty();
    clear();
    firePropertyChange("isEntity", oldV, false);
  }

  /**
   * Sends the current "isEntity" state to the listeners again, after the entries have changed.
   */
  public void notifyObservers() {
    if (changeSupport == null) {
      return;
    }
    changeSupport.firePropertyChange("isEntity", null, Boolean.valueOf(isEntity()));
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
