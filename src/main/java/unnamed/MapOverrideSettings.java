/*
 * Lets a map of values take precedence over the panel's own lookups: each lookup returns a
 * non-null mapped value and otherwise falls back to the superclass, and setOverrides swaps the map
 * and calls reload.
 */
package unnamed;

import java.util.Map;

public class MapOverrideSettings extends BasePanel {

    /**
     * May be null, in which case every lookup goes straight to the superclass.
     */
    private Map overrides;

    public boolean lookupBoolean(String key) {
        if (overrides != null) {
            Boolean value = (Boolean) overrides.get(key);
            if (value != null)
                return value.booleanValue();
        }
        return super.lookupBoolean(key);
    }

    public String lookupString(String key) {
        if (overrides != null) {
            // String lookups expect Integer values in the map and return their decimal text, so 12
            // gives "12".
            Integer value = (Integer) overrides.get(key);
            if (value != null)
                return value.toString();
        }
        return super.lookupString(key);
    }

    public Paint lookupEntry(String key) {
        if (overrides != null) {
            Paint value = (Paint) overrides.get(key);
            if (value != null)
                return value;
        }
        return super.lookupEntry(key);
    }

    public void setOverrides(Map overrides) {
        this.overrides = overrides;
        reload();
    }

}
