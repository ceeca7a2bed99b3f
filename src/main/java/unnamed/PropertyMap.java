/*
 * Declares typed read and write access by name for string, int, boolean and object values, plus
 * the whole value map, on a namespace that is also an Observer.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.Map;
import java.util.Observer;

public interface PropertyMap extends UNamespace, Observer {

    public String getString(String name);

    public void setString(String name, String value);

    public int getInt(String name);

    public void setInt(String name, int value);

    public boolean getBoolean(String name);

    public void setBoolean(String name, boolean value);

    public Object getObject(String name);

    public void setObject(String name, Object value);

    public Map getValues();
}
