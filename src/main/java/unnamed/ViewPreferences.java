package unnamed;

import JP.co.obnevio.caddies.golf.util.GolfProperties;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.MissingResourceException;

/**
 * ユーザー設定を保持するクラスです。
 * 設定値は作業ディレクトリのエディション別ファイル (Jude.properties, JudeT.properties, ...) から
 * 読み込み、値がないキーはリソースバンドルのデフォルト値を返します。
 */
public class ViewPreferences extends GolfProperties {

    /**
     * デフォルト値を持つリソースバンドルです。
     */
    private ConfigProperties defaultResourceBundle;

    /**
     * 読み込み/保存ファイル名です。
     */
    public String fileName = null;

    /**
     * 設定値の変更をリスナーに通知します。
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * コンストラクタ。エディション別の設定ファイルを読み込みます。
     * ファイルがない、または読めない場合はデフォルト値のみになります。
     */
    public ViewPreferences() {
        // ResourceManager is initialised before any of its getters below are used.
        ResourceManager.initialize();
        defaultResourceBundle = ResourceManager.getInstance();
        String edition = ResourceManager.getEdition();
        // The "J" edition uses Jude.properties, the others JudeT.properties, JudeP.properties...
        String name = edition.equals("J") ? "Jude.properties" : "Jude" + edition + ".properties";
        fileName = ResourceManager.getConfigDirectory() + File.separator + name;
        // Any failure is swallowed, including a missing file. The properties then stay empty, and
        // every lookup falls back to the resource bundle.
        try {
            InputStream s = new FileInputStream(fileName);
            load(s);
            s.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * 値を設定し、変更をリスナーに通知します。
     */
    public synchronized Object setProperty(String key, String value) {
        // super.setProperty returns the previous value, or null for a new key.
        Object old = super.setProperty(key, value);
        // PropertyChangeSupport sends no event when the old and new values are equal and non-null.
        // Listeners run while the lock on this object is held.
        changeSupport.firePropertyChange(key, old, value);
        return old;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * 設定ファイルに保存します。書き込みの失敗は無視します。
     */
    public void store() {
        // A failed write is dropped silently, so the changes then live only in memory.
        try {
            OutputStream s = new FileOutputStream(fileName);
            store(s, null);
            s.close();
        } catch (Exception ex) {
        }
    }

    /**
     * デフォルト値を取得します。設定ファイルの値を優先し、なければリソースバンドルの値を返します。
     *
     * @param key キー
     * @return デフォルト値。どちらにもない場合は null
     */
    public String getDefaultValue(String key) {
        // A value from the settings file always wins over the bundle default.
        String str = getString(key);
        if (str != null) {
            return str;
        }
        try {
            // A key the bundle lacks ends in null instead of the exception.
            return defaultResourceBundle.getString(key);
        } catch (MissingResourceException ignore) {
        }
        return null;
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
     * @param key キー
     * @return デフォルトの数値
     */
    public int getDefaultInt(String key) {
        return parseInt(getDefaultValue(key));
    }

    public String getStringWithDefault(String key) {
        return getDefaultValue(key);
    }

    public boolean getBooleanWithDefault(String key) {
        return toBoolean(getDefaultValue(key));
    }

    public int getIntWithDefault(String key) {
        return parseInt(getDefaultValue(key));
    }

    public double getDoubleWithDefault(String key) {
        return parseDouble(getDefaultValue(key));
    }

    public Paint getColorWithDefault(String key) {
        return toColor(getDefaultValue(key));
    }

    /**
     * ステレオタイプに設定された色を返します。キーは "uml.color.stereotype." + ステレオタイプ名です。
     * @param stereotype ステレオタイプ名
     * @return 色。設定がない場合は null
     */
    public Paint getStereotypeColor(String stereotype) {
        // For example, stereotype "entity" reads "uml.color.stereotype.entity".
        return toColor(getDefaultValue("uml.color.stereotype." + stereotype));
    }

    /**
     * The stereotype colour settings, in a dialog over the frame of the key.
     */
    public ColumnSettings createColumnSettings(ElementKey key) {
        // The key's component must be a JFrame.
        return new StereotypeColorDialog((javax.swing.JFrame) key.getComponent());
    }

    /**
     * ラベルを取得します。
     * @param key キー
     * @return キーに ".label" を付けた値
     */
    public String getLabel(String key) {
        // For example, key "a.b" reads "a.b.label".
        return getDefaultString(key + ".label");
    }

    /**
     * 与えられたキーのサブキーを返します。
     * @param key キー
     * @return サブキー。存在していない場合、長さ0の配列
     */
    public String[] getSubKeys(String key) {
        String value = getDefaultString(key);
        if (value != null) {
            // An absent key gives an empty array, never null.
            return ColorParser.splitWords(value);
        }
        return new String[] {};
    }
}
