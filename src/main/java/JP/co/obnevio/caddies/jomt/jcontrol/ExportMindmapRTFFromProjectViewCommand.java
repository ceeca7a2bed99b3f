/*
 * Runs the parent's mindmap RTF export on the model currently selected in the project view rather
 * than on the active editor's diagram, and yields null when that model isn't a mindmap.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.ModelEditorUtils;

/**
 * プロジェクトビューで選択されたマインドマップをRTFに変換
 */
public class ExportMindmapRTFFromProjectViewCommand extends
		ExportMindmapRTFCommand {
	/**
	 * {@inheritDoc}
	 */
	public UMindMapDiagram getMindMapDiagram() {
		UModelElement element = ModelEditorUtils.getInstance()
				.getCurrentModel();
		if (element instanceof UMindMapDiagram) {
			return (UMindMapDiagram) element;
		} else {
			return null;
		}
	}
}
