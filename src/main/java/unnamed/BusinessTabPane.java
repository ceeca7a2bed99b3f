package unnamed;

/**
 * Property tabs of a business: its roles.
 */
public class BusinessTabPane extends PropertyTabPane {
    public BusinessTabPane() {
        // The roles table is the only editor tab this pane adds.
        addEditorTab(new BusinessRoleTable());
    }
}
