/*
 * Drives the mouse and keyboard gesture that draws a binary relation between two diagram
 * presentations, then hands the result to a subclass through createRelation. A left press on a
 * valid source fixes startPoint and endpoints[0]. Each later release on empty canvas adds a bend
 * point, and a release over a presentation fills endpoints[1] and finishes. Moves and drags redraw
 * a rubber-band preview from lastPoint to the cursor and outline the source or target under the
 * pointer. reset runs after finishing, on a popup release, on Esc and on dispose, and returns the
 * mode to idle; the empty or constant methods are hooks for overriding modes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IQualifierBoxPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.BoxFigure;
import unnamed.DecoratedLine;
import unnamed.MouseButtonUtil;
import unnamed.PolylineFigure;
import unnamed.StereotypeUtils;

/**
 * リレーション作成用モードの抽象基底クラス.
 */

public abstract class CreateRelationMode extends DiagramMode {

    /**
     * Model point the relation starts from; null means no relation is in progress, and both the
     * press and release handlers branch on it.
     */
    public Pnt2d startPoint = null;

    /**
     * Most recent fixed point of the path: the start point at first, then each bend point; the
     * preview segment is drawn from here.
     */
    public Pnt2d lastPoint = null;

    /**
     * Copy of the cursor position in model coordinates, refreshed by previewPoints on every move.
     */
    public Pnt2d currentPoint = null;

    /**
     * Ordered model points of the path: the start point first, then bend points, then the finish
     * point appended by finishRelation; emptied by reset.
     */
    public List points;

    /**
     * Slot 0 holds the source picked at press, slot 1 the target under the cursor or at release;
     * either may be null.
     */
    public IJomtPresentation[] endpoints;

    /**
     * Rubber-band line from lastPoint to the cursor, rebuilt on each move and removed when a bend
     * point is added.
     */
    public DecoratedLine previewShape;

    /**
     * Segment drawn for the most recently added bend point.
     */
    public PolylineFigure relationLine;

    /**
     * Model point of the initial press, kept so isPressMoved can tell a drag from a click.
     */
    public Pnt2d pressPoint = null;

    /**
     * Every BoxFigure stored as a value here is taken off the canvas by reset, which then empties
     * the map.
     */
    public Map figureMap = new HashMap();

    /**
     * Set once a release has been handled for the current relation; after that any release over a
     * presentation finishes, even one on the source itself.
     */
    private boolean started = false;

    /**
     * Outline figures per slot of highlight, index 0 for the source and 1 for the target; boxes
     * for rectangular presentations, polylines for line presentations.
     */
    private BoxFigure sourceHighlight;

    private PolylineFigure sourceLine;

    private BoxFigure targetHighlight;

    private PolylineFigure targetLine;

    /**
     * Box or line most recently drawn by highlight, whichever slot it was for; this is the figure
     * the clear methods remove.
     */
    private BoxFigure highlight;

    private PolylineFigure highlightLine;

    public CreateRelationMode() {
        // endpoints gets two slots, index 0 for the source and index 1 for the target.
        points = new ArrayList();
        endpoints = new JomtPresentation[2];
    }

    /**
     * {@inheritDoc}
     */
    public void mouseClicked(MouseEvent e) {
        // Clicks are consumed and ignored; the gesture is handled on press and release.
        e.consume();
    }

