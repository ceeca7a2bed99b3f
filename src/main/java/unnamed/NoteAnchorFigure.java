package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;

import java.util.Observable;

/**
 * Figure for a note anchor: a dashed polyline from a note to the element it annotates, without
 * labels or arrow heads.
 */
public class NoteAnchorFigure extends FigureBase
{

    public INoteAnchorPresentation presentation;
    public PolylineFigure pathFigure;

    public NoteAnchorFigure(INoteAnchorPresentation noteAnchorPresentation)
    {
        // Set before initialize, because createPathFigure reads the reference.
        presentation = noteAnchorPresentation;
        // This must come before initialize: createPathFigure copies this reference to the path.
        setPresentationRef(new PresentationRef(noteAnchorPresentation.getModel(), noteAnchorPresentation));
        initialize();
        // refreshFigures sets the points and z-order and runs applyStyles again, so the styles are
        // applied twice during construction.
        refreshFigures();
    }

    public void initialize()
    {
        createPathFigure();
        applyStyles();
        // Layer 3 is set once here; refreshFigures changes only the z-order.
        pathFigure.setLayer(3);
    }

    public void createPathFigure()
    {
        pathFigure = new PolylineFigure();
        pathFigure.setPresentationRef(getPresentationRef());
        // Gives 1 | 8 = 9.
        pathFigure.setFlags(0 | 1 | 8);
        // The path listens to itself and to this figure.
        pathFigure.addFigureListener(pathFigure);
        pathFigure.addFigureListener(this);
        addChild(pathFigure);
    }

    public void applyStyles()
    {
        pathFigure.setHandleSize(7);
        // The anchor is always dashed.
        pathFigure.setLineStyle(1);
        // A null color leaves the path's current line color unchanged.
        Paint lineColor = ArrowStyleUtil.getLineColorValue(presentation);
        if(lineColor != null)
            pathFigure.setLineColor(lineColor);
        pathFigure.setStartPointIndex(2);
        pathFigure.setHandleStyle(2);
    }

    public void refreshFigures()
    {
        // The path sits one below the figure's own z-order.
        setZOrder(presentation.getDepth());
        pathFigure.setZOrder(getZOrder() - 1);
        updatePathPoints();
        // Styles are reapplied on every refresh, so a line colour changed on the presentation
        // reaches the path.
        applyStyles();
    }

    public void update(Observable observable, Object obj)
    {
        // An invalid presentation is skipped, and the figure keeps its last points, z-order and
        // styles.
        if(!presentation.isValid())
            return;
        refreshFigures();
    }

    public void updatePathPoints()
    {
        // Outer points are preferred; all points are used only when there are none. If both are
        // null the path keeps its previous points.
        Pnt2d apnt2d[] = presentation.getOuterPoints();
        if(apnt2d == null)
            apnt2d = presentation.getAllPoints();
        if(apnt2d != null)
            pathFigure.setPoints(apnt2d);
    }

    public boolean intersects(Rectangle2d rectangle2d)
    {
        // An empty rectangle always counts as a hit. Otherwise only the path is tested.
        if(rectangle2d.isEmpty())
            return true;
        // Before createPathFigure has run there is no path, so nothing is hit.
        if(pathFigure == null)
            return false;
        if(pathFigure.intersects(rectangle2d))
            return true;
        return false;
    }

}
