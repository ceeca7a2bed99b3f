/*
 * Draws a node-style presentation either as a box with a label below its stereotypes or, when the
 * notation type is 2 and a valid icon exists, through updateFigure. initHooks is the shared
 * refresh path. It sets the depth, creates any missing children, restyles them, lays out one form
 * or the other, and places the diagram icon. update and setHighlight both end in initHooks. The
 * body and label figures are created once and reused on later calls.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;

import java.util.Observable;

public class NodeFigure extends StereotypeIconNode
{

    /**
     * Null until initFigures first runs.
     */
    private ContainerFigure bodyFigure;

    public NodeFigure(IArtifactPresentation artifactpresentation)
    {
        super(artifactpresentation);
    }

    public void setHighlight(boolean flag)
    {
        // The selection is set on the body, then the whole figure is refreshed.
        bodyFigure.setSelected(flag);
        initHooks();
    }

    public void initHooks()
    {
        setDepth(presentation.getDepth());
        initFigures();
        // Notation type 2 together with a valid icon selects updateFigure. Every other case uses
        // the box layout.
        if(presentation.getNotationType() == 2 && hasValidIcon())
            updateFigure();
        else
            updateLayout();
        layoutDiagramIcon();
    }

    public void update(Observable observable, Object obj)
    {
        if(!presentation.isValid())
            return;
        initHooks();
    }

    public void initFigures()
    {
        // The stereotype box comes first because createBodyFigure registers the body as one of its
        // listeners.
        ensureStereotypeBox();
        createBodyFigure();
        createLabelFigure();
        rebuildStereotypes();
        updateDiagramIcon();
        applyStyles();
        setLayers2();
        setDepths();
    }

    private void createLabelFigure()
    {
        if(primaryNode == null)
        {
            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setAlignment(1);
            primaryNode.setPresentationRef(getPresentationRef());
            primaryNode.setDepth(-2);
            primaryNode.setLineWidth(0.0F);
            int i = 0;
            // The label's flags combine to 0xC0 (192).
            i = i | 0x40 | 0x80;
            primaryNode.setFlags(i);
            // The label listens to the body figure's events.
            bodyFigure.addFigureListener(primaryNode);
            addChild(primaryNode);
        }
    }

    private void createBodyFigure()
    {
        PresentationRef ref = (PresentationRef)getPresentationRef();
        int i = 0;
        int j = 1;
        // The body's flags combine to 5.
        i = i | 4 | j;
        if(bodyFigure == null)
        {
            bodyFigure = new ContainerFigure();
            bodyFigure.setFlags(i);
            bodyFigure.setFilled(true);
            bodyFigure.setPresentationRef(ref);
            bodyFigure.setDepth(-1);
            bodyFigure.frame.setShapeMode(2);
            bodyFigure.addFigureListener(bodyFigure);
            bodyFigure.addFigureListener(this);
            stereotypeBox.addFigureListener(bodyFigure);
            addChild(bodyFigure);
        }
    }

    public void applyStyles()
    {
        stereotypeBox.setHandleStyle(2);
        bodyFigure.setStartPointIndex(2);
        bodyFigure.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
        bodyFigure.setHandleStyle(2);
        bodyFigure.setHandleSize(7);
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        setNodeSize(2, 2);
    }

    public void setLayers2()
    {
        stereotypeBox.setZOrder(1);
        bodyFigure.setZOrder(3);
        primaryNode.setZOrder(1);
        setNodeStyle(1);
    }

    public void setDepths()
    {
        // For a depth d, the stereotype box and body go to d - 1 and the label to d - 2; for
        // example, 4 gives 3, 3 and 2.
        int i = getDepth();
        stereotypeBox.setDepth(i - 1);
        bodyFigure.setDepth(i - 1);
        primaryNode.setDepth(i - 2);
        setNodeOffset(i - 2);
        setDepth(i);
    }

    public void updateLayout()
    {
        // Box layout: the stereotype box, body and label bounds all come from the presentation's
        // location and size. The inherited layout runs between the body and the label.
        setAllVisible(true);
        setVisibleState(false);
        updateOuterBounds();
        updateBodyBounds();
        super.updateLayout();
        updateLabelBounds();
    }

    public void onLayout()
    {
        setAllVisible(false);
    }

    /**
     * Shows the box layout (true) or hides it for the icon layout (false), as UseCaseFigure's
     * setAllVisible does; named apart from FigureBase.setActive, which the diagram calls on every
     * figure it makes.
     */
    private void setAllVisible(boolean flag)
    {
        // Showing the box removes the icon figure child and forgets it.
        if(flag && iconFigure != null)
        {
            removeChild(iconFigure);
            iconFigure = null;
        }
        if(bodyFigure != null)
        {
            bodyFigure.setVisible(flag);
            bodyFigure.setHighlighted(flag);
            bodyFigure.setVisible(flag);
        }
        setStereotypesVisible(flag);
    }

    private void updateOuterBounds()
    {
        Pnt2d pntPos = presentation.getLocation();
        // Location and size are cut to int by the cast, so 10.9 becomes 10.
        int i = (int)pntPos.x;
        int j = (int)pntPos.y;
        int k = (int)presentation.getWidth();
        int l = (int)presentation.getHeight();
        stereotypeBox.setLocation(i, j);
        stereotypeBox.setWidth(k);
        stereotypeBox.setHeight(l);
    }

    private void updateBodyBounds()
    {
        Pnt2d pntPos = presentation.getLocation();
        double d = presentation.getWidth();
        double d1 = presentation.getHeight();
        bodyFigure.setBounds(pntPos.x, pntPos.y, d, d1);
        bodyFigure.frame.setShapeMode(2);
    }

    private void updateLabelBounds()
    {
        Pnt2d pntPos = presentation.getLocation();
        double d = presentation.getWidth();
        primaryNode.setName(presentation.getLabel());
        primaryNode.setTextValue(presentation.getLabel());
        primaryNode.setFont(presentation.getFont());
        // The label is inset 10 on each side and sits 4 below the stereotypes. For example,
        // location (100, 50), width 120 and stereotypes height 16 give bounds (110, 70, 100,
        // labelHeight).
        double d1 = pntPos.x + 10D;
        double d2 = pntPos.y + 4D + presentation.getStereotypesHeight();
        double d3 = d - 20D;
        double d4 = presentation.getLabelHeight();
        primaryNode.setBounds(d1, d2, d3, d4);
    }
}
