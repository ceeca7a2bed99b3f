/*
 * Turns focus and action events from Swing components into CommandEvents carrying this notifier's
 * action command and flags. The CommandEvents go to every An listener in one static list shared by
 * all instances. Focus events fire only when a component's value differs from what it held on
 * focus gain. Action events and fire() always dispatch.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

public class UpdateNotifier implements FocusListener, ActionListener {
    public static final EventListenerList listeners = new EventListenerList();
    public int flags = 1;
    public boolean enabled = true;
    private String actionCommand = null;
    public String lastText = null;
    
    // listener class key, resolved by name on first use
    public static Class listenerType;

    public boolean isEnabled() {
        return enabled;
    }

    public UpdateNotifier(String actionCommand) {
        this(actionCommand, 1);
    }

    public UpdateNotifier(String actionCommand, int flags) {
        setActionCommand(actionCommand);
        // Only the first instance built while the shared list is empty registers the CommandDispatcher
        // listener; later instances reuse it.
        if (UpdateNotifier.listeners.getListenerCount() < 1)
            addListener(CommandDispatcher.getDefaultListener());
        this.flags = flags;
    }

    public void setActionCommand(String val) {
        actionCommand = val;
    }

    public void addListener(An val) {
        listeners.add(listenerType == null ? (listenerType = UpdateNotifier.loadClass("unnamed.An")) : listenerType, val);
    }

    public void focusGained(FocusEvent e) {
        // Records the value on entry so focusLost can detect a change; a combo box whose selection
        // is not a String leaves lastText unchanged.
        if(e.getComponent() instanceof JTextComponent) lastText = ((JTextComponent)e.getComponent()).getText();
        else if(e.getComponent() instanceof JComboBox) {
            JComboBox combo = (JComboBox)e.getComponent();
            if(combo.getSelectedItem() instanceof String) lastText = (String)combo.getSelectedItem();
        }
    }

    public void focusLost(FocusEvent e) {
        if(e.getComponent() instanceof JTextComponent) {
            // If lastText is still null, equals returns false and the event fires.
            if(!(((JTextComponent)e.getComponent()).getText().equals(lastText)))fireFocus(e);
        }
        else if (e.getComponent() instanceof JComboBox) {
            JComboBox combo = (JComboBox)e.getComponent();
            // Non-String selections are not compared and always fire; components that are neither
            // text components nor combo boxes also always fire.
            if(combo.getSelectedItem() instanceof String) {
                if(!combo.getSelectedItem().equals(lastText)) fireFocus(e);
            }
            else fireFocus(e);
        }
        else fireFocus(e);
    }

    public void fireFocus(FocusEvent e) {
        if(!isEnabled()) return;
        dispatch(new CommandEvent(e.getSource(), e.getID(), actionCommand, -1, flags));
    }

    public void dispatch(CommandEvent tmp) {
        // EventListenerList stores class/listener pairs, so stepping back by two from the last
        // pair reaches each An listener, newest registration first.
        Object[] v = listeners.getListenerList();
        for (int i = v.length - 2; i >= 0; i -= 2)
            if (v[i] == (listenerType == null ? (listenerType = UpdateNotifier.loadClass("unnamed.An")) : listenerType))
                ((An)v[i + 1]).commandPerformed(tmp);
    }

    public void setEnabled(boolean val) {
        enabled = val;
    }

    /**
     * Unlike fireFocus, this path and fire dispatch even when the notifier is disabled.
     */
    public void actionPerformed(ActionEvent e) {
        dispatch(new CommandEvent(e.getSource(), e.getID(), actionCommand, -1, flags));
    }

    public void fire() {
        // Uses the notifier itself as source, with a fixed event ID of 1.
        dispatch(new CommandEvent(this, 1, actionCommand, -1, flags));
    }

    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Rethrows a missing class as an unchecked error, so the callers above need no try
            // block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
