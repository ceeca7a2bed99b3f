/*
 * Wraps a UComponentInstance and keeps both ends of its links in step: resident UInstances, whose
 * componentInstance points back at it, and the UNodeInstance it sits on, which lists it as a
 * resident. remove() detaches it from its node, removes each resident through a SimpleInstance
 * wrapper and clears the resident list before SimpleInstance's own removal runs. getParameters and
 * setParameters carry the residents and the node under the keys "r23" and "r26". validate checks
 * each resident for store membership and the back-link, and reports an instance that has no
 * presentation. The uComponentInstance field has to be bound, through a constructor, setElement or
 * createComponentInstance, before other methods are called.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstanceImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleComponentInstance extends SimpleInstance {
    /**
     * Assigned by setElement only when the element is a UComponentInstance or null; any other
     * element leaves it as it was.
     */
    public UComponentInstance uComponentInstance;

    public SimpleComponentInstance(){
        super();
    }

    public SimpleComponentInstance(EntityStore entityStore){
        super(entityStore);
    }

    public SimpleComponentInstance(EntityStore entityStore,UComponentInstance uComponentInstance){
        super(entityStore);
        this.setElement(uComponentInstance);
    }

    public void setElement(UElement uElem){
        if(uElem instanceof UComponentInstance || uElem == null){
            this.uComponentInstance = (UComponentInstance)uElem;
        }
        super.setElement(uElem);
    }

    /**
     * UComponentInstanceを生成して素クラスのUNamespaceへresultを追加します。
     * @param namespace
     */
    public UComponentInstance createComponentInstance(UNamespace namespace){
        // The new instance is registered in the entity store and bound before setNamespace, so
        // later calls on the wrapper act on it.
        UComponentInstance element =new UComponentInstanceImp();
        this.entityStore.addEntity(element);
        setElement(element);
        setNamespace(namespace,element);
        return element;
    }

    /**
     * UComponentInstanceを生成して素クラスのUNamespaceへresultを追加します。
     * residentsにresidentInstanceを追加します。
     * @param namespace
     * @param residentInstance
     */
    public UComponentInstance createComponentInstance(UNamespace namespace,UInstance residentInstance){
        UComponentInstance element = createComponentInstance(namespace);
        // addResident runs after creation because it works on the instance that
        // createComponentInstance has just bound.
        this.addResident(residentInstance);
        return element;
    }

    /**
     * this が表すモデル要素、及び関連要素を削除します。
     * <li>this と関連を持つnodeInstanceから関連を削除します。
     * <li>this とresidentsで関連されるUInstanceをすべて削除します。
     * <li>this とresidentsとの関連をすべて削除します。
     */
    public void remove(){
        SimpleUmlUtil.setEntityStore(entityStore);
        EntityStore.markActiveModified(uComponentInstance);

        // If SimpleUmlUtil gives no wrapper for the node instance, the node step is skipped.
        UNodeInstance unodeInst = uComponentInstance.getNodeInstance();
        SimpleNodeInstance simNodeInst =
            (SimpleNodeInstance)SimpleUmlUtil.getSimpleUml(unodeInst);
        if(simNodeInst != null){
            simNodeInst.removeResident(uComponentInstance);
        }

        List uInstList = uComponentInstance.getAllResidents();
        // Walks from the last index down, so that if a removal shortens the live list, the entries
        // still to visit keep their indexes; with 3 residents it reads indexes 2, 1 and 0.
        for(int i=uInstList.size();i>0;i--){
            UInstance uInst = (UInstance)uInstList.get(i-1);
            SimpleInstance simInst = new SimpleInstance(entityStore,uInst);
            simInst.remove();
        }
        // The instance is marked again just before its list is cleared, because each change in
        // this class is preceded by a markActiveModified call.
        EntityStore.markActiveModified(uComponentInstance);
        uComponentInstance.removeAllResidents();
        super.remove();
    }

    /**
     * 全てのresidentsのUInstanceを削除し、residentsから全て削除します。
     */
    public void removeAllResidents(){
        // Removes residents the same way remove() does, but leaves the node link and the instance
        // itself in place.
        List uInstList = uComponentInstance.getAllResidents();
        for(int i=uInstList.size();i>0;i--){
            UInstance uInst = (UInstance)uInstList.get(i-1);
            SimpleInstance simInst = new SimpleInstance(entityStore,uInst);
            simInst.remove();
        }
        EntityStore.markActiveModified(uComponentInstance);
        uComponentInstance.removeAllResidents();
    }

    /*********************** 関連追加 削除 start ************************/

    /**
     * residentsにresidentInstanceを追加します。
     * residentInstanceのcomponentInstanceにthisを設定します。
     * @param residentInstance
     */
    public void addResident(UInstance residentInstance){
        EntityStore.markActiveModified(uComponentInstance);
        uComponentInstance.addResident(residentInstance);
        EntityStore.markActiveModified(residentInstance);
        // Setting the resident's componentInstance creates the back-link that validate checks.
        residentInstance.setComponentInstance(uComponentInstance);
    }

    /**
     * residentInstanceをresidentsから削除します。
     * @param residentInstance
     */
    public void removeResident(UInstance residentInstance){
        EntityStore.markActiveModified(uComponentInstance);
        uComponentInstance.removeResident(residentInstance);
        EntityStore.markActiveModified(residentInstance);
        // Clearing the back-link to null keeps the removed resident from still naming this
        // instance.
        residentInstance.setComponentInstance(null);
    }

    /*********************** 関連追加 削除 end ************************/


    public Map getParameters(){
        // Residents are added only if the list is non-null, and the node only if one is set, so
        // setParameters treats either missing key as nothing to restore.
        Map map = super.getParameters();
        List residElem = uComponentInstance.getAllResidents();
        if(residElem != null){
            map.put("r23",residElem);
        }
        UNodeInstance uNodeI = uComponentInstance.getNodeInstance();
        if(uNodeI != null){
            map.put("r26",uNodeI);
        }
        return map;
    }


    public void setParameters(Map map){
        // The node is restored first through setNodeInstance, which also updates the resident
        // lists of the old and new node; then the residents, then the superclass.
        UNodeInstance uNodeI = (UNodeInstance)map.get("r26");
        if(uNodeI != null){
            setNodeInstance(uNodeI);
        }
        List resElem = (List)map.get("r23");
        if(resElem != null){
            for(int i = 0;i<resElem.size();i++){
                UInstance uInst = (UInstance)resElem.get(i);
                this.addResident(uInst);
            }
        }
        super.setParameters(map);
    }

    public void setNodeInstance(UNodeInstance uNodeInstance){
        // The instance is taken off its previous node before being put on the new one, so it is
        // not listed by both. For example, moving from node A to node B drops it from A's
        // residents, then adds it to B's; passing null only detaches it.
        UNodeInstance prevUNodeIns = uComponentInstance.getNodeInstance();
        if(prevUNodeIns != null){
            EntityStore.markActiveModified(prevUNodeIns);
            prevUNodeIns.removeResident(uComponentInstance);
        }
        EntityStore.markActiveModified(uComponentInstance);
        uComponentInstance.setNodeInstance(uNodeInstance);
        if(uNodeInstance != null){
            EntityStore.markActiveModified(uNodeInstance);
            uNodeInstance.addResident(uComponentInstance);
        }
    }


    /**
     * Resident checks come first, then the presentation check, then the superclass checks.
     */
    public void validate(){
        // Each resident is cast to UInstance, checked for store membership, and checked
        // that its componentInstance points back at this instance.
        Object[] uCompInst = uComponentInstance.getAllResidents().toArray();
        for(int i=0;i<uCompInst.length;i++){
            UInstance uCompoInst = (UInstance)uCompInst[i];
            if(!entityStore.containsEntity(uCompoInst)){
                entityStoreErrorMsg(uCompoInst,"resident");
            }
            UComponentInstance uCompoI = uCompoInst.getComponentInstance();
            // The back-link is compared by reference, so an equal but different instance still
            // counts as an error.
            if(uCompoI != uComponentInstance){
                inverseErrorMsg(uCompoInst,"resident");
            }
        }
        validatePresentations();
        super.validate();
    }

    /**
     * A null or empty presentation list is reported through noPresentationErrorMsg, and the
     * remaining checks still run.
     */
    private void validatePresentations(){
        List presentations = uComponentInstance.getPresentations();
        if(presentations == null || presentations.isEmpty()){
            noPresentationErrorMsg(uComponentInstance,"instance");
        }
    }

}
