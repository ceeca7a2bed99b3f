/*
 * Reorders a swimlane within its doubly linked chain of lanes by dragging it to a drop location,
 * inside one transaction. A lane moves forward when its leading edge lies before the drop
 * coordinate, and backward otherwise. Each helper finds the last lane the dragged lane passes
 * over, shifts the dragged lane and its contents onto that lane's position, and shifts the passed
 * lanes the other way by the dragged lane's width or span. It then relinks the chain.
 * setPresentation and setLocation must be called before execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.SwimlaneUtils;

public class MoveSwimlaneCommand extends BaseCommand {
    /**
     * Holds the single lane given to setPresentation; setPresentation builds a new list on each
     * call.
     */
    private List presentations = null;
    private Pnt2d location = null;
    private EntityStore transaction;

    public void setPresentation(ISwimlanePresentation presentation) {
        presentations = new ArrayList();
        presentations.add(presentation);
    }

    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    public void execute() {
        // Runs only with a lane and a location set; the list must already exist, which
        // setPresentation ensures.
        if (presentations.size() > 0 && location != null) {
            transaction = AppContext.recentHistory.getCurrentProject().doc;
            try {
                transaction.startTransaction();
                moveLanes(presentations);
                transaction.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                transaction.rollbackTransaction();
            }
        }
    }

    /**
     * Horizontal lanes compare their top edge with location.y, vertical lanes their left edge with
     * location.x. For example, a vertical lane with minX 100 dropped at x 350 moves forward.
     */
    private void moveLanes(List list) {
        for (int i = 0; i < list.size(); i++) {
            ISwimlanePresentation lane = (ISwimlanePresentation) list.get(i);
            if (lane.isHorizontal()) {
                if (lane.getMinY() < location.y) {
                    moveHorizontalLaneForward(lane);
                } else {
                    moveHorizontalLaneBackward(lane);
                }
            } else {
                if (lane.getMinX() < location.x) {
                    moveVerticalLaneForward(lane);
                } else {
                    moveVerticalLaneBackward(lane);
                }
            }
        }
    }

    /**
     * Walks along the next links while each lane's left edge is at or before location.x; the last
     * such lane is backwardLane. The moving lane shifts so its right edge meets backwardLane's,
     * and the passed lanes shift left by its width. For example, with the moving lane at 0..100,
     * lanes at 100..200, 200..300 and 300..400, and a drop at x 250, backwardLane is 200..300. The
     * offset is 300 - 100 = 200, the moving lane ends at 200..300, and the passed lanes move to
     * 0..100 and 100..200.
     */
    private void moveVerticalLaneForward(ISwimlanePresentation movingLane) {
        double width = movingLane.getWidth();
        Vec2d correctedOffset = new Vec2d(-width, 0);
        ISwimlanePresentation leftLane = movingLane.getNextLane();
        ISwimlanePresentation backwardLane = null;
        // A last lane has nothing ahead of it to pass, so the command leaves it in place.
        if (leftLane == null) {
            return;
        }
        for (ISwimlanePresentation tempLane = leftLane;
            tempLane != null && !(tempLane.getMinX() > location.x);
            tempLane = tempLane.getNextLane()) {
            backwardLane = tempLane;
        }
        if (backwardLane == null) {
            return;
        }
        correctedOffset.set(backwardLane.getMaxX() - movingLane.getMaxX(), 0);
        Vec2d backOffset = new Vec2d(-width, 0);
        // Contents of the moving lane and of the lanes from leftLane onward shift by their two
        // offsets before the lanes themselves move.
        SwimlaneUtils.moveContentsOfTwo(movingLane, correctedOffset, leftLane, backOffset);
        ISwimlanePresentation nextLane = movingLane.getNextLane();
        movingLane.setNextLane(null);
        movingLane.move(correctedOffset);
        movingLane.setNextLane(nextLane);
        ISwimlanePresentation temp = backwardLane.getNextLane();
        backwardLane.setNextLane(null);
        leftLane.move(backOffset, false, true, false);
        backwardLane.setNextLane(temp);
        // Relinking: leftLane takes over the moving lane's old predecessor, that predecessor now
        // points forward to leftLane, and the moving lane is inserted after backwardLane.
        leftLane.setPreviousLane(movingLane.getPreviousLane());
        if (movingLane.getPreviousLane() != null) {
            movingLane.getPreviousLane().setNextLane(leftLane);
        }
        backwardLane.insertNextLane(movingLane);
    }

    /**
     * Mirror of the forward case. The walk follows the previous links while each lane's right edge
     * is at or after location.x, and the moving lane's left edge is aligned with backwardLane's.
     * For example, with lanes at 0..100, 100..200 and 200..300, the moving lane at 300..400, and a
     * drop at x 150, backwardLane is 100..200. The offset is 100 - 300 = -200, and the passed
     * lanes shift right by 100 to 200..300 and 300..400.
     */
    private void moveVerticalLaneBackward(ISwimlanePresentation movingLane) {
        double width = movingLane.getWidth();
        Vec2d correctedOffset = new Vec2d(width, 0);
        ISwimlanePresentation leftLane = movingLane.getPreviousLane();
        ISwimlanePresentation backwardLane = null;
        // A first lane has nothing before it to pass, so it stays where it is.
        if (leftLane == null) {
            return;
        }
        for (ISwimlanePresentation tempLane = leftLane;
            tempLane != null && !(tempLane.getMaxX() < location.x);
            tempLane = tempLane.getPreviousLane()) {
            backwardLane = tempLane;
        }
        if (backwardLane == null) {
            return;
        }
        correctedOffset.set(backwardLane.getMinX() - movingLane.getMinX(), 0);
        Vec2d backOffset = new Vec2d(width, 0);
        // Here the contents are moved together with backwardLane, the far end of the passed run.
        SwimlaneUtils.moveContentsOfTwo(movingLane, correctedOffset, backwardLane, backOffset);
        ISwimlanePresentation nextLane = movingLane.getNextLane();
        movingLane.setNextLane(null);
        movingLane.move(correctedOffset);
        movingLane.setNextLane(nextLane);
        leftLane.setNextLane(null);
        backwardLane.move(backOffset, false, true, false);
        leftLane.setNextLane(movingLane);
        leftLane.setNextLane(movingLane.getNextLane());
        if (movingLane.getNextLane() != null) {
            movingLane.getNextLane().setPreviousLane(leftLane);
        }
        // The moving lane is linked in just before backwardLane, at the front of the lanes it
        // passed.
        backwardLane.insertPreviousLane(movingLane);
    }

    /**
     * Same as the vertical forward move but along y. The passed lanes shift up by the lane's span,
     * and the moving lane's bottom edge is aligned with backwardLane's.
     */
    private void moveHorizontalLaneForward(ISwimlanePresentation movingLane) {
        double height = movingLane.getSpan();
        Vec2d correctedOffset = new Vec2d(0, -height);
        ISwimlanePresentation rightLane = movingLane.getNextLane();
        ISwimlanePresentation backwardLane = null;
        if (rightLane == null) {
            return;
        }
        for (ISwimlanePresentation tempLane = rightLane;
            tempLane != null && !(tempLane.getMinY() > location.y);
            tempLane = tempLane.getNextLane()) {
            backwardLane = tempLane;
        }
        if (backwardLane == null) {
            return;
        }
        correctedOffset.set(0, backwardLane.getMaxY() - movingLane.getMaxY());
        Vec2d backOffset = new Vec2d(0, -height);
        SwimlaneUtils.moveContentsOfTwo(movingLane, correctedOffset, rightLane, backOffset);
        ISwimlanePresentation nextLane = movingLane.getNextLane();
        movingLane.setNextLane(null);
        movingLane.move(correctedOffset);
        movingLane.setNextLane(nextLane);
        ISwimlanePresentation temp = backwardLane.getNextLane();
        backwardLane.setNextLane(null);
        rightLane.move(backOffset, false, true, false);
        backwardLane.setNextLane(temp);
        rightLane.setPreviousLane(movingLane.getPreviousLane());
        if (movingLane.getPreviousLane() != null) {
            movingLane.getPreviousLane().setNextLane(rightLane);
        }
        backwardLane.insertNextLane(movingLane);
    }

    /**
     * Same as the vertical backward move but along y. The moving lane's top edge is aligned with
     * backwardLane's, and the passed lanes shift down by its span.
     */
    private void moveHorizontalLaneBackward(ISwimlanePresentation movingLane) {
        double height = movingLane.getSpan();
        Vec2d correctedOffset = new Vec2d(0, height);
        ISwimlanePresentation rightLane = movingLane.getPreviousLane();
        ISwimlanePresentation backwardLane = null;
        if (rightLane == null) {
            return;
        }
        for (ISwimlanePresentation tempLane = rightLane;
            tempLane != null && !(tempLane.getMaxY() < location.y);
            tempLane = tempLane.getPreviousLane()) {
            backwardLane = tempLane;
        }
        if (backwardLane == null) {
            return;
        }
        correctedOffset.set(0, backwardLane.getMinY() - movingLane.getMinY());
        Vec2d backOffset = new Vec2d(0, height);
        SwimlaneUtils.moveContentsOfTwo(movingLane, correctedOffset, backwardLane, backOffset);
        ISwimlanePresentation nextLane = movingLane.getNextLane();
        movingLane.setNextLane(null);
        movingLane.move(correctedOffset);
        movingLane.setNextLane(nextLane);
        rightLane.setNextLane(null);
        backwardLane.move(backOffset, false, true, false);
        rightLane.setNextLane(movingLane);
        rightLane.setNextLane(movingLane.getNextLane());
        if (movingLane.getNextLane() != null) {
            movingLane.getNextLane().setPreviousLane(rightLane);
        }
        backwardLane.insertPreviousLane(movingLane);
    }
}
