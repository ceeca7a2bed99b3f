package unnamed;

import java.awt.Rectangle;
import java.util.List;

/**
 * Interface for Project View.
 */
public interface CanvasView extends ModelItem {
	public void refreshView();

	public void clearContents();

	public void selectFirstRow();

	public void setRowSelection(ViewManager manager);

	public void addRowSelection(ViewManager manager);

	public int getRowCount();

	public int getSelectedIndex();

	public void updateButtons();

	public void showLoading();

	public void hideLoading();

	public void selectLastRow();

	public List findRowsInArea(Rectangle rect, int y, boolean flag);

	public void resetPaging();

	public void reloadPage();

	public List getVisibleRows();

	public void clearFilter();

	public List getRowsAt(int y);

	public void sortRows();

	public FigureGroup[] getSelectedItems();

	public Paint getTableModel();

	public boolean hasSelection();

	public void applyFilter(Context context);

	public List getFilterItems();

	public void setItems(List list);
}
