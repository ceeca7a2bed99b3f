package unnamed;

/**
 * Point with public double coordinates.
 */
public class DoublePoint extends TransformSavingPoint {
    public double x;
    public double y;

    public DoublePoint() {
        this(0.0, 0.0);
    }

    public DoublePoint(double dx, double dy) {
        setLocation(dx, dy);
    }

    public void setLocation(double dx, double dy) {
        x = dx;
        y = dy;
    }

    /**
     * Moves the origin of the given FigureEdgeContext to this point.
     */
    public void copyTo(FigureEdgeContext graphics2) {
        graphics2.translate(x, y);
    }
}
