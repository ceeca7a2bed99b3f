/*
 * Removes attributes listed by whichever attribute view is selected in the property tabs, inside
 * one transaction on the current project's store. getAttributeIterator chooses the source and is
 * overridden by subclasses for other panels; execute does nothing when it returns null.
 * Foreign-key ER attributes are skipped with a message while the others are still removed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.AttributeListView;
import unnamed.AttributePanel;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PropertyTabPane;

public class DeleteAttributeFromPropViewCommand extends BaseCommand {
    public DeleteAttributeFromPropViewCommand() {}
    
    @Override
    public void execute() {
        try {
            EntityStore uds = AppContext.recentHistory.getCurrentProject().doc;
            Iterator iterator = getAttributeIterator();
            if (iterator == null) {
                return;
            }
            try {
                uds.startTransaction();
                SimpleUmlUtil.setEntityStore(uds);
                while (iterator.hasNext()) {
                    UAttribute attribute = (UAttribute) iterator.next();
                    // A foreign key is never removed: the user sees the forbid message and the
                    // loop moves on, so with three attributes where only the second is a foreign
                    // key, the first and third are removed and the transaction still commits.
                    if (attribute instanceof ERAttribute
                            && ((ERAttribute) attribute).isForeignKey()) {
                        MessageView.showQuestion("er",
                                "forbid_er_fk_delete.message");
                        continue;
                    }
                    SimpleUmlUtil.getSimpleUml(attribute).remove();
                }
                uds.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                uds.rollbackTransaction();
            }
        } catch (Exception anyExcp) {
            MessageView.reportException(anyExcp);
        }
    }
    
    /**
     * Returns the attributes of an AttributePanel or an AttributeListView when either is the
     * selected tab, and null for any other component, which execute treats as nothing to delete.
     */
    public Iterator getAttributeIterator() {
        PropertyTabPane aPropertyTabPane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
        Component cmp = aPropertyTabPane.getSelectedComponent();
        if (cmp instanceof AttributePanel) {
            AttributePanel attributePanel = (AttributePanel) cmp;
            return attributePanel.getAttributes();
        }
        if (cmp instanceof AttributeListView) {
            AttributeListView attributeListView = (AttributeListView) cmp;
            return attributeListView.getAttributes();
        }
        return null;
    }
}
