package unnamed;

/**
 * Property tabs of an organization: its businesses.
 */
public class OrganizationTabPane extends PropertyTabPane {
    public OrganizationTabPane() {
        // The only tab shows the organization's businesses.
        addEditorTab(new OrganizationPanel());
    }
}
