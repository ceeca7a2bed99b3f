/*
 * Removes the parameters selected in the operation tab of the property view within one model
 * transaction; any other selected component leaves the model unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.OperationTab;

public class DeleteParameterFromPropViewCommand extends BaseCommand {

    @SuppressWarnings("unchecked")
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            Component comp =
                AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
            if (comp instanceof OperationTab) {
                Iterator ite = ((OperationTab) comp).getSelectedParameters();
                try {
                    doc.startTransaction();
                    // Binds the helper to this project's store before the loop removes each
                    // parameter through its simple-model wrapper.
                    SimpleUmlUtil.setEntityStore(doc);
                    while (ite.hasNext()) {
                        // Each item is cast to UParameter, so the tab's selection must hold
                        // parameters only.
                        UParameter param = (UParameter) ite.next();
                        SimpleUmlUtil.getSimpleUml(param).remove();
                    }
                    doc.commitTransaction();
                } catch (BadTransactionException e) {
                    // Only a bad transaction is rolled back; other exceptions are just reported by
                    // the outer handler.
                    MessageView.reportException(e);
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
