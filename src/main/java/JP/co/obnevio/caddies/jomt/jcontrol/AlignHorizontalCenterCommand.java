package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;

import java.util.Iterator;
import java.util.List;

import unnamed.PresentationUtils;
import unnamed.SwimlaneUtils;

/**
 * Aligns the vertical centers of the selected model elements
 * on one horizontal line. The other properties are not changed.
 */
public class AlignHorizontalCenterCommand extends AlignCommand {
	
	/**
	 * Computes the center Y of the union of the bounds of the presentations.
	 * 
	 * @param presentations The list of presentations.
	 * @return The center Y of the united bounds.
	 */
	public double computeEdge(List presentations) {
		// This is the centre of the union of visible bounds, not an average of centres. E.g. items
		// at y 0-20 and 80-100 give 50.
		return PresentationUtils.unionVisibleBounds(
				presentations, true).getCenterY();
	}

	/**
	 * Aligns the selected presentation.
	 * 
	 * @param presentations The presentation object.
	 * @see JP.co.obnevio.caddies.jomt.jcontrol.AlignCommand#alignPresentations(
	 * List presentations).
	 */
	public void alignPresentations(List presentations) {
		double centerY = computeEdge(presentations);
		for (Iterator iter = presentations.iterator(); iter.hasNext();) {
			IRectPresentation pre = (IRectPresentation) iter.next();
			Pnt2d oldPnt = pre.getLocation();
			// Moves only vertically so that y + height / 2 equals the centre line. The height here
			// is the presentation height, not the visible bounds.
			pre.move(new Vec2d(0,
					centerY - pre.getHeight() / 2.0d - oldPnt.y));
			afterMove(pre);
		}
	}

	/**
	 * swimlane に対する操作は何もしない。
	 * @see AlignCommand#hasSwimlanes(List presentations)
	 */
	public boolean hasSwimlanes(List presentations) {
		// Returning false skips the horizontal clamp, so only the vertical swimlane clamp can
		// apply.
		return false;
	}

	/**
	 * @return 横方向の swimlane の集合を返す。
	 * @see AlignCommand#getDiagramPartitions(UActivityDiagram)
	 */
	@Override
    public List getDiagramPartitions(UActivityDiagram ad) {
		// Groups are formed per row of swimlanes.
		return SwimlaneUtils.horizontalLanesSortedByY(ad);
	}
}
