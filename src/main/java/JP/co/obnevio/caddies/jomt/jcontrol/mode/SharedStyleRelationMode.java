/*
 * Lets the user drag handles and segments of a generalization drawn in the shared style.
 * onBeginDrag takes the generalization from the hit test and builds temporary three-point polyline
 * knobs: a group knob from the group's source end to its bundled point, knobs for the shared
 * branches, or one knob for the single branch, depending on endpointIndex and segmentIndex.
 * mouseDragged reshapes those knobs in model coordinates. mouseReleased reads their points back,
 * turns the ends into ratios of the attached rectangles and posts a ModSharedPntsCommand.
 * resetState discards the knobs, so each drag must begin with onBeginDrag.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jcontrol.ModSharedPntsCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import unnamed.CommandEvent;
import unnamed.PolylineFigure;
import unnamed.PresentationRef;
import unnamed.MessageView;
import unnamed.ErrorReporter;

public class SharedStyleRelationMode extends RelationStrategy {

    /**
     * The generalization whose handle was hit; onBeginDrag sets it, and both drag and release read
     * it.
     */
    private IGeneralizationPresentation generalizationPresentation;

    /**
     * Knob figures for the current drag. Index 0 holds the first knob that createKnobs adds: the
     * group knob, or the single branch knob for handle 3 and segment 2.
     */
    private List knobs = new ArrayList();


    public void onBeginDrag() {

        generalizationPresentation =
            (IGeneralizationPresentation) ((PresentationRef) hitTest.getPresentationRef()).getPresentation();
        createKnobs();
    }

    private void createKnobs() {

        IGeneralizationGroupPresentation gp =
            generalizationPresentation.getSharedGroup();
        // Endpoint indexes are tested first, so a segment branch is reached only when
        // endpointIndex matches none of 0 to 3. Handles 1 and 2 and segment 1 move the bundle
        // height, which every shared branch follows, so these cases also get one knob per shared
        // presentation.
        if (endpointIndex == 0) {
            PolylineFigure knob = createGroupKnob(gp);
            knobs.add(knob);
        } else if (endpointIndex == 1 || endpointIndex == 2) {
            PolylineFigure knob = createGroupKnob(gp);
            knobs.add(knob);
            List shareds = createSharedKnobs(gp);
            knobs.addAll(shareds);
        } else if (endpointIndex == 3) {
            PolylineFigure knob =
                createPresentationKnob(generalizationPresentation);
            knobs.add(knob);
        } else if (segmentIndex == 0) {
            PolylineFigure knob = createGroupKnob(gp);
            knobs.add(knob);
        } else if (segmentIndex == 1) {
            PolylineFigure knob = createGroupKnob(gp);
            knobs.add(knob);
            List shareds = createSharedKnobs(gp);
            knobs.addAll(shareds);
        } else if (segmentIndex == 2) {
            PolylineFigure knob =
                createPresentationKnob(generalizationPresentation);
            knobs.add(knob);
        }

        // Every knob gets start point index 3 and is added to the selection holder, where it stays
        // visible until resetState clears the holder.
        for (int i = 0; i < knobs.size(); i++) {
            PolylineFigure f = (PolylineFigure) knobs.get(i);
            f.setStartPointIndex(3);
            this.selectionHolder.addFigure(f);
        }

    }

    public void mouseReleased(MouseEvent evt) {
        // Nothing happens without a hit, or when neither an endpoint nor a segment was grabbed.
        if (hitTest == null || endpointIndex == -1 && segmentIndex == -1) {
            return;
        }


        // The release position is stored in model coordinates in the inherited anchorPoint.
        anchorPoint.x = coordinateConverter.toModelX(evt.getX());
        anchorPoint.y = coordinateConverter.toModelY(evt.getY());

        ILabelPresentation superPresentation =
            (ILabelPresentation) generalizationPresentation
                .getSuperPresentation();
        ILabelPresentation subPresentation =
            (ILabelPresentation) generalizationPresentation
                .getSubPresentation();
        Rectangle2d destSup = superPresentation.getRect();
        Rectangle2d destSub = subPresentation.getRect();
        Pnt2d pnt1, pnt2, pnt3;
        // The current source end, target end and bundle point serve as defaults; each case below
        // replaces only the points its knobs changed.
        pnt1 = generalizationPresentation.getSourceEndPnt();
        pnt2 = generalizationPresentation.getTargetEndPnt();
        IGeneralizationGroupPresentation group =
            generalizationPresentation.getSharedGroup();
        pnt3 = group.getBundledPoint();
        Pnt2d[] points;
        PolylineFigure knob;
        if (endpointIndex != -1) {
            switch (endpointIndex) {
                case 0 :
                    // Group knob points run from the source end to the bundle point, so points 0
                    // and 1 give the new source end and the new bundle point.
                    points = ((PolylineFigure) knobs.get(0)).getPoints();
                    pnt1 = points[0];
                    pnt3 = points[1];
                    break;
                case 1 :
                    points = ((PolylineFigure) knobs.get(0)).getPoints();
                    pnt1 = points[0];
                    pnt3 = points[1];
                    break;
                case 2 :
                    points = ((PolylineFigure) knobs.get(0)).getPoints();
                    pnt3 = points[1];
                    knob = null;
                    // The dragged generalization's own knob is found among the shared knobs by its
                    // presentation reference. Its point 0 came from all[3] and is read back as the
                    // target end. If no knob matches, the method returns without posting a
                    // command.
                    for (int i = 0; i < knobs.size(); i++) {
                        PolylineFigure kn = (PolylineFigure) knobs.get(i);
                        if (generalizationPresentation.equals(kn.getPresentationRef())) {
                            knob = kn;
                            break;
                        }
                    }
                    if (knob == null) {
                        return;
                    }
                    pnt2 = knob.getPoints()[0];
                    break;
                case 3 :
                    knob = null;
                    for (int i = 0; i < knobs.size(); i++) {
                        PolylineFigure kn = (PolylineFigure) knobs.get(i);
                        if (generalizationPresentation.equals(kn.getPresentationRef())) {
                            knob = kn;
                            break;
                        }
                    }
                    if (knob == null) {
                        return;
                    }
                    pnt2 = knob.getPoints()[0];
                    break;
                default :
                    ErrorReporter.reportImpossibleAction();
            }
        } else {
            switch (segmentIndex) {
                case 0 :
                    points = ((PolylineFigure) knobs.get(0)).getPoints();
                    pnt1 = points[0];
                    pnt3 = points[1];
                    break;
                case 1 :
                    points = ((PolylineFigure) knobs.get(0)).getPoints();
                    pnt3 = points[1];
                    break;
                case 2 :
                    knob = null;
                    for (int i = 0; i < knobs.size(); i++) {
                        PolylineFigure kn = (PolylineFigure) knobs.get(i);
                        if (generalizationPresentation.equals(kn.getPresentationRef())) {
                            knob = kn;
                            break;
                        }
                    }
                    if (knob == null) {
                        return;
                    }
                    pnt2 = knob.getPoints()[0];
                    break;
                default :
                    ErrorReporter.reportImpossibleAction();
            }
        }

        ModSharedPntsCommand mscom = new ModSharedPntsCommand();
        mscom.setGeneralizationPresentation(generalizationPresentation);
        mscom.setBundlePoint(pnt3);
        IJomtPresentation dest =
            findPresentation(findElementsAt(evt, getModeId(), true));
        // Ends stay on their current shapes when handle 0 lands on the existing super
        // presentation, when handle 3 lands on the existing sub presentation, or when any other
        // handle or segment was dragged (in the segment case endpointIndex is -1). Each end
        // becomes a ratio of its rectangle: a super rect at (100, 50) sized 200 by 40 and a source
        // end at (150, 90) give (0.25, 1.0).
        if ((endpointIndex == 0 && dest == superPresentation)
            || (endpointIndex == 3 && dest == subPresentation)
            || (endpointIndex != 0 && endpointIndex != 3)) {
            double w1, h1, x1, y1, w2, h2, x2, y2;
            w1 = destSup.getWidth();
            h1 = destSup.getHeight();
            x1 = destSup.x;
            y1 = destSup.y;
            w2 = destSub.getWidth();
            h2 = destSub.getHeight();
            x2 = destSub.x;
            y2 = destSub.y;
            mscom.setSourceEnd((pnt1.x - x1) / w1, (pnt1.y - y1) / h1);
            mscom.setTargetEnd((pnt2.x - x2) / w2, (pnt2.y - y2) / h2);
        } else if (endpointIndex == 0
            && dest instanceof IClassifierPresentation) {
            IClassifierPresentation cpres = (IClassifierPresentation) dest;
            mscom.setParentPresentation(cpres);
            mscom.setSourceEnd(
                cpres.getRatioX(pnt1.x),
                cpres.getRatioY(pnt1.y));
        } else if (
            endpointIndex == 3 && dest instanceof IClassifierPresentation) {
            IClassifierPresentation cpres = (IClassifierPresentation) dest;
            mscom.setChildPresentation(cpres);
            mscom.setTargetEnd(
                cpres.getRatioX(pnt2.x),
                cpres.getRatioY(pnt2.y));
        } else {
            // The drop is rejected, so no command is posted.
            showBadLocationMessage();
            this.resetState();
            evt.consume();
            return;
        }

        // The command carries the original event's source, id and modifiers.
        executeCommand(
            new CommandEvent(
                evt.getSource(),
                evt.getID(),
                "ModSharedPnts",
                mscom,
                evt.getModifiers()));

        // State is reset after posting, so the knobs disappear and the next drag rebuilds them.
        this.resetState();
        evt.consume();

    }

    public void resetState() {
        // knobs must be emptied here because createKnobs appends; a leftover knob at index 0 would
        // be read as the current drag's knob.
        selectionHolder.clearFigures();
        keyConsumed = false;
        knobs.clear();
        super.resetState();
    }

    public void mouseDragged(MouseEvent evt) {
        if (hitTest == null) {
            return;
        }
        double mouseX =
            coordinateConverter.toModelX(evt.getX());
        double mouseY =
            coordinateConverter.toModelY(evt.getY());
        Pnt2d mousePnt = new Pnt2d(mouseX, mouseY);
        ILabelPresentation superPresentation =
            (ILabelPresentation) generalizationPresentation
                .getSuperPresentation();
        ILabelPresentation subPresentation =
            (ILabelPresentation) generalizationPresentation
                .getSubPresentation();
        Rectangle2d rectSup = superPresentation.getRect();
        Rectangle2d rectSub = subPresentation.getRect();
        PolylineFigure knob;
        // For the outer handles, point 0 follows the mouse freely and point 1 takes the same x,
        // which keeps that segment vertical; whether the new end lands on a valid shape is checked
        // only on release.
        if (endpointIndex == 0 || endpointIndex == 3) {
            knob = (PolylineFigure) knobs.get(0);
            Pnt2d[] points = knob.getPoints();
            points[0] = mousePnt;
            points[1].x = mousePnt.x;
            knob.setPoints(points);
        } else if (endpointIndex == 1) {
            // Handle 1 moves the source end within the super rectangle and the bundle height
            // together. Each shared knob's point 1 takes the new height, and its point 2 meets the
            // new bundle point.
            double x = clampToRange(rectSup, mousePnt.x);
            double y = mousePnt.y;
            knob = (PolylineFigure) knobs.get(0);
            Pnt2d[] points = knob.getPoints();
            points[0].x = x;
            points[1].x = x;
            points[1].y = y;
            points[2].y = y;
            knob.setPoints(points);
            for (int i = 1; i < knobs.size(); i++) {
                knob = (PolylineFigure) knobs.get(i);
                points = knob.getPoints();
                points[1].y = y;
                points[2].x = x;
                points[2].y = y;
                knob.setPoints(points);
            }
        } else if (endpointIndex == 2) {
            // Handle 2 changes the bundle height for all knobs, but only the dragged
            // generalization's own knob moves sideways, clamped to the sub rectangle.
            double x = clampToRange(rectSub, mousePnt.x);
            double y = mousePnt.y;
            knob = (PolylineFigure) knobs.get(0);
            Pnt2d[] points = knob.getPoints();
            points[1].y = y;
            points[2].y = y;
            knob.setPoints(points);
            for (int i = 1; i < knobs.size(); i++) {
                knob = (PolylineFigure) knobs.get(i);
                points = knob.getPoints();
                if (knob.getPresentationRef() == generalizationPresentation) {
                    points[0].x = x;
                    points[1].x = x;
                }
                points[1].y = y;
                points[2].y = y;
                knob.setPoints(points);
            }
        } else if (segmentIndex == 0) {
            // Segment 0 slides the group's vertical segment sideways within the super rectangle's
            // width.
            knob = (PolylineFigure) knobs.get(0);
            double x = clampToRange(rectSup, mousePnt.x);
            Pnt2d[] points = knob.getPoints();
            points[0].x = x;
            points[1].x = x;
            knob.setPoints(points);
        } else if (segmentIndex == 1) {
            // Segment 1 moves the horizontal bundle line up or down for every knob without
            // changing any x.
            double y = mousePnt.y;
            knob = (PolylineFigure) knobs.get(0);
            Pnt2d[] points = knob.getPoints();
            points[1].y = y;
            points[2].y = y;
            knob.setPoints(points);
            for (int i = 1; i < knobs.size(); i++) {
                knob = (PolylineFigure) knobs.get(i);
                points = knob.getPoints();
                points[1].y = y;
                points[2].y = y;
                knob.setPoints(points);
            }
        } else if (segmentIndex == 2) {
            // Segment 2 slides the single branch's vertical segment within the sub rectangle's
            // width.
            knob = (PolylineFigure) knobs.get(0);
            double x = clampToRange(rectSub, mousePnt.x);
            Pnt2d[] points = knob.getPoints();
            points[0].x = x;
            points[1].x = x;
            knob.setPoints(points);
        }
        diagramCanvas.activate();
        diagramCanvas.repaintView();

        evt.consume();
    }

    private void showBadLocationMessage() {
        MessageView.showError("uml", "knob_bad_location.message");
    }

    /**
     * Clamps testValue to the rectangle's horizontal span: with x 10 and width 50, 5 gives 10, 70
     * gives 60 and 30 stays 30.
     */
    private double clampToRange(
        final Rectangle2d destSub,
        final double testValue) {

        double left = destSub.getX();
        double length = destSub.getWidth();
        if (left > testValue) {
            return left;
        } else if (left + length < testValue) {
            return left + length;
        } else {
            return testValue;
        }
    }

    /**
     * The group knob holds the source end and then the bundle point twice, all as new Pnt2d
     * objects, so point 2 can later be moved apart from point 1.
     */
    private static PolylineFigure createGroupKnob(IGeneralizationGroupPresentation gp) {

        PolylineFigure knob = new PolylineFigure();
        Pnt2d source = gp.getSourceEndPnt();
        Pnt2d bundled = gp.getBundledPoint();
        Pnt2d[] pnt = new Pnt2d[3];
        pnt[0] = new Pnt2d(source);
        pnt[1] = new Pnt2d(bundled);
        pnt[2] = new Pnt2d(bundled);
        knob.setPoints(pnt);
        knob.setPresentationRef(gp);
        return knob;

    }

    /**
     * Creates one presentation knob per shared presentation, in the order of the group's list.
     */
    private static List createSharedKnobs(IGeneralizationGroupPresentation gp) {

        List list = new ArrayList();
        List list2 = gp.getSharedPresentations();
        for (int i = 0; i < list2.size(); i++) {
            IGeneralizationPresentation pre =
                (IGeneralizationPresentation) list2.get(i);
            list.add(createPresentationKnob(pre));
        }
        return list;

    }

    /**
     * Takes points 3, 2 and 1 of the generalization in that order, so knob point 0 corresponds to
     * all[3], which mouseReleased uses as the target end; getAllPoints must return at least four
     * points.
     */
    private static PolylineFigure createPresentationKnob(IGeneralizationPresentation gp) {

        PolylineFigure knob = new PolylineFigure();
        Pnt2d[] all = gp.getAllPoints();
        Pnt2d[] pnt = new Pnt2d[3];
        pnt[0] = new Pnt2d(all[3]);
        pnt[1] = new Pnt2d(all[2]);
        pnt[2] = new Pnt2d(all[1]);
        knob.setPoints(pnt);
        knob.setPresentationRef(gp);
        return knob;

    }

}
