/*
 * Wraps a PropertyMap so that its values can be set with each change recorded in the EntityStore.
 * Each setter marks the element modified and then writes the key through the matching PropertyMap
 * method. Parameters move the whole value map under the "biz9" key.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import unnamed.EntityStore;
import unnamed.PropertyMap;

public class SimpleCommonDataObject extends SimpleModelElement {

    public SimpleCommonDataObject()
    {
        super();
    }

    public SimpleCommonDataObject(EntityStore store)
    {
        super(store);
    }

    public SimpleCommonDataObject(EntityStore store, PropertyMap elem)
    {
        super(store);
        setElement(elem);
    }

    /**
     * Each setter casts the bound element to PropertyMap, so the element must be one.
     */
    public void setObject(String pat, Object value)
    {
        EntityStore.markActiveModified(element);
        ((PropertyMap) element).setObject(pat, value);
    }

    public void setString(String pat, String value)
    {
        EntityStore.markActiveModified(element);
        ((PropertyMap) element).setString(pat, value);
    }

    public void setInt(String pat, int value)
    {
        EntityStore.markActiveModified(element);
        ((PropertyMap) element).setInt(pat, value);
    }

    public void setBoolean(String pat, boolean value)
    {
        EntityStore.markActiveModified(element);
        ((PropertyMap) element).setBoolean(pat, value);
    }

    public void setParameters(Map param)
    {
        // Each entry of the "biz9" map is copied with setObject, so its keys must be Strings; an
        // absent map changes nothing.
        Map mapset = (Map) param.get("biz9");
        if (mapset != null)
        {
            setValues(mapset);
        }

        super.setParameters(param);
    }

    private void setValues(Map mapset)
    {

        Set keyset = mapset.keySet();
        for (Iterator iter = keyset.iterator(); iter.hasNext();)
        {
            String key = (String) iter.next();
            setObject(key, mapset.get(key));
        }
    }

    public Map getParameters()
    {
        // Built fresh with only "biz9" and without the superclass parameters; a Hashtable rejects
        // null values, so getValues must not return null.
        Map param = new Hashtable();
        
        param.put("biz9", ((PropertyMap) element)
                .getValues());
        return param;
    }

}
