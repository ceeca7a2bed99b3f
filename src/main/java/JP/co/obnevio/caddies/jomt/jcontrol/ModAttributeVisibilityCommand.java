/*
 * Changes the visibility of one UML attribute. Callers set the public attribute and visibility
 * fields, then call execute. It reads the current project's entity store, wraps the attribute in a
 * SimpleAttribute and sets the visibility inside a transaction on that store. A null store or an
 * unset field makes execute return without touching the model.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;

/**
 * Command that changes the visibility of an attribute.
 */
public class ModAttributeVisibilityCommand extends BaseCommand{

    //----------------------------------------------------------------
    /**
     * New visibility.
     */
    //----------------------------------------------------------------
    public UVisibilityKind visibility = null;

    //----------------------------------------------------------------
    /**
     * Attribute to modify.
     */
    //----------------------------------------------------------------
    public UAttribute attribute = null;

    //================================================================
    /**
     * Applies the new visibility inside a transaction.
     */
    //================================================================
    public void execute(){
    	try{
	        // The store comes from the current project at execute time, not when the command is
	        // built, so the command acts on whichever project is current when it runs.
	        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
	        if(doc == null) return;
	        if(attribute == null || visibility == null){
	            return;        //incomplete command
	        }

	        try{
				doc.startTransaction();
                // The wrapper is bound to the same store that holds the open transaction, so the
                // visibility change falls within it.
                SimpleAttribute simpleAttrbt = new SimpleAttribute(doc, attribute);
                simpleAttrbt.setVisibility(visibility);
                doc.commitTransaction();
	        }catch(BadTransactionException ex){
	            ErrorReporter.debugPrint("ModAttributeVisibilityCommand#execute() : bad transaction");
	            MessageView.reportException(ex);
	        	// Rollback follows the report, so a failed commit leaves the model as it was
	        	// before startTransaction.
	        	doc.rollbackTransaction();
	            return;
	        }
    	}catch(Exception ee){
	        // Catches failures outside the transaction block, such as a missing current project;
	        // these are only reported, with no rollback.
	        MessageView.reportException(ee);
	        return;
    	}
    }
}
