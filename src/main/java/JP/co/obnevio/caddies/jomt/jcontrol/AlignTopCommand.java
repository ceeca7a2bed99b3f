/*
 * Top-align command: finds the smallest location y among the selected rectangles and moves each
 * one vertically so its location y equals it, leaving x unchanged. afterMove runs after each move,
 * and for activity diagrams the horizontal swimlanes are offered as partitions.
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
 * [図形合わせ] - [上揃え] の Command.<br>
 */
public class AlignTopCommand extends AlignCommand {

    public AlignTopCommand() {
    }

    public void alignPresentations(List selectItems) {
        double minY = minY(selectItems);
        Iterator itr = selectItems.iterator();
        while (itr.hasNext()) {
            IRectPresentation pre = (IRectPresentation) itr.next();
            Pnt2d location = pre.getLocation();
            // For example, with minY 10 an item at y 35 gets dy = -25, and the item that set minY
            // gets dy = 0.
            double dy = minY - location.y;
            pre.move(new Vec2d(0.0, dy));
            afterMove(pre);
        }
    }

    /**
     * Scans location y of every item and keeps the smallest. It returns Double.MAX_VALUE for an
     * empty list.
     */
    public double minY(List selectItems) {
        double minY = Double.MAX_VALUE;
        Iterator itr = selectItems.iterator();
        while (itr.hasNext()) {
            IRectPresentation pre = (IRectPresentation) itr.next();
            Pnt2d point = pre.getLocation();
            if (point.y < minY) {
                minY = point.y;
            }
        }
        return minY;
    }

    public boolean hasSwimlanes(List selectItems) {
        return false;
    }
    /**
     * Returns the horizontal lane presentations of the activity diagram.
     */
    public List getDiagramPartitions(UActivityDiagram diagram) {
        List partitions = SwimlaneUtils.horizontalLanePresentations(diagram);
        return partitions;
    }

}
