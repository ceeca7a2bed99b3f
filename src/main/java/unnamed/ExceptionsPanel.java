package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;

/**
 * Exception tab of an operation: one row per raised signal, in the operation's order. A row's
 * exception is replaced by choosing another classifier in its cell ("ChangeExceptionOnPropView");
 * exceptions are added and removed with the buttons.
 */
public class ExceptionsPanel extends PropertyPanel {

    public JTable table = null;
    public DefaultTableModel tableModel = null;

    /**
     * The classifiers offered in the exception cells.
     */
    private JComboBox exceptionCombo = null;

    public void initComponents() {

        // メインパネル
        JPanel mainPanel = new JPanel(new BorderLayout());

        // 例外テーブル
        tableModel = new DefaultTableModel();
        // This is the only column, index 0. Its cells hold the raised signals themselves, which
        // getSelectedException reads back as UClassifier.
        tableModel.addColumn(getLocalizedString("projectview.table.header.type.label"));

        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);

        exceptionCombo = new JComboBox();
        DefaultCellEditor editor = new DefaultCellEditor(exceptionCombo);
        // A finished edit of a cell replaces that row's exception.
        editor.addCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent e) {
                performAction("ChangeExceptionOnPropView");
            }

            // A cancelled edit sends no command, so the operation keeps its exception.
            public void editingCanceled(ChangeEvent e) {
            }
        });
        table.getColumnModel().getColumn(0).setCellEditor(editor);

        // ボタンパネル
        JButton addButton = new JButton(getLocalizedString("projectview.button.add.label"));
        addButton.addActionListener(new ToolAction("AddExceptionFromPropView"));
        JButton deleteButton = new JButton(getLocalizedString("projectview.button.delete.label"));
        deleteButton.addActionListener(new ToolAction("DeleteExceptionFromPropView"));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);

        // パネルの配置
        mainPanel.add("Center", new JScrollPane(table));
        mainPanel.add("South", buttonPanel);
        add(mainPanel);
    }

    public void refreshContent() {

        ensureInitialized();
        // Any other element leaves the table as it was.
        if (!(modelElement instanceof UOperation)) {
            return;
        }
        // The controls stay disabled while the combo and the rows are rebuilt.
        setAllEnabled(false);

        // The combo is emptied first, so that each refresh does not list the classifiers again.
        exceptionCombo.removeAllItems();
        fillClassifiers(exceptionCombo);

        List signals = ((UOperation) modelElement).getRaisedSignal();
        // setNumRows drops surplus rows or adds empty ones, leaving exactly one row per signal
        // before they are filled.
        tableModel.setNumRows(signals.size());
        for (int i = 0; i < signals.size(); i++) {
            tableModel.setValueAt(signals.get(i), i, 0);
        }

        // Any edit still in progress is dropped without being written to the model.
        table.removeEditor();
        table.clearSelection();
        table.repaint();
        setAllEnabled(true);
    }

    /**
     * Exceptions are changed by commands, never by "ModelUpdate".
     */
    public List getElements() {
        return new ArrayList();
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.exception.label");
    }

    /**
     * @return the selected row, -1 when none is selected
     */
    public int getSelectedRow() {
        return table.getSelectedRow();
    }

    /**
     * @return the classifier now shown in the selected row
     */
    public UClassifier getSelectedException() {
        // With no row selected the row is -1 and getValueAt throws, so callers must check
        // getSelectedRow first.
        return (UClassifier) tableModel.getValueAt(table.getSelectedRow(), 0);
    }
}
