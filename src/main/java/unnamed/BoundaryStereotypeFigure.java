package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

/**
 * Fig compartment
 */
public class BoundaryStereotypeFigure extends AbstractLinePresenter {

	//////////////////////////////////////////
	// Fields
	//
	/** Is there a label */
	private boolean hasLabel = false;
	
	/** Bar */
	private BodyShape bodyFigure;
	
	/** Vertical line */
	private PolylineFigure topLine;
	
	/** Middle line */
	private PolylineFigure middleLine;
	
	/** Presentation */
	private IRectPresentation presentation;
	
	
	//////////////////////////////////////////
	// Methods
	//
	/**
	 * Constructor
	 */
	public BoundaryStereotypeFigure(IRectPresentation presentation) {
		// The style setters at the end of the constructor forward to bodyFigure, topLine and
		// middleLine, so all three must be created first.
		this.presentation = presentation;

		//
		// Setup each sub-Fig
		//
		this.bodyFigure = new BodyShape();
		this.bodyFigure.setVisible(true);
		addChild(this.bodyFigure, true);
		this.addFigureListener(this.bodyFigure);

		this.topLine = new PolylineFigure();
		addChild(this.topLine, true);
		this.addFigureListener(this.topLine);
		
		this.middleLine = new PolylineFigure();
		this.addChild(this.middleLine);
		this.addFigureListener(this.middleLine);

		//
		// Initialize this Figure
		//
		this.setLineStyle(1);
		// The value is passed on to the parts as their handle size.
		this.setArrowStyle(7);
		this.setFillStyle(2);
	}

	//////
	// Set Figure Attributes
	//
	/**
	 * set the border width.
	 */
	public void setBorderWidth(int w) {
		// The border width goes to this figure and to all three parts. setLineWidth below does not
		// call super.
		super.setLineWidth((float) w);
		// The parts are set directly, so this figure's own width comes only from super.
		bodyFigure.setLineWidth(w);
		topLine.setLineWidth(w);
		middleLine.setLineWidth(w);
	}

	/**
	 * set the line width.
	 */
	public void setLineWidth(int w) {
		// Only the three parts change; this figure keeps its own line width.
		bodyFigure.setLineWidth(w);
		topLine.setLineWidth(w);
		middleLine.setLineWidth(w);
	}

	//
	////

	//////
	// layout
	//
	/**
	 * layout
	 */
	public void refresh() {
		// Each step reads the presentation again, so a move or resize since the last refresh is
		// picked up.
		layoutTopBar();
		layoutVerticalLine();
		layoutMiddleLine();
	}

	/**
	 * set whether the label height is excluded from the body height.
	 * @param selectState true if there is a label.
	 */
	public void setSelected (boolean selectState) {
		// Only sets hasLabel, which decides whether the label height is subtracted from the body
		// height. It takes effect at the next refresh.
		this.hasLabel = selectState;
	}
	//
	////////////
	
	private double getWidth() {
		return presentation.getWidth();
	}
	
	private double getBodyHeight() {
		double height = presentation.getHeight();
		if (this.hasLabel) {
			// With a label, the presentation must also be an ILabelPresentation, or this cast
			// fails.
			ILabelPresentation lp = (ILabelPresentation)presentation;
			// A label taller than the presentation gives a negative body height.
			height -= lp.getLabelHeight();
		}
		return height;
	}
	
	////////////////////
	// Layout functions
	//

	/**
	 * layout top shape. 
	 */
	private void layoutTopBar() {
		Pnt2d loc = this.presentation.getLocation();
		double w = getWidth();
		double h = getBodyHeight();
		
		// Example: at (0, 0) with width 90 and body height 60, the bar starts at x 30 and is 60 by
		// 60, filling the right two thirds.
		bodyFigure.setLocation(loc.x + w / 3, loc.y);
		bodyFigure.setWidth(w * 2 / 3);
		bodyFigure.setHeight(h);
	}

	/**
	 * layout vertical line. 
	 */
	private void layoutVerticalLine() {
		Pnt2d loc = this.presentation.getLocation();
		double w = getWidth();
		double h = getBodyHeight();
		
		// In the same example, the vertical line runs at x 11.25 from y 12 to y 48.
		Pnt2d[] points = {
				new Pnt2d(loc.x + w / 8, loc.y + h / 5), 
				new Pnt2d(loc.x + w / 8, loc.y + h * 4 / 5),
		};
		
		topLine.setPoints(points);
	}

	/**
	 * layout middle line. 
	 */
	private void layoutMiddleLine() {
		Pnt2d loc = this.presentation.getLocation();
		double w = getWidth();
		double h = getBodyHeight();
		
		// The middle line runs at mid height from the vertical line's x to the bar's left edge. In
		// the example, that is (11.25, 30) to (30, 30).
		Pnt2d[] points = {
				new Pnt2d(loc.x + w / 8, loc.y + h / 2), 
				new Pnt2d(loc.x + w / 3, loc.y + h / 2),
		};
		
		middleLine.setPoints(points);
	}

	/**
	 * set fill style. 
	 * @param strokeStyle
	 */
	public void setFillStyle(int strokeStyle) {
		bodyFigure.setFillStyle (strokeStyle);
		topLine.setFillStyle (strokeStyle);
		middleLine.setFillStyle (strokeStyle);
		// The parts take the style before this figure does.
		super.setFillStyle (strokeStyle);
	}

	/**
	 * set arrow style
	 */
	public void setArrowStyle(int arrowStyle) {
		// The arrow style reaches the parts only as their handle size; super is not called.
		bodyFigure.setHandleSize (arrowStyle);
		topLine.setHandleSize (arrowStyle);
		middleLine.setHandleSize (arrowStyle);
	}

	/**
	 * set line style.
	 */
	public void setLineStyle(int lineStyle) {
		// The line style reaches the parts only as their start point index; super is not called.
		bodyFigure.setStartPointIndex(lineStyle);
		topLine.setStartPointIndex(lineStyle);
		middleLine.setStartPointIndex(lineStyle);
	}

	/**
	 * set position
	 * @param position
	 */
	public void setPosition(Paint position) {
		// Only the bar gets this paint; the two lines keep their own.
		bodyFigure.setFillColor(position);
	}
}
