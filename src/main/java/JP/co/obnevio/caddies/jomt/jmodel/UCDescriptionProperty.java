/*
 * Reads and writes the properties that describe use case description templates, layering a user
 * file in the configuration directory over bundled default messages. One shared instance is built
 * when the class loads, and reLoad replaces it and reads the file again. Each getter builds a key
 * from an item or template key plus a fixed suffix and resolves it through getDefaultValue, which
 * looks in the file first and then in the defaults. The class also builds the combo box used to
 * pick a use case level, pairing level icons with titles taken from the same properties.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.util.GolfProperties;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import unnamed.ConfigProperties;
import unnamed.ProjectViewIcons;
import unnamed.ResourceManager;
import unnamed.ColorParser;
import unnamed.UpdateNotifier;

/**
 * ユースケース記述テンプレートのプロパティファイルを読み込むクラスです。<br>
 *
 */
public class UCDescriptionProperty extends GolfProperties  {

    /**
     * Fallback source, consulted only when the loaded file has no value for a key.
     */
    private ConfigProperties defaultResourceBundle;
    
    /**
     * Shared by all instances: once a load succeeds, later constructors skip reading the file
     * until reLoad clears the flag.
     */
    public static boolean hasLoaded = false;
    
    private static UCDescriptionProperty prop = new UCDescriptionProperty();
    
    public String fileName = null;
    
    private UCDescriptionProperty() {
        ResourceManager.initialize();
        defaultResourceBundle = ResourceManager.getUCDescriptionMessages();
        // プロパティファイルのパスを組み立てる
        fileName = 
			new StringBuffer().append(getLocation()).
									append(File.separator).
									append("UCDescriptionProp.properties").toString();
        // When hasLoaded is already true, the new instance reads nothing and answers every lookup
        // from the defaults bundle.
        if (!hasLoaded) {
            load(fileName);
        }
    }
    
    public static void reLoad() {
        hasLoaded = false;
        // The flag is cleared before construction so that the new instance rereads the file.
        prop = new UCDescriptionProperty();
    }
    
    public static UCDescriptionProperty getInstance() {
        return prop;
    }
    
    public void load(String fileName) {
        try {
            FileInputStream reader = new FileInputStream(fileName);
            load(reader);
            // Any failure, such as a missing file, is ignored and leaves hasLoaded false, so
            // lookups fall back to the defaults.
            hasLoaded = true;
        } catch (Exception e) {
        }
    }
    
    private String getLocation() {
        return ResourceManager.getConfigDirectory();
    }
    
    public void store(String destination) {
        // A null destination writes back to the file the properties were read from; write errors
        // are ignored.
        String target = destination != null ? destination : fileName;
        
        try {
            FileOutputStream writer = new FileOutputStream(target);
            store(writer, null);
        } catch (Exception e) {}
    }
    
    public String getTemplateName(String templateKey) {
        String temKey = 
			new StringBuffer().append(templateKey).append(".name.label").toString();
        // Example: template key "basic" is looked up as "basic.name.label".
        return getDefaultString(temKey);
    }
    
    public String[] getTemplateItems(String templateKey) {
        String temKey = 
			new StringBuffer().append(templateKey).append(".items").toString();
        // The value under "<template>.items" is split into words, each of which is an item key.
        return getSubKeys(temKey);
    }
    
    public String [] getItems() {
        return getSubKeys("uc_descritption.items");
    }
    
    public String getDescription(String itemKey) {
        String key = 
			new StringBuffer().append(itemKey).
								append(".description.label").toString();
        String value = getDefaultString(key);
        // A missing description becomes an empty string, and values are trimmed.
        if (value == null) {
            return "";
        }
        return value.trim();
    }
    
    public String getTagValue(String itemKey) {
        String key = 
			new StringBuffer().append(itemKey).append(".tag").toString();
        String value = getDefaultString(key);
        if (value == null) {
            return "";
        }
        return value.trim();
    }
    
    public String getLabelValue(String itemKey) {
        String key = 
			new StringBuffer().append(itemKey).append(".label").toString();
        return getDefaultString(key);
    }
    
    public String getOptionValue(String itemKey) {
        String key = 
			new StringBuffer().append(itemKey).append(".option").toString();
        return getDefaultString(key).trim();
    }
    
    public int getInitialLineHeight(String itemKey) {
        String key = new StringBuffer().append(itemKey).append(".initialLineHeight").toString();
        return getDefaultInt(key);
    }
    
    public int getInitialLineHeightWithDefault(String itemKey, int defaultValue) {
        String key =
			new StringBuffer().append(itemKey).append(".initialLineHeight").toString();
        // Falls back to defaultValue when the key is missing or not a whole number, so "abc" gives
        // the default.
        return getDefaultIntWithDefault(key, defaultValue);
    }
    
    public boolean getIsEditable(String itemKey) {
        String key = 
			new StringBuffer().append(itemKey).append(".editable").toString();
        return getDefaultBoolean(key);
    }
    
    public String getInitialValue(String itemKey) {
        String key = 
			new StringBuffer().append(itemKey).append(".initialValue").toString();
        String result = getDefaultString(key);
        if (result == null) {
            return "";
        }
        return result;
    }
    
