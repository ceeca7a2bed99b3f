/*
 * Holds the application's shared state as static fields: service objects that start null until
 * assigned, mode flags, and directory and template paths read from system properties when the
 * class loads. Other code reads and writes these fields directly. resetContexts drops a subset of
 * the services, and isProjectClosed tolerates recentHistory being null. The directory helpers wrap
 * standard Java system properties and the Swing file system view.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

public class AppContext {
	public static UMLProfileManager profileManager = null;

	public static LicenseManager licenseManager = null;

	public static ViewManager sessionManager = null;

	public static ElementFactory elementFactory = null;

	public static GuiFactory FigureFactory = null;

	public static ModelEditorUtils modelEditorUtils = null;

	public static RecentHistory recentHistory = null;

	public static MessageView messageView = null;

	public static SettingsManager modeManager = null;

	public static PresentationContainer presentationContainer = null;

	public static PasteBuffer pasteBuffer = null;

	public static ViewPreferences viewPreferences = null;

	public static CollaborationProperties collaborationProperties = null;

	public static LoginState loginState = null;

	public static ProjectRegistry projectRegistry = null;

	/**
	 * Keeps input off while a project is saved or exported (割込禁止).
	 */
	public static ProgressController progressController = null;

	/**
	 * The actions of the main window's menus and tool bar; refresh() brings their buttons in line.
	 */
	public static ActionFactory actionFactory = null;

	/**
	 * The external tools of the Tool menu and their edit dialog.
	 */
	public static ExternalToolManager externalToolManager = new ExternalToolManager();

	public static boolean debugMode = false;

	public static boolean trialMode = false;

	public static boolean readOnlyMode = false;

	private static boolean userPathOverride = false;

	public static boolean headlessMode = false;

	public static boolean showHidden = false;

	public static boolean autoSave = false;

	public static boolean loaded = false;

	public static boolean splashDisabled = false;

	public static boolean autoLoad = false;

	public static boolean propertyViewEnabled = true;

	public static boolean userLicenseValid = false;

	public static boolean trialExpired = false;

	private static boolean processing = false;

	/**
	 * Separate from userDirectory below: both start as user.dir, but setUserDir changes only this
	 * field and setUserDirectory changes only that one.
	 */
	private static String userDir = System.getProperty("user.dir");

	public static void setUserDir(String dir) {
		userDir = dir;
	}

	public static String getUserDir() {
		return userDir;
	}

	/**
	 * Resolved from user.dir once at class load, not from userDir, so a later setUserDir leaves it
	 * unchanged. With user.dir /work on a system using / as separator, it is
	 * /work/template/mindmap. The activity and flowchart paths below follow the same rule.
	 */
	private static String mindmapTemplatePath = System.getProperty("user.dir")
			+ File.separator + "template" + File.separator
			+ "mindmap";

	public static void setMindmapTemplatePath(String path) {
		mindmapTemplatePath = path;
	}

	public static String getMindmapTemplatePath() {
		return mindmapTemplatePath;
	}

	private static String activityTemplatePath = System.getProperty("user.dir")
			+ File.separator + "template" + File.separator
			+ "activity_diagram";

	public static void setActivityTemplatePath(String path) {
		activityTemplatePath = path;
	}

	public static String getActivityTemplatePath() {
		return activityTemplatePath;
	}

	private static String flowchartTemplatePath = System
			.getProperty("user.dir")
			+ File.separator
			+ "template"
			+ File.separator
			+ "flowchart";

	public static void setFlowchartTemplatePath(String path) {
		flowchartTemplatePath = path;
	}

	public static String getFlowchartTemplatePath() {
		return flowchartTemplatePath;
	}

	public static String userDirectory = System.getProperty("user.dir");

	public static boolean dirty;

	public static void setUserDirectory(String userDirectory) {
		AppContext.userDirectory = userDirectory;
	}

	public static String getUserDirectory() {
		return AppContext.userDirectory;
	}

	/**
	 * Accessors over the public showHidden field; writing the field directly has the same effect.
	 */
	public static boolean isShowHidden() {
		return AppContext.showHidden;
	}

	public static void setShowHidden(boolean showHidden) {
		AppContext.showHidden = showHidden;
	}

	/**
	 * Only these contexts are cleared. profileManager, licenseManager, elementFactory,
	 * FigureFactory, modelEditorUtils, pasteBuffer and projectRegistry keep their values.
	 */
	public static void resetContexts() {
		AppContext.sessionManager = null;
		AppContext.recentHistory = null;
		AppContext.messageView = null;
		AppContext.modeManager = null;
		AppContext.presentationContainer = null;
		AppContext.viewPreferences = null;
		AppContext.collaborationProperties = null;
		AppContext.loginState = null;
	}

	/**
	 * Writes the private userPathOverride flag, not the public debugMode field, and passes the
	 * same value to ModelDocument.setLaterModelAllowed; isDebugMode reads userPathOverride back.
	 */
	public static void setDebugMode(boolean b) {
		userPathOverride = b;
		ModelDocument.setLaterModelAllowed(b);
	}

	public static boolean isDebugMode() {
		return userPathOverride;
	}

	/**
	 * Set around work that must finish before the next request, such as a synchronous open.
	 */
	public static void setProcessing(boolean b) {
		processing = b;
	}

	/**
	 * True when no project is open, so there is no current panel to act on.
	 */
	public static boolean isProjectClosed() {
		// Checks recentHistory for null first, so this returns true, rather than throwing, before
		// the history is assigned and after resetContexts clears it.
		return recentHistory == null || recentHistory.getCurrentProject() == null;
	}

	/**
	 * Java Web Start sets javawebstart.version in the applications it launches.
	 */
	public static boolean isWebStart() {
		return System.getProperty("javawebstart.version") != null;
	}

	public static String getTempDirectory() {
		// Returns the JVM's java.io.tmpdir property as set, with no check that the directory
		// exists.
		return System.getProperty("java.io.tmpdir");
	}

	public static String getHomeDirectory() {
		// Asks Swing's FileSystemView for the platform home directory and returns its absolute
		// path string.
		FileSystemView view = FileSystemView.getFileSystemView();
		File file = view.getHomeDirectory();
		return file.getAbsolutePath();
	}
}
