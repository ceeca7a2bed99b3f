/*
 * Moves every selected rectangle horizontally so its right edge, x plus width, matches the
 * rightmost right edge in its group. Grouping uses vertical lanes sorted by x, and vertical
 * clamping is turned off.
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
 * モデル要素の右端をそろえるコマンドクラス
 */
public class AlignRightCommand extends AlignCommand {

    /**
     * @see AlignCommand#alignPresentations(List)
     */
    @Override
    public void alignPresentations(List presentations) {
        double right = computeEdge(presentations);
        for (Iterator iter = presentations.iterator(); iter.hasNext();) {
            IRectPresentation pre = (IRectPresentation) iter.next();
            Pnt2d oldPnt = pre.getLocation();
            // Example: a rightmost edge of 300 and an item at x 220 with width 60 give a move of
            // 300 - 60 - 220 = 20.
            pre.move(new Vec2d(right - pre.getWidth() - oldPnt.x, 0));
            afterMove(pre);
        }
    }

    /**
     * エッジの位置を返します。
     * 
     * @param presentations presentaion のリスト
     * @return 各 presentation のエッジでもっとも右側にあるものの位置
     */
    public double computeEdge(List presentations) {
        // Starting at negative infinity lets any real edge replace it; an empty list returns
        // negative infinity.
        double x = Double.NEGATIVE_INFINITY;
        for (Iterator i = presentations.iterator(); i.hasNext();) {
            IRectPresentation pre = (IRectPresentation) i.next();
            double cx = pre.getLocation().x + pre.getWidth();
            x = (cx > x) ? cx : x;
        }
        return x;
    }

    /**
     * swimlane に対する操作は何もしない。
     * @see AlignCommand#hasSwimlaneParents(List)
     */
    public boolean hasSwimlaneParents(List presentations) {
        // With false here, only clamping into the vertical lane from findSwimlane can still adjust
        // the items.
        return false;
    }

    /**
     * 縦方向の swimlane の集合を返す。
     * @see AlignCommand#getDiagramPartitions(UActivityDiagram)
     */
    @Override
    public List getDiagramPartitions(UActivityDiagram ad) {
        return SwimlaneUtils.verticalLanesSortedByX(ad);
    }
}
