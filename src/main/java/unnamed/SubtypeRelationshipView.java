/*
 * Draws an ER subtype relationship as a figure made of a dashed outline, a box frame, an arrow
 * connector and a discriminator label. The constructor wraps the presentation in a
 * PresentationRef, builds the parts and calls refresh. refresh rebuilds the parts, sets the depth
 * and z-orders, and then lays out the outline points, frame rectangle, connector and label from
 * the presentation. Observable updates call refresh only while the presentation is valid. The
 * outline and frame are created once and reused, while the connector and the label are replaced on
 * every initElements.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;

import java.awt.Font;
import java.util.Observable;

public class SubtypeRelationshipView
    extends GeneralizationFigure {

    /**
     * The box covering the presentation rectangle; it is created on the first initElements call
     * and kept afterwards.
     */
    private BoxFigure frame;

    /**
     * The arrow figure; it is discarded and rebuilt each time initElements runs.
     */
    private SubtypeRelationFigure connector;

    /**
     * Shows the discriminator attribute's display name; a new label replaces it on each
     * initElements call.
     */
    private LabelFigure discriminatorText;

    public SubtypeRelationshipView(IERSubtypeRelationshipPresentation presentation) {
        super(presentation);
        this.setPresentationRef(new PresentationRef(presentation.getModel(), presentation));
        initElements();
        refresh();
    }

    /**
     * Outline runs first because createFrame registers outline as a frame listener; the
     * style steps run last because they dereference connector, frame and the text.
     */
    public void initElements() {
        createOutlineElement();
        createNameElement();

        rebuildStereotypes();
        createFrame();
        createConnector();
        createDiscriminatorText();
        refreshConstraints();

        applyStyles();
        applyLayers();
    }

    private void createDiscriminatorText() {
        // The old label is removed before the new one is added, so repeated refreshes do not pile
        // up labels.
        if (discriminatorText != null) {
            removeChild(discriminatorText);
        }
        discriminatorText = new LabelFigure();
        addChild(discriminatorText);
    }


    private void createFrame() {

        PresentationRef ref = (PresentationRef)getPresentationRef();
        IERSubtypeRelationshipPresentation presentation = (IERSubtypeRelationshipPresentation)ref.
            getPresentation();
        int depth = presentation.getDepth();

        // Once the frame exists, later calls keep it along with its listeners and settings.
        if (frame == null) {
            frame = new BoxFigure();
            frame.setFlags(0 | 1 | 4);
            frame.setPresentationRef(ref);
            // Placed one level below the presentation depth; updateSizes later sets it again
            // from the base offset.
            frame.setZOrder(depth - 1);
            frame.setVisible(true);
            frame.setLineWidth(0.0F);
            frame.addFigureListener(frame);
            frame.addFigureListener(this);
            frame.addFigureListener(outline);

            addChild(frame, true );
        }
    }

    private void createConnector() {
        IERSubtypeRelationshipPresentation presentation;

        // Both branches build a fresh connector from the current presentation; the second branch
        // first detaches the old one.
        if (connector == null) {

            presentation = (IERSubtypeRelationshipPresentation)
                ( (PresentationRef)getPresentationRef()).
                getPresentation();

            connector = new SubtypeRelationFigure(presentation);
            connector.setPresentationRef(getPresentationRef());
            addChild(connector);

        }
        else {

            removeChild(connector);

            presentation = (IERSubtypeRelationshipPresentation)
                ( (PresentationRef)getPresentationRef()).
                getPresentation();
            connector = new SubtypeRelationFigure(presentation);
            connector.setPresentationRef(getPresentationRef());
            addChild(connector);

        }
    }

    public void createOutlineElement() {
        // The outline is created only once, and it must exist before createFrame registers it as a
        // listener.
        if (outline == null) {
            PresentationRef ref = (PresentationRef)getPresentationRef();

            outline = new DecoratedLine();
            outline.setDecoration(0, 0);
            outline.setDecoration(1, 0);
            outline.setPresentationRef(ref);
            outline.setPattern(-3);
            outline.setVisible(true);
            outline.setFlags(0 | 1 | 8 | 0x20);

            outline.addFigureListener(outline);
            outline.addFigureListener(this);

            addChild(outline);
        }
    }

    public void refresh() {
        IERSubtypeRelationshipPresentation presentation = (
            IERSubtypeRelationshipPresentation) ( (PresentationRef)
                                                 getPresentationRef()).
            getPresentation();

        // initElements runs on every refresh, so each refresh creates a new connector and a new
        // label.
        initElements();

        // The depth is set before updateSizes because updateSizes reads getDepth to place the
        // frame and the connector.
        setDepth(presentation.getDepth());

        updateSizes();

        updatePoints();

        layoutFrame();

        layoutConnector();

        layoutDiscriminatorText();
    }


    private void layoutDiscriminatorText() {

        IERSubtypeRelationshipPresentation presentation = (IERSubtypeRelationshipPresentation) ((PresentationRef)
            getPresentationRef()).getPresentation();

        ERSubtypeRelationship association = (ERSubtypeRelationship) presentation.getModel();
        ERAttribute attributeDiscriminator = association.getDiscriminatorAttribute();

        // Without a discriminator attribute the freshly created label is left unpositioned and
        // without text.
        if (attributeDiscriminator != null) {
            String endName = LanguageAliasUtil.getDisplayName(attributeDiscriminator, (UERDiagram)presentation.getDiagram());
            // the text sits at the top right corner of the presentation
            double x = presentation.getRect().getLocation().x + presentation.getRect().getWidth();
            double y = presentation.getRect().getLocation().y;

            Font font = TextMetrics.getFont();
            discriminatorText.setFont(font);

            discriminatorText.setAlignment(2);
            discriminatorText.setTextValue(endName);
            discriminatorText.moveTo(x, y);
        }
    }


    private void layoutFrame() {

        IERSubtypeRelationshipPresentation presentation = (IERSubtypeRelationshipPresentation) ( (PresentationRef)
            getPresentationRef()).getPresentation();

        Pnt2d topLeft = presentation.getRect().getLocation();

        frame.setLineStyle(0);
        frame.setLocation(topLeft.x, topLeft.y);
        frame.setWidth(presentation.getRect().getWidth());
        frame.setHeight(presentation.getRect().getHeight());
    }

    private void layoutConnector() {
        connector.refresh();
    }


    /**
     * Reads the presentation through the outline's reference, which createOutlineElement set to
     * the same ref. Outer points are preferred, with all points as the fallback. If both are null,
     * the outline keeps its previous points.
     */
    public void updatePoints() {

        IERSubtypeRelationshipPresentation presentation = (
            IERSubtypeRelationshipPresentation) ( (PresentationRef)
                                                 outline.
                                                 getPresentationRef()).
            getPresentation();

        Pnt2d[] points = presentation.getOuterPoints();
        if (points == null) {
            points = presentation.getAllPoints();
        }
        if (points != null) {
            outline.setPoints(points);
        }

    }


    public void update(Observable observable, Object obj) {
        // An invalid presentation leaves the figure untouched.
        if (! ( (PresentationRef)getPresentationRef()).getPresentation().isValid()) {
            return;
        }

        refresh();
        return;
    }



    /**
     * Dereferences connector, frame and discriminatorText, so it may only run after initElements
     * has created them.
     */
    public void applyStyles() {
        super.applyStyles();

        connector.setStrokeWidth(2);
        connector.setArrowSize(1);

        frame.setHandleStyle(2);

        discriminatorText.setAlignment(2);

    }

    public void applyLayers() {
        super.applyLayers();

        connector.setLineWidth(2);

        frame.setLineStyle(1);

    }

    /**
     * With a depth of 10, the frame's z-order becomes 6 and the connector's depth becomes 7,
     * replacing the depth − 1 = 9 given to the frame when it was created.
     */
    public void updateSizes() {
        super.updateSizes();

        int baseOffset = getDepth();

        frame.setZOrder(baseOffset - 4);

        connector.setDepth(baseOffset - 3);

    }

}
