package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

/**
 * Keeps a button enabled or disabled together with the action it runs.
 */
public class ButtonPropertyListener implements PropertyChangeListener {

    private AbstractButton button;

    public ButtonPropertyListener(AbstractButton button) {
        this.button = button;
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Only the enabled property is mirrored; any other property change is ignored.
        if ("enabled".equals(event.getPropertyName())) {
            // The enabled property carries a Boolean as its new value.
            button.setEnabled(((Boolean) event.getNewValue()).booleanValue());
        }
    }
}
