/*
 * Removes the usages selected in the property view's realization table or usage table within one
 * model transaction; other selected components are ignored.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.RealizationTablePanel;
import unnamed.UsageTablePanel;

public class DeleteRealizationFromPropViewCommand extends BaseCommand {

    @SuppressWarnings("unchecked")
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            Component comp =
                AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
            if (comp instanceof RealizationTablePanel
                    || comp instanceof UsageTablePanel) {
                Iterator iterator = null;
                // Both tables report their selection through getSelectedUsages; the realization
                // table is checked first.
                if (comp instanceof RealizationTablePanel) {
                    iterator =
                        ((RealizationTablePanel) comp).getSelectedUsages();
                } else if (comp instanceof UsageTablePanel) {
                    iterator =
                        ((UsageTablePanel) comp).getSelectedUsages();
                }
                try {
                    doc.startTransaction();
                    SimpleUmlUtil.setEntityStore(doc);
                    // The null check ends the loop at once when no iterator was obtained, so the
                    // transaction still commits with no changes.
                    while (iterator != null && iterator.hasNext()) {
                        // Each item is cast to UUsage and removed through its simple-model
                        // wrapper, bound to this project's store.
                        UUsage usage = (UUsage) iterator.next();
                        SimpleUmlUtil.getSimpleUml(usage).remove();
                    }
                    doc.commitTransaction();
                } catch (BadTransactionException e) {
                    // A bad transaction is logged, reported and rolled back; other exceptions are
                    // only reported by the outer handler.
                    ErrorReporter.debugPrint("DeleteRealizationFromPropViewCommand#execute() : bad transaction");
                    MessageView.reportException(e);
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
