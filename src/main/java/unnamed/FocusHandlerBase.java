package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Base of the focus listeners of a printable diagram (the canvas of an editor), which printable
 * holds; the events do nothing here.
 */
public class FocusHandlerBase implements FocusListener {

    /**
     * Public and null until it is set from outside; nothing in this class reads it.
     */
    public Object printable = null;

    public void focusGained(FocusEvent event) {
    }

    public void focusLost(FocusEvent event) {
    }
}
