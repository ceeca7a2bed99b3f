package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * Employee tab of the project model: the project's employees, created and deleted from here.
 */
public class EmployeePanel extends ModelElementPanel {

    public void initActions() {
        // Commands are named by their full class name.
        createAction = new ToolAction("com.fenralia.judebiz.control.CreateEmployeeFromPropView");
        deleteAction = new ToolAction("com.fenralia.judebiz.control.DeleteEmployeeFromPropView");
    }

    public String getTitle() {
        return getLocalizedString("project_employee_table.label");
    }

    /**
     * The employee in the selected row, or null.
     */
    public UModelElement getEmployee() {
        // Returns null when no row is selected.
        return getSelectedElement();
    }
}
