/*
 * Decides whether optional features are switched on by reading feature keys from the application
 * message properties. Each public check passes its own key to isFeatureEnabled. That method
 * answers true only when the stored value is exactly the string "true".
 */
package unnamed;

/**
 * プロパティの設定値をもとに、追加機能が有効かを判定します。
 */

public class VersionUtil {
    /**
     * 読み取り専用機能の有無を返します。
     *
     * @return 有り=true、無し=false
     */
    public static boolean isReadOnlyAvailable() {
        return isFeatureEnabled("read_only.available");
    }

    /**
     * この機能は現状でモデル要素のプライマリキーの 存在有無を返します。<p>
     *
     * @return プライマリキー有無 有り=true、無し=false
     */
    public static boolean isPrimaryKeyAvailable() {
        return isFeatureEnabled("primary_key.available");
    }

    /**
     * この機能は現状で明示的なタグ付き値の存在有無を返します。<p>
     *
     * @return タグ付き値有無 有り=true、無し=false
     */
    public static boolean isSpecifiedTaggedValueAvailable() {
        return isFeatureEnabled("specified_tagged_value.available");
    }

    /**
     * この機能は現状で多言語機能の有無を返します。<p>
     *
     * @return 多言語機能 有=true、無し=false
     */
    public static boolean isMultiLanguageAvailable() {
        return isFeatureEnabled("multi_language.available");
    }

    /**
     * プロパティを取得し、設定された機能がtrueか否かを判断します。<br>
     *
     * @param filterPropery プロパティキー
     * @return 値が"true"の時にtrue
     */
    private static boolean isFeatureEnabled(String filterPropery) {
        String PROPERTIE_TRUE = "true";
        ConfigProperties properties;
        String value = "";
        // Fetched again on every check, so a changed value is seen on the next call.
        properties = ResourceManager.getAppMessages();
        // Any exception during the lookup counts as disabled, including one caused by a null
        // properties object. The comparison is exact and case-sensitive, so "TRUE" or " true" both
        // give false.
        try {
            value = properties.getString(filterPropery);
            if (!PROPERTIE_TRUE.equals(value)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;

    }
}
