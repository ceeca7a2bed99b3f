/*
 * Wraps a collaboration association role so that its creation, message bookkeeping, removal,
 * merging and validation go through the entity store. The typed field uAssociationRole is filled
 * by setElement, which the two-argument constructor and createAssociationRole call, so the other
 * methods need an element set first. Methods that change messages mark the role as modified in the
 * store before changing it. When a connection end is retargeted, the role's messages get their
 * sender or receiver moved and their activator links cleared through removeRelationOfMessage and
 * removeMsgActivator.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRoleImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.IconLoader;
import unnamed.EntityStore;

public class SimpleAssociationRole extends SimpleAssociation{
    /**
     * Typed view of the wrapped element, kept in step with the superclass element by setElement;
     * null until an element is set.
     */
    private UAssociationRole uAssociationRole;

    public SimpleAssociationRole() {
        super();
    }

    public SimpleAssociationRole(EntityStore entityStore){
        super(entityStore);
    }

    public SimpleAssociationRole(EntityStore entityStore, UAssociationRole associationRole){
        super(entityStore);
        setElement(associationRole);
    }

    /**
     * Builds a new association role in associationNS with one association end role per entry of
     * endRoles, in array order. The role is registered and bound before the ends are made because
     * each end is created against uAssociationRoleImp. An empty array gives a role with no ends.
     */
    public UAssociationRole createAssociationRole(
        UNamespace associationNS, UClassifierRole[] endRoles){
        UAssociationRoleImp uAssociationRoleImp = new UAssociationRoleImp();
        entityStore.addEntity(uAssociationRoleImp);
        setElement(uAssociationRoleImp);
        setNamespace(associationNS, uAssociationRoleImp);

        // One helper instance serves every end in the loop.
        SimpleAssociationEndRole simpleAssociationEndRole =
            new SimpleAssociationEndRole(entityStore);
        for(int i = 0; i < endRoles.length; i++){
            simpleAssociationEndRole.createAssociationEndRole(
                associationNS,
                uAssociationRoleImp,
                endRoles[i]);
        }
        return uAssociationRoleImp;
    }

    /**
     * Only a UAssociationRole or null replaces the cached field; any other element still goes to
     * the superclass but leaves uAssociationRole as it was.
     */
    public void setElement(UElement uElement){
        if(uElement instanceof UAssociationRole || uElement == null){
            uAssociationRole = (UAssociationRole)uElement;
        }
        super.setElement(uElement);
    }

    public void addMessage(UMessage message){
        EntityStore.markActiveModified(uAssociationRole);
        uAssociationRole.addMessage(message);
    }

    public void removeMessage(UMessage message){
        EntityStore.markActiveModified(uAssociationRole);
        uAssociationRole.removeMessage(message);
    }

    public void removeAllMessages(){
        EntityStore.markActiveModified(uAssociationRole);
        uAssociationRole.removeAllMessages();
    }

    /**
     * Returns the list exactly as getMessages gives it; no copy is made here.
     */
    public List getAllMessages(){
        return uAssociationRole.getMessages();
    }

    /**
     * ClassifierRoleとの関連権変更時のメッセージ処理
     * @param otherConnections その他のコネクション
     * @param pastTarget 変更前のターゲット
     * @param currentTarget 変更後ターゲット
     */
    public void removeRelationOfMsgWhileChangeSourceTarget(List otherConnections ,UClassifierRole pastTarget,UClassifierRole currentTarget){
        // activistList keeps the entries of otherConnections that are not messages of this role;
        // these are the candidates checked by removeMsgActivator. For example, with this role
        // holding m1 and otherConnections holding m1 and m2, activistList is just m2.
        List allMessages = uAssociationRole.getMessages();
        List activistList = new ArrayList();
        for(Iterator iterator = otherConnections.iterator(); iterator.hasNext();){
            Object object = iterator.next();
            if(allMessages.contains(object))continue;
            activistList.add(object);
        }
        for(Iterator iterator = allMessages.iterator(); iterator.hasNext();){
            UMessage message = (UMessage) iterator.next();
            SimpleMessage simpleMessage = new SimpleMessage(entityStore, message);
            // A message sent by the old target gets the new target as sender and loses its
            // activator, unless that activator is also in this role. Any other message gets the
            // new receiver, messages in activistList that it activates lose that link, and its
            // action's operation is cleared.
            if(message.getSender()==pastTarget){
                removeRelationOfMessage(allMessages,message);
                simpleMessage.setSender(currentTarget);
            }else{
                removeMsgActivator(activistList,message);
                simpleMessage.setReceiver(currentTarget);
                UAction action = message.getAction();
                SimpleAction simpleAction = new SimpleAction(entityStore, action);
                simpleAction.setOperation(null);
            }
        }
    }

    /**
     * 自分自身とのRelationをメッセージから削除する。
     * @param totalMsgList
     * @param allMessages
     * @param activistList
     * @param message
     * @param newTarget
     * @param fSender
     * @param fReceiver
     */
    public void removeSelfRelationOfMsgWhileChangeSourceTarget(List totalMsgList,List allMessages,List activistList,UMessage message,UClassifierRole newTarget, boolean fSender, boolean fReceiver){
        SimpleMessage simpleMessage = new SimpleMessage(entityStore, message);
        // Equal flags, meaning both sender and receiver or neither, take the sender path; unequal
        // flags take the receiver path, as in removeRelationOfMsgWhileChangeSourceTarget.
        if(fSender == fReceiver){
        //activator reference will be deleted.
            removeRelationOfMessage(allMessages, message);
            simpleMessage.setSender(newTarget);
        }else{
            removeMsgActivator(activistList,message);
            simpleMessage.setReceiver(newTarget);
            UAction action = message.getAction();
            SimpleAction simpleAction = new SimpleAction(entityStore, action);
            simpleAction.setOperation(null);
        }

    }

    /**
     * Clears the activator link of each message in messages that was activated by refMessage;
     * passing null as the list means no activator is spared.
     */
    public void removeMsgActivator(List messages ,UMessage refMessage){
        for(Iterator iterator = messages.iterator(); iterator.hasNext();){
            UMessage message = (UMessage) iterator.next();
            if(message.getActivator() != null && message.getActivator().equals(refMessage))
                removeRelationOfMessage(null,message);
        }
    }

    public void removeRelationOfMessage(List totalMsgList , UMessage  message){
        // An activator that is itself in totalMsgList is kept, so links between messages of the
        // same list survive; with a null list the relation is always cleared.
        UMessage fmsg = message.getActivator();
        if(fmsg!=null&&totalMsgList!=null){
            if(totalMsgList.contains(fmsg))
                return;
        }
        SimpleMessage simpleMessage = new SimpleMessage(entityStore, message);
        // Predecessor and successor links are unhooked only when an activator exists; the
        // activator is then set to null in both cases.
        if(message.getActivator() != null)
            simpleMessage.removeMessageFromPredecessorSuccessor();
        simpleMessage.setActivator(null);
    }

    public void remove(){
        // Sets the store on SimpleUmlUtil before the getSimpleUml lookups below.
        SimpleUmlUtil.setEntityStore(entityStore);

        //SimpleMessageの削除を処理する
        EntityStore.markActiveModified(uAssociationRole);
        List messageList = uAssociationRole.getMessages();
        // Iterates an array copy, so any change a message's remove() makes to the role's list does
        // not disturb the loop; messages with no registered wrapper are skipped.
        Object simpleMessages[] = messageList.toArray();
        for (int i = 0; i < simpleMessages.length; i++) {
            UMessage message = (UMessage) simpleMessages[i];
            SimpleUml simpleMessage
                = SimpleUmlUtil.getSimpleUml(message);
            if (simpleMessage != null) {
                simpleMessage.remove();
            }

        }
        // Superclass removal runs only after every message has been handled.
        super.remove();
    }

    public void validReferenceModel(){
        super.validReferenceModel();
        // After the superclass step, the role's message list is emptied.
        uAssociationRole.removeAllMessages();
    }

    public void removeElementFromEntityStore(){
        // Each end role is removed from the store before the role's model element and the role
        // itself; null connections are skipped.
        List connections = uAssociationRole.getConnections();
        for(Iterator i = connections.iterator(); i.hasNext();){
            UAssociationEndRole end = (UAssociationEndRole)i.next();
            if (end != null) {
                new SimpleAssociationEndRole(entityStore,
                                           end).removeElementFromEntityStore();
            }
        }
        removeModelElement();
        entityStore.removeEntity(uAssociationRole);
    }

    public void changeMergeParent(UElement newOwner){
        // Only a namespace can become the new owner; any other element leaves the role where it
        // is.
        if(newOwner instanceof UNamespace) {
            setNamespace((UNamespace)newOwner, uAssociationRole);
        }
    }

    /**
     * SimpleAssociation.resetMergeRelationメソッドを上書きします。
     */
    public void resetMergeRelation(UElement uElement, boolean fMerge, boolean isNew){
        super.resetMergeRelation(uElement ,fMerge, isNew);
        // Moves each message of the merged role that IconLoader.containsElement, with fMerge, does
        // not report as already present: it is added here, dropped from the merged role, and
        // pointed back at this role. The array copy keeps the loop stable while the merged role
        // loses messages.
        if(uElement instanceof UAssociationRole ){
            UAssociationRole mergeElement = (UAssociationRole)uElement;
            Object[] mergeElementMessages = mergeElement.getMessages().toArray();
            for(int i = 0; i < mergeElementMessages.length; i++){
                UMessage message = (UMessage) mergeElementMessages[i];
                if(!IconLoader.containsElement(uAssociationRole.getMessages(),message,fMerge)){
                    addMessage(message);
                    mergeElement.removeMessage(message);
                    message.setCommunicationConnection(uAssociationRole);
                }
            }
        }
    }

    public void validate() {
        // Checks run in this fixed order, with the superclass checks last.
        validateMessage();
        validateCollabolation();
        validateBase();
        validateConformingLink();
        validateMultiplicity();
        validateNamespaceOwnership();

        super.validate();   //親クラスでの検証
    }

    private void validateMessage() {
        // Each message must be in the entity store and name this role as its communication
        // connection; every failure is reported, not just the first.
        List messages = uAssociationRole.getMessages();
        Iterator iter = messages.iterator();
        while (iter.hasNext()) {
            UMessage message = (UMessage)iter.next();
            if (!entityStore.containsEntity(message)) {
                entityStoreErrorMsg(message,
                                    "message");
            }
            UAssociationRole associationRole
                = message.getCommunicationConnection();
            if (uAssociationRole != associationRole) {
                inverseErrorMsg(message,
                                "message");
            }
        }
    }

    /**
     * These hooks have empty bodies; validate still calls each one.
     */
    private void validateCollabolation() {
    }

    private void validateBase() {
    }

    private void validateConformingLink() {
    }

    private void validateMultiplicity() {
    }
}
