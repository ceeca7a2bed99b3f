package unnamed;

/**
 * 読み取り専用にできるエンティティのインタフェース
 *
 */
public interface ReadOnlyEntity {

    /**
     * 読み取り専用かを返す
     *
     * @return 読み取り専用なら true
     */
    public boolean isReadOnly();

    /**
     * 読み取り専用かを設定する
     *
     * @param readOnly 読み取り専用にするなら true
     */
    public void setReadOnly(boolean readOnly);

}
