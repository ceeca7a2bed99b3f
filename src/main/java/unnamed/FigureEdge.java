package unnamed;

import java.awt.Graphics2D;

/**
 * Figure graphics drawing straight onto a Graphics2D (a canvas, a page being printed or an
 * image being exported).
 */
public class FigureEdge extends FigureEdgeContext {

    /**
     * Every drawing call and state change goes straight to this Graphics2D; nothing is buffered.
     */
    public FigureEdge(Graphics2D graphics) {
        super(graphics);
    }
}
