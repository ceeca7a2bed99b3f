/*
 * Adds a role to the business shown in the property view's business-role tab, in one document
 * transaction, naming it from the project's package counter. findSelectedBusiness closes the
 * active diagram editor before it reads the property view's current tab. Creation, validation and
 * commit share one catch, so any failure there is reported and rolled back.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRole;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Role;

import unnamed.PropertyPanel;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.BusinessRoleTable;

public class CreateRoleFromPropViewCommand extends  BaseCommand {
    /**
     * Set by each execute from findSelectedBusiness; once non-null it is returned unchanged on
     * later runs.
     */
    private Business business;

    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        try {
            business = findSelectedBusiness();

            if (business != null) {
                try {
                    doc.startTransaction();

                    // create Role
                    SimpleRole simpleRole = new SimpleRole(doc);
                    Role role = simpleRole.createRole(business);
                    // The name is role followed by the counter before increment, e.g. 4 gives
                    // role4 and leaves 5.
                    String roleName = new StringBuffer().append("role").append(AppContext.recentHistory.getCurrentProject().packageNum++).toString();
                    simpleRole.setName(roleName);

                    // Model validation
                    business.ensureWellFormed();
                    // Business and role are checked before the commit, so a semantic error is
                    // rolled back by the catch below.
                    role.ensureWellFormed();

                    // Any exception raised inside the transaction is reported and rolled back.
                    doc.commitTransaction();
                } catch (Exception ex) {
                    // Catches every exception, checked or not, so nothing thrown inside the
                    // transaction reaches the outer handler.
                    MessageView.reportException(ex);
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception otherExcept) {
            MessageView.reportException(otherExcept);
        }
    }

    private Business findSelectedBusiness() {
        if (business != null) {
            return business;
        }

        DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
        if (view != null) {
            // The active diagram editor is closed before the property view is read.
            view.onClose();
        }

        PropertyPanel panel = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
        // Only the business-role tab yields a business; any other tab gives null and execute does
        // nothing.
        if (panel instanceof BusinessRoleTable) {
            return (Business)panel.getModelElement();
        }
        return null;
    }
}
