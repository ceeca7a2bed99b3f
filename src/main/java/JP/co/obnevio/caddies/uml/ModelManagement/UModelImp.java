/*
 * Represents a UML model that also holds a map from style keys to string values. The map can be
 * null: removing its last entry sets it to null, and adding an entry, restoring or deserializing
 * gives it back, so the methods here that read it check for null first. Project-level defaults
 * come from the default font in TextMetrics, and system-level defaults come from the system font
 * and the system resource. Diagram-level lookups and key mappings return null here. The map is
 * saved to and restored from the persistence hashtable before the superclass state.
 */
package JP.co.obnevio.caddies.uml.ModelManagement;

import JP.co.obnevio.caddies.golf.util.JEntry;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.Foundation.Core.StyleSupportAccessor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import unnamed.ConfigProperties;
import unnamed.ColorParser;
import unnamed.TextMetrics;

/**
 * ModelImp
 * モデル実装クラス
 */
public class UModelImp extends UPackageImp implements UModel {
    public static final long serialVersionUID = -6810303441827904595L;
    private Map styleMap = new HashMap();

    /**
     * Creates UModelImp.
     */
    public UModelImp() {
        super();
        if (getStyleMap() == null) {
            setStyleMap(new HashMap());
        }
    }

    public boolean isBindedByUMLNotation() {
        return false;
    }

    public String getSearchableTypeString() {
        return "Model";
    }

    public void addStyleEntry(JEntry entry) {
        String key = entry.getKey();
        String value = entry.getValue();
        // Goes through getStyleMap and does not mark the model changed, unlike addStyleMap;
        // recreates the map if it was nulled by removeStyleMap.
        if (getStyleMap() == null) {
            setStyleMap(new HashMap());
        }
        getStyleMap().put(key, value);
    }

    public void addStyleMap(String key, String value){
        setChanged();
        // Recreates the map if it was set to null by removing its last entry.
        if(styleMap==null){
            styleMap = new HashMap();
        }
        styleMap.put(key,value);
    }

    public void clearStyleMap(){
        // A null map counts as already empty, and the model is not marked changed.
        if(styleMap==null){
            return;
        }
        setChanged();
        styleMap.clear();
    }

    public Map getAllStylesWithAuto() {
        return null;
    }

    public String getDefaultStyleFromDiagram(String key) {
        return null;
    }

    /**
     * Only the three font keys get an answer, each read from the default font in TextMetrics and
     * turned into a string, so a size of 12 gives "12". Any other key gives null, and a null key
     * throws NullPointerException.
     */
    public String getDefaultStyleFromProject(UModel umlproject, String key) {
        if (key.equals("font.style")) {
            return String.valueOf(TextMetrics.getDefaultFont().getStyle());

        } else if (key.equals("font.size")) {
            return String.valueOf(TextMetrics.getDefaultFont().getSize());

        } else if (key.equals("font.name")) {
            return String.valueOf(TextMetrics.getDefaultFont().getName());
        }

        return null;
    }

    /**
     * Font keys go to the system font. Any other key is looked up in the system resource under
     * getStyleKeyForSystem(key), which returns the key unchanged here. A missing resource, or any
     * exception while reading, gives null.
     */
    public String getDefaultStyleFromSystem(String key) {
        if (key.equals("font.name")) {
            return getDefaultStyleFontFromSystem(key);

        } else if (key.equals("font.style")) {
            return getDefaultStyleFontFromSystem(key);

        } else if (key.equals("font.size")) {
            return getDefaultStyleFontFromSystem(key);
        }

        ConfigProperties systemResource = StyleSupportAccessor.getSystemResource();
        if (systemResource == null) {
            return null;
        }

        try {
            return systemResource.getString(getStyleKeyForSystem(key));
        } catch (Exception error) {
            return null;
        }
    }

    /**
     * The font style comes back as the font's own string, and the size is turned into a decimal
     * string.
     */
    private String getDefaultStyleFontFromSystem(String key) {
        JFont font = TextMetrics.getSystemFont();
        if (key.equals("font.name")) {
            return font.getFontName();
        } else if (key.equals("font.style")) {
            return font.getFontStyle();
        } else if (key.equals("font.size")) {
            return String.valueOf(font.getFontSize());
        }
        return null;
    }

    public String getStyleKeyForDiagram(String key) {
        return null;
    }

    public String getStyleKeyForProject(String key) {
        return null;
    }

    public String getStyleKeyForSystem(String key) {
        return key;
    }

    public Map getStyleMap(){
        return styleMap;
    }

    public String getStyleMapFromKey(String key){
        if(styleMap==null){
            return null;
        }
        // Values are cast to String, so a non-string value put in through setStyleMap throws
        // ClassCastException here. A key that is not present gives null.
        return (String)styleMap.get(key);
    }

    public String getValueStringWithAuto(String key) {
        return StyleSupportAccessor.getValueStringWithAuto(this, key);
    }

    public boolean isSupportedStyleKey(String key) {
        // True only when the model itself has an entry for the key, even if a default exists for
        // it.
        if (getStyleMapFromKey(key) == null) {
            return false;
        }
        return true;
    }

    public void removeStyleMap(String key){
        if(styleMap==null){
            return;
        }
        setChanged();
        styleMap.remove(key);

        // Removing the last entry drops the map to null; the next add recreates it.
        if(styleMap.keySet().isEmpty()){
            styleMap = null;
        }
    }

    public void setStyles(Map changingMap) {
    }

    public UModel getProject() {
        return StyleSupportAccessor.getProject(this);
    }

    public void storeState(Hashtable hashtable) {
        // Skipped when the map is null, because Hashtable refuses null values.
        if (styleMap != null) {
            hashtable.put("s27", ColorParser.copyMap(styleMap));
        }
        super.storeState(hashtable);
    }

    public void restoreState(Hashtable hashtable) {
        Map newStyleMap = (Map) hashtable.get("s27");
        // If the entry is missing, the current map stays, whatever it is.
        if (newStyleMap != null) {
            styleMap = ColorParser.copyMap(newStyleMap);
        }

        super.restoreState(hashtable);
    }

    private void readObject(ObjectInputStream ois) throws IOException,
                                                          ClassNotFoundException {
        ois.defaultReadObject();
        // A map saved as null, for example after its last entry was removed, comes back as an
        // empty map.
        if (styleMap == null) {
            styleMap = new HashMap();
        }
    }

    /**
     * Accepts null, which the two add methods later replace with a new map.
     */
    public void setStyleMap(Map map) {
        styleMap = map;
    }

}
