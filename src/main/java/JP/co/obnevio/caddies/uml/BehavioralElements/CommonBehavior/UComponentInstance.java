/*
 * Instance of a component that tracks a list of resident instances and one node instance.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import java.util.List;

public interface UComponentInstance extends UInstance {

    List getAllResidents();
    
    void addResident(UInstance resident);
    
    void removeResident(UInstance resident);
    
    void removeAllResidents();
    
    UNodeInstance getNodeInstance();

    public void setNodeInstance(UNodeInstance nodeInstance);

}
