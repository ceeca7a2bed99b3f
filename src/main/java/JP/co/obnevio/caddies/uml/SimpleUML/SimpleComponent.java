/*
 * Wraps a UComponent from the model and keeps its three two-sided links in step: implementations
 * to UArtifact, deployment locations to UNode, and resident elements to UElementResidence. Each of
 * the six add and remove methods that take a single element changes both ends of a link, and calls
 * EntityStore.markActiveModified on each element before changing it. remove() takes all three
 * kinds of link apart before handing over to SimpleClassifier. getParameters and setParameters
 * carry the same three lists under matching map keys, resetMergeRelation moves links from a merged
 * element onto this one, and validate checks that each linked element is in the entity store and
 * points back. The uComponent field must be bound, through a constructor, setElement or
 * createComponent, before any other method is used.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponentImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementResidence;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * UComponentを操作するためのクラス
 */
public class SimpleComponent extends SimpleClassifier {
    /**
     * Typed view of the element held by the superclass; it is assigned only in setElement, and
     * only for a UComponent or null.
     */
    private UComponent uComponent;

    public SimpleComponent(){
        super();
    }

    public SimpleComponent(EntityStore entityStore){
        super(entityStore);
    }

    public SimpleComponent(EntityStore entityStore,UComponent uComponent){
        super(entityStore);
        this.setElement(uComponent);
    }

    /**
     * A non-null element that is not a UComponent leaves uComponent as it was but is still passed
     * to the superclass; null clears both.
     */
    public void setElement(UElement uElem){
        if(uElem instanceof UComponent || uElem == null){
            this.uComponent = (UComponent)uElem;
        }
        super.setElement(uElem);
    }

    /**
     * UComponentを生成し、namespaceに指定したUNamespaceの子にします。
     * @param namespace
     */
    public UComponent createComponent(UNamespace namespace){
        // The new component is registered in the entity store and bound to this wrapper before
        // setNamespace, so later calls on the wrapper, such as setName, act on it.
        UComponent element =new UComponentImp();
        this.entityStore.addEntity(element);
        setElement(element);
        setNamespace(namespace,element);
        return element;

    }

    /**
     * UComponentを生成し、namespaceに指定したUNamespaceの子にします。
     * #name によって与えられる文字列をUComponentのnameStringに設定します。
     * @param namespace
     * @param name
     */
    public UComponent createComponent(UNamespace namespace, String name) {
        UComponent uComponent = createComponent( namespace );
        // setName works on the element that createComponent just bound, which is why the create
        // call has to come first.
        this.setName(name);
        return uComponent;
    }

    /**
     * this が表すモデル要素、及び関連要素を削除します。
     */
    public void remove() {
        // Hands this wrapper's entity store to SimpleUmlUtil before any links are taken apart.
        SimpleUmlUtil.setEntityStore(entityStore);
        EntityStore.markActiveModified(uComponent);
        // Implementations, deployment locations and resident elements are undone before
        // super.remove(), while uComponent is still bound, so each artifact, node and residence
        // loses its back-reference to this component.
        removeImplementation();
        removeDeploymentLocation();
        removeResidentElement();
        super.remove();
    }

    /**
     * 関連する UModelElement 削除します。
     * <li>this との間の UElementResidence を削除します。
     */
    public void removeResidentElement(){
        // A null list from the model means there is nothing to remove.
        List resiE = uComponent.getAllResidentElements();
        if(resiE != null){
            Object residesElems [] = resiE.toArray();
            for(int i = 0;i<residesElems.length;i++){
                UElementResidence uElRe = (UElementResidence)residesElems[i];
                // Unlike artifacts and nodes, which are only unlinked, each residence is removed
                // through its own SimpleElementResidence wrapper.
                SimpleElementResidence simElRe = new SimpleElementResidence(entityStore,uElRe);
                simElRe.remove();
            }
        }
    }

    /**
     * 関連を削除します。
     * <li>this との間の UDeploymentLocation を削除します。
     */
    public void removeDeploymentLocation(){
        List deplLoc = uComponent.getAllDeploymentLocations();
        if(deplLoc != null){
            // Each pass calls uComponent.removeDeploymentLocation on the collection being walked,
            // so the loop runs over an array copy and not over the live list.
            Object deployLocs [] = deplLoc.toArray();
            for(int i=0;i<deployLocs.length;i++){
                UNode uNode = (UNode)deployLocs[i];
                // The node stays in the model; only the link is dropped, on both sides.
                removeDeploymentLocation(uNode);
            }
        }
    }