    /**
     * {@inheritDoc}
     */
    public void mouseReleased(MouseEvent e) {
        // Converted to model coordinates so the point matches the stored path points.
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        Pnt2d p = new Pnt2d(x, y);
        // If the source is a classifier role, or an activation on one, with a create message and p
        // lies above that lifeline, the mode is reset here, so the startPoint test below takes the
        // idle branch.
        removeCreateMessages(p);
        diagramCanvas.validateView();
        // Both lookups decide below between adding a bend point and finishing on a presentation.
        List presentations =
            findElementsAt(e, getSearchLevel());
        List hitpresentations = findPresentations(e);
        finishEditing(e, true);

        // No relation in progress, or removeCreateMessages just reset it: only a left click is
        // consumed.
        if (startPoint == null) {
            if (!MouseButtonUtil.isLeftButtonClick(e)) {
                return;
            }
            e.consume();
            return;
        } else {
            if (startPoint != null) {

                // A popup-trigger release abandons the relation.
                if (MouseButtonUtil.isPopupClick(e)) {
                    cancel();
                    return;
                }
                // Nothing under the cursor, so the release adds a bend point instead of ending the
                // relation.
                if ((presentations == null || presentations.isEmpty())
                    && (hitpresentations == null || hitpresentations.isEmpty())) {
                    // In multi-point modes the segment from the previous point to p stays drawn as
                    // part of the path.
                    if (isMultiPoint()) {
                        points.add(p);
                        Pnt2d line[] = { lastPoint, p };
                        relationLine = new PolylineFigure(line);
                        relationLine.setLineWidth(2);
                        styleRelationLine();
                        selectionHolder.addFigure(relationLine);
                    }

                    // Later previews start from this bend point; since lastPoint no longer equals
                    // startPoint, mouseMoved stops reporting showSource.
                    lastPoint = p;
                    if (previewShape != null) {
                        selectionHolder.removeFigure(previewShape);
                        previewShape = null;
                    }
                    onPointAdded();
                    this.started = true;
                    // Modes that end on a click in empty space finish with no target, so
                    // endpoints[1] is cleared first.
                    if (isFinishOnClick()){
                        endpoints[1] = null;
                        finishRelation(e);
                    }
                    diagramCanvas.resetItems();
                    diagramCanvas.validateView();
                    diagramCanvas.activate();
                    diagramCanvas.repaintView();
                }
                else{
                    // Released over a presentation, which becomes the target.
                    endpoints[1] = findPresentation(e);
                    // Finishes when a release was already handled or the pointer travelled more
                    // than 15 model units since the press. Example: press at (100,100), release at
                    // (108,105) gives 8+5=13, which counts as a click.
                    if (started || isPressMoved(e)) {
                        started = true;
                        finishRelation(e);
                    }
                    else {
                        // Plain click on the first release: finishing is skipped when the target
                        // is the source itself, so a self relation needs a second click, which
                        // started then lets through.
                        started = true;
                        if(!isSelfRelation())
                            finishRelation(e);
                    }
                }
            }
        }
        e.consume();
    }

    /**
     * Hook run after each bend point is added; empty here.
     */
    public void onPointAdded(){}

    /**
     * When true, a release in empty space ends the relation instead of adding a bend.
     */
    public boolean isFinishOnClick() {
        return false;
    }

    /**
     * Default look of bend segments; overriding modes restyle relationLine here.
     */
    public void styleRelationLine() {
        relationLine.setLineStyle(0);
        relationLine.setStartPointIndex(5);
    }

    /**
     * Appends the release point as the last path point, lets the subclass build the relation, then
     * resets. With the change-direction preference off, onDirectionSwap runs first so the order of
     * points and ends can be reversed before createRelation reads them.
     */
    private void finishRelation(MouseEvent e) {
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        Pnt2d finish = new Pnt2d(x, y);

        points.add(finish);
        if (!AppContext.viewPreferences
            .getBooleanWithDefault("basic.change_direction_of_relation")) {
            onDirectionSwap();
        }
        createRelation(e);
        reset();
    }

    private boolean isSelfRelation(){
        // Compares by reference, so two null ends also count as a self relation.
        if (endpoints[0] == endpoints[1])
            return true;
        else
            return false;
    }

    /**
     * Manhattan distance in model units from pressPoint; more than 15 counts as a drag. Relies on
     * pressPoint having been set by mousePressed.
     */
    private boolean  isPressMoved(MouseEvent e){
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        if (Math.abs(pressPoint.x - x) + Math.abs(pressPoint.y - y) > 15)
            return true;
        else
            return false;
    }

    /**
     * Hook for reversing the relation's direction, called by finishRelation and in pairs by
     * mouseMoved; empty here.
     */
    public void onDirectionSwap(){
    }

