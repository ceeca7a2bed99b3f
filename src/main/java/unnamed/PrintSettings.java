package unnamed;

/**
 * The printing preferences.
 */
public class PrintSettings {

    /**
     * How the preview prints: 0 shows the Java print dialog, any other value the print service
     * dialog. Read from the "basic.print.method" preference.
     */
    public static int getPrintMethod() {
        // Read on every call, so a changed preference applies at the next preview.
        return AppContext.viewPreferences.getIntWithDefault("basic.print.method");
    }
}
