/*
 * Text cell editor for the tree column of a ModelView. Each time editing starts, it computes where
 * the node's text begins (row bounds plus icon width and gap) and stores that in
 * ClampedTextField.minX, so the field starts right of the icon. isCellEditable passes plain or
 * left-button mouse events on to the tree, shifted into tree coordinates. It allows editing only
 * on a third or later click, or when the event is null.
 */
package unnamed;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * ツリーテーブルのテキストセルエディタ。
 *
 */
public class TreeTableCellEditor extends DefaultCellEditor {

  /**
   * Supplies the tree, the column count and classes, and the cell rectangles.
   */
  private final ModelView owner;

  /**
   * コンストラクタ。
   */
  public TreeTableCellEditor(ModelView owner) {
    // The field must be a ClampedTextField, because getTableCellEditorComponent casts the editor
    // component to one.
    super(new ClampedTextField());
    this.owner = owner;

  }

  /**
   * テーブルセルのエディタコンポーネントを取得する。 セルサイズとアイコン位置に合わせるため、エディタコンポーネントのX座標を調整する。
   * 
   * @param table
   *          テーブル
   * @param value
   *          セルバリュー
   * @param isSelected
   *          選択されたら true
   * @param row
   *          行
   * @param column
   *          列
   * @return エディタコンポーネント
   */
  public Component getTableCellEditorComponent(JTable table, Object value,
      boolean isSelected, int row, int column) {
    Component editor = super.getTableCellEditorComponent(table, value,
        isSelected, row, column);
    // xの移動量を求める。
    JTree tree = owner.getTree();
    // The table row is used directly when the root is visible and reduced by one otherwise; table
    // row 3 becomes tree row 2.
    int imuln = (tree.isRootVisible()) ? row : row - 1;
    Rectangle rc = tree.getRowBounds(imuln);
    int x = rc.x;
    // アイコンの横幅を求めてxの移動量に加える。
    TreeCellRenderer render = tree.getCellRenderer();
    // Only a DefaultTreeCellRenderer adds the icon offset; with another renderer, x is the start
    // of the row bounds.
    if (render instanceof DefaultTreeCellRenderer) {
      TreePath path = tree.getPathForRow(imuln);
      Object node = path.getLastPathComponent();
      Icon icon = null;
      TreeModel model = tree.getModel();
      if (model.isLeaf(node)) {
        icon = ((DefaultTreeCellRenderer) render).getLeafIcon();
      } else if (owner.tree.isExpanded(imuln)) {
        icon = ((DefaultTreeCellRenderer) render).getOpenIcon();
      } else {
        icon = ((DefaultTreeCellRenderer) render).getClosedIcon();
      }
      if (icon != null) {
        // With row bounds at x 20, a 16-pixel icon and a gap of 4, minX becomes 40.
        x += ((DefaultTreeCellRenderer) render).getIconTextGap()
            + icon.getIconWidth();
      }
    }
    ((ClampedTextField)getComponent()).minX = x;
    return editor;
  }

  /**
   * 編集を開始できるか判定する。
   * 
   * @param event
   *          セルに対するイベント
   * @return 編集可能なら true
   */
  public boolean isCellEditable(EventObject event) {
    boolean result = false;
    if (event instanceof MouseEvent) {
      MouseEvent em = (MouseEvent) event;
      // Only events with no modifiers or with the left button alone are forwarded to the tree.
      if (em.getModifiers() == 0 || em.getModifiers() == InputEvent.BUTTON1_MASK) {
        int n = owner.getColumnCount();
        // 自身から連続するセルイベントをツリー部へ送出する。
        // ツリーを表示しているカラムを用いてツリーノードに相対した座標へオフセットさせる。
        for (int i = n - 1; i >= 0; i--) {
          if (owner.getColumnClass(i) == TreeTableModel.class) {
            MouseEvent me = new MouseEvent(owner.tree, em.getID(), em.getWhen(),
                em.getModifiers(),
                (em.getX() - owner.getCellRect(0, i, true).x), em.getY(), em
                    .getClickCount(), MouseButtonUtil.isPopupEvent(em));
            owner.tree.dispatchEvent(me);
            break;
          }
        }
      }
      // This check sits outside the modifier test, so a third click makes the cell editable with
      // any modifiers.
      if (em.getClickCount() >= 3) {
        result = true;
      }
    } else if (event == null) {
      // A null event starts editing, as happens when editing begins without a mouse event.
      result = true;
    }
    return result;
  }

}
