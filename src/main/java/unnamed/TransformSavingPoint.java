package unnamed;

import java.awt.geom.AffineTransform;

/**
 * Point that can keep the transform of a FigureEdgeContext while drawing relative to it.
 * saveState and restoreState are called in pairs around the drawing.
 */
public abstract class TransformSavingPoint {

    /**
     * The transform taken by saveState, or null before it was called.
     */
    private AffineTransform savedTransform = null;

    /**
     * Keeps the current transform of the given context.
     */
    public void saveState(FigureEdgeContext graphics) {
        // A second saveState before restoreState replaces the kept transform, so pairs on one
        // point cannot be nested.
        savedTransform = graphics.getTransform();
    }

    /**
     * Puts back the transform kept by saveState.
     */
    public void restoreState(FigureEdgeContext graphics) {
        // Before any saveState this passes null to the context.
        graphics.setTransform(savedTransform);
    }
}
