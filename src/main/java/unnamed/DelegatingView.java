/*
 * Column settings that forward size, reset, properties and activity to the ViewDelegate given to
 * the constructor, read back through the inherited delegate field; kind, mode and state are fixed
 * at 1, 3 and 2.
 */
package unnamed;

import java.util.Map;

public class DelegatingView extends DialogWrapper implements ColumnSettings {

    public DelegatingView(ViewDelegate delegate) {
        super(delegate);
    }

    @Override
    public int getSize() {
        return ((ViewDelegate) delegate).getSize();
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public void reset() {
        ((ViewDelegate) delegate).reset();
    }

    @Override
    public Map getProperties() {
        return ((ViewDelegate) delegate).getProperties();
    }

    public boolean isActive() {
        return ((ViewDelegate) delegate).isActive();
    }

    public int getMode() {
        return 3;
    }

    public int getState() {
        return 2;
    }
}
