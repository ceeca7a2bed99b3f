/*
 * Turns a finished cell edit into a CommandEvent carrying this handler's label and click count,
 * and sends it to every listener registered under class An. The listener list is static and shared
 * by all instances; the first handler built while it is empty registers CommandDispatcher's
 * default listener. Cancelled edits, and changes on a disabled handler, send nothing.
 */
package unnamed;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

public class ModelUpdateHandler implements CellEditorListener {
    public static final EventListenerList listenerList = new EventListenerList();
    public int clickCount = 1;
    private String label = null;
    public boolean enabled = true;

    public ModelUpdateHandler(String theLabel) {
        this(theLabel, 1);
    }

    public ModelUpdateHandler(String theLabel, int theClickCount) {
        setLabel(theLabel);

        if (listenerList.getListenerCount() < 1) {
            addAnListener(CommandDispatcher.getDefaultListener());
        }

        this.clickCount = theClickCount;
    }

    public void setLabel(String newLabel) {
        this.label = newLabel;
    }

    public void addAnListener(An execAnListener) {
        listenerList.add((anClass == null ? (anClass = loadClass("unnamed.An"))
                : anClass), execAnListener);
    }

    public void fireChange(ChangeEvent e) {
        if (!isEnabled()) {
            return;
        }
        fireEvent(new CommandEvent(e.getSource(),
                0, label, -1, clickCount));
    }

    public void fireEvent(CommandEvent e) {
        Object[] repository = listenerList.getListenerList();

        // EventListenerList stores class/listener pairs, class at the even index and listener
        // after it. Walking backward by two calls the most recently added listener first and skips
        // entries of any other class.
        for (int i = repository.length - 2; i >= 0; i -= 2) {
            if (repository[i] == (anClass == null ? (anClass = loadClass("unnamed.An"))
                    : anClass)) {
                ((An) repository[i + 1]).commandPerformed(e);
            }
        }
    }

    public void editingStopped(ChangeEvent e) {
        fireChange(e);
    }

    public void editingCanceled(ChangeEvent e) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A missing class becomes NoClassDefFoundError, an unchecked error, so callers need no try
     * block.
     */
    public static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
    

    /**
     * Filled lazily by the first add or fire that needs it, then shared by every instance.
     */
    public static Class anClass;
}
