/*
 * Removes one raised exception from the operation shown in the property view, using the row
 * selected in the exceptions panel as its index. It does nothing unless that panel is the selected
 * tab, a row is selected and the shown element is an operation. Both the operation and the removed
 * classifier are marked modified and the classifier's context link to the operation is dropped,
 * all in one transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.awt.Component;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ExceptionsPanel;
import unnamed.MessageView;
import unnamed.PropertyTabPane;

public class DeleteExceptionFromPropViewCommand extends BaseCommand {
    public DeleteExceptionFromPropViewCommand() {}
    
    @Override
    public void execute() {
        try {
            EntityStore uds = AppContext.recentHistory.getCurrentProject().doc;
            PropertyTabPane aPropertyTabPane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
            Component component = aPropertyTabPane.getSelectedComponent();
            if (!(component instanceof ExceptionsPanel)) {
                return;
            }
            ExceptionsPanel view = (ExceptionsPanel) component;
            int idx = view.getSelectedRow();
            // A row of -1 means nothing is selected and ends the command before a transaction
            // starts.
            if (idx == -1) {
                return;
            }
            UModelElement element = aPropertyTabPane.getModelElement();
            if (element instanceof UOperation) {
                UOperation operation = (UOperation) element;
                try {
                    uds.startTransaction();
                    // Both ends of the link are marked modified: the operation before the removal,
                    // the returned classifier right after.
                    EntityStore.markActiveModified(operation);
                    // The row index is used as the position, so row 2 removes the third raised
                    // signal; the returned classifier then has this operation removed from its
                    // context, so neither side still refers to the other.
                    UClassifier classifier = operation.removeRaisedSignal(idx);
                    EntityStore.markActiveModified(classifier);
                    classifier.removeContext(operation);
                    
                    uds.commitTransaction();
                } catch (BadTransactionException exp) {
                    MessageView.reportException(exp);
                    uds.rollbackTransaction();
                }
            }
        } catch (Exception anyExcp) {
            MessageView.reportException(anyExcp);
        }
    }
}
