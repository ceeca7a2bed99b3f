package unnamed;

/**
 * コンボボックス用の値とラベルを保持するクラスです。
 */
public class DataTypeComboItem {

    /**
     * オプションの対応値
     */
    private String value;

    /**
     * オプションのラベル
     */
    private String label;

    /**
     * このオプションを持つテーブル
     */
    private final DataTypeTable owner;

    /**
     * 新しくオプションを生成します。
     * 
     * @param owner テーブル
     * @param value 値
     * @param label ラベル
     */
    public DataTypeComboItem(final DataTypeTable owner, final String value, final String label) {
        // Value and label are not checked for null, and toString returns the label as given.
        this.owner = owner;
        this.value = value;
        this.label = label;
    }

    /**
     * 値を取得します。
     * 
     * @return 値
     */
    public String getValue() {
        return value;
    }

    /**
     * The label is what the combo displays and what the table's listener records. The value is
     * used only for matching in findOption.
     */
    public String toString() {
        return label;
    }
}
