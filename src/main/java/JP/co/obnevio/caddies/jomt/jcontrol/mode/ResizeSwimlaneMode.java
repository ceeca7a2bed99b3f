/*
 * Lets the user drag the right or bottom line of a swimlane on an activity diagram to resize it,
 * showing a temporary line as feedback. On press, findResizeHit and acceptHitTest find a swimlane
 * line and pick the leaf lane to resize, and the press is checked against the handle rectangles.
 * Each drag replaces the feedback line in selectionHolder, clamps it by minWidth and minHeight,
 * passes direction flags to dispatchMouseEvent and refreshes those minimums for later events.
 * Release turns the feedback line or pointer position into a ResizeSwimlaneCommand, executes it
 * and clears the state; a release without an earlier drag issues nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jcontrol.ResizeSwimlaneCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import unnamed.CommandEvent;
import unnamed.ExtensionPointFigure;
import unnamed.MouseButtonUtil;
import unnamed.PolylineFigure;
import unnamed.PresentationRef;
import unnamed.SwimlaneUtils;
import unnamed.TwoPointSegment;

/**
 * スイムレーンリサイズハンドル選択処理クラス
 *
 */
public class ResizeSwimlaneMode extends DiagramMode {

    /**
     * The line figure found on press. acceptHitTest checks it again on every drag and release, and
     * clearState nulls it.
     */
    private ExtensionPointFigure hitTest = null;
    /**
     * The lane being resized. It is set only as a side effect of a successful acceptHitTest and
     * becomes null after clearState.
     */
    private ISwimlanePresentation swimlane = null;
    private Pnt2d pressPoint = new Pnt2d();
    private Pnt2d lastPoint = new Pnt2d();
    /**
     * The previous pointer position in screen pixels, not model units. Each drag compares against
     * it to tell the direction of movement.
     */
    private Pnt2d mousePoint = new Pnt2d();
    /**
     * mousePressed sets this to the last handle index when every handle rectangle contains the
     * press, and to -1 otherwise. Only index 0 changes the minimums in updateMinSizes.
     */
    private int handleIndex = -1;
    private PolylineFigure feedbackFigure = null;
    /**
     * Floors in model units for the new width and height. They start at 10 and updateMinSizes
     * replaces them during drags; clearState does not reset them.
     */
    private double minWidth = 10;
    private double minHeight = 10;

    /**
     * マウスのクリックイベント。
     * @param event イベント
     */
    public void mouseClicked(MouseEvent event) {
        // Nothing.
    }

    /**
     * マウスボタンが押された時に呼ばれます。
     * @param event イベント
     */
    public void mousePressed(MouseEvent event) {
        // dragging is set before the button checks, so it turns on for every press, including
        // right-button presses and double clicks.
        dragging = true;
        if (!MouseButtonUtil.isLeftButtonClick(event)) {
            return;
        }

        if (event.getClickCount() > 1) {
            return;
        }

        // This runs for every single left press, even one that then misses every swimlane line.
        finishEditing(event, false);

        selectionHolder.clearFigures();

        pressPoint.x = coordinateConverter.toModelX(event.getX());
        pressPoint.y = coordinateConverter.toModelY(event.getY());
        lastPoint.x = pressPoint.x;
        lastPoint.y = pressPoint.y;
        // Screen coordinates are kept unconverted because mouseDragged compares them with the raw
        // event.getX and getY.
        mousePoint.x = event.getX();
        mousePoint.y = event.getY();

        // getHandleRect below reads the swimlane chosen by this search.
        hitTest = findResizeHit(event);
        if (!acceptHitTest(hitTest)) {
            return;
        }

        // Every handle rectangle must contain the press point. The first one that does not sets
        // handleIndex to -1 and returns without consuming the event. If all pass, handleIndex ends
        // as the last index, for example 1 with two handle points.
        Pnt2d[] pnts = hitTest.getHandlePoints();
        for (int i = 0; i < pnts.length; i++) {
            Rectangle2d rect = getHandleRect(pnts[i]);
            if (rect == null || !rect.contains(pressPoint.x, pressPoint.y)) {
                handleIndex = -1;
                return;
            }
            handleIndex = i;
        }
        // With no handle points at all, the loop is skipped and the event is consumed with
        // handleIndex unchanged.
        event.consume();
    }


