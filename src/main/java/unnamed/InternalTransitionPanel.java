/*
 * Shows a state's internal transitions as an editable three-column table of trigger, guard and
 * effect names, and turns the rows back into parameter sets. refreshContent rebuilds the rows from
 * the UState held in modelElement and fills the transitions list in the same order, so row i and
 * transitions.get(i) describe the same transition; getElements, getSelectedTransitions and
 * selectTransition all depend on that index match. Columns are located by their localized header
 * text, so the same label keys are used in every lookup. The buttons only dispatch named
 * ToolActions.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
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
 * 内部遷移用プロパティ パネルクラス。
 *
 */
public class InternalTransitionPanel extends PropertyPanel {

    public DefaultTableModel tableModel = null;

    public JTable table = null;

    /**
     * Holds the UTransition shown in each table row, index-aligned with the rows.
     */
    public List transitions = new ArrayList();

    private ModelUpdateHandler modelUpdateListener = new ModelUpdateHandler("ModelUpdate");

    /**
     * table and tableModel stay null until this runs, and the other methods dereference them.
     */
    public void initComponents() {
        JPanel panel = new JPanel(new BorderLayout());
        // Create table model.
        tableModel = new DefaultTableModel();
        tableModel.addColumn(getLocalizedString("projectview.item.event.label"));
        tableModel.addColumn(getLocalizedString("projectview.item.guard.label"));
        tableModel.addColumn(getLocalizedString("projectview.item.action.label"));
        table = new JTable(tableModel);
        table.setShowGrid(false);
        table.setRowHeight(22);
        // Each of the three columns' editors gets modelUpdateListener, so finishing an edit in any
        // of these cells notifies it.
        int column = IconLoader.findColumnIndex(table,
                getLocalizedString("projectview.item.event.label"));
        table.getCellEditor(0, column).addCellEditorListener(modelUpdateListener);
        column = IconLoader.findColumnIndex(table,
                getLocalizedString("projectview.item.guard.label"));
        table.getCellEditor(0, column).addCellEditorListener(modelUpdateListener);
        column = IconLoader.findColumnIndex(table,
                getLocalizedString("projectview.item.action.label"));
        table.getCellEditor(0, column).addCellEditorListener(modelUpdateListener);
        JScrollPane scroll = new JScrollPane(table);

        JButton addButton = new JButton(getLocalizedString(
                "projectview.button.add.label"));
        JButton deleteButton = new JButton(getLocalizedString(
                "projectview.button.delete.label"));
        JButton upButton = new JButton(getLocalizedString(
                "projectview.button.up.label"));
        JButton downButton = new JButton(getLocalizedString(
                "projectview.button.down.label"));
        addButton.addActionListener(new ToolAction("CreateInternalTransitionFromPropView"));
        deleteButton.addActionListener(new ToolAction(
                "DeleteInternalTransitionFromPropView"));
        upButton.addActionListener(new ToolAction("UpInternalTransitionFromPropView"));
        downButton.addActionListener(new ToolAction("DownInternalTransitionFromPropView"));

        // Two stacked rows: add and delete side by side, then up and down.
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        JPanel row1 = new JPanel(new GridLayout(1, 0));
        JPanel row2 = new JPanel(new GridLayout(1, 0));
        row1.add(addButton);
        row1.add(deleteButton);
        row2.add(upButton);
        row2.add(downButton);
        buttons.add(row1);
        buttons.add(row2);

        panel.add("Center", scroll);
        panel.add("South", buttons);
        add(panel);
    }

