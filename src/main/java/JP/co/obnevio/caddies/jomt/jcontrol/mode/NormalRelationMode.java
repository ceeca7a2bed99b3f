/*
 * Provides the drag interaction that reshapes an edge already drawn on a diagram: moving its end
 * knobs, moving existing bend points or pulling a new bend out of a segment. onBeginDrag reads the
 * hit edge, puts feedback figures for the dragged part into segments and outlines of its visible
 * labels into labelBounds, and hands both to selectionHolder. mouseDragged moves the feedback
 * points to the mouse. mouseReleased calls completeDrag, which turns the feedback into a new point
 * list and either dispatches a ModRelationPnts command or, for an end knob, acts on whatever lies
 * under the drop point. endpointIndex and segmentIndex pick the kind of drag throughout, and
 * resetState must run after completeDrag so the figures it reads are still present.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.ModRelationPntsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SharedStyleCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BoxFigure;
import unnamed.CanvasPainter;
import unnamed.CommandEvent;
import unnamed.DecoratedLine;
import unnamed.ErrorReporter;
import unnamed.ExtensionPointFigure;
import unnamed.GeometryUtils;
import unnamed.LinkLine;
import unnamed.MessageView;
import unnamed.PolylineFigure;
import unnamed.PresentationRef;
import unnamed.TextMetrics;

/**
 * モード:<br>
 * 作図済みのエッジを移動します。
 * これには端点とその間の点の移動が含まれます。<br>
 */
public class NormalRelationMode extends RelationStrategy {

    /** 作図済みのbinary relation */
    private IBinaryRelationPresentation relationPresentation = null;

    /**
     * セグメントのfeedbackに用いるFigureのリストです。
     */
    private List segments = new ArrayList();
    /**
     * BoxFigure outlines of the edge's visible labels, and for links of their attached messages'
     * labels, gathered at drag start and drawn once by drawLabels.
     */
    private List labelBounds = new ArrayList();


    public NormalRelationMode() {}

    /**
     * Called at drag start; hitTest must already be set, and the hit presentation must be an
     * IBinaryRelationPresentation or the cast fails. Messages get no feedback at all, and
     * association class anchors get segment feedback but no label outlines.
     */
    public void onBeginDrag() {

        // Kept for the whole drag: mouseDragged, completeDrag and the command helpers all read it,
        // and resetState in this class does not clear it.
        relationPresentation = (IBinaryRelationPresentation)((PresentationRef) hitTest.getPresentationRef()).getPresentation();

        if (isNotMessage()) {
            buildSegments();
            if (relationPresentation != null && 
                !(relationPresentation instanceof IAssociationClassAnchorPresentation)) {
                addAllLabels();
                drawLabels();
            }
        }
    }


    /**
     * A null or empty list adds nothing; every element must be an ILabelPresentation, or the cast
     * throws.
     */
    private void addLabels(List labels) {
        if (labels == null) {
            return;
        }
        
        if (labels.isEmpty()) {
            return;
        }
        
        for (Iterator iter = labels.iterator(); iter.hasNext();) {
            ILabelPresentation element = (ILabelPresentation) iter.next();
            addLabelBounds(element);
        }
    }

    /**
     * label must not be null, since getLabel is called on it; a label whose text is exactly ""
     * adds no outline.
     */
    private void addLabelBounds(ILabelPresentation label) {

        // 表示テキストが""でない場合、ラベルの外枠を追加する
        if (!"".equals(label.getLabel())) {
            BoxFigure bounds = toLabelBounds(label);
            labelBounds.add(bounds);
        }
    }

    /**
     * Adds nothing unless constraint visibility is on; for associations the role constraints of
     * both ends, index 0 and 1, are added after the edge's own constraints.
     */
    private void addConstraintLabels(IBinaryRelationPresentation rp) {
        if (!rp.getConstraintVisibility()) {
            return;
        }
        
        List cs = rp.getConstraintPresentations();
        addLabels(cs);
        if (rp instanceof IAssociationPresentation) {
            cs = ((IAssociationPresentation) rp).getRoleConstraintPresentations(
                0);            
            List cs2 = ((IAssociationPresentation) rp).getRoleConstraintPresentations(
                1);
            addLabels(cs);
            addLabels(cs2);
        } 
    }

    /**
     * Stereotype outlines are added only while the edge shows stereotypes.
     */
    private void addStereotypeLabels(IBinaryRelationPresentation rp) {
        if (!rp.isShowStereotype()) {
            return;
        }
        List stereos = rp.getStereotypePresentations();
        addLabels(stereos);
    }

    //
    //Linkに接続されたMessageのステレオタイプ表記を描画するための処理
    //
    private void addMessageStereotypeLabels(IMessageCLPresentation mcp) {
        // Message stereotypes follow the message's own visibility flag, not the link's.
        if (!mcp.getStereotypeVisibility()) {
            return;
        }
        List stereos = mcp.getStereotypePresentations();
        addLabels(stereos);
    }

