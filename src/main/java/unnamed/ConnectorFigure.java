package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;

import java.util.Observable;

/**
 * Figure for a connector between parts: a solid path, a name label showing the connector's
 * "name:association" label, one role label and one multiplicity label per end, and stereotype
 * and constraint labels.
 */
public class ConnectorFigure extends PathLabelsManager
{

    /**
     * These stay null until initialize runs. applyStyles, setLayers and setDepths dereference all
     * of them, so they must run after it.
     */
    public DecoratedLine pathFigure;
    public ActiveFigure roleAFigure;
    public ActiveFigure roleBFigure;
    public ActiveFigure multiplicityAFigure;
    public ActiveFigure multiplicityBFigure;

    public ConnectorFigure(IConnectorPresentation connectorPresentation)
    {
        // Set before initialize, because the create methods read the presentation.
        setPresentationRef(new PresentationRef(connectorPresentation.getModel(), connectorPresentation));
        // initialize runs again inside refreshFigures; the null guards in each create step keep
        // that from adding duplicate children.
        initialize();
        refreshFigures();
    }

    /**
     * Every create step builds its figure only once, so refreshFigures can call this again.
     */
    public void initialize()
    {
        createPathFigure();
        createNameFigure();
        // The result is stored back in the field, so a second call keeps the existing label
        // instead of adding another child.
        roleAFigure = createEndLabel(roleAFigure);
        roleBFigure = createEndLabel(roleBFigure);
        multiplicityAFigure = createEndLabel(multiplicityAFigure);
        multiplicityBFigure = createEndLabel(multiplicityBFigure);
        rebuildStereotypes();
        refreshConstraints();
        // Styles and layers come after every create step, since they touch each figure.
        applyStyles();
        setLayers();
    }

    /**
     * Returns the given label, or a new one added to this figure when it is null.
     */
    private ActiveFigure createEndLabel(ActiveFigure label)
    {
        // An existing label is returned as is; flags, reference and line width are set only on a
        // new one.
        if(label != null)
            return label;
        label = AppContext.FigureFactory.createLabel();
        // 4 | 64 | 1 << 30 = 0x40000044.
        label.setFlags(0 | 4 | 0x40 | 0x40000000);
        label.setPresentationRef(getPresentationRef());
        label.setLineWidth(0.0F);
        addChild(label);
        return label;
    }

    public void createNameFigure()
    {
        if(primaryNode != null)
            return;
        IConnectorPresentation presentation = getConnectorPresentation();
        // Unlike the end labels, the name label refers to the name presentation, not to the
        // connector's.
        primaryNode = AppContext.FigureFactory.createLabel();
        PresentationRef presentationref = new PresentationRef(presentation.getModel(), presentation.getNamePresentation());
        primaryNode.setPresentationRef(presentationref);
        primaryNode.setFlags(0 | 4 | 0x40 | 0x40000000);
        primaryNode.setLineWidth(0.0F);
        addChild(primaryNode);
    }

    public void createPathFigure()
    {
        if(pathFigure != null)
            return;
        pathFigure = new DecoratedLine();
        pathFigure.setDecoration(0, 0);
        pathFigure.setDecoration(1, 0);
        pathFigure.setPresentationRef(getPresentationRef());
        // Gives 1 | 8 = 9.
        pathFigure.setFlags(0 | 1 | 8);
        // The path listens to itself and to this figure.
        pathFigure.addFigureListener(pathFigure);
        pathFigure.addFigureListener(this);
        addChild(pathFigure, true);
    }

