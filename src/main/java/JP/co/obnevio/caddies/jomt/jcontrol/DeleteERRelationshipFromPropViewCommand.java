/*
 * Deletes the relationships listed by the ER relationship panel when it is the selected property
 * tab, and does nothing otherwise. All removals run in one transaction on the current project's
 * store, and any exception during them is reported and rolls the whole batch back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ERRelationshipPanel;
import unnamed.MessageView;
import unnamed.PropertyTabPane;

public class DeleteERRelationshipFromPropViewCommand extends BaseCommand {
    @Override
    public void execute() {
        try {
            EntityStore uds = AppContext.recentHistory.getCurrentProject().doc;
            PropertyTabPane aPropertyTabPane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
            Component cmp = aPropertyTabPane.getSelectedComponent();
            if (!(cmp instanceof ERRelationshipPanel)) {
                return;
            }
            ERRelationshipPanel relationshipPanel = (ERRelationshipPanel) cmp;
            
            Iterator iterator = relationshipPanel.getRelationships();
            try {
                uds.startTransaction();
                // The store is handed to SimpleUmlUtil before getSimpleUml wraps each
                // relationship.
                SimpleUmlUtil.setEntityStore(uds);
                URelationship relation = null;
                while (iterator.hasNext()) {
                    relation = (URelationship) iterator.next();
                    SimpleUmlUtil.getSimpleUml(relation).remove();
                }
                uds.commitTransaction();
            } catch (Exception e) {
                MessageView.reportException(e);
                uds.rollbackTransaction();
            }
            
        } catch (Exception anyExcp) {
            // Only failures before the transaction opens, such as the property view lookup, end up
            // here and are reported without rollback.
            MessageView.reportException(anyExcp);
        }
    }
}
