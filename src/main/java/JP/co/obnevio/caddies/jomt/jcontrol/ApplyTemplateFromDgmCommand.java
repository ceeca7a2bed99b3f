/*
 * Supplies the active editor's diagram as the mind map to restyle; if it is not a mind map, the
 * cast's ClassCastException is reported by execute's outer catch.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.AppContext;

public class ApplyTemplateFromDgmCommand extends ApplyMindmapTemplateCommand {

    public UMindMapDiagram getDiagram() {
        return (UMindMapDiagram) AppContext.sessionManager
                .getActiveDiagramEditor().getDiagram2();
    }

}
