/*
 * Builds and lays out the figures that draw one swimlane: a filled frame over the name block, a
 * label, three polylines (left, top and divider), two margin segments and an optional hyperlink
 * icon. The constructor and refresh both call createFigures, which creates each child only while
 * its field is null and then reapplies styles, z-orders and depths. updateGeometry and
 * positionDiagramIcon then place every child from the presentation's location, span, length and
 * name-block heights. Horizontal lanes run their length along x and their span along y; vertical
 * lanes swap the axes. Observer updates either redo the whole refresh or, while deferLayout is
 * set, only reapply depths.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.List;
import java.util.Observable;

import javax.swing.ImageIcon;

/**
 * Figure that represents a swimlane.
 */
public class SwimlaneView extends FigureBase {

	/** The box covering the name block of the swimlane. */
	public BoxFigure frame;
	/**
	 * Line along the lane's starting edge, from the location across the span; positioned on each
	 * layout but kept hidden, and not added as a child for a top lane.
	 */
	public PolylineFigure leftLine;
	/** The line bounding the name block of the swimlane. */
	public PolylineFigure dividerLine;
	/**
	 * Line from the location along the lane's length, on the edge opposite rightLine; hidden like
	 * leftLine.
	 */
	public PolylineFigure topLine;
	/** The right-side margin of the swimlane. */
	public TwoPointSegment rightLine;
	/** The bottom-side margin of the swimlane. */
	public TwoPointSegment bottomLine;
	/**
	 * Hyperlink icon; created only when the presentation has hyperlinks and the diagram-icon
	 * preference is on.
	 */
	public GraphicImageFigure diagramIcon;
	/**
	 * Box given the same position and size as diagramIcon, locked and tied to the lane's
	 * presentation.
	 */
	public BoxFigure diagramIconFrame;

	/**
	 * Shared by all swimlane views: while true, update only reapplies depths instead of rebuilding
	 * and repositioning the figures.
	 */
	private static boolean deferLayout = false;
	/**
	 * Drawer attached to the label: X holds the rotation angle in radians and Y and Z receive the
	 * label's top-left x and y from positionLabel.
	 */
	private Point3D transform = new Point3D();


	/**
	 * Constructor for our swimlane.
	 *
	 * @param model the swimlane presentation
	 */
	public SwimlaneView(IUPresentation model) {
		// Most children share this ref; the two margin segments get refs built from it.
		setPresentationRef(new PresentationRef(model.getModel(), model));
		// The cast requires a jomt presentation; updateDepths later spreads this depth to the
		// children.
		setDepth(((IJomtPresentation)model).getDepth());
		setLocked(false);

		// Creation happens here even if refresh returns early, so frame, label and lines exist
		// once construction ends.
		createFigures();
		refresh();
	}


	/**
	 * The flag reaches only the frame; the refresh then reapplies styles and layout around it.
	 */
	public void setHighlighted(boolean dimmed) {
		frame.setHighlighted(dimmed);

		refresh();
	}


	public void refresh() {
		ISwimlanePresentation swimlaneModel = getPresentation();
		// Until the presentation has a model element and a diagram, nothing is redone and the
		// figures keep their last geometry.
		if (swimlaneModel == null || swimlaneModel.getModel() == null || swimlaneModel.getDiagram() == null)
			return;

		setDepth(getPresentation().getDepth());

		// Existing children are reused; only the hyperlink icon is rebuilt here.
		createFigures();

		updateGeometry();
		positionDiagramIcon();
	}


	/**
	 * Implementation of the Observer.update.
	 */
	public void update(Observable observable, Object option) {
		// An invalid presentation gets neither a depth nor a geometry update.
		if (!getPresentation().isValid()) {
			return;
		}

		if (deferLayout) {
			updateDepths();
		} else {
			refresh();
		}
	}


