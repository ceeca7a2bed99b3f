package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Compare result list view.
 */
public class ConflictListView
        extends AbstractHistoryDialog
        implements FocusListener, ActionListener {
    
    /* Constructors */
    
    /**
     * Constructor.
     *
     */
    public ConflictListView(PersistentDialog controller) {
        this.controller = controller;
        
        // The header order fixes column positions, and buildRowData and reloadRows write values in
        // the same order: selected flag, item, display text, left text, left value, right text,
        // right value. These arrays must be reordered together. columnNames must be set before
        // createTable, which reads its length.
        columnNames = new String[] {
                remainBaseHeader,
                conflictTypeHeader,
                kindHeader,
                baseNamespaceHeader,
                baseElementHeader,
                referenceNamespaceHeader,
                referenceElementHeader
            };
        setLayout(new BorderLayout());
        
        // Called after columnNames is filled and before the scroll pane is built, because the
        // scroll pane wraps the table created here.
        createTable();
        
        scrollPane = new JScrollPane(table);
        add("Center", scrollPane);
        
        // Auto-resize is off so the preferred widths from setColumnWidths are kept; wide content
        // scrolls horizontally instead of being squeezed.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }
    
    
    /* Methods */
    
    /**
     * Creates table.
     *
     */
    public void createTable() {
        
        // Listeners are added only when the table is first created, so calling createTable again
        // to rebuild the model does not register this view twice.
        if (table == null) {
            table = IconLoader.createToolTipTable();
            table.getTableHeader().addMouseListener(this);
            table.addMouseListener(this);
        }
        
        Object[][] rdata = buildRowData(columnNames.length);
        // A cell is editable only if its row passes canEditRow and the base model also allows it.
        model = new HistoryTableModel(rdata, columnNames) {
            
            public boolean isCellEditable(int row, int column) {
                if (!canEditRow(ConflictListView.this, row)) {
                    return false;
                } else {
                    return super.isCellEditable(row, column);
                }
            }
            
        };
        
        table.setModel(model);
        
        // Widths, the editor and the renderers are applied after the model is set; all three find
        // columns by header name.
        setColumnWidths();
        createSelectAllEditor();
        setColumnRenderers();
    }
    
    
    /**
     * Sets column widths.
     *
     */
    private void setColumnWidths() {
        
        TableColumn tc = null;
        
        // JTable.getColumn looks columns up by identifier, here the localized header text; it
        // throws IllegalArgumentException if no column matches. Two headers with the same text
        // would resolve to the same column.
        tc = table.getColumn(ConflictListView.remainBaseHeader);
        tc.setPreferredWidth(90);
        tc = table.getColumn(ConflictListView.conflictTypeHeader);
        tc.setPreferredWidth(200);
        tc = table.getColumn(ConflictListView.kindHeader);
        tc.setPreferredWidth(120);
        tc = table.getColumn(ConflictListView.baseNamespaceHeader);
        tc.setPreferredWidth(120);
        tc = table.getColumn(ConflictListView.baseElementHeader);
        tc.setPreferredWidth(130);
        tc = table.getColumn(ConflictListView.referenceNamespaceHeader);
        tc.setPreferredWidth(120);
        tc = table.getColumn(ConflictListView.referenceElementHeader);
        tc.setPreferredWidth(130);
    }
    
    
    /**
     * Creates the checkbox cell editor of the 'remain base' column.
     *
     */
    private void createSelectAllEditor() {
        
        // checkbox used to edit the 'remain base' cells
        selectAllBox = new JCheckBox();
        selectAllBox.setHorizontalAlignment(SwingConstants.CENTER);

        // The focus listener is how a checkbox edit reaches the model element: focusGained records
        // the cell, and focusLost applies the change.
        selectAllBox.addFocusListener(this);
        
        // set the editor for the 'remain base' column
        table.getColumn(
            ConflictListView.remainBaseHeader).setCellEditor(
                new DefaultCellEditor(selectAllBox)
            );
    }
    
    
    /**
     * Sets renderers to columns.
     *
     */
    private void setColumnRenderers() {
        
        // One renderer instance is shared by all six text columns.
        ElementTableCellRenderer db =
            new ElementTableCellRenderer();
        table.getColumn(
                ConflictListView.remainBaseHeader).setCellRenderer(
                    new CheckBoxCellRenderer()
                );
        table.getColumn(
                ConflictListView.conflictTypeHeader).setCellRenderer(db);
        table.getColumn(
                ConflictListView.kindHeader).setCellRenderer(db);
        table.getColumn(
                ConflictListView.baseNamespaceHeader).setCellRenderer(db);
        table.getColumn(
                ConflictListView.baseElementHeader).setCellRenderer(db);
        table.getColumn(
                ConflictListView.referenceNamespaceHeader).setCellRenderer(db);
        table.getColumn(
                ConflictListView.referenceElementHeader).setCellRenderer(db);
    }
    
    
    /**
     * Checks whether the row is editable.
     *
     * @param rowIndex Row index
     */
    private boolean isRowEditable(int rowIndex) {
        
        // Editability comes from the CompareItem in the conflict-type column. A row whose cell
        // holds anything else counts as editable.
        int columnIndex = findColumn(table, ConflictListView.conflictTypeHeader);
        Object element = table.getValueAt(rowIndex, columnIndex);
        if (element instanceof CompareItem) {
            CompareItem item = (CompareItem) element;
            if (!item.isEditable()) {
                return false;
            }
        }
        return true;
    }
    
    
    /**
     * Applies the menu action to the selected editable rows.
     *
     * @param e Action event
     */
    public void actionPerformed(ActionEvent e) {
        
        String actionCommand = e.getActionCommand();
        
        // Any command other than "true", including null, is treated as false.
        boolean actionFlag = "true".equals(actionCommand) ? true : false;
        
        int[] rows = table.getSelectedRows();
        List<CompareItem> selectedElements = new ArrayList<CompareItem>();
        for (int i = 0; i < rows.length; i++) {
            
            CompareItem element = getElementAt(rows[i]);
            // Non-editable rows in the selection are skipped.
            if (!element.isEditable()) {
                continue;
            }
            selectedElements.add(element);
        }
        
        // Changes are applied in the order given by orderByCategory, not in selection order.
        List<CompareItem> orderedElements =
            CompareItem.orderByCategory(selectedElements);
        
        for (Iterator<CompareItem> i = orderedElements.iterator(); i.hasNext();) {
            CompareItem element = i.next();
            applyToElement(element, actionFlag);
        }
    }
    
    
    /**
     * Mouse clicked.
     *
     * @param event Mouse event
     */
    public void mouseClicked(MouseEvent event) {
        
        // The base class handles the click first. The rest runs only for popup clicks that are not
        // middle-button clicks and are not on the header.
        super.mouseClicked(event);
        if (!MouseButtonUtil.isPopupClick(event)) return;
        if (MouseButtonUtil.isMiddleButtonEvent(event)) return;
        if (event.getSource() instanceof JTableHeader) return;
        
        int y = event.getY();
        // Assumes every row has the same height. The value is not checked against the row count.
        int selectedRows = rowAtY(y);
        // With Control (Meta on Mac OS) or Shift, the selection is extended. Otherwise it is cleared only
        // when the clicked row is not already selected, so a popup click inside a multi-row
        // selection keeps that selection.
        if (MouseButtonUtil.isModifierHeld(event) || event.isShiftDown()) {
            
            // keeps the current selection.
        } else {
            
            if (isRowUnselected(selectedRows)) {
                
                // clears all others
                table.clearSelection();
            }
        }
        
        int row = selectedRows;
        table.getSelectionModel().addSelectionInterval(row, row);
        Component comp = event.getComponent();
        
        // gets the popup context.
        PopupMenu con = AppContext.sessionManager.getDiagramWindow().getItem("projectview.popupmenu.conflict_table");
        
        // registers this view as listener of the menu items.
        ItemHolder[] items = con.getItems();
        
        // The menu items come from a shared registry and outlive a single popup. This view is
        // added as a listener only when it is not already registered, so one menu click does not
        // run actionPerformed twice.
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof MenuElementWrapper) {
                MenuElement item = ((MenuElementWrapper) items[i]).getMenuElement();
                if (item instanceof JMenuItem) {
                    JMenuItem menuItem = (JMenuItem) item;
                    ActionListener[] listeners = menuItem.getActionListeners();
                    for (int j = 0; j < listeners.length; j++) {
                        if (listeners[j] instanceof ConflictListView && listeners[j] != this) {
                            menuItem.removeActionListener(listeners[j]);
                        }
                    }
                    if (menuItem.getAncestorListeners() == null ||
                        !Arrays.asList(menuItem.getActionListeners()).contains(this))
                    {
                        menuItem.addActionListener(this);
                    }
                }
            }
        }
        
        // shows the popup menu.
        con.showPopup(comp, event.getX(), event.getY());
    }
    
    
    /**
     * Checks whether the pointed row is unselected.
     *
     * @param row Row
     * @return true if the row is unselected row
     */
    private boolean isRowUnselected(int row) {
        
        if (table.getSelectedRows() == null) {
            return true;
        }
        for (int i = 0; i < table.getSelectedRows().length; i++) {
            if (table.getSelectedRows()[i] == row) {
                return false;
            }
        }
        return true;
    }
    
    
    /**
     * Converts the y coordinate to row.
     *
     * @param y Y coordinate
     * @return Row value depends on y coordinate
     */
    private int rowAtY(int y) {
        
        // For example, with a row height of 16, y = 40 gives row 2.
        return y / table.getRowHeight();
    }
    
    
    /**
     * Reloads rows.
     *
     * @param all Hidden rows are reloaded too if true
     */
    public void reloadRows(boolean all) {
        
        // Rows are recollected, and the model is resized only when the count differs. Every cell
        // is then overwritten in place, in the same column order as buildRowData.
        List rows = collectRows(all);
        if (rows.size() != model.getRowCount()) {
            model.setRowCount(rows.size());
            model.fireTableDataChanged();
        }
        for (int i = 0; i < rows.size(); i++) {
            int column = 0;
            CompareItem item = (CompareItem) rows.get(i);
            model.setValueAt(item.isSelected(), i, column++);
            model.setValueAt(item, i, column++);
            model.setValueAt(item.getDisplayText(), i, column++);
            model.setValueAt(item.getLeftText(), i, column++);
            model.setValueAt(item.getLeftValue(), i, column++);
            model.setValueAt(item.getRightText(), i, column++);
            model.setValueAt(item.getRightValue(), i, column++);
        }
    }
    
    
    /**
     * Creates and returns the row data.
     *
     * @param columnCount Column count
     */
    private Object[][] buildRowData(int columnCount) {
        
        // collectRows(false) already excludes inactive and hidden items, so the check below does
        // not skip anything in this call.
        List rows = collectRows(false);
        
        // Seven values are written per row, so columnCount must be at least 7.
        Object[][] rdata = new Object[rows.size()][columnCount];
        
        int index = 0;
        
        for (Iterator i = rows.iterator(); i.hasNext();) {
            
            int column = 0;
            
            CompareItem row = (CompareItem) i.next();
            if ((!row.isActive()) || row.isHidden()) {
                // The index still advances, so a skipped item would leave a row of nulls.
                ++index;
                continue;
            }
            
            rdata[index][column++] = row.isSelected();
            rdata[index][column++] = row;
            rdata[index][column++] = row.getDisplayText();
            rdata[index][column++] = row.getLeftText();
            rdata[index][column++] = row.getLeftValue();
            rdata[index][column++] = row.getRightText();
            rdata[index][column++] = row.getRightValue();
            
            ++index;
        }
        
        return rdata;
    }
    
    
    /**
     * Collects and returns the row objects.
     *
     * @param all Hidden rows are returned too if true
     */
    @SuppressWarnings("unchecked")
	private List collectRows(boolean all) {
        
        List rows = new ArrayList();
        
        // A null or empty list produces an empty table.
        if (conflicts == null || conflicts.isEmpty()) {
        
            return rows;
        }
        
        // An item is kept only if it is active and marked, and also not hidden unless all is true.
        for (Iterator i = conflicts.iterator(); i.hasNext();) {
            
            CompareItem element = (CompareItem) i.next();
            
            if (!element.isActive()) {
            
                continue;
            }
            
            if ((!all) && element.isHidden()) {
            
                continue;
            }
            
            if (!element.isMarked()) {
            
                continue;
            }
            
            rows.add(element);
        }
        
        return rows;
    }
    
    
    /**
     * Sets the list of conflict elements.
     *
     * @param list List of conflict elements.
     */
    @SuppressWarnings("unchecked")
	public void setConflicts(List list) {
        
        // Only the reference is stored; the table is not rebuilt here. createTable or reloadRows
        // picks up the new list.
        conflicts = list;
    }

    /**
     * Returns the elements of the checked rows.
     *
     * @return the elements of the checked rows.
     */
    public List getCheckedNames() {
        
        List ret = new ArrayList();
        
        // Despite the method name, the returned values are the CompareItems held in the
        // conflict-type column. Checkbox cells must hold Boolean values.
        int column = findColumn(table, ConflictListView.remainBaseHeader);
        int column1 = findColumn(table, ConflictListView.conflictTypeHeader);
        for (int i = 0; i < table.getRowCount(); i++) {
            if ((Boolean) table.getValueAt(i, column)) {
                ret.add(table.getValueAt(i, column1));
            }
        }
        
        return ret;
    }
    
    
    /**
     * Unchecks all checked elements.
     *
     */
    public void uncheckAll() {
        
        setAllChecked(false);
    }
    
    
    /**
     * Checks all elements.
     *
     */
    public void checkAll() {
        
        setAllChecked(true);
    }
    
    
    /**
     * Checks or unchecks all rows.
     *
     * @param value Boolean value to be set
     */
    private void setAllChecked(boolean value) {
        
        // Each item's selection is changed first, and the cell is then written from the item. Rows
        // without a CompareItem are left untouched.
        int column = findColumn(table, ConflictListView.remainBaseHeader);
        
        for (int i = 0; i < table.getRowCount(); i++) {
            
            int column1 = findColumn(table, ConflictListView.conflictTypeHeader);
            Object element = table.getValueAt(i, column1);
            if (!(element instanceof CompareItem)) {
                continue;
            }
            CompareItem item = (CompareItem) element;
            item.setSelected(value);
            table.setValueAt(
                    item.isSelected(), i, column
                );
        }
    }
    
    
    /**
     * Refreshes values.
     *
     */
    public void refreshValues() {
        // Copies each item's selected state back into the checkbox column. This is needed after
        // applyToElement, because getSurvivors may change rows other than the edited one.
        int column = findColumn(table, ConflictListView.remainBaseHeader);
        for (int i = 0; i < table.getRowCount(); i++) {
            int column1 = findColumn(table, ConflictListView.conflictTypeHeader);
            Object element = table.getValueAt(i, column1);
            if (!(element instanceof CompareItem)) {
                continue;
            }
            CompareItem item = (CompareItem) element;
            table.setValueAt(
                        item.isSelected(), i, column
                    );
        }
    }
    
    
    /**
     * This method is invoked when the focus is gained.
     *
     * @param e Focus event
     */
    public void focusGained(FocusEvent e) {
        
        // Records the cell being edited when the checkbox editor gains focus.
        focusedColumn = table.getSelectedColumn();
        focusedRow = table.getSelectedRow();
    }
    
    
    /**
     * This method is invoked when the focus is lost.
     *
     * @param e Focus event
     */
    public void focusLost(FocusEvent e) {
        
        // if 'remainBase' cell is changed,
        if (
            (focusedColumn == table.getSelectedColumn())
            && (focusedRow == table.getSelectedRow())
        ) {
            // The change is applied only when the selected cell is still the one recorded in
            // focusGained. It toggles the element: isRowFlagged yields the negation of its current
            // selection.
            applyToElement(
                getElementAt(focusedRow),
                isRowFlagged(focusedRow)
            );
            return;
        }
    }
    
    
    /**
     * Returns the negated 'remainBase' state of the element on the pointed row.
     *
     * @param row Row
     * @return true if the element exists and is not selected
     */
    private boolean isRowFlagged(int row) {
        
        CompareItem item = getElementAt(row);
        // A row without a CompareItem yields false.
        if (item == null) {
            return false;
        }
        return !item.isSelected();
    }
    
    
    /**
     * Applies action to element.
     *
     */
    private void applyToElement(CompareItem element, boolean value) {
        
        // A null element is ignored.
        if (element == null) {
            return;
        }
        
        // The order matters: set the element, update the affected elements in the full conflicts
        // list, refresh every checkbox, then notify the controller so it sees the final state.
        element.setSelected(value);
        
        // applies action to effected elements.
        element.getSurvivors(conflicts);
        
        refreshValues();
        
        controller.handleResult(element);
    }
    
    
    /**
     * Returns the element at pointed row.
     *
     * @param row Row
     * @return Element at pointed row
     */
    private CompareItem getElementAt(int row) {
        
        int column1 = findColumn(table, ConflictListView.conflictTypeHeader);
        Object element = table.getValueAt(row, column1);
        if (element instanceof CompareItem) {
            return (CompareItem) element;
        } else {
            return null;
        }
    }
    
    
    /**
     * Checks whether the row is editable.
     *
     * @param view Result list view
     * @param row Row
     * @return true if the row is editable
     */
    public static boolean canEditRow(ConflictListView view, int row) {
        
        // Static entry point used by the anonymous table model and by the checkbox renderer.
        return view.isRowEditable(row);
    }
    
    
    /* Variables */
    
    /** Checkbox editing the 'remain base' cells */
    private JCheckBox selectAllBox;
    
    /** Controller */
    private PersistentDialog controller;
    
    /** List of comparison results */
    @SuppressWarnings("unchecked")
	private List conflicts;
    
    /** The column selected when the editor gained focus */
    private int focusedColumn = -1;
    
    /** The row selected when the editor gained focus */
    private int focusedRow = -1;
    
    
    /* Constants */
    
    /** Header of the remain base column */
    private static final String remainBaseHeader
        = localize("projectview.table.header.remain_base.label");
    
    /** Header of the conflict type column */
    private static final String conflictTypeHeader =
        localize("projectview.table.header.conflict_type.label");
    
    /** Header of the kind column */
    private static final String kindHeader
        = localize("projectview.table.header.kind.label");
    
    /** Header of the base element column */
    private static final String baseElementHeader
        = localize("projectview.table.header.base_element.label");
    
    /** Header of the reference element column */
    private static final String referenceElementHeader
        = localize("projectview.table.header.reference_element.label");
    
    /** Header of the base namespace column */
    private static final String baseNamespaceHeader
        = localize("projectview.table.header.base_namespace.label");
    
    /** Header of the reference namespace column */
    private static final String referenceNamespaceHeader
        = localize("projectview.table.header.reference_namespace.label");
    
    
    /* Classes */
    
    /**
     * Checkbox renderer
     */
    class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {
        
        /**
         * Constructor
         */
        public CheckBoxCellRenderer() {
            super();
        }
        
        
        /**
         * implementation of javax.swing.table.TableCellRenderer interface.
         */
        public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column)
        {
            // Cells in this column must hold Boolean values.
            setSelected(((Boolean) value).booleanValue());
            setHorizontalAlignment(CENTER);
            // Rows that cannot be edited are drawn with a gray background.
            if (!canEditRow(ConflictListView.this, row)) {
                setBackground(Color.GRAY);
            } else {
                setBackground(Color.WHITE);
            }
            return this;
        }
    }

}