    /**
     * 最小サイズを設定
     */
    private void updateMinSizes() {
        // w becomes the greatest offsetBetween plus default length over the lanes that share
        // swimlane's orientation. For example, offsets 0 and 50 with default lengths of 100 each
        // give w = max(100, 150) = 150.
        List swimlanes = SwimlaneUtils.allLanePresentations(
                (UActivityDiagram)getDiagram3());
        boolean isHorizontal = swimlane.isHorizontal();

        double w = 0;
        for (Iterator iter = swimlanes.iterator(); iter.hasNext();) {
            ISwimlanePresentation sp = (ISwimlanePresentation)iter.next();
            if (sp.isHorizontal() == isHorizontal) {
                w = Math.max(w,
                    SwimlaneUtils.offsetBetween(sp, swimlane) +
                    sp.getDefaultLength());
            }
        }

        // Only handle 0 changes the limits. A horizontal lane takes its default span as minHeight
        // and w as minWidth, a vertical lane the reverse, and any other index keeps the earlier
        // values.
        switch (handleIndex) {
        case 0:
            if (isHorizontal) {
                minHeight = swimlane.getDefaultSpan();
                minWidth = w;
            } else {
                minWidth = swimlane.getDefaultSpan();
                minHeight = w;
            }
            break;
        default:
        }
    }

    /**
     * Accepts only a segment figure of a swimlane. While lane length is not fixed, both the bottom
     * and right lines qualify; when it is fixed (lanes of both orientations), only the right line
     * does. On success it also sets swimlane, to the last leaf lane under the hit lane, whose edge
     * is the one the line shows.
     */
    private boolean acceptHitTest(ExtensionPointFigure result) {
        if (result == null) {
            return false;
        }
        PresentationRef ref = (PresentationRef)result.getPresentationRef();
        IUPresentation pre = ref.getPresentation();

        if (result instanceof TwoPointSegment) {
            if (pre instanceof ISwimlanePresentation) {

                if (pre instanceof ISwimlanePresentation) {
                    UActivityDiagram diagram =
                        (UActivityDiagram)((ISwimlanePresentation)pre).
                            getDiagram();

                    if (!SwimlaneUtils.hasMixedOrientation(diagram)) {
                        if (isBottomLine(result) || isRightLine(result)) {
                            // This assignment is the only place swimlane gets a lane, so
                            // getHandleRect, createFeedbackLine and mouseReleased rely on it. Each
                            // drag and release recomputes it from hitTest.
                            swimlane = SwimlaneUtils.lastLeafLane(
                                (ISwimlanePresentation)pre);
                            return true;
                        }
                } else {
                        if (isRightLine(result)) {
                            swimlane = SwimlaneUtils.lastLeafLane(
                                (ISwimlanePresentation)pre);
                            return true;
                        }
                }
            }
                return false;
        }
        return false;
        }
        return false;

    }

