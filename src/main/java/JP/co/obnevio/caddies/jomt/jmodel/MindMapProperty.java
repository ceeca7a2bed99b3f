/*
 * Holds mind-map settings, with values from an edition-specific properties file backed by a
 * resource bundle of defaults. Most lookups read the loaded properties first and fall back to the
 * bundle. The two-argument getDefaultValue and getType read only the bundle. A single shared
 * instance is built when the class initializes, and store writes the properties back to a file.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.util.GolfProperties;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import unnamed.ColorParser;
import unnamed.ConfigProperties;
import unnamed.Paint;
import unnamed.ResourceManager;

/**
 * マインドマップの
 * デフォルトのプロパティを保持しているクラスです。
 *
 */
public class MindMapProperty extends GolfProperties {


    /**
     * リソースバンドルを保持するクラス。
     */
    private ConfigProperties defaultResourceBundle;


    /**
     * ダイアグラムテンプレートファイル名
     */
    public String fileName = null;

    /**
     * Shared by every instance and set only by a successful load(String). Its initializer precedes
     * the static block below, so it is still false when the shared instance is constructed.
     */
    static public boolean hasLoaded = false;

    /**
     * クラスインスタンスのコンストラクタです。
     */
    public MindMapProperty() {
        // ResourceManager is initialized before the bundle, edition and config directory are read
        // from it.
        ResourceManager.initialize();

        defaultResourceBundle =
               ResourceManager.getMindmapMessages();

        String target = ResourceManager.getEdition();
        // An edition other than T, P, N, B or E leaves fileName null. Both loads then fail inside
        // their catch blocks, and only the bundle supplies values.
        if(target.equals("T")) {
            fileName = getLocation() + File.separator + "MindMapPropT.properties";
        } else
        if(target.equals("P")) {
            fileName = getLocation() + File.separator + "MindMapPropP.properties";
        } else
        if(target.equals("N")) {
            fileName = getLocation() + File.separator + "MindMapPropN.properties";
        } else
        if(target.equals("B")) {
            fileName = getLocation() + File.separator + "MindMapPropB.properties";
        } else
        if(target.equals("E")) {
            fileName = getLocation() + File.separator + "MindMapPropE.properties";
        }
        // This first load ignores every failure. The extra load(fileName) runs only until some
        // load has succeeded, and sets hasLoaded when it does.
        try {
            InputStream s = new FileInputStream(fileName);
            load(s);
        } catch(Exception ex) {
            ;
        }

        if(!hasLoaded) {
            load(fileName);
        }
    }

    /**
     * コンフィギュレーションファイルのあるディレクトリパスを返します。
     * @return コンフィギュレーションファイルのあるディレクトリパス
     */
    private String getLocation() {
        return ResourceManager.getConfigDirectory();
    }

    /**
     * ラベルを取得します。
     * @param key キー
     * @return ラベル
     */
    public String getLabelValue(String key) {
    	return getDefaultString(key + ".label");
    }

    /**
     * 与えられたキーのサブキーを返します。
     * @param key キー
     * @return サブキー。存在していない場合、長さ0の配列
     */
    public String[] getSubKeys(String key) {
        // The stored value is split into words. A missing key gives an empty array rather than
        // null.
        String value = getDefaultString(key);
        if (value != null) {
            return ColorParser.splitWords(value);
        }
        return new String [] {};
    }




    /**
     * デフォルトの文字列を返します。
     * @param key キー
     * @return デフォルトの文字列
     */
    public String getDefaultString(String key) {
        return getDefaultValue(key);
    }


    /**
     * デフォルトの数値を返します。
     * @param name キー
     * @return デフォルトの数値
     */
    public int getDefaultInt(String name) {
        return parseInt(getDefaultValue(name));
    }


    /**
     * デフォルトの真偽値を返します。
     * @param name キー
     * @return デフォルトの真偽値
     */
    public boolean getDefaultBoolean(String name) {
        return toBoolean(getDefaultValue(name));
    }

    /**
     * デフォルト値を取得する
     *
     * @param key
     * @return デフォルト値
     */
    public String getDefaultValue(final String key) {
        // Loaded properties take priority. Only on a null from them is the bundle consulted, and a
        // MissingResourceException there yields null.
        String result = null;

        try {
            String str = getString(key);
            if (str != null) {
                return str;
            } else {
                result = this.defaultResourceBundle.getString(key);
            }
        } catch (MissingResourceException ignore) {
        }
        return result;
    }

    /**
     * 指定したキーの値をリソースバンドルのデフォルト値に戻す。
     *
     * @param key
     */
    public void restoreDefault(String key){

        // Copies the bundle value over the loaded property. Any failure, such as a missing key,
        // leaves the property unchanged.
        try {
            String result = this.defaultResourceBundle.getString(key);
            this.setProperty(key, result);
        } catch (Exception ex) {
        }
    }

