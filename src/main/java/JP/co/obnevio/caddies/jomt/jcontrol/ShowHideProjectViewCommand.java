/*
 * Toggles the project view pane and switches between its tabs, remembering the divider position
 * across hide and show. execute restores the pane with the requested tab when the divider sits
 * near zero; otherwise toggleView either hides the pane or just brings the requested tab forward.
 * hideProjectView saves the divider location to a preference that applyViewVisibility reads back
 * on the next show.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;

import unnamed.MainWindow;
import unnamed.MapView;
import unnamed.StructureViewPanel;
import unnamed.DiagramViewPanel;
import unnamed.BaseCommand;
import unnamed.DiagramObserver;
import unnamed.SearchAction;
import unnamed.AppContext;
import unnamed.ProjectView;
import unnamed.MessageView;
import unnamed.InheritanceView;

public class ShowHideProjectViewCommand extends BaseCommand {
    /**
     * One of "structView", "inheritView", "mapView", "diagView", "searchView" or "projectView";
     * execute fills in "projectView" when unset, and that default stays in the field for later
     * runs.
     */
    private String viewName = null;
    /**
     * Refreshed from the session at the start of each execute.
     */
    private DiagramViewPanel viewManager = null;

    public ShowHideProjectViewCommand() {
    }

    /**
     * ViewName を設定します。
     * 
     * @param viewName
     *            View 名
     */
    public void setParameter(String viewName) {
        this.viewName = viewName;
    }

    /**
     * コマンドを実行します。
     * 
     * @see unnamed.BaseCommand#execute()
     */
    @Override
    public void execute() {
        viewManager = AppContext.sessionManager.getDiagramWindow();
        if (viewManager == null) {
            return;
        }

        if (viewName == null) {
            viewName = "projectView";
        }
        
        try {
            if (isProjectViewCollapsed()) {
                this.applyViewVisibility(true);
            } else {
                this.toggleView();
            }
            
        } catch (BadTransactionException ex) {
            MessageView.reportException(ex);
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * プロジェクトビューが折りたたまれているかを返します。
     * 
     * @return 折りたたまれていれば true
     */
    private boolean isProjectViewCollapsed() {
        // A divider position under 10 counts as collapsed.
        return AppContext.sessionManager.getProjectPane().getOutline().getDividerPosition() < 10.0;
    }

    /**
     * View を表示します。
     * 
     * @param showing
     *            表示するなら true を指定します。
     */
    private void applyViewVisibility(boolean showing) {
        // Unknown view names give null here, which is passed on to activateView and selectView as
        // is.
        DiagramObserver view = getViewComponent();
        viewManager.activateView(view);
        viewManager.selectView(view);
        
        if (showing) {
            MainWindow mainWindow = AppContext.sessionManager.getProjectPane();
            // Reads the location saved by hideProjectView. Example: hiding with the divider at 250
            // stores 250, and the next show puts it back at 250.
            int location = AppContext.viewPreferences
                    .getIntWithDefault("jude.projectView.jSplitPane.dividerLocation.projectViewHideShow");
            mainWindow.getOutline().setDividerLocation(location);
        }
    }

    /**
     * View を取得します。
     * 
     * @return View
     */
    private DiagramObserver getViewComponent() {
        if (viewName.equals("structView")) {
            return viewManager.getMainView();
        } else if (viewName.equals("inheritView")) {
            return viewManager.getSecondaryView();
        } else if (viewName.equals("mapView")) {
            return viewManager.getPropertyView();
        } else if (viewName.equals("diagView")) {
            return viewManager.getListView();
        } else if (viewName.equals("searchView")) {
            return viewManager.getPanelModelView();
        } else if (viewName.equals("projectView")) {
            // "projectView" maps to whatever tab is active, so showing with it reopens the pane on
            // the current tab.
            return viewManager.getActiveView();
        }

        return null;
    }

    /**
     * View の表示・非表示を操作します。
     */
    private void toggleView() {
        // "projectView" always hides the pane, since it names no particular tab.
        if (viewName.equals("projectView")) {
            hideProjectView();
            return;
        } 
        
        // Asking for the tab already in front hides the pane; asking for another tab only switches
        // to it, leaving the divider as is.
        if (isCurrentViewActive()) {
            this.hideProjectView();
        } else {
            this.applyViewVisibility(false);
        }
    }

    /**
     * 自View を閉じます。
     */
    private void hideProjectView() {
        MainWindow mainWindow = AppContext.sessionManager.getProjectPane();

        // The position is truncated to an int before it is saved.
        int dividerLocation = (int) mainWindow.getOutline().getDividerPosition();
        AppContext.viewPreferences.setInt("jude.projectView.jSplitPane.dividerLocation.projectViewHideShow",
                dividerLocation);
        mainWindow.getOutline().setDividerLocation(0);
    }

    /**
     * 現在の View がアクティブか否かをチェックします。
     * 
     * @return アクティブなら true
     */
    private boolean isCurrentViewActive() {
        // Maps the active tab's class back to a view name; "projectView" and unknown tab classes
        // give false.
        DiagramObserver activeView = viewManager.getActiveView();
        if (activeView instanceof StructureViewPanel) {
            return (viewName.equals("structView"));
        } else if (activeView instanceof InheritanceView) {
            return (viewName.equals("inheritView"));
        } else if (activeView instanceof MapView) {
            return (viewName.equals("mapView"));
        } else if (activeView instanceof ProjectView) {
            return (viewName.equals("diagView"));
        } else if (activeView instanceof SearchAction) {
            return (viewName.equals("searchView"));
        }

        return false;
    }
}
