/*
 * Builds the project window for a project: the tree views, their listeners, the diagram editor and
 * the presenter that joins them, then registers them with the session manager. Listener classes
 * for the tree views are named in the message properties and loaded by reflection; a failure there
 * is printed and the window is still built without them. The tertiary view exists only when
 * AppContext.dirty is set, and the alias view only when it is shown. Rows are selected once before
 * and once after the views are refreshed, and the session manager is added as a store listener
 * last.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramViewMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.ProjectDnDMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.ProjectViewMode;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ModelView;
import unnamed.ConfigProperties;
import unnamed.DiagramEditorPanel;
import unnamed.DiagramOption;
import unnamed.DiagramViewPanel;
import unnamed.EmptyNode;
import unnamed.KeyListenerBase;
import unnamed.MapViewAdapter;
import unnamed.MessageView;
import unnamed.ModelPresenter;
import unnamed.ModelTreeView;
import unnamed.PresentationHandle;
import unnamed.ProjectView;
import unnamed.ElementPropertyView;
import unnamed.ResourceManager;
import unnamed.TreeHelper;

public class CreateProjectViewCommand extends BaseCommand {

    private Project project;
    private ModelPresenter modelPresenter;

    public void setProject(Project project) {
        this.project = project;
    }

    public void execute() {
        try {
            // With no project set, the current project is used; with none at all nothing is built.
            if (project == null) {
                project = AppContext.recentHistory.getCurrentProject();
                if( project == null )
                    return;
            }
            DiagramViewPanel viewPanel = new DiagramViewPanel(project);
            DiagramOption viewModel1 = viewPanel.getMainViewModel();
            DiagramOption viewModel2 = viewPanel.getSecondaryViewModel();
            // viewModel3 and viewModel4 stay null when their views are absent, and later steps
            // check for that before use.
            DiagramOption viewModel3 = null;
            if ( AppContext.dirty) {
                viewModel3 = viewPanel.getTertiaryViewModel();
            }
            DiagramOption viewModel4 = null;
            // The alias view's model wraps the tree of the ModelView held in its EmptyNode.
            if ( viewPanel.isAliasViewShown() ) {
                ModelView config =
                    ((ModelView)((EmptyNode) viewPanel.getAliasViewModel()).getComponent());
                ModelTreeView tree = config.getTree();
                viewModel4 = new TreeHelper(tree);
            }
            ProjectView listView = viewPanel.getListView();

            ConfigProperties props = ResourceManager.getJudeMessages();
            if ( props != null ) {
                try {
                    // The view mode and drag-and-drop classes come from the two property keys;
                    // each tree view gets its own new instances.
                    Class clazz =
                        Class.forName(props.getString(
                            "jude.project_view_mode_manager"));
                    ProjectViewMode viewMode =
                        (ProjectViewMode) clazz.newInstance();
                    viewMode.setMenuBuilder(viewPanel);
                    viewMode.setTreeController(viewModel1);
                    Class dndClazz = Class.forName(props.getString(
                            "jude.project_drag_and_drop_mode_manager"));
                    ProjectDnDMode dndManager =
                        (ProjectDnDMode) dndClazz.newInstance();
                    dndManager.install(viewModel1);
                    viewPanel.getMainView().setListeners(new KeyListenerBase[]{viewMode,
                            dndManager});
                    // The secondary view gets a separate view mode and drag-and-drop manager bound
                    // to its own tree.
                    if ( viewModel2 != null ) {
                        dndManager = (ProjectDnDMode) dndClazz.newInstance();
                        dndManager.install(viewModel2);
                        viewMode =
                            (ProjectViewMode) clazz.newInstance();
                        viewMode.setMenuBuilder(viewPanel);
                        viewMode.setTreeController(viewModel2);
                        viewPanel.getSecondaryView().setListeners(
                            new KeyListenerBase[]{viewMode, dndManager});
                    }
                    // The alias view gets only a view mode, marked pending, and no drag-and-drop
                    // manager.
                    if ( viewModel4 != null ) {
                        clazz =
                            Class.forName(props.getString(
                                    "jude.project_view_mode_manager"));
                        viewMode = (ProjectViewMode) clazz.newInstance();
                        viewMode.setMenuBuilder(viewPanel);
                        viewMode.setTreeController(viewModel4);
                        viewMode.setPending(true);
                        viewPanel.getAliasView().setListeners(
                            new KeyListenerBase[]{viewMode});
                    }
                } catch (Exception ex) {
                    // A reflection or cast failure skips the remaining listener setup, but the
                    // window is still built.
                    ex.printStackTrace();
                }
            }

            // The list view and the tertiary view share this single DiagramViewMode, which is
            // bound to the list view.
            KeyListenerBase[] listModes =
                new KeyListenerBase[] {new
                    DiagramViewMode(listView)};
            viewPanel.getListView().setListeners(listModes);
            if ( AppContext.dirty) {
                viewPanel.getTertiaryView().setListeners(listModes);
            }
            // 図を編集するビューを作成
            PresentationHandle graphicFactory =
                new MapViewAdapter(new ElementPropertyView(project));
            DiagramEditorPanel diagramView =
                new DiagramEditorPanel(graphicFactory);
            // プロジェクトビューを構築
            modelPresenter = new ModelPresenter(viewPanel, diagramView);
            AppContext.sessionManager.setProjectWindow(modelPresenter);
            AppContext.sessionManager.getProjectPane().getOutline().setLeftComponent(modelPresenter.getWrapper());
            updateDividerLocation();
            // The first row of each tree is selected before the windows are registered and the
            // views refreshed.
            viewModel1.selectFirstRow(viewModel1.getFirstRow());
            if (viewModel2 != null) {
                viewModel2.selectFirstRow(viewModel2.getFirstRow());
            }
            if (viewModel3 != null) {
                viewModel3.selectFirstRow(viewModel3.getFirstRow());
            }
            if (viewModel4 != null) {
                viewModel4.selectFirstRow(viewModel4.getFirstRow());
            }
            AppContext.sessionManager.setDiagramWindow(viewPanel);
            AppContext.sessionManager.addGraphWindow(diagramView);
            viewPanel.refreshViews();
            // After the refresh, each tree's selection moves to its second row.
            viewModel1.selectFirstRow(viewModel1.getSecondRow());

            if (viewModel2 != null) {
                viewModel2.selectFirstRow(viewModel2.getSecondRow());
            }
            if (viewModel3 != null) {
                viewModel3.selectFirstRow(viewModel3.getSecondRow());
            }
            if (viewModel4 != null) {
                viewModel4.selectFirstRow(viewModel4.getSecondRow());
            }
            // The session manager is added as a store listener only after the whole window is
            // built.
            project.doc.addStoreListener(AppContext.sessionManager);

        } catch (Exception ex) {
            // On failure the presenter is cleared and the error is reported.
            modelPresenter = null;
            MessageView.reportException(ex);
        }
    }

    private void updateDividerLocation() {
        if (modelPresenter != null) {
            try {
                // A failed refresh of the main tree is printed and does not stop the reset or the
                // divider restore.
                modelPresenter.getModel().getMainViewModel().refresh();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            modelPresenter.reset();
            // 保存された分割位置を復元
            int dividerLocation = AppContext.viewPreferences.getIntWithDefault(
                "jude.projectView.jSplitPane.dividerLocation");
            AppContext.sessionManager.getProjectPane().getOutline().setDividerLocation(dividerLocation);
        }
    }

}
