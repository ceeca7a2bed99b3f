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
        createRoleAction = new ToolAction("com.fenralia.judebiz.control.CreateRoleFromPropView");
        deleteRoleAction = new ToolAction("com.fenralia.judebiz.control.DeleteRoleFromPropView");
        openPropertyAction = new ToolAction("com.fenralia.judebiz.control.OpenRolePropertyView");
    }

    public ResourceBundle getResourceBundle() {
        return ResourceLoader.loadBundle("com.fenralia.judebiz.resource.BusinessRoleTable");
    }

    public String getTitle() {
        return getLocalizedString("business_role_table.label");
    }

    /**
     * Observes every role of the business and records it in roles. Each call adds the observer and
     * the list entries again.
     */
    public void registerRoleObservers() {
        for (int i = 0; i < ((Business) business).getRoles().size(); i++) {
            Role role = (Role) ((Business) business).getRoles().get(i);
            role.addObserver(roleObserver);
            roles.add(role);
        }

    }
}
