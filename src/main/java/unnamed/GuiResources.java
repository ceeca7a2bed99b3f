/*
 * Loads the "jude-gui" resource bundle for the default locale once, when the single lazily created
 * instance is built, and hands that bundle out through getBundle.
 */
package unnamed;

import java.util.Locale;
import java.util.ResourceBundle;

public class GuiResources {
    // Fields
    private ResourceBundle bundle;
    private static GuiResources instance;
    
    // Constructors
    private GuiResources() {
        loadBundle();
    }

    // Methods
    private void loadBundle() {
        Locale locale = Locale.getDefault();
        String baseName = "jude-gui";
        try {
            ResourceBundle resourceBundle = ResourceBundle.getBundle(baseName, locale);
            bundle = resourceBundle;
        } catch (Exception e) {
            // Any failure while loading leaves bundle null, so getBundle then returns null and
            // callers must handle that.
            return;
        }
    }

    public static GuiResources getInstance() {
        if (instance == null) {
            GuiResources res = new GuiResources();
            instance = res;
        }
        return instance;
    }

    public ResourceBundle getBundle() {
        return bundle;
    }
}
