package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;

import java.util.Observable;

/**
 * Figure for a sequence diagram message: an arrow from the sender to the receiver, a name label,
 * and stereotype and constraint labels.
 */
public class MessageFigure extends PathLabelsManager {

    public DecoratedLine arrow;

    /**
     * The presentation must be set first, because createArrow() reads it.
     */
    public MessageFigure(IMessagePresentation presentation) {
        setPresentationRef(new PresentationRef(presentation.getModel(), presentation));
        setDepth(presentation.getDepth());
        initialize();
        // refresh() calls initialize() again; the creators skip, and it then applies depth, arrow
        // style, points and labels.
        refresh();
    }

    /**
     * The arrow and label must exist before configureArrow() and setLayers() use them. Both
     * creators skip when already built, so refresh() can call this repeatedly.
     */
    public void initialize() {
        // The arrow comes first: createLabel() registers the label as a listener of the arrow,
        // which must not be null by then.
        createArrow();
        createLabel();
        rebuildStereotypes();
        refreshConstraints();
        configureArrow();
        setLayers();
    }

    private void createLabel() {
        if (this.primaryNode == null) {
            IMessagePresentation presentation = getMessagePresentation();

            int flags = 0 | 0x40 | 4 | 0x40000000;

            this.primaryNode = AppContext.FigureFactory.createLabel();

            PresentationRef ref = new PresentationRef(
                    presentation.getModel(), presentation.getNamePresentation());
            this.primaryNode.setPresentationRef(ref);
            this.primaryNode.setFlags(flags);
            this.primaryNode.setLineWidth(0.0F);
            // The label is notified of the arrow's changes.
            this.arrow.addFigureListener(this.primaryNode);
            addChild(this.primaryNode);
        }
    }

    private void createArrow() {
        if (this.arrow == null) {
            PresentationRef ref = (PresentationRef) getPresentationRef();
            this.arrow = new DecoratedLine();
            // The head is set from the message's action in updateArrowStyle().
            this.arrow.setDecoration(0, 0);
            this.arrow.setDecoration(1, 14);
            this.arrow.setPresentationRef(ref);
            this.arrow.setFlags(0 | 1 | 8);
            // The arrow listens to itself as well as notifying this figure.
            this.arrow.addFigureListener(this.arrow);
            this.arrow.addFigureListener(this);
            addChild(this.arrow, true);
        }
    }

    public void configureArrow() {
        IMessagePresentation presentation = getMessagePresentation();
        this.primaryNode.setStartPointIndex(2);
        this.primaryNode.setHandleStyle(2);
        this.arrow.setHandleSize(7);
        // A null color leaves the arrow's current color unchanged.
        Paint color = ArrowStyleUtil.getLineColorValue(presentation);
        if (color != null) {
            this.arrow.setPaint(color);
        }
        this.arrow.setStartPointIndex(2);
        this.arrow.setHandleStyle(2);
        setNodeSize(2, 2);
    }

    public void setLayers() {
        this.arrow.setLayer(3);
        this.primaryNode.setLayer(1);
        setNodeStyle(1);
        setConstraintStyle(1);
    }

    /**
     * The arrow is drawn two below the figure's depth and the labels three below.
     */
    public void updateDepth() {
        int depth = getDepth();
        this.arrow.setDepth(depth - 2);
        this.primaryNode.setDepth(depth - 3);
        setNodeOffset(depth - 3);
        setConstraintAlignment(depth - 3);
    }

    public void refresh() {
        IMessagePresentation presentation = getMessagePresentation();
        // Depth is read first because updateDepth() derives the child depths from it, e.g. depth
        // 10 puts the arrow at 8 and the labels at 7.
        setDepth(presentation.getDepth());
        initialize();
        updateDepth();
        // Runs after initialize(), replacing the head set in createArrow() with one that matches
        // the message.
        updateArrowStyle();
        updatePoints();
        setLabel(this.primaryNode, presentation.getNamePresentation());
        // The field of the name edits the message's name, not its numbered label.
        this.primaryNode.applyName();
        updateLayout();
        updateConstraintTexts();
    }

    public void update(Observable o, Object arg) {
        // Presentations no longer valid are ignored.
        if (!getMessagePresentation().isValid()) {
            return;
        }
        refresh();
    }

    /**
     * A return message is a dashed line with an open head. Other messages are solid, with an open
     * head for an asynchronous action and a filled head otherwise.
     */
    public void updateArrowStyle() {
        IMessagePresentation presentation = getMessagePresentation();
        UMessage message = presentation.getMessage();
        // Return messages are checked first, so their style never depends on the action.
        if (presentation.isReturnMsgPresentation()) {
            this.arrow.setLineStyle(1);
            this.arrow.setDecoration(1, 1);
        } else {
            this.arrow.setLineStyle(0);
            if (message.getAction().isAsynchronous()) {
                this.arrow.setDecoration(1, 1);
            } else {
                this.arrow.setDecoration(1, 14);
            }
        }
    }

    /**
     * Outer points are preferred, with all points as the fallback. If both are null, the arrow
     * keeps its previous points.
     */
    public void updatePoints() {
        IMessagePresentation presentation = getMessagePresentation();
        Pnt2d[] pts = presentation.getOuterPoints();
        if (pts == null) {
            pts = presentation.getAllPoints();
        }
        if (pts != null) {
            this.arrow.setPoints(pts);
        }
    }

    public IMessagePresentation getMessagePresentation() {
        // Valid only while the reference is a PresentationRef holding an IMessagePresentation, as
        // the constructor sets it.
        return (IMessagePresentation) ((PresentationRef) getPresentationRef()).getPresentation();
    }

    /**
     * An empty rectangle always counts as a hit. Otherwise only the arrow is tested.
     */
    public boolean intersects(Rectangle2d rect) {
        if (rect.isEmpty()) {
            return true;
        }
        // Before the arrow exists, a non-empty rectangle never hits.
        if (this.arrow == null) {
            return false;
        }
        return this.arrow.intersects(rect);
    }
}
