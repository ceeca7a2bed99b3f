/*
 * Adds a constraint named "constraint" to a model element inside one document transaction. execute
 * asks the subclass's findTarget for the target only when the public target field is still null.
 * It then creates the constraint between startTransaction and commitTransaction and calls
 * onConstraintCreated only after a successful commit. A semantics error rolls back and shows its
 * message; a transaction error is reported, rolled back and ends the loop.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConstraint;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

public abstract class CreateConstraintCommand extends BaseCommand {

    /**
     * Can be set before execute. When it is null, findTarget fills it, and if that also yields
     * null, execute returns without touching the document.
     */
    public UModelElement target;
    public void execute() {
        EntityStore doc = AppContext.sessionManager.getCurrentProject().doc;
        try {
            boolean again = false;
            do {
                again = false;
                if (target == null) {
                    target = findTarget();
                }
                if (target != null) {
                    try {
                        doc.startTransaction();
                        UConstraint newConstraint =
                            createConstraint(doc, target);
                        doc.commitTransaction();
                        // The hook runs after the commit, so it sees the constraint as part of the
                        // document, and it is skipped whenever creation or commit fails.
                        onConstraintCreated(newConstraint);
                    } catch (UMLSemanticsException ume) {
                        // the model rejected the constraint: roll back and show it. A retry
                        // would meet the same target and name and fail the same way.
                        doc.rollbackTransaction();
                        MessageView.showError("uml", ume.getMessage());
                    } catch (BadTransactionException bte) {
                        MessageView.reportException(bte);
                        doc.rollbackTransaction();
                        break;
                    }
                } else {
                    break;
                }
            } while (again);
        } catch (Exception ex) {
            // Catches anything else, such as a failure to reach the current project; no rollback
            // happens at this level.
            MessageView.reportException(ex);
        }
    }

    public abstract UModelElement findTarget();

    /**
     * Must run inside an open transaction; the name is set through the same SimpleConstraint
     * wrapper that created the constraint.
     */
    public UConstraint createConstraint(
        EntityStore doc1,
        UModelElement target1) {
        SimpleConstraint constraint = new SimpleConstraint(doc1);
        UConstraint newConstraint =
            constraint.createConstraint(target1);
        constraint.setName( "constraint");
        return newConstraint;
    }

    /**
     * The default does nothing; subclasses override it to react to the new constraint.
     */
    public void onConstraintCreated(UConstraint constraint) {
    }

}
