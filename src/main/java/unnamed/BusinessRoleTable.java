package unnamed;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Role;

import java.util.ResourceBundle;

/**
 * Role table for a business, bound to role actions and the BusinessRoleTable resource bundle by
 * class name.
 */
public class BusinessRoleTable extends RiskControllerBase {

    public void initActions() {
        createAction = new ToolAction("com.fenralia.judebiz.control.CreateRoleFromPropView");
        deleteAction = new ToolAction("com.fenralia.judebiz.control.DeleteRoleFromPropView");
        openAction = new ToolAction("com.fenralia.judebiz.control.OpenRolePropertyView");
    }

    public ResourceBundle getResourceBundle() {
        return ResourceLoader.loadBundle("com.fenralia.judebiz.resource.BusinessRoleTable");
    }

    public String getTitle() {
        return getLocalizedString("business_role_table.label");
    }

    /**
     * Observes every role of the business and records it in elements. Each call adds the observer
     * and the list entries again.
     */
    public void loadElements() {
        for (int i = 0; i < ((Business) target).getRoles().size(); i++) {
            Role role = (Role) ((Business) target).getRoles().get(i);
            role.addObserver(elementObserver);
            elements.add(role);
        }

    }

    /**
     * The role in the selected row, or null.
     */
    public Role getRole() {
        return (Role) getSelectedElement();
    }
}
