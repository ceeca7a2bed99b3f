package unnamed;

/**
 * The version of the running program, as the log, the About box, the project files and the Think
 * license paths need it.
 */
public class VersionInfo {

    /**
     * Version of the model (project file) format this program reads and writes. ModelDocument
     * writes it into each saved project and compares it with the version of a project it opens.
     */
    private static final int MODEL_VERSION = 23;

    /**
     * Only the static methods are used; no instance is ever made.
     */
    private VersionInfo() {
    }

    /**
     * Returns the program version ("product.version" of JudeProp). A beta build has "Beta" in it,
     * which selects the beta license paths of the Think edition.
     */
    public static String getVersion() {
        // The version is read from the resources on every call, not cached.
        return ResourceManager.getJudeMessages().getString("product.version");
    }

    /**
     * Returns the product version shown in the About box.
     */
    public static String getProductVersion() {
        // The About box, the log and the saved history all get the same text as getVersion.
        return getVersion();
    }

    /**
     * Returns the version recorded in the version history of a project it saves.
     */
    public static String getJudeVersion() {
        return getVersion();
    }

    /**
     * Returns the model format version.
     */
    public static int getModelVersion() {
        return MODEL_VERSION;
    }
}
