/*
 * Deletes the generalizations selected in the property view. execute collects the selected items
 * from either of the two generalization panel kinds; any other panel gives an empty set.
 * removeGeneralizations then removes each UGeneralization through its Simple UML wrapper inside
 * one transaction and ignores items of other types, so an empty set only opens and commits an
 * empty transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.GeneralizationPropPanel;
import unnamed.MessageView;
import unnamed.GeneralizationPanel;

public class DeleteGeneralizationFromPropViewCommand extends BaseCommand {

    public void execute() {
        // Gathered before the try, so a failure while reading the property view is not reported by
        // the catch below.
        Set removedGenerelizations = getSelectedGeneralizations();
        try {
            removeGeneralizations(removedGenerelizations);
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    public void removeGeneralizations(Set removedGenerelizations) {
        // Uses the current project's store with no null check; callers may pass any set, and items
        // that are not UGeneralization are skipped.
        EntityStore ehandle = AppContext.recentHistory.getCurrentProject().doc;
        try {
            ehandle.startTransaction();
            // Must follow startTransaction so the Simple UML wrappers write to this store.
            SimpleUmlUtil.setEntityStore(ehandle);
            Iterator it = removedGenerelizations.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof UGeneralization) {
                    SimpleUmlUtil.getSimpleUml((UGeneralization) obj).remove();
                }
            }
            // All removals are committed together, so either every generalization goes or, on
            // BadTransactionException, the rollback below restores them all.
            ehandle.commitTransaction();
        } catch (BadTransactionException e) {
            ErrorReporter.debugPrint("DeleteFromModelCommand#execute() : bad transaction");
            MessageView.reportException(e);
            ehandle.rollbackTransaction();
        }
    }

    private Set getSelectedGeneralizations() {
        // The selected component of the property view decides which panel kind supplies the items.
        Component o = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
        Set generalizations = new HashSet();
        if (!(o instanceof GeneralizationPropPanel) && !(o instanceof GeneralizationPanel)) {
            return generalizations;
        }
        Iterator ite = null;
        if (o instanceof GeneralizationPropPanel) {
            ite = ((GeneralizationPropPanel) o).getSelectedItems();
        } else if (o instanceof GeneralizationPanel) {
            ite = ((GeneralizationPanel) o).getSelectedIterator();
        } else {
            return generalizations;
        }
        // A set drops an item that the panel's iterator returns more than once.
        while (ite.hasNext()) {
            generalizations.add(ite.next());
        }
        return generalizations;
    }
}
