/*
 * Text adapter for a single-line text field; getText2 reads the field's current text.
 */
package unnamed;

import javax.swing.JTextField;

public class ItemModel extends TextComponentAdapter implements StateMarker {
    public ItemModel(JTextField textPane) {
        super(textPane);
    }
    public String getText2() {
        JTextField pane = (JTextField)component;
        return pane.getText();
    }
}
