package unnamed;

import java.awt.Component;

/**
 * テキストとコンポーネントを扱うインタフェース。
 */
public interface ElementKey extends Context {

    /**
     * テキストを設定する。
     * @param label ラベル
     */
    void setText(String label);

    /**
     * コンポーネントを返す。
     */
    Component getComponent();
}
