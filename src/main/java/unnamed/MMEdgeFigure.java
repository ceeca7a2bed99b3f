package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;

import java.util.Observable;

/**
 * Figure for the edge between a mind map topic and its parent: one cubic curve from the first
 * edge point to the second, pulled by the edge's source and target inclinations. For a straight
 * edge style the inclinations equal the end points, so the curve is a straight line.
 */
public class MMEdgeFigure extends FigureBase {

	private LinkLine edgeLine;

	public MMEdgeFigure(IMMEdgePresentation edge) {
		// 視図の参照情報を生成
		PresentationRef ref = new PresentationRef(null, edge);
		setPresentationRef(ref);
		setDepth(edge.getDepth());

		// refresh calls rebuild again. The line is created only on the first call; the second only
		// reapplies style and layer.
		rebuild();
		refresh();
	}

	public void update(Observable o, Object arg) {
		// Notifications for a presentation that is no longer valid are ignored.
		if (!getEdgePresentation().isValid()) return;
		refresh();
	}

	public void refresh() {
		IMMEdgePresentation edge = getEdgePresentation();
		setDepth(edge.getDepth());
		rebuild();
		updateDepths();
		// Runs after rebuild, so the line exists when the curve is set.
		updateCurve();
		// A branch is drawn only while its parent topic is shown and open.
		edgeLine.setVisible(edge.getParentTopic() == null
			|| edge.getParentTopic().isShowWithFolded() && !edge.getParentTopic().isFolded());
	}

	/**
	 * The line is created once; style and layer are applied on every call.
	 */
	public void rebuild() {
		if (edgeLine == null) {
			// The line gets its own reference, tagged "body", to the same presentation.
			PresentationRef ref = new PresentationRef(null, getEdgePresentation(), "body");
			edgeLine = new LinkLine(true);
			edgeLine.setPresentationRef(ref);
			edgeLine.setFlags(0 | 1 | 8);
			addChild(edgeLine);
			// The line listens to its own figure events as well as passing them to this figure.
			edgeLine.addFigureListener(edgeLine);
			edgeLine.addFigureListener(this);
		}
		applyStyle();
		edgeLine.setLayer(3);
	}

	public void applyStyle() {
		// The color comes from the edge or, when it has none, from its parent topic.
		Paint paint = MMTopicUtil.getLineColor(getEdgePresentation());
		// Without a color the line keeps the one it has.
		if (paint != null) {
			edgeLine.setLineColor(paint);
		}
		edgeLine.setHandleSize(7);
		edgeLine.setLineWidth(2);
		edgeLine.setStartPointIndex(2);
		edgeLine.setHandleStyle(2);
	}

	public void updateDepths() {
		// The line is placed one depth below the figure's layer.
		edgeLine.setDepth(getLayer() - 1);
	}

	public void updateCurve() {
		IMMEdgePresentation edge = getEdgePresentation();
		// Only points[0] and points[1] are used, so the edge needs at least two points.
		Pnt2d[] points = edge.getPoints();
		Pnt2d control1 = edge.getSourceInclination();
		Pnt2d control2 = edge.getTargetInclination();
		edgeLine.updateCurve(
			points[0].x, points[0].y,
			control1.x, control1.y,
			control2.x, control2.y,
			points[1].x, points[1].y);
	}

	public IMMEdgePresentation getEdgePresentation() {
		// The reference must hold an IMMEdgePresentation, as the constructor sets it.
		return (IMMEdgePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
	}

	/**
	 * An empty rectangle always counts as a hit. Otherwise only the line is tested.
	 */
	public boolean intersects(Rectangle2d rect) {
		if (rect.isEmpty()) {
			return true;
		}
		// Without a line there is nothing to hit.
		if (edgeLine == null) {
			return false;
		}
		return edgeLine.intersects(rect);
	}
}