    /**
     * 型を取得する
     *
     * @param key
     * @return 型。存在しない場合は "text"
     */
    public String getType(final String key) {
        // Reads only the bundle through the two-argument lookup. For key "x" this looks up
        // "x.type" and returns "text" if absent.
        return getDefaultValue(key + ".type", "text");
    }


    /**
     * デフォルト値を取得する
     *
     * @param key
     * @return デフォルト値
     */
    public String getDefaultValue(final String key, final String deflt) {
        String result = null;

        // Any exception from the bundle returns deflt, and the loaded properties are not checked.
        try {
            result = this.defaultResourceBundle.getString(key);
        } catch(Exception nf) {
            return deflt;
        }

        return result;
    }

    /**
     * ラベル名を取得する。
     * @param key プロパティファイルのキー
     * @return String 名前
     */
    public String getStringWithDefault(String key) {
    	// A null from the loaded properties falls through to getDefaultString, which checks them
    	// again before the bundle.
    	String result = getString(key);
    	if(result == null) {
    		result = getDefaultString(key);
    	}

    	return result;
    }

    /**
     * デフォルト色を返します。
     * @param name キー
     * @return デフォルト色
     */
    public Paint getDefaultColor(String name) {
        return toColor(getDefaultValue(name));
    }


    /**
     * テンプレートプロパティを返します。
     * @return
     */
    public String getSelectedTemplate() {
        return this.getDefaultValue("style.template");
    }

    /**
     * トピックテンプレートのプロパティ数を返します。
     * @return
     */
    public int getTopicTemplateSize() {
        // A missing or non-numeric value throws NumberFormatException.
        return (new Integer(this.getDefaultValue("basic.layout.topic.template.size"))).intValue();
    }
    public int getEdgeTemplateSize() {
        return (new Integer(this.getDefaultValue("basic.layout.edge.template.size"))).intValue();
    }


    /**
     * redとgreenとblueを指定して、必要なColorを指定する
     * @param keyName　プロパティのキー
     * @return red と green と blue を指定した Colorクラス
     */
    public Color getColorFromKey(String keyName){
        // Expects exactly three comma-separated integers: "255,128,0" gives Color(255,128,0). A
        // fourth token overflows the array, and fewer than three leave nulls that fail when
        // unboxed.
        StringTokenizer st = new StringTokenizer(this.getDefaultValue(keyName), ",");
        Integer [] rgbValueInt = {null,null,null};
        String rgbValueStr;
        int i = 0;
        while(st.hasMoreTokens()) {
            rgbValueStr = st.nextToken();
            rgbValueInt[i] = new Integer(rgbValueStr);
            i++;
        }
        return new Color(rgbValueInt[0].intValue(),rgbValueInt[1].intValue(),rgbValueInt[2].intValue());
    }


    /**
     * 現在適用されているダイアグラムテンプレート名を取得する
     * @return String 名前
     */
    public String getAppliedTemplate() {
            return getStringWithDefault("mindmap_style.applied");
    }


    public List getKeies() {
        return defaultResourceBundle.getKeys2();
    }

    /**
     * デフォルトの実数値を返します。
     * @param name キー
     * @return デフォルトの実数値
     */
    public double getDefaultDouble(String name) {
        return parseDouble(getDefaultValue(name));
    }

    /**
     * 既存のインスタンスを保持
     */
    private static MindMapProperty prop;

    static {
        // Built during class initialization, so every getInstance call returns this one object.
        prop = new MindMapProperty();
    }

    /**
     * MindMapPropertyのインスタンスを呼び出す
     *
     * @return MindMapProperty
     */
    public static MindMapProperty getInstance() {
        return prop;
    }

    public String getTemplateName(String name) {
        return getDefaultString(name + ".name");
    }

    public String getTemlateLabel(String name) {
        return getDefaultString(name + ".name.label");
    }

    public void store(String storeFileName) {
        // A null argument writes back to the file chosen by the constructor. Write failures are
        // ignored.
        String fn = storeFileName != null ? storeFileName : fileName;
        try {
            store(new FileOutputStream(fn), null);
        } catch(Exception ex) {
            ;
        }
    }

    public String[] getTemplateItems(String name) {
        return getSubKeys(name + ".items");
    }

    /**
     * hasLoaded is set only after the stream has loaded without an exception.
     */
    public void load(String file) {
        try {
            InputStream s = new FileInputStream(file);
            load(s);
            hasLoaded = true;
        } catch(Exception ex) {
            ;
        }
    }
}
