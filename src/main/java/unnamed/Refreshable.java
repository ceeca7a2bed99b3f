package unnamed;

/**
 * 更新インタフェース
 *
 */
public interface Refreshable {

    /**
     * リフレッシュする
     */
    public void refresh();

}
