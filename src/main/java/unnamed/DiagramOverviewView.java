/*
 * Shows a fixed-color rectangle on an overview panel marking the part of a target diagram editor
 * that is currently visible. setTarget stores the target in the inherited controller, listens for
 * its property changes, builds the rectangle and adds it to the panel's overlay tool. On each
 * change the listener detaches the canvas from painting, recomputes the rectangle from the
 * target's viewport and visible area, and reattaches it. init creates the panel, so it must run
 * before the other instance methods.
 */
package unnamed;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class DiagramOverviewView extends EmptyComponent implements CollaborationFactoryImpl  {

	private DiagramOverviewPanel panel;

    public void init()
    {
        panel = new DiagramOverviewPanel();
        DefaultConflictView conflictView = new DefaultConflictView(panel);
        controller.setContext(conflictView);
    }

    public CanvasView createModel()
    {
        return new DiagramViewWrapper(panel.getCanvas());
    }

    public CoordinateMapper getSelectionModel()
    {
        return panel.getViewport();
    }

    public FigureGroup getController()
    {
        return panel.getOverlayTool();
    }

    public DiagramOverviewView()
    {
        overviewFigure = null;
        listener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				CanvasPainter.detach(DiagramOverviewView.getModel(DiagramOverviewView.this).getCanvas());
				DiagramOverviewView.updateViewBounds(DiagramOverviewView.this);
				CanvasPainter.attach(DiagramOverviewView.getModel(DiagramOverviewView.this).getCanvas());
			}

        };
        background = DefaultGraphicsFactory.getInstance().fromColor(new Color(164, 255, 255));
    }

    private MapView getOverviewController()
    {
        return (MapView) controller;
    }

    public void detach()
    {
        panel.removeOverlayTool();
        panel.detachDiagram();
        MapView overviewController = getOverviewController();
        if(overviewController.getSelection() != null)
        {
            overviewController.getSelection().removeChangeListener(listener);
            overviewController.setSelection((DiagramEditorView) null);
        }
    }

    public void attach()
    {
        panel.updateView();
    }

    public void setTarget(DiagramEditorView target)
    {
        MapView overviewController = getOverviewController();
        // A previous target has its rectangle taken off the overlay and loses the listener before
        // it is replaced, so it no longer drives this view.
        if(overviewController.getSelection() != null)
        {
            removeView();
            overviewController.getSelection().removeChangeListener(listener);
        }
        overviewController.setSelection(target);
        panel.attachDiagram(target);
        overviewController.getSelection().addChangeListener(listener);
        // createView must run after the new selection is set, because updateViewBounds reads the
        // viewport and visible rect through it.
        createView();
        panel.getOverlayTool().getFirstChild().addChild(overviewFigure);
        attach();
    }

    public void removeView()
    {
        panel.getOverlayTool().getFirstChild().removeChild(overviewFigure);
    }

    public ContainerFigure getView()
    {
        return overviewFigure;
    }

    private void createView()
    {
        overviewFigure = new ContainerFigure();
        updateViewBounds();
        overviewFigure.setLineStyle(0);
        overviewFigure.setLineColor(background);
        overviewFigure.setFillColor(background);
        overviewFigure.setFillEnabled(true);
        CanvasPainter.attach(overviewFigure);
    }

    /**
     * Converts the editor's visible screen area into diagram coordinates: the origin is the offset
     * minus the screen origin over the scale, and the size is the visible size over the scale.
     * With offset (100, 50), screen origin (20, 10), scale 2 and a 400 by 300 visible area, the
     * rectangle lies at (90, 45) and is 200 by 150.
     */
    private void updateViewBounds()
    {
        DiagramViewWrapper canvas = (DiagramViewWrapper)getOverviewController().getSelection().getSelectionModel();
        CoordinateMapper xform = getOverviewController().getSelection().getViewport();
        double offsetX = xform.getOffsetX();
        double offsetY = xform.getOffsetY();
        double screenOriginX = xform.getScreenOriginX();
        double screenOriginY = xform.getScreenOriginY();
        double canvasWidth = canvas.getVisibleRect().getWidth();
        double canvasHeight = canvas.getVisibleRect().getHeight();
        double diaScale = xform.getScale();
        overviewFigure.setBounds(offsetX - (screenOriginX / diaScale),
        						offsetY - (screenOriginY / diaScale),
                                canvasWidth / diaScale,
                                canvasHeight / diaScale);
    }

    /**
     * After this, detach or setTarget would fail on the null panel until init runs again.
     */
    public void release()
    {
        panel = null;
        listener = null;
    }

    public void updateUI()
    {
        SwingUtilities.updateComponentTreeUI(component);
    }

    /**
     * Static accessors that let the anonymous listener reach the private panel and bounds update
     * of the enclosing view.
     */
    public static DiagramOverviewPanel getModel(DiagramOverviewView diagramoverviewview)
    {
        return diagramoverviewview.panel;
    }

    public static void updateViewBounds(DiagramOverviewView diagramoverviewview)
    {
        diagramoverviewview.updateViewBounds();
    }

    private ContainerFigure overviewFigure;
    private PropertyChangeListener listener;
    private Paint background;
}