    private void cancel() {
        // Cancelling only resets; no relation is created.
        reset();
    }

    /**
     * A mode left for another tool takes its bend lines and preview off the canvas, as Esc does.
     */
    public void onDispose() {
        cancel();
        super.onDispose();
    }

    /**
     * Returns the mode to its idle state. clearFigures removes every preview and highlight figure
     * from the canvas, whose buffer is cleared before it is drawn again, and both endpoint slots
     * are cleared.
     */
    public void reset() {
        // Emptied so the next press starts a new path with its own start point at index 0.
        points.clear();

        startPoint = null;
        lastPoint = null;
        selectionHolder.clearFigures();
        previewShape = null;
        started = false;

        // Cleared so isSelfRelation and updateHover compare against no presentation from the
        // previous gesture.
        for (int i = 0; i < endpoints.length; i++) {
            endpoints[i] = null;
        }

        diagramCanvas.resetItems();
        diagramCanvas.activate();
        diagramCanvas.validateView();
        diagramCanvas.repaintView();

        // Each value must be a BoxFigure or the cast fails; null values are skipped.
        Iterator iter = figureMap.keySet().iterator();
        while (iter.hasNext()) {
            BoxFigure figure = (BoxFigure) figureMap.get(iter.next());
            if (figure != null) {
                selectionHolder.removeFigure(figure);
                figure = null;
            }
        }
        figureMap.clear();
    }

    /**
     * Builds and commits the relation from points and endpoints; called by finishRelation just
     * before reset.
     */
    abstract public void createRelation(MouseEvent e);

    /**
     * {@inheritDoc}
     */
    public void mouseMoved(MouseEvent e) {
        // Before a relation starts, outlines the hovered source candidate.
        updateHover(e);

        clearHover();

        // Nothing more to draw until a press has fixed a start point.
        if (lastPoint == null) {
            e.consume();
            return;
        }

        // Passes the event on with highlighting and, outside message modes, snapping enabled.
        updatePreview(e);
        if (previewShape != null) {
            selectionHolder.removeFigure(previewShape);
        }
        // The change-direction preference; the preview style and the temporary end swap below
        // depend on it.
        boolean forward = isChangeDirection();

        Pnt2d[] points = previewPoints(e);
        boolean showSource = false;
        // Reference equality holds only while no bend point has been added, because a bend sets
        // lastPoint to a new point.
        if (startPoint == lastPoint) {
            showSource = true;
        }

        previewShape = new DecoratedLine();
        stylePreview(forward, showSource);
        previewShape.setPoints(points);
        selectionHolder.addFigure(previewShape);

        // The target slot follows whatever is under the cursor now and is cleared when nothing is.
        endpoints[1] = null;
        if (findPresentation(e) != null) {
            endpoints[1] = findPresentation(e);
            // With the preference off, the ends are swapped around canConnectToPresentation and
            // swapped back, so the check sees them in the order finishRelation will use; the
            // outline still goes in the target slot.
            if (!forward) {
                onDirectionSwap();
            }
            if(canConnectToPresentation())
                highlight(findPresentation(e), 1);
            else
                clearHighlights();
            if (!forward) {
                onDirectionSwap();
            }
        }
        else {
            clearHighlights();
        }
        // Hook run after the preview and target outline are updated; empty here.
        endPreview();

        diagramCanvas.resetItems();
        diagramCanvas.activate();
        e.consume();
    }

    /**
     * Hook run on every move after the hover outline; empty here.
     */
    public void clearHover(){
    }

    /**
     * Results of findElementsAt win and are narrowed by the list overload of findPresentation;
     * otherwise the first hit from findPresentations is used; null when both lists are null or
     * empty.
     */
    public IJomtPresentation findPresentation(MouseEvent e){
        List presentations = null;
        List hitpresentations = null;
        IJomtPresentation ijp = null;

        presentations =
            findElementsAt(e, getSearchLevel());
        hitpresentations = findPresentations(e);

        if ((presentations == null || presentations.isEmpty())
            && (hitpresentations == null || hitpresentations.isEmpty()))
            ijp = null;
        else if(presentations != null && !presentations.isEmpty())
            ijp = findPresentation(presentations);
        else
            ijp = (IJomtPresentation)hitpresentations.get(0);

        return ijp;
    }

