/*
 * Holds ER domain template settings in one shared instance, reading jude_er_domain.properties from
 * the configuration directory over the defaults bundle from ResourceManager. Each domain item is
 * looked up by a key built from the template name under BUILT_IN_NAME_KEY, ".items.", the item key
 * and a suffix such as ".id" or ".not_null". Loaded values take precedence over bundle defaults,
 * and store writes the values back to a file.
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
import unnamed.ColorParser;

/**
 * ERDomainと関連する設定プロパティです。
 *
 */

public class ERDomainProperty extends GolfProperties{

    public static final String BUILT_IN_NAME_KEY = "er_template.bult_in";

    /**
     * SingletonのERDomainPropertyです。
     */
    private static ERDomainProperty prop = new ERDomainProperty();

    /**
     * デフォルト値を持つResourceBundleです。
     */
    private ConfigProperties defaultResourceBundle;

    public String fileName = null;

    /**
     * A static flag for this class, set only by load(String) on a successful read.
     */
    public static boolean hasLoaded = false;
    /**
     * 唯一のコンストラクタです。
     *
     */
    public ERDomainProperty() {
        super();
        ResourceManager.initialize();

        defaultResourceBundle = ResourceManager.getErDomainMessages();

        // Only edition "P" gets a file name; otherwise fileName stays null, both reads below fail
        // quietly, and all values come from the bundle.
        if (ResourceManager.getEdition().equals("P")) {
            fileName = getLocation() + File.separator + "jude_er_domain.properties";
        }

        // This stream read leaves hasLoaded untouched, so load(fileName) below runs while the flag
        // is false, reads the file again and sets the flag on success.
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
        // Returns an empty array, not null, when the key has no value.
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
        String result = null;
        try {
            // The value from the loaded file comes first, then the bundle; a
            // MissingResourceException from the bundle gives null.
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
            // Copies the bundle default over key; a failed lookup leaves the property unchanged.
            setProperty(key,defaultResourceBundle.getString(key));
        } catch (Exception e) {
        }
    }

    /**
     * Reads the bundle only: customized values are skipped, and any exception returns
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
		// Uses the same lookup order as getDefaultValue(key): the loaded value, then the bundle,
		// else null.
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
        // A null path falls back to fileName.
        String target_path = null;
        if (path != null) {
            target_path = path;
        } else {
            target_path = fileName;
        }

        // Any failure to open or write is rethrown as a RuntimeException.
        try {
            OutputStream stream = new FileOutputStream(target_path);
            this.store(stream, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Errors are swallowed; hasLoaded becomes true only after load(stream) returns normally.
     */
    public void load(String path){
        try {
            InputStream stream = new FileInputStream(path);
            this.load(stream);
            hasLoaded = true;
        } catch (Exception e) {
        }
    }

     public String getTemplateName(){
         // This is the prefix for every item getter below; with template name T and item k, getId
         // reads "T.items.k.id" and getNotNull reads "T.items.k.not_null".
         return getDefaultValue(BUILT_IN_NAME_KEY);
     }

    public String getId(String key){
        return getDefaultValue(getTemplateName() + ".items." + key + ".id");
    }

    public String getLabel(String key){
        return getDefaultValue(getTemplateName() + ".items." + key + ".label");
    }

    public String getType(String key){
        return getDefaultValue(getTemplateName() + ".items." + key + ".type");
    }

    public String getLengthAndPrecision(String key){
        return getDefaultValue(getTemplateName() + ".items." + key + ".length_precision");
    }

    public boolean getNotNull(String key){
        return getDefaultBoolean(getTemplateName() + ".items." + key + ".not_null");
    }

    public String getDomainDefaultValue(String key){
        return getDefaultValue(getTemplateName() + ".items." + key + ".default_value");
    }

    public String getExplanation(String key){
        // The explanation is read from the ".definition" suffix.
        return getDefaultValue(getTemplateName() + ".items." + key + ".definition");
    }

    public String[] getDataTypeItems(String key){

        // No template prefix is added: key "T" reads "T.items" and splits its value into item
        // keys.
        return getSubKeys(key + ".items");
    }




    /**
     * SingletonのERDomainPropertyを返します。
     *
     * @return ERDomainProperty
     */

    public static ERDomainProperty getInstance() {
        // The instance built during class initialization, shared by all callers.
        return prop;
    }
}
