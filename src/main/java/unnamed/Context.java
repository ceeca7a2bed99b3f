/*
 * Editor context contract: getting and setting the cursor, looking up the parent editor, and
 * setting bounds.
 */
package unnamed;

public interface Context {

    EditorCursor getCursor();

    void setCursor(EditorCursor cursor);

    DiagramEditor getParent();

    void setBounds(int x, int y, int width, int height);

}
