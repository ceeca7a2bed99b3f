/*
 * Holds data-type template settings in one shared instance. Values loaded from a properties file
 * in the configuration directory come first, and the bundle from ResourceManager supplies the
 * defaults. Item lookups build a key from the template name read under BUILT_IN_NAME_KEY, then
 * ".items.", the item key and a suffix, and resolve it through getDefaultValue. store writes the
 * values back to a file.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.golf.util.GolfProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.MissingResourceException;

import unnamed.ConfigProperties;
import unnamed.ResourceManager;
import unnamed.AppContext;
import unnamed.ColorParser;

/**
 * ERDataTypeと関連する設定プロパティです。
 *
 */

public class ERDataTypeProperty extends GolfProperties{

    public static final String BUILT_IN_NAME_KEY = "er_template.built_in";
	private static final String SQL92_PROP = "SQL-92[built-in]";

	/**
     *
     * ERDataTypeTemplateのプロパティ、インスタンスです。
     */
    private static ERDataTypeProperty prop = new ERDataTypeProperty();

    /**
     * デフォルト値を持つResourceBundleです。
     */
    private ConfigProperties defaultResourceBundle;

    public String fileName = null;

    /**
     * Static, so it is shared by all instances of this class; only load(String) sets it, after a
     * successful read.
     */
    public static boolean hasLoaded = false;
    /**
     * 唯一のコンストラクタです。
     *
     */
    public ERDataTypeProperty() {
        super();
        ResourceManager.initialize();

        defaultResourceBundle = ResourceManager.getErDataTypeTemplateMessages();

        // fileName is set only when the edition is "P" and the view preference selects SQL92_PROP.
        // Otherwise it stays null, both reads below fail silently, and only the bundle defaults
        // apply.
        if (ResourceManager.getEdition().equals("P")) {

		  if(AppContext.viewPreferences.getStringWithDefault("selecting_er_datatype_prop").equals(SQL92_PROP)){
            fileName = getLocation() + File.separator + "jude_er_template_SQL-92.properties";

		  }
        }

        // This direct stream read leaves hasLoaded untouched; the load(String) call below then
        // reads fileName and sets the flag on success.
        try {
            load(new FileInputStream(fileName));
        } catch (Exception e) {

        }
        if (!hasLoaded) {
            load(fileName);
        }
    }


    /**
     * プロパティの読み込まれた場所を返します。
     *
     * @return プロパティの読み込まれた場所
     */
    public String getLocation() {
        return ResourceManager.getConfigDirectory();
    }

    /**
     * 指定したkeyに対する文字列を返します。
     *
     * @param key
     *            文字列に対するキー
     * @return keyに対する文字列
     */

    public String getLabelValue(String key) {
        return getDefaultString(key + ".label");
    }

    /**
     * 指定したkeyに属するキーを返します。
     *
     * @param key
     *            文字列に対するキー
     * @return key に属するキー
     */
    public String[] getSubKeys(String key) {
        // When neither the loaded values nor the bundle give a value, this returns an empty array
        // instead of null.
        String value = getDefaultString(key);
        if (value != null) {
            return ColorParser.splitWords(value);
        }
        return new String[0];
    }

    /**
     * デフォルトの文字列を返します。
     *
     * @param key デフォルトを参照するキー
     * @return keyに対するデフォルト文字列
     */
    public String getDefaultString(String key) {
        return getDefaultValue(key);
    }

    /**
     * デフォルトの整数値を返します。
     *
     * @param key デフォルトを参照するキー
     * @return keyに対するデフォルト整数値
     */
    public int getDefaultInt(String key) {
        return parseInt(getDefaultValue(key));
    }

    /**
     * デフォルトのbool値を返します。
     *
     * @param key デフォルトを参照するキー
     * @return keyに対するデフォルトbool値
     */
    public boolean getDefaultBoolean(String key) {
        return toBoolean(getDefaultValue(key));
    }

