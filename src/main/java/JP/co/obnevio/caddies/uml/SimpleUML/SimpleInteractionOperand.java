/*
 * Builds and maintains an interaction operand: its place in a combined fragment, its guard
 * constraint, and the messages and fragments it contains. Creation registers and binds the
 * operand, links it into the enclosing combined fragment, attaches a new guard named by the given
 * text and clears the operand's own name. Child links are kept on both sides: adding a message or
 * fragment first detaches it from its previous operand, and removal clears the child's back
 * reference. The guard name travels under the parameter key "g1". validReferenceModel rebuilds the
 * parent-child links and the guard, and validate checks them.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionConstraint;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperandImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleInteractionOperand extends SimpleInteractionFragment {

    /**
     * Typed view of the element. It is assigned by the same setElement chain that fills the
     * inherited fragment field, since an operand is also an interaction fragment.
     */
    public UInteractionOperand operand;
    
    public SimpleInteractionOperand() {
    }

    public SimpleInteractionOperand(final EntityStore newEntityStore) {
        super(newEntityStore);
    }
    
    public SimpleInteractionOperand(final EntityStore newEntityStore
                                  , final UInteractionOperand newEntity){
        super(newEntityStore, newEntity);
    }

    public void setElement(final UElement newElement){
        if (newElement instanceof UInteractionOperand){
            this.operand = (UInteractionOperand)newElement;
        }
        super.setElement(newElement);
    }


    public UInteractionOperand createInteractionOperand(){
        return createInteractionOperand(null);
    }

    /**
     * Uses "Guard" as the default guard name.
     */
    public UInteractionOperand createInteractionOperand(UCombinedFragment fragment){
        return createInteractionOperand(fragment, "Guard");
    }
    
    /**
     * setElement must come before setEnclosingFragment and setGuard, because both read the operand
     * field. A null fragment leaves the operand unenclosed.
     */
    public UInteractionOperand createInteractionOperand(UCombinedFragment fragment, String guard){
        UInteractionOperandImp newImpOperand = new UInteractionOperandImp();
        entityStore.addEntity(newImpOperand);
        setElement(newImpOperand);
        
        setEnclosingFragment(fragment);
        
        setGuard(guard);
        setName("");
        return newImpOperand;
    }

    /**
     * The constraint is created through a fresh wrapper, which also makes this operand its
     * namespace and a constrained element. It is then stored as the guard. Each call creates a new
     * constraint.
     */
    public void setGuard(String str){
        SimpleInteractionConstraint guard = new SimpleInteractionConstraint(entityStore);
        setGuard(guard.createConstraint(this.operand, str));
    }
    
    public void setGuard(UInteractionConstraint guard){
        EntityStore.markActiveModified(this.operand);
        operand.setGuard(guard);
    }
    
    /**
     * Order: detach from the combined fragment, unlink messages and child fragments, remove the
     * guard through its Simple wrapper, then let the superclass drop covered roles, enclosures and
     * the operand.
     */
    public void remove() {

        
        setEnclosingFragment(null);

        removeAllMessages();
        removeAllFragments();
        
        if(operand.getGuard() != null){
            SimpleUmlUtil.getSimpleUml(operand.getGuard()).remove();
        }
        super.remove();
    }


    /**
     * The same move pattern as the inherited enclosure setters, applied to the combined fragment:
     * the old container drops the operand, the new one adds it, and then the back reference is
     * stored.
     */
    private void setEnclosingFragment(final UCombinedFragment newEnclosingFragment) {
        UCombinedFragment beforeEnclosingFragment = operand.getEnclosingFragment();
        if (beforeEnclosingFragment != null) {
            EntityStore.markActiveModified(beforeEnclosingFragment);
            beforeEnclosingFragment.removeOperand(operand);
        }
        if (newEnclosingFragment != null) {
            EntityStore.markActiveModified(newEnclosingFragment);
            newEnclosingFragment.addOperand(operand);
        }
        EntityStore.markActiveModified(operand);
        operand.setEnclosingFragment(newEnclosingFragment);
    }
    
    /**
     * A non-empty "g1" value creates a guard if none exists and then names it. An empty value
     * removes the existing guard, and an absent key leaves the guard alone. Example: "g1" set to
     * "x > 0" on an operand without a guard creates the guard with that name, and setName then
     * applies the same name again.
     */
    public void setParameters(final Map newParamMap){
        super.setParameters(newParamMap);
        
        String guardName;
        if((guardName = (String)newParamMap.get("g1")) != null){
            if (!guardName.equals("")) {
                if (operand.getGuard() == null) setGuard(guardName);
                SimpleUmlUtil.getSimpleUml(operand.getGuard()).setName(guardName);
            }
            else{
                if (operand.getGuard() != null){
                    SimpleUmlUtil.getSimpleUml(operand.getGuard()).remove();
                }
            }
        }
    }
    
    /**
     * With no guard, getGuardName yields "", so "g1" is written as an empty string. setParameters
     * reads that back as removing the guard.
     */
    public Map getParameters(){

        Map param = super.getParameters();
        String guardName = getGuardName(operand);
        if(guardName != null){
            param.put("g1", guardName);
        }
        return param;
    }


    /**
     * Moves a message: it leaves its previous operand's list and is then linked both ways unless
     * already present. If it already belongs to this operand, it is removed and appended again, so
     * it ends up last.
     */
    public void addMessage(UMessage newMessage) {
        UInteractionOperand beforeOperand = newMessage.getOperand();
        if (beforeOperand != null) {
            EntityStore.markActiveModified(beforeOperand);
            beforeOperand.removeMessage(newMessage);
        }
        if(!(operand.getMessages().contains(newMessage))){
            EntityStore.markActiveModified(newMessage);
            newMessage.setOperand(operand);
            EntityStore.markActiveModified(operand);
            operand.addMessage(newMessage);
        }
    }

    /**
     * Copied to an array because removeMessage shrinks the list being walked.
     */
    public void removeAllMessages() {
        Object[] messages = operand.getMessages().toArray();
        for(int i = 0; i < messages.length; i++){
            removeMessage((UMessage)messages[i]);
        }
    }

    /**
     * The back reference is cleared unconditionally; the list entry is removed only when present.
     */
    public void removeMessage(UMessage oldMessage) {
        EntityStore.markActiveModified(oldMessage);
        oldMessage.setOperand(null);
        if(operand.getMessages().contains(oldMessage)){
            EntityStore.markActiveModified(operand);
            operand.removeMessage(oldMessage);
        }
    }

    
    
    /**
     * The same move as addMessage, but using the fragment's enclosing operand. A child that
     * already belongs here is moved to the end of the list.
     */
    public void addFragment(UInteractionFragment newFragment) {
        UInteractionOperand beforeOperand = newFragment.getEnclosingOperand();
        if (beforeOperand != null) {
            EntityStore.markActiveModified(beforeOperand);
            beforeOperand.removeFragment(newFragment);
        }
        if(!(operand.getFragments().contains(newFragment))){
            EntityStore.markActiveModified(newFragment);
            newFragment.setEnclosingOperand(operand);
            EntityStore.markActiveModified(operand);
            operand.addFragment(newFragment);
        }
    }

    public void removeAllFragments() {
        Object[] Fragments = operand.getFragments().toArray();
        for(int i = 0; i < Fragments.length; i++){
            removeFragment((UInteractionFragment)Fragments[i]);
        }
    }
    public void removeFragment(UInteractionFragment oldFragment) {
        EntityStore.markActiveModified(oldFragment);
        oldFragment.setEnclosingOperand(null);
        if(operand.getFragments().contains(oldFragment)){
            EntityStore.markActiveModified(operand);
            operand.removeFragment(oldFragment);
        }
    }


    /**
     * Messages come first, then fragments. The result is a new list, so changing it leaves the
     * operand's own lists untouched.
     */
    public List getAllChildren(){
        List children = new ArrayList(0);
        children.addAll(operand.getMessages());
        children.addAll(operand.getFragments());
        return children;
    }
    
    /**
     * Returns this operand's position in its combined fragment's operand list, compared by
     * identity. Example: the second operand gives 1. If the operand is not found, the result
     * equals the list size. An enclosing fragment is required.
     */
    public int getIndex(){
        int i = 0;
        UInteractionOperand targetOperand;
        for(Iterator ite = operand.getEnclosingFragment().getOperands().iterator();ite.hasNext();){
            targetOperand = (UInteractionOperand)ite.next();
            if(operand == targetOperand) break;
            i++;
        }
        return i;
    }

    public void validate() {
        validateFragments();
        validateMessages();
        validateGuard();
        super.validate();
    }

    /**
     * The guard must be in the store and also appear among the operand's constraints.
     */
    private void validateGuard() {
        UInteractionConstraint guard = operand.getGuard();
        if (guard != null) {
            if (!entityStore.containsEntity(guard)) {
                entityStoreErrorMsg(guard, "guard");
            }
            if (!operand.getConstraints().contains(guard)) {
                invalidReferenceErrorMsg(guard, "guard");
            }
        }
    }

    /**
     * Each message must be in the store and point back to this very operand.
     */
    private void validateMessages() {
        List messages = operand.getMessages();
        UMessage message;
        for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
            message = (UMessage)iterator.next();
            if (!entityStore.containsEntity(message)) {
                entityStoreErrorMsg(message, "message");
            }
            if (!(operand == message.getOperand())) {
                inverseErrorMsg(message, "message");
            }
        }
    }

    /**
     * Each child fragment must be in the store and name this operand as its enclosing operand.
     */
    private void validateFragments() {
        List fragments = operand.getFragments();
        UInteractionFragment fragment;
        for (Iterator iterator = fragments.iterator(); iterator.hasNext();) {
            fragment = (UInteractionFragment)iterator.next();
            if (!entityStore.containsEntity(fragment)) {
                entityStoreErrorMsg(fragment, "fragment");
            }
            if (!(operand == fragment.getEnclosingOperand())) {
                inverseErrorMsg(fragment, "fragment");
            }
        }
    }

    /**
     * Rebuilds back references from the operand's own lists: every message and fragment gets this
     * operand. The first constraint, if there is one, becomes the guard, with the operand as its
     * namespace.
     */
    public void validReferenceModel() {
        super.validReferenceModel();
        
        List messages = operand.getMessages();
        for(int i = 0; i < messages.size();i++){
            Object message = messages.get(i);
            if(message instanceof UMessage){
                ((UMessage)message).setOperand(operand);
            }
        }
        
        List fragments = operand.getFragments();
        for(int i = 0; i < fragments.size(); i++){
            Object fragment = fragments.get(i);
            if( fragment instanceof UInteractionFragment){
                ((UInteractionFragment)fragment).setEnclosingOperand(operand);
            }
        }
        if(!(operand.getConstraints() == null || operand.getConstraints().isEmpty())){
            UInteractionConstraint constraint = (UInteractionConstraint)operand.getConstraints().get(0);
            setGuard(constraint);

            SimpleModelElement simpleConstraint = (SimpleModelElement)
            SimpleUmlUtil.getSimpleUml(constraint);
            simpleConstraint.setNamespace(operand, constraint);
        }
    }

    /**
     * The enclosing combined fragment is notified before the inherited observers.
     */
    public void notifyObserverModels() {
        notify(operand.getEnclosingFragment());
        super.notifyObserverModels();
    }
    
    /**
     * Clears only the operand's reference; the constraint entity is left as is.
     * SimpleInteractionConstraint.removeConstrainedElement calls this.
     */
    public void removeGuard() {
        EntityStore.markActiveModified(operand);
        operand.setGuard(null);
    }
    
    /**
     * The parameter shadows the field of the same name.
     */
    private String getGuardName(UInteractionOperand operand){
        return operand.getGuard() == null ? "":operand.getGuard().getNameString();
    }
}
