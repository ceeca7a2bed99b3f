package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Attribute tab: one row per attribute of the shown element, in the element's own order. Names are
 * edited in the table and applied through the "ModelUpdate" command; attributes are added, removed
 * and moved with the *FromPropView commands named by the subclass. Subclasses choose which
 * attributes the element shows.
 */
public abstract class AttributeListPanel extends PropertyPanel {

    public JTable table = null;
    public DefaultTableModel tableModel = null;
    /**
     * The attributes in table row order.
     */
    private List attributeRows = new ArrayList();
    private ModelUpdateHandler modelUpdateNotifier = new ModelUpdateHandler("ModelUpdate");

    /**
     * Command run by the add button.
     */
    public String createCommand = "CreateAttributeFromPropView";
    /**
     * Command run by the delete button.
     */
    public String deleteCommand = "DeleteAttributeFromPropView";

    /**
     * コンポーネントを初期化する。
     */
    public void initComponents() {
        JPanel mainPanel = new JPanel(new BorderLayout());

        // 属性テーブル: the name is editable, the type is shown only.
        tableModel = new DefaultTableModel() {
            public boolean isCellEditable(int row, int column) {
                return column == 0;
            }
        };
        tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));
        tableModel.addColumn(getLocalizedString("projectview.table.header.type.label"));

        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);
        // The editor is found by column class, not by row, so this works on an empty table and one
        // listener covers every name cell.
        table.getCellEditor(0, 0).addCellEditorListener(modelUpdateNotifier);

        // ボタンパネル
        JButton addButton = new JButton(getLocalizedString("projectview.button.add.label"));
        // The command fields are read here, once. A subclass must set createCommand and
        // deleteCommand before initComponents runs, because later changes do not reach the
        // buttons.
        addButton.addActionListener(new ToolAction(createCommand));
        JButton deleteButton = new JButton(getLocalizedString("projectview.button.delete.label"));
        deleteButton.addActionListener(new ToolAction(deleteCommand));
        JButton upButton = new JButton(getLocalizedString("projectview.button.up.label"));
        upButton.addActionListener(new ToolAction("UpAttributeFromPropView"));
        JButton downButton = new JButton(getLocalizedString("projectview.button.down.label"));
        downButton.addActionListener(new ToolAction("DownAttributeFromPropView"));

        // One row and as many columns as buttons, so all four buttons get the same width.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(upButton);
        buttonPanel.add(downButton);

        mainPanel.add("Center", new JScrollPane(table));
        mainPanel.add("South", buttonPanel);
        add(mainPanel);
    }

    /**
     * The attributes the shown element lists in this tab, in display order, or null when the
     * element has none of this kind.
     */
    public abstract List getAttributeList();

    /**
     * このビューの表示の更新をします。
     */
    public void refreshContent() {
        ensureInitialized();
        List attributes = getAttributeList();
        // An element of another kind leaves the table as it was.
        if (attributes == null) {
            return;
        }
        setAllEnabled(false);

        // Observers of the previous rows are detached before the list is cleared, since afterwards
        // they could no longer be reached.
        for (int i = 0; i < attributeRows.size(); i++) {
            ((UModelElement) attributeRows.get(i)).deleteObserver(observer);
        }
        attributeRows.clear();
        tableModel.setNumRows(attributes.size());
        for (int i = 0; i < attributes.size(); i++) {
            UModelElement attribute = (UModelElement) attributes.get(i);
            tableModel.setValueAt(attribute.getNameString(), i, 0);
            // Elements that are not a UAttribute get an empty type cell.
            tableModel.setValueAt(attribute instanceof UAttribute
                    ? ((UAttribute) attribute).getType() : null, i, 1);
            attribute.addObserver(observer);
            // The index in attributeRows equals the table row.
            attributeRows.add(attribute);
        }

        // Any edit still in progress is dropped without being written to the model.
        table.removeEditor();
        table.clearSelection();
        table.repaint();
        setAllEnabled(true);
    }

    public void removeObserver() {
        super.removeObserver();
        // The row attributes were observed one by one in refreshContent, so they are detached here
        // as well.
        for (int i = 0; i < attributeRows.size(); i++) {
            ((UModelElement) attributeRows.get(i)).deleteObserver(observer);
        }
    }

    /**
     * The edited names, one ModelParameters per row; null when a name cell is empty.
     */
    public List getElements() {
        List elements = new ArrayList();
        if (table.isEditing()) {
            ((DefaultCellEditor) table.getCellEditor()).stopCellEditing();
        }
        // Editing was stopped above so that a name being typed is read. Row i of the table must be
        // index i of attributeRows.
        for (int i = 0; i < attributeRows.size(); i++) {
            // The class is loaded on first use and kept in the static field.
            ModelParameters param = new ModelParameters(
                    (UModelElement) attributeRows.get(i),
                    1,
                    attributeClass == null
                    ? (attributeClass =
                    loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute"))
                    : attributeClass);
            Object name = table.getValueAt(i, 0);
            if (name == null) {
                return null;
            }
            param.put("n0", name.toString());
            elements.add(param);
        }
        return elements;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.attribute.label");
    }

    public JTable getTable() {
        return table;
    }

    /**
     * テーブルで選択されている行の属性を取得します。
     */
    public Iterator getSelectedElements() {
        List selected = new ArrayList();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // Selected view rows index attributeRows directly; no selection gives an empty
            // iterator.
            selected.add(attributeRows.get(rows[i]));
        }
        return selected.iterator();
    }

    /**
     * The selected attributes, for the delete commands.
     */
    public Iterator getAttributes() {
        return getSelectedElements();
    }

    /**
     * 属性を選択状態にします。An attribute not in the table leaves the selection unchanged.
     */
    public void selectElement(UModelElement element) {
        for (int i = 0; i < attributeRows.size(); i++) {
            // Compared by identity, not by equals.
            if (attributeRows.get(i) == element) {
                // The selection becomes this single row.
                table.clearSelection();
                table.getSelectionModel().addSelectionInterval(i, i);
                return;
            }
        }
    }

    public static Class attributeClass;

    /**
     * The checked exception is rethrown as an Error.
     */
    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Only the message is kept, not the exception as the cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
