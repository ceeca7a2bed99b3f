/*
 * Sets the shape of non-root mind-map topics to "line" or "rounded_rectangle", with the latter as
 * the default, and reselects the affected topics afterwards.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;

import java.util.Iterator;
import java.util.List;

import unnamed.DiagramEditorView;
import unnamed.HyperlinkHolder;

/**
 * ノード種類を設定するコマンド。
 */
public class SetMMTopicStyleCommand extends SetMMStyleCommand {

	public String getDefaultValue() {
		return "rounded_rectangle";
	}
	
	public boolean isValidValue(String value) {
		return "line".equals(value) || "rounded_rectangle".equals(value);
	}
	
    public boolean isApplicable(HyperlinkHolder p, String value) {
        // The instanceof test comes first, so by short-circuit the isRoot cast only runs on
        // topics.
        return (p instanceof IMMTopicPresentation) && super.isApplicable(p, value) && (! ((IMMTopicPresentation)p).isRoot());
    }

	/**
	 * Each topic in selects is reselected in the editor; other elements in the list are not.
	 */
	public void afterApply(DiagramEditorView editor, List selects) {
		for (Iterator it = selects.iterator(); it.hasNext();) {
			HyperlinkHolder p = (HyperlinkHolder)it.next();
			if (p instanceof IMMTopicPresentation) {
				editor.selectPresentation((IMMTopicPresentation)p);
			}
		}
    }
}
