/*
 * Draws a node instance as a box with a six-point outline whose top and right edges are shifted 4
 * units up and right. Two polylines mark the front corner and the fold, and the figure adds a
 * framed name label and an optional hyperlink icon. The constructor and every refresh run
 * updateAll, which builds missing children once and reapplies icons, styles, z-order and depths.
 * updateGeometry then recomputes every point from the presentation's location and size.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.List;
import java.util.Observable;

import javax.swing.ImageIcon;

public class NodeInstanceFigure extends FigureBase {

	public StringBuffer buffer;

    private ContainerFigure box;


    private PolylineFigure foldLine;


    private ContainerFigure iconBox;


    /**
     * The same presentation held in the presentation reference, kept typed for the icon methods.
     */
    private INodeInstancePresentation presentation;


    public NodeInstanceFigure(IUPresentation presentation) {
        this.buffer = new StringBuffer();
        setPresentationRef(new PresentationRef(presentation.getModel(), presentation));
        setDepth(((IJomtPresentation) presentation).getDepth());
        // This must be set before updateAll, because updateIcons reads hyperlinks from it.
        this.presentation = (INodeInstancePresentation)presentation;
        this.setActive(false);
        updateAll();
        refresh();
    }

    public void setSelected(boolean selected) {
        this.shape.setSelected(selected);
        refresh();
    }

    public void refresh() {
        // Order matters: updateAll creates the children before updateGeometry writes their points.
        // updateIconLocation positions only the icons that updateIcons just made.
        setDepth(((INodeInstancePresentation) ((PresentationRef) getPresentationRef()).getPresentation()).getDepth());
        updateAll();
        updateGeometry();
        updateIconLocation();
    }

    public void update(Observable source, Object arg) {
        INodeInstancePresentation p = (INodeInstancePresentation)((PresentationRef) getPresentationRef()).getPresentation();
        if(!p.isValid()){return;}
        refresh();
    }

    private void updateAll() {
        // The box comes first because createShape registers the shape as a listener of the box.
        // The shape comes before the lines and label, which attach to it.
        createBox();
        createShape();
        createLines();
        createNameLabel();
    	updateIcons();
        updateStyles();
        updateFlags();
        updateDepth();

    }

    private void createNameLabel() {
        if(this.primaryNode == null) {
            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setFrameVisible(true);
            // The frame is drawn across the body; a press on its line reaches the body.
            primaryNode.frameNode.setSelectable(false);
            primaryNode.setAlignment(1);
            primaryNode.setPresentationRef(getPresentationRef());
            primaryNode.setDepth(-2);
            primaryNode.setLineWidth(0.0F);
            primaryNode.setFlags(0 | 0x40 | 0x80);
            this.shape.addFigureListener(primaryNode);
            addChild(primaryNode);
        }
    }

    private void createLines() {
        if(this.cornerLine == null) {
            // Three points run along the front top edge and down the front right edge; they stay
            // zero until updateNamePoints fills them.
            Pnt2d points[] = new Pnt2d[3];
            points[0] = new Pnt2d();
            points[1] = new Pnt2d();
            points[2] = new Pnt2d();
            cornerLine = new PolylineFigure(points);
            cornerLine.setStartPointIndex(2);
            shape.addChild(cornerLine);
        }
        if(this.foldLine == null) {
            // Two points join the front top-right corner to the shifted back corner.
            Pnt2d points[] = new Pnt2d[2];
            points[0] = new Pnt2d();
            points[1] = new Pnt2d();
            foldLine = new PolylineFigure(points);
            foldLine.setStartPointIndex(2);
            shape.addChild(foldLine);
        }
    }

    private void createShape() {
        PresentationRef holder = (PresentationRef)getPresentationRef();
        if(this.shape == null) {
            Pnt2d points[] = new Pnt2d[6];
            points[0] = new Pnt2d();
            points[1] = new Pnt2d();
            points[2] = new Pnt2d();
            points[3] = new Pnt2d();
            points[4] = new Pnt2d();
            points[5] = new Pnt2d();
            shape =  new PolygonFigure(points);
            shape.setFillEnabled(true);
            shape.setPresentationRef(holder);
            shape.setDepth(-1);
            shape.setStartPointIndex(2);
            shape.addFigureListener(shape);
            shape.addFigureListener(this);
            box.addFigureListener(shape);
            addChild(shape);
        }
    }


    private void createBox() {
        PresentationRef h = (PresentationRef)getPresentationRef();
        if(this.box == null) {
            this.box = new ContainerFigure();
            this.box.setFlags(0 | 4 | 1);
            this.box.setPresentationRef(h);
            this.box.setFillEnabled(false);
            this.box.setLineWidth(0.0F);
            this.box.addFigureListener(this.box);
            this.box.addFigureListener(this);
            addFigureListener(this.box);
            addChild(this.box);
        }
    }

    public void updateStyles() {
        INodeInstancePresentation p = (INodeInstancePresentation)((PresentationRef) getPresentationRef()).getPresentation();
        this.box.setHandleStyle(2);
        this.shape.setStartPointIndex(2);
        this.shape.setFillColor(ArrowStyleUtil.getFillColorValue(p));
        this.shape.setHandleStyle(2);
        this.shape.setHandleSize(7);
        cornerLine.setStartPointIndex(2);
        foldLine.setStartPointIndex(2);
        this.primaryNode.setStartPointIndex(2);
        this.primaryNode.setHandleStyle(2);
    }

    public void updateFlags() {
        this.box.setZOrder(1);
        this.shape.setZOrder(2);
        this.primaryNode.setZOrder(1);
    }

    public void updateDepth() {
        int topDepth = getLayer();
        // Every outline piece shares one level below the layer and the label sits one further
        // below. updateLayerDepth gives the icons the outline's level.
        this.box.setDepth(topDepth - 1);
        this.shape.setDepth(topDepth - 1);
        cornerLine.setDepth(topDepth - 1);
        foldLine.setDepth(topDepth - 1);
        this.primaryNode.setDepth(topDepth - 2);
        // The box is put back after the outline of its layer, so the handles it shows while
        // selected are drawn over the outline's fill.
        removeChild(this.box);
        addChild(this.box);
        updateLayerDepth(topDepth - 1);
    }

    public void updateGeometry() {
        updateBoxBounds();
        updateOuterPoints();
        updateNamePoints();
        updateNameLabel();
    }

    private void updateNameLabel() {
        INodeInstancePresentation p = (INodeInstancePresentation)((PresentationRef) getPresentationRef()).getPresentation();
        Pnt2d location = p.getLocation();
        int w = (int)p.getWidth();
        updateBoxBounds();
        updateOuterPoints();
        updateNamePoints();
        primaryNode.setTextValue(p.getLabel());
        primaryNode.setName(p.getName());
        primaryNode.setFont(p.getFont());

        // The label is inset 10 on the left and right and 4 at the top, with the presentation's
        // label height. A node at (100, 50) with width 120 gets a label at (110, 54) that is 100
        // wide.
        double x = location.x + 10.0D;
        double y = location.y + 4D;
        double w2 = w - 20D;
        double h2 = p.getLabelHeight();
        primaryNode.setBounds(x, y, w2, h2);
        primaryNode.setVisible(true);
    }

    private void updateBoxBounds() {
        INodeInstancePresentation p = (INodeInstancePresentation)((PresentationRef) getPresentationRef()).getPresentation();
        Pnt2d locca = p.getLocation();
        // Location and size are truncated to int, so x 10.7 becomes 10.
        int x = (int)locca.x;
        int y = (int)locca.y;
        int w = (int)p.getWidth();
        int h = (int)p.getHeight();
        this.box.setPosition(x, y);
        this.box.setWidth(w);
        this.box.setHeight(h);
    }

    public void updateNamePoints() {
        INodeInstancePresentation p = (INodeInstancePresentation)((PresentationRef) getPresentationRef()).getPresentation();
        Pnt2d locca = p.getLocation();
        int x = (int)locca.x;
        int y = (int)locca.y;
        int wi = (int)p.getWidth();
        int he = (int)p.getHeight();
        Pnt2d p1[];
        p1 = cornerLine.getPoints();
        p1[0].set(x, y);
        p1[1].set(x + wi, y);
        p1[2].set(x + wi, y + he);
        cornerLine.setPoints(p1);
        p1 = foldLine.getPoints();
        p1[0].set(x + wi, y);
        // The fold goes 3 right and 3 up from the front top-right corner, one less than the
        // outline's 4-unit shift. With that corner at (220, 50) it ends at (223, 47).
        int FOLD_HEIGHT = 4;
        p1[1].set((x + wi) + FOLD_HEIGHT - 1, (y - FOLD_HEIGHT) + 1);
        foldLine.setPoints(p1);
    }

    public void updateOuterPoints() {
        INodeInstancePresentation p = (INodeInstancePresentation)((PresentationRef) getPresentationRef()).getPresentation();
        double deltaDepth = 4D;
        Pnt2d locca = p.getLocation();
        int x = (int)locca.x;
        int y = (int)locca.y;
        int wi = (int)p.getWidth();
        int he = (int)p.getHeight();
        // For x 100, y 50, width 120 and height 80, the vertices become (100,50), (104,46),
        // (224,46), (224,126), (220,130) and (100,130).
        Pnt2d p1[] = shape.getVertices();
        p1[0].set(x         , y);
        p1[1].set(x + (int)deltaDepth, y - (int)deltaDepth);
        p1[2].set((x + wi) + (int)deltaDepth, y - (int)deltaDepth);
        p1[3].set((x + wi) + (int)deltaDepth, (y + he) - (int)deltaDepth);
        p1[4].set(x + wi  , y + he);
        p1[5].set(x, y + he);
        shape.setPoints(p1);
    }

    private PolygonFigure shape;
    private PolylineFigure cornerLine;
    private GraphicImageFigure iconFigure;

    private void updateIcons() {
        // Earlier icon children are removed before deciding again. Turning the preference off or
        // removing the last hyperlink therefore drops the icon on the next refresh.
        if(this.iconFigure != null) removeChild(this.iconFigure);
        if(this.iconBox != null) removeChild(this.iconBox);

        List<?> hyperlinks = HyperlinkUtil.getHyperlinks(this.presentation);
        boolean isIcon = AppContext.viewPreferences.getBooleanWithDefault("hyperlink.diagram_icon_visibility");
        // An icon appears only when the presentation has at least one hyperlink and the diagram
        // icon preference is on. The container added with it becomes a selectable, zero-width-line
        // area over the icon.
        if((hyperlinks.size() > 0) && isIcon) {
            Object icon = ProjectViewIcons.getHyperlinkIcon();
            IconHolder holder = new IconHolder((ImageIcon)icon);
            this.iconFigure = new GraphicImageFigure(holder);
            addChild(this.iconFigure);
            this.iconBox = new ContainerFigure();
            addChild(this.iconBox);
        }
    }

    private void updateIconLocation() {
        if(this.iconFigure == null || this.iconBox == null) return;

        // Icon and area fill a 15 by 15 square just above the top-right corner; for a node at
        // (100, 50) with width 120, that square is at (220, 35).
        iconFigure.setPosition(this.presentation.getLocation().x + this.presentation.getWidth(), this.presentation.getLocation().y - 15D);
        iconFigure.setWidth(15D);
        iconFigure.setHeight(15D);
        iconFigure.setFlags(512);

        iconBox.setPosition(this.presentation.getLocation().x + this.presentation.getWidth(), this.presentation.getLocation().y - 15D);
        iconBox.setWidth(15D);
        iconBox.setHeight(15D);
        iconBox.setLineWidth(0.0F);
        iconBox.setFlags(512);
        iconBox.setVisible(true);
        iconBox.setSelectable(true);
        iconBox.setPresentationRef(this.getPresentationRef());

    }

    private void updateLayerDepth(int topDepth){
        if(this.iconFigure != null && this.iconBox != null){
            iconFigure.setDepth(topDepth);
            iconBox.setDepth(topDepth);
        }
    }
}