    public List getElements() {
        List result = new ArrayList();

        // Captures the cell under edit so its pending text can be committed before it is read;
        // both are -1 when nothing is being edited.
        int editingRow = table.getEditingRow();
        int editingColumn = table.getEditingColumn();
        for (int i = 0; i < transitions.size(); i++) {
            UTransition element = (UTransition) transitions.get(i);
            // One parameter set per row, bound to the transition and to the UTransition class,
            // which is loaded once and then reused from transitionClass.
            ModelParameters mp = new ModelParameters(element,
                    1,
                    transitionClass == null ?
                            (transitionClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition"))
                            : transitionClass);
            String str = null;

            // t7(Trigger)を設定する。
            int column = IconLoader.findColumnIndex(table,
                    getLocalizedString("projectview.item.event.label"));
            // Stopping the editor writes the typed text into the model, so getValueAt below sees
            // it instead of the old value.
            if (i == editingRow && column == editingColumn) {
                ((DefaultCellEditor) table.getCellEditor(i, column)).
                        stopCellEditing();
            }
            String nameObj = table.getValueAt(i, column).toString();
            if (nameObj != null) {
                str = nameObj;
            } else {
                ErrorReporter.reportImpossibleAction();
            }
            mp.put("t7", str);

            // g1(Guard)を設定する。
            column = IconLoader.findColumnIndex(table,
                    getLocalizedString("projectview.item.guard.label"));
            str = null;
            if (i == editingRow && column == editingColumn) {
                ((DefaultCellEditor) table.getCellEditor(i, column)).
                        stopCellEditing();
            }
            nameObj = table.getValueAt(i, column).toString();
            if (nameObj != null) {
                str = nameObj;
            } else {
                ErrorReporter.reportImpossibleAction();
            }
            mp.put("g1", str);

            // e11(Effect)を設定する。
            column = IconLoader.findColumnIndex(table,
                    getLocalizedString("projectview.item.action.label"));
            str = null;
            if (i == editingRow && column == editingColumn) {
                ((DefaultCellEditor) table.getCellEditor(i, column)).
                        stopCellEditing();
            }
            nameObj = table.getValueAt(i, column).toString();
            if (nameObj != null) {
                str = nameObj;
            } else {
                ErrorReporter.reportImpossibleAction();
            }
            mp.put("e11", str);

            // For two rows the result holds two entries in table order, each with keys t7, g1 and
            // e11; an empty transitions list gives an empty result.
            result.add(mp);
        }
        return result;
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.internal_event.label");
    }

    public void refreshContent() {
        ensureInitialized();
        // Controls stay disabled while the rows and the transitions list are rebuilt.
        setAllEnabled(false);
        List list = ((UState) modelElement).getInternalTransition();
        transitions.clear();
        // Resizing the model to the transition count keeps row i paired with list index i as the
        // values are written below.
        tableModel.setNumRows(list.size());
        int nameColumn1 = IconLoader.findColumnIndex(table,
                getLocalizedString("projectview.item.event.label"));
        int nameColumn2 = IconLoader.findColumnIndex(table,
                getLocalizedString("projectview.item.guard.label"));
        int nameColumn3 = IconLoader.findColumnIndex(table,
                getLocalizedString("projectview.item.action.label"));
        for (int i = 0; i < list.size(); i++) {
            UTransition element = (UTransition) list.get(i);
            if (element.getTrigger() != null) {
                table.setValueAt(element.getTrigger().getNameString(), i, nameColumn1);
            }
            else {
                // A missing trigger, guard or effect shows as an empty cell rather than whatever
                // that row held before the rebuild.
                table.setValueAt("", i, nameColumn1);
            }
            if (element.getGuard() != null) {
                table.setValueAt(element.getGuard().getNameString(), i, nameColumn2);
            }
            else {
                table.setValueAt("", i, nameColumn2);
            }
            if (element.getEffect() != null) {
                table.setValueAt(element.getEffect().getNameString(), i, nameColumn3);
            }
            else {
                table.setValueAt("", i, nameColumn3);
            }
            transitions.add(element);
        }

        // Any edit still open is dropped without being committed, and the old selection is cleared
        // because its row indices may now point at different transitions.
        table.removeEditor();
        table.clearSelection();
        table.repaint();

        setAllEnabled(true);
    }

    public Iterator getSelectedTransitions() {
        int[] tableRows = table.getSelectedRows();
        List data = new ArrayList();
        for (int i = 0; i < tableRows.length; i++) {
            // Each selected row number is used directly as an index into transitions.
            data.add(transitions.get(tableRows[i]));
        }
        return data.iterator();
    }

    public void selectTransition(UTransition transition) {
        for (int i = 0; i < transitions.size(); i++) {
            // Matches by identity, selects only that row, and leaves the selection untouched when
            // the transition is not listed.
            if ((UTransition) transitions.get(i) == transition) {
                table.clearSelection();
                table.getSelectionModel().addSelectionInterval(i, i);
                return;
            }
        }
    }

    public void removeObserver() {
        super.removeObserver();
        // Besides the base observers, the shared observer is detached from every transition
        // currently listed.
        for (int i = 0; i < transitions.size(); i++) {
            ((UModelElement) transitions.get(i)).deleteObserver(observer);
        }
    }

    public static Class transitionClass;
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers such as
     * getElements need no catch.
     */
    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
