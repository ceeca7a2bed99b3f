package unnamed;

import java.awt.geom.AffineTransform;

/**
 * <p>Abstract Painter.<p>
 * Painter protocol requires objects to draw using the specified
 * FigureEdgeContext object.  Hidden initialization and cleanup
 * functionality is provided.
 */
public abstract class Painter {
    public AffineTransform savedTransform = null;
    public static final AffineTransform IDENTITY = new AffineTransform();

    /**
     * Call before changing the transform and pair with restoreTransform.
     */
    public void saveTransform(FigureEdgeContext g2) {
        savedTransform = g2.getTransform();
    }

    /**
     * Restores whatever the last save stored, which is null if none was made.
     */
    public void restoreTransform(FigureEdgeContext g2) {
        g2.setTransform(savedTransform);
    }

    /**
     * Discards the current transform and sets the shared identity instance.
     */
    public static void applyIdentity(FigureEdgeContext g2) {
        g2.setTransform(IDENTITY);
    }

    public abstract void paint(FigureEdgeContext g2);

}
