package unnamed;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Organization;

/**
 * Business tab of an organization: its businesses, which are created, deleted and opened from
 * here.
 */
public class OrganizationPanel extends BusinessPropertyPanel {

    public void initActions() {
        // These commands are named by their fully qualified class names, unlike the short names
        // the operation tabs use.
        createAction = new ToolAction("com.fenralia.judebiz.control.CreateBusinessFromPropView");
        deleteAction = new ToolAction("com.fenralia.judebiz.control.DeleteBusinessFromPropView");
        openAction = new ToolAction("com.fenralia.judebiz.control.OpenBusinessPropertyView");
    }

    public String getTitle() {
        return getLocalizedString("organization_business_table.label");
    }

    /**
     * Observes every business of the organization and records it in elements.
     */
    public void loadElements() {
        // This appends to elements without clearing it, in the order getBusinesses returns.
        for (int i = 0; i < ((Organization) target).getBusinesses().size(); i++) {
            Business business = (Business) ((Organization) target).getBusinesses().get(i);
            business.addObserver(elementObserver);
            elements.add(business);
        }
    }
}
