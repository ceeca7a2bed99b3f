package JP.co.obnevio.caddies.golf.util;

/**
 * キーと値の組
 *
 */
public class JEntry {
    /** key */
    private String key = null;
    /** value */
    private String value = null;
    /**
     * コンストラクタ
     */
    public JEntry() {
        // Both fields start null, and any string, null included, can be set later.
        super();
    }
    /**
     * key セットメソッド
     * @param key
     */
    public void setKey(String key) {
        this.key = key;
    }
    /**
     * value セットメソッド
     * @param value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * key ゲットメソッド
     * @return key
     */
    public String getKey() {
        return key;
    }
    /**
     * value ゲットメソッド
     * @return value
     */
    public String getValue() {
        return value;
    }
}
