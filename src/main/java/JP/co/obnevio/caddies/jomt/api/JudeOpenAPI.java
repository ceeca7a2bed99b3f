package JP.co.obnevio.caddies.jomt.api;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jcontrol.ClosePrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.QuitCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SavePrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UpdateReadOnlyCommand;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.io.File;

import unnamed.AppContext;
import unnamed.ResourceManager;

/**
 * Entry point of the command-line runners (JudeProRunner, JudeMODEREARunner). It starts the
 * application the way Jude.main does, by default without a window, and then opens, saves and
 * closes one project at a time through the same commands the menus run.
 */
public class JudeOpenAPI {

    private static JudeOpenAPI instance = null;

    /**
     * True between a successful run() and quit().
     */
    private boolean active = false;

    private JudeOpenAPI() {
    }

    public static synchronized JudeOpenAPI getInstance() {
        if (instance == null) {
            instance = new JudeOpenAPI();
        }
        return instance;
    }

    /**
     * Starts the application as Jude.main does: the resources are read, the edition files are
     * moved into the work directory and Jude.startup runs, with its license check. Without a
     * window the application runs in the mode the commands treat as having no GUI
     * (AppContext.setDebugMode). A second call while running does nothing.
     *
     * @param showWindow true to start with the main window
     */
    public void run(boolean showWindow) {
        if (active) {
            return;
        }
        // Set before anything starts, so that startup already runs in the chosen mode.
        AppContext.setDebugMode(!showWindow);
        ResourceManager.initialize();
        Jude.copyEditionProperties(Jude.getWorkDirectory());
        Jude jude = new Jude();
        // If startup fails (for example the license check), active stays false. Every later call
        // then throws JudeNotActiveException, and run may be called again.
        active = jude.startup(new String[0]);
    }

    /**
     * Opens a project, locking its file; a file locked by another user opens read-only.
     *
     * @param path project file
     */
    public void openProject(String path) throws JudeNotActiveException,
            BadProjectException, ProjectNotFoundException, ProjectActiveException,
            ProjectLockedException {
        openProject(path, true, true);
    }

    /**
     * Opens a project.
     *
     * @param path project file
     * @param lockFile whether to lock the file while it is open
     * @param allowReadOnly whether a file locked by another user may be opened read-only;
     *        if not, ProjectLockedException is thrown
     */
    public void openProject(String path, boolean lockFile, boolean allowReadOnly)
            throws JudeNotActiveException, BadProjectException, ProjectNotFoundException,
            ProjectActiveException, ProjectLockedException {
        checkActive();
        // Only one project can be open at a time; it must be closed first.
        if (AppContext.recentHistory.getCurrentProject() != null) {
            throw new ProjectActiveException(path);
        }
        File file = new File(path);
        // Checked here so that a missing file gives ProjectNotFoundException and not
        // BadProjectException.
        if (!file.exists()) {
            throw new ProjectNotFoundException(path);
        }

        OpenPrjCommand command = new OpenPrjCommand();
        command.setFile(file);
        // No dialog, and the call waits, so the error key and the current project can be read
        // right after perform().
        command.setShowErrorDialog(false);
        command.setSynchronous(true);
        // As OpenPrjSeqCommand's synchronous opens: no progress filtering of the stream.
        command.setVerifyModel(false);
        command.setLockFile(lockFile);
        command.setAllowReadOnly(allowReadOnly);
        command.perform();

        // A failed read leaves an error key; the project may still be registered, and the caller
        // closes it.
        String errorKey = command.getErrorKey();
        // Only an empty key means success. A null key also counts as a failure.
        if (errorKey == null || !errorKey.equals("")) {
            throw new BadProjectException(path);
        }
        // Without a window the command returns without a word when the file is locked by
        // another user and read-only is not allowed.
        if (AppContext.recentHistory.getCurrentProject() == null) {
            if (!allowReadOnly) {
                throw new ProjectLockedException(path);
            }
            // With read-only allowed, a clean read that leaves no project open is reported as a
            // bad project.
            throw new BadProjectException(path);
        }
    }

    /**
     * Saves the open project to its file.
     */
    public void saveProject() throws JudeNotActiveException, ProjectNotActiveException,
            FailedToSaveException, ProjectLockedException {
        checkActive();
        // Throws ProjectNotActiveException when no project is open.
        Project project = getCurrentProject();
        String name = project.doc.getDocumentName();
        // A read-only project is rejected before any save is tried.
        if (project.isReadOnlyMode()) {
            throw new ProjectLockedException(name);
        }
        SavePrjCommand command = new SavePrjCommand();
        command.perform();
        // Any result code other than 0 is a failure.
        if (command.getResultCode() != 0) {
            throw new FailedToSaveException(name);
        }
    }

    /**
     * Closes the open project without saving it.
     */
    public void closeProject() throws JudeNotActiveException, ProjectNotActiveException {
        checkActive();
        Project project = getCurrentProject();
        ClosePrjCommand command = new ClosePrjCommand();
        command.setProject(project);
        command.perform();
    }

    /**
     * Updates the read-only models of the open project from the projects it refers to: those
     * whose file is newer than the time recorded at the last update, or all with force.
     *
     * @param force update from every referred project
     * @return [0] the model changed and is to be saved, [1] every referred project was found,
     *         [2] an error occurred
     */
    public boolean[] updateReadOnly(boolean force) throws JudeNotActiveException,
            ProjectNotActiveException {
        checkActive();
        // Called only for its check. The result is not needed.
        getCurrentProject();
        UpdateReadOnlyCommand command = new UpdateReadOnlyCommand();
        command.setForceUpdate(force);
        command.perform();
        return new boolean[] {
            command.isUpdated(), command.allResolved, command.hasError
        };
    }

    /**
     * Quits the application as the Quit menu does; the open project is closed. Without a window
     * the process is not ended.
     */
    public void quit() throws JudeNotActiveException {
        checkActive();
        QuitCommand command = new QuitCommand();
        command.perform();
        // Cleared only after the command has run. A later run() then goes through startup again.
        active = false;
    }

    private void checkActive() throws JudeNotActiveException {
        if (!active) {
            throw new JudeNotActiveException();
        }
    }

    private Project getCurrentProject() throws ProjectNotActiveException {
        Project project = AppContext.recentHistory.getCurrentProject();
        if (project == null) {
            throw new ProjectNotActiveException();
        }
        return project;
    }
}
