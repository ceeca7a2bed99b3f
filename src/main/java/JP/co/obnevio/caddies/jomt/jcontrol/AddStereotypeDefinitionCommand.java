/*
 * Adds a new, empty stereotype definition to the jude.profiles profile and stores the profile
 * manager's state in the current project's entity store, inside one transaction. After storing, it
 * marks the current model changed, notifies its observers and adds a modify-history entry. A
 * transaction failure is reported and rolled back, and other failures are only reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ElementUtil;

public class AddStereotypeDefinitionCommand extends BaseCommand {

    public void execute() {
        try {
            EntityStore entityStore = AppContext.recentHistory.getCurrentProject().doc;
            try {
                entityStore.startTransaction();
                StereotypeDefinition sd = new StereotypeDefinition();
                UMLProfileManager.instance().getProfile("jude.profiles").addStereotypeDefinition(sd);
                UMLProfileManager.instance().store(entityStore);

                ElementUtil.getCurrentModel().setChanged();
                ElementUtil.getCurrentModel().notifyObservers();
                ModifyHistoryManager.getManager().addHistory(
                    ElementUtil.getCurrentModel(), 1);
                entityStore.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                entityStore.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

}
