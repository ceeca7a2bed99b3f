/*
 * Creates a new organization under the selected package or organization in one document
 * transaction, naming it from the project's package counter. execute takes the parent from
 * parentElement or, when that is unset, from the current model selection, and stops without change
 * if the parent is neither a package nor an organization. Parent and organization are validated
 * before commit, and the editor is flagged active only around the commit. The loop allows up to
 * 100 attempts: a semantic failure rolls back and tries again, while transaction or runtime
 * failures are reported, rolled back and end the command.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOrganization;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import com.fenralia.judebiz.model.Organization;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

public class CreateOrganizationFromPrjCommand extends BaseCommand {
	// Member fields
	private Organization organization;

	/**
	 * Once filled from the selection, the parent stays set for later attempts and later runs of
	 * execute.
	 */
	private UModelElement parentElement;


    /**
     * コマンド実行します。
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        // loop-- > 0 tests the values 100 down to 1, so the body runs at most 100 times.
        int loop = 100; // to escape infinite loop.
        while (loop-- > 0) {
            try {
                if (parentElement == null) {
                    // use the selected model element as parent model.
                    parentElement = AppContext.modelEditorUtils.getCurrentModel();
                }

                // A null or unsuitable parent ends the command before any transaction is opened.
                if (parentElement == null ||
                    !(parentElement instanceof UPackage || parentElement instanceof Organization)) {
                    break;
                }
                UNamespace parent = (UNamespace)parentElement;

                try {
                	doc.startTransaction();

                    // create Organization
                    SimpleOrganization simpleOrganization =
                        new SimpleOrganization(doc);
                    organization = simpleOrganization.createOrganization(parent);
                    // The name is organization followed by the counter before increment, e.g. 7
                    // gives organization7 and leaves 8; the risk and role commands advance the
                    // same counter.
                    String orgName = new StringBuffer().append("organization").append(AppContext.recentHistory.getCurrentProject().packageNum++).toString();
                    simpleOrganization.setName(orgName);

                    // Model validation
                    parent.ensureWellFormed();
                    // Both the parent and the new organization are checked before the commit, so a
                    // semantic error can still be rolled back.
                    organization.ensureWellFormed();

                    // The active flag is cleared in finally, so it is reset even if the commit
                    // throws.
                    AppContext.modelEditorUtils.setActive(true);
                    try {
                        doc.commitTransaction();
                    } finally {
                        AppContext.modelEditorUtils.setActive(false);
                    }
                    // A successful commit ends the loop.
                    break;
                } catch (UMLSemanticsException e) {
                    // when exception occurs, roll back and retry while the loop counter lasts.
                    doc.rollbackTransaction();
                } catch (BadTransactionException ex) {
                    // Transaction errors are reported, rolled back and not retried.
                    MessageView.reportException(ex);
                    doc.rollbackTransaction();
                    break;
                } catch (RuntimeException ex) {
                    // Any other runtime error is likewise reported, rolled back and not retried.
                    MessageView.reportException(ex);
                    doc.rollbackTransaction();
                    break;
                }
            } catch (Exception otherExcept) {
                // Other exceptions outside the transaction are reported and the loop runs again
                // until the counter runs out.
                MessageView.reportException(otherExcept);
            }
        }
    }
}
