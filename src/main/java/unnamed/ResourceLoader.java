package unnamed;

import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceLoader {
    /**
     * @return the bundle for the default locale, or null if it cannot be loaded
     */
    public static ResourceBundle loadBundle(String s)
    {
       ResourceBundle bundle=null;
       // The bundle is loaded for the JVM's default locale.
       Locale locale = Locale.getDefault();
       String fullBundleName = s;
        try {
             bundle = ResourceBundle.getBundle(fullBundleName, locale);
        }
        catch(Exception e) {
            bundle = null;
        }
        return bundle;
       }

}
