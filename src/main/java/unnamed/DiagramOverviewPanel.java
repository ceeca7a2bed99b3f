/*
 * Shows a whole diagram scaled down to fit its canvas. A resize of the canvas or a change event
 * from the attached diagram view runs updateView, which first recomputes the origin and scale of
 * the shared CoordinateMapper and then redraws the canvas layers. The diagram view is added as a
 * child of selectionTool, which is bound to that mapper through setCanvas. The optional overlay
 * group uses the same mapper and is placed beneath it.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

public class DiagramOverviewPanel
		extends JPanel
		implements DiagramContainer
	{
	private ViewCanvas canvas;

	private FigureGroup selectionTool;
	private FigureGroup overlayTool;

	private CoordinateMapper viewport;

	private DiagramViewElement diagramView;

	public Paint[] decorators;

	private ComponentAdapter resizeListener;

	public DiagramOverviewPanel()
		{
		// The field holds the same array object as FigureBase.fillColors, not a copy, and the
		// canvas receives that same reference.
		decorators = FigureBase.fillColors;

		resizeListener = new ComponentAdapter()
			{
			@Override
			public void componentResized(ComponentEvent event)
				{
				updateView();
				}
			};

		setLayout(new java.awt.BorderLayout());

		canvas = new ViewCanvas();
		canvas.setAccepting(false);

		// The listener is on the canvas, so the fit is recomputed from the canvas's own size
		// whenever layout resizes it.
		canvas.addComponentListener(resizeListener);
		canvas.setElements(decorators);

		viewport = new CoordinateMapper();
		selectionTool = new FigureGroup();
		selectionTool.setCanvas(viewport);
		selectionTool.setDrawable(false);
		selectionTool.setShowHandles(false);
		canvas.addLayer(selectionTool);

		add("Center", canvas);
		}

	public void attachDiagram(DiagramEditorView diagram)
		{
		// Detaching first keeps at most one diagram registered and in the group; a null argument
		// only detaches.
		detachDiagram();
		if (diagram != null)
			{
			diagramView = diagram.getDiagramElement().getViewElement();

			diagramView.addListener(this);
			selectionTool.addChild(diagramView);

			updateView();
			}
		}

	public void detachDiagram()
		{
		if (diagramView != null)
			{
			diagramView.removeListener(this);
			selectionTool.removeChild(diagramView);
			}
		}

	public FigureGroup getOverlayTool()
		{
		if (overlayTool == null)
			{
			overlayTool = new FigureGroup();
			overlayTool.addChild(new ExtensionPointFigure());
			// The overlay shares selectionTool's mapper so that it lines up with the diagram at
			// every zoom.
			overlayTool.setCanvas(selectionTool.getCanvas());
			// The view rectangle is filled, so it lies under the diagram, which shows through.
			canvas.layers.add(0, overlayTool);
			}
		return overlayTool;
		}

	public void removeOverlayTool()
		{
		canvas.removeLayer(overlayTool);
		overlayTool = null;
		}

	public ViewCanvas getCanvas()
		{
		return canvas;
		}

	public CoordinateMapper getViewport()
		{
		return viewport;
		}

	public void onChanged(ValueEvent event)
		{
		updateView();
		}

	public void updateView()
		{
		// The mapping must be updated before the redraw so that the layers paint with the new
		// origin and scale.
		updateZoom();
		canvas.disposeCanvas();
		canvas.redrawTransformed();
		if (!ResourceManager.isMacOs())
			{
			canvas.paintLayersOnly();
			}
		else
			{
			canvas.drawLayers();
			}
		canvas.repaint();
		}

	public void updateZoom()
		{
		// Without an attached view or a frame there is nothing to fit, so the mapper keeps its
		// last origin and scale.
		if (diagramView == null || !diagramView.hasFrame())
			{
			return;
			}

		double frameWidth = diagramView.getFrameWidth();
		double canvasWidth = canvas.getWidth();
		double frameHeight = diagramView.getFrameHeight();
		double canvasHeight = canvas.getHeight();
		// Example: a canvas of 400x300 and a frame of 800x400 at (100,50) give zoom min(0.5, 0.75)
		// = 0.5, originX = 100 - (0/2)/0.5 = 100 and originY = 50 - (100/2)/0.5 = -50, so the
		// frame is centred vertically.
		double zoom = fitScale(canvasWidth, canvasHeight, frameWidth, frameHeight);
		double originX = diagramView.getFrameX() -
			(((canvasWidth - (frameWidth * zoom)) / 2.0) / zoom);
		double originY = diagramView.getFrameY() -
			(((canvasHeight - (frameHeight * zoom)) / 2.0) / zoom);
		viewport.setOrigin(originX, originY);
		viewport.setScale(zoom);
		}

	private double fitScale(
		double width,
		double height,
		double frameWidth,
		double frameHeight)
		{
		// The smaller ratio is taken so that both width and height fit; the other axis is left
		// with spare room.
		return Math.min(width / frameWidth, height / frameHeight);
		}
	}
