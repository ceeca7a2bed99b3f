/*
 * Style command that writes the "shape" key on text presentations, accepting "border_rect" or
 * "border_none" and falling back to "border_none". After the commit, each changed text
 * presentation is selected again in the view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;

import java.util.Iterator;
import java.util.List;

import unnamed.ArrowStyleUtil;
import unnamed.DiagramEditorView;
import unnamed.HyperlinkHolder;

public class SetTextStyleCommand extends SetStyleValueCommand {

    public String getDefaultValue() {
        return "border_none";
    }

    public boolean isValidValue(String value) {
        return "border_rect".equals(value) ||
               "border_none".equals(value);
    }

    /**
     * Two nulls count as equal. With value "border_rect" and current "border_rect", the target is
     * skipped; with current null and value "border_none", the style is applied.
     */
    public boolean hasStyleValue(HyperlinkHolder target, String key, String value) {
        // The current value of the key comes from ArrowStyleUtil for the target.
        String currentValue = ArrowStyleUtil.getStyleValue(target, key);
        if (value != null && value.equals(currentValue)) {
            return true;
        } else if (value == null && currentValue == null) {
            return true;
        }
        return false;
    }

    public String getStyleKey() {
        return "shape";
    }

    /**
     * Overrides the base isSupportedStyleKey check: only TextPresentation instances qualify,
     * whatever the key.
     */
    public boolean isApplicable(HyperlinkHolder target, String key) {
        return target instanceof TextPresentation;
    }

    public void afterApply(DiagramEditorView view, List targetList) {
        for (Iterator i = targetList.iterator(); i.hasNext();) {
            HyperlinkHolder t = (HyperlinkHolder)i.next();
            if (t instanceof ITextPresentation) {
                // Reselects each changed text after commit; view is null if targets were set
                // beforehand.
                view.selectPresentation((ITextPresentation)t);
            }
        }
    }
}