    /**
     * Builds the press area around a handle point. For a horizontal lane 200 wide, a right-line
     * handle at (50, 300) yields Rectangle2d(-50, 295, 200, 10). A figure that is neither a right
     * nor a bottom line gives null, which mousePressed treats as a miss.
     */
    private Rectangle2d getHandleRect(Pnt2d pos) {
        Rectangle2d rect = null;
        if (isRightLine(hitTest)) {
            if (swimlane.isHorizontal()) {
                rect = new Rectangle2d(
                    pos.x - swimlane.getWidth() / 2,
                    pos.y - 5.0,
                    swimlane.getWidth(),
                    10.0);
            } else {
                rect = new Rectangle2d(
                    pos.x - 5.0,
                    pos.y - swimlane.getHeight() / 2,
                    10.0,
                    swimlane.getHeight());
            }
        } else if (isBottomLine(hitTest)) {
            if (swimlane.isHorizontal()) {
                rect = new Rectangle2d(
                    pos.x - 5.0,
                    pos.y - swimlane.getHeight() / 2,
                    10.0,
                    swimlane.getHeight());
            } else {
                rect = new Rectangle2d(
                    pos.x - swimlane.getWidth() / 2,
                    pos.y - 5.0,
                    swimlane.getWidth(),
                    10.0);
            }
        }
        return rect;
    }

    /**
     * Matches on the string form of the ref's extra, and a null result gives false; findResizeHit
     * passes only results whose extra is non-null.
     */
    private static boolean isBottomLine(ExtensionPointFigure result) {
        if (result == null) {
            return false;
        }
        if (((PresentationRef)result.getPresentationRef()).getExtra().toString().equals(
            "bottomLine")) {
            return true;
        }
        return false;
    }

    private static boolean isRightLine(ExtensionPointFigure result) {
        if (result == null) {
            return false;
        }
        if (((PresentationRef)result.getPresentationRef()).getExtra().toString().equals(
            "rightLine")) {
            return true;
        }
        return false;
    }

    private TwoPointSegment createFeedbackLine(ExtensionPointFigure target,
           double currentX, double currentY) {
        PresentationRef ref = (PresentationRef)hitTest.getPresentationRef();

        Pnt2d[] points = new Pnt2d []{
            new Pnt2d(), new Pnt2d()};

        if (((String)ref.getExtra()).equals("rightLine")) {
            if (swimlane.isHorizontal()) {
                double minBottom = swimlane.getMinY() + minHeight;
                double tempHeight =
                    (swimlane.getMinY() + swimlane.getSpan() +
                     SwimlaneUtils.maxSpanExtra(swimlane));
                // The right line cannot rise above either the minimum height or the lane's span
                // plus maxSpanExtra. With minY 100, minHeight 40, span 80, extra 0 and the pointer
                // at y 150, y becomes max(150, 140, 180) = 180.
                double y = Math.max(currentY, Math.max(minBottom, tempHeight));
                points[0].set(swimlane.getMinX(), y);
                points[1].set(swimlane.getMaxX(), y);
            } else {
                double minRight = swimlane.getMinX() + minWidth;
                double tempWidth =
                    (swimlane.getMinX() + swimlane.getSpan() +
                     SwimlaneUtils.maxSpanExtra(swimlane));
                // The same rule applies along x for a vertical lane, giving an upright line from
                // minY to maxY.
                double x = Math.max(currentX, Math.max(minRight, tempWidth));
                points[0].set(x, swimlane.getMinY());
                points[1].set(x, swimlane.getMaxY());
            }
        } else if (((String)ref.getExtra()).equals("bottomLine")) {
            // The bottom line is held back only by minWidth or minHeight, not by the span.
            if (swimlane.isHorizontal()) {
                double minRight = swimlane.getMinX() + minWidth;
                double x = Math.max(currentX, minRight);
                points[0].set(x, swimlane.getMinY());
                points[1].set(x, swimlane.getMaxY());
            } else {
                double minBottom = swimlane.getMinY() + minHeight;
                double y = Math.max(currentY, minBottom);
                points[0].set(swimlane.getMinX(), y);
                points[1].set(swimlane.getMaxX(), y);
            }
        }

        TwoPointSegment feedback = new TwoPointSegment(points);
        feedback.setLineStyle(3);
        return feedback;
    }

