/*
 * Closes one project. Outside debug mode it records the project's path in the recent-file history
 * if the path is already listed, clears the open project and refreshes the title, menus and
 * editor. In every mode it unregisters the project, clears the shared UML, profile and user-icon
 * caches and sets the login state to not ready. setProject must be called first, otherwise execute
 * returns at once. The project lock is released in finally, so this happens even on that early
 * return or on errors.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.util.Iterator;
import java.util.List;

import unnamed.BaseCommand;
import unnamed.ProjectLockManager;
import unnamed.AppContext;
import unnamed.MessageView;

public class ClosePrjCommand extends BaseCommand {

    private Project project;

    public void setProject(Project target) {
        project = target;
    }

    public void execute() {
        try {
            if (project == null) {
                return;
            }
            if (!AppContext.isDebugMode()) {
                String path = project.doc.getDocumentName();
                // The history entry is written only for paths already present in the recent list,
                // together with the session manager's diagram ids; an unlisted path is not added.
                if (isRecentProject(path)) {
                    String name = AppContext.sessionManager.getDiagramIds();
                    AppContext.recentHistory.addRecentFile(path, name);
                }
                AppContext.recentHistory.unregisterProject(project);
            }
            AppContext.recentHistory.unregisterProject(project);
            if (!AppContext.isDebugMode()) {
                AppContext.modelEditorUtils.openProject((Project) null);
                AppContext.sessionManager.getProjectPane().updateTitle();
            }
            SimpleUmlUtil.clear();
            UMLProfileManager.instance().clearProfiles();
            MMUserIconManager.instance().clearUserIconInfo();
            if (!AppContext.isDebugMode()) {
                AppContext.sessionManager.clear();
                AppContext.sessionManager.getProjectPane().updateMenuState();
                AppContext.sessionManager.getProjectPane().getEditor().refresh();
            }
            AppContext.loginState.ready = false;
        } catch (Throwable t) {
            if (t instanceof OutOfMemoryError) {
                MessageView.showInfo("app", "out_of_memory_error.message");
            } else {
                MessageView.reportException(t);
            }
        } finally {
            ProjectLockManager manager =
                ProjectLockManager.getInstance();
            manager.unlock();
        }
    }

    /**
     * Linear search by string equality; path must not be null, or equals throws
     * NullPointerException.
     */
    private boolean isRecentProject(String path) {
        List recent = AppContext.recentHistory.getRecentFileNames();
        Iterator it = recent.iterator();
        while (it.hasNext()) {
            String current = (String) it.next();
            if (path.equals(current)) {
                return true;
            }
        }
        return false;
    }
}
