/*
 * Evens out the vertical gaps between selected rectangles. averageGap works out one gap from the
 * current vertical extent and total height, sortByY orders the items top to bottom in place, and
 * alignPresentations stacks each item directly below the previous one plus that gap. The topmost
 * item does not move, and the other items keep their x. afterMove is called for every item,
 * including the top one.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

import java.util.Iterator;
import java.util.List;

/**
 * Description:  縦間隔均等の Command.<br>
 */
public class AlignVerticalEvenCommand extends AlignCommand {

    public AlignVerticalEvenCommand() {
    }




    public void alignPresentations(List selectItems) {

        // The gap is computed from the current positions before anything moves, so the stack spans
        // the same height as the original extent.
        double gap = averageGap(selectItems);

        List items = sortByY(selectItems);

        // The first item in y order is the anchor and keeps its position.
        IRectPresentation lastPre = (IRectPresentation) items.get(0);
        for (int i = 1; i < items.size(); i++) {
            IRectPresentation curPre = (IRectPresentation) items.get(i);
            Pnt2d location = curPre.getLocation();

            // The next top is the previous item's bottom plus the gap. For example, previous y 0
            // and height 30, gap 10 and current y 55 give dy = -15, so the item's new y is 40.
            double dy = lastPre.getLocation().y + lastPre.getHeight() +
                gap - location.y;

            curPre.move(new Vec2d(0.0, dy));
            lastPre = curPre;

            afterMove(curPre);
        }
        // The anchor was never moved, but afterMove is still run for it.
        afterMove((IRectPresentation) items.get(0));
    }



    /**
     * Gap = (distance from the top y to the bottom of the item with the largest y, minus the sum
     * of all heights) divided by (count - 1). For example, items at y 0 (h 20), 50 (h 20) and 100
     * (h 30) give (100 - 0 + 30 - 70) / 2 = 30.
     */
    public double averageGap(List selectItems) {


        int elemCount = 0;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double elemOfMaxY_height = 0.0;
        double totalHeight = 0.0;
        Iterator itr = selectItems.iterator();
        while (itr.hasNext()) {
            elemCount++;
            IRectPresentation pre = (IRectPresentation) itr.next();
            Pnt2d point = pre.getLocation();
            if (point.y < minY) {
                minY = point.y;
            }
            if (point.y > maxY) {
                maxY = point.y;
                // The height taken is that of the item with the largest y. On a tie, the first
                // such item seen keeps it, because the test is strict.
                elemOfMaxY_height = pre.getHeight();
            }
            totalHeight = totalHeight + pre.getHeight();
        }
        return (maxY - minY + elemOfMaxY_height - totalHeight)
            / (double) (elemCount - 1);
    }



    /**
     * Sorts the given list itself into ascending location y by swapping elements, and returns that
     * same list object, so the caller's list is reordered.
     */
    public List sortByY(List selectItems) {
        int count = selectItems.size();
        IRectPresentation mem = null;
        for (int i = 0; i < count - 1; i++) {
            IRectPresentation pre = (IRectPresentation) selectItems.get(i);
            Pnt2d smallestPoint = pre.getLocation();
            for (int j = i + 1; j < count; j++) {
                IRectPresentation curPre = (IRectPresentation) selectItems.get(j);
                Pnt2d point = curPre.getLocation();
                if (point.y < smallestPoint.y) {
                    mem = (IRectPresentation) selectItems.get(i);
                    selectItems.set(i, selectItems.get(j));
                    selectItems.set(j, mem);
                    smallestPoint = point;
                }
            }
        }
        return selectItems;
    }



    public boolean hasSwimlanes(List selectItems) {
        return false;
    }

}