    /**
     * Only a visible name gives an outline, and ER subtype relationships never get one. Connectors
     * and MM links get a separate LabelPresentation built at the name's location and local
     * movement, so the sizing below never writes into the name presentation itself; any other edge
     * uses its name presentation as is.
     */
    private void addNameLabel(IBinaryRelationPresentation rp) {
        // Fix me 固有のモードを追加する時ここも変更
        ILabelPresentation name = rp.getNamePresentation();
        if (!name.getVisibility()) {
            return;
        } else {
            ILabelPresentation label;
            if (rp instanceof IERSubtypeRelationshipPresentation) {
                return;
            } else if (rp instanceof IConnectorPresentation) {
                IConnectorPresentation conn = (IConnectorPresentation) rp;
                label = new LabelPresentation();
                label.setLocation(name.getLocation());
                label.setLocalMovement(name.getLocalMovement());
                // Connector outline size comes from measuring the connector's getLabel text in the
                // name's font, not from the name presentation's stored size.
                label.setHeight(
                    TextMetrics.getTextHeight(
                        name.getFont(),
                        conn.getLabel()));
                label.setWidth(
                    TextMetrics.getTextWidth(
                        name.getFont(),
                        conn.getLabel()));
                label.setLabel(conn.getLabel());
            } else if (rp instanceof IMMLinkPresentation) {
                IMMLinkPresentation ip = (IMMLinkPresentation) rp;
                label = new LabelPresentation();
                label.setLocation(name.getLocation());
                label.setLocalMovement(name.getLocalMovement());
                label.setHeight(
                    ip.getMultiLineStringHeight(ip.getNamePresentation().getLabel()));
                label.setWidth(
                    name.getWidth());
                label.setLabel(ip.getNamePresentation().getLabel());
            } else {
                label = name;
            }
            addLabelBounds(label);
        }
    }

    //
    //Linkに接続された各Messageの名前表記を描画するための処理
    //
    private void addMessageNameLabel(IMessageCLPresentation mcp) {
        // Fix me 固有のモードを追加する時ここも変更
        ILabelPresentation name = mcp.getNamePresentation();
        if (!name.getVisibility()) {
            return;
        } else {
            addLabelBounds(name);
        }
    }

    /**
     * Connectors skip both multiplicities when their multiplicity visibility is off; other
     * associations always offer both ends, subject only to the empty-text rule in addLabelBounds.
     */
    private void addMultiplicityLabels(IAssociationPresentation op) {
        // Fix me 固有のモードを追加する時ここも変更
        if (op instanceof IConnectorPresentation) {
            if (!((IConnectorPresentation) op).getMultiplicityVisibility()) {
                return;
            }
        }
        ILabelPresentation multi1 = op.getMultiplicityAPresentation();
        ILabelPresentation multi2 = op.getMultiplicityBPresentation();
        addLabelBounds(multi1);
        addLabelBounds(multi2);
    }

    /**
     * Both role names are added together, and only while role name visibility is on.
     */
    private void addRoleLabels(IAssociationPresentation op) {
        ILabelPresentation role1 = op.getRoleAPresentation();
        ILabelPresentation role2 = op.getRoleBPresentation();
        if (op.getRoleNameVisibility()) {
            addLabelBounds(role1);
            addLabelBounds(role2);
        }
    }

    /**
     * Object link roles have no visibility check here; both ends are offered and only an empty
     * text drops one.
     */
    private void addObjectRoleLabels(IObjectLinkPresentation linkPresentation) {
        ILabelPresentation presentation1 = linkPresentation.getRoleAPresentation();
        ILabelPresentation presentation2 = linkPresentation.getRoleBPresentation();
        addLabelBounds(presentation1);
        addLabelBounds(presentation2);
    }

    /**
     * The box uses getMovedLocation rather than getLocation; a label at moved location (40, 25)
     * with width 30 and height 12 gives new BoxFigure(40, 25, 30, 12).
     */
    private BoxFigure toLabelBounds(ILabelPresentation label) {

        BoxFigure bounds = new BoxFigure(
                label.getMovedLocation().x,
                label.getMovedLocation().y,
                label.getWidth(),
                label.getHeight());

        return bounds;
    }

