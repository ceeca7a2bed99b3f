/*
 * Runs the application quit sequence. It offers to save a modified current project, closes the
 * project, logs out any server and admin sessions, saves window and recent-list preferences, and
 * then exits the JVM. The quit can stop early at only two points: when the user chooses cancel, or
 * when the save does not succeed. In debug mode the save prompt and window-state saving are
 * skipped, and the command turns debug mode off instead of exiting. The private save helpers all
 * write into AppContext.viewPreferences, and saveWindowState stores that object once at the end.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.io.File;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.IconLoader;
import unnamed.DiagramView;
import unnamed.MainWindow;
import unnamed.MessageView;
import unnamed.ServerSession;

/**
 * 終了コマンド．
 */
public class QuitCommand extends BaseCommand {
    public void execute() {
        try {
            // A null project skips the save prompt, but the close command below still runs, with a
            // null project.
            Project project = AppContext.recentHistory.getCurrentProject();
            if (project != null) {
                if (project.doc.isModified()) {
                    if (!AppContext.isDebugMode()) {
                        // The answer selects the branch below: 0 saves before quitting, 2 cancels
                        // the quit, and any other value quits without saving.
                        int ans = MessageView.countEntries("app",
                                                            "ask_save_file.message");
                        if (ans == 0) {
                            SaveAsPrjCommand cmd = new SaveAsPrjCommand();
                            String filename = project.doc.getDocumentName();
                            // A project that already has a real file name is saved straight back
                            // to that file with no overwrite prompt; an untitled project is passed
                            // to the save command without a file.
                            if (filename != null && !filename.equals("no_title")) {
                                cmd.setFile(new File(filename));
                                cmd.setConfirmOverwrite(false);
                            }
                            executeCommand(cmd);
                            // A failed or abandoned save aborts the whole quit, so unsaved work is
                            // never discarded silently.
                            if (!cmd.getSucceeded()) {
                                return;
                            }
                        }
                        else if (ans == 2) {
                            return;
                        }
                    }
                }
            }

            // The project is closed before the session logout, so it is shut down while the server
            // session still exists.
            ClosePrjCommand closeCmd = new ClosePrjCommand();
            closeCmd.setProject(project);
            executeCommand(closeCmd);

            if (AppContext.loginState.loginUser != null) {
                // Locked models are released before logout2 is called, because the session is
                // needed to release them.
                AppContext.loginState.loginUser.releaseLockedModels();
                AppContext.loginState.loginUser.logout2();
                // The project pane's window parameters are reset to empty values here and again in
                // the admin branch, so either logout leaves the pane in the same state.
                AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "",
                                                           false);
                AppContext.loginState.setLoginUser((ServerSession) null);
            }
            if (AppContext.loginState.adminUser != null) {
                AppContext.loginState.adminUser.logout3();
                AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "",
                                                           false);
                AppContext.loginState.setLoginAdminUser((DiagramView) null);
            }