    /**
     * デフォルトの値を返します。
     *
     * @param key デフォルトを参照するキー
     * @return keyに対するデフォルトの値
     */
    public String getDefaultValue(String key) {
        // The customized value from getString(key) comes first, then the bundle value; a
        // MissingResourceException from the bundle becomes null.
        String result = null;
        try {
            String property = getString(key);
            result = (property != null) ? property : defaultResourceBundle
                    .getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
        return result;
    }

    public void restoreDefault(String key){
        try {
            // Resets key to its bundle default; if the bundle lookup fails, the property is left
            // as it was.
            setProperty(key,defaultResourceBundle.getString(key));
        } catch (Exception e) {
        }
    }

    public String getType(String key){
        // Reads only the bundle, so "text" is returned whenever looking up key + ".type" there
        // throws.
        return getDefaultValue(key + ".type","text");
}

    /**
     * Unlike the one-argument form, this ignores customized values, and any exception yields
     * defaultValue.
     */
    public String getDefaultValue(String key, String defaultValue){
        String result = null;
        try {
            result = defaultResourceBundle.getString(key);
        } catch (Exception e) {
            return defaultValue;
        }
        return result;
}

	/**
	 * カスタマイズ後の値を返す
	 */
	public String getStringWithDefault(String key){
		String value = getString(key);
		if(value == null){
			value = getDefaultString(key);
		}
		return value;

    }

    public List getKeies(){
        return defaultResourceBundle.getKeys2();
    }

    /**
     * デフォルトのdouble値を返します。
     *
     * @param key デフォルトを参照するキー
     * @return keyに対するデフォルトdouble値
     */
    public double getDefaultDouble(String key) {
        return parseDouble(getDefaultValue(key));
    }


    /**
     * 指定したパス（nullの場合はfileName）に保存します。
     */
    public void store(String path) {
        // A null path writes back to fileName; any failure, including a null fileName, is rethrown
        // as a RuntimeException.
        String target_path = null;
        if (path != null) {
            target_path = path;
        } else {
            target_path = fileName;
        }

        try {
            OutputStream stream = new FileOutputStream(target_path);
            this.store(stream, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Failures to open or parse are swallowed, leaving hasLoaded as it was.
     */
    public void load(String path){
        try {
            InputStream stream = new FileInputStream(path);
            this.load(stream);
            hasLoaded = true;
        } catch (Exception e) {
        }
    }


     public String getTemplateName() {

         // Every item getter below prefixes its key with this name; with template name T and key
         // k, getLabel reads "T.items.k.label" and getLength reads "T.items.k.length".
         return getDefaultValue(BUILT_IN_NAME_KEY);
     }


    public String getDBType(){
        return getDefaultValue(getTemplateName() + ".DB.type");
    }

    public String getNameLabel(){
        return getDefaultValue(getTemplateName() + ".name.label");
    }

    public String getLabel(String key){
        return getDefaultValue(getTemplateName() + ".items." + key + ".label");
    }

    public String getLength(String key){
        return getDefaultValue(getTemplateName() + ".items." + key + ".length");
    }

	public String getPrecision(String key){
		return getDefaultValue(getTemplateName() + ".items." + key + ".precision");
	}

	public String getDefaultLength(String key){
		return getDefaultValue(getTemplateName() + ".items." + key + ".default.length");
	}

    public String getExplanation(String key){
        return getDefaultValue(getTemplateName() + ".items." + key + ".explanation");
    }

    public boolean isBuiltIn(String key){
        return getDefaultBoolean(getTemplateName() + ".items." + key + ".built_in");
    }

    /**
     * isDefault and getDefault read the same key, one as a boolean and the other as raw text.
     */
    public boolean isDefault(String key){
        return getDefaultBoolean(getTemplateName() + ".items." + key + ".default");
    }

    public String getDefault(String key){
        return getDefaultValue(getTemplateName() + ".items." + key + ".default");
    }

    public String[] getDataTypeItems(String key){

        // No template prefix is added here: key "T" reads "T.items" and splits its value into item
        // keys.
        return getSubKeys(key + ".items");
    }


    /**
     * SingletonのERDataTypePropertyを返します。
     *
     * @return ERDataTypeProperty
     */

    public static ERDataTypeProperty getInstance() {
        // The instance created when the class is initialized, shared by every caller.
        return prop;
    }
}
