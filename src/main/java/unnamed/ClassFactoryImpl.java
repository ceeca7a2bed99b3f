package unnamed;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Presenter of the main window (MainWindow): the frame with menu bar, tool bar, editor tabs,
 * desktop pane and status bar.
 */
public abstract interface ClassFactoryImpl extends ProjectEventListener {
	/**
	 * As a ProjectEventListener, an implementation also receives project events besides these
	 * calls.
	 */
	public abstract void createWindow();

	public abstract Point getWindowLocation();

	public abstract Dimension getWindowSize();

	public abstract boolean isMaximized();

	public abstract void setMaximized(boolean maximized);

	/**
	 * Every editor method takes the diagram view of the editor concerned.
	 */
	public abstract void addEditor(AbstractDiagramView model);

	public abstract void removeEditor(AbstractDiagramView model);

	public abstract void selectEditor(AbstractDiagramView model, boolean focusOnEditor);

	public abstract void updateEditorTitle(AbstractDiagramView model);

	public abstract void updateLookAndFeel();

	public abstract void clearSelection();

	public abstract DimensionProvider createPanelFactory();

	public abstract ConflictListener createTabsModel();

	public abstract SplitContext createSplitLayout();

	public abstract ItemList createMenuModel();

	public abstract void updateStatusBar(boolean status, String hostname, String admin,
			String user, boolean auth);

	/**
	 * Hiding the window and releasing it with disposeWindow are separate calls.
	 */
	public abstract void setWindowVisible(boolean visible);

	public abstract void disposeWindow();
}
