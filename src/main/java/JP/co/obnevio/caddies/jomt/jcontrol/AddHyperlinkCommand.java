/*
 * Saves a Hyperlink that a caller supplies through setHyperlink, and does nothing when none has
 * been set. When the inherited useTransaction flag is on, the save runs inside a transaction on
 * the current project's entity store, which is committed on success and rolled back on failure.
 * finish runs only after a successful save.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.HyperlinkUtil;
import unnamed.MessageView;

public class AddHyperlinkCommand extends BaseCommand {

    private Hyperlink hyperlink;

    public AddHyperlinkCommand() {
    }

    /**
     * A UML semantics failure is rolled back without any message. A transaction failure is
     * reported and rolled back. Any other exception is only reported.
     */
    public void execute() {
        EntityStore entityStore = AppContext.recentHistory.getCurrentProject().doc;
        try {
            if (hyperlink != null){
                try {
                    if (useTransaction) {
                        entityStore.startTransaction();
                    }
                    addHyperlink();
                    if (useTransaction) {
                        entityStore.commitTransaction();
                    }
                    finish();
                } catch (UMLSemanticsException e) {
                    if (useTransaction) {
                        entityStore.rollbackTransaction();
                    }
                } catch (BadTransactionException e) {
                    MessageView.reportException(e);
                    if (useTransaction) {
                        entityStore.rollbackTransaction();
                    }
                }
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    // No follow-up work is needed after the hyperlink has been added.
    private void finish(){
    }


    public void addHyperlink() {
        HyperlinkUtil.saveHyperlink(hyperlink);
    }

    /**
     * Must be called before execute, or execute returns without effect.
     */
    public void setHyperlink(Hyperlink hyperlink) {
        this.hyperlink = hyperlink;
    }

}
