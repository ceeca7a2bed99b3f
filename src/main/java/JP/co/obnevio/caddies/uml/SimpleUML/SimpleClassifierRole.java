/*
 * Wraps a UML classifier role and keeps its relations consistent on both ends: its base
 * classifier, the interaction fragments that cover it, and the messages it sends and receives.
 * Mutators mark the elements they touch as modified through EntityStore before changing them, then
 * update the role and the opposite element. A role must be bound through a constructor, setElement
 * or createClassifierRole before the other methods run, since they all dereference the cached
 * role. Replacing an existing base first clears the operation of each received message's action.
 * Removal, the property map, validation, merge and observer hooks each add role-specific steps to
 * the superclass version.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRoleImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * ClassifierRoleのモデルを操作する。
 *
 */
public class SimpleClassifierRole extends SimpleClassifier {

    /**
     * Typed view of the element given to setElement; a non-null element of another type leaves it
     * unchanged while the superclass still receives that element.
     */
    private UClassifierRole uClassifierRole;

    /**
     * Stored under the "b2" key by getParameters when no base is set; setParameters treats it,
     * like any other non-classifier value, as clearing the base.
     */
    public static final String UNSPECIFIED = "<<Unspecified>>";

    /**
     * コンストラクタ
     */
    public SimpleClassifierRole() {
    }

    /**
     * コンストラクタ
     * @param entityStore エンティティーストア
     */
    public SimpleClassifierRole(EntityStore entityStore){
        super(entityStore);
    }

    /**
     * コンストラクタ
     * @param entityStore エンティティーストア
     * @param classifierRole UClassifierRole
     */
    public SimpleClassifierRole(EntityStore entityStore, UClassifierRole classifierRole){
        super(entityStore);
        setElement(classifierRole);
    }

    /**
     * uClassifierRoleを設定する。
     * @param uElement UElement
     */
    public void setElement(UElement uElement){
        // Null is accepted so the wrapper can be cleared; the element is forwarded to the
        // superclass in every case.
        if ((uElement instanceof UClassifierRole) || (uElement == null)){
            this.uClassifierRole = (UClassifierRole)uElement;
        }
        super.setElement(uElement);
    }

    /**
     * UCollaboration 内に参加者となるクラスを作成する。
     * 参加者が持つ属性、操作などは初期設定されない。
     * @param namespace 定義されている名前空間
     * @return ClassifierRole の新インスタンス
     */
    public UClassifierRole createClassifierRole(UNamespace namespace){
        UClassifierRole classifierRole = new UClassifierRoleImp();
        entityStore.addEntity(classifierRole);
        setElement(classifierRole);
        // setNamespace gets the role explicitly and runs after setElement, so the wrapper already
        // refers to the new role.
        setNamespace(namespace, classifierRole);
        return classifierRole;
    }

    /**
     * UCollaboration 内に参加者となるクラスを作成する。
     * 参加者が持つ属性、操作などは初期設定されない。
     * @param namespace 定義されている名前空間
     * @param classifier 参加者となっているクラス
     * @return ClassifierRole の新インスタンス
     */
    public UClassifierRole createClassifierRole(UNamespace namespace,
            UClassifier classifier){
        UClassifierRole classifierRole = createClassifierRole(namespace);
        // Setting the base directly first means setBase below sees this same classifier as the old
        // base, so baseChanged returns false and no message operations are cleared; setBase then
        // removes and re-adds the role in the classifier's baseInv, leaving the inverse link in
        // place. With a null classifier both calls leave the base null.
        classifierRole.setBase(classifier);
        setBase(classifier);
        return classifierRole;
    }

    //Base

