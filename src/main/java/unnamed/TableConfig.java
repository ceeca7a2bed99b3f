package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Tab of the specified tagged values: the tagged values of the element whose tags are listed under
 * the resource key "&lt;key&gt;.items" (see TaggedValueUtil.getTagItems). Each row shows the tag's
 * label and its value; only the value can be edited, and an edit updates the tagged value through
 * the "ModelUpdate" command.
 */
public class TableConfig extends PropertyPanel {

    /**
     * Resource key of the tab; "&lt;key&gt;.label" is its title and "&lt;key&gt;.items" its tags.
     */
    private String key;

    public DefaultTableModel tableModel = null;

    public JTable table = null;

    /**
     * The tagged values shown, one per row.
     */
    private List taggedValues = new ArrayList();

    /**
     * Registered on the value column's editor in initComponents.
     */
    private ModelUpdateHandler modelUpdateListener = new ModelUpdateHandler("ModelUpdate");

    public TableConfig(String key) {
        super();
        this.key = key;
    }

    /**
     * The label column: the tag of a specified tagged value is fixed.
     */
    public static int getReadOnlyColumn() {
        // Column 1 holds the value and stays editable, and getElements reads it.
        return 0;
    }

    public void initComponents() {
        JPanel p = new JPanel(new BorderLayout());

        tableModel = new DefaultTableModel();
        tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));
        tableModel.addColumn(getLocalizedString("projectview.table.header.value.label"));

        table = new JTable(tableModel) {
            public boolean isCellEditable(int row, int col)
            {
                // Every column is editable except the one TableConfig reports as read-only.
                if (col == TableConfig.getReadOnlyColumn())
                    return false;
                else
                    return true;
            }
        };
        table.setShowGrid(false);
        table.setRowHeight(22);

        p.add("Center", new JScrollPane(table));
        add(p);

        // No column sets its own editor, so this is the table's shared default editor for the
        // value column's class. One listener covers every row, and no row has to exist yet.
        table.getCellEditor(0, 1).addCellEditorListener(modelUpdateListener);
    }

    public String getTitle() {
        return getLocalizedString(key + ".label");
    }

    /**
     * One update per row: the tagged value of the row gets the value in the table.
     */
    public List getElements() {
        List r = new ArrayList();

        // An edit in progress is committed first so the value read below includes it.
        if (table.isEditing()) {
            ((DefaultCellEditor) table.getCellEditor()).stopCellEditing();
        }
        for (int i = 0; i < taggedValues.size(); i++) {
            UTaggedValue tv = (UTaggedValue) taggedValues.get(i);
            // Row i belongs to taggedValues[i], since refreshContent fills the rows and the list
            // in the same order.
            ModelParameters p = new ModelParameters(tv, 1, UTaggedValue.class);
            p.put("v0", table.getValueAt(i, 1).toString());
            r.add(p);
        }
        return r;
    }

    public void removeObserver() {
        super.removeObserver();
        // Each tagged value was observed on its own in refreshContent, so each one is detached
        // here.
        for (int i = 0; i < taggedValues.size(); i++) {
            ((UTaggedValue) taggedValues.get(i)).deleteObserver(observer);
        }
    }

    public void refreshContent() {
        ensureInitialized();

        if (modelElement == null) {
            return;
        }

        // The controls stay disabled while the rows are rebuilt and are enabled again at the end.
        // A null element returns before this point and leaves them as they were.
        setAllEnabled(false);

        // Observers on the previous tagged values are removed before the list is replaced.
        // Otherwise the old values would keep notifying this panel.
        for (int i = 0; i < taggedValues.size(); i++) {
            ((UTaggedValue) taggedValues.get(i)).deleteObserver(observer);
        }

        // The element's tagged values in the order of the specified tags, with their labels.
        NamePair[] items = TaggedValueUtil.getTagItems(key + ".items");
        taggedValues = new ArrayList();
        List labels = new ArrayList();
        for (int i = 0; i < items.length; i++) {
            UTaggedValue tv = SimpleModelElement.getTaggedValue(modelElement, items[i].getSecond());
            // A specified tag the element has no value for gets no row. labels is added to only
            // here, so it stays in step with taggedValues.
            if (tv != null) {
                taggedValues.add(tv);
                labels.add(items[i].getFirst());
            }
        }

        // The model grows or shrinks to exactly one row per tagged value found.
        tableModel.setNumRows(taggedValues.size());
        for (int i = 0; i < taggedValues.size(); i++) {
            UTaggedValue tv = (UTaggedValue) taggedValues.get(i);
            table.setValueAt(labels.get(i), i, 0);
            table.setValueAt(tv.getValue().getBody(), i, 1);
            tv.addObserver(observer);
        }

        // An editor left open from the previous element is removed without committing its text.
        table.removeEditor();
        table.clearSelection();
        table.repaint();

        setAllEnabled(true);
    }
}