	/**
	 * createFrame must run first because createLabel and createRightLine register listeners on
	 * frame; applyStyles, setLayers and updateDepths touch the frame, label and every line, so
	 * they run after all creators.
	 */
	private void createFigures() {
		createFrame();
		createLabel();
		createLeftLine();
		createDividerLine();
		createTopLine();
		createRightLine();
		createBottomLine();
		createDiagramIcon();

		applyStyles();
		setLayers();
		updateDepths();
	}


	private void createLeftLine() {
		PresentationRef myModel = (PresentationRef)getPresentationRef();
		if (leftLine == null) {
			leftLine = new PolylineFigure();
			leftLine.setPresentationRef(myModel);
			leftLine.setDepth(-2);
			leftLine.setLineWidth(2);
			leftLine.setPoints(new Pnt2d[] { new Pnt2d(), new Pnt2d()});
			// A top lane still builds leftLine so styling and positioning find it, but leaves it
			// out of the children.
			if (getPresentation().isTop()) {
				return;
			}
			addChild(leftLine);
		}
	}


	private void createDividerLine() {
		PresentationRef myModel = (PresentationRef)getPresentationRef();
		if (dividerLine == null) {
			dividerLine = new PolylineFigure();
			dividerLine.setPresentationRef(myModel);
			dividerLine.setDepth(-2);
			dividerLine.setLineWidth(2);
			dividerLine.setPoints(new Pnt2d[] { new Pnt2d(), new Pnt2d()});
			addChild(dividerLine);
		}
	}


	private void createBottomLine() {
		PresentationRef myModel = (PresentationRef)getPresentationRef();
		if (bottomLine == null) {
			bottomLine = new TwoPointSegment();
			// A new ref tagged with an extra string sets this segment apart from the children that
			// share the lane's own ref.
			PresentationRef ref = new PresentationRef(myModel);
			ref.setExtra("bottomLine");
			bottomLine.setPresentationRef(ref);
			bottomLine.setDepth(-2);
			bottomLine.setFlags(0 | 4 | 1);
			bottomLine.setLineWidth(2);
			bottomLine.setPoints(new Pnt2d[] { new Pnt2d(), new Pnt2d()});
			// Only self-notification here; unlike rightLine it is not wired to the frame.
			bottomLine.addFigureListener(bottomLine);
			addChild(bottomLine);
		}
	}


	private void createRightLine() {
		PresentationRef myModel = (PresentationRef)getPresentationRef();
		if (rightLine == null) {
			rightLine = new TwoPointSegment();
			PresentationRef ref = new PresentationRef(myModel);
			ref.setExtra("rightLine");
			rightLine.setPresentationRef(ref);
			rightLine.setDepth(-2);
			rightLine.setFlags(0 | 4 | 1);
			rightLine.setLineWidth(2);
			rightLine.setPoints(new Pnt2d[] { new Pnt2d(), new Pnt2d()});

			// the frame notifies the margin
			frame.addFigureListener(rightLine);
			// the margin notifies the frame
			rightLine.addFigureListener(frame);
			// the margin notifies itself
			rightLine.addFigureListener(rightLine);

			addChild(rightLine);
		}
	}


	private void createTopLine() {
		PresentationRef myModel = (PresentationRef)getPresentationRef();
		if (topLine == null) {
			topLine = new PolylineFigure();
			topLine.setPresentationRef(myModel);
			topLine.setDepth(-2);
			topLine.setLineWidth(2);
			topLine.setPoints( new Pnt2d[] { new Pnt2d(), new Pnt2d()} );
			addChild(topLine);
		}
	}


	private void createLabel() {
		// primaryNode is the inherited label slot, built once and reused on later refreshes.
		if (primaryNode == null) {
			ISwimlanePresentation thePresentation = getPresentation();

			if (thePresentation.isHorizontal()) {
				// rotate the figure a quarter turn
				primaryNode = AppContext.FigureFactory.createLabel();
				transform.setX(-1.5707963267948966);
			} else {
				primaryNode = AppContext.FigureFactory.createLabel();
			}
			primaryNode.setFlags(1);
			primaryNode.setPresentationRef(getPresentationRef());
			primaryNode.setDepth(-2);
			primaryNode.setLineWidth(0.0F);
			// Initial fill: only a dimension lane that is not the top lane is filled;
			// positionLabel updates this for non-top lanes.
			primaryNode.setFilled(thePresentation.isDimension() && !thePresentation.isTop());
			primaryNode.setFlags(0 | 0x40 | 0x80 | 1);
			// The shared transform turns the label about the point positionLabel stores in it.
			primaryNode.addDrawer(transform);

			// Needs frame to exist, hence createFrame runs earlier.
			frame.addFigureListener(primaryNode);

			addChild(primaryNode);
		}
	}


