package unnamed;

/**
 * Button of the application's windows: its command string and listeners, its background and its
 * bounds.
 */
public interface LinkedItem extends ActionTextInput {

    /**
     * 背景色を設定します。
     *
     * @param paint 背景色
     */
    public void setBackground(Paint paint);

    /**
     * 境界を設定します。
     */
    public void setBounds(int x, int y, int width, int height);
}
