package unnamed;

import java.awt.Color;

/**
 * 色選択ダイアログのインターフェースです。
 * ColorSettings.createRenderer() が生成します。
 */
public interface Renderer {

    /**
     * ダイアログを表示します。reset() の後に呼び出します。
     */
    void refresh();

    /**
     * ダイアログを作り直します。
     */
    void reset();

    /**
     * ダイアログの結果を返します。
     * @return 1: OK、2: キャンセル
     */
    int getIndex();

    /**
     * 選択された色を返します。
     * @return 選択された色
     */
    Paint getItem();

    /**
     * ダイアログの初期色を設定します。
     * @param color 色
     */
    void setColor(Color color);
}
