package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * Actions of the main window and the binders that enable and disable them.
 * <p>
 * The actions are created from the groups listed under "managementview.actions" (see
 * ActionRegistry.getActions) and registered under their action strings. Each binder reads the
 * bindings listed under "managementview.binding.&lt;source&gt;" (see ActionRegistry.bindActions).
 * The actions of the group "managementview.actions.diagram" are enabled only while a diagram
 * editor is attached.
 */
public class ActionFactory extends ActionRegistry {

    private ConfigProperties resources;

    /** 登録されたメニューバーとツールバー */
    private List bars = new ArrayList();

    /**
     * @param resources アクションと結合の定義
     */
    public ActionFactory(ConfigProperties resources) {
        this.resources = resources;
        // Actions are put in the order the groups list them. A later action with the same name
        // replaces the earlier one in the map.
        actionMap = new HashMap();
        ToolAction[] actions = getActions(resources, "managementview.actions");
        for (int i = 0; i < actions.length; i++) {
            actionMap.put(actions[i].getName(), actions[i]);
        }
    }

    public ActionBinderGroup createProjectListener(Project project) {
        return createBinder(project, "project");
    }

    public ActionBinderGroup createViewListener(ViewManager viewManager) {
        return createBinder(viewManager, "view");
    }

    public ActionBinderGroup createUndoBinder(UndoManager undoManager) {
        return createBinder(undoManager, "undo");
    }

    public ActionBinderGroup createRecentListener(RecentHistory history) {
        return createBinder(history, "recent");
    }

    public ActionBinderGroup createLoginListener(LoginState state) {
        return createBinder(state, "login");
    }

    public ActionBinderGroup createDiagramListener(DiagramEditorView editor) {
        return createBinder(editor, "diagram");
    }

    /**
     * Enables the diagram actions for an editor and disables them for null.
     */
    public void attachDiagram(DiagramEditorView editor) {
        setAllEnabled(loadActions(resources, "managementview.actions.diagram"), editor != null);
    }

    /**
     * Registers a menu bar or tool bar whose buttons refresh updates.
     */
    public void register(JComponent bar) {
        // Bars are never removed. A bar registered twice is also refreshed twice.
        bars.add(bar);
    }

    /**
     * Brings the enabled state of every button and menu item of the registered bars in line with
     * its action.
     */
    public void refresh() {
        for (int i = 0; i < bars.size(); i++) {
            refreshButtons((Container) bars.get(i));
        }
    }

    private void refreshButtons(Container container) {
        // A JMenu keeps its items in its popup menu, not among its own components, so they are
        // read through getMenuComponents.
        Component[] components = container instanceof JMenu
                ? ((JMenu) container).getMenuComponents()
                : container.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) components[i];
                // A button without an action keeps the enabled state it already has.
                if (button.getAction() != null) {
                    button.setEnabled(button.getAction().isEnabled());
                }
            }
            // Every Swing button is also a Container, so submenus are walked recursively. A
            // JMenu's own enabled state is set before its items.
            if (components[i] instanceof Container) {
                refreshButtons((Container) components[i]);
            }
        }
    }

    private ActionBinderGroup createBinder(Object target, String source) {
        // For example, the source "undo" reads the bindings listed under
        // "managementview.binding.undo". Every call returns a new group.
        return bindActions(resources, target, new ActionBinderGroup(),
                "managementview.binding." + source);
    }
}
