package unnamed;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * Lays out the in-place editor of a text figure. While the editor is shown it lies among the
 * children of the figure and listens to the keys typed into the text field: after each key the
 * field is made one column wider than its text, but never narrower than the columns up to the
 * stretch column. After the canvas has painted its image it repaints the field over it.
 */
public class InPlaceEditorLayout extends ExtensionPointFigure implements KeyListener {

    /**
     * The editor laid out; its component is a JTextField.
     */
    public TextView content;

    /**
     * The last column the field always keeps; -1 lets it shrink to its text.
     */
    public int stretchColumn = -1;

    public InPlaceEditorLayout() {
    }

    public void setContent(TextView content) {
        this.content = content;
    }

    public void setStretchColumn(int column) {
        stretchColumn = column;
    }

    public void keyPressed(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }

    /**
     * For example, with stretch column 4 a text of 2 characters keeps 5 columns and a text of 7
     * characters gets 8. The release then goes on to the canvas, whose editor keys act on release
     * (Enter applies the name, Esc ends the edit).
     */
    public void keyReleased(KeyEvent event) {
        // content must have been set and be a TextComponentAdapter around a JTextField, or this
        // throws.
        JTextField field = (JTextField) ((TextComponentAdapter) content).getComponent();
        int columns = Math.max(stretchColumn + 1, field.getText().length() + 1);
        // Only a change in length resizes the field, so keys that keep the length cause no layout.
        if (field.getColumns() != columns) {
            field.setColumns(columns);
            // setColumns changes only the preferred size; setting the size here makes the field
            // grow at once, before the next draw.
            field.setSize(field.getPreferredSize());
        }
        // Forwarded only while the field is on the canvas; once draw has taken it off, the release
        // goes nowhere.
        if (field.getParent() instanceof ViewCanvas) {
            ((ViewCanvas) field.getParent()).processKeyEvent(event);
        }
    }

    /**
     * While the editor is shown and its text figure (this figure's parent) is selected, that is
     * while the figure is edited, the field lies on the canvas drawn, over the figure, at least as
     * wide as its text, and has the keyboard; otherwise it is taken off the canvas, which takes
     * the keyboard back.
     */
    public void draw(DrawContext context) {
        super.draw(context);
        // Nothing is placed unless the parent is a text figure, the model wraps a component and a
        // coordinate mapper is present.
        if (!(getParent() instanceof ActiveFigure) || !(context.model instanceof ComponentWrapper)
                || context.getContainer() == null) {
            return;
        }
        Container canvas = (Container) ((ComponentWrapper) context.model).getComponent();
        JTextField field = (JTextField) ((TextComponentAdapter) content).getComponent();
        // Removing the field when editing ends also returns the keyboard to the canvas.
        if (!content.isVisible() || !getParent().isSelected()) {
            if (field.getParent() == canvas) {
                canvas.remove(field);
            }
            return;
        }
        // Added and focused only on the first draw after editing starts; later draws only move and
        // size it.
        if (field.getParent() != canvas) {
            canvas.add(field);
            field.requestFocusInWindow();
        }
        ActiveFigure text = (ActiveFigure) getParent();
        CoordinateMapper view = context.getContainer();
        int x = view.toScreenX(text.originX);
        int y = view.toScreenY(text.originY);
        // The width is the distance between the figure's two edges on screen.
        int width = view.toScreenX(text.originX + text.width) - x;
        // Never narrower than the field's preferred width, so a long text reaches past the
        // figure's right edge.
        field.setBounds(x, y, Math.max(width, field.getPreferredSize().width),
                field.getPreferredSize().height);
    }

    /**
     * The field is repainted only while it is shown.
     */
    public void refreshComponents() {
        if (content.isVisible()) {
            ComponentView view = (ComponentView) content;
            view.paintRect(view.getVisibleRect2());
        }
    }
}
