/*
 * Deletes constraints from the model in one transaction on the current project's store. The
 * constraints come from the public constraintIterator field when a caller set it before execute,
 * and otherwise from the connector view selected in the property tabs. An empty or null source
 * returns before any transaction is opened.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ConnectorPropViewBase;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PropertyTabPane;

public class DeleteConstraintFromPropViewCommand extends BaseCommand {
    public DeleteConstraintFromPropViewCommand() {}
    
    /**
     * When set beforehand, execute removes these constraints instead of reading the property view;
     * the loop drains it, so a second execute with the same iterator finds nothing and returns
     * early.
     */
    public Iterator constraintIterator = null;
    
    public UModelElement element = null;
    
    @Override
    public void execute() {
        try {
            EntityStore uds = AppContext.recentHistory.getCurrentProject().doc;
            if (constraintIterator == null) {
                constraintIterator = getConstraintIterator();
            }
            // Checking hasNext here keeps an empty selection from opening and committing an empty
            // transaction.
            if (constraintIterator == null || !constraintIterator.hasNext()) {
                return;
            }
            try {
                uds.startTransaction();
                SimpleUmlUtil.setEntityStore(uds);
                while (constraintIterator.hasNext()) {
                    UConstraint constraint = (UConstraint) constraintIterator.next();
                    SimpleUmlUtil.getSimpleUml(constraint).remove();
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
     * Reads the constraints from the selected tab of the property view.
     */
    public Iterator getConstraintIterator() {
        PropertyTabPane aPropertyTabPane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
        // The cast fails unless a ConnectorPropViewBase is selected; the ClassCastException is then
        // reported by execute's outer catch.
        ConnectorPropViewBase constraintView = (ConnectorPropViewBase) aPropertyTabPane
                .getSelectedComponent();
        return constraintView.getConstraints();
    }
}