    /**
     * Extra hit test for overriding modes; returning null leaves findElementsAt as the only source
     * of hits.
     */
    public List findPresentations(MouseEvent e){
        return null;
    }

    public void endPreview(){
    }
    /**
     * Acts only while idle. The current source endpoint is not outlined again, and an invalid or
     * absent candidate clears the source box.
     */
    private void updateHover(MouseEvent e) {
        if (startPoint == null) {
            IJomtPresentation hovered = findPresentation(e);
            if (hovered != null) {
                if (hovered != endpoints[0]) {
                    if (isValidTarget(hovered)) {
                        highlight(hovered, 0);
                    }
                    else {
                        clearHighlight();
                    }
                }
            }
            else {
                clearHighlight();
            }
        }
    }

    /**
     * Removes the last drawn outline only when a source box is recorded, then forgets the source
     * box; line outlines are left alone.
     */
    public void clearHighlight() {
        if (sourceHighlight != null && highlight != null) {
            selectionHolder.removeFigure(highlight);
            highlight = null;
        }
        sourceHighlight = null;
        diagramCanvas.resetItems();
        diagramCanvas.activate();
    }

    private void updatePreview(MouseEvent e) {
        boolean snapToSource = true;
        boolean snapToTarget = true;
        boolean highlightSource = true;
        boolean highlightTarget = true;

        // Message modes leave both ends unsnapped.
        if (this instanceof CreateMessageMode) {
            snapToSource = false;
            snapToTarget = false;
        }
        dispatchMouseEvent(e, highlightSource, highlightTarget, snapToSource,
            snapToTarget);
    }

    /**
     * Default rubber-band style; overrides also receive the direction preference and whether the
     * preview still starts at the source.
     */
    public void stylePreview(boolean forward, boolean showSource) {
        previewShape.setLineWidth(4);
        previewShape.setFillStyle(0);
    }

    /**
     * Returns the two-point segment from lastPoint to the cursor and stores a copy of the cursor
     * in currentPoint.
     */
    public Pnt2d[] previewPoints(MouseEvent e) {
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        Pnt2d currentPnt = new Pnt2d(x, y);
        currentPoint = new Pnt2d(currentPnt);
        Pnt2d[] points = { lastPoint, currentPnt };
        return points;
    }

    /**
     * {@inheritDoc}
     */
    public void mousePressed(MouseEvent e) {

        // Popup-trigger presses return without being consumed.
        if (MouseButtonUtil.isPopupClick(e)) {
            return;
        }

        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        Pnt2d p = new Pnt2d(x, y);

        diagramCanvas.validateView();
        finishEditing(e, true);
        // A press only acts while idle; once a relation is started, presses are consumed and the
        // release handler does the work.
        if (startPoint == null) {
            if (!MouseButtonUtil.isLeftButtonClick(e)) {
                e.consume();
                return;
            }

            // The source may be null when pressing on empty canvas; isValidTarget decides whether
            // a relation may start from it.
            endpoints[0] = findPresentation(e);
            if (isValidTarget(endpoints[0])) {
                // Center-point mode anchors at the middle of the source. Example: a label at
                // (10,20) sized 100x50 starts at (60,45), or at (60,35) for an interface
                // classifier, whose anchor is at 30% of its height; a path uses its middle point
                // and anything else its location.
                if (isCenterPointMode() && endpoints[0] != null) {
                    Pnt2d loc = endpoints[0].getLocation();
                    if(endpoints[0] instanceof ILabelPresentation){
                        double w =((ILabelPresentation)endpoints[0]).getWidth();
                        double h =((ILabelPresentation)endpoints[0]).getHeight();
                        if (isInterfaceClassifier((ILabelPresentation)endpoints[0]))
                            startPoint = new Pnt2d(loc.x + w * 0.5, loc.y + h * 0.3);
                        else
                            startPoint = new Pnt2d(loc.x + w * 0.5, loc.y + h * 0.5);
                    }else if(endpoints[0] instanceof IPathPresentation){
                        startPoint =((IPathPresentation)endpoints[0])
                        .getMiddlePnt();
                    }else{
                        startPoint = new Pnt2d(loc);
                    }
                    lastPoint = startPoint;

                }
                else {
                    // Otherwise the press point itself is the anchor, later stored as a fraction
                    // of the node by applySourceEnd.
                    startPoint = p;
                    lastPoint = startPoint;

                }
                // Kept as the raw press point, even in center-point mode, for the drag test in
                // isPressMoved.
                pressPoint = p;
                points.add(startPoint);
            }
            else {
                // Rejected source: the slot is cleared and startPoint stays null, so the mode
                // stays idle.
                endpoints[0] = null;
            }
            e.consume();

            return;
        }
        else {
            e.consume();
            return;
        }
    }