    /**
     * ClassifierRoleとbaseの関連を設定する。
     * @param classifier Base関連
     */
    public void setBase(UClassifier classifier){
        // The old base is read before any change so its baseInv entry can be removed afterwards;
        // uClassifierRole must already be bound.
        UClassifier old = uClassifierRole.getBase();
        // setBase
        boolean baseChanged = baseChanged(classifier);
        // Operations of received messages are cleared only on a real change, before the new base
        // is stored.
        if (baseChanged) {
            removeOperation();
        }

        // The old end is unlinked first and the new end linked last, so a null argument simply
        // detaches the role from its current base.
        if (old != null) {
            EntityStore.markActiveModified(old);
            old.removeBaseInv(uClassifierRole);
        }
        EntityStore.markActiveModified(uClassifierRole);
        uClassifierRole.setBase(classifier);

        if (classifier != null) {
            EntityStore.markActiveModified(classifier);
            classifier.addBaseInv(uClassifierRole);
        }
    }

    //{ private method }

    /**
     * 設定されたClassifierが現在設定されているbaseと違うか比較する。
     * @param classifier 設定するclassifier
     * @return 比較判定結果
     */
    private boolean baseChanged(UClassifier classifier) {
        // Returns true only when a previous base exists and the new value differs from it by
        // equals: A replaced by null gives true, A replaced by B gives true, A replaced by A gives
        // false, and any value gives false when no base was set.
        boolean result = false;
        UClassifier oldBase = uClassifierRole.getBase();

        if (classifier == null) {
            if (oldBase != null) {
                result = true;
            }
        }
        else {
            if (oldBase != null) {
                if (!(classifier.equals(oldBase))) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 受信メッセージのActionが参照しているOperationを解除する。
     */
    private void removeOperation() {
        // Iterates an array copy of the receiver list; each action found is wrapped in a new
        // SimpleAction whose setOperation(null) clears its operation, and messages without an
        // action are skipped.
        Object[] ma = uClassifierRole.getReceiverInvs().toArray();
        for (int i = 0; i < ma.length; i++) {
            UMessage uMessage = (UMessage) ma[i];
            UAction action = uMessage.getAction();
            if (action != null) {
                SimpleAction sa = new SimpleAction(entityStore, action);
                sa.setOperation(null);
            }
        }
    }

    //{ remove }

    /**
     * ClassifierRole を削除する。
     */
    public void remove(){
        //base
        setBase(null);
        //coveredBy
        removeAllCoveredBy();
        //senderInv
        removeAllSenderInv();
        //receiverInv
        removeAllReceiverInv();

        // The superclass removal runs only after the base, covering fragments, and sent and
        // received messages have been detached.
        super.remove();
    }

    //{ coveredBy }

    /**
     * Add coveredBy to ClassifierRole.
     * @param interactionFragment InteractionFragmentインスタンス
     */
    public void addCoveredBy(UInteractionFragment interactionFragment){
        // coveredByが既に含まれているか確認して、無ければ追加する。
        if (!uClassifierRole.getConveredBy().contains(interactionFragment)) {
            // Each side is checked and updated on its own, so a half-linked pair gets completed
            // and repeated calls add no duplicates; only a side that actually changes is marked
            // modified.
            EntityStore.markActiveModified(uClassifierRole);
            uClassifierRole.addCoveredBy(interactionFragment);
        }
        if (!interactionFragment.getCovereds().contains(uClassifierRole)) {
            EntityStore.markActiveModified(interactionFragment);
            interactionFragment.addCovered(uClassifierRole);
        }
    }

    /**
     * Eliminate coveredBy from ClassifierRole.
     * @param interactionFragment InteractionFragmentインスタンス
     */
    public void removeCoveredBy(UInteractionFragment interactionFragment){
        // Mirrors addCoveredBy: each side is marked and unlinked only if it still holds the other,
        // so an unlinked fragment is left untouched.
        if (uClassifierRole.getConveredBy().contains(interactionFragment)) {
            EntityStore.markActiveModified(uClassifierRole);
            uClassifierRole.removeCoveredBy(interactionFragment);
        }
        if (interactionFragment.getCovereds().contains(uClassifierRole)) {
            EntityStore.markActiveModified(interactionFragment);
            interactionFragment.removeCovered(uClassifierRole);
        }
    }

    /**
     * Eliminate all coveredBy from ClassifierRole.
     */
    private void removeAllCoveredBy(){
        // Iterates an array copy so the loop does not depend on changes to the coveredBy list
        // while fragments are detached.
        Object[] obj = uClassifierRole.getConveredBy().toArray();
        for (int i = 0; i < obj.length; i++) {
            Object currentInteraction = obj[i];
            if (currentInteraction instanceof UInteractionFragment){
                UInteractionFragment interactionFragment = (UInteractionFragment)currentInteraction;
                // The fragment's wrapper is fetched through SimpleUmlUtil and cast to
                // SimpleInteractionFragment; list entries that are not fragments are skipped.
                SimpleInteractionFragment simpleInteractionFragment =
                    (SimpleInteractionFragment)SimpleUmlUtil.getSimpleUml(interactionFragment);
                simpleInteractionFragment.removeCovered(uClassifierRole);
                // A fragment left covering no role is removed entirely.
                if(interactionFragment.getCovereds().isEmpty()){
                    simpleInteractionFragment.remove();
                }
            }
        }
    }

    //{ removeAll }

    /**
     * SenderInv をすべて削除する。
     */
    public void removeAllSenderInv() {
        // Each sent message is removed through its own SimpleMessage wrapper; the array copy keeps
        // the loop stable while messages are removed.
        Object[] obj = uClassifierRole.getSenderInvs().toArray();
        for (int i = 0; i < obj.length; i++) {
            UMessage uMessage = (UMessage) obj[i];
            SimpleMessage sm = new SimpleMessage(entityStore, uMessage);
            sm.remove();
        }
    }

    /**
     * ReceiverInvをすべて削除する。
     */
    public void removeAllReceiverInv() {
        // Same approach as removeAllSenderInv, applied to received messages.
        Object[] obj = uClassifierRole.getReceiverInvs().toArray();
        for (int i = 0; i < obj.length; i++) {
            UMessage uMessage = (UMessage) obj[i];
            SimpleMessage sm = new SimpleMessage(entityStore, uMessage);
            sm.remove();
        }
    }

    //{ Property }

    /**
     * 指定されたHashMapをセットする。
     * @param map HashMap
     */
    public void setParameters(Map map){
        //base
        Object oBase = map.get("b2");
        // A missing "b2" key, the UNSPECIFIED text or any other non-classifier value clears the
        // base; the base is applied before the superclass reads the remaining entries.
        if (oBase instanceof UClassifier) {
            UClassifier base = (UClassifier) oBase;
            setBase(base);
        } else {
            setBase(null);
        }
        super.setParameters(map);
    }

    /**
     * getParamaters をオーバーライド
     * ClassifierRole 固有のプロパティ ("b2") を登録する。
     * @return parameters parameters
     */
    public Map getParameters(){
        Map map = super.getParameters();

        UClassifier base = uClassifierRole.getBase();
        // Both branches write "b2", so the returned map always holds that key, either with the
        // base or with UNSPECIFIED.
        if (base != null){
            map.put("b2", base);
        }else{
            map.put("b2", UNSPECIFIED);
        }

        return map;
    }

    /**
     * ClassifierRoleが所属するパッケージを返す。
     * @return <PACKAGE> 親パッケージ
     */
    public UPackage getParentPackage() {

        UPackage parentPackage = null;

        // The role's namespace is cast to UCollaboration. The lookup order is the represented
        // classifier, then the represented operation, then the namespace of the collaboration's
        // diagram if that is a package. The result is null when the role has no namespace or none
        // of these yields a package.
        UCollaboration collaboration = (UCollaboration) uClassifierRole.getNamespace();
        if (collaboration == null) {
            parentPackage = null;
        } else {
            UClassifier classifier = collaboration.getRepresentedClassifier();
            if (classifier != null) {
                parentPackage = getParentPackage(classifier);
            } else {
                UOperation operation = collaboration.getRepresentedOperation();
                if (operation != null) {
                    parentPackage = getParentPackage(operation);
                }
            }
        }
        if (parentPackage == null && collaboration != null) {
            UNamespace nameSpace = collaboration.getDiagram().getNamespace();
            if (nameSpace instanceof UPackage) {
                parentPackage = (UPackage)nameSpace;
            }
        }
        return parentPackage;
    }

    //親パッッケーを取得
    public UNamespace getParentModel(UClassifier operation) {
        // Walks outward through the enclosing namespaces, starting with the classifier's own, and
        // returns the first package or collaboration it meets; if the chain ends first, the loop
        // exits and null is returned.
        UNamespace namespace = operation.getNamespace();
        while (namespace != null) {
            if (namespace instanceof UPackage) {
                return namespace;
            } else if (namespace instanceof UCollaboration) {
                return namespace;
            } else {
                namespace = namespace.getNamespace();
            }
        }
        return namespace;
    }

    /**
     * 所有するElementのNotifyObserversを実行する。
     */
    public void notifyObserverModels() {
        // Each received message is notified before the superclass notification runs; a null or
        // empty receiver list skips the loop.
        List list = uClassifierRole.getReceiverInvs();
        if ((list != null) && (!uClassifierRole.getReceiverInvs().isEmpty())) {
            Iterator it = uClassifierRole.getReceiverInvs().iterator();
            while (it.hasNext()) {
                notify((UMessage)it.next());
            }
        }
        super.notifyObserverModels();
    }

    //{ validateReference }

    public void validReferenceModel() {
        super.validReferenceModel();
        // After the superclass pass, the role's sent and received message lists are emptied on the
        // role alone, without changing the messages, and the base's baseInv gets this role added
        // again.
        uClassifierRole.removeAllSenderInvs();
        uClassifierRole.removeAllReceiverInvs();

        UClassifier base = uClassifierRole.getBase();
        if ( base != null) {
            EntityStore.markActiveModified(base);
            base.addBaseInv(uClassifierRole);
        }
    }

    //{ removeElementFromEntityStore }

    public void removeElementFromEntityStore(){
        // removeModelElement runs first, then the role itself is removed from the entity store.
        removeModelElement();
        entityStore.removeEntity(uClassifierRole);
    }

    //{ resetMergeRelation }

    /**
     * マージ対象のElementと関連をリセットする。
     * @param input Element
     */
    public void resetMergeRelation(UElement input, boolean renew, boolean isProject){
        super.resetMergeRelation(input, renew, isProject);
        // The superclass resets shared relations first; the rest applies only when the input is
        // also a classifier role. Its messages are re-pointed to this role, and the role then
        // takes the input's base through setBase, which clears received-message operations if that
        // base differs from the current one.
        if (input instanceof UClassifierRole) {
            UClassifierRole inputClassifierRole = (UClassifierRole) input;

            //ReceiverInv
            Object[] receviers = inputClassifierRole.getReceiverInvs().toArray();
            for (int i = 0; i < receviers.length; i++) {
                UMessage uMessage = (UMessage) receviers[i];
                // Messages of the merged role are moved onto this role only when not already
                // present, judged by IconLoader with the renew flag.
                boolean containFlag = IconLoader.containsElement(uClassifierRole.getReceiverInvs(), uMessage, renew);
                if (!containFlag) {
                    SimpleMessage sMessage = (SimpleMessage) SimpleUmlUtil.getSimpleUml(uMessage);

                    sMessage.setReceiver(uClassifierRole);
                }
            }

            //SenderInv
            Object[] senders = inputClassifierRole.getSenderInvs().toArray();
            // Sent messages follow the same containment rule as received ones, with setSender
            // moving each onto this role.
            for (int i = 0; i < senders.length; i++) {
                UMessage uMessage = (UMessage) senders[i];
                boolean containFlag = IconLoader.containsElement(uClassifierRole.getSenderInvs(), uMessage, renew);
                if (!containFlag) {
                    SimpleMessage sMessage = (SimpleMessage) SimpleUmlUtil.getSimpleUml(uMessage);
                    sMessage.setSender(uClassifierRole);
                }
            }

            //base
            setBase(inputClassifierRole.getBase());
        }
    }

    //{ validation }

    /**
     * ClassifierRole が所有しているメタ関連、コンテナ関連のオブジェクトの有効性を
     * 検証する。また、自身が含んでいるオブジェクトに対しても検証を行う。
     */
    public void validate(){
        // Role-specific checks run first, then the superclass checks; problems are reported
        // through the error message helpers rather than by changing the model.
        validateBase();
        validateSenderInv();
        validateReceiverInv();
        validateMultiplicity();
        validateAvailableContent();
        validateAvailableFeature();
        validateConformingInstance();
        validateNamespaceOwnership();
        validatePresentation();
        validateCoveredBy();

        super.validate();
    }

    /**
     * coveredByを検証する。
     */
    private void validateCoveredBy(){
        Iterator it = uClassifierRole.getConveredBy().iterator();
        while(it.hasNext()){
            UInteractionFragment interactionFragment = (UInteractionFragment)it.next();
            // Each covering fragment must be in the entity store and must list this role among its
            // covered elements.
            if(!entityStore.containsEntity(interactionFragment)){
                entityStoreErrorMsg(interactionFragment, "converedBy");
            }
            if(!interactionFragment.getCovereds().contains(uClassifierRole)){
                inverseErrorMsg(interactionFragment, "converedBy");
            }
            // Interaction operands skip the presentation check; any other fragment without a
            // presentation is reported as an inverse error under "converedBy".
            if(interactionFragment instanceof UInteractionOperand){

            }else if (interactionFragment.getPresentations().isEmpty()){
                inverseErrorMsg(interactionFragment, "converedBy");
            }
        }
    }

    /**
     * baseを検証する。
     */
    private void validateBase(){
        UClassifier base = uClassifierRole.getBase();
        if(base != null){
            // A set base must be in the store and must list this role in its baseInv; a null base
            // passes.
            if (!entityStore.containsEntity(base)){
                entityStoreErrorMsg(base, "base");
            }
            if (!base.getBaseInv().contains(uClassifierRole)){
                inverseErrorMsg(base, "base");
            }
        }
    }

    /**
     * senderInvを検証する。
     */
    private void validateSenderInv(){
        Iterator it = uClassifierRole.getSenderInvs().iterator();
        while(it.hasNext()){
            UMessage message = (UMessage)it.next();
            if(!entityStore.containsEntity(message)){
                entityStoreErrorMsg(message, "senderInv");
            }
            // Compared by identity: each sent message's sender must be this exact role object.
            if(this.uClassifierRole != message.getSender()){
                inverseErrorMsg(message, "senderInv");
            }
        }
    }

    /**
     * receiverInvを検証する。
     */
    private void validateReceiverInv(){
        Iterator it = uClassifierRole.getReceiverInvs().iterator();
        while(it.hasNext()){
            UMessage message = (UMessage)it.next();
            if(!entityStore.containsEntity(message)){
                entityStoreErrorMsg(message, "receiverInv");
            }
            // Same identity rule for received messages and their receiver.
            if(this.uClassifierRole != message.getReceiver()){
                inverseErrorMsg(message, "receiverInv");
            }
        }
    }

    /**
     * Multiplicityを検証する。
     */
    private void validateMultiplicity(){
        // TBD
    }

    /**
     * AvailableContentを検証する。
     */
    private void validateAvailableContent(){
        // TBD
    }

    /**
     * AvailableFeatureを検証する。
     */
    private void validateAvailableFeature(){
        // TBD
    }

    /**
     * ConformingInstanceを検証する。
     */
    private void validateConformingInstance(){
        // TBD
    }

    /**
     * Presentationを検証する。
     */
    private void validatePresentation(){

        List presentations = uClassifierRole.getPresentations();
        // A null or empty presentation list is reported, so each role is expected to have at least
        // one presentation.
        if (presentations == null || presentations.isEmpty()){
            nullErrorMsg(uClassifierRole, "presentation");
        }

    }

}
