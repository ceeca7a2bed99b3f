/*
 * Moves every selected rectangle horizontally so its left edge matches the leftmost left edge in
 * its group, leaving y unchanged; lane grouping uses vertical lanes sorted by x.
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
 * モデル要素の左端をそろえるコマンドクラス
 */
public class AlignLeftCommand extends AlignCommand {

    /**
     * @see AlignCommand#alignPresentations(java.util.List)
     */
    public void alignPresentations(List presentations) {
        double left = computeEdge(presentations);
        for (Iterator iter = presentations.iterator(); iter.hasNext();) {
            IRectPresentation pre = (IRectPresentation) iter.next();
            Pnt2d oldPnt = pre.getLocation();
            // Example: edges at x 40 and x 25 give an edge of 25, so the first item moves by -15
            // and the second by 0.
            pre.move(new Vec2d(left - oldPnt.x, 0));
            afterMove(pre);
        }
    }

    /**
     * エッジの位置を返します。
     * 
     * @param presentations presentaion のリスト
     * @return 各 presentation のエッジでもっとも左側にあるものの位置
     */
    private double computeEdge(List presentations) {
        // Starting at Double.MAX_VALUE means an empty list returns that value rather than
        // infinity.
        double x = Double.MAX_VALUE;
        for (Iterator i = presentations.iterator(); i.hasNext();) {
            IRectPresentation pre = (IRectPresentation) i.next();
            Pnt2d pnt = pre.getLocation();
            x = (pnt.x < x) ? pnt.x : x;
        }
        return x;
    }

    /**
     * swimlane に対する操作は何もしない。
     * @see AlignCommand#hasSwimlaneParents(List)
     */
    public boolean hasSwimlaneParents(List presentations) {
        // Returning false turns off clamping into horizontal lanes, which would only change y.
        return false;
    }

    /**
     * 縦方向の swimlane の集合を返す。
     * @see AlignCommand#getDiagramPartitions(UActivityDiagram)
     */
    @Override
    public List getDiagramPartitions(UActivityDiagram ad) {
        // Grouping by vertical lanes matches the horizontal clamping that hasSwimlanes still
        // enables.
        return SwimlaneUtils.verticalLanesSortedByX(ad);
    }
}
