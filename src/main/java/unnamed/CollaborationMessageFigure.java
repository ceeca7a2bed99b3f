/*
 * Draws a collaboration-diagram message as a decorated arrow with a text label and stereotype
 * labels, all driven by an IMessageCLPresentation. The constructor stores the presentation
 * reference and depth, then runs initialize() and refresh(). refresh() runs initialize() again and
 * then updates depth, arrow style, label and stereotype layout, in that order, from the
 * presentation's current state. Arrow and label are each created once behind null checks, while
 * configuration and layering are reapplied on every refresh. Observer notifications call refresh()
 * only while the presentation is valid.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.List;
import java.util.Observable;

public class CollaborationMessageFigure extends FigureBase {
    public CollaborationMessageFigure(IMessageCLPresentation ui) {
        setPresentationRef(new PresentationRef(ui.getModel(), ui));
        setDepth(ui.getDepth());
        // initialize() must come first because refresh() reads the arrow's owner, which exists
        // only after createArrow has run.
        initialize();
        refresh();
    }

    public void initialize() {
        createArrow();
        createLabel();
        rebuildStereotypes();
        configureArrow();
        setLayers();
    }

    /**
     * The label is owned by the message model paired with its name presentation, not with the
     * message presentation, so updateLabel can detect when the name presentation changes.
     */
    private void createLabel() {
        if (this.primaryNode == null) {
            IMessageCLPresentation pui = (IMessageCLPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation();

            int eFlags = 0 | 0x40 | 4 | 0x40000000;

            this.primaryNode = AppContext.FigureFactory.createLabel();

            PresentationRef n = new PresentationRef(
                    pui.getModel(), pui.getNamePresentation());
            this.primaryNode.setOwner(n);
            this.primaryNode.setFlags(eFlags);
            primaryNode.setLineWidth(0.0F);
            addChild(primaryNode);
        }
    }

    private void createArrow() {
        if (this.arrow == null) {
            PresentationRef n = (PresentationRef) this.getPresentationRef();
            UMessage message = (UMessage) n.getElement();
            this.arrow = new DecoratedLine();

            // Action type 2 selects line style 2 and every other type draws style 0; the end
            // decoration set here is replaced by updateArrowStyle on each refresh.
            int type = this.getActionType(message);

            if (type == 2) {
                arrow.setLineStyle(2);
            } else {
                arrow.setLineStyle(0);
            }
            arrow.setDecoration(1, 14);
            arrow.setDecoration(0, 0);

            arrow.setStrokeWidth(5);
            arrow.setOwner(n);
            arrow.setFlags(0 | 1 | 0x40 | 4);
            addChild(arrow);
            this.arrow.addFigureListener((FigureListener) this.arrow);
            this.arrow.addFigureListener((FigureListener) this);
        }
    }

    /**
     * Needs both arrow and label to exist, so it runs after createArrow and createLabel; the line
     * colour is left unchanged when ArrowStyleUtil returns null.
     */
    public void configureArrow() {
        IMessageCLPresentation pui = (IMessageCLPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation();
        this.primaryNode.setStartPointIndex(2);
        this.primaryNode.setHandleStyle(2);
        this.arrow.setHandleSize(7);
        Paint c = ArrowStyleUtil.getLineColorValue(pui);
        if (c != null) {
            this.arrow.setPaint(c);
        }
        this.arrow.setStartPointIndex(2);
        this.arrow.setHandleStyle(2);
        setNodeSize(2, 2);
    }

    public void setLayers() {
        this.arrow.setPattern(3);
        primaryNode.setLayer(1);
        setNodeStyle(1);
    }

    /**
     * Puts the arrow one level below the figure's depth and pads the label one level above it,
     * e.g. depth 5 gives arrow depth 4 and padding and node offset 6.
     */
    public void updateDepth() {
        int depth = getDepth();
        this.arrow.setDepth(depth - 1);
        this.primaryNode.setPadding(depth + 1);
        setNodeOffset(depth + 1);
    }

    /**
     * The arrow's owner is the reference taken from getPresentationRef() in createArrow; the depth
     * is read again because the presentation may have changed.
     */
    public void refresh() {
        PresentationRef n2 = (PresentationRef) this.arrow.getOwner();
        IMessageCLPresentation pui = (IMessageCLPresentation) n2.getPresentation();
        this.initialize();
        setDepth(pui.getDepth());
        this.updateDepth();
        this.updateArrowStyle();
        this.updateLabel();
        this.updateLayout();
    }

    public void update(Observable o, Object arg) {
        PresentationRef n = (PresentationRef) this.getPresentationRef();

        if (!n.getPresentation().isValid()) {
            return;
        }
        refresh();
    }

    public void updateArrowStyle() {
        PresentationRef n = (PresentationRef) arrow.getOwner();
        IMessageCLPresentation pui = (IMessageCLPresentation) n.getPresentation();
        UMessage message = pui.getMessage();
        // Asynchronous actions get end decoration 1 and all others 14; the points are replaced
        // with the presentation's current arrow points on every call.
        if (message.getAction().isAsynchronous()) {
            this.arrow.setDecoration(1, 1);
        } else {
            this.arrow.setDecoration(1, 14);
        }
        this.arrow.setPoints(pui.getArrowPoints());
    }

    public void updateLabel() {
        PresentationRef n = (PresentationRef) this.getPresentationRef();
        IMessageCLPresentation pui = (IMessageCLPresentation) n.getPresentation();
        UModelElement message = (UModelElement) n.getElement();

        ILabelPresentation labuml = pui.getNamePresentation();

        // When the presentation now returns a different name label, the label gets a new owner
        // that keeps the old element but points at the new label presentation.
        if (((PresentationRef) this.primaryNode.getOwner()).getPresentation() != labuml) {
            PresentationRef n2 = new PresentationRef(
                    ((PresentationRef) this.primaryNode.getOwner()).getElement(), labuml);
            this.primaryNode.setOwner(n2);
        }
        UAction uaction = ((UMessage) message).getAction();
        UGuard guard = ((UMessage) message).getGuard();

        // A null, hidden or empty name label disables the text node and skips the rest, so its
        // text, font and bounds keep their previous values.
        if ((labuml == null) ||
                (labuml.getVisibility() == false) ||
                labuml.getLabel().equals("")) {
            this.primaryNode.setEnabled(false);
            return;
        }
        this.primaryNode.setEnabled(true);
        this.primaryNode.setTextValue(pui.getName());
        pui.updateNamePresentation();
        // The guard is shown in brackets before the action name only when it is non-empty, e.g.
        // guard x>0 and action go give [x>0] go; otherwise the name is just go.
        if (guard != null && !guard.getNameString().equals("")) {
            this.primaryNode.setName("[" +
                    guard.getNameString() + "] " +
                    uaction.getNameString());
        } else {
            this.primaryNode.setName(uaction.getNameString());
        }
        // The field of the name edits the guard and action, not the numbered label.
        primaryNode.applyName();
        primaryNode.setEnabled(true);
        primaryNode.setTextVisible(true);
        primaryNode.setFont(labuml.getFont());
        primaryNode.setRect(labuml.getRect());
    }

    public int getStyleFlags() {
        return 0 | 0x40 | 0x40000000;
    }

    public void setTextVisible(boolean flag) {
        super.setTextVisible(flag);
        this.arrow.setTextVisible(flag);
        primaryNode.setTextVisible(flag);
    }

    public void setArrowVisible(boolean visible) {
        this.arrow.setVisible(visible);
    }

    public int getActionType(UMessage message) {
        UAction uaction = message.getAction();
        return uaction.getActionType();
    }

    /**
     * Pairs stereotype nodes with the model's stereotypes and label presentations by index, so the
     * model list needs at least as many entries as stereotypeNodes; an owner is replaced only when
     * its presentation or stereotype differs.
     */
    public void applyStereotypes(UModelElement element, IUPresentation elementPresentation) {
        IMessageCLPresentation presentation =
                (IMessageCLPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation();
        List list = presentation.getModel().getStereotypes();
        for (int j = 0; j < stereotypeNodes.size(); ++j) {
            ActiveFigure node = (ActiveFigure) stereotypeNodes.get(j);
            UStereotype stereotype = (UStereotype) list.get(j);
            ILabelPresentation stp =
                    presentation.getStereotypePresentation(j);
            PresentationRef p = (PresentationRef) node.getOwner();
            if (p == null ||
                    p.getPresentation() != stp ||
                    p.getElement() != stereotype) {
                node.setOwner(new PresentationRef(stereotype, stp));
            }
        }
    }

    @Override
    public void updateLayout() {
        IMessageCLPresentation presentation =
                (IMessageCLPresentation)
                        ((PresentationRef)
                                this.
                                        getPresentationRef()).
                                getPresentation();
        List list = presentation.getModel().getStereotypes();
        ActiveFigure node;
        for (int i = 0; i < stereotypeNodes.size(); i++) {
            node = (ActiveFigure)
                    stereotypeNodes.get(i);
            // With stereotype visibility off, every node is disabled and shrunk to zero bounds;
            // otherwise each node follows its own label's visibility and shows the name as
            // <<name>>.
            if (!presentation.getStereotypeVisibility()) {
                node.setEnabled(false);
                node.setBounds(0.0, 0.0, 0.0, 0.0);
                continue;
            }

            ILabelPresentation st =
                    presentation.getStereotypePresentation(i);
            UStereotype stereotype =
                    (UStereotype) list.get(i);

            if (st != null && st.getVisibility()) {
                node.setEnabled(true);
                node.setTextVisible(true);
                node.setTextValue("<<" + stereotype.getNameString() + ">>");
                node.setName(stereotype.getNameString());

                node.setFont(st.getFont());
                node.setRect(st.getRect());
            } else {
                node.setEnabled(false);
                node.setTextVisible(false);
            }
        }

    }

    /**
     * Created once in createArrow; most methods assume it is non-null, and the constructor's
     * initialize() call makes sure of that.
     */
    public DecoratedLine arrow;

}
