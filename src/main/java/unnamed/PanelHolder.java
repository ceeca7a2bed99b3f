package unnamed;

import javax.swing.JPanel;

/**
 * Context of a window shown in a panel: the panel that holds the window's components.
 */
public class PanelHolder extends ComponentBase {

    /**
     * 保持するパネル
     */
    public JPanel holder;

    /**
     * @param holder ウィンドウのコンポーネントを保持するパネル
     */
    public PanelHolder(JPanel holder) {
        super(holder);
        // The same panel goes to the superclass and is kept in holder.
        this.holder = holder;
    }
}