            // Window geometry is saved only outside debug mode, but the collaboration properties
            // are stored in both modes.
            if (!AppContext.isDebugMode()) {
                saveWindowState();
            }
            AppContext.collaborationProperties.store();
            MessageView.getInstance().close();
        }
        catch (Exception be) {
            // An exception is reported but does not stop shutdown: the window reset, context reset
            // and exit below still run.
            MessageView.reportException(be);
        }

        // ウィンドウの解放。
        resetMainWindow();
        AppContext.resetContexts();

        // 終了処理を行う。
        if (AppContext.isDebugMode()) {
            AppContext.setDebugMode(false);
        }
        else {
            System.exit(0);
        }
    }

    /**
     * Clears the project pane only outside debug mode, so a debug run keeps its window object
     * after quitting.
     */
    public void resetMainWindow() {
        if (!AppContext.isDebugMode()) {
            AppContext.sessionManager.setProjectPane((MainWindow) null);
        }
    }

    /**
	 * ウィンドウの状態を保存する。
	 */
    private void saveWindowState() {
        MainWindow mw = AppContext.sessionManager.getProjectPane();
        // The maximized flag is recorded first; the window is then un-maximized, so the size and
        // location read afterwards describe the non-maximized window.
        boolean maximized = mw.isMaximized();
        AppContext.viewPreferences.setBoolean(
                                                "ui.window.size.maximized",
                                                maximized);
        if (maximized) {
            mw.setMaximized(false);
        }
        AppContext.viewPreferences.setInt("ui.window.size.width",
                                                    mw.getSize().width);
        AppContext.viewPreferences.setInt("ui.window.size.height",
                                                    mw.getSize().height);
        AppContext.viewPreferences.setInt("ui.window.location.x",
                                                    mw.getLocation().x);
        AppContext.viewPreferences.setInt("ui.window.location.y",
                                                    mw.getLocation().y);
        AppContext.viewPreferences.setProperty(
                                                                "ui.workdir",
                                                                AppContext.getUserDir());
        AppContext.viewPreferences.setProperty(
                                                                "ui.workdir.template.mm",
                                                                AppContext.getMindmapTemplatePath());
        AppContext.viewPreferences.setProperty(
                                                                "ui.workdir.template.activity.diagram",
                                                                AppContext.getActivityTemplatePath());
        AppContext.viewPreferences.setProperty(
                                                                "ui.workdir.template.flowchart",
                                                                AppContext.getFlowchartTemplatePath());
        AppContext.viewPreferences.setProperty(
                                                            "ui.javadir",
                                                            AppContext.getUserDirectory());
        // The recent lists and tool list are put into viewPreferences before the single store()
        // call, which writes everything together.
        saveRecentFiles();
        saveRecentTemplates();
        saveExternalTools();
        AppContext.viewPreferences.store();
    }

    private void saveExternalTools() {

        // Entries for missing tools are pruned first, so only tools that still exist are joined
        // into the single space-separated property.
        AppContext.recentHistory.removeMissingExternalTools();
        List list = AppContext.recentHistory.getExternalTools();
        AppContext.viewPreferences.setProperty(
                                            "jude.recent_external_tool",
                                            IconLoader.joinWithSpaces(list));
    }

    /**
	 * 最近使用したファイルをプロパティに保存する。
	 */
    private void saveRecentFiles() {
        // Pruning missing files is optional and is controlled by a preference.
        boolean removeInvalid = AppContext.viewPreferences
                .getBooleanWithDefault(
                                                  "basic.remove_invalid_recent_file_names");
        if (removeInvalid) {
            AppContext.recentHistory.removeMissingFiles();
        }
        // Blanks every slot up to the list's limit (jude.recent_file_number, which Jude reads as
        // the limit) first, so a shorter list leaves no stale entries; e.g. limit 10 and 5 files
        // clears slots 5 to 9.
        int num = AppContext.viewPreferences.getDefaultInt(
                                                    "jude.recent_file_number");
        for (int i = 0; i < num; i++) {
            String key = "jude.recent_file_" + i;
            AppContext.viewPreferences.setProperty(key, "");
            key = "jude.recent_file_" + i + "_opened_diagrams";
            AppContext.viewPreferences.setProperty(key, "");
        }

        // The file-name list and the opened-diagrams list are read in parallel by index, so the
        // diagrams list must have at least as many entries as the names list.
        List<String> recent_files = AppContext.recentHistory.getRecentFileNames();
        List<String> recent_file_diagrams = AppContext.recentHistory.getRecentFileDiagrams();
        for (int i = 0; i < recent_files.size(); i++) {
            String fname = recent_files.get(i);
            String diags = recent_file_diagrams.get(i);
            String key = "jude.recent_file_" + i;
            AppContext.viewPreferences.setProperty(key, fname);
            key = "jude.recent_file_" + i + "_opened_diagrams";
            AppContext.viewPreferences.setProperty(key, diags);
        }
    }

    /**
     * Only mind-map templates have missing entries pruned and old slots blanked; the activity and
     * flowchart lists are written over their existing slots, and only their count keys are reset.
     */
    private void saveRecentTemplates() {
        boolean removeInvalid = AppContext.viewPreferences
                .getBooleanWithDefault(
                        "basic.remove_invalid_recent_file_names");
        if (removeInvalid) {
            AppContext.recentHistory.removeMissingMMTemplates();
        }

        // The slot count is read before saveRecentList rewrites this same count key, so slots left
        // from a longer earlier list are blanked first.
        int num = AppContext.viewPreferences.getDefaultInt(
                "jude.recent_template_mm_file_number");
        for (int i = 0; i < num; i++) {
            String key = "jude.recent_template_mm_file_" + i;
            AppContext.viewPreferences.setProperty(key, "");
        }
        saveRecentList(AppContext.recentHistory.getMMTemplates(),
                "jude.recent_template_mm_file_",
                "jude.recent_template_mm_file_number");
        saveRecentList(AppContext.recentHistory.getActivityTemplates(),
                "jude.recent_template_activity_file_",
                "jude.recent_template_activity_file_number");
        saveRecentList(AppContext.recentHistory.getFlowChartTemplates(),
                "jude.recent_template_flowchart_file_",
                "jude.recent_template_flowchart_file_number");
    }

    /**
     * 最近使用したファイルをプロパティに保存する。
     * @param val 最近使用したファイルリスト 
     * @param keypre 保存時のkeyの頭文字
     * @param keynumpre 保存時のkeynumの頭文字 
     */
    private void saveRecentList(List val, String keypre, String keynumpre) {
        // Writes entries keypre0 through keypre(n-1) and then the count; for example, three
        // templates give keys _0, _1, _2 and a count of "3". An empty list writes only a count of
        // "0".
        for (int i = 0; i < val.size(); i++) {
            String fname = (String) val.get(i);
            String key = keypre + i;
            AppContext.viewPreferences.setProperty(key, fname);
        }
        AppContext.viewPreferences.setProperty(keynumpre,
                String.valueOf(val.size()));
    }
}
