/*
 * Attaches a risk control matrix named RiskControlMatrix to a business in one document
 * transaction. execute takes the business from the target field or, when that is unset, from the
 * current model selection. It ends without change when the target is not a business, or with an
 * error message when the business already has a matrix. Business and matrix are validated before
 * commit, with the editor flagged active only during the commit; up to 100 attempts are made,
 * semantic failures retrying and transaction or runtime failures ending the command after
 * rollback.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRiskControlMatrix;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.RiskControlMatrix;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

public class CreateRiskControlMatrixFromPrjCommand extends BaseCommand {
    // Member fields
    private UModelElement target;

    /**
     * コマンド実行します。
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        int loop = 100; // to escape infinite loop.
        while (loop-- > 0) {
            try {
                // A target found once stays in the field and is reused by later attempts and later
                // runs.
                if (target == null) {
                    // use the selected model element as target.
                    target = AppContext.modelEditorUtils.getCurrentModel();
                }

                // Anything but a business, null included, ends the command before any transaction
                // is opened.
                if (target == null ||
                    !(target instanceof Business)) {
                    break;
                }
                Business business = (Business)target;
                // This command never adds a second matrix: an existing one ends it with an error
                // and no retry.
                if (business.getRiskControlMatrix() != null) {
                    MessageView.showError("app", "already_has_rcm.message");
                    break;
                }

                try {
                    doc.startTransaction();

                    // create RiskControlMatrix
                    SimpleRiskControlMatrix simpleRiskControlMatrix =
                        new SimpleRiskControlMatrix(doc);
                    RiskControlMatrix rcm = simpleRiskControlMatrix.createRiskControlMatrix(business);
                    // Every matrix made here gets the same fixed name; no counter is used, unlike
                    // the other create commands.
                    simpleRiskControlMatrix.setName("RiskControlMatrix");

                    // Model validation
                    business.ensureWellFormed();
                    // Validating both before the commit lets a semantic error be rolled back and
                    // retried.
                    rcm.ensureWellFormed();

                    AppContext.modelEditorUtils.setActive(true);
                    try {
                        doc.commitTransaction();
                    } finally {
                        // Cleared in finally so the flag is reset even when the commit throws.
                        AppContext.modelEditorUtils.setActive(false);
                    }
                    break;
                } catch (UMLSemanticsException e) {
                    // when exception occurs, roll back and retry while the loop counter lasts.
                    doc.rollbackTransaction();
                } catch (BadTransactionException ex) {
                    // Transaction errors end the loop after rollback instead of retrying.
                    MessageView.reportException(ex);
                    doc.rollbackTransaction();
                    break;
                } catch (RuntimeException ex) {
                    // Runtime errors end the loop after rollback instead of retrying.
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
