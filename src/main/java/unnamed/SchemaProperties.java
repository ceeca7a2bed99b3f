/*
 * Holds a schema specification as properties loaded from a file, with a ResourceBundle as the
 * fallback source. Each item is described by keys made of a tag plus one of the suffix constants,
 * read through getValue, which tries the loaded properties first and then the bundle. load, store,
 * reload and restoreDefaultFormat move the properties between memory and propertyFilePath,
 * swallowing I/O errors. Static helpers map a type to its data type and a data type to its UI
 * type.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.util.GolfProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * スキーマ仕様定義
 */
public class SchemaProperties extends GolfProperties{

	public static final String SUFFIX_TAG     = ".tag";
	public static final String SUFFIX_KEY     = ".key";
	public static final String SUFFIX_LABEL   = ".label";
	public static final String SUFFIX_NAME    = ".name";
	public static final String SUFFIX_UI_TYPE = ".ui_type";
	public static final String SUFFIX_DATA_TYPE = ".data_type";
	public static final String SUFFIX_EDITABLE = ".editable";
	public static final String SUFFIX_ITEMS    = ".items";
	public static final String SUFFIX_DESCRIPTION = ".description";
	public static final String SUFFIX_WIDTH = ".width";
	public static final String SUFFIX_IS_SHOW_VERTICAL = ".is_show_vertical_name";
	public static final String SUFFIX_ELEMENT_INDEX = ".element_index";
	public static final String SUFFIX_COLUMN_HEADER_NAME = ".column_header_name";
	public static final String SUFFIX_GROUP = ".group";
	public static final String SUFFIX_VISIBLE = ".visible";
	public static final String SUFFIX_LINE_NUMBER_ENABLE = ".line_number_enable";
	public static final String SUFFIX_LINE_NUMBER_LABEL  = ".line_number_label";
	public static final String SUFFIX_LINE_NUMBER_WIDTH  = ".line_number_width";
	public static final String SUFFIX_TYPE  = ".type";
	public static final String SUFFIX_CHOICE_ITEMS  = ".choice_items";

	public static final String DATA_TYPE_STRING   = "string";
	public static final String DATA_TYPE_TEXT     = "text";
	public static final String DATA_TYPE_MULTI_LINE_TEXT = "multiline";
	public static final String DATA_TYPE_CHOICE   = "choice";
	public static final String DATA_TYPE_BOOLEAN  = "boolean";
	public static final String DATA_TYPE_GROUP    = "group";

	public static final String UI_TYPE_TEXT_FIELD = "text_field";
	public static final String UI_TYPE_TEXT_AREA  = "text_area";
	public static final String UI_TYPE_COMBOBOX   = "combobox";
	public static final String UI_TYPE_CHECKBOX   = "checkbox";
	public static final String UI_TYPE_CHECK      = "check";

	public ResourceBundle resourceBundle;
	public String propertyFilePath;
    /**
     * Becomes true only after load finishes reading a file; reload resets it before trying again.
     */
    private boolean hasLoaded = false;
    
	/**
     * スキーマ設定ファイルとそのリソースバンドルを取得する。
     * @param name ファイル名
     * @return リソースバンドル
	 */
	public ResourceBundle getResourceBundle(String name) {
		try{
			// On any failure the previous bundle is kept and returned, which is null if none was
			// ever loaded.
			resourceBundle = ResourceBundle.getBundle(name, Locale.getDefault());
		}catch(Exception ex){	};
		return resourceBundle;
	}
	
	/**
	 * 現在のリソースバンドルを読み込み直す。
	 */
	public void reload() {
		hasLoaded = false;
		load(propertyFilePath);
	}

	/**
	 * プロパティファイルを削除して、デフォルトの仕様に戻す。
	 */
	public void restoreDefaultFormat()  {
		// A failed deletion is ignored. After clear, reload opens the same path, which then
		// normally fails, leaving hasLoaded false.
		try{
			(new File(propertyFilePath)).delete();
		}catch(Exception ex) {	}
		clear();
		reload();
	}

