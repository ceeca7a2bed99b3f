/*
 * JButton subclass whose constructors each pass their arguments to the matching JButton
 * constructor, adding no behavior.
 */
package unnamed;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/** A JButton with the standard constructors.
 */

public class ToolButton extends JButton {
    public ToolButton() {
    }

    public ToolButton(String text) {
        super(text);
    }

    public ToolButton(Action a) {
        super(a);
    }

    public ToolButton(Icon i) {
        super(i);
    }

    public ToolButton(String text, Icon i) {
        super(text, i);
    }
}
