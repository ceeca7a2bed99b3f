/*
 * Sets the "line.width" style value, comparing widths as numbers, accepting non-negative integer
 * strings and defaulting to "1".
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.ArrowStyleUtil;
import unnamed.HyperlinkHolder;

/**
 * 線幅を設定するコマンド。
 */
public class SetMMLineWidthCommand extends SetStyleValueCommand {
	/**
	 * The comparison is numeric, so "01" matches a width of 1; a non-numeric value throws
	 * NumberFormatException from Integer.valueOf.
	 */
	public boolean hasStyleValue(HyperlinkHolder p, String key, String value) {
		int strokeWidth = Integer.valueOf(value).intValue();
		if (ArrowStyleUtil.getLineWidth(p) == strokeWidth) {
			return true;
		}
		return false;		
	}

	public String getStyleKey() {
		return "line.width";
	}

	public String getDefaultValue() {
		return "1";
	}

	/**
	 * Example: "0" and "3" are accepted, while "-1", "1.5" and "" are rejected.
	 */
	public boolean isValidValue(String value) {
		try {
			Integer v = Integer.valueOf(value);
			if (v.intValue() < 0) {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
}