    /**
     * Draws an outline for slot i (0 source, 1 target), replacing that slot's previous figure.
     * Presentations failing isConnectable are ignored, and resolvePresentation may choose a
     * different presentation to outline.
     */
    private void highlight(IUPresentation target, int i) {
        if (!isConnectable(target)) {
            return;
        }
        IUPresentation resolvedTarget = resolvePresentation(target);
        if (resolvedTarget instanceof IRectPresentation) {
            IRectPresentation targetPresentation =
                (IRectPresentation) resolvedTarget;
            Pnt2d loc = targetPresentation.getLocation();
            double width = targetPresentation.getWidth();
            double height = targetPresentation.getHeight();
            double x = loc.x;
            double y = loc.y;
            // Entity boxes are outlined around their body only, using its own height and top.
            if (targetPresentation instanceof IEREntityPresentation) {
                IEREntityPresentation entity =
                    (IEREntityPresentation) targetPresentation;
                height = entity.getBodyHeight();
                y = entity.getBodyLocationY();
            }

            // The slot's previous box is removed before the new one is drawn, so each slot shows
            // at most one box.
            if (i == 0) {
                highlight = sourceHighlight;
            }
            else {
                highlight = targetHighlight;
            }

            if (highlight != null) {
                selectionHolder.removeFigure(highlight);
                highlight = null;
            }
            highlight = new BoxFigure(x, y, width, height);
            // The outline takes palette colour 3, drawn over the figure it lies on.
            highlight.setStartPointIndex(3);
            highlight.setEndPointIndex(0);
            highlight.setLineWidth(2);
            selectionHolder.addFigure(highlight);

            if (i == 0) {
                sourceHighlight = highlight;
            }
            else {
                targetHighlight = highlight;
            }
            // Hook call; only box outlines trigger it.
            onHighlight(resolvedTarget, i);
            diagramCanvas.resetItems();
            diagramCanvas.activate();
        }
        else if (resolvedTarget instanceof ILinePresentation) {
            // Line presentations get a thicker trace between their start and end locations.
            ILinePresentation linePresentation =
                (ILinePresentation) resolvedTarget;
            Pnt2d[] points = new Pnt2d[2];
            points[0] = new Pnt2d(linePresentation.getStartLocation());
            points[1] = new Pnt2d(linePresentation.getEndLocation());

            if (i == 0) {
                highlightLine = sourceLine;
            }
            else {
                highlightLine = targetLine;
            }

            if (highlightLine != null) {
                selectionHolder.removeFigure(highlightLine);
                highlightLine = null;
            }
            highlightLine = new PolylineFigure(points);
            highlightLine.setLineWidth(3);
            highlightLine.setFillStyle(0);
            selectionHolder.addFigure(highlightLine);

            if (i == 0) {
                sourceLine = highlightLine;
            }
            else {
                targetLine = highlightLine;
            }

            diagramCanvas.resetItems();
            diagramCanvas.activate();
        }
    }