    /**
     * Constraints, stereotypes and the name are gathered for every edge; the type checks then run
     * in order, so a presentation that is an IAssociationPresentation never reaches the object
     * link or link branches.
     */
    private void addAllLabels() {
        IBinaryRelationPresentation rp = this.relationPresentation;
        addConstraintLabels(rp);
        addStereotypeLabels(rp);
        addNameLabel(rp);
        if (rp instanceof IAssociationPresentation) {
            addMultiplicityLabels((IAssociationPresentation) rp);
            addRoleLabels((IAssociationPresentation) rp);
        } else if (rp instanceof IObjectLinkPresentation) {
            addObjectRoleLabels((IObjectLinkPresentation) rp);
        } else if (rp instanceof ILinkPresentation) {
            ILinkPresentation lp = (ILinkPresentation) rp;
            // A null or empty client list adds nothing, and clients that are not
            // IMessageCLPresentation are skipped.
            if (lp.getClients() != null) {
                if (!lp.getClients().isEmpty()) {
                    for (Iterator i = lp.getClients().iterator(); i.hasNext();) {
                        Object client = i.next();
                        if (client instanceof IMessageCLPresentation) {
                            IMessageCLPresentation mcp = (IMessageCLPresentation) client;
                            addMessageLabels(mcp);
                        }
                    }
                }
            }
        }
    }

    /**
     * The message arrow goes straight to selectionHolder, while its name and stereotype outlines
     * join labelBounds and are shown later by drawLabels.
     */
    private void addMessageLabels(IMessageCLPresentation mcp) {
        drawArrow(mcp);
        addMessageNameLabel(mcp);
        addMessageStereotypeLabels(mcp);
    }

    private void drawArrow(IMessageCLPresentation mcp) {
        // The arrow is styled like the label outlines (end index 0, start index 3, line style 2),
        // so it appears alongside them.
        PolylineFigure polyfig = new PolylineFigure(mcp.getArrowPoints());

        polyfig.setEndPointIndex(0);
        polyfig.setStartPointIndex(3);
        polyfig.setLineStyle(2);
        selectionHolder.addFigure(polyfig);
    }

    /**
     * Null entries in labelBounds are skipped; every other box gets the same styling and is added
     * before the paint pass is ended once for all of them.
     */
    private void drawLabels() {
        for (Iterator lb = labelBounds.iterator(); lb.hasNext();) {
            BoxFigure bounds = (BoxFigure) lb.next();

            if (bounds != null) {
                bounds.setStartPointIndex(3);
                bounds.setEndPointIndex(0);
                bounds.setLineStyle(2);
                selectionHolder.addFigure(bounds);
            }
        }
        CanvasPainter.endPaint(diagramCanvas);
    }

    /**
     * Only IMessagePresentation counts as a message; a null relationPresentation also gives true,
     * because instanceof is false for null.
     */
    private boolean isNotMessage() {
        if (relationPresentation instanceof IMessagePresentation) {
            return false;
        } else {
            return true;
        }
    }

    //////////////////////////////////////////////////////////////////////
    ////////////////          Utility Methods          //////////////////
    //////////////////////////////////////////////////////////////////////

