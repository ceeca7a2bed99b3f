package unnamed;

import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

/**
 * Base of the layouters: holds the diagram whose presentations are laid out.
 */
public class LayouterBase {

    /** レイアウトするダイアグラム */
    public UMindMapDiagram diagram;

    /**
     * @param diagram レイアウトするダイアグラム
     */
    public LayouterBase(UMindMapDiagram diagram) {
        // Stored as given, without a null check.
        this.diagram = diagram;
    }
}
