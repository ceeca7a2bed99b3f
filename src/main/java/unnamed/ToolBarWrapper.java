package unnamed;

import javax.swing.JToolBar;

/**
 * ツールバーを ItemContainer として扱うクラス。ツールバー上の各コンポーネントがアイテムになる。
 */
public class ToolBarWrapper extends ComponentView implements ItemContainer {

    /**
     * @param toolBar 保持するツールバー
     */
    public ToolBarWrapper(JToolBar toolBar) {
        super(toolBar);
    }

    /**
     * @return 保持するツールバー
     */
    public JToolBar getToolBar() {
        return (JToolBar) component;
    }

    /**
     * @return ツールバー上のコンポーネント数
     */
    public int getButtonCount() {
        return getToolBar().getComponentCount();
    }

    /**
     * @param i オフセット
     * @return i 番目のコンポーネントを包んだ Context
     */
    public Context getItem(int i) {
        // Each call makes a new wrapper, so two calls for the same index give two distinct
        // objects. A tool bar separator is a component too and counts as an item.
        return new ComponentWrapper(getToolBar().getComponentAtIndex(i));
    }
}
