package unnamed;

import java.awt.Component;

/**
 * ContextのAWTコンポーネント実装
 */
public class ComponentWrapper implements Context {

    /**
     * 保持するコンポーネント
     */
    public Component component;

    /**
     * @param value 保持するコンポーネント
     */
    public ComponentWrapper(Component value) {
        super();
        this.component = value;
    }

    /**
     * @return 保持するコンポーネント
     */
    public Component getComponent() {
        return this.component;
    }

    /**
     * @return EditorCursorのAWT実装
     */
    public EditorCursor getCursor() {
        // Each call wraps the current AWT cursor in a new CursorCommand.
        return new CursorCommand(this.component.getCursor());
    }

    /**
     * @param cursor このコンポーネントのカーソルになるEditorCursor
     */
    public void setCursor(EditorCursor cursor) {
        // Only CursorCommand handles are accepted; any other EditorCursor throws a
        // ClassCastException here.
        this.component.setCursor(((CursorCommand) cursor).getCursor());
    }

    /**
     * @return Contextのこのコンポーネントの親にあたるDiagramEditorのAWT実装
     */
    public DiagramEditor getParent() {
        // A new wrapper is made on every call, so results cannot be compared by identity.
        return new ComponentBase(component.getParent());
    }

    /**
     * @param x x座標
     * @param y y座標
     * @param width このコンポーネントのwidth
     * @param height このコンポーネントのheight
     */
    public void setBounds(int x, int y, int width, int height) {
        this.component.setBounds(x, y, width, height);
    }
}
