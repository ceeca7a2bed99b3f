/*
 * Works on the current project's entity store and returns early when that store is null.
 * useTransaction is not declared here and comes from BaseCommand, so whether a transaction is
 * opened depends on how the caller set up the command.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * Removes the classifier given by setTarget; the transaction is opened only when the useTransaction
 * flag is set.
 */
public class DeleteERDataTypeCommand extends BaseCommand {
    /**
     * Must be set through setTarget before execute; the cast below expects its wrapper to be a
     * SimpleClassifier, and a failed cast is reported through the last catch.
     */
    private UClassifier target = null;
    
    @Override
    public void execute() {
        EntityStore uds = AppContext.recentHistory.getCurrentProject().doc;
        if (uds == null) {
            return;
        }
        try {
            if (useTransaction) {
                uds.startTransaction();
            }
            SimpleUmlUtil.setEntityStore(uds);
            SimpleClassifier simpCls = (SimpleClassifier) SimpleUmlUtil
                    .getSimpleUml(target);
            simpCls.remove();
            if (useTransaction) {
                uds.commitTransaction();
            }
        } catch (UMLSemanticsException e) {
            uds.rollbackTransaction();
        } catch (BadTransactionException e) {
            MessageView.reportException(e);
            uds.rollbackTransaction();
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
    
    public void setTarget(UClassifier target) {
        this.target = target;
    }
}
