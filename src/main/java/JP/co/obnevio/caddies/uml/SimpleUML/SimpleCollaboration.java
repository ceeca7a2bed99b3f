/*
 * Wraps a UML collaboration and manages the element it represents (an operation or a classifier),
 * the interactions it owns and its diagram. Each create method registers a new collaboration,
 * binds it to this wrapper, sets at most one represented element and adds one interaction whose
 * context is the collaboration. Setting a represented element first clears both represented links,
 * so an operation replaces a classifier and vice versa; each link is set on both ends with
 * modification marks. Removal deletes the interactions, the represented links and the diagram
 * before the superclass runs. Validation checks that referenced elements are stored and point back
 * to the collaboration.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.Iterator;

import unnamed.EntityStore;

public class SimpleCollaboration extends SimpleNamespace {

    /**
     * Set by setElement; the other methods dereference it, so a collaboration must be bound before
     * they run.
     */
    private UCollaboration uCollaboration;

    /**
     * コンストラクタ
     */
    public SimpleCollaboration(){
    }

    /**
     * コンストラクタ
     * @param entityStore エンティティーストア
     */
    public SimpleCollaboration(EntityStore entityStore){
        super(entityStore);
    }

    /**
     * コンストラクタ
     * @param entityStore エンティティーストア
     * @param collaboration コラボレーション
     */
    public SimpleCollaboration(EntityStore entityStore, UCollaboration collaboration){
        super(entityStore);
        setElement(collaboration);
    }

    /**
     * uCollaboration を設定する。
     * @param uElement UElement
     */
    public void setElement(UElement uElement){
        // Null clears the field; a non-null element of another type leaves it unchanged but still
        // reaches the superclass.
        if ((uElement instanceof UCollaboration) || (uElement == null)){
            this.uCollaboration = (UCollaboration)uElement;
        }
        super.setElement(uElement);
    }

    //{ create }

    /**
     * UOperation に対応するコラボレーションを作成する。
     * @param operation 対応する Operation
     * @return 新しく生成された Collaboration
     */
    public UCollaboration createCollaboration(UOperation operation){
        // The collaboration is stored and bound before setRepresentedOperation, because that
        // method and createInteraction work on the cached field.
        UCollaboration collaboration = new UCollaborationImp();
        entityStore.addEntity(collaboration);
        setElement(collaboration);
        setRepresentedOperation(operation);
        createInteraction();
        return collaboration;
    }

    /**
     * Same sequence as the operation variant, linking a represented classifier instead.
     */
    public UCollaboration createCollaboration(UClassifier classifier){
        UCollaboration collaboration = new UCollaborationImp();
        entityStore.addEntity(collaboration);
        setElement(collaboration);
        setRepresentedClassifier(classifier);
        createInteraction();
        return collaboration;
    }

    public UCollaboration createCollaboration(UPackage pkg){
        // No represented element is set here; the new collaboration only gets its interaction.
        UCollaboration collaboration = new UCollaborationImp();
        entityStore.addEntity(collaboration);
        setElement(collaboration);
        createInteraction();
        return collaboration;
    }

    //{ represented }

    /**
     * Collaboration に representedOperation を設定する。
     * @param operation
     */
    public void setRepresentedOperation(UOperation operation) {
        // Both represented links are cleared first, so the operation replaces any earlier
        // operation or classifier; the operation must be non-null because its inverse list is
        // updated.
        clearRepresented();
        EntityStore.markActiveModified(uCollaboration);
        uCollaboration.setRepresentedOperation(operation);
        EntityStore.markActiveModified(operation);
        operation.addRepresentedOperationInv(uCollaboration);
    }

    /**
     * Collaboration に representedClassifier を設定する。
     * @param classifier
     */
    public void setRepresentedClassifier(UClassifier classifier) {
        // Same as setRepresentedOperation, but for a classifier; the classifier must be non-null.
        clearRepresented();
        EntityStore.markActiveModified(uCollaboration);
        uCollaboration.setRepresentedClassifier(classifier);
        EntityStore.markActiveModified(classifier);
        classifier.addRepresentedClassifierInv(uCollaboration);
    }

    /**
     * RepresentedOperation と RepresentedClassifier を削除する。
     */
    public void clearRepresented(){
        // Each end is unlinked only when present: the represented element drops the collaboration
        // from its inverse list, then the collaboration's reference is nulled. With nothing
        // represented, the call changes nothing.
        if (uCollaboration.getRepresentedClassifier() != null){
            EntityStore.markActiveModified(uCollaboration.getRepresentedClassifier());
            uCollaboration.getRepresentedClassifier().removeRepresentedClassifierInv(uCollaboration);
            EntityStore.markActiveModified(uCollaboration);
            uCollaboration.setRepresentedClassifier(null);
        }
        if (uCollaboration.getRepresentedOperation() != null){
            EntityStore.markActiveModified(uCollaboration.getRepresentedOperation());
            uCollaboration.getRepresentedOperation().removeRepresentedOperationInv(uCollaboration);
            EntityStore.markActiveModified(uCollaboration);
            uCollaboration.setRepresentedOperation(null);
        }
    }

    //{ interaction }

    public UInteraction createInteraction(){
        // The interaction is stored, given this collaboration as its context, and added to the
        // interactions list, which are the two facts validateInteractions checks.
        UInteraction interaction = new UInteractionImp();
        entityStore.addEntity(interaction);
        interaction.setContext(uCollaboration);
        uCollaboration.addInteraction(interaction);
        return interaction;
    }

    //{ remove }

    public void remove(){
        // The SimpleUmlUtil entity store is set to this wrapper's store before
        // removeAllInteractions looks up wrappers through SimpleUmlUtil. The removal order is
        // interactions, represented operation, represented classifier, diagram, then the
        // superclass.
        SimpleUmlUtil.setEntityStore(entityStore);
        EntityStore.markActiveModified(uCollaboration);

        // Interaction の削除
        removeAllInteractions();
        // RepresentedOperation の削除
        removeRepresentedOperation();
        // RepresentedClassifier の削除
        removeRepresentedClassifier();
        // Diagram の削除
        removeDiagram();

        super.remove();
    }

    /**
     * ダイアグラムを削除する。
     */
    private void removeDiagram(){
        // The diagram is removed through a SimpleInteractionDiagram wrapper, then the
        // collaboration's reference to it is cleared.
        if (uCollaboration.getDiagram() != null){
            SimpleInteractionDiagram sid =
                new SimpleInteractionDiagram(entityStore, uCollaboration.getDiagram());
            sid.remove();
            uCollaboration.setDiagram(null);
        }
    }

    /**
     * RepresentedClassifierInvを削除する。
     */
    private void removeRepresentedClassifier(){
        UClassifier uClassifier = uCollaboration.getRepresentedClassifier();
        // The collaboration's reference is nulled first, then the classifier's inverse entry is
        // removed through a SimpleClassifier wrapper.
        if (uClassifier != null){
            uCollaboration.setRepresentedClassifier(null);
            // representedClassifierInv の削除
            SimpleClassifier sc = new SimpleClassifier(entityStore, uClassifier);
            sc.removeRepresentedClassifierInv(uCollaboration);
        }
    }

    /**
     * RepresentedOperationを削除する。
     */
    private void removeRepresentedOperation(){
        UOperation uOperation = uCollaboration.getRepresentedOperation();
        // Same order as removeRepresentedClassifier, using a SimpleOperation wrapper.
        if (uOperation != null){
            uCollaboration.setRepresentedOperation(null);
            // representedOperationInv の削除
            SimpleOperation so = new SimpleOperation(entityStore, uOperation);
            so.removeRepresentedOperationInv(uCollaboration);
        }
    }

    private void removeAllInteractions(){
        // Iterates an array copy; interactions with no wrapper from SimpleUmlUtil are skipped
        // instead of removed.
        Object[] obj = uCollaboration.getInteractions().toArray();
        for (int i = 0 ; i < obj.length ; i++){
            UInteraction uInteraction = (UInteraction)obj[i];
            SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(uInteraction);
            if (simpleUml != null){
                simpleUml.remove();
            }
        }
    }

    //{ changeMergeParent }

    public void changeMergeParent(UElement parent){
        // An operation or classifier parent becomes the represented element, replacing any earlier
        // one; any other parent is handled by the superclass.
        if (parent instanceof UOperation){
            setRepresentedOperation((UOperation)parent);
        }else if (parent instanceof UClassifier){
            setRepresentedClassifier((UClassifier)parent);
        }else{
            super.changeMergeParent(parent);
        }
    }

    //{ validate }

    public void validate(){
        // Collaboration-specific checks run first, then the superclass checks.
        validateRepresentedOperation();
        validateRepresentedClassifier();
        validateOwnedClassifierRole();
        validateOwnedAssociationRole();
        validateConstrainingElement();
        validateInteractions();
        validateGeneralization();
        validateSpecialization();
        validateDiagram();

        super.validate();
    }

    private void validateRepresentedOperation(){
        UOperation operation = uCollaboration.getRepresentedOperation();
        // A represented operation must be in the store and list this collaboration in
        // representedOperationInv; null passes.
        if (operation != null){
            if (!entityStore.containsEntity(operation)){
                entityStoreErrorMsg(operation, "representedOperation");
            }
            if (!operation.getRepresentedOperationInv().contains(uCollaboration)){
                inverseErrorMsg(operation, "representedOperation");
            }
        }
    }

    private void validateRepresentedClassifier(){
        UClassifier classifier = uCollaboration.getRepresentedClassifier();
        // Same rule for a represented classifier and its representedClassifierInv.
        if (classifier != null){
            if (!entityStore.containsEntity(classifier)){
                entityStoreErrorMsg(classifier, "representedClassifier");
            }
            if (!classifier.getRepresentedClassifierInv().contains(uCollaboration)){
                inverseErrorMsg(classifier, "representedClassifier");
            }
        }
    }

    private void validateOwnedClassifierRole(){
        // TBD
    }

    private void validateOwnedAssociationRole(){
        // TBD
    }

    private void validateConstrainingElement(){
        // TBD
    }

    private void validateInteractions(){
        Iterator it = uCollaboration.getInteractions().iterator();
        while(it.hasNext()){
            UInteraction interaction = (UInteraction)it.next();
            if(!entityStore.containsEntity(interaction)){
                entityStoreErrorMsg(interaction, "interaction");
            }
            UCollaboration context = interaction.getContext();
            // Compared by identity: each owned interaction's context must be this exact
            // collaboration.
            if (this.uCollaboration != context) {
                inverseErrorMsg(interaction, "interaction");
            }
        }
    }

    private void validateGeneralization(){
        // TBD
    }

    private void validateSpecialization(){
        // TBD
    }

    private void validateDiagram(){
        UDiagram diagram = uCollaboration.getDiagram();
        // A missing diagram is printed to standard output, while a diagram missing from the entity
        // store is reported through entityStoreErrorMsg.
        if(diagram == null){
            System.out.println("ERROR : diagram is null.");
        }else if (!entityStore.containsEntity(diagram)){
            entityStoreErrorMsg(diagram, "diagram");
        }
    }
}
