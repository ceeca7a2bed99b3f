/*
 * A vertical toolbar that shows a TabPanelBase inside a borderless scroll pane and passes
 * selection and refresh calls on to that view.
 */
package unnamed;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class GridMetrics extends JToolBar {
    private TabPanelBase view;

    public GridMetrics(TabPanelBase aView) {
        view = aView;
        JScrollPane scrollPane = new JScrollPane(view);
	    scrollPane.setBorder(BorderFactory.createEmptyBorder());
	    add(scrollPane);
		this.setUI(new CustomizeToolBarUI());
    }

    /**
     * Items are cleared before the view rebuilds, then layout and UI are redone so the toolbar
     * shows the new contents.
     */
    public void refresh() {
		view.clearItems();
	    view.refresh();
	    validate();
	    invalidate();
	    updateUI();
    }

    /**
     * Always reports vertical, whatever orientation was set.
     */
    public int getOrientation() {
        return JToolBar.VERTICAL;
    }

    public int getFirstVisibleIndex() {
        return view.getSelectedIndex();
    }

    public void setSelectedAt(int idx, boolean selected) {
        view.setItemSelected(idx, selected);
    }

    public int getSelectionCount() {
        return view.getCount();
    }

    public void clearSelection() {
		view.initialize();
    }

}
