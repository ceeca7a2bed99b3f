/*
 * Gets and sets whether the name direction is shown and its int reverse setting.
 */
package unnamed;

/**
 * 名前方向を操作するためのインタフェースです。
 */
public interface NameDirectionSettings {

    public boolean getNameDirectionVisible();

    public int getNameDirectionReverse();

    public void setNameDirectionReverse(int reverse);

    public void setNameDirectionVisible(boolean visible);
}
