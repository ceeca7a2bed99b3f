package unnamed;

/**
 * A text view over a multi-line text area: reads the text, appends to it and sets line wrapping.
 */
public interface TextArea extends TextView {

    String getText();

    /**
     * Adds str after the current text.
     */
    void append(String str);

    void setLineWrap(boolean wrap);
}
