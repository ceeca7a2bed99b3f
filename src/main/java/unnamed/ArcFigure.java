/*
 * Figure whose geometry lives in an Arc2d: width, height, start angle and extent are read from the
 * arc and written to it, and each of those setters then calls updateBounds. The superclass holds
 * the location, and each setLocation call pushes it into the arc's frame. getPoints reports the
 * four corners of the bounding box in one reused array. intersects hit-tests against that box,
 * using either its four edges or its whole area depending on frameOnly.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Arc2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Shape;

public class ArcFigure extends ShapeFigure {
    
    public Arc2d arc;
    
    private Pnt2d[] corners;
    
    public ArcFigure() {
        this(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0);
        this.arc = new Arc2d();
    }
    
    public ArcFigure(
            double x,
            double y,
            double w,
            double h,
            double start,
            double extent,
            int type) {
        // The superclass version is called explicitly because this.arc is still null here, and the
        // overriding setLocation would dereference it.
        super.setLocation(x, y);
        setType(type);
        this.arc = new Arc2d(x, y, w, h, start, extent, type);
    }
    
    public void setExtent(double angle) {
        this.arc.extent = angle;
        updateBounds();
    }
    
    public void setStart(double angle) {
        this.arc.start = angle;
        updateBounds();
    }
    
    @Override
    public void setLocation(double x, double y) {
        super.setLocation(x, y);
        // Moves the arc's frame to the new corner and keeps its current width and height.
        this.arc.setFrame(x, y, getWidth(), getHeight());
    }
    
    public double getExtent() {
        return this.arc.extent;
    }
    
    public double getStart() {
        return this.arc.start;
    }
    
    @Override
    public void setWidth(double w) {
        this.arc.width = w;
        updateBounds();
    }
    
    @Override
    public void setHeight(double h) {
        this.arc.height = h;
        updateBounds();
    }
    
    @Override
    public double getWidth() {
        return this.arc.width;
    }
    
    @Override
    public double getHeight() {
        return this.arc.height;
    }
    
    @Override
    public int getHandleCount() {
        return 1;
    }
    
    @Override
    public Shape getShape(int type) {
        return this.arc;
    }
    
    @Override
    public Pnt2d[] getPoints() {
        // The four points are allocated once and overwritten on every call, so callers always get
        // the same array and must not keep it as a snapshot.
        if (this.corners == null) {
            this.corners = new Pnt2d[4];
            this.corners[0] = new Pnt2d();
            this.corners[1] = new Pnt2d();
            this.corners[2] = new Pnt2d();
            this.corners[3] = new Pnt2d();
        }
        
        double w = getWidth();
        double h = getHeight();
        
        // Example: x=10, y=20, w=30, h=40 gives the corners (10,20), (10,60), (40,60), (40,20) in
        // that order.
        this.corners[0].set(x, y);
        this.corners[1].set(x, y + h);
        this.corners[2].set(x + w, y + h);
        this.corners[3].set(x + w, y);
        
        return this.corners;
    }
    
    @Override
    public ShapeFigure copy() {
        // The copy is built with the same arc type as this figure.
        ArcFigure copy = new ArcFigure(x, y, getWidth(), getHeight(),
                getStart(), getExtent(), this.arc.getArcType());
        copy.copyStyle(this);
        return copy;
    }
    
    @Override
    public boolean intersects(Rectangle2d mouseRect) {
        if (this == null) {
            return false;
        }
        
        // 枠線のみで判定する場合
        if (this.frameOnly) {
            double x0 = getX();
            double y0 = getY();
            double x1 = getX() + getWidth();
            double y1 = getY() + getHeight();
            
            if (mouseRect.intersectsLine(x0, y0, x0, y1)) {
                return true;
            }
            if (mouseRect.intersectsLine(x0, y1, x1, y1)) {
                return true;
            }
            if (mouseRect.intersectsLine(x1, y0, x1, y1)) {
                return true;
            }
            if (mouseRect.intersectsLine(x0, y0, x1, y0)) {
                return true;
            }
            return false;
        }
        
        // Otherwise, any overlap with the bounding box counts as a hit.
        Rectangle2d rect = new Rectangle2d(x, y, getWidth(), getHeight());
        if (mouseRect.intersects(rect)) {
            return true;
        }
        return false;
    }
}
