/*
 * Draws a choice presentation as two stacked shapes, a filled body box and a frame, both sized to
 * the presentation's location, width and height. The constructor builds the shapes once. After
 * that, refresh copies the presentation's depth to the figure, restacks the two children below it
 * and copies the geometry again. update repeats refresh on each notification while the
 * presentation is valid.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IChoicePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

/**
 * A Figure class for ChoicePresentation.
 *
 */
public class ChoiceFigure extends FigureBase {

	private BoxFigure frame;
	private BodyShape titleBox;

	/**
	 * Constructor.
	 * @param pre	Presentation.<br>
	 */
	public ChoiceFigure(IUPresentation pre) {
		setPresentationRef(new PresentationRef(pre.getModel(), pre));
		// Shapes must exist before refresh, since refresh sets their depth and bounds without null
		// checks.
		createShapes();
		refresh();
	}

    public void update(Observable o, Object arg) {
        IChoicePresentation pre = (IChoicePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        // Notifications for an invalid presentation are ignored, leaving the figure as last drawn.
        if (!pre.isValid()) return;
        refresh();
	}
    public void refresh() {
    	IChoicePresentation pre = (IChoicePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
		setDepth(pre.getDepth());
		adjustDepth();
        syncGeometry();
    }

    /**
     * Adjust the depth.
     */
    public void adjustDepth(){
    	int d = getDepth();
        // With figure depth 10 the frame gets 8 and the body box 9, replacing the depths set when
        // the shapes were created.
        frame.setDepth(d - 2);
        titleBox.setDepth(d - 1);
	}

    /**
	 * Create shapes.
	 */
    private void createShapes() {
        // The body box is created first because createFrame registers it as a listener of the
        // frame.
        createTitleBox();
        createFrame();
        styleShapes();
		configureLayers();
	}

    private void createFrame() {
        PresentationRef pr = (PresentationRef) getPresentationRef();
        IChoicePresentation pre = (IChoicePresentation) pr.getPresentation();
        int depth = pre.getDepth();
        // Both creation methods build a shape only while its field is null, so repeated calls keep
        // the existing one.
        if (frame==null) {
            frame = new BoxFigure();
            frame.setFlags(0 | 1 | 4);
            frame.setPresentationRef(pr);
            frame.setDepth(depth-1);
            frame.setCornerRadius(0f);
            frame.addFigureListener(frame);
            frame.addFigureListener(this);
            frame.addFigureListener(titleBox);
			addChild(frame, true);
		}
	}

	private void createTitleBox() {
		PresentationRef pr = (PresentationRef) getPresentationRef();
		IChoicePresentation pre = (IChoicePresentation) pr.getPresentation();
		Pnt2d pnt2d = pre.getLocation();
		int depth = pre.getDepth();
		if (titleBox==null) {
			titleBox = new BodyShape(pnt2d.x, pnt2d.y, pre.getWidth(), pre.getHeight());
			titleBox.setPresentationRef(pr);
			titleBox.setFilled(true);
			titleBox.setDepth(depth-2);
			titleBox.setLineWidth(2);
			addChild(titleBox);
		}
	}

    /**
     * Sets styles of shapes.
     */
    public void styleShapes(){
    	titleBox.setHandleSize(7);
    	titleBox.setFillStyle(1);
    	titleBox.setStartPointIndex(2);
    	titleBox.setFillColor(fillColors[1]);
        frame.setHandleStyle(0x02);
    }
    /**
     * Set line widths of shapes.
     */
    public void configureLayers(){
        titleBox.setLineWidth(2);
        frame.setLineWidth(1);
	}
    /**
     * Sync figure geometry with model data.
     */
    public void syncGeometry(){
        PresentationRef pr = (PresentationRef) getPresentationRef();
        IChoicePresentation pre = (IChoicePresentation) pr.getPresentation();
        Pnt2d pt2d = pre.getLocation();
        double width = pre.getWidth();
        double height = pre.getHeight();
        frame.setPosition(pt2d.x, pt2d.y);
        frame.setWidth(width);
        frame.setHeight(height);
        titleBox.setPosition(pt2d.x, pt2d.y);
        titleBox.setWidth(width);
        titleBox.setHeight(height);

    }
    public boolean isVisibleIn(Rectangle2d rect) {
		if (frame==null) return false;
		// An empty rectangle counts as covering everything, so the figure is visible once its
		// frame exists; otherwise the frame must intersect the rectangle.
		if (!rect.isEmpty() && !frame.intersects(rect)) return false;

		return true;
	}
}
