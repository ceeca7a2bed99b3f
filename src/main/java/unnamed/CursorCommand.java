package unnamed;

import java.awt.Cursor;

/**
 * EditorCursorのAWT実装です。
 */
public class CursorCommand implements EditorCursor {

    /**
     * AWTカーソル
     */
    private Cursor cursor;

    /**
     * @param cursor AWTカーソル
     */
    public CursorCommand(Cursor cursor) {
        // The cursor is kept as given, and null is not checked.
        this.cursor = cursor;
    }

    /**
     * @return AWTカーソル
     */
    public Cursor getCursor() {
        return this.cursor;
    }
}
