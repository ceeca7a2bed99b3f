/*
 * Hands out one shared FilterManager, created on first request from a class name in the
 * configuration. Also reports whether a configuration flag switches on the inheritance view.
 */
package unnamed;

/**
 * FilterManagerを提供するクラスです。
 */
public class FilterManagerProvider {

    private static FilterManager filterManager = null;

    /**
     * フィルターマネジャーを取得します。
     *
     * @return フィルターマネジャー
     */
    public static FilterManager getFilterManager() {
        if (filterManager == null) {
            ConfigProperties configProp =
                ResourceManager.getInstance();
            if (configProp != null) {
                try {
                    String className = configProp.getString(
                        "jude.filter_manager");
                    // The named class needs a public no-argument constructor. On any failure the
                    // stack trace is printed, the field stays null, null is returned, and the next
                    // call tries again.
                    filterManager = (FilterManager)Class.forName(className).newInstance();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return filterManager;
    }

    /**
     * 継承ビューが利用可能か否かを取得します。
     *
     * @return 利用可能な場合は true
     */
    public static boolean isInheritanceViewEnabled() {
        ConfigProperties configProp =
            ResourceManager.getInstance();
        String prop = configProp.getString("jude.show.inheritance_view");
        // The comparison ignores case, so "TRUE" also enables the view.
        if (prop.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

}
