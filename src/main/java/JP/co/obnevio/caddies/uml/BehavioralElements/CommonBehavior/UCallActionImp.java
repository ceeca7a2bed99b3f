/*
 * Call action that references the operation it invokes. The operation is kept through setOperation
 * and through the Hashtable state round trip under its own key.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.Hashtable;

public class UCallActionImp extends UActionImp implements UCallAction {
	
    public static final long serialVersionUID = 2789230847793737324L;

    public UOperation getOperation() {
        return operation;
    }

    public void setOperation(UOperation aSetoperation) {
        operation = aSetoperation;
        setChanged();
    }

    public void storeState(Hashtable map) {
        super.storeState(map);
        
        if (operation != null) {
            map.put("o7", operation);
        }
    }

    /**
     * Marks the element changed before reading anything. The current operation is kept when the
     * map holds none, and the superclass state is restored last.
     */
    public void restoreState(Hashtable map) {
        setChanged();
        
        UOperation op = (UOperation)map.get("o7");
        if (op != null) {
            operation = op;
        }
    
        super.restoreState(map);
    }
}
