/*
 * Style command for the line arrow type key. It defaults to noarrow and accepts exactly four arrow
 * values.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.ArrowStyleUtil;
import unnamed.HyperlinkHolder;

public class SetLineArrowCommand extends SetStyleValueCommand {

    @Override
    public boolean hasStyleValue(HyperlinkHolder p, String key, String styleValue) {
        // A value matches when it equals the presentation's arrow type. A null value matches only
        // a presentation with no arrow type.
        String v = ArrowStyleUtil.getArrowType(p);
        if (styleValue != null && styleValue.equals(v)) {
            return true;
        } else if (styleValue == null && v == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getStyleKey() {
        return "line.arrow.type";
    }
    
    @Override
    public String getDefaultValue() {
        return "noarrow";
    }

    /**
     * <p>
     * <code>styleValue</code>が適正値かどうかを返します。<br>
     * <p>
     * 矢印の種類: なし/終点側/始点側/両方 のみ有効です。
     *
     * @param styleValue - 矢印の種類: なし/終点側/始点側/両方
     */
    @Override
    public boolean isValidValue(String styleValue) {
        return "noarrow".equals(styleValue)
                || "endarrow".equals(styleValue)
                || "startarrow".equals(styleValue)
                || "botharrow".equals(styleValue);
    }
}
