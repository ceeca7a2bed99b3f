/*
 * Removes, in one transaction, the usage dependencies that link the port shown in the property
 * panel to the interfaces selected in that panel's list. execute reads the port and the selected
 * list, opens a transaction on the current project's entity store, and passes both to
 * removeUsagesFromPort, which deletes each matching dependency through its SimpleUML wrapper. A
 * BadTransactionException rolls the transaction back, and any other exception is only reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ListSelectionComponent;
import unnamed.MessageView;
import unnamed.PropertyTabPane;
import unnamed.StereotypeUtils;

/**
 * プロパティパネルのリストで選択されている要求のインターフェースを削除します。
 *
 */
public class DeleteRequiredInterfaceFromPropViewCommand extends BaseCommand {

    @Override
    public void execute() {
        UPort port = null;
        List list = null;
        try {
            port = getSelectedPort();
            if (port == null) {
                return;
            }
            list = getSelectedList();
            if (list == null || list.isEmpty()) {
                return;
            }
            // Returning before this point means no transaction is ever opened when there is no
            // port or no selected item.
            EntityStore es = AppContext.recentHistory.getCurrentProject().doc;
            try {
                es.startTransaction();
                // The store is registered with SimpleUmlUtil before any wrapper is requested, so
                // the removals below are made in this store.
                SimpleUmlUtil.setEntityStore(es);
                removeUsagesFromPort(port, list);
                es.commitTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                es.rollbackTransaction();
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        }
    }

    private void removeUsagesFromPort(UPort port, List list) {
        // Copying the client dependencies to an array first lets remove() change the port's
        // collection without disturbing this loop.
        Object[] dependencies = port.getClientDependencys().toArray();
        for (int i = 0; i < dependencies.length; i++) {
            UDependency dep = (UDependency) dependencies[i];
            // Only the first supplier of each dependency is compared against the selected list,
            // using the list's contains.
            if (isUsage(dep) && list.contains(dep.getSupplier().get(0))) {
                SimpleUmlUtil.getSimpleUml(dep).remove();
            }
        }
    }

    public boolean isUsage(UDependency dep) {
        // A dependency counts only if it is a UUsage and StereotypeUtils also reports the use
        // stereotype on it.
        return dep instanceof UUsage && StereotypeUtils.isUseStereotype(dep);
    }

    /**
     * プロパティ パネルに表示されているポートを取得します。
     * @return プロパティ パネルに表示されているポート
     */
    public UPort getSelectedPort() {
        PropertyTabPane pane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
        // Any other model in the panel gives null, and execute then does nothing.
        if (pane.getModel() instanceof UPort) {
            return (UPort) pane.getModel();
        } else {
            return null;
        }
    }

    /**
     * プロパティ パネルで選択されている要求のインターフェースを取得します。
     * @return 選択されている要求のインターフェース
     */
    public List getSelectedList() {
        PropertyTabPane pane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
        ListSelectionComponent panel =
                (ListSelectionComponent) pane.getSelectedComponent();
        // The selected tab is cast to ListSelectionComponent, and its items are the interfaces
        // whose usages get removed.
        return panel.getItems();
    }
}
