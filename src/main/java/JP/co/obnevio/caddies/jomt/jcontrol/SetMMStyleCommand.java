/*
 * Base for mind-map shape commands: values are stored under the "shape" key, a presentation counts
 * as already styled when its shape style equals the requested one, and layout is started before
 * styles are applied.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.List;

import unnamed.DiagramEditorView;
import unnamed.HyperlinkHolder;
import unnamed.MMTopicUtil;

/**
 * ノード形状、エッジ形状などを設定するコマンド。
 */
public abstract class SetMMStyleCommand extends SetStyleValueCommand {

	/**
	 * Two nulls count as a match, while a non-null value against a null current style does not,
	 * e.g. "line" against null gives false.
	 */
	public boolean hasStyleValue(HyperlinkHolder p, String key, String value) {
		String currentValue = MMTopicUtil.getShapeStyle(p);
		if (value != null && value.equals(currentValue)) {
			return true;
		}
		if (value == null && currentValue == null) {
			return true;
		}
		return false;
	}

	public String getStyleKey() {
		return "shape";
	}
	
	/**
	 * The editor's diagram is cast to UMindMapDiagram; a null editor skips layout.
	 */
	public void beforeApply(DiagramEditorView editor) {
		if (editor != null) {
			UDiagram d = editor.getDiagram2();
			((UMindMapDiagram)d).startLayout();
		}
	}
	
	/**
	 * Empty hook; SetMMTopicStyleCommand overrides it to reselect topics.
	 */
	public void afterApply(DiagramEditorView editor, List selects) {
		
	}
}
