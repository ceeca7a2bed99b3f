/*
 * Supplies the model currently selected in the model editor as the mind map to restyle; a
 * non-mind-map selection fails the cast and is reported by execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.ModelEditorUtils;

public class ApplyTemplateFromPrjCommand extends ApplyMindmapTemplateCommand {

    public UMindMapDiagram getDiagram() {
        return (UMindMapDiagram) ModelEditorUtils.getInstance()
                    .getCurrentModel();
    }

}
