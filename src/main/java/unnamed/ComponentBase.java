package unnamed;

import java.awt.Component;

/**
 * Swing のコンポーネントを DiagramEditor として扱うクラス。<br>
 * Subclasses reach the wrapped component through the inherited component field.
 */
public class ComponentBase extends ComponentWrapper implements DiagramEditor {

    /**
     * @param component 保持するコンポーネント
     */
    public ComponentBase(Component component) {
        super(component);
    }

    /**
     * コンポーネントを再描画する。
     */
    public void refresh() {
        // repaint only queues a paint request; the component is drawn later, on the event thread.
        component.repaint();
    }

    /**
     * @param enabled コンポーネントを操作可能にする場合 true
     */
    public void setEditable(boolean enabled) {
        // Here read-only simply means disabled.
        component.setEnabled(enabled);
    }
}
