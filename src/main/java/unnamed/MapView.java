/*
 * Diagram component that hands all map work to the controller from createController, cast back to
 * CollaborationFactoryImpl. An active flag gates the map. onActivate sets the flag and points the
 * map at the current diagram editor. onDeactivate clears the flag and detaches the map.
 * applySelection ignores targets while the view is inactive. cleanup tears the view down in a
 * fixed order, ending by releasing the controller and dropping the selection.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.MapMoveMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MapResizeMode;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

public class MapView extends DiagramComponentBase {

    public MapView(Project project) {

        // Relies on controller already being set when the constructor body runs.
        getMapController().init();

        // Move and resize modes are installed as this view's listeners.
        setListeners(new KeyListenerBase[]{new MapMoveMode(this),
                new MapResizeMode(this)});
    }

    public CanvasView getEditor() {
        return getMapController().createModel();
    }

    public CoordinateMapper getPalette() {
        return getMapController().getSelectionModel();
    }

    public FigureGroup getViewer() {
        return getMapController().getController();
    }

    public DiagramEditorView getSelection() {
        return selection;
    }

    public boolean isMouseOperationEnabled() {
        return AppContext.viewPreferences
                .getBooleanWithDefault("basic.map.mouse_operation");
    }

    public void resetMap() {
        getMapController().detach();
    }

    public void clearMap() {
        getMapController().removeView();
    }

    public void applySelection(DiagramEditorView newSelection) {
        // A null, unchanged or inactive selection leaves the map untouched; this method never
        // stores newSelection, which changes only through setSelection.
        if (newSelection == null || newSelection == selection || !active) {
            return;
        }
        getMapController().setTarget(newSelection);
    }

    public void cleanup() {
        super.cleanup();
        // Deactivated before detaching, so any later applySelection call is ignored.
        setActive(false);
        detach();
        clearListeners();
        resetMap();
        getMapController().release();
        selection = null;
    }

    public void updateLookAndFeel() {
        getMapController().updateUI();
    }

    public void updateMap() {
        getMapController().attach();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean flag) {
        active = flag;
    }

    public BoxFigure getSelectionHandler() {
        return getMapController().getView().frame;
    }

    private CollaborationFactoryImpl getMapController() {
        // Assumes the object created by createController is a CollaborationFactoryImpl.
        return (CollaborationFactoryImpl) controller;
    }

    public void setSelection(DiagramEditorView selection) {
        this.selection = selection;
    }

    public ProjectEventListener createController() {
        return AppContext.elementFactory.createCollaborationFactory();
    }

    public String getLabel() {
        return translate("projectview.view.map.label");
    }

    public String getTooltip() {
        return translate("projectview.view.map.tooltip");
    }

    private String translate(String key) {
        return ResourceManager.getInstance().getString(key);
    }

    public void onActivate() {
        super.onActivate();
        setActive(true);
        // The map follows whichever diagram editor is active when the view is shown.
        applySelection(AppContext.sessionManager.getActiveDiagramEditor());
    }

    public void onDeactivate() {
        // Only an active view resets the map, so repeated deactivation does nothing extra.
        if (isActive()) {
            setActive(false);
            resetMap();
        }
        super.onDeactivate();
    }

    private boolean active = false;

    private DiagramEditorView selection = null;
}
