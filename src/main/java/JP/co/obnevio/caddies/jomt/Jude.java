/*
 * Starts the desktop modelling application and prepares everything it needs before the first
 * window appears. main moves edition-specific property and license files from the user's home into
 * the config directory, then either hands off to a Mac runner loaded by reflection or calls
 * startup. startup checks the Java runtime, applies the look and feel and shows a splash window,
 * then runs startupGui on the Swing event thread. startupGui fills the shared AppContext with
 * singletons, builds the main window, restores recent-file lists from preferences, checks the
 * license and queues the project to open. Most helpers read or write AppContext.viewPreferences,
 * so it must exist before they run.
 */
package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.jomt.jcontrol.MacApplicationRunner;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenPrjCommand;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.EvaluationChecker;
import JP.co.obnevio.caddies.uml.Foundation.Core.StyleSupportAccessor;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;
import JP.co.obnevio.caddies.uml.util.ChangesPropagator;
import JP.co.obnevio.caddies.uml.util.ExObservable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.BaseApplication;
import unnamed.CollaborationProperties;
import unnamed.ColorParser;
import unnamed.CommandEvent;
import unnamed.ConfigProperties;
import unnamed.IconLoader;
import unnamed.ElementFactory;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.ExtendedStoreListener;
import unnamed.GuiFactory;
import unnamed.LicenseManager;
import unnamed.LoginState;
import unnamed.MainWindow;
import unnamed.MessageView;
import unnamed.ModelEditorUtils;
import unnamed.ModelFactory;
import unnamed.PasteBuffer;
import unnamed.PresentationContainer;
import unnamed.ProgressController;
import unnamed.ProjectRegistry;
import unnamed.RecentHistory;
import unnamed.ResourceManager;
import unnamed.SettingsManager;
import unnamed.StoreListener;
import unnamed.UmlElementFactory;
import unnamed.VersionInfo;
import unnamed.VersionUtil;
import unnamed.ViewManager;
import unnamed.ViewPreferences;
import unnamed.WaitCursorManager;

public class Jude extends BaseApplication {

    /**
     * Set only by createSplash when a splash logo is configured; hideSplash clears it again, so
     * null means no splash is on screen.
     */
    private javax.swing.JWindow splashWindow = null;
    private javax.swing.JLabel splashLabel = null;
    /**
     * Becomes true once the startup work on the event thread has run to its end; read through
     * isStarted.
     */
    private static boolean started = false;

