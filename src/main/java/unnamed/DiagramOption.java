package unnamed;

/**
 * Controller of a project tree view, as commands see it: the expansion mode in force while the
 * model changes, the row to select, whether an inserted node opens for editing, and the element
 * to show. The view modes take it as the view they work on.
 */
public interface DiagramOption extends SelectableView {

    public int getRowOffset();

    public void setRowOffset(int row);

    public int getFirstRow();

    public int getSecondRow();

    public void selectFirstRow(int row);

    public void setVisible(boolean visible);

    public void selectElement(Object key);

    /**
     * Opens that row for editing, as for a node just inserted.
     */
    public void startEditing(int row);

    public void setTreeEditable(boolean editable);

    public Object[] getSelectedPaths();

    /**
     * The mode for a change of many elements at once, putting the current one aside for
     * getSavedAutoRefresh.
     */
    public int getAutoRefresh();

    /**
     * The mode that the last getAutoRefresh put aside; handing it to setAutoRefresh after the
     * change puts that mode back.
     */
    public int getSavedAutoRefresh();

    public void setAutoRefresh(int mode);
}
