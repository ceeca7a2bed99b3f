/*
 * Deletes the stereotype definition selected in the property panel from the "jude.profiles"
 * profile. The constructor captures the selected component and its definition when the command is
 * created, so execute acts on that definition even if the selection changes later. Inside one
 * transaction execute removes the definition, notifies its observers, stores the profile manager
 * into the entity store, and marks and notifies the current model. It then records a history
 * entry, and a BadTransactionException rolls everything back.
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
import unnamed.StereotypeSelectionComponent;
import unnamed.ElementUtil;

/**
 * 定義されたステレオタイプを削除するコマンドクラス
 */
public class DeleteStereotypeDefinitionCommand extends BaseCommand {

    private StereotypeSelectionComponent selectedComponent;
    private StereotypeDefinition stereotypeDefinition;

    /**
     * コンストラクタです。
     */
    public DeleteStereotypeDefinitionCommand() {
        // The selected component is cast to StereotypeSelectionComponent, so constructing this
        // command with another tab selected throws ClassCastException.
        selectedComponent =
            (StereotypeSelectionComponent)AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
        stereotypeDefinition = selectedComponent.getStereotypeDefinition();
    }

    @Override
    public void execute() {
        try {
            EntityStore es = AppContext.recentHistory.getCurrentProject().doc;
            // With no definition there is nothing to remove, and no transaction is started.
            if(stereotypeDefinition == null){
                return;
            }
            try {
                es.startTransaction();
                UMLProfileManager.instance().getProfile("jude.profiles").removeStereotypeDefinition(
                        stereotypeDefinition);
                stereotypeDefinition.notifyObservers();
                // The profile manager is written into the store inside the transaction, so the
                // removal is committed or rolled back with the rest.
                UMLProfileManager.instance().store(es);
                ElementUtil.getCurrentModel().setChanged();
                ElementUtil.getCurrentModel().notifyObservers();
                // The history entry for the current model is added with the value 1 before the
                // commit.
                ModifyHistoryManager.getManager().addHistory(
                        ElementUtil.getCurrentModel(), 1);
                es.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                es.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

}
