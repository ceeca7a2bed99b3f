/*
 * Deletes the business shown in the property view's business panel through its simple wrapper, in
 * one document transaction. findSelectedBusiness closes the active diagram editor, then reads the
 * property view's current tab; any other tab leaves nothing to delete.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleBusiness;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import com.fenralia.judebiz.model.Business;

import unnamed.PropertyPanel;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.BusinessPropertyPanel;

public class DeleteBusinessFromPropViewCommand extends BaseCommand {
    /**
     * Overwritten on every execute, since findSelectedBusiness never returns the stored value.
     */
    private Business business;

    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        try {
            business = findSelectedBusiness();

            if (business != null) {
                try {
                    doc.startTransaction();
                    ((SimpleBusiness) SimpleUmlUtil.getSimpleUml(business)).remove();
                    doc.commitTransaction();
                } catch (BadTransactionException ex) {
                    MessageView.reportException(ex);
                    // BadTransactionException and runtime exceptions are rolled back here.
                    doc.rollbackTransaction();
                } catch (RuntimeException ex) {
                    MessageView.reportException(ex);
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception otherExcept) {
            // Errors outside the transaction, such as while finding the selection, are reported
            // with nothing to roll back.
            MessageView.reportException(otherExcept);
        }
    }

    private Business findSelectedBusiness() {
        DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
        // The active diagram editor is closed before the property view is read.
        if (view != null) {
            view.onClose();
        }

        PropertyPanel panel = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
        if (panel instanceof BusinessPropertyPanel) {
            // The business comes from the panel's target, not from getModelElement as in the other
            // property-view commands.
            return (Business) ((BusinessPropertyPanel) panel).getTarget();
        }
        return null;
    }
}
