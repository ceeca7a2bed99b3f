/*
 * A modal dialog that shows a SelectionTableModel in a table and reports which rows the user
 * ticked. Callers set the headers and rows, then call init, which builds the UI and shows the
 * dialog. Because the dialog is modal, init returns only after OK or Cancel hides it. OK copies
 * the item column of each row whose selected column is TRUE into the selected list and sets result
 * to 1, and Cancel sets 2. The select-all and deselect-all buttons rewrite the selected column of
 * every row.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class MultiSelectDialog extends JDialog implements ActionListener {
   private JButton okButton;
   private JButton cancelButton;
   private JButton selectAllButton;
   private JButton unselectAllButton;
   private SelectionTableModel model = new SelectionTableModel();
   /**
    * Filled by collectSelected, which appends to it and never clears it.
    */
   private List selected = new ArrayList();
   // 1 = OK, 2 = cancelled, 3 = not yet closed
   private int result = 3;


   public MultiSelectDialog(JFrame frame, String title) {
      // The true argument makes the dialog modal, which is why init blocks.
      super(frame, title, true);
   }

   public SelectionTableModel getModel() {
      return this.model;
   }

   public void setData(Object[][] rows) {
      this.model.setRows(rows);
   }

   public void init() {
      JPanel mainPanel = new JPanel(new BorderLayout());
      JTable table = new JTable();
      table.setModel(this.model);
      JPanel buttonPanel = new JPanel();
      this.okButton = new JButton(localize("projectview.button.ok.label"));
      this.cancelButton = new JButton(localize("projectview.button.cancel.label"));
      this.selectAllButton = new JButton(localize("projectview.button.select_all.label"));
      this.unselectAllButton = new JButton(localize("projectview.button.deselect_all.label"));
      this.okButton.addActionListener(this);
      this.cancelButton.addActionListener(this);
      this.selectAllButton.addActionListener(this);
      this.unselectAllButton.addActionListener(this);
      // These strings must match the ones compared in actionPerformed; renaming one on only one
      // side leaves that button doing nothing.
      this.okButton.setActionCommand("OK");
      this.cancelButton.setActionCommand("CANCEL");
      this.selectAllButton.setActionCommand("SELECT ALL");
      this.unselectAllButton.setActionCommand("UNSELECT ALL");
      buttonPanel.add(this.selectAllButton);
      buttonPanel.add(this.unselectAllButton);
      buttonPanel.add(this.okButton);
      buttonPanel.add(this.cancelButton);
      mainPanel.add("Center", new JScrollPane(table));
      mainPanel.add("South", buttonPanel);
      this.getContentPane().add(mainPanel);
      // Cancels any cell edit and row selection left over before the dialog is first shown.
      table.removeEditor();
      table.clearSelection();
      table.repaint();
      this.pack();
      IconLoader.centerWindow(this);
      // For a modal dialog this call returns only after actionPerformed hides it, so the caller
      // can read getResult and getSelected as soon as init returns.
      this.setVisible(true);
      this.setResizable(false);
   }

   /**
    * Dispatches on the action command string; an unknown command falls through all branches and
    * does nothing.
    */
   public void actionPerformed(ActionEvent event) {
      if(event.getActionCommand().equals("OK")) {
         // Selection is collected before the dialog is hidden, so the list is complete when the
         // blocked setVisible call in init returns.
         this.collectSelected();
         this.setVisible(false);
         this.result = 1;
      } else if(event.getActionCommand().equals("CANCEL")) {
         this.setVisible(false);
         this.result = 2;
      } else if(event.getActionCommand().equals("SELECT ALL")) {
         this.selectAll();
      } else if(event.getActionCommand().equals("UNSELECT ALL")) {
         this.unselectAll();
      }


   }

   private void selectAll() {
      // The column index is looked up through indexOf rather than fixed, so the select column can
      // sit at any position in the model.
      int column = this.model.indexOf(SelectionTableModel.SELECTED_COLUMN);

      for(int row = 0; row < this.model.getRowCount(); ++row) {
         this.model.setValueAt(Boolean.TRUE, row, column);
      }

   }

   private void unselectAll() {
      int column = this.model.indexOf(SelectionTableModel.SELECTED_COLUMN);

      for(int row = 0; row < this.model.getRowCount(); ++row) {
         this.model.setValueAt(Boolean.FALSE, row, column);
      }

   }

   private void collectSelected() {
      int selectedColumn = this.model.indexOf(SelectionTableModel.SELECTED_COLUMN);
      int itemColumn = this.model.indexOf(SelectionTableModel.ITEM_COLUMN);

      for(int row = 0; row < this.model.getRowCount(); ++row) {
         // Every cell in the selected column must be a Boolean; a null cell throws
         // NullPointerException on unboxing.
         if(((Boolean)this.model.getValueAt(row, selectedColumn)).booleanValue()) {
            this.selected.add(this.model.getValueAt(row, itemColumn));
         }
      }

   }

   /**
    * 1 after OK, 2 after Cancel, and 3 if the dialog was closed any other way or never shown.
    */
   public int getResult() {
      return this.result;
   }

   public List getSelected() {
      return this.selected;
   }

   public void setHeaders(String[] headers) {
      this.model.setColumnNames(headers);
   }

   /**
    * A missing resource falls back to the key itself, so a button would read
    * "projectview.button.ok.label" instead of failing.
    */
   private static String localize(String key) {
      try {
         return ResourceManager.getInstance().getString(key);
      } catch (MissingResourceException e) {
         return key;
      }
   }
}
