package unnamed;

/**
 * The in-place editor of a text figure: it shows the text being edited and is visible only
 * while editing.
 */
public interface TextView {

    /**
     * The text held by the editor while editing.
     */
    String getText2();

    void setText2(String text);

    boolean isVisible();

    void setVisible(boolean visible);
}