    /**
     * セグメントのfeedbackに用いるFigureを生成します。
     * <p>
     * 作図済みRelationのセグメントのfeedbackに用いるFigureを生成します。
     * 対話中に内部変数segmentsに格納されています。
     */
    private void buildSegments() {
        // ENDPOINT_LAST is the index of the final point; for a three-point edge it is 2.
        Pnt2d[] endPoints = relationPresentation.getAllPoints();
        final int PRESENTATION_LAST = endPoints.length;
        final int ENDPOINT_LAST = PRESENTATION_LAST - 1; //終点

        // A knob on an existing point has endpointIndex set; a drag from the middle of a segment
        // has endpointIndex -1 and uses segmentIndex instead.
        if (endpointIndex != -1) {
            // MM links have four points, and the code indexes 0 to 3 without a length check.
            // Dragging point 0 or 3 copies the whole curve as a LinkLine. Dragging point 1 or 2
            // gives a guide line from the nearer end (0 for 1, 3 for 2) to startPoint, plus a
            // curve with that point replaced by startPoint.
            if (relationPresentation instanceof IMMLinkPresentation) {
                Pnt2d[] mmpoints = relationPresentation.getAllPoints();
                if (endpointIndex == 0 || endpointIndex == 3) {
                    LinkLine linkLine = new LinkLine(mmpoints[0].x, mmpoints[0].y, mmpoints[1].x, mmpoints[1].y, mmpoints[2].x, mmpoints[2].y, mmpoints[3].x, mmpoints[3].y);
                    segments.add(linkLine);
                } else if (endpointIndex == 1) {
                    Pnt2d[] pnts_line = {new Pnt2d(mmpoints[0]), new Pnt2d(startPoint)};
                    PolylineFigure _line = createCurve(pnts_line);
                    segments.add(_line);
                    Pnt2d[] pnts_linkline = {new Pnt2d(mmpoints[0]), new Pnt2d(startPoint), new Pnt2d(mmpoints[2]), new Pnt2d(mmpoints[3])};
                    LinkLine _linkline = createArrowhead(pnts_linkline);
                    segments.add(_linkline);
                } else if (endpointIndex == 2) {
                    Pnt2d[] pnts_line = {new Pnt2d(mmpoints[3]), new Pnt2d(startPoint)};
                    PolylineFigure _line = createCurve(pnts_line);
                    segments.add(_line);
                    Pnt2d[] pnts_linkline = {new Pnt2d(mmpoints[0]), new Pnt2d(mmpoints[1]), new Pnt2d(startPoint), new Pnt2d(mmpoints[3])};
                    LinkLine _linkline = createArrowhead(pnts_linkline);
                    segments.add(_linkline);
                }
            } else {
                PolylineFigure startFig = new PolylineFigure();
                Pnt2d[] pnts = new Pnt2d[3];
                // The figure always has three points, and point 1 is the one mouseDragged moves.
                // An end knob doubles the end point and adds its neighbour, so endpoint 0 of
                // (0,0),(50,0),(50,40) gives (0,0),(0,0),(50,0). A middle knob gives previous,
                // knob, next, so endpointIndex 1 gives (0,0),(50,0),(50,40).
                if (endpointIndex == 0) {
                    pnts[0] = new Pnt2d(endPoints[0]);
                    pnts[1] = new Pnt2d(endPoints[0]);
                    pnts[2] = new Pnt2d(endPoints[1]);
                } else if (endpointIndex == ENDPOINT_LAST) {
                    pnts[0] = new Pnt2d(endPoints[ENDPOINT_LAST]);
                    pnts[1] = new Pnt2d(endPoints[ENDPOINT_LAST]);
                    pnts[2] = new Pnt2d(endPoints[ENDPOINT_LAST - 1]);
                } else {
                    pnts[0] = new Pnt2d(endPoints[endpointIndex - 1]);
                    pnts[1] = new Pnt2d(endPoints[endpointIndex]);
                    pnts[2] = new Pnt2d(endPoints[endpointIndex + 1]);
                }
                startFig.setPoints(pnts);
                segments.add(startFig);
            }
        } else {
            // endpointIndex == -1
            PolylineFigure initFig = new PolylineFigure();
            Pnt2d[] pnts = new Pnt2d[3];
            // A new bend is shown as the segment's two ends with the press point between them;
            // segmentIndex 0 on (0,0),(100,0) pressed at (40,0) gives (0,0),(40,0),(100,0).
            pnts[0] = new Pnt2d(endPoints[segmentIndex]);
            pnts[1] = new Pnt2d(startPoint);
            pnts[2] = new Pnt2d(endPoints[segmentIndex + 1]);
            initFig.setPoints(pnts);
            segments.add(initFig);
        }

        // Every figure in segments must be an ExtensionPointFigure, which includes both the
        // PolylineFigure and LinkLine figures built above.
        for (int i = 0; i < segments.size(); i++) {
            ExtensionPointFigure ln = (ExtensionPointFigure) segments.get(i);
            ln.setStartPointIndex(3);
            selectionHolder.addFigure(ln);
        }
        CanvasPainter.endPaint(diagramCanvas);
    }

    /**
     * Builds a LinkLine through exactly four points with handle size 5; pnts must hold at least
     * four entries.
     */
    private LinkLine createArrowhead(Pnt2d[] pnts) {
        LinkLine paramLinkLine = new LinkLine(pnts[0].x, pnts[0].y, pnts[1].x, pnts[1].y, pnts[2].x, pnts[2].y, pnts[3].x, pnts[3].y);
        paramLinkLine.setHandleSize(5);
        paramLinkLine.setEndPointIndex(1);
        paramLinkLine.setStartPointIndex(3);
        return paramLinkLine;
    }

    /**
     * setEndPointIndex is called twice, and the later value, 3, is the one left in place.
     */
    private PolylineFigure createCurve(Pnt2d[] pnts) {
        PolylineFigure paramPolyLine = new DecoratedLine();
        paramPolyLine.setFlags(1);
        paramPolyLine.setHandleSize(5);
        paramPolyLine.setEndPointIndex(0);
        paramPolyLine.setStartPointIndex(4);
        paramPolyLine.setEndPointIndex(3);
        paramPolyLine.setPoints(pnts);
        return paramPolyLine;
    }

    //////////////////////////////////////////////////////////////////////
    ////////////////     Event Handling Methods        //////////////////
    //////////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // Without a hit there is nothing to finish, and the event is left unconsumed.
        if (hitTest == null) {
            return;
        }

        // anchorPoint holds the release position in model coordinates; completeDrag compares it
        // with startPoint and uses it as the new far end or MM link movement.
        anchorPoint.x = coordinateConverter.toModelX(e.getX());
        anchorPoint.y = coordinateConverter.toModelY(e.getY());

        completeDrag(e);

