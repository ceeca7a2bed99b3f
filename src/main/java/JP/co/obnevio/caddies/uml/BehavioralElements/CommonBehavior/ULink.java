/*
 * Contract for a link between instances. It covers the association it belongs to, an owning
 * instance, and an ordered list of link ends that can be read whole or by index.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

public interface ULink extends UModelElement {
    void setAssociation(UAssociation aSetassociation);
    
    UAssociation getAssociation();
    
    void setOwner(UInstance aSetowner);
    
    UInstance getOwner();
    
    List getConnections();
    
    ULinkEnd getConnection(int i);
    
    void addConnection(ULinkEnd connection);
    
    void removeConnection(ULinkEnd connection);
    
    void removeAllConnections();
}
