/*
 * A Descriptor backed by a replaceable Map, reporting its size and carrying a confirmed flag.
 */
package unnamed;

import java.util.Map;

public interface TemplateMap extends Descriptor {
    public void setMap(Map aMap);
    public int size();
    public Map getMap();
    public void setConfirmed(boolean visible);
}