    /**
     * 関連を削除します。
     * <li>this との間の UImplementation を削除します。
     */
    public void removeImplementation(){
        List implement = uComponent.getAllImplementations();
        if(implement != null){
            // Uses the same copy-before-loop pattern, since removeImplementation(UArtifact) calls
            // uComponent.removeImplementation on the list being walked.
            Object impls [] = implement.toArray();
            for(int i=0;i<impls.length;i++){
                UArtifact uArtifact = (UArtifact)impls[i];
                removeImplementation(uArtifact);
            }
        }
    }

    /**
     * Adds each of the three link lists to the superclass map only when the model returns a
     * non-null list; setParameters reads them back under the same keys "i45", "d17" and "r21".
     */
    public Map getParameters(){
        Map map = super.getParameters();
        List implList = uComponent.getAllImplementations();
        if(implList != null){
            map.put("i45",implList);
        }
        List deplLocList = uComponent.getAllDeploymentLocations();
        if(deplLocList != null){
            map.put("d17",deplLocList);
        }
        List residElemList = uComponent.getAllResidentElements();
        if(residElemList != null){
            map.put("r21",residElemList);
        }
        return map;
    }

    public void setParameters(Map map){
        // Links are restored through the add methods, so both ends of each link are set again:
        // deployment locations first, then implementations, then resident elements, and the
        // superclass parameters last.
        setParamDeploymentLocations((List)map.get("d17"));
        setParamImplementations((List)map.get("i45"));
        setParamResidentElements((List)map.get("r21"));
        super.setParameters(map);
    }

    /**
     * A missing key gives null and is skipped; any entry that is not a UElementResidence makes the
     * cast throw ClassCastException.
     */
    private void setParamResidentElements(List l){
        if( l == null ){
            return;
        }
        for( int i = 0; i < l.size(); i++ ){
            addResidentElement((UElementResidence)l.get(i));
        }
    }

    private void setParamImplementations(List l){
        if( l == null ){
            return;
        }
        for( int i = 0; i < l.size(); i++ ){
            addImplementation((UArtifact)l.get(i));
        }
    }

    private void setParamDeploymentLocations(List l){
        if( l == null ){
            return;
        }
        for( int i = 0; i < l.size(); i++ ){
            addDeploymentLocation((UNode)l.get(i));
        }
    }

    /*** 関連操作 追加削除 start ***/

    /**
     * residenceのcontainerにこのUComponentを設定します。
     * @param residence
     */
    public void addResidentElement(UElementResidence residence){
        // The component gains the residence and the residence's container is set to the component,
        // which is the back-link residentElementValidator checks.
        EntityStore.markActiveModified(uComponent);
        uComponent.addResidentElement(residence);

        EntityStore.markActiveModified(residence);
        residence.setContainer(uComponent);
    }

    /**
     * residenceのcontainerからthisを外します。
     * @param f_eres
     */
    public void removeResidentElement(UElementResidence f_eres){
        // The container is cleared to null so the residence does not still point at this component
        // after leaving its list.
        EntityStore.markActiveModified(uComponent);
        uComponent.removeResidentElement(f_eres);

        EntityStore.markActiveModified(f_eres);
        f_eres.setContainer(null);
    }

    /**
     * implementationLocationにこのUComponentを追加します。
     * @param artifact
     */
    public void addImplementation(UArtifact artifact){
        // The component lists the artifact, and the artifact lists the component as an
        // implementation location; implementationValidator reports an error if the second half is
        // missing.
        EntityStore.markActiveModified(uComponent);
        uComponent.addImplementation(artifact);

        EntityStore.markActiveModified(artifact);
        artifact.addImplementationLocation(uComponent);
    }

    /**
     * implementationsからartifactを削除します。
     * artifactのimplementationLocationからthisを削除します。
     * @param artifact
     */
    public void removeImplementation(UArtifact artifact){
        // Mirrors addImplementation, so after this call neither side refers to the other.
        EntityStore.markActiveModified(uComponent);
        uComponent.removeImplementation(artifact);

        EntityStore.markActiveModified(artifact);
        artifact.removeImplementationLocation(uComponent);
    }

    /**
     * nodeをdeploymentLocationsへ追加します。
     * @param node
     */
    public void addDeploymentLocation(UNode node){
        // The node's deployed components must include this component, otherwise
        // deploymentLocationValidator reports an inverse error.
        EntityStore.markActiveModified(uComponent);
        uComponent.addDeploymentLocation(node);

        EntityStore.markActiveModified(node);
        node.addDeployedComponent(uComponent);
    }

    /**
     * nodeをdeploymentLocationから削除します。
     * nodeのdeployedComponentsからthisを削除します。
     * @param node
     */
    public void removeDeploymentLocation(UNode node){
        EntityStore.markActiveModified(uComponent);
        uComponent.removeDeploymentLocation(node);

        EntityStore.markActiveModified(node);
        node.removeDeployedComponent(uComponent);
    }

/*** 関連操作 追加削除 end ***/


