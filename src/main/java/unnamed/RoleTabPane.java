package unnamed;

/**
 * Property tabs of a role of edition B (BizModelPaneManager): its name and contents.
 */
public class RoleTabPane extends PropertyTabPane {
    public RoleTabPane() {
        // The only tab of a role: its name and contents.
        addEditorTab(new RoleBasePanel());
    }
}
