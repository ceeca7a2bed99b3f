/*
 * Moves each selected rectangle vertically so its bottom edge lines up with the lowest bottom edge
 * in its group; AlignCommand does the grouping and calls alignPresentations once per group.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;

import java.util.Iterator;
import java.util.List;

import unnamed.SwimlaneUtils;

/**
 * モデル要素下端をそろえるコマンドクラス
 */
public class AlignBottomCommand extends AlignCommand {

	/**
	 * @see AlignCommand#alignPresentations(java.util.List)
	 */
	public void alignPresentations(List presentations) {
		double bottom = computeEdge(presentations);
		for (Iterator iter = presentations.iterator(); iter.hasNext();) {
			IRectPresentation pre = (IRectPresentation) iter.next();
			Pnt2d oldPnt = pre.getLocation();
			// The offset is bottom minus height minus current y: with a bottom of 200, a height of
			// 50 and y at 100, the item moves by 50, so its new bottom is 200.
			pre.move(new Vec2d(0, bottom - pre.getHeight() - oldPnt.y));
			afterMove(pre);
		}
	}

	/**
	 * 各 presentation の下端でもっとも下側にあるものの位置を返します。
	 */
	public double computeEdge(List presentations) {
		// Starting at negative infinity lets the first item's bottom always win; an empty list
		// returns negative infinity.
		double y = Double.NEGATIVE_INFINITY;
		for (Iterator i = presentations.iterator(); i.hasNext();) {
			IRectPresentation pre = (IRectPresentation) i.next();
			double cy = pre.getLocation().y + pre.getHeight();
			y = (cy > y) ? cy : y;
		}
		return y;
	}

    /**
     * swimlane に対する操作は何もしない。
     * @see AlignCommand#hasSwimlanes(List)
     */
    public boolean hasSwimlanes(List presentations) {
        // Returning false turns off horizontal clamping into vertical lanes, so grouping depends
        // only on hasSwimlaneParents.
        return false;
    }

    /**
     * 横方向の swimlane の集合を返す。
     * @see AlignCommand#getDiagramPartitions(UActivityDiagram)
     */
    public List getDiagramPartitions(UActivityDiagram ad) {
        return SwimlaneUtils.horizontalLanesSortedByY(ad);
    }

}
