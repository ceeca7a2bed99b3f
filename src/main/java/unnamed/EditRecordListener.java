package unnamed;

/**
 * 状態の管理レコードを受け取るリスナです。
 */
public interface EditRecordListener {

    /**
     * 状態の管理レコードを反映します。
     *
     * @param records 状態の管理レコード
     */
    void refreshNodes(EditRecord[] records);
}
