package JP.co.obnevio.caddies.golf.util;

import java.awt.Color;
import java.util.Properties;

import unnamed.ColorValue;
import unnamed.Paint;

public class GolfProperties extends Properties {

	/**
	 * 機能：プロパティにオブジェクトを入れるメソッド
	 * @param   key     String        キー
	 * @param   value   Object    値(Color,String,double,int,boolean)
	 */
	public void setValue(String key, Object value) {
		// Other types, and null, are silently ignored.
		if (value instanceof Boolean) {
			this.setBoolean(key, ((Boolean) value).booleanValue());
		} else if (value instanceof Color) {
			this.setColor(key, (Color) value);
		} else if (value instanceof Integer) {
			this.setInt(key, ((Integer) value).intValue());
		} else if (value instanceof String) {
			this.setString(key, (String) value);
		} else if (value instanceof Double) {
			this.setDouble(key, ((Double) value).doubleValue());
		}
	}

	/**
	 * String型の値をプロパティから取得するメソッド
	 * @param key String－記述項目に対応したプロパティキー
	 * @return    String－記述内容
	 */
	public String getString(String key) {
		// Null when the key is absent.
		return this.getProperty(key);
	}

	/**
	 * String型の設定値をプロパティに保存するメソッド
	 * @param key   String－記述項目に対応したプロパティキー
	 * @param value String－記述内容
	 */
	public void setString(String key, String value) {
		// Properties rejects null values, so null is skipped and any old value stays.
		if (value == null) {
			return;
		}
		this.setProperty(key, value);
	}

	/**
	 * Color型の設定値をプロパティから取得するメソッド
	 * @param key String－記述項目に対応したプロパティキー
	 * @return    Color－記述内容
	 */
	public Paint getColor(String key) {
		// A missing key gives null, since decoding it fails.
		return this.toColor(this.getProperty(key));
	}

	/**
	 * Stringをカラーに変換した値を返却するメソッド
	 * @param value String型の値
	 * @return 色．変換エラーの場合はnull
	 */
	public Paint toColor(String value) {
		ColorValue color = null;
		try {
			// Any decode failure, null input included, leaves the result null.
			color = new ColorValue(Color.decode(value));
		} catch (Exception ex) {
			//単に色の取得失敗(null)のみ
		}
		return color;
	}

	/**
	 * Color型の設定値をプロパティに保存するメソッド
	 * 変換はStringで保持するように，いったん16進数に変換後，保持
	 * @param key   String－記述項目に対応したプロパティキー
	 * @param value Color－記述内容
	 */
	public void setColor(String key, Color value) {
		if (value == null)
			return;

		// For example red 255, green 8, blue 0 gives "#FF0800", which toColor decodes back.
		this.setProperty(key, "#" + GolfProperties.toHexStringForRGB(value
				.getRed())
				+ GolfProperties.toHexStringForRGB(value.getGreen())
				+ GolfProperties.toHexStringForRGB(value.getBlue()));
	}

	/**
	 * 16進数で結果を返す
	 * 2桁じゃない場合は，1桁なので，2桁に強制変換
	 * @param value int値
	 * @return 16進数
	 */
	public static String toHexStringForRGB(int value) {
		String currentStr = Integer.toHexString(value);
		// Pads only a single digit, so values are expected in 0 to 255; 10 gives "0A".
		if (currentStr.length() == 1) {
			currentStr = "0" + currentStr;
		}
		return currentStr.toUpperCase();
	}

	/**
	 * int型の値をプロパティから取得するメソッド
	 * @param key String－記述項目に対応したプロパティキー
	 * @return    int－記述内容
	 */
	public int getInt(String key) {
		String result = this.getProperty(key);
		return this.parseInt(result);
	}

	/**
	 * int型の値を変換して返すメソッド
	 * @param value String型の値
	 * @return int型の数値．変換エラーの場合は-1を返却
	 */
	public int parseInt(String value) {
		// A stored -1 cannot be told apart from a missing or non-numeric value.
		int result = -1;
		try {
			result = Integer.parseInt(value);
		} catch (Exception ex) {
			//値がない場合でも-1のみ
		}
		return result;
	}

	/**
	 * double型に変換するメソッド
	 * @param value 変換値
	 * @return double型の数値．変換エラーの場合は-1を返却
	 */
	public double parseDouble(String value) {
		// As with parseInt, -1 also means missing or unparsable.
		double result = -1;
		try {
			result = Double.parseDouble(value);
		} catch (Exception ex) {
			//値がない場合でも-1のみ
		}
		return result;
	}

	/**
	 * int型の設定値をプロパティに保存するメソッド
	 * @param key   String－記述項目に対応したプロパティキー
	 * @param value int－記述内容
	 */
	public void setInt(String key, int value) {
		this.setProperty(key, Integer.toString(value));
	}

	/**
	 * double型の設定値をプロパティに保存するメソッド
	 * @param key   String－記述項目に対応したプロパティキー
	 * @param value double－記述内容
	 */
	public void setDouble(String key, double value) {
		// Double.toString may use exponent form such as "1.0E-5", which parseDouble reads back.
		this.setProperty(key, Double.toString(value));
	}

	/**
	 * boolean型の値をプロパティから取得するメソッド
	 * @param key String－記述項目に対応したプロパティキー
	 * @return    boolean－記述内容
	 */
	public boolean getBoolean(String key) {
		String value = this.getProperty(key);
		return this.toBoolean(value);
	}

	/**
	 * Boolean型の値を変換して返すメソッド
	 * @param value String型の値
	 * @return boolean型の数値．変換エラーの場合falseを返却
	 */
	public boolean toBoolean(String value) {
		boolean result = false;
		try {
			// Boolean.valueOf does not throw; anything but "true" in any case, null included,
			// gives false.
			result = Boolean.valueOf(value).booleanValue();
		} catch (Exception ex) {
			//no work
		}
		return result;
	}

	/**
	 * boolean型の設定値をプロパティに保存するメソッド
	 * @param key   String－記述項目に対応したプロパティキー
	 * @param value boolean－記述内容
	 */
	public void setBoolean(String key, boolean value) {
		this.setProperty(key, Boolean.toString(value));
	}

}
