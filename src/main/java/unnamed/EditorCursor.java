package unnamed;

/**
 * カーソルのインターフェースです。
 * AWT 実装は CursorCommand です。
 */
public interface EditorCursor {

}