	/**
	 *  Create the primary shaped (the 'frame')
	 */
	private void createFrame() {
		PresentationRef myModel = (PresentationRef)getPresentationRef();
		if (frame == null) {
			int flags = 0 | 4 | 1;
			frame = new BoxFigure();
			frame.setFlags(flags);
			frame.setFilled(true);
			frame.setPresentationRef(myModel);
			// Provisional depth; updateDepths resets it to the lane depth minus one.
			frame.setDepth(-1);
			frame.setLineWidth(1);
			// The frame listens to itself and also notifies this view.
			frame.addFigureListener(frame);
			frame.addFigureListener(this);

			addChild(frame);
		}
	}


	public void applyStyles() {
		PresentationRef ref = (PresentationRef)getPresentationRef();
		// Concrete-class cast: any other ISwimlanePresentation implementation throws
		// ClassCastException here.
		SwimlanePresentation presTmp = (SwimlanePresentation)ref.getPresentation();

		frame.setStartPointIndex(2);
		frame.setFillColor(ArrowStyleUtil.getFillColorValue(presTmp));
		frame.setHandleStyle(2);
		frame.setHandleSize(7);

		primaryNode.setStartPointIndex(2);
		primaryNode.setHandleStyle(2);

		leftLine.setStartPointIndex(2);
		leftLine.setHandleStyle(2);
		leftLine.setHandleSize(7);

		dividerLine.setStartPointIndex(2);
		dividerLine.setHandleStyle(2);
		dividerLine.setHandleSize(7);

		topLine.setStartPointIndex(2);
		topLine.setHandleStyle(2);
		topLine.setHandleSize(7);

		rightLine.setStartPointIndex(2);
		rightLine.setHandleStyle(2);
		rightLine.setHandleSize(7);

		bottomLine.setStartPointIndex(2);
		bottomLine.setHandleStyle(2);
		bottomLine.setHandleSize(7);
	}


	public void setLayers() {
		frame.setZOrder(2);
		primaryNode.setZOrder(1);
		dividerLine.setZOrder(2);
		topLine.setZOrder(2);
		rightLine.setZOrder(3);
		bottomLine.setZOrder(3);
	}


	/**
	 * Frame sits one below the lane depth and all other children two below, e.g. lane depth 5
	 * gives frame 4 and the rest 3; icons follow only when present.
	 */
	public void updateDepths() {
		int depth = getDepth();
		frame.setDepth(depth - 1);
		primaryNode.setDepth(depth - 2);
		leftLine.setDepth(depth - 2);
		dividerLine.setDepth(depth - 2);
		topLine.setDepth(depth - 2);
		rightLine.setDepth(depth - 2);
		bottomLine.setDepth(depth - 2);
		setIconDepth( depth - 2 );
	}


	/**
	 * Order matters: positionRightLine reads the frame visibility that positionFrame has just set.
	 */
	public void updateGeometry() {
		positionLabel();
		positionFrame();
		positionLeftLine();
		positionDividerLine();
		positionTopLine();
		positionRightLine();
		positionBottomLine();
	}