    /**
     * merge時によばれる。
     * UElementに付随する関連をルールに基づいて再設定する。
     */
    public void resetMergeRelation( UElement dst, boolean sameId, boolean createRel ) {
        // The superclass relations are reset first. Then each implementation, resident element and
        // deployment location of dst that IconLoader.containsElement does not find in this
        // component's list, with sameId passed through, is moved here; createRel only goes to the
        // superclass.
        super.resetMergeRelation( dst, sameId, createRel );

        if( dst instanceof UComponent ){
            UComponent uCom = (UComponent)dst;
            Object implement[] = uCom.getAllImplementations().toArray();
            for(int i = 0; i<implement.length;i++){
                UArtifact uArt = (UArtifact)implement[i];
                // The list is read again on every pass because addImplementation in an earlier
                // pass may already have added to it.
                List implList = uComponent.getAllImplementations();
                if( !IconLoader.containsElement( implList, uArt, sameId ) ){
                    //removeImplementation
                    UComponent tmpComp = uComponent;
                    setElement(uCom);
                    removeImplementation(uArt);

                    //addImplementation
                    setElement(tmpComp);
                    addImplementation(uArt);
                }
            }
            Object residElem [] = uCom.getAllResidentElements().toArray();
            for(int i = 0;i < residElem.length;i++){
                UElementResidence uElRe = (UElementResidence)residElem[i];
                List residElemList = uComponent.getAllResidentElements();
                if( !IconLoader.containsElement( residElemList, uElRe, sameId) ){
                    // Residences are reassigned through their own wrapper's setContainer, so no
                    // swap of this wrapper's element is needed here.
                    SimpleElementResidence simElRes =
                        (SimpleElementResidence)SimpleUmlUtil.getSimpleUml(uElRe);
                    simElRes.setContainer(uComponent);

                }
            }
            // Unlike the other two loops, deployment locations are compared against a snapshot
            // taken before the loop, so nodes added by this loop do not affect later checks.
            List deplLocList = new ArrayList();
            deplLocList.addAll(uComponent.getAllDeploymentLocations());
            Object deplLocs [] = uCom.getAllDeploymentLocations().toArray();
            for(int i = 0;i<deplLocs.length;i++){
                UNode uNode = (UNode)deplLocs[i];
                if( !IconLoader.containsElement( deplLocList, uNode, sameId) ){
                    //removeDeploymentLocation
                    UComponent tmpComp = uComponent;
                    setElement(uCom);
                    removeDeploymentLocation(uNode);

                    //addDeploymentLocation
                    setElement(tmpComp);
                    addDeploymentLocation(uNode);

                }
            }
        }

    }


    /**
     * Checks resident elements, implementations and deployment locations, then runs the superclass
     * checks; problems are reported through the error-message helpers, not thrown.
     */
    public void validate(){
        residentElementValidator();
        implementationValidator();
        deploymentLocationValidator();
        super.validate();
    }

    private void residentElementValidator(){
        Object [] residEl = uComponent.getAllResidentElements().toArray();
        for(int i=0;i<residEl.length;i++){
            UElementResidence uElemRes = (UElementResidence)residEl[i];
            // Each residence gets two checks: it must be in the entity store, and its container
            // must be this exact component, compared by reference.
            if(!entityStore.containsEntity(uElemRes)){
                entityStoreErrorMsg(uElemRes,"residentElement");
            }
            UComponent uContainer = uElemRes.getContainer();
            if(uComponent != uContainer){
                inverseErrorMsg(uElemRes,"residentElement");
            }
        }
    }

    private void implementationValidator(){
        Object imple [] = uComponent.getAllImplementations().toArray();
        for(int i=0;i<imple.length;i++){
            UArtifact uArt = (UArtifact)imple[i];
            if(!entityStore.containsEntity(uArt)){
                entityStoreErrorMsg(uArt,"implementation");
            }
            List implLocList = uArt.getAllImplementationLocations();
            // Here the back-link is found with List.contains, so it depends on the element's
            // equals.
            if(!implLocList.contains(uComponent)){
                inverseErrorMsg(uArt,"implementation");
            }
        }
    }

    private void deploymentLocationValidator(){
        Object deplNodeList [] = uComponent.getAllDeploymentLocations().toArray();
        for(int i=0;i<deplNodeList.length;i++){
            UNode uNode = (UNode)deplNodeList[i];

            if(!entityStore.containsEntity(uNode)){
                entityStoreErrorMsg(uNode,"deploymentLocation");
            }

            List depComp = uNode.getAllDeployedComponents();
            // A node that does not list this component among its deployed components is reported
            // as a broken inverse.
            if(!depComp.contains(uComponent)){
                inverseErrorMsg(uNode,"deploymentLocation");
            }
        }
    }

}
