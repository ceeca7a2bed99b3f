package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

/**
 * A text label that can be tied to a point of another figure (for example the edge of a
 * swimlane); without an anchor point it stays where it is placed.
 */
public class LabelFigure extends AlignedTextField {

    public Pnt2d anchorPoint = null;

    public LabelFigure() {
    }

    /**
     * Ties the label to the point and moves it there; null unties it.
     */
    public void setAnchorPoint(Pnt2d point) {
        // The point is stored by reference, as given.
        anchorPoint = point;
        if (point != null) {
            // Only a non-null point moves the label; clearing the anchor leaves the label where it
            // is.
            moveTo(point.x, point.y);
        }
    }

    public Pnt2d getAnchorPoint() {
        return anchorPoint;
    }
}
