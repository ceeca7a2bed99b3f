package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

/**
 * An implementation of the TableCellEditor interface which uses a combo box
 * control to edit the content of a table cell.
 *
 * @see TableCellEditor
 */
public class ComboBoxCellEditor extends AbstractCellEditor implements TableCellEditor, TreeCellEditor {
  /**
   * The component that will edit our cell value.
   */
  public JComponent editorComponent;

  /**
   * The delegate class which handles all methods sent from the CellEditor.
   */
  public EditorDelegate delegate;

  /**
   * The number of mouse clicks needed to start editing.
   */
  public int clickCount = 1;

  /**
   * By default the delegate stores the value itself. The constructor replaces it with one backed
   * by the combo box selection.
   */
  protected class EditorDelegate implements ActionListener, ItemListener, Serializable {

    public Object value;

    public EditorDelegate() {
    }

    public Object getValue() {
      return value;
    }

    public void setValue(Object value) {
      this.value = value;
    }

    public boolean isEditable(EventObject anEvent) {
      if (anEvent instanceof MouseEvent) {
        return ((MouseEvent) anEvent).getClickCount() >= clickCount;
      }
      return true;
    }

    public boolean shouldSelect(EventObject anEvent) {
      return true;
    }

    /**
     * Fires editing-stopped and always reports success.
     */
    public boolean stop() {
      stopEditing(ComboBoxCellEditor.this);
      return true;
    }

    public void cancel() {
      cancelEditing(ComboBoxCellEditor.this);
    }

    // Implementation of ActionListener
    public void actionPerformed(ActionEvent e) {
      // An action and an item change both commit the edit. The constructor registers the delegate
      // only as an action listener.
      stopCellEditing();
    }

    // Implementation of ItemListener

    public void itemStateChanged(ItemEvent e) {
      stopCellEditing();
    }
  }

  /**
   * Constructs a cell editor that uses the given combo box.
   */
  public ComboBoxCellEditor(final JComboBox comboBox) {
    editorComponent = comboBox;
    // Marks the combo box for the look and feel as a table cell editor.
    comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
    delegate = new EditorDelegate() {
      private final JComboBox combo = comboBox;

      public void setValue(Object value) {
        combo.setSelectedItem(value);
      }

      public Object getValue() {
        return combo.getSelectedItem();
      }

      public boolean shouldSelect(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
          MouseEvent e = (MouseEvent) anEvent;
          // A mouse drag never selects the cell; other mouse events do.
          return e.getID() != MouseEvent.MOUSE_DRAGGED;
        }
        if (anEvent instanceof KeyEvent) {
          KeyEvent ke = (KeyEvent) anEvent;
          // A key event selects the cell only when the typed character matches an item. That match
          // also moves the combo selection.
          return combo.selectWithKeyChar(ke.getKeyChar());
        }
        return true;
      }

      public boolean stop() {
        // For an editable combo box, the typed text is pushed into the selection before
        // editing-stopped fires, so getCellEditorValue returns it.
        if (combo.isEditable()) {
          // Notify the combo box that editing has stopped
          combo.actionPerformed(new ActionEvent(ComboBoxCellEditor.this, 0, ""));
        }
        return super.stop();
      }
    };
    comboBox.addActionListener(delegate);
  }

  /**
   * Specifies the number of clicks needed to start editing.
   *
   * @param count an int specifying the number of clicks needed to start editing
   */
  public void setClickCount(int count) {
    // With a count of 1 or less, every mouse event starts editing.
    clickCount = count;
  }

  /**
   * Returns the value contained in the editor.
   *
   * @return the value contained in the editor
   */
  public Object getCellEditorValue() {
    return delegate.getValue();
  }

  /**
   * Returns true if <code>anEvent</code> is <b>not</b> a MouseEvent. Otherwise,
   * it returns true if the necessary number of clicks have occurred, and
   * returns false otherwise.
   *
   * @return true if cell is ready for editing, false otherwise
   * @see #setClickCount
   * @see #stopCellEditing
   * @see #cancelCellEditing
   */
  public boolean isCellEditable(EventObject anEvent) {
    return delegate.isEditable(anEvent);
  }

  /**
   * Returns whether the cell should be selected for the given event.
   *
   * @return true if the cell should be selected
   * @see #isCellEditable
   * @see #stopCellEditing
   * @see #cancelCellEditing
   */
  public boolean shouldSelectCell(EventObject anEvent) {
    return delegate.shouldSelect(anEvent);
  }

  /**
   * Calls <code>fireEditingStopped</code> and returns true.
   *
   * @return true
   */
  public boolean stopCellEditing() {
    return delegate.stop();
  }

  /**
   * Calls <code>fireEditingCanceled</code>.
   */
  public void cancelCellEditing() {
    delegate.cancel();
  }

  // Implementing the TreeCellEditor Interface
  /**
   * Implements the <code>TreeCellEditor</code> interface.
   */
  public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
      boolean expanded, boolean leaf, int row) {
    // Tree cells are edited as their displayed text, not as the node object.
    String stringValue = tree.convertValueToText(value, isSelected, expanded, leaf, row, false);

    delegate.setValue(stringValue);
    return editorComponent;
  }

  // Implementing the TableCellEditor Interface
  /**
   * Implements the <code>TableCellEditor</code> interface.
   */
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
      int row, int column) {
    delegate.setValue(value);
    return editorComponent;
  }

  /**
   * Fires an editing-stopped event on the given editor.
   */
  public static void stopEditing(ComboBoxCellEditor anEditor) {
    anEditor.fireEditingStopped();
  }

  /**
   * Fires an editing-canceled event on the given editor.
   */
  public static void cancelEditing(ComboBoxCellEditor anEditor) {
    anEditor.fireEditingCanceled();
  }
}
