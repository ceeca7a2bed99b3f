/*
 * Wraps a simple state and stores its roles as client dependencies whose supplier is a Role. A
 * state can be created alone, with a name, or inside a composite state. getParameters exposes the
 * roles under "biz4" and uses the placeholder "<<Unspecified>>" when there are none. setParameters
 * removes that placeholder, deletes every existing role dependency, and creates one new dependency
 * per listed role.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.fenralia.judebiz.model.Role;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleSimpleState extends SimpleState {
    /**
     * Set only through setElement. The role helpers dereference it.
     */
    private USimpleState uSimpleState;



    public SimpleSimpleState() {
    }

    public SimpleSimpleState(EntityStore aEntityStore) {
        super(aEntityStore);
    }

    public SimpleSimpleState(EntityStore aEntityStore, USimpleState aUSimpleState) {
        super(aEntityStore);
        setElement(aUSimpleState);
    }

    public USimpleState createSimpleState() {
        USimpleStateImp simpleState = new USimpleStateImp();
        entityStore.addEntity(simpleState);
        setElement(simpleState);
        return simpleState;
    }
    public USimpleState createSimpleState(UCompositeState aCompositeState) {
        USimpleStateImp simpleState = new USimpleStateImp();
        entityStore.addEntity(simpleState);
        setElement(simpleState);
        // The container is set before the null check. The new state is added as a subvertex only
        // when a composite is given.
        setContainer(aCompositeState);
        if (aCompositeState != null) {
            SimpleCompositeState simpleCompo =
                    new SimpleCompositeState(entityStore, aCompositeState);
            simpleCompo.addSubvertex(simpleState);
        }
        return simpleState;
    }

    public USimpleState createSimpleState(String aName) {
        USimpleState simpleState =  createSimpleState();
        // The name is set after creation because setName acts on the current element.
        setName(aName);
        return simpleState;
    }

    public void setElement(UElement aElem) {
        if (aElem instanceof USimpleState) {
            uSimpleState = (USimpleState) aElem;
        }
        super.setElement(aElem);
    }


    public void remove() {
        super.remove();
    }

    public void validate() {
        super.validate();
    }

// #region param

    public java.util.Map getParameters() {
        Map map = super.getParameters();
        // Role一覧を設定
        List roles = getRoles();
        if(roles.isEmpty()) {
            // With no roles, the value becomes ["<<Unspecified>>"], so the list is never empty.
            // setParameters removes that entry again.
            roles.add(0, "<<Unspecified>>");
        }
        map.put("biz4", roles);


        return map;
    }

    public void setParameters(java.util.Map aMap) {

        // Example: ["<<Unspecified>>", roleA] becomes [roleA], which removes all old role links
        // and creates one to roleA. Only the first placeholder is removed, and the caller's list
        // is changed in place.
        List roles = (List) aMap.get("biz4");
        if(roles != null){
            if(roles.contains("<<Unspecified>>")){
                roles.remove("<<Unspecified>>");
            }
            clearRoles();
            setRoles(roles);
        }
        super.setParameters(aMap);
    }

    private List getRoles(){
        List retValue = new ArrayList();
        Iterator ite = uSimpleState.getClientDependencys().iterator();
        while(ite.hasNext()){
            Object obj = ite.next();
            if(!(obj instanceof UDependency)){
                continue;
            }
            // Each dependency's Simple wrapper is cast to SimpleDependency so its supplier can be
            // read. Entries that are not dependencies are skipped.
            SimpleDependency simple = (SimpleDependency)SimpleUmlUtil.getSimpleUml((UDependency)obj);
            UModelElement target = simple.getSupplier();
            if(target instanceof Role ){
                retValue.add(target);
            }
        }
        return retValue;
    }

    private void setRoles(List aRoles){

        Iterator ite = aRoles.iterator();
        while(ite.hasNext()){
            // Every remaining entry is cast to Role. One new dependency is made per entry, with
            // this state as client.
            Role target = (Role)ite.next();
            SimpleDependency simple = new SimpleDependency(entityStore);
            simple.createDependency(uSimpleState, target);
        }
    }

    private void clearRoles(){

        // The dependencies are copied to an array because removing one may change the list. Only
        // dependencies to a Role are removed, and others are kept.
        Object[] cs = uSimpleState.getClientDependencys().toArray();
        for(int i=0;i<cs.length;i++){
            if(!(cs[i] instanceof UDependency)){
                continue;
            }
            SimpleDependency simple = (SimpleDependency)SimpleUmlUtil.getSimpleUml((UDependency)cs[i]);
            UModelElement target = simple.getSupplier();
            if(target instanceof Role ){
                simple.remove();
            }
        }
    }
// #endregion param
}
