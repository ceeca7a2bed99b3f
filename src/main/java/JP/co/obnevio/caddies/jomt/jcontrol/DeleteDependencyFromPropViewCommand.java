/*
 * Deletes the dependencies selected in the property view, taking them from a dependency property
 * panel or a dependency view, whichever is the selected tab. Removal runs in one transaction on
 * the current project's store. A bad transaction is logged, reported and rolled back; other
 * exceptions are only reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DependencyPropertyPanel;
import unnamed.DependencyView;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.PropertyTabPane;

public class DeleteDependencyFromPropViewCommand extends BaseCommand {
    @Override
    public void execute() {
        try {
            EntityStore uds = AppContext.recentHistory.getCurrentProject().doc;
            PropertyTabPane aPropertyTabPane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
            Component cmp = aPropertyTabPane.getSelectedComponent();
            // Any other selected component makes the command a no-op.
            if (!(cmp instanceof DependencyPropertyPanel)
                    && !(cmp instanceof DependencyView)) {
                return;
            }
            // After the type check one branch always runs, so iterator stays null only if the
            // chosen getter returns null.
            Iterator iterator = null;
            if (cmp instanceof DependencyPropertyPanel) {
                DependencyPropertyPanel dependencyPropertyPanel = (DependencyPropertyPanel) cmp;
                iterator = dependencyPropertyPanel.getSelectedDependencies();
            } else if (cmp instanceof DependencyView) {
                DependencyView dependencyView = (DependencyView) cmp;
                iterator = dependencyView.getSelectedDependencies();
            }
            try {
                uds.startTransaction();
                SimpleUmlUtil.setEntityStore(uds);
                // With a null iterator the loop is skipped and an empty transaction is committed.
                while (iterator != null && iterator.hasNext()) {
                    UDependency extend = (UDependency) iterator.next();
                    SimpleUmlUtil.getSimpleUml(extend).remove();
                }
                uds.commitTransaction();
            } catch (BadTransactionException e) {
                // The debug line names class and method so the log shows where the transaction
                // failed, before the user-facing report.
                ErrorReporter
                        .debugPrint("DeleteDependencyFromPropViewCommand#execute() : bad transaction");
                MessageView.reportException(e);
                uds.rollbackTransaction();
            }
        } catch (Exception anyExcp) {
            MessageView.reportException(anyExcp);
        }
    }
}
