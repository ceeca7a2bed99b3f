/*
 * Wraps a UConnectableElement to check and merge its connector ends, each of which should name the
 * element as its role. validate walks the ends and reports null ends, null roles, ends or roles
 * missing from the entity store, and roles that are not this element, then runs the
 * SimpleModelElement checks. resetMergeRelation gives this element the connector ends of a merged
 * element that it does not already hold.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * UConnectableElementを操作するためのクラス
 */
public class SimpleConnectableElement extends SimpleModelElement {
    /**
     * Assigned by setElement only when the element is a UConnectableElement or null.
     */
    private UConnectableElement connectableElement;

    public SimpleConnectableElement(){
        super();
    }

    public SimpleConnectableElement(EntityStore entityStore){
        super(entityStore);
    }

    public SimpleConnectableElement(EntityStore entityStore,UModelElement uModelElement){
        super(entityStore);
        this.setElement(uModelElement);
    }

    public void setElement(UElement uElem){
        if(uElem instanceof UConnectableElement || uElem == null){
            this.connectableElement = (UConnectableElement)uElem;
        }
        super.setElement(uElem);
    }

    public void validate(){
        validateConnectorEnd();
        super.validate();
    }

    private void validateConnectorEnd(){
        List uConnectorList = connectableElement.getConnectorEnds();
        Iterator iConnectorList = uConnectorList.iterator();
        while(iConnectorList.hasNext()){
            UConnectorEnd uConnectorEnd = (UConnectorEnd)iConnectorList.next();
            // A null end is reported and skipped, since the checks that follow would dereference
            // it.
            if(uConnectorEnd == null){
                nullErrorMsg(uConnectorEnd,"UConnectorEnd");
                continue;
            }
            if(!entityStore.containsEntity(uConnectorEnd)){
                entityStoreErrorMsg(uConnectorEnd,uConnectorEnd.getNameString());
            }

            // A null role is reported and the rest of that end's checks are skipped; otherwise the
            // role must be this exact element, compared by reference.
            UConnectableElement uConnectableE = uConnectorEnd.getRole();
            if(uConnectableE == null){
                nullErrorMsg(uConnectableE,"UConnectableElement");
                continue;
            }
            if(!entityStore.containsEntity(uConnectableE)){
                entityStoreErrorMsg(uConnectableE,uConnectableE.getNameString());
            }
            if(connectableElement != uConnectableE){
                inverseErrorMsg(uConnectableE,"UConnectableElement");
            }
        }
    }


    /**
     * merge時によばれる。
     * UElementに付随する関連をルールに基づいて再設定する。
     */
    public void resetMergeRelation( UElement dst, boolean sameId, boolean createRel ) {
        super.resetMergeRelation( dst, sameId, createRel );

        if( dst instanceof UConnectableElement ){
            UConnectableElement uConnectableEl = (UConnectableElement)dst;
            // Ends of dst are compared against a copy taken before the loop, so the setRole calls
            // made inside it cannot change the list being compared against.
            List uConnectorEndList = new ArrayList(connectableElement.getConnectorEnds());
            Object uConnectorEnds[] = uConnectableEl.getConnectorEnds().toArray();
            for(int i = 0;i<uConnectorEnds.length;i++){
                UConnectorEnd uConnectorEnd = (UConnectorEnd)uConnectorEnds[i];
                if( !IconLoader.containsElement( uConnectorEndList, uConnectorEnd, sameId ) ){
                    //setRole
                    SimpleConnectorEnd simConnectorEnd =
                        (SimpleConnectorEnd)SimpleUmlUtil.getSimpleUml(uConnectorEnd);
                    // The role is set through the end's own SimpleConnectorEnd wrapper, with
                    // sameId passed into the membership test above.
                    simConnectorEnd.setRole(connectableElement);
                }
            }
        }

    }

}
