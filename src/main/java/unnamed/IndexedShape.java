package unnamed;

/**
 * A small square handle drawn at one of the points of a figure; index tells which point.
 */
public class IndexedShape extends BoxFigure {

    /**
     * zOrder of handle children; Figure removes and rebuilds the children marked with it.
     */
    public static final int DEFAULT_A = -1;

    /**
     * zOrder of arrowhead children of a line.
     */
    public static final int DEFAULT_KIND = -2;

    public static final double SIZE = 6.0;

    public int index;

    public IndexedShape(double x, double y, int index) {
        super(x, y, SIZE, SIZE);
        this.index = index;
        // Marked as a handle, so Figure removes and rebuilds it together with the other handles.
        this.zOrder = DEFAULT_A;
        // A handle follows its point; dragging neither moves nor resizes it.
        setMovable(false);
        setResizable(false);
    }

    public int getIndex() {
        return index;
    }

    public ShapeFigure copy() {
        // The copy keeps the point index and style of this handle.
        IndexedShape copy = new IndexedShape(rect.x, rect.y, index);
        copy.copyStyle(this);
        return copy;
    }
}
