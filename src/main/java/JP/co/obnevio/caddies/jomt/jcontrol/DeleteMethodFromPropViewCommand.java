/*
 * Removes the operations selected in the property view's operation panel or constraint panel
 * within one model transaction; other selected components are ignored.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ConstraintPanel;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.OperationPanel;

public class DeleteMethodFromPropViewCommand extends BaseCommand {

    @SuppressWarnings("unchecked")
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            Component comp =
                AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
            // Both panels expose their selection through getSelectedOperations, so the same loop
            // below handles either source.
            if (comp instanceof OperationPanel
                    || comp instanceof ConstraintPanel) {
                Iterator iterator = null;
                if (comp instanceof OperationPanel) {
                    iterator =
                        ((OperationPanel) comp).getSelectedOperations();
                }
                if (comp instanceof ConstraintPanel) {
                    iterator =
                        ((ConstraintPanel) comp).getSelectedOperations();
                }
                try {
                    // An empty selection still starts and commits a transaction with no changes.
                    doc.startTransaction();
                    SimpleUmlUtil.setEntityStore(doc);
                    while (iterator.hasNext()) {
                        // Each item is cast to UOperation, so the panels must list only
                        // operations; each one is removed through its simple-model wrapper, bound
                        // to this project's store.
                        UOperation operation = (UOperation) iterator.next();
                        SimpleUmlUtil.getSimpleUml(operation).remove();
                    }
                    doc.commitTransaction();
                } catch (BadTransactionException e) {
                    // Only a bad transaction is rolled back; any other exception reaches the outer
                    // handler and is only reported.
                    MessageView.reportException(e);
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
