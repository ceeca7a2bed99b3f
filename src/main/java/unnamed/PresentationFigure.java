/*
 * Draws a component node as a body rectangle with a name label and the stereotype box, plus either
 * two small boxes straddling its left edge or, when UML2 notation is chosen, a small component
 * icon in its upper right corner. initHooks is the entry point, rerun by setHighlighted and by
 * update: it sets the depth and has initFigures build and style the child figures. It then calls
 * updateFigure for notation type 2 with a valid icon, or layoutNormal otherwise, and always ends
 * with layoutDiagramIcon. Each create method builds its figure only while the field is null, so
 * reruns restyle and re-lay-out the same children. rootFigure must exist before the other
 * children, which are added to it or listen to it.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;

import java.util.Observable;


public class PresentationFigure extends StereotypeIconNode {

    private ContainerFigure rootFigure;

    private ContainerFigure upperSymbol;

    private ContainerFigure lowerSymbol;

    /**
     * Created together with umlBox and the two lines, so a non-null frame means all four exist.
     */
    private ContainerFigure umlIconFrame;

    private ContainerFigure umlBox;

    private ContainerFigure umlLine1;

    private ContainerFigure umlLine2;

    /**
     * Set to true only in initFigures and never reset in this class; while it is true,
     * layoutNormal also lays out the UML2 icon.
     */
    private boolean uml2Notation = false;

    public PresentationFigure(IComponentPresentation presentation) {
        super(presentation);
    }

    public void setHighlighted(boolean highlight) {
        rootFigure.setHighlighted(highlight);
        // Highlighting is followed by a full rebuild and layout through initHooks.
        initHooks();
    }

    public void initHooks() {
        setDepth(presentation.getDepth());
        initFigures();
        if (
            (
           presentation.getNotationType() == 2 &&
            hasValidIcon()
            )) {
            this.updateFigure();
        } else {
            this.layoutNormal();
        }
        // Runs after either branch, so the diagram icon is laid out in both cases.
        this.layoutDiagramIcon();
    }

    public void update(Observable o, Object arg) {
        // Changes to a presentation that is no longer valid are ignored.
        if (!presentation.isValid()) {
            return;
        }
        initHooks();
    }

    public void initFigures() {
        // Runs first because createBodyFigure registers rootFigure as a listener on stereotypeBox.
        ensureStereotypeBox();
        // Must precede the symbol and label creation, which attach to rootFigure.
        this.createBodyFigure();
        this.createUpperSymbol();
        this.createLowerSymbol();
        this.createNameLabel();
        rebuildStereotypes();
        updateDiagramIcon();
        setFigureAttributes();
        setFigureLayers();
        // Depths are recomputed from getLayer on every rebuild.
        setZOrder();
        // The plain boxes are used when the edition string equals "J" or the
        // basic.show_component_with_uml2_notation preference is false.
        if (ResourceManager.getEdition().equals("J") || !AppContext.viewPreferences.getBooleanWithDefault("basic.show_component_with_uml2_notation")) {
            showPlainNotation();
        } else {
            uml2Notation = true;
            // Runs after setZOrder, so setUml2ZOrder overrides the label depth and node offset
            // that setZOrder set.
            createUml2Figures();
        }
    }

    private void createUml2Figures() {
        this.createIconFrame();
        this.createUmlBox();
        this.createUmlLine1();
        this.createUmlLine2();
        showUml2Notation();
        setUml2Attributes();
        setUml2Layers();
        setUml2ZOrder();
    }

    private void showPlainNotation() {
        upperSymbol.setVisible(true);
        lowerSymbol.setVisible(true);
        // The UML2 figures exist only once UML2 notation has been built, so they are hidden only
        // in that case.
        if (umlIconFrame != null) {
            umlBox.setVisible(false);
            umlLine1.setVisible(false);
            umlLine2.setVisible(false);
        }
    }

    private void showUml2Notation() {
        upperSymbol.setVisible(false);
        lowerSymbol.setVisible(false);
        umlBox.setVisible(true);
        umlLine1.setVisible(true);
        umlLine2.setVisible(true);
    }

    private void createNameLabel() {
        // Built once; later calls keep the existing label and its listener registration.
        if (primaryNode == null) {
            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setAlignment(1);
            primaryNode.setPresentationRef(getPresentationRef());
            primaryNode.setDepth(-2);
            primaryNode.setLineWidth(0.0f);
            int labelFlags = 0;
            labelFlags |= 0x40;
            labelFlags |= 0x80;
            primaryNode.setFlags(labelFlags);
            // The label listens to rootFigure, so createBodyFigure must already have run.
            rootFigure.addFigureListener(primaryNode);
            addChild(primaryNode);
        }
    }

    private void createLowerSymbol() {
        if (lowerSymbol == null) {
            int flags = 0;
            flags |= 4;
            flags |= 1;
            lowerSymbol = new ContainerFigure();
            lowerSymbol.setFlags(flags);
            lowerSymbol.setPresentationRef(getPresentationRef());
            lowerSymbol.setFilled(true);
            lowerSymbol.setDepth(-2);
            // setFigureLayers later changes this to 1 within the same initFigures call.
            lowerSymbol.setZOrder(2);
            rootFigure.addChild(lowerSymbol);
        }
    }

    private void createUpperSymbol() {
        if (upperSymbol == null) {
            int flags = 0;
            flags |= 4;
            flags |= 1;
            upperSymbol = new ContainerFigure();
            upperSymbol.setFlags(flags);
            upperSymbol.setPresentationRef(getPresentationRef());
            upperSymbol.setFilled(true);
            upperSymbol.setDepth(-2);
            upperSymbol.setZOrder(2);
            rootFigure.addChild(upperSymbol);
        }
    }

    private void createBodyFigure() {
        PresentationRef figurePresentation = (PresentationRef) getPresentationRef();
        if (rootFigure == null) {
            int flags = 0;
            flags |= 4;
            flags |= 1;
            rootFigure = new ContainerFigure();
            rootFigure.setFlags(flags);
            rootFigure.setFilled(true);
            rootFigure.setPresentationRef(figurePresentation);
            rootFigure.setDepth(-1);
            rootFigure.setZOrder(2);
            rootFigure.addFigureListener(rootFigure);
            rootFigure.addFigureListener(this);
            stereotypeBox.addFigureListener(rootFigure);
            addChild(rootFigure);
        }
    }

    private void createIconFrame() {
        if (umlIconFrame == null) {
            int flags = 0;
            flags |= 4;
            flags |= 1;
            umlIconFrame = new ContainerFigure();
            umlIconFrame.setFlags(flags);
            umlIconFrame.setPresentationRef(getPresentationRef());
            umlIconFrame.setFilled(true);
            umlIconFrame.setDepth(-2);
            // Stays hidden in both notations and serves only as the anchor for placing the icon
            // parts.
            umlIconFrame.setVisible(false);
            rootFigure.addChild(umlIconFrame);
        }
    }

    private void createUmlBox() {
        if (umlBox == null) {
            int flags = 0;
            flags |= 4;
            flags |= 1;
            umlBox = new ContainerFigure();
            umlBox.setFlags(flags);
            umlBox.setPresentationRef(getPresentationRef());
            umlBox.setFilled(true);
            umlBox.setDepth(-2);
            umlBox.setVisible(false);
            rootFigure.addChild(umlBox);
        }
    }

    private void createUmlLine1() {
        if (umlLine1 == null) {
            int flags = 0;
            flags |= 4;
            flags |= 1;
            umlLine1 = new ContainerFigure();
            umlLine1.setFlags(flags);
            umlLine1.setPresentationRef(getPresentationRef());
            umlLine1.setFilled(true);
            umlLine1.setDepth(-2);
            umlLine1.setVisible(false);
            rootFigure.addChild(umlLine1);
        }
    }

    private void createUmlLine2() {
        if (umlLine2 == null) {
            int flags = 0;
            flags |= 4;
            flags |= 1;
            umlLine2 = new ContainerFigure();
            umlLine2.setFlags(flags);
            umlLine2.setPresentationRef(getPresentationRef());
            umlLine2.setFilled(true);
            umlLine2.setDepth(-2);
            umlLine2.setVisible(false);
            rootFigure.addChild(umlLine2);
        }
    }

    public void setFigureAttributes() {
        stereotypeBox.setHandleStyle(2);
        rootFigure.setStartPointIndex(2);
        // Body and both side boxes take the same fill color from ArrowStyleUtil.getFillColorValue.
        rootFigure.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
        rootFigure.setHandleStyle(2);
        rootFigure.setHandleSize(7);
        upperSymbol.setStartPointIndex(2);
        upperSymbol.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
        lowerSymbol.setStartPointIndex(2);
        lowerSymbol.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        this.setNodeSize(2, 2);
    }

    private void setUml2Attributes() {
        umlBox.setStartPointIndex(2);
        umlBox.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
        umlLine1.setStartPointIndex(2);
        umlLine1.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
        umlLine2.setStartPointIndex(2);
        umlLine2.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
    }

    public void setFigureLayers() {
        stereotypeBox.setZOrder(1);
        // Overrides the z-order of 2 given at creation, while the side boxes and label drop to 1.
        rootFigure.setZOrder(3);
        primaryNode.setZOrder(1);
        upperSymbol.setZOrder(1);
        lowerSymbol.setZOrder(1);
        setNodeStyle(1);
    }

    private void setUml2Layers() {
        umlBox.setZOrder(1);
        umlLine1.setZOrder(1);
        umlLine2.setZOrder(1);
    }

    public void setZOrder() {
        // Stereotype box and body get the layer minus 1, and side boxes and label the layer minus
        // 2.
        int depth = this.getLayer();
        stereotypeBox.setDepth(depth - 1);
        rootFigure.setDepth(depth - 1);
        upperSymbol.setDepth(depth - 2);
        lowerSymbol.setDepth(depth - 2);
        primaryNode.setDepth(depth - 2);
        setNodeOffset(depth - 2);
        this.setDepth(depth);
    }

    private void setUml2ZOrder() {
        int depth = this.getLayer();
        umlBox.setDepth(depth - 2);
        umlLine1.setDepth(depth - 3);
        umlLine2.setDepth(depth - 3);
        // The label moves to the layer minus 3 along with the icon lines, one step past the icon
        // box at minus 2.
        primaryNode.setDepth(depth - 3);
        setNodeOffset(depth - 3);
        this.setDepth(depth);
    }

    public void layoutNormal() {
        // setShown(true) removes any icon figure and shows the body before the parts are
        // re-laid-out.
        this.setShown(true);
        this.setVisible(false);
        this.layoutBody();
        this.layoutRoot();
        this.layoutUpperSymbol();
        this.layoutLowerSymbol();
        this.updateLayout();
        this.layoutName();
        if (uml2Notation) {
            this.layoutUml2Icon();
        }
    }

    public void onLayout() {
        this.setShown(false);
    }

    public void setShown(boolean showing) {
        // Showing the plain figure discards an icon figure left from icon notation, while hiding
        // keeps it.
        if (showing && iconFigure != null) {
            removeChild(iconFigure);
            iconFigure = null;
        }
        // rootFigure is null until initFigures first runs, so an earlier call only changes the
        // stereotypes.
        if (rootFigure != null) {
            rootFigure.setVisible(showing);
            rootFigure.setSelectable(showing);
            rootFigure.setVisible(showing);
        }
        setStereotypesVisible(showing);
    }

    private void layoutBody() {
        Pnt2d location = presentation.getLocation();
        int x = (int) location.x;
        int y = (int) location.y;
        int width = (int) presentation.getWidth();
        int height = (int) presentation.getHeight();
        // Sized before it is placed: placing a selected box puts its handles at its new corners.
        stereotypeBox.setWidth(width);
        stereotypeBox.setHeight(height);
        stereotypeBox.setLocation(x, y);
    }

    private void layoutName() {
        Pnt2d location = presentation.getLocation();
        primaryNode.setTextValue(presentation.getLabel());
        primaryNode.setName(presentation.getName());
        primaryNode.setFont(presentation.getFont());
        // The label is inset 20 from each side and 4 from the top, below the stereotypes: for a
        // 120-wide body at x 0 with 15 of stereotypes, it spans x 20 to 100 starting at y 19.
        double x = location.x + 20.0;
        double y = location.y + 4.0;
        y += presentation.getStereotypesHeight();
        double width = presentation.getWidth() - 40.0;
        double height = presentation.getLabelHeight();
        primaryNode.setBounds(x, y, width, height);
    }

    private void layoutLowerSymbol() {
        Pnt2d location = presentation.getLocation();
        double kWidth = 20;
        double kHeight = 10;
        double x = location.x - (kWidth / 2);
        // Sits 20 below the upper box, leaving a gap of 10: for a body 100 high at y 0, the upper
        // box spans y 35 to 45 and this one y 55 to 65.
        double y = location.y + (((presentation.getHeight() - kWidth) - kHeight) / 2) + kHeight + (kHeight * 1);
        lowerSymbol.setBounds(x, y, kWidth, kHeight);
    }

    private void layoutUpperSymbol() {
        Pnt2d location = presentation.getLocation();
        double kWidth = 20;
        double kHeight = 10;
        double x = location.x - (kWidth / 2);
        // Both boxes are 20 wide at x minus 10, so they straddle the left edge; the pair and its
        // gap, 30 high in all, are centered vertically at y plus (height minus 30) over 2.
        double y = location.y + (((presentation.getHeight() - kWidth) - kHeight) / 2);
        upperSymbol.setBounds(x, y, kWidth, kHeight);
    }

    private void layoutRoot() {
        Pnt2d location = presentation.getLocation();
        rootFigure.setBounds(location.x, location.y, presentation.getWidth(), presentation.getHeight());
        // Line width 2 is reapplied on every layout.
        rootFigure.setLineWidth(2);
    }

    // Places the small component icon in the upper right corner of the figure.
    private void layoutUml2Icon() {
        Pnt2d location = presentation.getLocation();
        // A 16 by 16 frame set 5 in from the right and top: for a body 120 wide at x 0 it spans x
        // 99 to 115.
        umlIconFrame.setBounds(location.x + (presentation.getWidth() - 16.0 - 5.0), location.y + 5.0, 16.0, 16.0);
        // The box is 12 by 14 inside the frame, while the two 6 by 3 bars start at frame x plus 1
        // and so stick out over the box's left edge, at frame y plus 4 and plus 9.
        umlBox.setBounds(umlIconFrame.getX() + 3.0, umlIconFrame.getY() + 1.0, 12, 14);
        umlLine1.setBounds(umlIconFrame.getX() + 1.0, umlIconFrame.getY() + 4.0, 6, 3);
        umlLine2.setBounds(umlIconFrame.getX() + 1.0, umlIconFrame.getY() + 9.0, 6, 3);
    }

    public double getTopY() {
        // Uses the same top inset of 4 as layoutName, matching the label's top before the
        // stereotype height is added.
        return presentation.getMinY() + 4.0;
    }

}
