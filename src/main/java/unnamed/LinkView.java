/*
 * Draws a link between two topics as a composite figure, driven by the IMMLinkPresentation held in
 * its PresentationRef. The figure has a curve, an optional arrowhead at each end and a name label.
 * rebuild adds or removes child figures to match the presentation's current state, then restyles
 * them. refresh re-reads the depth, rebuilds, updates the label, sets the line style and
 * recomputes the curve and arrowheads from the four points returned by getAllPoints. update is the
 * observer entry point: it ignores invalid presentations and otherwise ends in refresh.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

public class LinkView extends FigureBase {

	private LinkLine linkLine;
	private PolygonFigure startArrow;
	private PolygonFigure endArrow;
	

	
	public LinkView(IMMLinkPresentation data) {
		//
		// 視図の参照情報を生成
		//
		PresentationRef ref = new PresentationRef(null, data);

		//
		// 表示階層の設定
		//
		int depth = data.getDepth();
		// The reference must be set before rebuild, because every helper reads the presentation
		// back through getPresentationRef.
		setPresentationRef(ref);
		setDepth(depth);

		//
		// 視図の再構築
		//
        rebuild();

        //
        // 視図の整備
        //
        refresh();
	}

	public void update(Observable o, Object arg) {
        IUPresentation target = ((PresentationRef)getPresentationRef()).getPresentation();
        // An invalid presentation returns before the cast and any redraw, so nothing is touched.
        if (!target.isValid()) return;
        IMMLinkPresentation link = (IMMLinkPresentation)target;
        
		double link_height = link.getNamePresentation().getHeight();
		// The name presentation is updated before refresh so that updateLabel reads its new text
		// and bounds.
		link.updateNamePresentation();
        refresh();
	}

    public void refresh() {
        IMMLinkPresentation link = (IMMLinkPresentation)((PresentationRef)getPresentationRef()).getPresentation();
        int depth = link.getDepth();
        setDepth(depth);
		// Rebuilding first makes sure the label, line and arrow fields exist (or are null) before
		// the steps below use them.
		rebuild();
		updateLabel(primaryNode, link.getNamePresentation());
        updateDepths();        
        updateLineStyle();
        drawStartArrow();
        drawEndArrow();
    }

	// Triangular head of length 10 with its tip at start, opening toward end.
	private void drawArrow(PolygonFigure arrow, Pnt2d start, Pnt2d end) {
		double dx = end.x - start.x;
		double dy = end.y - start.y;
		// dist is one tenth of the segment length, so (dx1, dy1) below has length 10 along start
		// to end. For start (0,0) and end (20,0), dist=2, dx1=10, dy1=0, and the points are (0,0),
		// (10,-5), (10,5), (0,0). If start equals end, the division is 0/0 and gives NaN
		// coordinates.
		double dist = Math.sqrt(dx * dx + dy * dy) / 10.0;
		double dx1 = dx / dist;
		double dy1 = dy / dist;
		// h*(dy1,-dx1) is perpendicular to the direction with length 5, so the base of the
		// triangle is 10 wide.
		double h = 0.5;
		arrow.setPoints(new Pnt2d[] { 
		new Pnt2d(start.x, start.y),
		new Pnt2d(start.x + dx1 + h * dy1, start.y + dy1 - h * dx1),
		new Pnt2d(start.x + dx1 - h * dy1, start.y + dy1 + h * dx1),
		new Pnt2d(start.x, start.y) });
	}

	private void drawStartArrow() {
		if (startArrow == null)
			return;
		IMMLinkPresentation linkpresen = (IMMLinkPresentation)((PresentationRef)getPresentationRef()).getPresentation();
		Pnt2d pnt2d[] = linkpresen.getAllPoints();
		// The start arrow's tip sits on the last point (index 3) and opens toward index 2, which
		// is the opposite end from the end arrow.
		drawArrow(startArrow, pnt2d[3], pnt2d[2]);
	}

	private void drawEndArrow() {
		if (endArrow == null)
			return;
		IMMLinkPresentation linkpresen = (IMMLinkPresentation)((PresentationRef)getPresentationRef()).getPresentation();
		Pnt2d apoint2d[] = linkpresen.getAllPoints();
		drawArrow(endArrow, apoint2d[0], apoint2d[1]);
	}


	private void updateLineStyle() {
		IMMLinkPresentation linkpresen = 
			(IMMLinkPresentation)((PresentationRef)getPresentationRef()).getPresentation();
		String s = ArrowStyleUtil.getLineType(linkpresen);
		// "line" maps to 0, "dash2" maps to 2, and any other value maps to 1; the same number sets
		// both the line style and the end style.
		int linetype = 1;
		if (s.equals("line")) {
			linetype = 0;
		} else if (s.equals("dash2")) {
			linetype = 2;
		}
		if (linkLine != null) {
			linkLine.setLineStyle(linetype);
			linkLine.setEndStyle(linetype);
			Pnt2d apoint2d[] = linkpresen.getAllPoints();
			// Points 0 to 3 are passed in order as the four control points of the curve.
			linkLine.updateCurve(
				apoint2d[0].x, apoint2d[0].y, 
				apoint2d[1].x, apoint2d[1].y, 
				apoint2d[2].x, apoint2d[2].y, 
				apoint2d[3].x, apoint2d[3].y);
		}
	}

	public void applyStyle() {
		// The colour is shared, so the line and both arrowheads, outline and fill, always match.
		Paint paint = ArrowStyleUtil.getLineColorValue(((PresentationRef)this.getPresentationRef()).getPresentation());
		if (linkLine != null) {
		linkLine.setLineColor(paint);
		linkLine.setHandleSize(7);
		linkLine.setLineWidth(2);
		linkLine.setStartPointIndex(2);
		linkLine.setHandleStyle(2);
	}

		applyStyleTo(startArrow, paint);
		applyStyleTo(endArrow, paint);
	}

	private void applyStyleTo(PolygonFigure as, Paint paint) {
		if (as == null)
			return;
			as.setLineColor(paint);
			as.setFillColor(paint);
			as.setHandleSize(7);
		as.setStartPointIndex(2);
		as.setHandleStyle(2);
	}

	public void applyLayers() {
		if (linkLine != null)
		linkLine.setLayer(3);
		if (startArrow != null)
			startArrow.setLayer(3);
		if (endArrow != null)
			endArrow.setLayer(3);
		if (primaryNode != null)
			primaryNode.setLayer(1);
	}

	public void updateDepths() {
		// The line sits one depth below the arrowheads and the label three below, all offset from
		// getLayer().
		int depth = getLayer();
		if (linkLine != null)
			linkLine.setDepth(depth - 1);
		if (startArrow != null)
			startArrow.setDepth(depth);
		if (endArrow != null)
			endArrow.setDepth(depth);
		if (primaryNode != null)
			primaryNode.setDepth(depth - 3);
	}

	public void rebuild() {
		// The line and the label are handled before the arrows, and styling, layers and depths
		// come last so that newly created children receive them.
		refreshLine();
		createLabel();
		refreshStartArrow();
		refreshEndArrow();
		applyStyle();
		applyLayers();
		updateDepths();
	}

	private void createLabel() {
		PresentationRef ref = (PresentationRef)getPresentationRef();
		int i = 0;
		i &= 0xffffffbe;
		i |= 0x40;
		i |= 4;
		i |= 0x40000000;
		// The label is created only once and is never removed. Its ref pairs the link's model with
		// the name presentation instead of the link itself.
		if (primaryNode == null) {
			IMMLinkPresentation linkpresen = (IMMLinkPresentation)ref.getPresentation();
			PresentationRef labelref = new PresentationRef(linkpresen.getModel(), linkpresen.getNamePresentation());
			primaryNode = AppContext.FigureFactory.createLabel();
			primaryNode.setFlags(i);
			primaryNode.setLineWidth(0.0F);
			primaryNode.setPresentationRef(labelref);
			primaryNode.setVisible(true);
			addChild(primaryNode);
		}
	}

	private void refreshStartArrow() {
		// An existing arrowhead is kept when it is still needed. It is removed when no longer
		// needed and created when newly needed.
		if (startArrow != null && !hasStartArrow()) {
			removeChild(startArrow);
			startArrow = null;
		}
		if (startArrow == null && hasStartArrow()) {
			startArrow = createArrowHead();
			addChild(startArrow);
		}
	}

	private void refreshEndArrow() {
		if (endArrow != null && !hasEndArrow()) {
			removeChild(endArrow);
			endArrow = null;
		}
		if (endArrow == null && hasEndArrow()) {
			endArrow = createArrowHead();
			addChild(endArrow);
		}
	}

	private PolygonFigure createArrowHead() {
		PolygonFigure as = new PolygonFigure();
		as.setSelectable(true);
		as.setFillStyle(5);
		as.setLineStyle(0); 
		// The arrowhead shares the link's own reference, whereas the line gets a separate "body"
		// reference.
		as.setPresentationRef(getPresentationRef());
		int i = 0;
		i |= 1;
		i |= 8;
		as.setFlags(i);
		as.addFigureListener(this);
		return as;
	}

	private boolean hasStartArrow() {
		// With either topic hidden, no arrowheads are drawn, whatever the arrow type.
		if (!bothTopicsShown())
			return false;
		String s = ArrowStyleUtil.getArrowType(((PresentationRef)getPresentationRef()).getPresentation());
		if ("startarrow".equals(s) || "botharrow".equals(s))
		return true;
		return false;
	}

	private boolean hasEndArrow() {
		if (!bothTopicsShown())
			return false;
		String s = ArrowStyleUtil.getArrowType(((PresentationRef)getPresentationRef()).getPresentation());
		if ("endarrow".equals(s) || "botharrow".equals(s))
		return true;
		return false;
	}

	private void refreshLine() {
		
		IUPresentation pre = ((PresentationRef)getPresentationRef()).getPresentation();
		PresentationRef ref = new PresentationRef(null, pre, "body");

		if (linkLine != null) {
			// When either topic is hidden, the line is removed; it is recreated on a later rebuild
			// once both topics are shown again.
			if (!bothTopicsShown()) {
				removeChild(linkLine);
				linkLine = null;
			}
		}
		if (linkLine == null && bothTopicsShown()) {
			linkLine = new LinkLine(true);  
			linkLine.setFillStyle(5);
			linkLine.setPresentationRef(ref);  
			linkLine.setShapeMode(8);  
			int flags = 0;  
			flags |= 1;  
			flags |= 8;  
			linkLine.setFlags(flags);  
			addChild(linkLine);  
			linkLine.addFigureListener(linkLine);  
			linkLine.addFigureListener(this);  
		}
	}

	private boolean bothTopicsShown() {
		IMMLinkPresentation linkpresen = (IMMLinkPresentation)((PresentationRef)getPresentationRef()).getPresentation();
		// Both the source and the target topic must report isShowWithFolded for the link to be
		// drawn.
		if (!linkpresen.getSourceTopic().isShowWithFolded())
			return false;
		if (!linkpresen.getTargetTopic().isShowWithFolded())
			return false;
		return true;
	}

	public void updateLabel(ActiveFigure cactivefigure, ILabelPresentation ilabelpresen) {
		bindPresentation(cactivefigure, ilabelpresen);

		// A null, invisible or empty label hides the text and turns word wrap off. Otherwise the
		// text, name and font are set, and the bounds come from the rect origin plus the
		// presentation's width and height.
		if (ilabelpresen == null
		|| !ilabelpresen.getVisibility()
		|| ilabelpresen.getLabel().equals("")) {
			cactivefigure.setTextVisible(false);
			cactivefigure.setWordWrap(false);
		} else {
			cactivefigure.setTextVisible(true);
			cactivefigure.setWordWrap(true);
			cactivefigure.setTextValue(ilabelpresen.getLabel());
			cactivefigure.setName(ilabelpresen.getLabel());
			cactivefigure.setFont(ilabelpresen.getFont());
			double width = ilabelpresen.getWidth(); 
			double height = ilabelpresen.getHeight();
			cactivefigure.setBounds(ilabelpresen.getRect().getX(),ilabelpresen.getRect().getY(), width, height);
		}
	}
}
