package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

/**
 * A rectangular figure that holds other figures. Its frame is a BoxFigure kept behind the other
 * children; the geometry and the line and fill style are those of the frame.
 */
public class ContainerFigure extends ExtensionPointFigure {

    public BoxFigure frame;

    public ContainerFigure() {
        // The frame is created and added first, so the delegating setters below always have a
        // target.
        frame = new BoxFigure();
        frame.setLayer(Integer.MAX_VALUE);
        addChild(frame);
        addFigureListener(frame);
    }

    public ContainerFigure(double x, double y, double w, double h) {
        this();
        // this() runs first, so the frame exists before its bounds are set.
        frame.setBounds(x, y, w, h);
    }

    public void setBounds(double x, double y, double w, double h) {
        // Geometry lives only on the frame; the container's own inherited bounds are not set here.
        frame.setBounds(x, y, w, h);
    }

    public void setLocation(double x, double y) {
        frame.setLocation(x, y);
    }

    public void setPosition(double x, double y) {
        frame.setLocation(x, y);
    }

    public Pnt2d getLocation() {
        return frame.getLocation();
    }

    public void setWidth(double w) {
        frame.setWidth(w);
    }

    public void setHeight(double h) {
        frame.setHeight(h);
    }

    public double getX() {
        return frame.getX();
    }

    public double getY() {
        return frame.getY();
    }

    public double getWidth() {
        return frame.getWidth();
    }

    /**
     * The frame draws the container's handles, so it takes the container's handle flag (0x1).
     */
    public void setFlags(int flags) {
        super.setFlags(flags);
        // Only bit 0x1 reaches the frame: flags 9 (1 | 8) give it 1, and flags 8 give it 0.
        frame.setFlags(flags & 0x1);
    }

    /**
     * With that flag an area selection (a drag, Select All) takes the frame too, so the frame
     * stands for the container's presentation as the container does.
     */
    public void setPresentationRef(Object ref) {
        super.setPresentationRef(ref);
        frame.setPresentationRef(ref);
    }

    public void setOwner(Object owner) {
        super.setOwner(owner);
        frame.setOwner(owner);
    }

    /**
     * The handles of the container are those of its frame.
     */
    public Pnt2d[] getHandlePoints() {
        return frame.getHandlePoints();
    }

    public double getHeight() {
        return frame.getHeight();
    }

    public void setLineStyle(int style) {
        frame.setLineStyle(style);
    }

    public void setLineWidth(float width) {
        frame.setLineWidth(width);
    }

    public void setFillColor(Paint paint) {
        frame.setFillColor(paint);
    }

    public void setLineColor(Paint paint) {
        frame.setLineColor(paint);
    }

    public void setStartPointIndex(int index) {
        frame.setStartPointIndex(index);
    }

    public void setEndPointIndex(int index) {
        frame.setEndPointIndex(index);
    }

    public void setFillStyle(int style) {
        frame.setFillStyle(style);
    }

    public void setFillEnabled(boolean fillEnabled) {
        frame.setFillEnabled(fillEnabled);
    }

    public void setHandleStyle(int style) {
        frame.setHandleStyle(style);
    }

    public void setHandleSize(int size) {
        frame.setHandleSize(size);
    }

    public void setCornerRadius(double radius) {
        frame.setCornerRadius(radius);
    }

    public void setFilled(boolean filled) {
        super.setFilled(filled);
        frame.setFilled(filled);
    }

    /**
     * A transparent container paints no inside.
     */
    public void setTransparent(boolean transparent) {
        // Only the frame's fill switch changes; the filled state set by setFilled stays as it was.
        frame.setFillEnabled(!transparent);
    }

    public void setBorderVisible(boolean borderVisible) {
        frame.setShapeVisible(borderVisible);
    }

    public boolean intersects(Rectangle2d rect) {
        // A hit on the frame counts, as does a hit on anything the inherited test covers.
        return frame.intersects(rect) || super.intersects(rect);
    }

    public Rectangle2d getBounds() {
        // The bounds are the frame's alone, so children reaching past it are not included.
        return frame.getBounds();
    }
}
