package unnamed;

/**
 * A canvas view with its coordinate mapper and figure group, attachable to an editor.
 */
public abstract interface CollaborationFactoryImpl extends ProjectEventListener {
	public abstract void initialize();

	public abstract CanvasView getCanvasView();

	public abstract CoordinateMapper getCoordinateMapper();

	public abstract void refreshCanvas();

	public abstract FigureGroup getFigureGroup();

	public abstract void disposeView();

	public abstract void attachEditor(DiagramEditor3 editor);

	public abstract BoxFigure getBoxFigure();

	public abstract void updateView();

	public abstract void repaintAll();
}
