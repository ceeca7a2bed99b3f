package unnamed;

/**
 * Point with public double coordinates.
 */
public class DoublePoint extends Point2 {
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
     * Hands this point's coordinates to the given FigureEdgeContext.
     */
    public void copyTo(FigureEdgeContext graphics2) {
        graphics2.addPoint(x, y);
    }
}
