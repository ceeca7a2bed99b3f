/*
 * Switches whether package presentations show their name inside the body, all in one transaction.
 * execute takes the injected presentations or, failing that, those of the active editor, and skips
 * any that are not packages. It then either forces a given value or flips each package's own
 * current value. A transaction failure is reported and rolled back, and any other exception is
 * only reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

public class SetPackageNameInBodyCommand extends BaseCommand {
    /**
     * Targets. When null, they are filled from the active editor and kept for later runs.
     */
    public IUPresentation[] presentations = null;
    /**
     * The value forced onto every package when replaceValue is true.
     */
    public boolean withinBodyNameValue = true;
    /**
     * When false, each package is toggled on its own. For example, packages showing true and false
     * become false and true.
     */
    public boolean replaceValue = false;

    public void execute() {
        final EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        try {
            if (presentations == null) {
                DiagramEditorView r = AppContext.sessionManager.getActiveDiagramEditor();
                if (r != null) {
                    presentations = r .getPresentations();
                }
            }
            if (presentations == null || presentations.length == 0) {
                return;
            }
            
            // A non-package presentation inside the selection is passed over rather than failing
            // the transaction.
            try {
                doc.startTransaction();
                for (int i = 0; i < presentations.length; i++) {
                    if (presentations[i] instanceof IPackagePresentation) {
                        IPackagePresentation p = (IPackagePresentation) presentations[i];
                        boolean current = p.isWithinBodyName();
                        if (replaceValue) {
                            // The setter is called only when the value actually differs.
                            if (current != withinBodyNameValue) {
                                p.setWithinBodyName(withinBodyNameValue);
                            }
                        } else {
                            p.setWithinBodyName(!current);
                        }
                    }
                }
                doc.commitTransaction();
            } catch (BadTransactionException exception) {
                MessageView.reportException(exception);
                doc.rollbackTransaction();
            }
        } catch (Exception exception) {
            MessageView.reportException(exception);
        }
    }
}
