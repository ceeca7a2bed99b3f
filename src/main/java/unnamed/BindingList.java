package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * List of bindings that listens to one event source. Each property change goes to every binding
 * that accepts it, in the order they were added.
 */
public class BindingList implements PropertyChangeListener {

    private List bindings = new ArrayList();

    /**
     * @param binding 追加するバインディング
     */
    public void add(PropertyActionBinding binding) {
        bindings.add(binding);
    }

    /**
     * {@inheritDoc}
     */
    public void propertyChange(PropertyChangeEvent event) {
        // The size is read again on each pass, so a binding added during an update is also visited
        // for this event.
        for (int i = 0; i < bindings.size(); i++) {
            PropertyActionBinding binding = (PropertyActionBinding) bindings.get(i);
            // Bindings that do not accept the event are skipped, and several may update for the
            // same event.
            if (binding.accepts(event)) {
                binding.update();
            }
        }
    }
}