    /**
     * マウスドラッグのイベント。
     * @param event イベント
     */
    public void mouseDragged(MouseEvent event) {

        // Each flag starts true and is cleared below by edge, orientation and direction. After the
        // direction checks, at most one flag of each shrink/expand pair stays true.
        boolean forceShrinkWidth = true;
        boolean forceShrinkHeight = true;
        boolean forceExpandWidth = true;
        boolean forceExpandHeight = true;

        if (!MouseButtonUtil.isLeftButtonClick(event)) {
            return;
        }

        if (!acceptHitTest(hitTest)) {
            return;
        }

        // The previous feedback line is removed first, so selectionHolder holds at most one at a
        // time.
        if (feedbackFigure != null) {
            selectionHolder.removeFigure(feedbackFigure);
        }

        double currentX = coordinateConverter.toModelX(event.getX());
        double currentY = coordinateConverter.toModelY(event.getY());
        PresentationRef ref = (PresentationRef)hitTest.getPresentationRef();

        Pnt2d curr = swimlane.getLocation();
        // The dragged edge decides which axis may change. For the right line of a horizontal lane
        // only height changes, and shrinking is refused once the pointer is less than minHeight
        // below the lane's top. The vertical right-line branch only clears the height flags, and
        // the bottom-line branches apply the same minimum check to the other axis.
        if (((String)ref.getExtra()).equals("rightLine")) {
            if (swimlane.isHorizontal()) {
                if (coordinateConverter.toModelY(event.getY())
                    - curr.getY() < minHeight) {
                    forceShrinkHeight = false;
                }
                forceShrinkWidth = false;
                forceExpandWidth = false;
            } else {
                if (coordinateConverter.toModelX(event.getX())
                    - curr.getX() < minWidth) {
                }
                forceShrinkHeight = false;
                forceExpandHeight = false;
            }
        } else if (((String)ref.getExtra()).equals("bottomLine")) {
            if (swimlane.isHorizontal()) {
                if (coordinateConverter.toModelX(event.getX())
                    - curr.getX() < minWidth) {
                    forceShrinkWidth = false;
                }
                forceShrinkHeight = false;
                forceExpandHeight = false;
            } else {
                if (coordinateConverter.toModelY(event.getY())
                    - curr.getY() < minHeight) {
                    forceShrinkHeight = false;
                }
                forceShrinkWidth = false;
                forceExpandWidth = false;
            }
        }

        // Direction comes from the previous screen position: moving right clears forceShrinkWidth,
        // and any other x movement, including none, clears forceExpandWidth. For example, dragging
        // a horizontal lane's right line downward leaves only forceExpandHeight true.
        if (event.getX() > mousePoint.x) {
            forceShrinkWidth = false;
        } else {
            forceExpandWidth = false;
        }

        if (event.getY() > mousePoint.y) {
            forceShrinkHeight = false;
        } else {
            forceExpandHeight = false;
        }
        dispatchMouseEvent(
            event, forceShrinkWidth, forceExpandWidth,
            forceShrinkHeight, forceExpandHeight);


        // The feedback line uses this event's model position.
        feedbackFigure = createFeedbackLine(hitTest, currentX, currentY);

        selectionHolder.addFigure(feedbackFigure);

        // The minimums are refreshed after the line is built, so new values first apply to the
        // next drag event and to the release.
        updateMinSizes();

        mousePoint.x = event.getX();
        mousePoint.y = event.getY();

        diagramCanvas.clearItems();
        diagramCanvas.refreshItems();
        event.consume();
    }

