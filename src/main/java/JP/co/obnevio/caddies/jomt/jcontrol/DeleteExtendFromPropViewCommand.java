/*
 * Takes the extends from the ExtendTablePanel when it is the selected property tab, and returns
 * otherwise. Each extend is wrapped by SimpleUmlUtil against the current project's store and
 * removed inside a single transaction. A bad transaction is logged, reported and rolled back; any
 * other exception during the removals is rolled back and then reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.ExtendTablePanel;
import unnamed.MessageView;
import unnamed.PropertyTabPane;

/**
 * Deletes the extend relationships selected in the extend panel, in one transaction.
 */
public class DeleteExtendFromPropViewCommand extends BaseCommand {
    @Override
    public void execute() {
        try {
            EntityStore uds = AppContext.recentHistory.getCurrentProject().doc;
            PropertyTabPane aPropertyTabPane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
            Component cmp = aPropertyTabPane.getSelectedComponent();
            if (!(cmp instanceof ExtendTablePanel)) {
                return;
            }
            ExtendTablePanel extendPanel = (ExtendTablePanel) cmp;
            Iterator iterator = null;
            iterator = extendPanel.getSelectedExtends();
            try {
                uds.startTransaction();
                // The store is set on SimpleUmlUtil before any extend is wrapped.
                SimpleUmlUtil.setEntityStore(uds);
                while (iterator.hasNext()) {
                    // An element that is not a UExtend fails this cast, and the general catch
                    // below rolls back the whole batch.
                    UExtend extend = (UExtend) iterator.next();
                    SimpleUmlUtil.getSimpleUml(extend).remove();
                }
                uds.commitTransaction();
            } catch (BadTransactionException e) {
                ErrorReporter
                        .debugPrint("DeleteExtendFromPropViewCommand#execute() : bad transaction");
                MessageView.reportException(e);
                uds.rollbackTransaction();
            } catch (Exception e) {
                // Here rollback comes before the report, the opposite order to the bad-transaction
                // path.
                uds.rollbackTransaction();
                MessageView.reportException(e);
            }
        } catch (Exception anyExcp) {
            // Covers failures before the transaction opens, such as the property view lookup, and
            // only reports them.
            MessageView.reportException(anyExcp);
        }
    }
}
