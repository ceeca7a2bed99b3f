package unnamed;

import java.awt.Font;

/**
 * A figure showing a text that the user can edit in place (names, labels, rows of a class).
 * ActiveFigure implements it.
 */
public interface TextBoxFigure {

    /**
     * The in-place editor; it is visible only while the text is being edited.
     */
    TextView getEditor();

    Object getPresentationRef();

    void setOwner(Object owner);

    void setName(String name);

    void setTextValue(String text);

    void setFont(Font font);

    void setEditable(boolean editable);

    boolean isFlagged();

    void setFlagged(boolean flagged);

    void setSelected(boolean selected);

    boolean isSelected();

    void onSelectChanged(boolean selected);

    void setVisible(boolean visible);

    void setSelectable(boolean selectable);

    void setMovable(boolean movable);

    void setFilled(boolean filled);

    /**
     * Position and size as x, y, width and height.
     */
    void setBounds(double x, double y, double w, double h);

    void setResizeMode(int mode);

    void setFrameVisible(boolean enabled);

    void setLayer(int layer);

    void setFlags(int flags);

    void setLineWidth(float width);

    void setLineStyle(int style);

    void setHandleStyle(int style);

    void setStartPointIndex(int index);
}
