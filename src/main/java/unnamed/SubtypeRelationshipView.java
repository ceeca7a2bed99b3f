package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;

import java.awt.Font;
import java.util.Observable;

/**
 * Figure for an ER subtype relationship: an outline line, a frame box, a connector and a
 * discriminator label.
 */
public class SubtypeRelationshipView
    extends PresentationFigure {

    private BoxFigure frame;

    private SubtypeRelationFigure connector;

    private TextFigure discriminatorText;

    public SubtypeRelationshipView(IERSubtypeRelationshipPresentation presentation) {
        super(presentation);
        this.setPresentationRef(new PresentationRef(presentation.getModel(), presentation));
        buildFigures();
        updateLayout();
    }

    /**
     * Outline runs first because createFrame registers decoratedLine as a frame listener; the
     * style steps run last because they dereference connector, frame and the text.
     */
    public void buildFigures() {
        createOutline();
        createInnerLine();

        createStyleShapes();
        createFrame();
        createConnector();
        createDiscriminatorText();
        createHandles();

        applyStrokeStyle();
        applyFillStyle();
    }

    /**
     * Each rebuild replaces the text figure, so the old one is removed first to avoid duplicates.
     */
    private void createDiscriminatorText() {
        if (discriminatorText != null) {
            removeFigure(discriminatorText);
        }
        discriminatorText = new TextFigure();
        addFigure(discriminatorText);
    }


    private void createFrame() {

        PresentationRef ref = (PresentationRef)getPresentationRef();
        IERSubtypeRelationshipPresentation presentation = (IERSubtypeRelationshipPresentation)ref.
            getPresentation();
        int depth = presentation.getDepth();

        // The frame is built once and reused on later rebuilds.
        if (frame == null) {
            frame = new BoxFigure();
            frame.setFlags(0 | 1 | 4);
            frame.setPresentationRef(ref);
            // Placed one level below the presentation depth; adjustOffsets later sets it again
            // from the base offset.
            frame.setZOrder(depth - 1);
            frame.setVisible(true);
            frame.setMargin(0.0F);
            frame.addFigureListener(frame);
            frame.addFigureListener(this);
            frame.addListener(decoratedLine);

            addChild(frame, true );
        }
    }

    /**
     * Unlike the frame, the connector is always recreated so it takes the current presentation.
     */
    private void createConnector() {
        IERSubtypeRelationshipPresentation presentation;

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

    public void createOutline() {
        if (decoratedLine == null) {
            PresentationRef ref = (PresentationRef)getPresentationRef();

            decoratedLine = new DecoratedLine();
            decoratedLine.setDecoration(0, 0);
            decoratedLine.setDecoration(1, 0);
            decoratedLine.setPresentationRef(ref);
            decoratedLine.setPattern(-3);
            decoratedLine.setVisible(true);
            decoratedLine.setDrawFlags(0 | 1 | 8 | 0x20);

            decoratedLine.addListener(decoratedLine);
            decoratedLine.addListener(this);

            addFigure(decoratedLine);
        }
    }

    public void updateLayout() {
        IERSubtypeRelationshipPresentation presentation = (
            IERSubtypeRelationshipPresentation) ( (PresentationRef)
                                                 getPresentationRef()).
            getPresentation();

        // Every layout pass rebuilds figures first, so the text and connector objects are new each
        // time.
        buildFigures();

        setDepth(presentation.getDepth());

        adjustOffsets();

        updateOutlinePoints();

        layoutFrame();

        layoutConnector();

        layoutDiscriminatorText();
    }


    private void layoutDiscriminatorText() {

        IERSubtypeRelationshipPresentation presentation = (IERSubtypeRelationshipPresentation) ((PresentationRef)
            getPresentationRef()).getPresentation();

        ERSubtypeRelationship association = (ERSubtypeRelationship) presentation.getModel();
        ERAttribute attributeDiscriminator = association.getDiscriminatorAttribute();

        // Without a discriminator attribute the new text figure keeps no text.
        if (attributeDiscriminator != null) {
            String endName = LanguageAliasUtil.getDisplayName(attributeDiscriminator, (UERDiagram)presentation.getDiagram());
            // the text sits at the top right corner of the presentation
            double x = presentation.getRect().getLocation().x + presentation.getRect().getWidth();
            double y = presentation.getRect().getLocation().y;

            Font font = TextMetrics.getFont();
            discriminatorText.setFont(font);

            discriminatorText.setAlignment(2);
            discriminatorText.setText(endName);
            discriminatorText.setLocation(x, y);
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


    public void updateOutlinePoints() {

        IERSubtypeRelationshipPresentation presentation = (
            IERSubtypeRelationshipPresentation) ( (PresentationRef)
                                                 decoratedLine.
                                                 getPresentationRef()).
            getPresentation();

        // Outer points are preferred; if both sources are null the line keeps its old points.
        Pnt2d[] points = presentation.getOuterPoints();
        if (points == null) {
            points = presentation.getAllPoints();
        }
        if (points != null) {
            decoratedLine.setPoints(points);
        }

    }


    public void update(Observable observable, Object obj) {
        // Changes to an invalid presentation are ignored, not laid out.
        if (! ( (PresentationRef)getPresentationRef()).getPresentation().isValid()) {
            return;
        }

        updateLayout();
        return;
    }



    public void applyStrokeStyle() {
        super.applyStrokeStyle();

        connector.setStrokeWidth(2);
        connector.setArrowSize(1);

        frame.setShadowStyle(2);

        discriminatorText.setAlignment(2);

    }

    public void applyFillStyle() {
        super.applyFillStyle();

        connector.setLineWidth(2);

        frame.setLineStyle(1);

    }

    public void adjustOffsets() {
        super.adjustOffsets();

        int baseOffset = getBaseOffset();

        // The frame sits four below the base offset and the connector three below.
        frame.setZOrder(baseOffset - 4);

        connector.setVerticalOffset(baseOffset - 3);

    }

}
