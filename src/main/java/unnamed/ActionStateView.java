/*
 * Renders an action state node and rebuilds it whenever the presentation changes or the node is
 * selected, since both update and setSelected end in initHooks. initHooks first ensures the child
 * figures, then picks one of three notations: a custom icon when one is valid, a stereotype icon
 * the label view accepts, or a drawn shape chosen from the notation type and stereotype. For drawn
 * shapes it places the outer box, the name label and the tagged-value label in that order, then
 * reapplies depth, styles and line widths. Each shape layout removes the other shape, so the shape
 * branch never keeps bodyFigure and polygonFigure together. signalOffset carries the inset chosen
 * in that branch over to layoutNameLabel.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

import java.util.Observable;

public class ActionStateView extends StereotypeIconNode {
    /**
     * Rounded rectangle drawn for the plain box notation; it is set by ensureBodyFigure and
     * cleared by removeBodyFigure, so null means no box is shown.
     */
    private RoundRectShape bodyFigure;
    /**
     * Outline for the process and signal shapes; ensureSixPoints and ensureFivePoints switch its
     * point count between six and five.
     */
    private PolygonFigure polygonFigure;
    private ActiveFigure taggedValueLabel;
    private ActionStateLabelView stereotypeLabel;
    /**
     * Horizontal inset taken off each side of the name label in layoutNameLabel; the shape branch
     * of initHooks sets it again on every pass before any layout, and it starts at 0.
     */
    private double signalOffset;

    public ActionStateView(IActionStatePresentation presentation) {
        super(presentation);
    }

    @Override
    public void setSelected(boolean selected) {
        if (bodyFigure != null) {
            bodyFigure.setSelected(selected);
        } else if (polygonFigure != null) {
            polygonFigure.setSelected(selected);
        }
        initHooks();
    }

    public void initHooks() {
        setStereotypesVisible(true);
        setZOrder(presentation.getDepth());

        // Children may still be null on the first pass, and the branches below use stereotypeLabel
        // and taggedValueLabel directly.
        initFigures();
        // The box is the action's selectable figure unless a shape is drawn (below).
        stereotypeBox.setFlags(4 | 1);

        String stereotype = presentation.getStereotype();
        // A custom icon is used only while hasValidIcon holds; otherwise the checks fall through
        // to the icon and shape branches.
        if (presentation.getNotationType() == IJomtPresentation.NOTATION_CUSTOMIZED_ICON && hasValidIcon()) {
            stereotypeLabel.detachElements();
            taggedValueLabel.setEnabled(false);
            updateFigure();
        } else if (presentation.getNotationType() == IJomtPresentation.NOTATION_ICON
                && stereotypeLabel.isValidNotation(stereotype)) {
            removeIcon();
            removePolygonFigure();
            taggedValueLabel.setEnabled(false);
            // onLayout here removes both shapes and hides the stereotypes, leaving the label view
            // as the only visible notation.
            onLayout();

            stereotypeLabel.attachElements();
            stereotypeLabel.setNotationName(stereotype);
            applyDepth();
            applyStyles();
            applyFillOrder();

        } else {
            stereotypeLabel.detachElements();
            // Default inset; the two signal shapes replace it below, while the box and process
            // shapes keep it.
            signalOffset = ActionStatePresentation.W_OFFSET;

            // Normal notation always gets the plain box, whatever the stereotype.
            if (presentation.getNotationType() == IJomtPresentation.NOTATION_NORMAL) {
                layoutBox();
            } else if ("signal sending".equalsIgnoreCase(stereotype)) {
                layoutSignalSend();
                signalOffset = ActionStatePresentation.SENDING_W_OFFSET;
            } else if ("signal receipt".equalsIgnoreCase(stereotype)) {
                layoutSignalReceipt();
                signalOffset = ActionStatePresentation.RECEIPT_W_OFFSET;
            } else if ("process".equalsIgnoreCase(stereotype)){
                layoutProcess();
            } else {
                layoutBox();
            }

            // The order matters. The outer box is set first, then the name label, then the tagged
            // values, which are placed from primaryNode.originY.
            updateBounds();
            layoutNameLabel();
            updateTaggedValues();
            updateLayout();

            applyDepth();
            applyStyles();
            applyFillOrder();
            // The shape is then the one selectable figure, so a selection takes the action once
            // and shows the shape's handles alone.
            stereotypeBox.setFlags(4);
        }

        // Runs after every branch, so the diagram icon is placed for all three notations.
        layoutDiagramIcon();
    }

    /**
     * Shows the tagged values as one label under the name, or disables the label when they are
     * hidden or getTaggedValueName returns null.
     */
    private void updateTaggedValues() {
        if (!((IActionStatePresentation) getPresentation()).isShowTaggedValues()) {
            taggedValueLabel.setEnabled(false);
            return;
        }
        String v = ((IActionStatePresentation) presentation).getTaggedValueName(true);
        if (v == null) {
            taggedValueLabel.setEnabled(false);
            return;
        }
        taggedValueLabel.setEnabled(true);
        Pnt2d pnt = presentation.getLocation();
        double cx = pnt.x + presentation.getWidth() / 2.0;
        double width = presentation.getWidth() - 20.0;
        double height = presentation.getLabelHeight();
        // The label is centered and 20 narrower than the node: a node at x 100 with width 120
        // gives cx 160, width 100 and x 110, leaving 10 on each side.
        double x = cx - width / 2.0;
        double y = primaryNode.originY + primaryNode.height;
        // Auto-resize keeps a single label height; a fixed-size node uses the wrapped height from
        // getTaggedValuesHeight instead.
        if (presentation.getAutoResize()) {
            taggedValueLabel.setAlignment(0);
        } else {
            // isTextEmpty reads the text left over from the previous pass, because the new text is
            // set only further down.
            if (!taggedValueLabel.isTextEmpty()) {
                taggedValueLabel.setWordWrap(true);
            }
            taggedValueLabel.setAlignment(0);
            height = ((IActionStatePresentation) presentation).getTaggedValuesHeight(true);
        }
        taggedValueLabel.setFont(((IActionStatePresentation) presentation).getNameFont());
        taggedValueLabel.setTextValue(v);
        taggedValueLabel.setBounds(x, y, width, height);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Notifications for an invalid presentation are ignored, and no figure is touched.
        if (!presentation.isValid()) return;
        initHooks();
    }

    @Override
    public void initFigures() {
        // stereotypeBox must exist first, since the later figures register as its listeners.
        // stereotypeLabel needs both stereotypeBox and primaryNode.
        ensureStereotypeBox();
        rebuildStereotypes();
        ensureNameLabel();
        ensureTaggedValueLabel();

        // Created once and then reused on later passes, unlike the two shapes, which layouts drop
        // and recreate.
        if (stereotypeLabel == null) {
            stereotypeLabel = new ActionStateLabelView(presentation, stereotypeBox, primaryNode);
            addChild(stereotypeLabel);
        }
        // Icon, styles, line widths and depth are reapplied on every call, not only when figures
        // are new.
        updateDiagramIcon();
        applyStyles();
        applyFillOrder();
        applyDepth();
    }

    private void ensureNameLabel() {
        // Built once; the stereotype box forwards its figure events to it through the listener
        // added below.
        if (primaryNode == null) {
            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setAlignment(1);
            primaryNode.setPresentationRef(getPresentationRef());
            // Zero line width with the frame hidden leaves the name as bare text over the shape.
            primaryNode.setLineWidth(0f);
            primaryNode.setFrameVisible(false);
            int nameFlags = 0;
            nameFlags |= 0x40;
            nameFlags |= 0x80;
            primaryNode.setFlags(nameFlags);
            stereotypeBox.addFigureListener(primaryNode);
            addChild(primaryNode);
        }
    }

    private void ensureTaggedValueLabel() {
        PresentationRef ref = (PresentationRef) getPresentationRef();
        IActionStatePresentation actionState = (IActionStatePresentation) ref.getPresentation();
        if (taggedValueLabel == null) {
            taggedValueLabel = AppContext.FigureFactory.createLabel(ref);
            int nameFlags = 0;
            nameFlags |= 0x40;
            nameFlags |= 0x80;
            nameFlags |= 4;
            taggedValueLabel.setFlags(nameFlags);
            taggedValueLabel.setWordWrap(true);
            taggedValueLabel.setPresentationRef(ref);
            taggedValueLabel.setLineWidth(0f);
            // Initial font only; updateTaggedValues replaces it with the name font each time the
            // label is shown.
            taggedValueLabel.setFont(actionState.getFont());
            // This later call replaces the zero width set just above, so the label ends up with
            // width 1.
            taggedValueLabel.setLineWidth(1);
            stereotypeBox.addFigureListener(taggedValueLabel);

            // Starts hidden; after this, updateTaggedValues toggles it only through setEnabled.
            taggedValueLabel.setVisible(false);
            taggedValueLabel.setMovable(true);
            addChild(taggedValueLabel);
        }
    }

    /**
     * Creates the box shape once, with the same flag bits the stereotype box starts with; it is
     * neither movable nor resizable, so its bounds come only from layoutBox.
     */
    private void ensureBodyFigure() {
        if (bodyFigure == null) {
            int nameFlags = 0;
            nameFlags |= 4;
            nameFlags |= 1;
            bodyFigure = new RoundRectShape();
            bodyFigure.setFlags(nameFlags);
            bodyFigure.setHighlighted(true);
            bodyFigure.setPresentationRef(getPresentationRef());
            bodyFigure.setFillStyle(2);
            bodyFigure.setEnabled(true);
            bodyFigure.setMovable(false);
            bodyFigure.setResizable(false);
            stereotypeBox.addFigureListener(bodyFigure);
            // Selected itself, the shape shows its handles.
            bodyFigure.addFigureListener(bodyFigure);
            addChild(bodyFigure);
        }
    }

    /**
     * Starts with six placeholder points; the layout methods resize the array and set every
     * coordinate before it is drawn.
     */
    private void ensurePolygonFigure() {
        if (polygonFigure == null) {
            Pnt2d[] pnt = {
                    new Pnt2d(), new Pnt2d(), new Pnt2d(),
                    new Pnt2d(), new Pnt2d(), new Pnt2d()};
            polygonFigure = new PolygonFigure(pnt);
            int nameFlags = 0;
            nameFlags |= 4;
            nameFlags |= 1;
            polygonFigure.setFlags(nameFlags);
            polygonFigure.setHighlighted(true);
            polygonFigure.setPresentationRef(getPresentationRef());
            polygonFigure.setFillStyle(2);
            polygonFigure.setMovable(false);
            polygonFigure.setEnabled(true);
            polygonFigure.setResizable(false);
            stereotypeBox.addFigureListener(polygonFigure);
            // Selected itself, the shape shows its handles.
            polygonFigure.addFigureListener(polygonFigure);
            addChild(polygonFigure);
        }
    }

    /**
     * A fresh array replaces the points only when the count differs, for example after a signal
     * shape left five; otherwise layoutProcess overwrites the existing six.
     */
    private void ensureSixPoints() {
        ensurePolygonFigure();
        if (polygonFigure.getPoints().length != 6) {
            Pnt2d[] pnt = {
                    new Pnt2d(), new Pnt2d(), new Pnt2d(),
                    new Pnt2d(), new Pnt2d(), new Pnt2d()};
            polygonFigure.setPoints(pnt);
        }
    }

    /**
     * Same as ensureSixPoints, but sized for the five-point signal shapes.
     */
    private void ensureFivePoints() {
        ensurePolygonFigure();
        if (polygonFigure.getPoints().length != 5) {
            Pnt2d[] pnt = {
                    new Pnt2d(), new Pnt2d(), new Pnt2d(),
                    new Pnt2d(), new Pnt2d()};
            polygonFigure.setPoints(pnt);
        }
    }

    /**
     * The null checks let this run with no shape at all, as in the icon notations; both shapes
     * take the same fill color from the presentation.
     */
    public void applyStyles() {
        stereotypeBox.setHandleStyle(2);
        if (bodyFigure != null) {
            bodyFigure.setStartPointIndex(2);
            bodyFigure.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
            bodyFigure.setHandleSize(7);
        }
        if (polygonFigure != null) {
            polygonFigure.setStartPointIndex(2);
            polygonFigure.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
            polygonFigure.setHandleSize(7);
        }
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        setNodeSize(2, 2);
    }

    /**
     * Shapes get line width 2, while the stereotype box and the name label get 1.
     */
    public void applyFillOrder() {
        stereotypeBox.setLineWidth(1);
        if (bodyFigure != null) {
            bodyFigure.setLineWidth(2);
        }
        if (polygonFigure != null) {
            polygonFigure.setLineWidth(2);
        }
        primaryNode.setLineWidth(1);
        setNodeStyle(1);
    }

    /**
     * Stacks the children relative to the node depth: at depth 10 the shapes get 9, the name and
     * tagged-value labels and the node offset get 6, and the stereotype box keeps 10.
     */
    public void applyDepth() {
        int offset = 1;
        int origin = 4;
        int depth = getDepth();
        if (bodyFigure != null) {
            bodyFigure.setZOrder(depth - offset);
        }
        if (polygonFigure != null) {
            polygonFigure.setZOrder(depth - offset);
        }
        primaryNode.setZOrder(depth - origin);
        taggedValueLabel.setZOrder(depth - origin);
        setNodeOffset(depth - origin);
        stereotypeBox.setZOrder(depth);
        setDepth(depth);
    }

    private void layoutNameLabel() {
        Pnt2d pnt = presentation.getLocation();
        double cx = pnt.x + presentation.getWidth() / 2.0;
        // Centers the stack of stereotypes, tagged values and name vertically: with y 50, height
        // 100 and heights 14, 20 and 16, cy is 100 minus 25, which is 75, and the name then sits
        // at y 89.
        double cy = pnt.y + presentation.getHeight() / 2.0
                - (presentation.getStereotypesHeight()
                + ((IActionStatePresentation) presentation).getTaggedValuesHeight(true)
                + ((IActionStatePresentation) presentation).getNameHeight()) / 2.0;
        // When the stack is taller than the node, cy would rise above its top, so it is pinned
        // half a label height below the top instead.
        if (cy < pnt.y) {
            cy = pnt.y + presentation.getLabelHeight() / 2.0;
        }
        // Narrows the name on both sides by the inset the shape branch of initHooks chose.
        double width = presentation.getWidth() - signalOffset * 2;
        double height = presentation.getLabelHeight();
        double x = cx - width / 2;
        double y = cy + presentation.getStereotypesHeight();
        if (presentation.getAutoResize()) {
            if (primaryNode.isTextEmpty()) {
                primaryNode.setWordWrap(false);
            }
            primaryNode.setAlignment(1);
        } else {
            if (!primaryNode.isTextEmpty()) {
                primaryNode.setWordWrap(true);
            }
            // A fixed-size node wraps the name to getNameHeight, but if the name is narrower than
            // the space it falls back to one label height and the same alignment as auto-resize.
            primaryNode.setAlignment(0);
            height = ((IActionStatePresentation) presentation).getNameHeight();
            if (((IActionStatePresentation) presentation).getNameWidth() < width) {
                height = presentation.getLabelHeight();
                if (primaryNode.isTextEmpty()) {
                    primaryNode.setWordWrap(false);
                }
                primaryNode.setAlignment(1);
            }
        }
        primaryNode.setFont(((IActionStatePresentation) presentation).getNameFont());
        primaryNode.setTextValue(presentation.getLabel());
        primaryNode.setName(presentation.getLabel());
        primaryNode.setBounds(x, y, width, height);
    }

    private void updateBounds() {
        Pnt2d pnt = presentation.getLocation();
        // The stereotype box spans the whole presentation rectangle, whatever shape is drawn
        // inside it.
        stereotypeBox.setBounds(pnt.x, pnt.y, presentation.getWidth(), presentation.getHeight());
    }

    @Override
    public void onLayout() {
        removePolygonFigure();
        removeBodyFigure();
        setStereotypesVisible(false);
    }

    private void layoutBox() {
        // Only the box shape remains: the icon and the polygon are removed, and the box covers the
        // full rectangle.
        ensureBodyFigure();
        removeIcon();
        removePolygonFigure();
        Pnt2d pnt = presentation.getLocation();
        double w = presentation.getWidth();
        double h = presentation.getHeight();
        bodyFigure.setBounds(pnt.x, pnt.y, w, h);
    }

    private void layoutProcess() {
        ensureSixPoints();
        removeIcon();
        removeBodyFigure();
        Pnt2d pnt = presentation.getLocation();
        double w = presentation.getWidth();
        double h = presentation.getHeight();
        Pnt2d[] pnts = polygonFigure.getPoints();
        // The left edge dents inward and the right edge comes to a point, each 12% of the width
        // deep: at (0, 0) with width 100 and height 40 the points are (0, 0), (12, 20), (0, 40),
        // (88, 40), (100, 20) and (88, 0).
        pnts[0].set(pnt.x, pnt.y);
        pnts[1].set(pnt.x + 0.12 * w, pnt.y + h / 2);
        pnts[2].set(pnt.x, pnt.y + h);
        pnts[3].set(pnt.x + w - 0.12 * w, pnt.y + h);
        pnts[4].set(pnt.x + w, pnt.y + h / 2);
        pnts[5].set(pnt.x + w - 0.12 * w, pnt.y);
        polygonFigure.setPoints(pnts);
    }

    private void layoutSignalSend() {
        ensureFivePoints();
        removeIcon();
        removeBodyFigure();
        Pnt2d pnt = presentation.getLocation();
        double w = presentation.getWidth();
        double h = presentation.getHeight();
        // When reversed, the point sits on the left, 12% of the width in; otherwise it is on the
        // right, so width 100 and height 40 at (0, 0) put the tip at (100, 20) with shoulders at x
        // 88.
        Pnt2d[] pnts = polygonFigure.getPoints();
        // 逆向きの場合
        if (((IActionStatePresentation) presentation).isSignalReverse()) {
            pnts[0].set(pnt.x + 0.12 * w, pnt.y);
            pnts[1].set(pnt.x, pnt.y + h / 2);
            pnts[2].set(pnt.x + 0.12 * w, pnt.y + h);
            pnts[3].set(pnt.x + w, pnt.y + h);
            pnts[4].set(pnt.x + w, pnt.y);
        } else {
            // 通常の場合
            pnts[0].set(pnt.x, pnt.y);
            pnts[1].set(pnt.x, pnt.y + h);
            pnts[2].set(pnt.x + w - 0.12 * w, pnt.y + h);
            pnts[3].set(pnt.x + w, pnt.y + h / 2);
            pnts[4].set(pnt.x + w - 0.12 * w, pnt.y);
        }
        polygonFigure.setPoints(pnts);
    }

    private void layoutSignalReceipt() {
        ensureFivePoints();
        removeIcon();
        removeBodyFigure();
        Pnt2d pnt = presentation.getLocation();
        double w = presentation.getWidth();
        double h = presentation.getHeight();
        // Receipt cuts a notch instead of a point: normally in the right edge, at (88, 20) for
        // width 100 and height 40 at the origin, and in the left edge when reversed.
        Pnt2d[] pnts = polygonFigure.getPoints();
        // 逆向きの場合
        if (((IActionStatePresentation) presentation).isSignalReverse()) {
            pnts[0].set(pnt.x, pnt.y);
            pnts[1].set(pnt.x + 0.12 * w, pnt.y + h / 2);
            pnts[2].set(pnt.x, pnt.y + h);
            pnts[3].set(pnt.x + w, pnt.y + h);
            pnts[4].set(pnt.x + w, pnt.y);
        } else {
            // 通常の場合
            pnts[0].set(pnt.x, pnt.y);
            pnts[1].set(pnt.x, pnt.y + h);
            pnts[2].set(pnt.x + w, pnt.y + h);
            pnts[3].set(pnt.x + w - 0.12 * w, pnt.y + h / 2);
            pnts[4].set(pnt.x + w, pnt.y);
        }
        polygonFigure.setPoints(pnts);
    }

    /**
     * Detaches the shape and clears the field, so the next ensure call builds a new one.
     */
    private void removeBodyFigure() {
        if (bodyFigure != null) {
            removeChild(bodyFigure);
            bodyFigure = null;
        }
    }

    private void removePolygonFigure() {
        if (polygonFigure != null) {
            removeChild(polygonFigure);
            polygonFigure = null;
        }
    }

    @Override
    public boolean isDiagramIconOnLeft() {
        return true;
    }

}
