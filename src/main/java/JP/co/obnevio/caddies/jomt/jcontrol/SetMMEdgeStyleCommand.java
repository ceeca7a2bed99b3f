/*
 * Sets the shape style of mind-map edges through the shared flow of SetMMStyleCommand, accepting
 * four curve styles and defaulting to sharpBezier.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;

import unnamed.HyperlinkHolder;

/**
 * エッジ形状を設定するコマンド。
 */
public class SetMMEdgeStyleCommand extends SetMMStyleCommand {

	public String getDefaultValue() {
		return "sharpBezier";
	}
	
	/**
	 * The constant comes first in each comparison, so a null value yields false.
	 */
	public boolean isValidValue(String value) {
		return "bezier".equals(value) ||
				"linear".equals(value) ||
				"sharpBezier".equals(value) ||
				"sharpLinear".equals(value);
	}
	
    /**
     * The value is ignored here; only the presentation type decides.
     */
    public boolean isApplicable(HyperlinkHolder p, String value) {
        return (p instanceof IMMEdgePresentation);
    }
}
