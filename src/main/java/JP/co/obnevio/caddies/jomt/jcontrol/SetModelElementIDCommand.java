/*
 * Stores an alias string as the "alias" tagged value of the model element shown in the last graph
 * window's property tabs. execute stops early when the alias, store, tab pane or element is
 * missing, when the element is not in the store, or when the tag already holds the same text.
 * Otherwise, inside one transaction, it updates the existing tag or creates a new one.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorPanel;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PropertyTabPane;

/**
 * モデル要素のIDを設定するコマンド。
 */
public class SetModelElementIDCommand extends BaseCommand {
    private String alias = null;

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void execute() {
    	EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        DiagramEditorPanel panel = AppContext.sessionManager.getLastGraphWindow();
        // A missing alias or store ends the command before anything is read from the panel.
        if (alias == null || doc == null) {
            return;
        }
        
        PropertyTabPane tabPane = panel.getModelHandle().getPresentation();
        if (tabPane == null) return;
        UModelElement model = tabPane.getModelElement();
        
        // A missing element, or one that is not in the store, stops the command here.
        if (model == null || !doc.containsEntity(model)) {
            return;
        }
        
        SimpleModelElement sme = new SimpleModelElement(doc, model);
        UTaggedValue tag = sme.getTaggedValue("alias");
        // An unchanged value, e.g. tag "A1" with alias "A1", returns without a transaction or
        // modified mark.
        if (tag != null && tag.getValue().getBody().equals(alias)) {
			return;
		}
        try {
            doc.startTransaction();
            // Only the update path marks the model modified explicitly; the create path attaches a
            // new tag to the model and sets its key and value.
            if (tag != null) {
                EntityStore.markActiveModified(model);
                SimpleTaggedValue stv = new SimpleTaggedValue(doc, tag);
                stv.setValue(alias);
            } else {
                SimpleTaggedValue stv = new SimpleTaggedValue(doc);
                stv.createTaggedValue(model);
                stv.setTag("alias");
                stv.setValue(alias);
            }
            doc.commitTransaction();
        } catch (BadTransactionException e) {
        	MessageView.reportException(e);
            doc.rollbackTransaction();
        } finally {
        }
	}
}
