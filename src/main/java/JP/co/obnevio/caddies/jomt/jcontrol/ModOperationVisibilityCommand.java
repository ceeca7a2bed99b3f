/*
 * Changes the visibility of one UML operation. Callers set the public operation and visibility
 * fields, then call execute. It fetches the current project's entity store, wraps the operation in
 * a SimpleOperation and sets the visibility inside a transaction. A null store or an unset field
 * makes execute return without changes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;

//----------------------------------------------------------------
/**
 * Command that changes the visibility of an operation.
 */
//----------------------------------------------------------------
public class ModOperationVisibilityCommand extends BaseCommand{

    //----------------------------------------------------------------
    /**
     * New visibility.
     */
    //----------------------------------------------------------------
    public UVisibilityKind visibility = null;

    //----------------------------------------------------------------
    /**
     * Operation to modify.
     */
    //----------------------------------------------------------------
    public UOperation operation = null;

    //================================================================
    /**
     * Applies the new visibility inside a transaction.
     */
    //================================================================
    public void execute(){
    	try{
	        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
	        // Without a current store there is nothing to open a transaction on, so the command
	        // does nothing.
	        if(doc == null) return;
	        if(operation == null || visibility == null){
	            return;        //incomplete command
	        }

	        try{
	        	doc.startTransaction();
                // The wrapper is built on the same store as the open transaction, so the change is
                // part of it.
                SimpleOperation simpleOperation = new SimpleOperation(doc, operation);
                simpleOperation.setVisibility(visibility);
                doc.commitTransaction();
	        }catch(BadTransactionException ex){
	            ErrorReporter.debugPrint("ModOperationVisibilityCommand#execute() : bad transaction");
	            MessageView.reportException(ex);
	        	// The rollback runs after the debug line and the report, so a failed commit leaves
	        	// the old visibility in place.
	        	doc.rollbackTransaction();
	            return;
	        }
    	}catch(Exception ee){
	        // Catches failures outside the transaction block, such as a missing current project,
	        // which are reported without rollback.
	        MessageView.reportException(ee);
	        return;
    	}
    }
}
