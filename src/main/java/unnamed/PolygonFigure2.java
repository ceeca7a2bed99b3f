/*
 * Draws a closed polygon through the given points as a PolyShape that copies with its style.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

public class PolygonFigure2 extends PolyShape {

	public PolygonFigure2() {
		super();
	}

	public PolygonFigure2(Pnt2d[] points) {
		super(points);
	}

	@Override
    public void setPoints(Pnt2d[] points) {
        modified = true;
        path.reset();
        if (points != null && points.length > 0) {
            path.moveTo((float) points[0].x, (float) points[0].y);
            // Letting i reach points.length wraps the last index to 0 and closes the outline. For
            // three points the path runs p0, p1, p2 and back to p0.
            for (int i = 1; i <= points.length; i++) {
                path.lineTo((float) points[i % points.length].x, (float) points[i % points.length].y);
            }
        }
        this.points = points;
        updateBounds();
    }
	
	@Override
    public ShapeFigure copy(){
		PolyShape t = new PolygonFigure2(this.points); 
		t.copyStyle(this);
		return t;
	}

}
