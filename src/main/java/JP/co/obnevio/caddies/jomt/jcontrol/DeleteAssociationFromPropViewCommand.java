/*
 * Deletes the associations listed by the association panel, but only when that panel is the
 * selected tab of the property view; any other tab makes the command a no-op. Every removal runs
 * in one transaction on the current project's entity store, and an exception during them is
 * reported and rolls the batch back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.AssociationTablePanel;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PropertyTabPane;

public class DeleteAssociationFromPropViewCommand extends BaseCommand {
    @Override
    public void execute() {
        try {
            EntityStore uds = AppContext.recentHistory.getCurrentProject().doc;
            PropertyTabPane aPropertyTabPane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
            Component cmp = aPropertyTabPane.getSelectedComponent();
            if (!(cmp instanceof AssociationTablePanel)) {
                return;
            }
            AssociationTablePanel associationPanel = (AssociationTablePanel) cmp;
            
            Iterator iterator = associationPanel.getAssociations();
            try {
                uds.startTransaction();
                // SimpleUmlUtil is pointed at this store before getSimpleUml wraps each
                // association.
                SimpleUmlUtil.setEntityStore(uds);
                UAssociation association = null;
                while (iterator.hasNext()) {
                    association = (UAssociation) iterator.next();
                    SimpleUmlUtil.getSimpleUml(association).remove();
                }
                uds.commitTransaction();
            } catch (Exception e) {
                MessageView.reportException(e);
                uds.rollbackTransaction();
            }
            
        } catch (Exception anyExcp) {
            // Failures before the transaction opens, such as looking up the property view, are
            // only reported.
            MessageView.reportException(anyExcp);
        }
    }
}
