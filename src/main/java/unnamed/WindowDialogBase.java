package unnamed;

import java.awt.Window;

/**
 * ウィンドウを保持するDiagramEditorのAWT実装です。
 */
public class WindowDialogBase implements DiagramEditor {

    /**
     * 保持するウィンドウ
     */
    public Window window;

    /**
     * @param window 保持するウィンドウ
     */
    public WindowDialogBase(Window window) {
        super();
        this.window = window;
    }

    /**
     * @return EditorCursorのAWT実装
     */
    public EditorCursor getCursor() {
        // Each call wraps the window's current cursor in a new CursorCommand.
        return new CursorCommand(this.window.getCursor());
    }

    /**
     * @param cursor このウィンドウのカーソルになるEditorCursor
     */
    public void setCursor(EditorCursor cursor) {
        // The cursor must be a CursorCommand, the type getCursor returns.
        this.window.setCursor(((CursorCommand) cursor).getCursor());
    }

    /**
     * @return このウィンドウの親(オーナー)にあたるDiagramEditorのAWT実装
     */
    public DiagramEditor getParent() {
        // A window with no owner gives a wrapper around null.
        return new ComponentBase(this.window.getParent());
    }

    public void setBounds(int x, int y, int width, int height) {
        this.window.setBounds(x, y, width, height);
    }

    public void refresh() {
        this.window.repaint();
    }

    public void setEditable(boolean enabled) {
        // Disabling the window stops input to every component in it.
        this.window.setEnabled(enabled);
    }
}
