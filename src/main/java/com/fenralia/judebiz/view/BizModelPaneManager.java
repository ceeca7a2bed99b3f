package com.fenralia.judebiz.view;

import JP.co.obnevio.caddies.jomt.jview.ModelPaneManager;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Organization;
import com.fenralia.judebiz.model.Role;

/**
 * Property panes of edition B (jude.property_view_manager in its resources): an organization shows
 * its businesses, a business its roles, a role its name and contents; every other element gets the
 * base panes.
 */
public class BizModelPaneManager extends ModelPaneManager {

    /**
     * The three pane classes are loaded on the first request and then cached in static fields that
     * every instance of this manager shares.
     */
    public static Class organizationPaneClass;

    public static Class businessPaneClass;

    public static Class rolePaneClass;

    public Class getPaneClass(UModelElement element) {
        if (element instanceof Organization) {
            if (organizationPaneClass == null) {
                // The null check and the load are not synchronized, so two threads may each load
                // the class; the last assignment stays.
                organizationPaneClass = loadClassOrFail("unnamed.OrganizationTabPane");
            }
            return organizationPaneClass;
        } else if (element instanceof Business) {
            if (businessPaneClass == null) {
                businessPaneClass = loadClassOrFail("unnamed.BusinessTabPane");
            }
            return businessPaneClass;
        } else if (element instanceof Role) {
            if (rolePaneClass == null) {
                rolePaneClass = loadClassOrFail("unnamed.RoleTabPane");
            }
            return rolePaneClass;
        }
        // An element that is none of the three types gets the panes of the base manager.
        return super.getPaneClass(element);
    }
}
