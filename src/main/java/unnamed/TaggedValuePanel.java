/*
 * Property tab that lists a model element's user-defined tagged values in a two-column name/value
 * table. refreshContent reloads the list, fills one row per tagged value and observes each one,
 * after dropping observers on the previous list. getElements turns the rows back into one
 * ModelParameters per tagged value, with the name under t3 and the value under v0, after checking
 * the name. Row i matches element i of taggedValues, and the selection methods rely on this. The
 * buttons fire named ToolActions for add, delete and reorder.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class TaggedValuePanel extends PropertyPanel implements TaggedValueHolder {
    public void initComponents() {

        JPanel p = new JPanel(new BorderLayout());

        // tableModel is assigned inline so the columns can be added next.
        table = new JTable(tableModel = new DefaultTableModel());

        tableModel.addColumn(getLocalizedString("projectview.table.header.name.label"));
        tableModel.addColumn(getLocalizedString("projectview.table.header.value.label"));

        table.setShowGrid(false);
        table.setRowHeight(22);

        JScrollPane pp = new JScrollPane(table);

        JButton create = new JButton(getLocalizedString("projectview.button.add.label"));
        JButton delete = new JButton(getLocalizedString("projectview.button.delete.label"));
        JButton up = new JButton(getLocalizedString("projectview.button.up.label"));
        JButton down = new JButton(getLocalizedString("projectview.button.down.label"));

        ToolAction createAction = new ToolAction("CreateTaggedValueFromPropertyView");
        ToolAction deleteAction = new ToolAction("DeleteTaggedValueFromPropertyView");
        ToolAction upAction = new ToolAction("UpTaggedValueFromPropertyView");
        ToolAction downAction = new ToolAction("DownTaggedValueFromPropertyView");
        create.addActionListener(createAction);
        delete.addActionListener(deleteAction);
        up.addActionListener(upAction);
        down.addActionListener(downAction);

        JPanel buttons = new JPanel(new GridLayout(0, 1));
        JPanel buttons1 = new JPanel(new GridLayout(1, 0));
        JPanel buttons2 = new JPanel(new GridLayout(1, 0));

        buttons1.add(create);
        buttons1.add(delete);
        buttons2.add(up);
        buttons2.add(down);
        buttons.add(buttons1);
        buttons.add(buttons2);

        p.add("Center", pp);
        p.add("South", buttons);

        add(p);


        // Columns are found by header text, so they follow the localized header; edits in the name
        // column are reported through modelUpdateListener.
        int columnIndex = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.name.label"));
        table.getCellEditor(0, columnIndex).addCellEditorListener(modelUpdateListener);

        // In edition "J" the four buttons are disabled, but table cells stay editable.
        if (ResourceManager.getEdition().equals("J")) {
            create.setEnabled(false);
            delete.setEnabled(false);
            up.setEnabled(false);
            down.setEnabled(false);
        }
    }

    public List getElements() {

        List r = new ArrayList();

        // The editing cell is recorded so that a pending edit in that row is committed before its
        // value is read.
        int row = table.getEditingRow();
        int column = table.getEditingColumn();

        for (int i = 0; i < taggedValues.size(); i++) {
            UTaggedValue tv = (UTaggedValue) taggedValues.get(i);

            ModelParameters p = new ModelParameters(tv, 1, uTaggedValueClass == null ? (uTaggedValueClass = TaggedValuePanel.loadClass("JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue")) : uTaggedValueClass);

            Object d = null;
            String v = null;

            // 編集中のセルは編集を確定させてから値を取得する
            int l = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.name.label"));
            if (i == row && l == column) {
                ((DefaultCellEditor) table.getCellEditor(i, l)).stopCellEditing();
            }
            d = table.getValueAt(i, l);
            v = d.toString();

            if (d == null) {
                ErrorReporter.reportImpossibleAction();
            }

            // A rejected name shows an error, reloads the table and stops; parameters from earlier
            // rows are still returned. For example, with three rows and a duplicate in row 1, only
            // row 0's parameters come back.
            if (validateTag(v, i)) {
                refreshContent();
                break;
            } else {
                p.put("t3", v);
            }

            int l2 = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.value.label"));
            if (i == row && l2 == column) {
                ((DefaultCellEditor) table.getCellEditor(i, l2)).stopCellEditing();
            }
            d = table.getValueAt(i, l2);
            v = d.toString();
            if (d == null) {
                ErrorReporter.reportImpossibleAction();
            }
            p.put("v0", v);
            r.add(p);
        }
        return r;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.tagged_value.label");
    }

    // override
    public void removeObserver() {
        super.removeObserver();
        for (int i = 0; i < taggedValues.size(); i++) {
            ((UModelElement) taggedValues.get(i)).deleteObserver(observer);
        }
    }

    public void refreshContent() {

        ensureInitialized();

        // Returns without touching the table when no model element is set.
        if (!(modelElement instanceof UModelElement)) {
            return;
        }

        setAllEnabled(false);

        UModelElement model = modelElement;

        // Observers are removed from the old list before it is replaced, so old tagged values stop
        // notifying this panel.
        for (int i = 0; i < taggedValues.size(); i++) {
            UTaggedValue tv = (UTaggedValue) taggedValues.get(i);
            tv.deleteObserver(observer);
        }

        int c0 = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.name.label"));
        int c1 = IconLoader.findColumnIndex(table, getLocalizedString("projectview.table.header.value.label"));

        SimpleModelElement simpleModel = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(model);
        taggedValues = simpleModel.getUserDefinedTaggedValues();

        // The row count is set to the list size so that extra rows from a previous element are
        // dropped.
        tableModel.setNumRows(taggedValues.size());
        for (int i = 0; i < taggedValues.size(); i++) {
            UTaggedValue tv = (UTaggedValue) taggedValues.get(i);
            String name = tv.getTag().getName();
            String value = tv.getValue().getBody();
            table.setValueAt(name, i, c0);
            table.setValueAt(value, i, c1);
            tv.addObserver(observer);
        }

        // Any open cell editor is discarded so it cannot write an old value into the new rows.
        table.removeEditor();
        table.clearSelection();
        table.repaint();

        setAllEnabled(true);

    }

    public List getTaggedValues() {

        // Selected row numbers index taggedValues directly because rows are filled in list order.
        int[] row = table.getSelectedRows();
        List values = new ArrayList();
        for (int i = 0; i < row.length; i++) {
            values.add(taggedValues.get(row[i]));
        }
        return values;
    }

    public void addTaggedValue(UTaggedValue tv) {
        for (int i = 0; i < taggedValues.size(); i++) {
            // Uses identity comparison; a tagged value not in the list leaves the selection
            // unchanged.
            if ((UTaggedValue) taggedValues.get(i) == tv) {
                table.clearSelection();
                table.getSelectionModel().addSelectionInterval(i, i);
                return;
            }
        }
    }

    private boolean isDuplicateTag(String v, int index) {
        for (int i = 0; i < taggedValues.size(); i++) {
            UTaggedValue tv = (UTaggedValue) taggedValues.get(i);
            if (v.equals(tv.getTag().getName())) {
                // The row's own entry is skipped, so keeping a name unchanged is allowed; with
                // names [a, b], renaming row 1 to "a" matches index 0 and counts as a duplicate.
                if (index != i) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the tag is rejected, after showing the matching error; the checks run in
     * order: duplicate, reserved name, then empty.
     */
    private boolean validateTag(String tag, int row) {
        if (isDuplicateTag(tag, row)) {
            MessageView.showError("app",
                    "tagged_value_not_same_tag.message");
            return true;
        } else if (SimpleTaggedValue.isNotAllowShowOnTaggedValueTab(tag)) {
            MessageView.showError("app",
                    "jude_team_defined_tagged_value.message");
            return true;
        } else if ("".equals(tag)) {
            MessageView.showError("app",
                    "tagged_value_no_name_error.message");
            return true;
        }
        return false;
    }

    /**
     * Cached UTaggedValue class, loaded by getElements on first use.
     */
    static public Class uTaggedValueClass;

    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public TaggedValuePanel() {
        super();
    }

    public TaggedValuePanel(UModelElement model) {
        super(model);
    }

    public DefaultTableModel tableModel = null;

    public JTable table = null;

    /**
     * Starts empty so that removeObserver and getElements work before the first refresh.
     */
    private List taggedValues = new ArrayList();

    private ModelUpdateHandler modelUpdateListener = new ModelUpdateHandler(
            "ModelUpdate");
}