	/**
	 * 対象のプロパティファイルからプロパティをロードする。
	 * @param filePath
	 */
	public void load(String filePath) {
		try{
			// Any exception, including a missing file, is swallowed and leaves hasLoaded as it
			// was.
			FileInputStream fi = new FileInputStream(filePath);
			load(fi);
			fi.close();
			hasLoaded = true;
		}catch(Exception ex) { }
	}

	/**
	 * 対象のプロパティファイルにプロパティを保存する。
	 * @param filePath
	 */
	public void store(String filePath) {
		// A null path writes back to propertyFilePath; write errors are swallowed.
		if(filePath == null)    filePath = propertyFilePath;
		try{
			FileOutputStream fo = new FileOutputStream(filePath);
			store(fo, null);
			fo.close();
		}catch(Exception e) { }
	}
	
	/**
	 * A non-null value from the properties wins; otherwise the bundle is asked. A key missing
	 * there throws MissingResourceException, which makes the result null, and a null value becomes
	 * an empty string.
	 */
	public String getValue(String key) {
		String value = null;
		String msg =  null;
		try {
			// プロパティファイル
			msg = this.getString(key);
			if (msg != null) {
				value = msg;
			} else {
				// リソースバンドル
				msg = resourceBundle.getString(key);
				value = msg;
			}
		} catch (MissingResourceException ex) {
			return null;
		}
		return (value == null) ? "" : value;
	}

	/**
	 * プロパティファイルのパスを取得する。
	 * @return プロパティファイルのパス
	 */
	public String getPropertyFilePath() {
		return propertyFilePath;
	}

	/**
	 * 各エンティティ種
	 */
	public String getKey(String tag) {
		// Each accessor reads the tag plus a suffix, so getLabel("item") looks up item.label.
		// isVisible and isEditable hand the raw value, which may be null, to toBoolean.
		return getValue(tag + SUFFIX_KEY);
	}
	public String getLabel(String tag) {
		return getValue(tag + SUFFIX_LABEL);
	}
	public String getType(String tag) {
		return getValue(tag + SUFFIX_TYPE);
	}
	public String getDescription(String tag) {
		return getValue(tag + SUFFIX_DESCRIPTION);
	}
	public String getUIType(String tag) {
		return getValue(tag + SUFFIX_UI_TYPE);
	}
	public String getWidth(String tag) {
		return getValue(tag + SUFFIX_WIDTH);
	}
	public boolean isVisible(String tag) {
		return toBoolean(getValue(tag + SUFFIX_VISIBLE));
	}
	public boolean isEditable(String tag) {
		return toBoolean(getValue(tag + SUFFIX_EDITABLE));
	}
	public String getDataType(String tag) {
		return getValue(tag + SUFFIX_DATA_TYPE);
	}

	/**
	 * データ型の種別からデータ型を取得する。
	 * @param type 種別
	 * @return データ型
	 */
	public static String getDataTypeByType(String type) {
		String dataType = "";
		// text and multiline share the string data type; any other type, such as choice, comes
		// back unchanged.
		if (type.equals(DATA_TYPE_TEXT) || type.equals(DATA_TYPE_MULTI_LINE_TEXT)) {
			
			// 文字データ型とテキストエリアは同じデータ型で取り扱う
			dataType = DATA_TYPE_STRING;
		} else {
			dataType = type;
		}
		return dataType;
	}
    
    /**
     * データ型からUIタイプを取得する。
     * @param dataType
     * @return UIタイプ
     */
    public static String getUITypeByDataType(String dataType) {
        String type = "";
        // Only text, multiline, boolean and choice have a UI type. Any other data type, string and
        // group included, gives an empty string.
        if (dataType.equals(DATA_TYPE_TEXT)) {
            type = UI_TYPE_TEXT_FIELD;
        } else if (dataType.equals(DATA_TYPE_MULTI_LINE_TEXT)) {
            type = UI_TYPE_TEXT_AREA;
        } else if (dataType.equals(DATA_TYPE_BOOLEAN)) {
            type = UI_TYPE_CHECKBOX;
        } else if (dataType.equals(DATA_TYPE_CHOICE)) {
            type = UI_TYPE_COMBOBOX;
        }
        return type;
    }

}
