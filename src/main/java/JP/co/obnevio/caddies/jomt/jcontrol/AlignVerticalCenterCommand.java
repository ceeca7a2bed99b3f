/*
 * Moves each selected rectangle along x only, so that its horizontal centre lands on the centre x
 * of the union of the items' visible bounds. afterMove runs after each move, and for activity
 * diagrams the vertical swimlanes are offered as partitions.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;

import java.util.Iterator;
import java.util.List;

import unnamed.PresentationUtils;
import unnamed.SwimlaneUtils;

/**
 * [図形合わせ] - [上下中央合わせ] の Command.
 */
public class AlignVerticalCenterCommand extends AlignCommand {

    public AlignVerticalCenterCommand() {
    }


    public double centerX(List presentations) {

        // Despite the variable name, the value returned is the centre x of the combined visible
        // bounds, not a minimum.
        Rectangle2d boundingRect = PresentationUtils.unionVisibleBounds(presentations, true);
        double minX = boundingRect.getCenterX();
        return minX;
    }

    public void alignPresentations(List selectItems) {
        double standardX = centerX(selectItems);
        Iterator itr = selectItems.iterator();
        while (itr.hasNext()) {
            IRectPresentation pre = (IRectPresentation) itr.next();
            Pnt2d point = pre.getLocation();
            // The new left edge is the centre minus half the width. For example, centre 100, width
            // 40 and x 50 give dx = 100 - 20 - 50 = 30, putting the left edge at 80.
            double dx = standardX - pre.getWidth() / 2 - point.x;
            pre.move(new Vec2d(dx, 0.0));
            afterMove(pre);
        }
    }

    public boolean hasSwimlaneParents(List selectItems) {
        return false;
    }

    public List getDiagramPartitions(UActivityDiagram diagram) {
        // Returns the vertical lane presentations of the activity diagram.
        List partitions = SwimlaneUtils.verticalLanePresentations(diagram);
        return partitions;
    }

}
