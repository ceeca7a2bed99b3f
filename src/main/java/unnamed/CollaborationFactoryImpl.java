package unnamed;

/**
 * Presenter of the map window (MapView): a canvas view with its coordinate mapper and figure
 * group, and the rectangle that shows the attached editor's visible area.
 */
public abstract interface CollaborationFactoryImpl extends ProjectEventListener {
	public abstract void init();

	public abstract CanvasView createModel();

	public abstract CoordinateMapper getSelectionModel();

	public abstract FigureGroup getController();

	public abstract void detach();

	public abstract void attach();

	public abstract void setTarget(DiagramEditorView target);

	public abstract void removeView();

	public abstract ContainerFigure getView();

	public abstract void release();

	public abstract void updateUI();
}
