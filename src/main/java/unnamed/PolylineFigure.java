/*
 * Holds a polyline as an array of points plus one Line2d for each consecutive pair. Each segment
 * counts as one handle and one shape, and hit tests check the segments against a rectangle.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Shape;

public class PolylineFigure extends ShapeFigure
	{
	public Pnt2d[] points;
	public Line2d[] segments;

	public PolylineFigure()
		{
		bounds = new Rectangle2d();
		initPoints(new Pnt2d[] { new Pnt2d() });
		}

	public PolylineFigure(Pnt2d[] points)
		{
		bounds = new Rectangle2d();
		initPoints(points);
		}

	public void setPoints(Pnt2d[] points)
		{
		initPoints(points);
		// Unlike the constructors, this also recomputes the bounds.
		updateBounds();
		}

	public void initPoints(Pnt2d[] points)
		{
		modified = true;

		this.points = points;

		// points must hold at least one entry, since n points give n - 1 segments: three points
		// give two, and one point gives none. The array is kept by reference, not copied.
		segments = new Line2d[points.length - 1];

		for (int i = 0; i < points.length - 1; i++)
			{
			segments[i] = new Line2d(points[i], points[i + 1]);
			}
		}

	public Pnt2d[] getPoints()
		{
		return points;
		}

	public int getHandleCount()
		{
		return segments.length;
		}

	@Override
	public Shape getShape(int index)
		{
		return segments[index];
		}

	public Pnt2d[] getVertices()
		{
		return points;
		}

	@Override
	public ShapeFigure copy()
		{
		// The copy is built on the same points array, so both figures share it.
		PolylineFigure figure = new PolylineFigure(points);
		figure.copyStyle(this);
		return figure;
		}

	@Override
	public boolean intersects(Rectangle2d rect)
		{
		// An empty rectangle or missing points count as a hit.
		if (rect.isEmpty() || points == null)
			{
			return true;
			}
		for (int i = 0; i < segments.length; i++)
			{
			if (rect.intersectsLine(segments[i]))
				{
				return true;
				}
			}

		return false;
		}
	}