    public String[] getSubKeys(String upperKey) {
        String key = getDefaultString(upperKey);
        if (key != null) {
            return ColorParser.splitWords(key);
        } else {
            // A missing key gives an empty array rather than null.
            return new String[0]; 
        }
    }
    
    public String getDefaultString(String key) {
        return getDefaultValue(key);
    }
    
    public int getDefaultInt(String key) {
        return parseInt(getDefaultValue(key));
    }
    
    public int getDefaultIntWithDefault(String key, int defaultValue) {
        return parseIntWithDefault(getDefaultValue(key), defaultValue);
    }
    
    private int parseIntWithDefault(String number, int defaultValue) {
        int result = defaultValue;
        
        try {
            // Integer.parseInt throws on null as well as on bad text, so both cases end up as
            // defaultValue.
            result = Integer.parseInt(number);
        } catch (Exception ex) {
            result = defaultValue;
        };
        
        return result;
        
    }
    
    public boolean getDefaultBoolean(String key) {
        return toBoolean(getDefaultValue(key));
    }
    
    public String getDefaultValue(String key) {
        String value = null;
        try {
            // The loaded file wins over the bundled defaults; a key absent from both gives null.
            value = getString(key);
            if (value == null) {
                value = defaultResourceBundle.getString(key);
                
            }
        } catch (MissingResourceException mre) {
            value = null;
        }
        return value;
    }
    
    public String getAppliedTemplateName() {
        String key = "uc_description.applied";
        // The applied value is itself a template key whose display name is then read, so "basic"
        // leads to "basic.name.label".
        String temKey = getDefaultString(key);
        if (temKey != null) {
            temKey = ("").concat(temKey).concat(".name.label");
            return getDefaultString(temKey);
        } else {
            return null;
        }
    }
    
    public JComboBox createUseCaseLevelComboBox(String level) {
        JComboBox box = createUseCaseLevelComboBox();
        
        List array = getUseCaseLevelComboBoxStrings();
        // Icons and strings come from the same option list, so this index matches the combo entry;
        // an unknown level gives -1, which leaves nothing selected.
        int index = array.indexOf(level);
        box.setSelectedIndex(index);
        
        return box;
    }
    
    public JComboBox createUseCaseLevelComboBox() {
        String[] options = UCDescriptionTemplateItem.getUseCaseLevelOptions();
        ImageIcon[] icons = new ImageIcon[options.length];
        for (int i = 0; i < options.length; i++) {
            String key = options[i];
            // Each icon carries its level title as its description, which the renderer shows as
            // text; options without an icon stay as null entries.
            icons[i] = (ImageIcon)getUseCaseLevelIcon(key);
            if (icons[i] != null) {
                icons[i].setDescription(getUseCaseLevelTitle(key));
            }
        }
        JComboBox box = new JComboBox(icons);
        _ComboBoxRenderer cbr = new _ComboBoxRenderer();
        box.setRenderer(cbr);
        // Focus changes on the box are reported under the name "UCDescriptionUpdate".
        box.addFocusListener(new UpdateNotifier("UCDescriptionUpdate"));
        
        // Starts on the first level; the overload that takes a level then moves the selection to
        // the requested one.
        box.setSelectedIndex(0);
        
        return box;
        
    }
    
    public List getUseCaseLevelComboBoxStrings() {
        List array = new ArrayList();
        String[] options = UCDescriptionTemplateItem.getUseCaseLevelOptions();
        for (int i = 0; i < options.length; i++) {
            array.add(options[i]);
        }
        return array;
    }
    
    public Icon getUseCaseLevelIcon(String key) {
        // Example: level "summary" loads the icon named "summary_icon".
        String name = key + "_icon";
        return ProjectViewIcons.loadProjectViewIcon(name);
    }
    
    // JComboBoxの中身を表現するRendererのクラス
    public class _ComboBoxRenderer  extends JLabel implements ListCellRenderer {

        public _ComboBoxRenderer() {
            super();
            setOpaque(true);
            setVerticalAlignment(CENTER);
        }
        
        public Component getListCellRendererComponent(JList list,
                                                      Object value, int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            // One label is reused for every cell, so each call resets the colours, text and icon.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            // A null entry, from an option without an icon or from an empty selection, is drawn as
            // the first level's title with no icon.
            if (value != null) {
	            ImageIcon icon = (ImageIcon)value;
	            setText(icon.getDescription());
	            setIcon(icon);
            } else {
				String[] options = 
					UCDescriptionTemplateItem.getUseCaseLevelOptions();
				setText(getUseCaseLevelTitle(options[0]));
				setIcon(null);
            }

            return this;
        }
    }
    
    public String getUseCaseLevelTitle(String key) {
        // Example: key "user" becomes "uc.description.usecase_level.option.user.label", and the
        // result is null when neither source has that key.
        String levelKey = 
			new StringBuffer().append
			("uc.description.usecase_level.option.").
			append(key).append(".label").toString();
        try {
            return getDefaultValue(levelKey);
        }catch(MissingResourceException e){
            return key;
        }

    }
}