	private void positionLeftLine() {
		ISwimlanePresentation storage = getPresentation();

		Pnt2d orig = storage.getLocation();

		leftLine.setSelectable(true);
		leftLine.setVisible(  false );

		Pnt2d[] tmp = leftLine.getPoints();

		if (storage.isHorizontal()) {
			tmp[0].set(orig.x, orig.y);
			tmp[1].set(orig.x, orig.y + storage.getSpan());
		} else {
			tmp[0].set( orig.x, orig.y );
			tmp[1].set( orig.x + storage.getSpan(), orig.y );
		}
		// Points are edited in place on the array the figure returned, then set back.
		leftLine.setPoints(tmp);
		leftLine.setLocked(false);
		updateLineVisibility(storage, leftLine);
	}


	private void positionDividerLine() {
		ISwimlanePresentation storage = getPresentation();

		Pnt2d orig = storage.getLocation();

		dividerLine.setSelectable( true );
		dividerLine.setVisible(  false );

		Pnt2d[] tmp = dividerLine.getPoints();
		// A lane whose own name block is taller pushes the divider out: own height 50 and common
		// height 40 give an offset of 50 from the origin.
		double y = Math.max(storage.getMyNameBlockHeight(), storage.getNameBlockHeight());
		if (storage.isHorizontal()) {
			tmp[0].set(orig.x + y, orig.y);
			tmp[1].set(orig.x + y, orig.y + storage.getSpan());
		} else {
			tmp[0].set(orig.x, orig.y + y);
			tmp[1].set(orig.x + storage.getSpan(), orig.y + y);
		}
		dividerLine.setPoints(tmp);
		dividerLine.setLocked(false);
		updateLineVisibility(storage, dividerLine);
	}


	private void positionBottomLine() {
		ISwimlanePresentation storage = getPresentation();

		Pnt2d orig = storage.getLocation();

		bottomLine.setSelectable( true );
		bottomLine.setVisible(  true );

		Pnt2d[] pnts = bottomLine.getPoints();

		if (storage.isHorizontal()) {
			// The bottom margin closes the lane at the far end of its length, across the whole
			// span.
			pnts[0].set(orig.x + storage.getLength(), orig.y);
			pnts[1].set(orig.x + storage.getLength(), orig.y + storage.getSpan());
		} else {
			pnts[0].set( orig.x, orig.y + storage.getLength() );
			pnts[1].set( orig.x + storage.getSpan(), orig.y + storage.getLength() );
		}

		bottomLine.setPoints(pnts);
		updateLineVisibility(storage, bottomLine);
	}


	private void positionRightLine() {
		ISwimlanePresentation storage = getPresentation();

		Pnt2d orig = storage.getLocation();

		rightLine.setSelectable( true );
		rightLine.setVisible(  true );

		Pnt2d[] pnts = rightLine.getPoints();

		if (storage.isHorizontal()) {
			pnts[0].set( orig.x, orig.y + storage.getSpan() );
			pnts[1].set( orig.x + storage.getLength(), orig.y + storage.getSpan() );
		} else {
			pnts[0].set( orig.x + storage.getSpan(), orig.y );
			pnts[1].set( orig.x + storage.getSpan(), orig.y + storage.getLength() );
		}

		rightLine.setPoints(pnts);
		rightLine.setLocked(true);
		// The right line is highlighted whenever the label or the frame is visible. The bottom
		// margin is then also highlighted, locked and shown; otherwise it is hidden and unlocked.
		if (primaryNode.isVisible() || frame.isVisible()) {
			rightLine.setHighlighted( true );
			bottomLine.setLocked( true );
			bottomLine.setHighlighted( true );
			bottomLine.setVisible( true );
		} else {
			rightLine.setHighlighted( false );

			bottomLine.setHighlighted( false );
			bottomLine.setLocked( false );
			bottomLine.setVisible( false );
		}
		// Shown whichever branch ran above.
		rightLine.setVisible( true );

		updateLineVisibility(storage, rightLine);
	}


	private void positionTopLine() {
		ISwimlanePresentation storage = getPresentation();

		Pnt2d orig = storage.getLocation();

		topLine.setSelectable( true );
		topLine.setVisible( false );

		Pnt2d[] tmp = topLine.getPoints();
		tmp[0].set(orig.x, orig.y);

		if (storage.isHorizontal()) {
			tmp[1].set(orig.x + storage.getLength(), orig.y);
		} else {
			tmp[1].set( orig.x, orig.y + storage.getLength() );
		}
		topLine.setPoints(tmp);
		topLine.setLocked(false);
		updateLineVisibility(storage, topLine);
	}


