/*
 * Draws a stick figure inside a rectangle presentation. refresh lays out a square head box, a
 * vertical body line, a horizontal arm line and two leg lines from the presentation's location,
 * width and height. The height used is reduced by the label height when the flag set through
 * setSelected is on. The style setters forward one value to all five child shapes, and the
 * constructor applies default styles only after the children exist, because those setters
 * dereference them.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

/**
 * A Figure class drawn as a stick figure: a head box, a body line, an arm line and two leg lines.
 */

public class CompartmentFigure extends AbstractLinePresenter{

	private boolean labelVisible = false;
	private BodyShape outerBox;
	private PolylineFigure upperLine,middleLine,leftLine,rightLine;
	private IRectPresentation rectPresentation;

	/**
	 * Constructor.
	 * @param	area : IRectPresentation
	 */
	public CompartmentFigure(IRectPresentation area) {
		super();
		rectPresentation = area;
		outerBox = new BodyShape();
		outerBox.setFilled(true);
		addChild(outerBox,true);
		addFigureListener(outerBox);

		upperLine = new PolylineFigure();
		addChild(upperLine,true);
		addFigureListener(upperLine);

		middleLine = new PolylineFigure();
		addChild(middleLine,true);
		addFigureListener(middleLine);

		leftLine = new PolylineFigure();
		addChild(leftLine,true);
		addFigureListener(leftLine);

		rightLine = new PolylineFigure();
		addChild(rightLine,true);
		addFigureListener(rightLine);

		setLineStyle(1);
		setArrowStyle(7);
		setFillStyle(2);
	}

	/**
	 * Update depth.
	 * @param depth int type
	 */
	public void setDepth(int depth) {
		// Children sit below the figure at successively lower depths, the head box first and the
		// right leg last; with depth 20 they get 19 down to 15.
		super.setDepth(depth);
		outerBox.setDepth(depth - 1);
		upperLine.setDepth(depth - 2);
		middleLine.setDepth(depth - 3);
		leftLine.setDepth(depth - 4);
		rightLine.setDepth(depth - 5);
	}

	public void setLineWidth(int lw){
		outerBox.setLineWidth(lw);
		upperLine.setLineWidth(lw);
		middleLine.setLineWidth(lw);
		leftLine.setLineWidth(lw);
		rightLine.setLineWidth(lw);
	}

	/**
	 *	Set shape objects
	 */
	public void refresh() {
		layoutTopBox();
		layoutUpperLine();
		layoutMiddleLine();
		layoutLowerLines();
	}

	private double getPresentationWidth() {
		return rectPresentation.getWidth();
	}

	private double getContentHeight() {
		double contentH = rectPresentation.getHeight();
		if (labelVisible) {
			// Only valid when the presentation also implements ILabelPresentation; the cast fails
			// otherwise.
			contentH -= ((ILabelPresentation) rectPresentation).getLabelHeight();
		}
		return contentH;
	}
	private void layoutTopBox() {
		Pnt2d location = rectPresentation.getLocation();
		// Head size is a third of the content height: width 60 and height 90 give r = 30 and x =
		// location.x + 15, centring the 30 by 30 box.
		int r = (int)(getContentHeight()/3);
		int x = (int)(location.x+(getPresentationWidth()-r)/2);
		outerBox.setPosition(x,location.y);
		outerBox.setWidth((double) r);
		outerBox.setHeight((double) r);
	}

	private void layoutUpperLine() {
		Pnt2d location = rectPresentation.getLocation();
		Pnt2d coords[] = new Pnt2d[2];
		int r = (int)(getContentHeight()/3);
		coords[0] = new Pnt2d(location.x+getPresentationWidth()/2,location.y+r);
		// The body runs down the centre from one third to two thirds of the content height, y+30
		// to y+60 in that example.
		coords[1] = new Pnt2d(location.x+getPresentationWidth()/2,location.y+r*2);
		upperLine.setPoints(coords);
	}

	private void layoutMiddleLine() {
		Pnt2d location = rectPresentation.getLocation();
		double lx1,lx2,ly;
		Pnt2d coords[] = new Pnt2d[2];
		// Arms are inset a sixth of the width at each end and placed at 45% of the content height;
		// width 60 and height 90 give x+10 to x+50 at y+40.5.
		int d = (int)(getPresentationWidth()/6);
		lx1 = location.x + d;
		lx2 = location.x + getPresentationWidth() - d;
		ly = location.y + getContentHeight()*0.45;
		coords[0] = new Pnt2d(lx1,ly);
		coords[1] = new Pnt2d(lx2,ly);
		middleLine.setPoints(coords);
	}

	private void layoutLowerLines() {
		Pnt2d location = rectPresentation.getLocation();
		int r = (int)(getContentHeight()/3);
		double apexX,leftX,rightX;
		apexX = location.x + getPresentationWidth() / 2;
		int d = (int)(getPresentationWidth() / 6 );
		leftX = location.x + d;
		rightX = location.x + getPresentationWidth() - d;

		Pnt2d leftCoords[] = new Pnt2d[2];
		// Both legs start where the body ends and reach the bottom of the content area at the arm
		// insets, here (x+30, y+60) to (x+10, y+90) and to (x+50, y+90).
		leftCoords[0] = new Pnt2d(apexX,location.y+r*2);
		leftCoords[1] = new Pnt2d(leftX,location.y+getContentHeight());
		leftLine.setPoints(leftCoords);

		Pnt2d rightCoords[] = new Pnt2d[2];
		rightCoords[0] = new Pnt2d(apexX,location.y+r*2);
		rightCoords[1] = new Pnt2d(rightX,location.y+getContentHeight());
		rightLine.setPoints(rightCoords);
	}

	/**
	 * Sets fill style.<br>
	 */
	public void setFillStyle(int lw) {
		outerBox.setFillStyle(lw);
		upperLine.setFillStyle(lw);
		middleLine.setFillStyle(lw);
		leftLine.setFillStyle(lw);
		rightLine.setFillStyle(lw);
		// Unlike the other style setters, this one also stores the value on the figure itself
		// through the superclass.
		super.setFillStyle(lw);
	}

	/**
	 * Sets arrow style.<br>
	 */
	public void setArrowStyle(int arrow) {
		outerBox.setHandleSize(arrow);
		upperLine.setHandleSize(arrow);
		middleLine.setHandleSize(arrow);
		leftLine.setHandleSize(arrow);
		rightLine.setHandleSize(arrow);
	}

	/**
	 * Sets line style.<br>
	 */
	public void setLineStyle(int style) {
		outerBox.setStartPointIndex(style);
		upperLine.setStartPointIndex(style);
		middleLine.setStartPointIndex(style);
		leftLine.setStartPointIndex(style);
		rightLine.setStartPointIndex(style);
	}

	/**
	 * Sets the fill of the outer box.<br>
	 */
	public void setPosition(Paint col) {
		outerBox.setFillColor(col);
	}

	/**
	 * Sets whether the label height is left out of the content height.<br>
	 */
	public void setSelected(boolean val) {
		labelVisible = val;
	}
}
