/*
 * Collects the settings of one link between two diagram figures and writes them into a binary
 * relation presentation. Each end is kept as a pair of fractions of its figure's width and height.
 * These are set either directly, clamped to 0..1, or from an absolute point converted against the
 * figure's location and size. Bend points are appended in order, and applyPresentation copies both
 * ends and all points across. The matching figure must be set before any FromPoint or FromCoords
 * setter runs.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

import java.util.ArrayList;
import java.util.List;

public class LinkEditor extends Presentation {
    // Fields
    private DiagramNode sourceFigure;
    private DiagramNode targetFigure;
    /**
     * Fractions of the figure's width and height, counted from its getLocation point; every setter
     * keeps them within 0..1.
     */
    private double sourceX;
    private double sourceY;
    private double targetX;
    private double targetY;
    /**
     * Bend points in insertion order; applyPresentation passes them on in this same order.
     */
    private List points = new ArrayList();
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int index;
    
    // Constructor
    public LinkEditor() {
        // 0.5 on both axes puts each end in the middle of its figure until a setter changes it.
        targetX = 0.5;
        sourceX = 0.5;
        targetY = 0.5;
        sourceY = 0.5;
    }
    
    // Methods
    public void addPoint(Pnt2d point) {
        points.add(point);
    }
    
    public void setSourceFigure(DiagramNode figure) {
        sourceFigure = figure;
    }
    
    public void setTargetFigure(DiagramNode figure) {
        targetFigure = figure;
    }
    
    public DiagramNode getSourceFigure() {
        return sourceFigure;
    }
    
    public DiagramNode getTargetFigure() {
        return targetFigure;
    }
    
    /**
     * Each axis is clamped on its own: (-0.2, 1.7) becomes (0.0, 1.0), while (0.3, 0.6) is kept as
     * given.
     */
    public void setSourceRatio(double x, double y) {
        if (x < 0.0) {
            sourceX = 0.0;
        } else if (x > 1.0) {
            sourceX = 1.0;
        } else {
            sourceX = x;
        }
        if (y < 0.0) {
            sourceY = 0.0;
        } else if (y > 1.0) {
            sourceY = 1.0;
        } else {
            sourceY = y;
        }
    }
    
    /**
     * Example: a figure at (100, 50) sized 200 by 100 and the point (150, 200) give sourceX = (150
     * - 100) / 200 = 0.25, and since 200 is past 50 + 100, sourceY = 1.0. Throws
     * NullPointerException if no source figure is set.
     */
    public void setSourceFromPoint(Pnt2d point) {
        double x = point.x;
        double y = point.y;
        Pnt2d origin = sourceFigure.getLocation();
        double width = sourceFigure.getWidth();
        double height = sourceFigure.getHeight();
        // Points on or outside an edge take the edge value directly, so a zero width or height
        // never reaches the division.
        if (x <= origin.x) {
            sourceX = 0.0;
        } else if (x >= origin.x + width) {
            sourceX = 1.0;
        } else {
            double ratio = (x - origin.x) / width;
            sourceX = ratio;
        }
        if (y <= origin.y) {
            sourceY = 0.0;
        } else if (y >= origin.y + height) {
            sourceY = 1.0;
        } else {
            double ratio = (y - origin.y) / height;
            sourceY = ratio;
        }
    }
    
    /**
     * Same conversion as setSourceFromPoint, taking the coordinates as separate values.
     */
    public void setSourceFromCoords(double x, double y) {
        Pnt2d origin = sourceFigure.getLocation();
        double width = sourceFigure.getWidth();
        double height = sourceFigure.getHeight();
        if (x <= origin.x) {
            sourceX = 0.0;
        } else if (x >= origin.x + width) {
            sourceX = 1.0;
        } else {
            double ratio = (x - origin.x) / width;
            sourceX = ratio;
        }
        if (y <= origin.y) {
            sourceY = 0.0;
        } else if (y >= origin.y + height) {
            sourceY = 1.0;
        } else {
            double ratio = (y - origin.y) / height;
            sourceY = ratio;
        }
    }
    
    public void setTargetRatio(double x, double y) {
        if (x < 0.0) {
            targetX = 0.0;
        } else if (x > 1.0) {
            targetX = 1.0;
        } else {
            targetX = x;
        }
        if (y < 0.0) {
            targetY = 0.0;
        } else if (y > 1.0) {
            targetY = 1.0;
        } else {
            targetY = y;
        }
    }
    
    /**
     * Mirrors the source conversion against the target figure, which must be set first.
     */
    public void setTargetFromPoint(Pnt2d point) {
        double x = point.x;
        double y = point.y;
        Pnt2d origin = targetFigure.getLocation();
        double width = targetFigure.getWidth();
        double height = targetFigure.getHeight();
        if (x <= origin.x) {
            targetX = 0.0;
        } else if (x >= origin.x + width) {
            targetX = 1.0;
        } else {
            double ratio = (x - origin.x) / width;
            targetX = ratio;
        }
        if (y <= origin.y) {
            targetY = 0.0;
        } else if (y >= origin.y + height) {
            targetY = 1.0;
        } else {
            double ratio = (y - origin.y) / height;
            targetY = ratio;
        }
    }
    
    public void setTargetFromCoords(double x, double y) {
        Pnt2d origin = targetFigure.getLocation();
        double width = targetFigure.getWidth();
        double height = targetFigure.getHeight();
        if (x <= origin.x) {
            targetX = 0.0;
        } else if (x >= origin.x + width) {
            targetX = 1.0;
        } else {
            double ratio = (x - origin.x) / width;
            targetX = ratio;
        }
        if (y <= origin.y) {
            targetY = 0.0;
        } else if (y >= origin.y + height) {
            targetY = 1.0;
        } else {
            double ratio = (y - origin.y) / height;
            targetY = ratio;
        }
    }
    
    public void applyPresentation(IJomtPresentation presentation) {
        // Presentations of any other kind are left untouched without error.
        if (!(presentation instanceof IBinaryRelationPresentation)) {
            return;
        }
        IBinaryRelationPresentation relation = (IBinaryRelationPresentation) presentation;
        relation.setSourceEnd(sourceX, sourceY);
        relation.setTargetEnd(targetX, targetY);
        // Every element of points must be a Pnt2d or the cast throws; the list is never cleared,
        // so repeated calls pass all points added so far.
        Pnt2d[] pointArray = new Pnt2d[points.size()];
        for (int i = 0; i < pointArray.length; i++) {
            Pnt2d point = (Pnt2d) points.get(i);
            pointArray[i] = point;
        }
        relation.setPoints(pointArray);
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public int getIndex() {
        return index;
    }
}
