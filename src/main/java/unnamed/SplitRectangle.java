/*
 * A figure made of four two-point polylines computed from an origin, a width and a height. One
 * vertical segment runs from the midpoint of the top edge down to half height. One horizontal
 * segment crosses the full width at half height. Two vertical segments run along the left and
 * right edges from half height to the bottom. layout recomputes all four lines, but the setters
 * only store values, so layout must be called after them for the lines to move.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

public class SplitRectangle extends Figure {
	/**
	 * The four lines are registered as children in the constructor, and layout only replaces their
	 * points.
	 */
	private PolylineFigure topLine = new PolylineFigure();
	private PolylineFigure middleLine = new PolylineFigure();
	private PolylineFigure leftLine = new PolylineFigure();
	private PolylineFigure rightLine = new PolylineFigure();
	private Pnt2d origin;
	private double width;
	private double height;


	public SplitRectangle() {
		this(new Pnt2d(), 0.0D, 0.0D);
	}

	public SplitRectangle(Pnt2d origin, double width, double height) {
		this.origin = origin;
		this.width = width;
		this.height = height;
		this.addChild(this.topLine);
		this.addChild(this.middleLine);
		this.addChild(this.leftLine);
		this.addChild(this.rightLine);
		this.layout();
	}

	public void layout() {
		this.buildTopLine();
		this.buildMiddleLine();
		this.buildLeftLine();
		this.buildRightLine();
	}

	/**
	 * With origin (10,20), width 100 and height 60, this line runs from (60,20) to (60,50).
	 */
	private void buildTopLine() {
		Pnt2d[] points = new Pnt2d[2];
		points[0] = new Pnt2d(this.origin.x + this.width / 2.0D, this.origin.y);
		points[1] = new Pnt2d(this.origin.x + this.width / 2.0D, this.origin.y + this.height / 2.0D);
		this.topLine.setPoints(points);
	}

	/**
	 * With the same numbers, this line runs from (10,50) to (110,50).
	 */
	private void buildMiddleLine() {
		Pnt2d[] points = new Pnt2d[2];
		points[0] = new Pnt2d(this.origin.x, this.origin.y + this.height / 2.0D);
		points[1] = new Pnt2d(this.origin.x + this.width, this.origin.y + this.height / 2.0D);
		this.middleLine.setPoints(points);
	}

	/**
	 * With the same numbers, this line runs from (10,50) to (10,80).
	 */
	private void buildLeftLine() {
		Pnt2d[] points = new Pnt2d[2];
		points[0] = new Pnt2d(this.origin.x, this.origin.y + this.height / 2.0D);
		points[1] = new Pnt2d(this.origin.x, this.origin.y + this.height);
		this.leftLine.setPoints(points);
	}

	/**
	 * With the same numbers, this line runs from (110,50) to (110,80).
	 */
	private void buildRightLine() {
		Pnt2d[] points = new Pnt2d[2];
		points[0] = new Pnt2d(this.origin.x + this.width, this.origin.y + this.height / 2.0D);
		points[1] = new Pnt2d(this.origin.x + this.width, this.origin.y + this.height);
		this.rightLine.setPoints(points);
	}

	/**
	 * Stores the value only; the lines keep their old points until layout runs.
	 */
	public void setHeight(double height) {
		this.height = height;
	}

	public void setOrigin(Pnt2d origin) {
		this.origin = origin;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	/**
	 * Passes the same value to each of the four lines through setStartPointIndex.
	 */
	public void setColor(int color) {
		this.topLine.setStartPointIndex(color);
		this.middleLine.setStartPointIndex(color);
		this.leftLine.setStartPointIndex(color);
		this.rightLine.setStartPointIndex(color);
	}

	/**
	 * Applies one line width to all four lines, so they always match.
	 */
	public void setThickness(int thickness) {
		this.topLine.setLineWidth(thickness);
		this.middleLine.setLineWidth(thickness);
		this.leftLine.setLineWidth(thickness);
		this.rightLine.setLineWidth(thickness);
	}
}