    public void applyStyles()
    {
        IConnectorPresentation presentation = getConnectorPresentation();
        pathFigure.setHandleSize(7);
        // A null color leaves the path's current line color unchanged.
        Paint lineColor = ArrowStyleUtil.getLineColorValue(presentation);
        if(lineColor != null)
            pathFigure.setPaint(lineColor);
        pathFigure.setStartPointIndex(2);
        pathFigure.setHandleStyle(2);
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        roleAFigure.setStartPointIndex(2);
        roleAFigure.setHandleStyle(2);
        roleBFigure.setStartPointIndex(2);
        roleBFigure.setHandleStyle(2);
        multiplicityAFigure.setStartPointIndex(2);
        multiplicityAFigure.setHandleStyle(2);
        multiplicityBFigure.setStartPointIndex(2);
        multiplicityBFigure.setHandleStyle(2);
        setNodeSize(2, 2);
    }

    public void setLayers()
    {
        pathFigure.setLayer(3);
        primaryNode.setLayer(1);
        roleAFigure.setLayer(1);
        roleBFigure.setLayer(1);
        multiplicityAFigure.setLayer(1);
        multiplicityBFigure.setLayer(1);
        setNodeStyle(1);
        setConstraintStyle(1);
    }

    public void setDepths()
    {
        // The path sits one below the figure's depth and every label two below.
        int depth = getDepth();
        pathFigure.setDepth(depth - 1);
        primaryNode.setDepth(depth - 2);
        roleAFigure.setDepth(depth - 2);
        roleBFigure.setDepth(depth - 2);
        multiplicityAFigure.setDepth(depth - 2);
        multiplicityBFigure.setDepth(depth - 2);
        setNodeOffset(depth - 2);
        setConstraintAlignment(depth - 2);
    }

    public void refreshFigures()
    {
        IConnectorPresentation presentation = getConnectorPresentation();
        // The depth must be set before setDepths reads it. A depth of 10 puts the path at 9 and
        // every label at 8.
        setDepth(presentation.getDepth());
        initialize();
        setDepths();
        updatePathPoints();
        // A hidden connector hides its line along with the labels, which its presentation hides
        // through their own visibility.
        pathFigure.setVisible(presentation.isVisibility());
        // setLabel runs first. When the label is enabled, its text is then replaced by the
        // connector's label.
        setLabel(primaryNode, presentation.getNamePresentation());
        // The name shows the connector's label, which adds the base association's name.
        if(primaryNode.isEnabled())
            primaryNode.setTextValue(presentation.getLabel());
        setLabel(roleAFigure, presentation.getRoleAPresentation());
        setLabel(roleBFigure, presentation.getRoleBPresentation());
        setLabel(multiplicityAFigure, presentation.getMultiplicityAPresentation());
        setLabel(multiplicityBFigure, presentation.getMultiplicityBPresentation());
        // Layout runs after the points and label texts are current.
        updateLayout();
        updateConstraintTexts();
    }

    public void update(Observable observable, Object obj)
    {
        // An invalid presentation is ignored, and the figures keep their last state.
        if(!getConnectorPresentation().isValid())
            return;
        refreshFigures();
    }

    public void updatePathPoints()
    {
        IConnectorPresentation presentation = getConnectorPresentation();
        // Outer points are preferred; all points are used only when there are none. If both are
        // null the path keeps its previous points.
        Pnt2d apnt2d[] = presentation.getOuterPoints();
        if(apnt2d == null)
            apnt2d = presentation.getAllPoints();
        if(apnt2d != null)
            pathFigure.setPoints(apnt2d);
    }

    public IConnectorPresentation getConnectorPresentation()
    {
        // This assumes the reference set in the constructor, a PresentationRef holding an
        // IConnectorPresentation; anything else throws ClassCastException.
        return (IConnectorPresentation)((PresentationRef)getPresentationRef()).getPresentation();
    }

    public boolean intersects(Rectangle2d rectangle2d)
    {
        // An empty rectangle always counts as a hit. Otherwise only the path is tested, never the
        // labels.
        if(rectangle2d.isEmpty())
            return true;
        if(pathFigure == null)
            return false;
        if(pathFigure.intersects(rectangle2d))
            return true;
        return false;
    }

}
