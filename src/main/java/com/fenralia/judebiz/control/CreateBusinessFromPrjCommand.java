/*
 * Creates a Business element under an Organization inside a document transaction. The parent comes
 * from the parentElement field, or from the model editor's current model when the field is null;
 * anything that is not an Organization ends the command before a transaction starts. The new
 * Business is named from the project's packageNum counter, which is then advanced.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleBusiness;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.Organization;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * コンテキストメニューから各プロジェクトを作成するコマンド
 */
public class CreateBusinessFromPrjCommand extends BaseCommand {
    
    /**
     * Once set it is kept, so later attempts and later runs of execute reuse the same parent.
     */
    private UModelElement parentElement;

    /**
     * 各プロジェクトを作成するコマンド
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        
        int count = 100;
        // Up to 100 attempts. A semantics error rolls back and retries. Any other exception is
        // reported; one inside the transaction is also rolled back and ends the command.
        while(count-- > 0) {
            try {
                if(parentElement == null) {
                    parentElement = AppContext.modelEditorUtils.getCurrentModel();
                }
                if(parentElement == null || !(parentElement instanceof Organization)) {
                    return;
                }
                Organization organization = (Organization)parentElement;

                try {
                    doc.startTransaction();

                    SimpleBusiness simpleBusiness = new SimpleBusiness(doc);
                    Business business = simpleBusiness.createBusiness(organization);
                    // E.g. packageNum 7 names the business "business7" and leaves the counter at
                    // 8.
                    simpleBusiness.setName("business" + AppContext.recentHistory.getCurrentProject().packageNum);
                    AppContext.recentHistory.getCurrentProject().packageNum++;

                    organization.ensureWellFormed();
                    business.ensureWellFormed();

                    // The model editor is marked active only while the commit runs; the finally
                    // block clears the flag even if the commit throws.
                    AppContext.modelEditorUtils.setActive(true);

                    try {
                        doc.commitTransaction();
                    } finally {
                        AppContext.modelEditorUtils.setActive(false);
                    }

                } catch (UMLSemanticsException e) {
                    // retry
                    doc.rollbackTransaction();
                    continue;
                } catch (BadTransactionException e) {
                    MessageView.reportException(e);
                    doc.rollbackTransaction();
                    return;
                } catch (RuntimeException e) {
                    MessageView.reportException(e);
                    doc.rollbackTransaction();
                    return;
                }
                // Reached only after a successful commit, ending the retry loop.
                return;

            } catch (Exception e) {
                // Catches exceptions thrown outside the inner try, and checked exceptions that the
                // inner catches do not match; nothing is rolled back here and the loop goes on to
                // its next attempt.
                MessageView.reportException(e);
            }
        }
    }
}