	private void updateLineVisibility(ISwimlanePresentation storage,  PolylineFigure line) {
		// Only a top lane changes selectability, selectable exactly when it is a dimension lane;
		// other lanes keep what the caller set.
		if (storage.isTop()) {
			if (storage.isDimension()) {
				line.setSelectable(true);
			} else {
				line.setSelectable(false);
			}
		}
	}


	/**
	 *  Reposition the highest level shape according to the model
	 */
	private void positionFrame() {
		ISwimlanePresentation storage = getPresentation();

		Pnt2d orig = storage.getLocation();

		frame.setSelectable(true);
		frame.setVisible(true);

		if (storage.isHorizontal()) {
			// The frame uses only the common name block height, not the larger value the divider
			// uses.
			double height = storage.getNameBlockHeight();
			frame.setBounds(orig.x, orig.y, height, storage.getSpan());
			frame.setLocked(true);
		} else {
			double height = storage.getNameBlockHeight();
			frame.setBounds(orig.x, orig.y, storage.getSpan(), height);
			frame.setLocked(true);
		}
		// A top lane that is not a dimension keeps an invisible, unselectable frame.
		if (storage.isTop() && !storage.isDimension()) {
			frame.setSelectable(false);
			frame.setVisible(false);
		}
	}


	/**
	 * Reposition the label according to the model
	 */
	private void positionLabel() {
		ISwimlanePresentation storage = getPresentation();
		Pnt2d orig = storage.getLocation();

		primaryNode.setName(storage.getLabel());
		primaryNode.setTextValue(storage.getLabel());
		primaryNode.setFont(storage.getFont());

		double x = 0;
		double y = 0;
		double width = 0;
		double height = 0;

		if (storage.isHorizontal()) {
			// The box is laid out unrotated with a 10-unit inset and its corner at the lane's far
			// edge, then rotated about that corner: origin (0,0), span 200 and own name block 40
			// give width 180, height 20 and a pivot at (10,190).
			height = storage.getMyNameBlockHeight() - 20.0;
			width = storage.getSpan() - 20.0; // verticalmente
			x = orig.x + 10.0;
			y = orig.y + 10.0 + width;
			transform.setYZ(x, y);
			transform.setX(-1.5707963267948966);
			primaryNode.setBounds(x, y, width, height);
		} else {
			x = orig.x + 10.0;
			y = orig.y + 10.0;
			// Vertical labels take their width from the measured name text rather than from the
			// span.
			width = TextMetrics.getTextWidth(getPresentation().getFont(), getPresentation().getName());
			height = storage.getMyNameBlockHeight() - 20.0;
			transform.setYZ(x, y);
			transform.setX(0.0);
			placeLabel(storage, x, y, width, height);
		}
		// Top lanes change only selectability; other lanes are filled exactly when they are
		// dimension lanes.
		if (storage.isTop()) {
			if (storage.isDimension()) {
				primaryNode.setSelectable(true);
			} else {
				primaryNode.setSelectable(false);
			}
		} else {
			if (storage.isDimension()) {
				primaryNode.setFilled(true);
			} else {
				primaryNode.setFilled(false);
			}
		}
	}

	private void placeLabel(ISwimlanePresentation storage,
	                        double x, double y, double width, double height) {
		// The label stays at x only when it overruns the lane's right edge and is wider than the
		// lane; otherwise x moves by half the spare width less the inset: lane at x 0, width 200,
		// label width 60 gives x 10 + 70 - 10 = 70, spanning 70 to 130.
		if (storage.getLocation().getX() + storage.getWidth() < 50.0 + x + width) {
			if (storage.getWidth() < width) {
				primaryNode.setBounds(x, y, width, height);
				return;
			}
		}
		// center the label horizontally
		x += (storage.getWidth() - width) / 2.0 - 10.0;
		primaryNode.setBounds(x, y, width, height);
	}