    public static void main(String[] args) {
        // Turns off bold fonts in the Metal look and feel before any Swing component is built.
        UIManager.put("swing.boldMetal", Boolean.FALSE);
        ResourceManager.initialize();
        // On a Mac the application object comes from a class named in the configuration, so no
        // Jude instance is made here; if the configuration is null, nothing starts at all.
        if (ResourceManager.isMacOs()) {
            ConfigProperties prop = ResourceManager.getInstance();
            if (prop != null) {
                try {
                    copyEditionProperties(getWorkDirectory());
                    String clazz = prop.getString("jude.mac_application_runner");
                    // Any failure here (missing key, unknown class, failed cast or a startup
                    // error) is only printed, and main returns.
                    MacApplicationRunner runner = (MacApplicationRunner) Class.forName(clazz)
                            .newInstance();
                    runner.getApplication().startup(args);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            copyEditionProperties(getWorkDirectory());
            Jude jude = new Jude();
            jude.startup(args);
        }
    }

    /**
     * Picks the property files by the edition code and moves each one from the user's home into
     * workDir. The extra steps run afterwards: edition P also gets the collaboration files, and
     * editions P, B, N and T also get their license files. An edition code not listed here copies
     * nothing.
     */
    public static void copyEditionProperties(String workDir) {
        String edition = ResourceManager.getEdition();
        String homePath = System.getProperty("user.home");

        if (edition.equals("J")) {
            copyFile(homePath + File.separator + "Jude.properties", workDir);

        } else if (edition.equals("T")) {
            copyFile(homePath + File.separator + "JudeT.properties", workDir);
            copyFile(homePath + File.separator + "MindMapPropT.properties",
                    workDir);

        } else if (edition.equals("P")) {
            copyFile(homePath + File.separator + "JudeP.properties", workDir);
            copyFile(homePath + File.separator + "MindMapPropP.properties",
                    workDir);

        } else if (edition.equals("N")) {
            copyFile(homePath + File.separator + "JudeN.properties", workDir);
            copyFile(homePath + File.separator + "MindMapPropN.properties",
                    workDir);

        } else if (edition.equals("B")) {
            copyFile(homePath + File.separator + "JudeB.properties", workDir);
            copyFile(homePath + File.separator + "MindMapPropB.properties",
                    workDir);

        } else if (edition.equals("E")) {
            copyFile(homePath + File.separator + "JudeE.properties", workDir);
            copyFile(homePath + File.separator + "MindMapPropE.properties",
                    workDir);

        } else if (edition.equals("Z")) {
            // copy JudeZ.properties file to work directory
            copyFile(homePath + File.separator + "JudeZ.properties", workDir);

        } else if (edition.equals("S")) {
            copyFile(homePath + File.separator + "JudeS.properties", workDir);

        } else if (edition.equals("ZS")) {
            copyFile(homePath + File.separator + "JudeZS.properties", workDir);

        } // end if-else-if

        // copy Collaboration.properties file to work directory
        if (edition.equals("P")) {
            copyCollaborationProperties(workDir);
        }
        // copy license files to work directory
        if (edition.equals("P") || edition.equals("B") || edition.equals("N")
                || edition.equals("T")) {
            copyLicenseFiles(workDir);
        } // end if
    }

    /**
     * copy license files to work directory.
     * @param workDir work directory.
     */
    private static void copyLicenseFiles(String workDir) {
        // Chooses the license file name by edition code. It is called only from
        // copyEditionProperties, and only for editions P, B, N and T.
        String homePath = System.getProperty("user.home");

        String edition = ResourceManager.getEdition();
        if (edition.equals("J")) {
            copyFile(homePath + File.separator + "JUDE_License_User_Community.xml",
                    workDir);
        } else if (edition.equals("T")) {
            copyFile(homePath + File.separator + ".jtep",
                    workDir);
            copyFile(homePath + File.separator + ".jtbp",
                    workDir);
            copyFile(homePath + File.separator + ".jtls",
                    workDir);
        } else if (edition.equals("B")) {
            copyFile(homePath + File.separator + "JUDE_License_User_Biz.xml",
                    workDir);
        } else if (edition.equals("P")) {
            copyFile(homePath + File.separator + "JUDE_License_User_Professional.xml",
                    workDir);
        } else if (edition.equals("N")) {
            copyFile(homePath + File.separator + "JUDE_License_User_Professional_for_MODEREA.xml",
                    workDir);
        } else if (edition.equals("E")) {
            copyFile(homePath + File.separator + "JUDE_License_User_Enterprise.xml",
                    workDir);
        } else if (edition.equals("S")) {
            copyFile(homePath + File.separator + "JUDE_License_User_Server.xml",
                    workDir);
        } else if (edition.equals("Z")) {
            copyFile(homePath + File.separator + "ZIPC-SDD@REQ_License_User_Client.xml",
                    workDir);
        } else if (edition.equals("ZS")) {
            copyFile(homePath + File.separator + "ZIPC-SDD@REQ_License_User_Server.xml",
                    workDir);
        }
    }

    /**
     * copy Collaboration.properties file to work directory.
     *
     * @param workDir work directory.
     */
    private static void copyCollaborationProperties(String workDir) {
        // Moves the collaboration and use-case property files from home into workDir; copyFile
        // skips each one that is absent.
        String homePath = System.getProperty("user.home");

        copyFile(homePath + File.separator + "Collaboration.properties",
                workDir);
        copyFile(homePath + File.separator + "UCDescriptionProp.properties",
                workDir);
        copyFile(homePath + File.separator + "UCLimitationProp.properties ",
                workDir);
        copyFile(homePath + File.separator + "jude_customproperty_def.properties ",
                workDir);
    }

    /**
     * copy from path to path.
     *
     * @param path_from path copy from.
     * @param path_to path copy to.
     */
    private static void copyFile(String path_from, String path_to) {

        // Moves a single file. It returns quietly when either path is empty, the source is missing
        // or is a directory, or the target already exists. If path_to names a directory, the
        // source's file name is appended, so copying <home>/Jude.properties into directory <cfg>
        // writes <cfg>/Jude.properties. Existing files are never overwritten, and after a
        // successful copy the source is deleted.
        java.io.File in = new java.io.File(path_from);
        java.io.File out = new java.io.File(path_to);

        // input file name (as parameter)
        if (path_from.length() == 0) {
            return;
        }

        // input file existance
        if (!in.exists()) {
            return;
        }

        // directory file
        if (in.isDirectory()) {
            return;
        }

        // output file name (as parameter)
        if (path_to.length() == 0) {
            return;
        }

        // output file existance (ok to create if not exists)
        if (out.isFile() && out.exists()) {
            return;
        }

        // Appends the separator only when it is missing, so both "<cfg>" and "<cfg>/" give the
        // same target path.
        if (out.isDirectory()) {
            String fileName = in.getName();
            if (!path_to.endsWith(File.separator)) {
                path_to += File.separator;
            }
            path_to += fileName;
        }

        // out file new (for overwrite)
        out = new java.io.File(path_to);
        // out file existance
        if (out.exists()) {
            // Checked again after the directory name has been joined, because only now does out
            // point at the real target file.
            return;
        }

        try {
            java.io.FileInputStream is = new java.io.FileInputStream(in);
            java.io.FileOutputStream os = new java.io.FileOutputStream(out);

            int n = 0;
            // Copies in 4096-byte chunks; read returns -1 at end of file, and n can be less than
            // the buffer size on the last chunk.
            byte[] buffer = new byte[4096];

            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }

            if (os != null) {
                os.close();
            }
            is.close();
            // Deleting the source after the copy makes this a move, so the next startup finds the
            // file only in the work directory.
            in.delete();
        } catch (IOException e) {
            MessageView.reportException(e);
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * get work directory name.
     *
     * @return work directory name.
     */
    public static String getWorkDirectory() {
        // Creates the config directory and any missing parents, then returns the path whether or
        // not the creation succeeded.
        String ret = ResourceManager.getConfigDirectory();
        java.io.File file = new java.io.File(ret);
        file.mkdirs();
        return ret;
    }

    private static boolean checkVmVendor() {
        // Once the user has said not to be warned again, the vendor is not checked at all.
        if (AppContext.viewPreferences.getBooleanWithDefault("basic.hide_java_vm_vendor_warning")) {
            return true;
        }
        String vendor = System.getProperty("java.vm.vendor");
        String lowerCaseVendor = vendor.toLowerCase();
        // Compares in lower case, so "Sun Microsystems Inc." and "Apple Inc." both pass without a
        // dialog; any other vendor gets the confirm dialog.
        if (!lowerCaseVendor.startsWith("sun")
                && !lowerCaseVendor.startsWith("apple")) {
            String msg = ResourceBundle.getBundle(
                    "JP.co.obnevio.caddies.jomt.resource.AppMessageProp").getString(
                    "warning.vm_vendor.message");
            String dialogTitle = "Java VM Vendor";
            Object[] values = new String[] {
                vendor
            };
            String warningMsg = MessageFormat.format(msg, values);
            int reaction = JOptionPane.showConfirmDialog(null, warningMsg,
                    dialogTitle, JOptionPane.YES_NO_CANCEL_OPTION);
            // Yes continues for this run only, and No continues and also stores the hide flag.
            // Cancel or closing the dialog returns false, and startup then stops.
            if (reaction == JOptionPane.YES_OPTION) {
                return true;
            } else if (reaction == JOptionPane.NO_OPTION) {
                AppContext.viewPreferences.setBoolean(
                        "basic.hide_java_vm_vendor_warning", true);
                // Kept at once, not only at Quit: the answer holds however this run ends.
                AppContext.viewPreferences.store();
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * check java version.
     *
     * @return false if java version is lower than 1.4.
     */
    private static boolean checkJavaVersion() {
        String version = System.getProperty("java.version");
        // This is a plain string comparison, not a numeric one: "1.3.1" is below "1.4" and fails,
        // while "1.8.0" passes. "11" also passes, since its second character '1' sorts above '.'.
        if (version.compareTo("1.4") < 0) {
            String msg = ResourceBundle.getBundle(
                    "JP.co.obnevio.caddies.jomt.resource.AppMessageProp").getString(
                    "warning.java_version.message");
            String dialogTitle = "Java Version";
            Object[] values = new String[] {
                version
            };
            String warningMsg = MessageFormat.format(msg, values);
            JOptionPane.showMessageDialog(null, warningMsg, dialogTitle,
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    public boolean startup(String[] args) {
        // Preferences are created first because checkVmVendor, setUpLookAndFeel and most later
        // helpers read AppContext.viewPreferences.
        AppContext.loaded = false;
        AppContext.viewPreferences = new ViewPreferences();
        AppContext.collaborationProperties = new CollaborationProperties();

        // verify java vm
        if (!checkVmVendor()) {
            return false;
        }
        if (!checkJavaVersion()) {
            return false;
        }

        // Runs before startupGui sets the debug flag from the arguments, so it sees whatever debug
        // value AppContext already held.
        setUpLookAndFeel();

        initSplash();

        // The instance initializer captures the arguments so the event-thread task can pass them
        // to startupOnEventDispatchThread.
        Runnable run = new Runnable() {
            /**
             * command line arguments.
             */
            private final String[] commandArgs;

            {
                this.commandArgs = args;
            }

            public void run() {
                // start up application
                startupOnEventDispatchThread(commandArgs);
            }

        };

        // Runs the work directly if already on the event thread, because invokeAndWait there would
        // throw.
        if (SwingUtilities.isEventDispatchThread()) {
            // started on event dispatch thread.
            run.run();
        } else {
            // start up application on event dispatch thread.
            try {
                SwingUtilities.invokeAndWait(run);
            } catch (InterruptedException e) {
                e.printStackTrace();

            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Returns true once the GUI work has been run or attempted; failures inside it are
        // printed, or they end the process in startupOnEventDispatchThread.
        return true;
    }

    private void startupOnEventDispatchThread(String[] args) {
        // A false result from startupGui (license check failed) closes the splash and exits with
        // status 0, and any Throwable exits with -1. For edition Z, an invalid user license is
        // also reported before the exit.
        try {
            if (!startupGui(args)) {
                hideSplash();
                if (ResourceManager.getEdition().equals("Z")) {
                    if (!AppContext.userLicenseValid) {
                        MessageView.showWarning("app", "incorrect_user_license.message");
                    }
                }
                System.exit(0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(-1);
        } finally {
            // Reached when startupGui succeeds; then the splash closes and started is set.
            // hideSplash ignores a second call because it clears splashWindow.
            hideSplash();
            started = true;
        }
    }

    private void initSplash() {
        // The window is built on the calling thread but shown on the event thread, using the same
        // dispatch rule as startup.
        createSplash();
        Runnable createSplash = new Runnable() {

            /**
             * {@inheritDoc}
             */
            public void run() {
                showSplash();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            createSplash.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(createSplash);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean startupGui(String[] args) {
        // The debug flag is taken from the arguments and shared with AppContext and ErrorReporter
        // before the log is opened, so the log header is written under the new setting.
        boolean debug = hasDebugOption(args);
        AppContext.debugMode = debug;
        ErrorReporter.debugMode = debug;
        writeDebugLog(debug);

        // Each singleton is fetched once and then published through AppContext, which later
        // commands read.
        AppContext.presentationContainer = new PresentationContainer();
        AppContext.pasteBuffer = new PasteBuffer();

        RecentHistory recentHistory = RecentHistory.getInstance();
        LoginState loginState = LoginState.getInstance();
        LicenseManager licenseManager = LicenseManager.getInstance();

        // model
        ModelFactory.getInstance();

        ElementFactory elementFactory = UmlElementFactory.getInstance();
        AppContext.elementFactory = elementFactory;
        ViewManager sessionController = ViewManager.getInstance();
        GuiFactory guiFactory = GuiFactory.getInstance();
        AppContext.FigureFactory = guiFactory;
        ModelEditorUtils editorUtils = ModelEditorUtils.getInstance();
        MessageView messageView = MessageView.getInstance();

        MessageView.printObject(ModelFactory.getInstance());
        ProjectRegistry projectRegistry = ProjectRegistry.getInstance();
        UMLProfileManager profile = UMLProfileManager.instance();
        AppContext.recentHistory = recentHistory;
        AppContext.loginState = loginState;
        AppContext.licenseManager = licenseManager;
        AppContext.sessionManager = sessionController;
        AppContext.elementFactory = elementFactory;
        AppContext.FigureFactory = guiFactory;
        AppContext.modelEditorUtils = editorUtils;
        AppContext.messageView = messageView;
        AppContext.projectRegistry = projectRegistry;
        AppContext.profileManager = profile;
        AppContext.modeManager = new SettingsManager();
        AppContext.progressController = new ProgressController();

        // Installs the WaitCursorManager instance as the JVM security manager for the rest of the
        // run.
        System.setSecurityManager(WaitCursorManager.getInstance());

        // main window
        if (!AppContext.isDebugMode()) {
            MainWindow mw = new MainWindow();
            sessionController.setProjectPane(mw);
            mw.attachRecentMenu(recentHistory);
            mw.setupRecentMenu(recentHistory);
            mw.setupMenuBar(sessionController);
            mw.installToolBar(loginState);
            AppContext.actionFactory = mw.getActionFactory();
        }

        // Registers the package of command classes before any command event can be dispatched,
        // including the open-project event posted below.
        commandRegistry
                .addCommandPackage("JP.co.obnevio.caddies.jomt.jcontrol");

        // setup recent files
        restoreRecentFiles();

        // A failed license check returns false, which makes startupOnEventDispatchThread exit the
        // process.
        if (!AppContext.licenseManager.checkLicense()) {
            return false;
        }

        // open welcome Model
        // This function is disabled only for Think edition.
        if (!ResourceManager.getEdition().equals("T")) {
            // open welcome model
            if (AppContext.viewPreferences.getBooleanWithDefault("basic.open_welcome")) {
                LicenseManager.initialized = true;
                AppContext.viewPreferences.setBoolean("basic.open_welcome",
                                false);
            }
        }
        // Whenever the flag is true, the command-line arguments are replaced by the path of the
        // welcome model, so a project named on the command line is not opened.
        if (LicenseManager.initialized) {
            String ext = "";
            if (ResourceManager.getEdition().equals("T")) {
                ext = Project.FILE_EXTENTION_JUTH;
            } else {
                ext = Project.FILE_EXTENTION;
            }
            args = new String[] {
                IconLoader.getDefaultModelFilePath()
                + LicenseManager.welcomeModel + ext
            };
        }

        StyleSupportAccessor.setSystemResource(ResourceManager.getInstance());

        // open project (from command line parameters)
        openProjectFromArgs(args);

        // log license number
        logLicenseNumber();

        // Done after the project open is queued but before it runs, so the propagator is in place
        // when the model loads.
        installChangesPropagator();

        registerListeners();

        // open initial document
        openInitialDocument();

        // preload Library
        preloadLibrary();

        return true;
    }

    private void preloadLibrary() {
        // Class.forName loads and initializes the class named "lL" ahead of time; if it is absent,
        // startup continues.
        try {
            // load lL class ahead of use.
            Class.forName("lL");
        } catch (ClassNotFoundException ignore) {
            // ignore
        }
    }

    private void openInitialDocument() {
        // Opens the evaluation checker's document only when LicenseManager supplies one.
        EvaluationChecker project = LicenseManager.createEvaluationChecker();

        if (project != null) {
            CommandDispatcher.getInstance().open(project);
        }
    }

    /**
     * register listeners.
     */
    private void registerListeners() {
        // The store listeners are installed only when read-only support is available.
        if (VersionUtil.isReadOnlyAvailable()) {
            EntityStore.setReadOnlyRegistry(new StoreListener());
            EntityStore.setTransactionListener(new ExtendedStoreListener());
        }
    }

    private void installChangesPropagator() {
        // The propagator class is named in the configuration. Any failure (missing key, unknown
        // class, failed cast) is ignored, and ExObservable keeps whatever propagator it already
        // had.
        ConfigProperties properties = ResourceManager.getInstance();
        if (properties != null) {
            try {
                String clazz = properties.getString("jude.changes_propagator");
                Class cl = Class.forName(clazz);
                ChangesPropagator changesPropagator = (ChangesPropagator) cl.newInstance();
                if (changesPropagator != null) {
                    ExObservable.setChangesPropagator(changesPropagator);
                }
            } catch (Exception ignore) {
                // ignore
            }
        }
    }

    public void restoreRecentFiles() {
        // In debug mode no main window exists, so there are no recent menus to fill.
        if (AppContext.isDebugMode()) {
            return;
        }

        // defines original directories.
        applyDirectorySettings();

        // restores recent open file list.
        List fileList = getRecentFiles();
        List diagramsList = getRecentOpenedDiagrams();

        // This pairs files with diagram entries by index. Both lists skip the same empty file
        // entries, so they stay in step and have the same length.
        for (int i = fileList.size() - 1; i >= 0; --i) {
            AppContext.recentHistory.addRecentFile((String) fileList.get(i),
                    (String) diagramsList.get(i));
        }

        List mindmapFiles = getRecentMmTemplates();
        for (int i = mindmapFiles.size() - 1; i >= 0; --i) {
            AppContext.recentHistory.addMMTemplate((String) mindmapFiles.get(i));
        }

        List activityFiles = getRecentActivityTemplates();
        for (int i = activityFiles.size() - 1; i >= 0; --i) {
            AppContext.recentHistory.addActivityTemplate((String) activityFiles.get(i));
        }

        List flowchartFiles = getRecentFlowchartTemplates();
        for (int i = flowchartFiles.size() - 1; i >= 0; --i) {
            AppContext.recentHistory.addFlowChartTemplate((String) flowchartFiles.get(i));
        }

        String edition = ResourceManager.getEdition();
        // External tools are restored for every edition except J and T.
        if (!edition.equals("J") && !edition.equals("T")) {
            List externalTools = getRecentExternalTools();
            for (int i = externalTools.size() - 1; i >= 0; --i) {
                String tool = (String) externalTools.get(i);
                AppContext.recentHistory.addExternalTool(tool);
            }
        }
    }

    private void applyDirectorySettings() {
        // ---- start up directory. ----
        String workdir = AppContext.viewPreferences.getProperty("ui.workdir");
        String mmTemplateDir = AppContext.viewPreferences.getProperty("ui.workdir.template.mm");
        String activityTemplateDir = AppContext.viewPreferences.getProperty("ui.workdir.template.activity.diagram");

        String flowchartTemplateDir = AppContext.viewPreferences.getProperty("ui.workdir.template.flowchart");
        if (workdir != null) {
            AppContext.setUserDir(workdir);
        }
        if (mmTemplateDir != null) {
            AppContext.setMindmapTemplatePath(mmTemplateDir);
        }
        if (activityTemplateDir != null) {
            AppContext.setActivityTemplatePath(activityTemplateDir);
        }
        if (flowchartTemplateDir != null) {
            AppContext.setFlowchartTemplatePath(flowchartTemplateDir);
        }

        String gSOMjavaDir = AppContext.viewPreferences.getProperty("ui.javadir");
        if (gSOMjavaDir != null) {
            AppContext.setUserDirectory(gSOMjavaDir);
        }

    }

    public void setUpLookAndFeel() {
        if (AppContext.isDebugMode()) {
            return;
        }

        // Changes the look and feel only when the stored class name differs from the current one.
        // If no name is stored, or the stored one cannot be set, it falls back to the system look
        // and feel.
        String name = AppContext.viewPreferences.getString("ui.look_and_feel");
        if (name != null) {
            if (!name.equals(UIManager.getLookAndFeel().getClass().getName())) {
                try {
                    UIManager.setLookAndFeel(name);
                } catch (Exception e) {
                    // set system look and feel
                    applySystemLookAndFeel();
                }
            }

        } else {
            // set system look and feel
            applySystemLookAndFeel();
        }
    }

    private void applySystemLookAndFeel() {
        // Any failure here is ignored, and whatever look and feel is then active is recorded in
        // preferences.
        String sysLaF = UIManager.getSystemLookAndFeelClassName();
        try {
            UIManager.setLookAndFeel(sysLaF);
        } catch (Exception e) {
            // ignores.
        }
        AppContext.viewPreferences.setString("ui.look_and_feel",
                UIManager.getLookAndFeel().getName());
    }

    public void writeDebugLog(boolean enable) {
        ErrorReporter.debugMode = enable;

        PrintWriter out = null;
        try {
            String base = System.getProperty("user.home");
            // Opens the log file in the user's home and sends ErrorReporter and MessageView output
            // to it. FileWriter with a name replaces any earlier log.
            FileWriter fw = new FileWriter(base + File.separator
                    + IconLoader.logFilePath);
            out = new PrintWriter(fw);
            ErrorReporter.setWriter(out);

            MessageView messageView = MessageView.getInstance();
            messageView.setWriter(out);
        } catch (IOException ioe) {
            // default stream is console.
            out = new PrintWriter(System.err);

        }

        String lineSep = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();
        sb.append("===========================================================");
        sb.append(lineSep);
        sb.append(IconLoader.logFilePath);
        sb.append(lineSep);
        sb.append("date: ");
        Calendar cal = Calendar.getInstance();
        // The date uses the UK locale, so the header reads the same on every machine.
        sb.append(DateFormat.getDateTimeInstance
                (DateFormat.LONG, DateFormat.LONG,
                Locale.UK).format(cal.getTime()));
        sb.append(lineSep);
        sb.append("ver: ");
        sb.append(VersionInfo.getVersion());
        sb.append(lineSep);
        sb.append("java ver: ");
        sb.append(System.getProperty("java.version"));
        sb.append(lineSep);
        sb.append("java vendor: ");
        sb.append(System.getProperty("java.vendor"));
        sb.append(lineSep);
        sb.append("os name: ");
        sb.append(System.getProperty("os.name"));
        sb.append(lineSep);
        sb.append("os ver: ");
        sb.append(System.getProperty("os.version"));
        sb.append(lineSep);
        sb.append("java class path: ");
        sb.append(System.getProperty("java.class.path"));
        sb.append(lineSep);
        sb.append("===========================================================");
        sb.append(lineSep);
        sb.append("----------------------------------------------------------");
        sb.append(lineSep);
        sb.append("                   System Properties                      ");
        sb.append(lineSep);
        sb.append("----------------------------------------------------------");
        sb.append(lineSep);

        ErrorReporter.printLine(sb.toString());
        sb.delete(0, sb.length());

        // Lists every system property after the header; flush makes sure it reaches the file
        // before startup continues.
        System.getProperties().list(out);
        if (out != null) {
            out.flush();
        }
    }

    private void logLicenseNumber() {
        String edition = ResourceManager.getEdition();
        // Maps the edition code to the product key the license manager expects. An unknown code
        // leaves it null, and null is passed on as the product.
        String product = null;
        if (edition.equals("J")) {
            product = "JUDE_Community";
        } else if (edition.equals("T")) {
            product = "JUDE_Think";
        } else if (edition.equals("P")) {
            product = "JUDE_Professional";
        } else if (edition.equals("N")) {
            product = "JUDE_Professional_for_MODEREA";
        } else if (edition.equals("B")) {
            product = "JUDE_Biz";
        } else if (edition.equals("E")) {
            product = "JUDE_Enterprise";
        } else if (edition.equals("Z")) {
            product = "ZIPC-SDD@REQ";
        } else if (edition.equals("S")) {
            product = "JUDE_Server";
        } else if (edition.equals("ZS")) {
            product = "ZIPC-SDD@REQ_Server";
        }
        // get license number
        String ln = AppContext.licenseManager.getLicenseValue(product, "USER_LICENSE_NO");

        String lineSep = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();
        sb.append(lineSep);
        sb.append("----------------------------------------------------------");
        sb.append(lineSep);
        // A value of null is written as "LN = null".
        sb.append("LN = " + ln);
        sb.append(lineSep);
        sb.append("----------------------------------------------------------");
        sb.append(lineSep);

        ErrorReporter.printLine(sb.toString());
    }

    private void postCommand(final CommandEvent event) {
        // Passes the event to dispatchCommand, which the base application provides.
        dispatchCommand(event);
    }

    public void openProjectFromArgs(String[] args) {
        // Does nothing when no argument looks like a project file.
        final File projectFile = findProjectFileArg(args);
        if (projectFile == null) {
            return;
        }

        // post event.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Makes the project's folder the user directory, so later file dialogs start
                // there.
                AppContext.setUserDir(projectFile.getParent());
                OpenPrjCommand c = new OpenPrjCommand();
                c.setFile(projectFile);
                CommandEvent event = new CommandEvent(this, 0,
                        "OpenPrj", c, 0, 2);
                postCommand(event);
            }
        });
    }

    /**
     * Find file option string.
     * @param args command line arguments.
     * @return project file.
     */
    private static File findProjectFileArg(String[] args) {
        // With no arguments there is nothing to search.
        if (args.length == 0) {
            return null;
        }

        String ext = "";
        if (ResourceManager.getEdition().equals("T")) {
            ext = Project.FILE_EXTENTION_JUTH;
        } else {
            ext = Project.FILE_EXTENTION;
        }
        // The short form is the first four characters of the extension. An argument ending in it
        // is made canonical, and one that cannot be resolved is skipped.
        String shortExt = ext.substring(0, 4);
        for (int i = 0; i < args.length; ++i) {
            // Returns the first matching argument; any later matches are ignored.
            if (args[i].endsWith(ext) || args[i].endsWith(shortExt)) {
                File projectFile = new File(args[i]);
                if (args[i].endsWith(shortExt)) {
                    try {
                        projectFile = new File(projectFile.getCanonicalPath());
                    } catch (IOException e) {
                        // skip this argument.
                        continue;
                    }
                }
                return projectFile;
            }
        }
        // no file found
        return null;
    }

    /**
     * checks for the debug option.
     *
     * @param args command line arguments.
     * @return true if the -Debug option is given.
     */
    public boolean hasDebugOption(String[] args) {
        // for debugging
        for (int i = 0; i < args.length; ++i) {
            // The match ignores case, so "-debug" and "-DEBUG" also turn on debug mode.
            if (args[i].equalsIgnoreCase("-Debug")) {
                return true;
            }
        }
        return false;
    }

    public void createSplash() {
        // No splash is shown in debug mode, when splash is disabled, or when the configuration
        // lacks the logo keys or does not set the logo to "on" (any case).
        if (AppContext.isDebugMode()) {
            return;
        }

        if (AppContext.splashDisabled) {
            return;
        }

        String splashLogoPath = null;
        ConfigProperties prop = ResourceManager.getInstance();
        if (prop != null) {
            try {
                String val = prop.getString("jude.splash_logo");
                if (val.compareToIgnoreCase("on") == 0) {
                    splashLogoPath = prop.getString("jude.splash_logo_file");

                }
            } catch (MissingResourceException ignore) {
                // ignores.
            }
        }
        if (splashLogoPath == null) {
            return;
        }
        // create image
        splashLabel = new javax.swing.JLabel(IconLoader.loadImageIcon(splashLogoPath));
        // The image label, the panel and the description all use the same background colour, so
        // they look like one block.
        splashLabel.setBackground(new java.awt.Color(0xee, 0xff, 0xff));
        splashLabel.setOpaque(true);

        // create label presenting contents of product
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(new Color(0xee, 0xff, 0xff));
        panel.add(splashLabel, BorderLayout.CENTER);

        JLabel description
                = new JLabel(prop.getString("jude.splash_product_contents.label"));
        description.setOpaque(true);
        description.setBackground(new java.awt.Color(0xee, 0xff, 0xff));
        panel.add(description, BorderLayout.SOUTH);

        splashWindow = new javax.swing.JWindow();
        // Only edition J shows the panel with the description text; all other editions show just
        // the image label.
        if (ResourceManager.getEdition().equals("J")) {
            splashWindow.getContentPane().add(panel);
        } else {
            splashWindow.getContentPane().add(splashLabel);
        }
        splashWindow.pack();
        // The window is packed and centred but not shown; showSplash makes it visible.
        IconLoader.centerWindow(splashWindow);
    }

    public void showSplash() {
        // Safe to call when createSplash made no window.
        if (splashWindow != null) {
            splashWindow.setVisible(true);
        }
    }

    public void hideSplash() {
        if (splashWindow == null) {
            return;
        }
        // Clearing both fields lets the window be collected and makes later calls do nothing.
        splashWindow.setVisible(false);
        splashWindow = null;
        splashLabel = null;
    }

    private List getRecentFiles() {
        // The configured count also becomes the recent-history limit, so the menu never holds more
        // entries than can be saved.
        int count = AppContext.viewPreferences.getDefaultInt("jude.recent_file_number");
        AppContext.recentHistory.setRecentFileLimit(count);
        String prefix = "jude.recent_file_";

        return loadRecentEntries(count, prefix);
    }

    private List loadRecentEntries(int count, String prefix) {
        // Reads the keys prefix+0 up to prefix+(count-1) and skips null or empty values. For
        // example, with count 3 and values "a", "" and "b", the result is ["a", "b"].
        List fileList = new ArrayList();
        for (int i = 0; i < count; i++) {
            String key = prefix + i;
            String file = AppContext.viewPreferences.getStringWithDefault(key);
            if (file == null || file.equals("")) {
                continue;
            }
            fileList.add(file);
        }
        return fileList;
    }

    private List getRecentMmTemplates() {
        int count = AppContext.viewPreferences.getDefaultInt("jude.recent_template_mm_file_number");
        AppContext.recentHistory.setMMTemplateLimit(count);
        String prefix = "jude.recent_template_mm_file_";

        return loadRecentEntries(count, prefix);
    }

    private List getRecentActivityTemplates() {
        int count = AppContext.viewPreferences.getDefaultInt("jude.recent_template_activity_file_number");
        AppContext.recentHistory.setActivityTemplateLimit(count);
        String prefix = "jude.recent_template_activity_file_";

        return loadRecentEntries(count, prefix);
    }

    private List getRecentFlowchartTemplates() {
        int count = AppContext.viewPreferences.getDefaultInt("jude.recent_template_flowchart_file_number");
        AppContext.recentHistory.setFlowChartTemplateLimit(count);
        String prefix = "jude.recent_template_flowchart_file_";

        return loadRecentEntries(count, prefix);
    }

    /**
     * Uses the same count and the same skip rule as getRecentFiles, so the diagram list has
     * exactly one entry for each restored file. A missing diagram value becomes "".
     */
    private List getRecentOpenedDiagrams() {
        int count = AppContext.viewPreferences.getDefaultInt("jude.recent_file_number");
        List diagrams = new ArrayList();
        for (int i = 0; i < count; ++i) {
            String file = AppContext.viewPreferences.getStringWithDefault("jude.recent_file_" + i);
            if (file == null || file.equals("")) {
                continue;
            }
            String key = "jude.recent_file_" + i + "_opened_diagrams";
            String diagramsName = AppContext.viewPreferences.getStringWithDefault(key);
            if (diagramsName == null) {
                diagramsName = "";
            }
            diagrams.add(diagramsName);
        }
        return diagrams;
    }

    public static boolean isStarted() {
        return started;
    }

    /**
     * The saved single string is split with ColorParser.splitWords into a list that can be changed.
     */
    private List getRecentExternalTools() {
        String tools
                = AppContext.viewPreferences.getStringWithDefault("jude.recent_external_tool");
        String[] splits = ColorParser.splitWords(tools);
        // Copies the words into an ArrayList, because the list from Arrays.asList cannot grow or
        // shrink.
        List toolList = new ArrayList(Arrays.asList(splits));
        return toolList;
    }
}
