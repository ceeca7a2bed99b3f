/*
 * Renames one UML model element. Callers set the public element and name fields, then call
 * execute. It fetches the current project's entity store, registers it with SimpleUmlUtil and sets
 * the name through the element's SimpleUml wrapper inside a transaction. A null store or an unset
 * field makes execute return without changes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

//----------------------------------------------------------------
/**
 * Command that renames a model element.
 */
//----------------------------------------------------------------
public class ModNameCommand extends BaseCommand{
    public UModelElement element = null;
    public String name = null;

    //================================================================
    /**
     * Sets the new name inside a transaction.
     */
    //================================================================
    public void execute(){
    	try{
	        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
	        // The store is passed to SimpleUmlUtil before getSimpleUml is called, so the wrapper
	        // works on this project's store.
	        SimpleUmlUtil.setEntityStore(doc);
	        if(doc == null) return;
	        if(element == null || name == null){
	            return;        //incomplete command
	        }
	        try{
				doc.startTransaction();
                SimpleUmlUtil.getSimpleUml(element).setName(name);
                doc.commitTransaction();
            }catch(BadTransactionException ex){
                MessageView.reportException(ex);
            	// The rollback runs after the report, so a failed commit leaves the old name in
            	// place.
            	doc.rollbackTransaction();
                return;
            }
    	}catch(Exception ee){
	        MessageView.reportException(ee);
	        return;
    	}
    }
}