    /**
     * Hook run after a box outline with the resolved presentation and slot; empty here.
     */
    public void onHighlight(IUPresentation target, int i){
    };

    /**
     * Hook letting overriding modes outline a different presentation than the one hit; identity
     * here.
     */
    public IUPresentation resolvePresentation(IUPresentation target) {
        return target;
    }

    public void clearHighlights() {

        // Removes the most recently drawn box and line only when a target outline exists, then
        // forgets both target slots.
        if (targetHighlight != null || targetLine != null) {
            if (highlight != null) {
                selectionHolder.removeFigure(highlight);
                highlight = null;
            }
            if (highlightLine != null) {
                selectionHolder.removeFigure(highlightLine);
                highlightLine = null;
            }
        }
        targetHighlight = null;
        targetLine = null;
    }

    private boolean isConnectable(IUPresentation target) {
        // Qualifier boxes, terminations and presentations outside IJomtPresentation are never
        // outlined.
        if (target instanceof IJomtPresentation
            && !(target instanceof IQualifierBoxPresentation)
            && !(target instanceof ITerminationPresentation)) {

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Accepts every candidate here, null included.
     */
    public boolean isValidTarget(IJomtPresentation target) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void mouseEntered(MouseEvent e) {
        e.consume();
    }

    /**
     * {@inheritDoc}
     */
    public void mouseExited(MouseEvent e) {
        e.consume();
    }

    /**
     * {@inheritDoc}
     */
    public void mouseDragged(MouseEvent e) {
        // Drags reuse the move logic so the preview follows a pressed pointer.
        if (MouseButtonUtil.isPopupClick(e)) {
            return;
        }
        mouseMoved(e);
    }

    /**
     * {@inheritDoc}
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    public void keyPressed(KeyEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    public void keyReleased(KeyEvent e) {
        // Esc abandons the relation in progress.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
            cancel();
    }

    /**
     * Search level passed to findElementsAt; overridable.
     */
    public int getSearchLevel(){
        return 1;
    }

    /**
     * @return points のリスト
     */
    public List getPoints() {
        return points;
    }

    /**
     * @param relation
     *            BubaryRelation presentation of relation
     */
    public void applyPoints(IBinaryRelationPresentation relation) {
        // Keeps only the interior bend points, since the first and last entries are the start and
        // finish points. Example: [start, b1, b2, finish] gives [b1, b2]. Needs at least two
        // points.
        List points = getPoints();
        Pnt2d[] points2 = new Pnt2d[points.size() - 2];
        for (int i = 1; i < points.size() - 1; i++) {
            points2[i - 1] = (Pnt2d) points.get(i);
        }
        relation.setPoints(points2);
        // A straight relation whose two ends are the same presentation gets a right-angle
        // constraint.
        if (points2.length == 0) {
            if (endpoints[0] == endpoints[1]) {
                relation.setRightAngleConstraint(true);
            }
        }
    }

    public boolean isCenterPointMode() {
        // Reads the editor's center-point setting on every call.
        return editor.getDiagramViewInfo().isSetCenterPntMode();
    }

    /**
     * @param relation
     *            BubaryRelation presentation of relation
     * @param node
     *            IRectPresentation of relation end
     */
    public void applySourceEnd(IBinaryRelationPresentation relation, IRectPresentation node) {
        // Center mode stores fixed fractions of the box, 0.5,0.5 or 0.5,0.3 for interface
        // classifiers, matching the anchor mousePressed picks.
        if (isCenterPointMode()) {
            if (isInterfaceClassifier(node))
                relation.setSourceEnd(0.5, 0.3);
            else
                relation.setSourceEnd(0.5, 0.5);
        }
        else {
            // Otherwise the press point is stored as a fraction of the node's size, measured from
            // the source's location. Example: location (10,20), size 100x50, press (35,45) gives
            // (0.25, 0.5).
            Pnt2d presPnt = (Pnt2d) getPoints().get(0);
            double width = node.getWidth();
            double height = node.getHeight();
            Pnt2d loc = endpoints[0].getLocation();
            relation.setSourceEnd((presPnt.x - loc.x) / width,
                (presPnt.y - loc.y) / height);
        }
    }
    private boolean isInterfaceClassifier(IRectPresentation node){
        // True only for classifier presentations in notation type 1 or 3 whose model
        // StereotypeUtils reports as an interface.
        if (node instanceof IClassifierPresentation) {
            if ((node.getNotationType() == 1)
                || (node.getNotationType() == 3)) {
                return StereotypeUtils
                .isInterfaceClassifier(node
                    .getModel());
            }
        }
        return false;
    }

    /**
     * @param relation
     *            BubaryRelation presentation of relation
     * @param node
     *            IRectPresentation of relation end
     */
    public void applyTargetEnd(IBinaryRelationPresentation relation, IRectPresentation node) {
        // Mirrors applySourceEnd for the target, using the last path point, the finish point, and
        // the location of endpoints[1].
        if (isCenterPointMode()) {
            if (isInterfaceClassifier(node))
                relation.setTargetEnd(0.5, 0.3);
            else
                relation.setTargetEnd(0.5, 0.5);
        }
        else {
            List points = getPoints();
            Pnt2d presPnt = (Pnt2d) points.get(points.size() - 1);
            double width = node.getWidth();
            double height = node.getHeight();
            Pnt2d loc = endpoints[1].getLocation();
            relation.setTargetEnd((presPnt.x - loc.x) / width,
                (presPnt.y - loc.y) / height);
        }
    }

    /**
     * 関連の向きを変更する設定かどうか
     *
     */
    public boolean isChangeDirection() {
        // The same preference decides in finishRelation whether onDirectionSwap runs.
        return AppContext.viewPreferences
        .getBooleanWithDefault("basic.change_direction_of_relation");
    }

    /**
     * @return <code>true</code> presentationに接続可能の場合
     */
    public boolean canConnectToPresentation() {
        // Checked in mouseMoved with the ends in final order; false suppresses the target outline.
        return true;
    }

    /**
     * @return <code>true</code> 終了させずにモードを継続させる場合
     */
    public boolean isMultiPoint() {
        // When true, bend segments stay drawn as the path grows.
        return true;
    }
    /**
     * Resets the mode when p lies above a lifeline that already has a create message. It scans
     * activations among the clients of the source classifier role, or of the father of a source
     * activation, and compares p.y with each activation's father location; reset may run several
     * times.
     */
    private void removeCreateMessages(Pnt2d p){
        List messages = null;
        List activations = null;

        if(endpoints[0] instanceof IClassifierRolePresentation){
            messages = ((IClassifierRolePresentation)endpoints[0]).getClients();

            for (int i = 0; i < messages.size(); i++) {
                Object message = messages.get(i);
                if(message instanceof IActivationPresentation){
                    List<IMessagePresentation> models =
                        (List<IMessagePresentation>)(
                            (IActivationPresentation)message).getClients();
                    for(IMessagePresentation m : models){
                        if(m.isCreateMsgPresentation() &&
                            p.y <((IActivationPresentation)message)
                            .getFather().getLocation().y)
                            reset();
                    }
                }
            }
        }
        if(endpoints[0] instanceof IActivationPresentation){
            if(((IActivationPresentation)endpoints[0]).getFather()
                instanceof IClassifierRolePresentation){
                activations = ((IActivationPresentation)endpoints[0]).getFather().getClients();
                for (int i = 0; i < activations.size(); i++) {
                    Object message = activations.get(i);
                    if(message instanceof IActivationPresentation){
                        List<IMessagePresentation> models =
                            (List<IMessagePresentation>)(
                                (IActivationPresentation)message).getClients();
                        for(IMessagePresentation m : models){
                            if(m.isCreateMsgPresentation() &&
                                p.y <((IActivationPresentation)message).
                                getFather().getLocation().y)
                                reset();
                        }
                    }
                }
            }
        }
    }
}
