/*
 * Creates a Business under an Organization taken from the property view, in one transaction with a
 * single attempt. The name uses the project's packageNum counter, e.g. 7 gives "business7" and the
 * counter becomes 8. Any exception inside the transaction is reported and rolled back; the outer
 * catch reports failures from the lookup or from the rollback itself.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleBusiness;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Organization;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.OrganizationPanel;
import unnamed.PropertyPanel;

/**
 * モデルエクスプローラまたはプロパティビューから各プロジェクトを作成するコマンド
 */
public class CreateBusinessFromPropViewCommand extends BaseCommand {
    
    /**
     * Cached: once an organization is found, each later execute reuses it without reading the
     * property view again.
     */
    private Organization organization;

    /**
     * {@inheritDoc}
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        
        try {
            organization = findOrganization();
            if(organization == null) {
                return;
            }

            try {
                doc.startTransaction();

                SimpleBusiness simpleBusiness = new SimpleBusiness(doc);
                Business business = simpleBusiness.createBusiness(organization);
                simpleBusiness.setName("business" + AppContext.recentHistory.getCurrentProject().packageNum);
                AppContext.recentHistory.getCurrentProject().packageNum++;

                organization.ensureWellFormed();
                business.ensureWellFormed();

                doc.commitTransaction();

            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
                return;
            } catch (Exception e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
                return;
            }

        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
    
    /**
     * プロパティパネルから組織を見つける
     *
     * @return 見つけたオーガナイゼーションを返す
     */
    private Organization findOrganization() {
        if(organization != null) {
            return organization;
        }

        // On a cache miss the active diagram editor, if any, gets onClose before the current
        // property tab is read, even when that tab turns out not to be an organization panel.
        DiagramEditorView activeEditor =
            AppContext.sessionManager.getActiveDiagramEditor();
        if (activeEditor != null) {
            activeEditor.onClose();
        }

        PropertyPanel panel = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
        // Only an OrganizationPanel yields a result; any other tab gives null and execute does
        // nothing.
        if(panel instanceof OrganizationPanel) {
            return (Organization) panel.getModelElement();
        } else {
            return null;
        }
    }
}