        // Reset comes after completeDrag because completeDrag reads segments, which resetState
        // empties.
        resetState();
        e.consume();
    }

    @Override
    public void resetState() {
        // Removes the feedback figures from selectionHolder before the lists that held them are
        // emptied.
        selectionHolder.clearFigures();
        keyConsumed = false;

        // Emptied so the next onBeginDrag starts without figures left from this drag.
        segments.clear();
        labelBounds.clear();
        super.resetState();

    }

    /**
     * <b>Internal Specification:</b><BR>
     * <P>
     * マウスがドラッグされる際に呼び出されます。
     *    segments<b>のFigure</b><br>
     * の点を変更します。
     *
     * @param      e   マウスがドラッグされた事を示すｲﾍﾞﾝﾄｵﾌﾞｼﾞｪｸﾄ
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        // Same guard as mouseReleased: with no hit there are no feedback figures to move.
        if (hitTest == null) {
            return;
        }

        CanvasPainter.beginPaint(diagramCanvas);
        dispatchMouseEvent(e);

        // The mouse position is converted to model coordinates once, and the same x and y are used
        // for every feedback figure.
        final double x = coordinateConverter.toModelX(e.getX());
        final double y = coordinateConverter.toModelY(e.getY());

        for (int i = 0; i < segments.size(); i++) {
            Object seg = segments.get(i);
            if (seg instanceof PolylineFigure) {
                PolylineFigure ln = (PolylineFigure) seg;
                Pnt2d[] sPnts = ln.getPoints();
                PresentationRef ref = (PresentationRef)hitTest.getPresentationRef();
                // For an MM link, the guide line's fixed end is recomputed from a clone with the
                // drag applied: point 0 for knob 1, point 3 for knob 2. Other knob indexes leave
                // the guide line as it is.
                if (ref.getElement() instanceof IMMLinkPresentation) {
                    Pnt2d[] mmpoints = computeLinkPoints(x, y, (IMMLinkPresentation) ref.getElement());
                    if (endpointIndex == 1) {
                        sPnts[0].x = mmpoints[0].x;
                        sPnts[0].y = mmpoints[0].y;
                        sPnts[1].x = x;
                        sPnts[1].y = y;
                    } else if (endpointIndex == 2) {
                        sPnts[0].x = mmpoints[3].x;
                        sPnts[0].y = mmpoints[3].y;
                        sPnts[1].x = x;
                        sPnts[1].y = y;
                    }
                } else if (isEndpointDrag(relationPresentation.getAllPoints())) {
                    sPnts[0].x = x;
                    sPnts[0].y = y;
                    sPnts[1].x = x;
                    sPnts[1].y = y;
                } else {
                    // For a bend or new-bend figure only the middle point moves; the two
                    // neighbours stay fixed.
                    sPnts[1].x = x;
                    sPnts[1].y = y;
                }
                ln.setPoints(sPnts);

                // When the three points form an orthogonal corner the figure gets start index 4,
                // otherwise 3; completeDrag applies the same test to drop or skip the bend.
                if (GeometryUtils.isOrthogonalCorner(sPnts)) {
                    ln.setStartPointIndex(4);
                } else {
                    ln.setStartPointIndex(3);
                }
            } else if (seg instanceof LinkLine) {
                // Only the MM link branch of buildSegments creates LinkLines, so the cast to
                // IMMLinkPresentation holds here.
                LinkLine mmLine = (LinkLine) seg;
                IMMLinkPresentation presentation = (IMMLinkPresentation) relationPresentation;
                Pnt2d[] mmPoints = computeLinkPoints(x, y, presentation);
                if (endpointIndex == 1) {
                    mmLine.updateCurve(mmPoints[0].x, mmPoints[0].y, x, y, mmPoints[2].x, mmPoints[2].y, mmPoints[3].x, mmPoints[3].y);
                } else if (endpointIndex == 2) {
                    mmLine.updateCurve(mmPoints[0].x, mmPoints[0].y, mmPoints[1].x, mmPoints[1].y, x, y, mmPoints[3].x, mmPoints[3].y);
                } else {
                    Pnt2d[] sPnts = presentation.getAllPoints();
                    // End knobs 0 and 3 move only when the drag is not a segment drag; the other
                    // two curve points stay at the stored positions.
                    if (endpointIndex == 0 && segmentIndex == -1) {
                        mmLine.updateCurve(x, y, sPnts[1].x, sPnts[1].y, sPnts[2].x, sPnts[2].y, sPnts[3].x, sPnts[3].y);
                    } else if (endpointIndex == 3 && segmentIndex == -1) {
                        mmLine.updateCurve(sPnts[0].x, sPnts[0].y, sPnts[1].x, sPnts[1].y, sPnts[2].x, sPnts[2].y, x, y);
                    }
                }
            }
        }

        CanvasPainter.endPaint(diagramCanvas);
        e.consume();
    }

    /**
     * Works on a clone so the live presentation is unchanged during the drag; the clone's
     * inclination for the dragged part (start, end or body) is moved to (x, y) and its four
     * resulting points are returned.
     */
    private Pnt2d[] computeLinkPoints(double x, double y, IMMLinkPresentation presentation) {
        IMMLinkPresentation clone = (IMMLinkPresentation) presentation.clone();
        String inclination = getEndpointName();
        Pnt2d localMovement = new Pnt2d(x, y);
        clone.changeInclination(inclination, localMovement);
        Pnt2d[] mmpoints = clone.getAllPoints();
        return mmpoints;
    }

    private void showBadLocation() {
        MessageView.showError("uml", "knob_bad_location.message");
    }

    /**
     * Mouse Releaseによって、ノブの動きを完了させる。
     * @param e MouseEvent to handle.
     */
    private void completeDrag(MouseEvent e) {
        // Each point is copied so the helpers below can overwrite entries without writing into the
        // array returned by getAllPoints.
        Pnt2d[] points = relationPresentation.getAllPoints();
        Pnt2d[] copies = new Pnt2d[points.length];
        for (int i = 0; i < points.length; i++) {
            copies[i] = new Pnt2d(points[i]);
        }

        Pnt2d[] newPoints = null;
        // Stays true for bend and new-bend drags, which go straight to a point command; end-knob
        // drags clear it so the element under the drop point decides the outcome.
        boolean mod = true; // モデルの更新の要求フラグ
        // Only the first feedback figure is read. If segments is empty, newPoints stays null, and
        // dispatchModRelationPnts then does nothing.
        if (0 < segments.size()) {
            Object seg = segments.get(0);
            if (seg instanceof PolylineFigure) {
                PolylineFigure polyline = (PolylineFigure) seg;
                Pnt2d[] fig = polyline.getPoints();

                if (isEndpointDrag(copies)) {
                    // 端点ノブを動かした
                    newPoints = replacePoint(copies, fig);
                    mod = false;
                } else if (isBendDrag(copies)) {
                    // 中間既存ノブを動かした
                    newPoints = updatePointsOnDrop(e, copies, fig);
                } else if (isNewBendDrag()) {
                    // 中間新規ノブを動かした
                    newPoints = insertPoint(e, copies, fig);
                } else {
                    ErrorReporter.reportImpossibleAction();
                }
            } else if (seg instanceof LinkLine) {
                LinkLine linkLine = (LinkLine) seg;
                Pnt2d[] linkpoints = linkLine.getPoints();
                if (isEndpointDrag(copies)) {
                    // End 0 takes the curve's first point, which mouseDragged already moved to the
                    // mouse; the other end takes anchorPoint.
                    copies[endpointIndex] = endpointIndex == 0 ? linkpoints[0] : new Pnt2d(anchorPoint);
                    newPoints = copies;
                    mod = false;
                } else {
                    ErrorReporter.reportImpossibleAction();
                }
            }
        }

        lastIndex = copies.length - 1;
        // This test runs after the branch above, so a release with no movement may still report an
        // impossible action but never changes the model.
        if (startPoint.x == anchorPoint.x && startPoint.y == anchorPoint.y) {
            // ノブを移動していない
            return;
        }

        if (mod) {
            dispatchModRelationPnts(e, relationPresentation, newPoints);
            return;
        }

        // 端点を離した位置の要素を調べる
        List list = findElementsAt(e, getModeId(), true);
        // No element under the release point means there is no target to reconnect to, so an error
        // is shown and nothing changes.
        if (list.isEmpty()) {
            // どこを指定しているか判らないので何もしない
            showBadLocation();
            return;
        }

        IJomtPresentation lastpresen = findPresentationIn(list, relationPresentation);
        // Only an MM topic or a presentation with a model can receive the end. The three outcomes
        // are tried in order: topic, then note, then generalization merge.
        if (lastpresen instanceof IMMTopicPresentation || (lastpresen != null && lastpresen.getModel() != null)) {
            // MMTopic、又はモデルを持つPresentationがヒットした
            if (canAttachLabel(relationPresentation, lastpresen)) {
                reconnectToTopic(e, relationPresentation, newPoints, (ILabelPresentation) lastpresen);
            } else if (canAttachNote(relationPresentation, lastpresen)) {
                reconnectToNote(e, relationPresentation, lastpresen);
            } else if (isGeneralizationMerge(relationPresentation, lastpresen)) {
                dispatchSharedStyle(e, relationPresentation, (IGeneralizationPresentation) lastpresen);
            } else {
                showBadLocation();
            }
        } else {
            showBadLocation();
        }
    }

    /**
     * ノブが端点に属すか否かの判定
     * @param path セグメントのポイント列
     * @return ノブが端点に属すればtrue, さもなくばfalse
     */
    private boolean isEndpointDrag(Pnt2d[] path) {
        // With four points, indexes 0 and 3 are end knobs, but only when no segment is being
        // dragged.
        int index = endpointIndex;
        return (index == 0 || index == path.length - 1) && segmentIndex == -1;
    }

    /**
     * 中間既存ノブがドラッグされたか否かの判定
     * @param points セグメントのポイント列
     * @return ドラッグされたノブが中間既存ノブであればtrue, さもなくばfalse
     */
    private boolean isBendDrag(Pnt2d[] points) {
        // A knob on an interior existing point: endpointIndex is set, segmentIndex is -1 and the
        // knob is not an end.
        return endpointIndex != -1 && segmentIndex == -1 && !isEndpointDrag(points);
    }

    /**
     * 中間新規ノブがドラッグされたか否かの判定
     * @return ドラッグされたノブが中間新規ノブであればtrue, さもなくばfalse
     */
    private boolean isNewBendDrag() {
        // A new bend pulled from segment segmentIndex, with no existing point picked.
        return endpointIndex == -1 && segmentIndex != -1;
    }

    /**
     * 端点ノブのドラッグ後のポイント列を算出
     * @param points セグメントのポイント列
     * @param newPoints ドラッグ中のfeedbackのポイント列
     * @return ドラッグ後のポイント列を算出して返す。
     */
    private Pnt2d[] replacePoint(Pnt2d[] points, Pnt2d[] newPoints) {
        // 始点経路インデックス or 終点経路インデックス 部分を置き換える
        points[endpointIndex] = newPoints[0];
        // points is changed in place and returned; fig[0] is the dragged end because end feedback
        // stores it first.
        return points;
    }

    /**
     * 中間既存ノブのドラッグ後のポイント列を算出
     * @param e MouseEvent to handle.
     * @param points セグメントのポイント列
     * @param newPoints ドラッグ中のfeedbackのポイント列
     * @return ドラッグ後のポイント列を算出して返す。
     */
    private Pnt2d[] updatePointsOnDrop(MouseEvent e, Pnt2d[] points, Pnt2d[] newPoints) {
        Pnt2d[] updatedPoints;

        // A bend left as an orthogonal corner is removed: from 5 points with endpointIndex 2 the
        // result is p0, p1, p3, p4.
        if (GeometryUtils.isOrthogonalCorner(newPoints)) {
            // ドラッグしたノブを取り除く
            updatedPoints = new Pnt2d[points.length - 1];
            for (int i = 0; i < updatedPoints.length; i++) {
                if (i < endpointIndex) {
                    updatedPoints[i] = points[i];
                } else {
                    updatedPoints[i] = points[i + 1];
                }
            }
        } else {
            List list = findElementsAt(e, getModeId(), true);
            IJomtPresentation pres = findPresentationIn(list, relationPresentation);

            // Releasing on the start-side server makes the bend the new start and drops earlier
            // points: 5 points with endpointIndex 2 give new, p3, p4.
            if (pres == relationPresentation.getServer(0)) {
                // 始点側のサーバー上で離した: ドラッグした点を新しい始点にする
                updatedPoints = new Pnt2d[points.length - endpointIndex];
                updatedPoints[0] = newPoints[1];
                for (int i = 1; i < updatedPoints.length; i++) {
                    updatedPoints[i] = points[endpointIndex + i];
                }
            } else if (pres == relationPresentation.getServer(1)) {
                // 終点側のサーバー上で離した: ドラッグした点を新しい終点にする
                updatedPoints = new Pnt2d[endpointIndex + 1];
                // Releasing on the end-side server makes the bend the new end and drops later
                // points: endpointIndex 2 gives p0, p1, new.
                for (int i = 0; i < endpointIndex; i++) {
                    updatedPoints[i] = points[i];
                }
                updatedPoints[endpointIndex] = newPoints[1];
            } else {
                // それ以外: ドラッグした点を置き換える
                updatedPoints = points;
                // Otherwise the point count is kept and only the dragged entry is replaced with
                // the feedback's middle point.
                updatedPoints[endpointIndex] = newPoints[1];
            }
        }
        return updatedPoints;
    }

    /**
     * 中間新規ノブのドラッグ後のポイント列を算出
     * @param e MouseEvent to handle.
     * @param points セグメントのポイント列
     * @param newPoints ドラッグ中のfeedbackのポイント列
     * @return ドラッグ後のポイント列を算出して返す。
     */
    private Pnt2d[] insertPoint(MouseEvent e, Pnt2d[] points, Pnt2d[] newPoints) {
        Pnt2d[] updatedPoints;
        // A new bend that forms an orthogonal corner is not added, and the copied points are
        // returned unchanged.
        if (GeometryUtils.isOrthogonalCorner(newPoints)) {
            // 点を追加しない
            updatedPoints = points;
        } else {
            List list = findElementsAt(e, getModeId(), true);
            IJomtPresentation pres = findPresentationIn(list, relationPresentation);

            if (pres == relationPresentation.getServer(0)) {
                // 始点側のサーバー上で離した: ドラッグした点を新しい始点にする
                updatedPoints = new Pnt2d[points.length - (segmentIndex)];
                // A new bend dropped on the start-side server becomes the start: 4 points with
                // segmentIndex 1 give new, p2, p3.
                updatedPoints[0] = newPoints[1];
                for (int i = 1; i < updatedPoints.length; i++) {
                    updatedPoints[i] = points[segmentIndex + i];
                }
            } else if (pres == relationPresentation.getServer(1)) {
                // 終点側のサーバー上で離した: ドラッグした点を新しい終点にする
                updatedPoints = new Pnt2d[segmentIndex + 2];
                // A new bend dropped on the end-side server becomes the end: 4 points with
                // segmentIndex 1 give p0, p1, new.
                for (int i = 0; i < updatedPoints.length - 1; i++) {
                    updatedPoints[i] = points[i];
                }
                updatedPoints[updatedPoints.length - 1] = newPoints[1];
            } else {
                // 新規ノブをセグメントの間に追加する
                updatedPoints = new Pnt2d[points.length + 1];
                // Otherwise the bend is inserted after point segmentIndex: 4 points with
                // segmentIndex 1 give p0, p1, new, p2, p3.
                for (int i = 0; i < updatedPoints.length; i++) {
                    if (i <= segmentIndex) {
                        updatedPoints[i] = points[i];
                    } else if (i == segmentIndex + 1) {
                        updatedPoints[i] = newPoints[1];
                    } else {
                        updatedPoints[i] = points[i - 1];
                    }
                }
            }
        }
        return updatedPoints;
    }

    /**
     * Generalizationの始点を別のGeneralizationに重ねた場合に、
     * 共有スタイルにするか否かを判定する。
     * @param presentation 移動するGeneralization Presentation
     * @param lastpresent 重ねた相手のGeneralization Presentation
     * @return 子が異なる場合はtrue, さもなくばfalse
     */
    private boolean isGeneralizationMerge(IBinaryRelationPresentation presentation, IJomtPresentation lastpresent) {
        // A merge applies only when a generalization's start knob (index 0) lands on another
        // generalization; if both share the same subtype, the result is false.
        if (lastpresent instanceof IGeneralizationPresentation && presentation instanceof IGeneralizationPresentation && endpointIndex == 0) {
            UGeneralization dropModel = (UGeneralization) ((IGeneralizationPresentation) lastpresent).getModel();
            UGeneralization sourceModel = (UGeneralization) ((IGeneralizationPresentation) presentation).getModel();
            if(dropModel.getSubtype() == sourceModel.getSubtype()){
            	return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 共有スタイルのコマンドを生成してディスパッチする
     * @param e MouseEvent to handle.
     * @param presentation 移動するElement Presentation
     * @param lastpresent 重ねた相手のGeneralization Presentation
     */
    private void dispatchSharedStyle(MouseEvent e, IBinaryRelationPresentation presentation, IGeneralizationPresentation lastpresent) {
        // The target generalization goes first in the list, followed by the one being dragged.
        List list = new ArrayList();
        list.add(lastpresent);
        list.add(presentation);
        SharedStyleCommand command = new SharedStyleCommand();
        command.setGeneralizations(list);
        command.setDiagram(editor.getDiagram2());
        command.setUseSingleSupertype(true);
        executeCommand(new CommandEvent(e.getSource(), e.getID(), "SharedStyle", command, e.getModifiers()));
    }

    /**
     * Mouse ReleaseしたRelation Presentationのポイント列が変更された際に、
     * ポイント列を変更するコマンドCommandの生成＆ディスパッチ<br>
     * @param e MouseEvent to handle.
     * @param presentation 変更するRelation
     * @param newPoints 変更後のポイント列
     */
    private void dispatchModRelationPnts(MouseEvent e, IBinaryRelationPresentation presentation, Pnt2d[] newPoints) {
        // A null point list comes from a first figure that matched none of the drag cases, and no
        // command is sent.
        if (newPoints == null) {
            return;
        }

        ModRelationPntsCommand command = new ModRelationPntsCommand();
        command.setRelationPresentation(presentation);

        // MM links send only the dragged part's name and the release point, so newPoints matters
        // here only as a non-null signal.
        if (presentation instanceof IMMLinkPresentation) {
            String inclination = getEndpointName();
            command.setInclinationName(inclination);
            Pnt2d[] localMovement = { new Pnt2d(anchorPoint) };
            command.setPoints(localMovement);
        } else {
            // Both ends are stripped and only the interior points are sent: p0, p1, p2, p3 becomes
            // p1, p2.
            Pnt2d[] ignorePoints = new Pnt2d[newPoints.length - 2];
            for (int i = 0; i < ignorePoints.length; i++) {
                ignorePoints[i] = newPoints[i + 1];
            }
            command.setPoints(ignorePoints); // 両端固定
        }

        executeCommand(new CommandEvent(e.getSource(), e.getID(), "ModRelationPnts", command, e.getModifiers()));
    }

    /**
     * Knob 1 maps to "start", knob 2 to "end", and every other index, including 0, 3 and -1, to
     * "body".
     */
    private String getEndpointName() {
        String inclination = "body";
        if (endpointIndex == 1) {
            inclination = "start";
        } else if (endpointIndex == 2) {
            inclination = "end";
        }
        return inclination;
    }

}