    /**
     * マウスボタンが離された時に呼ばれます。
     * @param event イベント
     */
    public void mouseReleased(MouseEvent event) {
        // dragging is reset even when the release ends no resize.
        dragging = false;
        if (!acceptHitTest(hitTest)) {
            return;
        }
        // A press followed by a release with no drag leaves no feedback line, so no command is
        // issued.
        if (feedbackFigure == null) {
            return;
        }

        PresentationRef ref = (PresentationRef)hitTest.getPresentationRef();

        // Despite their names, spanDiff and lengthDiff end up holding the new width and height,
        // while span and length keep the old ones for the delta.
        double span = swimlane.getWidth();
        double length = swimlane.getHeight();

        double spanDiff = 0;
        double lengthDiff = 0;

        Pnt2d orig = swimlane.getLocation();

        // The right line takes its new size from the clamped feedback line; the bottom line takes
        // it straight from the release position.
        if (((String)ref.getExtra()).equals("rightLine")) {
            if (swimlane.isHorizontal()) {
                spanDiff = span;
                lengthDiff = feedbackFigure.getPoints()[0].getY() - orig.getY();
            } else {
                spanDiff =
                    feedbackFigure.getPoints()[0].getX() - orig.getX();
                lengthDiff = length;
            }
        } else if (((String)ref.getExtra()).equals("bottomLine")) {
            if (swimlane.isHorizontal()) {
                spanDiff = coordinateConverter.toModelX(event.getX()) - orig.getX();
                lengthDiff = length;
            } else {
                spanDiff = span;
                lengthDiff =
                    coordinateConverter.toModelY(event.getY()) - orig.getY();
            }
        }

        // Both sizes are floored at the current minimums; for example, a release giving height 4
        // with minHeight 10 becomes 10.
        if (spanDiff < minWidth) {
            spanDiff = minWidth;
        }
        if (lengthDiff < minHeight) {
            lengthDiff = minHeight;
        }

        ResizeSwimlaneCommand cmd = new ResizeSwimlaneCommand();
        cmd.setSwimlanePresentation(swimlane);
        cmd.setSize(spanDiff, lengthDiff);
        cmd.setLocation(orig);
        // The delta holds the height change for a horizontal lane and the width change for a
        // vertical one. A horizontal lane of height 120 resized to 160 gives (0, 40).
        if (swimlane.isHorizontal()) {
            cmd.setDelta(new Vec2d(
                0.0, lengthDiff - length));
        } else {
        cmd.setDelta(new Vec2d(
                spanDiff - span, 0.0));
        }

        CommandEvent ce = new CommandEvent(
                event.getSource(),
                event.getID(),
                "ResizeSwimlane",
                cmd,
                event.getModifiers());
        executeCommand(ce);

        // After the command runs, the resized lane is passed on through dispatchPresentations and
        // the state is cleared.
        dispatchPresentations(new IUPresentation[]{swimlane}, event);

        clearState();
        event.consume();
    }

    /**
     * リサイズ中の状態をクリアします。
     */
    public void clearState() {
        // minWidth and minHeight keep the values the last drag gave them.
        if (feedbackFigure != null) {
            selectionHolder.removeFigure(feedbackFigure);
            feedbackFigure = null;
        }
        swimlane = null;
        hitTest = null;
        handleIndex = -1;
        diagramCanvas.repaintView();
    }

    /**
     * マウスのEnterイベント。
     * @param event イベント
     */
    public void mouseEntered(MouseEvent event) {
        // Nothing.
    }

    /**
     * マウスのExitイベント。
     * @param event イベント
     */
    public void mouseExited(MouseEvent event) {
        // Nothing.
    }

    /**
     * マウスの移動イベント。
     * @param event イベント
     */
    public void mouseMoved(MouseEvent event) {
        // Nothing.
    }

    /**
     * Returns the first element under the pointer that has a non-null extra and passes
     * acceptHitTest, or null if none does. The accepting call also leaves swimlane set for that
     * figure.
     */
    private ExtensionPointFigure findResizeHit(MouseEvent event) {
        List results = findElementsAt(event, 1, false);

        for (int i = 0; i < results.size(); i++) {
            ExtensionPointFigure result = (ExtensionPointFigure)results.get(i);
            if (((PresentationRef)result.getPresentationRef()).getExtra() != null) {
                if (acceptHitTest(result)) {
                    return result;
                }
            }
        }
        return null;
    }
}
