/*
 * Shows each tree item by its own toString text.
 */
package unnamed;

/**
 * オブジェクトを文字列に変換するクラス。<br>
 *
 */
public class ObjectToStringConverter extends ModelTreeView {
    
    public String getDisplayText(Object obj) {
        // Throws NullPointerException when obj is null.
        return obj.toString();
    }
}
