package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.beans.PropertyChangeListener;
import java.util.HashMap;

/**
 * Actions of a diagram editor and the binders that enable and disable them.
 * <p>
 * The actions are created from the groups listed under "diagramview.actions" (see
 * ActionRegistry.getActions) and registered under their action strings. Each binder reads the
 * bindings listed under "diagramview.binding.&lt;source&gt;" (see ActionRegistry.bindActions).
 * The actions of the group "diagramview.actions.diagram" are enabled only while a diagram is
 * bound.
 */
public class DescriptionModel extends ActionRegistry {

    private ConfigProperties resources;

    /**
     * Reads the actions and bindings from the diagram editor resources.
     */
    public DescriptionModel() {
        this.resources = ResourceManager.getDiagramEditorMessages();
        // The map is replaced, not cleared. When two actions share a name, the later one wins.
        actionMap = new HashMap();
        ToolAction[] actions = getActions(resources, "diagramview.actions");
        for (int i = 0; i < actions.length; i++) {
            actionMap.put(actions[i].getName(), actions[i]);
        }
    }

    public ActionBinderGroup createProjectListener(Project project) {
        return createBinder(project, "project");
    }

    public ActionBinderGroup createWorkspaceListener(PresentationContainer container) {
        return createBinder(container, "workspace");
    }

    public ActionBinderGroup createEditorListener(PasteBuffer pasteBuffer) {
        return createBinder(pasteBuffer, "editor");
    }

    /**
     * ActionBinderGroup is returned here as a PropertyChangeListener, so it must keep implementing
     * that interface.
     */
    public PropertyChangeListener createReadOnlyListener(DiagramEditorView editor) {
        return createBinder(editor, "readonly");
    }

    public PropertyChangeListener createEditableListener(DiagramEditorView editor) {
        return createBinder(editor, "editable");
    }

    /**
     * Enables the diagram actions for a diagram and disables them for null.
     */
    public void bindDiagram(UDiagram diagram) {
        // The group is loaded from the resources again on each call. A null diagram disables every
        // action in it.
        setAllEnabled(loadActions(resources, "diagramview.actions.diagram"), diagram != null);
    }

    private ActionBinderGroup createBinder(Object target, String source) {
        // Each call makes a new group. For "project", the bindings come from
        // "diagramview.binding.project".
        return bindActions(resources, target, new ActionBinderGroup(),
                "diagramview.binding." + source);
    }
}