	/**
	 * Both casts throw ClassCastException if the ref or presentation is of another type.
	 */
	public ISwimlanePresentation getPresentation() {
		PresentationRef ref = (PresentationRef)getPresentationRef();
		return ((ISwimlanePresentation)ref.getPresentation());
	}


	private void createDiagramIcon() {
		// Old icon figures are removed on each call so refreshes never stack duplicates; new ones
		// appear only when hyperlinks exist and the preference is on.
		if (diagramIcon != null) {
			removeChild(diagramIcon);
		}
		if (diagramIconFrame != null) {
			removeChild(diagramIconFrame);
		}
		List hyperlinks = HyperlinkUtil.getHyperlinks((ISwimlanePresentation)((PresentationRef)getPresentationRef()).getPresentation());
		boolean showHyperlink = AppContext.viewPreferences.getBooleanWithDefault("hyperlink.diagram_icon_visibility");
		if (hyperlinks.size() > 0 && showHyperlink) {
			IconHolder icon = new IconHolder((ImageIcon)ProjectViewIcons.getHyperlinkIcon());
			diagramIcon = new GraphicImageFigure(icon);
			addChild(diagramIcon);
			diagramIconFrame = new BoxFigure();
			addChild(diagramIconFrame);
		}
	}


	/**
	 * Both figures share one spot: inset 7.5 from the top-left for horizontal lanes and from the
	 * top-right for vertical ones, where 22.5 is the 15-unit icon plus the inset; a lane at x 0
	 * with width 200 gives x 177.5.
	 */
	private void positionDiagramIcon() {
		ISwimlanePresentation storage = (ISwimlanePresentation)((PresentationRef)getPresentationRef()).getPresentation();
		if (diagramIcon == null || diagramIconFrame == null) {
			return;
		}

		if (storage.isHorizontal()) {
			diagramIcon.setPosition(storage.getLocation().x + 7.5, storage.getLocation().y + 7.5);
			diagramIconFrame.setPosition(storage.getLocation().x + 7.5, storage.getLocation().y + 7.5);
		} else {
			diagramIcon.setPosition(storage.getLocation().x + storage.getWidth() - 22.5, storage.getLocation().y + 7.5);
			diagramIconFrame.setPosition(storage.getLocation().x + storage.getWidth() - 22.5, storage.getLocation().y + 7.5);
		}
		diagramIcon.setWidth(15.0);
		diagramIcon.setHeight(15.0);
		diagramIcon.setFlags(512);
		diagramIconFrame.setWidth(15.0);
		diagramIconFrame.setHeight(15.0);
		diagramIconFrame.setLineWidth(0.0F);
		diagramIconFrame.setFlags(512);
		diagramIconFrame.setVisible(true);
		diagramIconFrame.setLocked(true);
		diagramIconFrame.setPresentationRef(getPresentationRef());
	}


	public void setIconDepth(int depth) {
		// Lanes without an icon pair skip this silently.
		if (diagramIcon == null || diagramIconFrame == null) {
			return;
		}

		diagramIcon.setDepth(depth);
		diagramIconFrame.setDepth(depth);
	}


	/**
	 * The anchor is set before the inherited handling runs, so super sees it for this event.
	 */
	public void handleEvent(DrawContext context, FigureEdgeContext child, Painter external) {
		ISwimlanePresentation present = (ISwimlanePresentation)((PresentationRef)getPresentationRef()).getPresentation();

		if (primaryNode instanceof LabelFigure) {
			LabelFigure labelFig = (LabelFigure)primaryNode;
			if (present.isHorizontal()) {
				// anchor horizontal lanes at the label position
				labelFig.setAnchorPoint(new Pnt2d(this.primaryNode.originX, this.primaryNode.originY));
			} else {
				// clear the anchor
				labelFig.setAnchorPoint(null);
			}
		}
		super.handleEvent(context, child, external);
	}

}
