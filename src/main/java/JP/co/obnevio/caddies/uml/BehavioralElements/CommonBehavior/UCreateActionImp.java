/*
 * Create action that references the classifier it instantiates. The classifier is kept through
 * setInstantiation and through the Hashtable state round trip under its own key.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.Hashtable;

public class UCreateActionImp extends UActionImp implements UCreateAction {
	
    public static final long serialVersionUID = -8512909169034016596L;

    public UClassifier getInstantiation() {
        return instantiation;
    }

    public void setInstantiation(UClassifier aSetinstantiation) {
        instantiation = aSetinstantiation;
        setChanged();
    }
    
    public void storeState(Hashtable map) {
    	super.storeState(map);
        
        if (instantiation != null) {
            map.put("i10", instantiation);
        }
    }
    
    /**
     * The current classifier is kept when the map holds none, and the superclass state is restored
     * after it.
     */
    public void restoreState(Hashtable map) {
    	UClassifier cl = (UClassifier) map.get("i10");
    	if (cl != null) {
    		instantiation = cl;
    	}
    	
    	super.restoreState(map);
    }
}
