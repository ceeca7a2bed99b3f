/*
 * Turns a resource key that names a list of tag keys into cached label and tag pairs, and tests
 * tagged values against one such list.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.HashMap;

public class TaggedValueUtil {
    private static HashMap cache;

    public static NamePair[] getTagItems(String name) {
        if(cache == null)
            cache = new HashMap();
        // Results are cached by name, so each list is read from the resources only once, and every
        // caller receives the same cached array.
        if(cache.get(name) != null)
            return (NamePair[])cache.get(name);
        String keys[] = translateArray(name);
        NamePair result[] = new NamePair[keys.length];
        for(int i = 0; i < keys.length; i++) {
            String key = keys[i];
            // Example: a key 'x' gives the text stored under 'x.tag.label' as the label and the
            // text under 'x.tag' as the tag name.
            String label = translate((new StringBuffer()).append(key).append(".tag.label").toString());
            String tag = translate((new StringBuffer()).append(key).append(".tag").toString());
            result[i] = new NamePair(label, tag);
        }

        cache.put(name, result);
        return result;
    }

    public static boolean isSpecifiedTag(UTaggedValue value) {
        // A null value is never a specified tag; otherwise the name of its tag is compared with
        // the second, tag, part of each pair.
        if(value == null)
            return false;
        NamePair result[] = getTagItems("projectview.attribute_tab.specified_tagged_value.items");
        for(int i = 0; i < result.length; i++)
            if(result[i].getSecond().equals(value.getTag().getName()))
                return true;

        return false;
    }

    private static String translate(String label) {
        return ResourceManager.getProjectViewMessages().getString(label);
    }

    private static String[] translateArray(String label) {
        return ResourceManager.getProjectViewMessages().getStringArray(label);
    }
}
