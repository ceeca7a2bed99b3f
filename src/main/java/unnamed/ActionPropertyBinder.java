/*
 * Matches PropertyChangeEvents against a stored pattern and pushes a fixed enabled state onto one
 * action or an array of actions. The first constructor builds a value pattern for a single action,
 * where the property name, source, old value and new value each act as a wildcard when null. The
 * second constructor builds a boolean pattern for several actions. That pattern requires the
 * event's new value to be a Boolean equal to the given one.
 */
package unnamed;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;

public class ActionPropertyBinder {

    private Object target;
    private String propertyName;
    private Object oldValue;
    private Object newValue;
    private Action action;
    private boolean enabled;
    private boolean useBooleanValue = false;
    private boolean booleanValue;
    private Action[] actions;

    public ActionPropertyBinder(Object target, String propertyName,
                                Object oldValue, Object newValue,
                                Action action, boolean enabled) {

        this.target = target;
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.action = action;
        this.enabled = enabled;
    }

    public ActionPropertyBinder(Object target, String propertyName,
                                boolean value, Action[] actions, boolean enabled) {

        useBooleanValue = true;
        this.target = target;
        this.propertyName = propertyName;
        this.booleanValue = value;
        this.actions = actions;
        this.enabled = enabled;
    }

    /**
     * With the second constructor the array is used; with the first, actions stays null and the
     * single action is used instead. setEnabled is called only where the current state differs.
     */
    public void syncEnabled() {
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                Action a = actions[i];
                if (a.isEnabled() != enabled) {
                    a.setEnabled(enabled);
                }
            }
        } else {
            if (action.isEnabled() != enabled) {
                action.setEnabled(enabled);
            }
        }
    }

    public boolean accepts(PropertyChangeEvent e) {
        if (useBooleanValue) {
            return matchesBoolean(e);
        } else {
            return matchesValues(e);
        }
    }

    private boolean matchesValues(PropertyChangeEvent e) {
        // Each null field acts as a wildcard. A non-null old or new value is compared with equals
        // against the event's value, so a null value in the event does not match.
        if ((propertyName != null && !e.getPropertyName().equals(propertyName))
            || (target != null && !e.getSource().equals(target))
            || (oldValue != null && !oldValue.equals(e.getOldValue()))
            || (newValue != null && !newValue.equals(e.getNewValue()))) {
            return false;
        } else {
            return true;
        }
    }

    private boolean matchesBoolean(PropertyChangeEvent e) {
        // Property name and source are wildcards when null. The instanceof test comes before the
        // cast, so a non-Boolean or null new value gives false instead of a ClassCastException.
        // Example: booleanValue true matches an event whose new value is Boolean.TRUE.
        if ((propertyName != null && !e.getPropertyName().equals(propertyName))
            || !(e.getNewValue() instanceof Boolean)
            || (target != null && !e.getSource().equals(target))
            || booleanValue != ((Boolean) e.getNewValue()).booleanValue()) {
            return false;
        } else {
            return true;
        }
    }
}
