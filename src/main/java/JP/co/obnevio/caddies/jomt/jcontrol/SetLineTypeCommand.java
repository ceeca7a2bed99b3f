/*
 * Style command for the line type key. It defaults to line and accepts only line, dash1 and dash2.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.ArrowStyleUtil;
import unnamed.HyperlinkHolder;

/**
 *
 * 線種をセットするコマンド
 *
 */
public class SetLineTypeCommand extends SetStyleValueCommand {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasStyleValue(HyperlinkHolder p, String key, String styleValue) {
        String v = ArrowStyleUtil.getLineType(p);
        // A value matches when it equals the presentation's line type, and null on both sides also
        // counts as a match.
        if (styleValue != null && styleValue.equals(v)) {
            return true;
        } else if (styleValue == null && v == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStyleKey() {
        return "line.type";
    }

    @Override
    public String getDefaultValue() {
        return "line";
    }
    
    @Override
    public boolean isValidValue(String styleValue) {
        return "line".equals(styleValue)
                || "dash1".equals(styleValue)
                || "dash2".equals(styleValue);
    }
}
