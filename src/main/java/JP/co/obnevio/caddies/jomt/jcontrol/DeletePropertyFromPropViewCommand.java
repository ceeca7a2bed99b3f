/*
 * Deletes the properties selected in the property tab within one model transaction. Association
 * ends take their whole association with them, and ports are removed directly.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PropertyTab;

/**
 * プロパティの削除コマンド。
 * 
 */
public class DeletePropertyFromPropViewCommand extends BaseCommand {

    /* (非 Javadoc)
     * @see unnamed.BaseCommand#execute()
     */
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            Iterator selectedItems = getSelectedProperties();
            // getSelectedProperties returns null when the selected component is not a property
            // tab, and the command then stops before opening a transaction.
            if (selectedItems == null) {
                return;
            }
            try {
                doc.startTransaction();
                SimpleUmlUtil.setEntityStore(doc);
                while (selectedItems.hasNext()) {
                    UProperty prop = (UProperty) selectedItems.next();
                    // An association end is not removed by itself; the association it belongs to
                    // is removed instead.
                    if (prop instanceof UAssociationEnd) {
                        UAssociationEnd assoEnd = (UAssociationEnd) prop;
                        SimpleUmlUtil.getSimpleUml(assoEnd.getAssociation()).remove();
                    } else if (prop instanceof UPort) {
                        SimpleUmlUtil.getSimpleUml((UPort) prop).remove();
                    }
                }
                doc.commitTransaction();
            } catch (BadTransactionException e) {
                // Only a bad transaction is rolled back; other exceptions are only reported by the
                // outer handler.
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
    
    /**
     * プロパティタブから選択されたプロパティを取得する。
     * @return 選択されたプロパティ。プロパティタブが選択されていない場合は null
     */
    public Iterator getSelectedProperties() {
        // Reads the current selection on each call, so the result reflects the tab shown at that
        // moment.
        Component comp =
            AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
        if (comp instanceof PropertyTab) {
            return ((PropertyTab) comp).getSelectedItems();
        }
        return null;
    }

}
