/*
 * Draws an object link as a polyline path plus three labels: one for the link name and one for
 * each link end. The constructor stores the presentation, wraps it with its model in a
 * PresentationRef, builds the children through initialize, and fills them through refreshFigures.
 * update repeats refreshFigures on each observed change while the presentation is still valid.
 * Child z orders derive from the presentation depth, and the path takes the presentation's outer
 * points, or all of its points when outer points are null.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;

import java.util.Observable;

public class LinkFigure extends FigureBase
{

    /**
     * Used directly by applyStyles, updatePathPoints, update and the visibility methods. The same
     * object is also reached through the PresentationRef.
     */
    public IObjectLinkPresentation presentation;
    public PolylineFigure pathFigure;
    public ActiveFigure roleAFigure;
    public ActiveFigure roleBFigure;

    public LinkFigure(IObjectLinkPresentation objectlinkpresentation)
    {
        presentation = objectlinkpresentation;
        // initialize reads the presentation back through getPresentationRef, so the ref must be
        // set before it runs.
        setPresentationRef(new PresentationRef(objectlinkpresentation.getModel(), objectlinkpresentation));
        initialize();
        refreshFigures();
    }

    public void initialize()
    {
        // All four children must exist before applyStyles and setLayers touch them.
        createPathFigure();
        createNameFigure();
        createRoleAFigure();
        createRoleBFigure();
        setVisibleState(true);
        setHighlightState(true);
        applyStyles();
        setLayers();
    }

    public void createRoleAFigure()
    {
        IObjectLinkPresentation objectlinkpresentation = (IObjectLinkPresentation)((PresentationRef)getPresentationRef()).getPresentation();
        int i = 0;
        int j = 4;
        int k = 64;
        int l = 1073741824;
        // The combined flag value is 1073741892. The name label and the role B label use the same
        // value.
        i = i | j | k | l;
        roleAFigure = AppContext.FigureFactory.createLabel();
        roleAFigure.setFlags(i);
        // The role A label is tied to connection 0 of the link and to the presentation's role A
        // part. Role B uses connection 1.
        PresentationRef presentationref = new PresentationRef(((ULink)objectlinkpresentation.getModel()).getConnection(0), objectlinkpresentation.getRoleAPresentation());
        roleAFigure.setPresentationRef(presentationref);
        // This starting z order is replaced when refreshFigures calls setDepths.
        roleAFigure.setZOrder(-2);
        roleAFigure.setLineWidth(0.0F);
        addChild(roleAFigure);
    }

    public void createRoleBFigure()
    {
        IObjectLinkPresentation objectlinkpresentation = (IObjectLinkPresentation)((PresentationRef)getPresentationRef()).getPresentation();
        int i = 0;
        int j = 4;
        int k = 64;
        int l = 1073741824;
        i = i | j | k | l;
        roleBFigure = AppContext.FigureFactory.createLabel();
        roleBFigure.setFlags(i);
        PresentationRef presentationref = new PresentationRef(((ULink)objectlinkpresentation.getModel()).getConnection(1), objectlinkpresentation.getRoleBPresentation());
        roleBFigure.setPresentationRef(presentationref);
        roleBFigure.setZOrder(-2);
        roleBFigure.setLineWidth(0.0F);
        addChild(roleBFigure);
    }

    public void createNameFigure()
    {
        IObjectLinkPresentation objectlinkpresentation = (IObjectLinkPresentation)((PresentationRef)getPresentationRef()).getPresentation();
        int i = 0;
        int j = 4;
        int k = 64;
        int l = 1073741824;
        i = i | j | k | l;
        // The name label lives in the inherited primaryNode field and is tied to the link model
        // through the name presentation.
        primaryNode = AppContext.FigureFactory.createLabel();
        PresentationRef presentationref = new PresentationRef(objectlinkpresentation.getModel(), objectlinkpresentation.getNamePresentation());
        primaryNode.setPresentationRef(presentationref);
        primaryNode.setFlags(i);
        primaryNode.setZOrder(-2);
        primaryNode.setLineWidth(0.0F);
        addChild(primaryNode);
    }

    public void createPathFigure()
    {
        pathFigure = new PolylineFigure();
        pathFigure.setPresentationRef(getPresentationRef());
        int i = 0;
        int j = 1;
        int k = 8;
        // The path's flags combine to 9.
        i = i | j | k;
        pathFigure.setFlags(i);
        // The path listens to its own events, and this figure listens to the path as well.
        pathFigure.addFigureListener(pathFigure);
        pathFigure.addFigureListener(this);
        addChild(pathFigure);
    }

    /**
     * Sets the handle style and start index on all four children and takes the path colour from
     * the presentation. A null colour leaves the path's current colour in place. refreshFigures
     * calls this again, so a changed colour is picked up on refresh.
     */
    public void applyStyles()
    {
        pathFigure.setHandleSize(7);
        pathFigure.setStartPointIndex(2);
        Paint lineColor = ArrowStyleUtil.getLineColorValue(presentation);
        if(lineColor != null)
            pathFigure.setLineColor(lineColor);
        pathFigure.setStartPointIndex(2);
        pathFigure.setHandleStyle(2);
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        roleAFigure.setStartPointIndex(2);
        roleAFigure.setHandleStyle(2);
        roleBFigure.setStartPointIndex(2);
        roleBFigure.setHandleStyle(2);
    }

    public void setLayers()
    {
        // The path goes on layer 3 and all three labels on layer 1.
        pathFigure.setLayer(3);
        primaryNode.setLayer(1);
        roleAFigure.setLayer(1);
        roleBFigure.setLayer(1);
    }

    public void setDepths()
    {
        // Each child sits one below this figure's z order; for example, a z order of 5 puts every
        // child at 4.
        int i = getZOrder();
        pathFigure.setZOrder(i - 1);
        primaryNode.setZOrder(i - 1);
        roleAFigure.setZOrder(i - 1);
        roleBFigure.setZOrder(i - 1);
    }

    public void refreshFigures()
    {
        IObjectLinkPresentation objectlinkpresentation = (IObjectLinkPresentation)((PresentationRef)getPresentationRef()).getPresentation();
        ULink ulink = (ULink)objectlinkpresentation.getModel();
        // The z order is set from the presentation depth before setDepths, so the children follow
        // it.
        setZOrder(objectlinkpresentation.getDepth());
        setDepths();
        updatePathPoints();
        setLabel(primaryNode, objectlinkpresentation.getNamePresentation());
        setLabel(roleAFigure, objectlinkpresentation.getRoleAPresentation());
        // Each role label shows the name string of its connection, 0 for A and 1 for B.
        String s = ulink.getConnection(0).getNameString();
        roleAFigure.setTextValue(s);
        setLabel(roleBFigure, objectlinkpresentation.getRoleBPresentation());
        s = ulink.getConnection(1).getNameString();
        roleBFigure.setTextValue(s);
        setDepths();
        applyStyles();
    }

    public void update(Observable observable, Object obj)
    {
        // Changes to an invalid presentation are ignored, so the figures keep their last state.
        if(!presentation.isValid())
            return;
        refreshFigures();
    }

    public void updatePathPoints()
    {
        // Outer points are preferred. All points are used only when the outer points are null.
        Pnt2d apnt2d[] = presentation.getOuterPoints();
        if(apnt2d == null)
            apnt2d = presentation.getAllPoints();
        if(apnt2d != null)
            pathFigure.setPoints(apnt2d);
        pathFigure.setPoints(apnt2d);
    }

    public void setHighlightState(boolean flag)
    {
        super.setHighlighted(flag);
        pathFigure.setHighlighted(flag);
    }

    public void setVisibleState(boolean flag)
    {
        super.setVisible(flag);
        pathFigure.setVisible(flag);
    }

    /**
     * An empty rectangle always counts as a hit. Otherwise only the path is tested, so the labels
     * alone never make the link intersect.
     */
    public boolean intersects(Rectangle2d rectangle2d)
    {
        if(rectangle2d.isEmpty())
            return true;
        if(pathFigure == null)
            return false;
        if(pathFigure.intersects(rectangle2d))
            return true;
        return false;
    }

}
