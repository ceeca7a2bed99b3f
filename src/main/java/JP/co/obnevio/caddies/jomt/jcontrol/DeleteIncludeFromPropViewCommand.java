/*
 * Removes every include relationship listed by the property view's include panel, all within one
 * model transaction; when another component is selected, nothing happens.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.IncludePropView;
import unnamed.MessageView;

public class DeleteIncludeFromPropViewCommand extends BaseCommand {
    
    @SuppressWarnings("unchecked")
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            Component comp =
                AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
            if (comp instanceof IncludePropView) {
                Iterator ite = null;
                ite = ((IncludePropView) comp).getIncludes();
                try {
                    doc.startTransaction();
                    // Binds the helper to this project's store before the remove calls in the loop
                    // use it.
                    SimpleUmlUtil.setEntityStore(doc);
                    while (ite.hasNext()) {
                        // Each item from the panel is cast to UInclude, so the panel must list
                        // only includes.
                        UInclude incl = (UInclude) ite.next();
                        SimpleUmlUtil.getSimpleUml(incl).remove();
                    }
                    doc.commitTransaction();
                } catch (BadTransactionException e) {
                    ErrorReporter.debugPrint("DeleteIncludeFromPropViewCommand#execute() : bad transaction");
                    MessageView.reportException(e);
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
