/*
 * Takes the extension points from the ExtensionPointPropertyView when it is the selected property
 * tab, and returns otherwise. Each one is wrapped by SimpleUmlUtil against the current project's
 * store and removed inside a single transaction. A bad transaction is logged, reported and rolled
 * back; any other exception during the removals is reported and rolled back too.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.ExtensionPointPropertyView;
import unnamed.MessageView;
import unnamed.PropertyTabPane;

/**
 * Deletes the extension points selected in the extension point panel, in one transaction.
 */
public class DeleteExtensionPointFromPropViewCommand extends BaseCommand {
    @Override
    public void execute() {
        try {
            EntityStore uds = AppContext.recentHistory.getCurrentProject().doc;
            PropertyTabPane aPropertyTabPane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
            Component cmp = aPropertyTabPane.getSelectedComponent();
            if (!(cmp instanceof ExtensionPointPropertyView)) {
                return;
            }
            ExtensionPointPropertyView extendPanel = (ExtensionPointPropertyView) cmp;
            Iterator iterator = null;
            // The view supplies the items; each is cast to UExtensionPoint in the loop, so any
            // other type fails the cast and the general catch rolls the transaction back.
            iterator = extendPanel.getSelectedItems();
            try {
                uds.startTransaction();
                // The store must be set on SimpleUmlUtil before getSimpleUml wraps the first
                // extension point.
                SimpleUmlUtil.setEntityStore(uds);
                while (iterator.hasNext()) {
                    UExtensionPoint extPoint = (UExtensionPoint) iterator.next();
                    SimpleUmlUtil.getSimpleUml(extPoint).remove();
                }
                uds.commitTransaction();
            } catch (BadTransactionException e) {
                ErrorReporter
                        .debugPrint("DeleteExtensionPointFromPropViewCommand#execute() : bad transaction");
                MessageView.reportException(e);
                uds.rollbackTransaction();
            } catch (Exception e) {
                // Catches what the bad-transaction branch does not, so no removal stays committed
                // after an unexpected failure inside the loop.
                MessageView.reportException(e);
                uds.rollbackTransaction();
            }
        } catch (Exception anyExcp) {
            // Reached only by failures before the transaction opens, which are reported without a
            // rollback.
            MessageView.reportException(anyExcp);
        }
    }
}
