package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.fenralia.judebiz.model.Employee;
import com.fenralia.judebiz.model.Role;

/**
 * Role tab of an employee: the roles the employee holds, each opened from here.
 */
public class RolePanel extends RiskControllerBase {

    public void initActions() {
        // Only the open action is made, so only the open button is shown; createAction and
        // deleteAction stay null.
        openAction = new ToolAction("com.fenralia.judebiz.control.OpenRolePropertyView");
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.role.label");
    }

    /**
     * Observes every role of the employee and records it in elements.
     */
    public void loadElements() {
        // Each role is observed so that the next refresh or removeObserver can detach it.
        for (int i = 0; i < ((Employee) target).getRoles().size(); i++) {
            Role role = (Role) ((Employee) target).getRoles().get(i);
            role.addObserver(elementObserver);
            elements.add(role);
        }
    }

    /**
     * The role in the selected row, or null.
     */
    public UModelElement getElement() {
        return getSelectedElement();
    }
}
