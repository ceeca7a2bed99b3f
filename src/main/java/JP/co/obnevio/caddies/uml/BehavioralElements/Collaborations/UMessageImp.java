package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import unnamed.ColorParser;

/**
 * A message with its ends, action, guard, ordering links and numbering index. Predecessor and
 * successor are lists, but getPredecessor and getSuccessor read only the first entry.
 */
public class UMessageImp
  extends UModelElementImp
  implements UMessage {
    public static final long serialVersionUID = -3326954019552935198L;

    public UAssociationRole communicationConnection;

    public List predecessor = new ArrayList(1);

    public List successor = new ArrayList(1);

    public UMessage activator;

    /**
     * Action
     */
    public UAction action;

    public UMessageEnd sender;

    public UMessageEnd receiver;

    public UInteraction interaction;

    public UGuard guard;

    /**
     * ReturnValueVariable
     */
    public String returnValueVariable = "";

    /**
     * ReturnValue
     */
    public String returnValue = "";

    /**
     * Index
     */
    public String index = null;

    private UInteractionOperand operand;

    /**
     * getter
     *
     * @return boolean
     */
    public boolean isNormalMessage() {
        // Both ends must be classifier roles, and instanceof also rejects a null end.
        if (sender instanceof UClassifierRole &&
            receiver instanceof UClassifierRole) {
            return true;
        }
        return false;
    }

    /**
     * getter
     *
     * @return boolean
     */
    public boolean isLostMessage() {
        // Lost means a sender but no receiver. Found, below, is the mirror case.
        if (sender != null &&
            receiver == null) {
            return true;
        }
        return false;
    }

    /**
     * getter
     *
     * @return boolean
     */
    public boolean isFoundMessage() {
        if (receiver != null &&
            sender == null) {
            return true;
        }
        return false;
    }

    /**
     * Implements the getInteraction method
     *
     * @return The interaction value
     */
    public UInteraction getInteraction() {
        return interaction;
    }

    /**
     * Implements the setInteraction method
     *
     * @param value Interaction
     */
    public void setInteraction(UInteraction value) {
        this.interaction = value;
        setChanged();
    }

    /**
     * Implements the getCommunicationConnection method
     *
     * @return UAssociationRole
     */
    public UAssociationRole getCommunicationConnection() {
        return communicationConnection;
    }

    /**
     * Implements the setCommunicationConnection method
     *
     * @param value UAssociationRole
     */
    public void setCommunicationConnection(UAssociationRole value) {
        this.communicationConnection = value;
        setChanged();
    }

    /**
     * Implements the getPredecessors method
     *
     * @return UMessage[]
     */
    public List getPredecessors() {
        return predecessor;
    }

    /**
     * Implements the addPredecessor method
     *
     * @param value UMessage
     */
    public void addPredecessor(UMessage value) {
        predecessor.add(value);
        setChanged();
    }

    /**
     * Implements the removePredecessor method
     *
     * @param value UMessage
     */
    public void removePredecessor(UMessage value) {
        predecessor.remove(value);
        setChanged();
    }

    /**
     * Implements the removeAllPredecessors method
     */
    public void removeAllPredecessors() {
        predecessor.clear();
        setChanged();
    }

    /**
     * Implements the addSuccessor method
     *
     * @param value UMessage
     */
    public void addSuccessor(UMessage value) {
        successor.add(value);
        setChanged();
    }

    /**
     * Implements the getSuccessors method
     *
     * @return UMessage[]
     */
    public List getSuccessors() {
        return successor;
    }

    /**
     * Implements the removeAllSuccessors method
     */
    public void removeAllSuccessors() {
        successor.clear();
        setChanged();
    }

    /**
     * Implements the removeSuccessor method
     *
     * @param value UMessage
     */
    public void removeSuccessor(UMessage value) {
        successor.remove(value);
        setChanged();
    }

    /**
     * Implements the getActivator method
     *
     * @return UMessage
     */
    public UMessage getActivator() {
        return activator;
    }

    /**
     * Implements the setActivator method
     *
     * @param value UMessage
     */
    public void setActivator(UMessage value) {
        this.activator = value;
        setChanged();
    }

    /**
     * Implements the getSender method
     *
     * @return UMessageEnd
     */
    public UMessageEnd getSender() {
        return sender;
    }

    /**
     * Implements the setSender method
     *
     * @param value UMessageEnd
     */
    public void setSender(UMessageEnd value) {
        this.sender = value;
        setChanged();
    }

    /**
     * Implements the getReceiver method
     *
     * @return UMessageEnd
     */
    public UMessageEnd getReceiver() {
        return receiver;
    }

    /**
     * Implements the setReceiver method
     *
     * @param value UMessageEnd
     */
    public void setReceiver(UMessageEnd value) {
        this.receiver = value;
        setChanged();
    }

    /**
     * Implements the setAction method
     *
     * @param value UAction
     */
    public void setAction(UAction value) {
        this.action = value;
        setChanged();
    }

    /**
     * Implements the getAction method
     *
     * @return The action value
     */
    public UAction getAction() {
        return action;
    }

    /**
     * Implements the getGuard method
     *
     * @return The guard value
     */
    public UGuard getGuard() {
        return guard;
    }

    /**
     * Sets the guard attribute of the UMessageImp object
     *
     * @param value The new guard value
     */
    public void setGuard(UGuard value) {
        this.guard = value;
    }

    /**
     * Implements the isReturnMsg method (action type 2)
     *
     * @return boolean
     */
    public boolean isReturnMsg() {
        // A null action makes the return, create and destroy tests all false.
        if (action != null && action.getActionType() == 2) {
            return true;
        }
        return false;
    }

    /**
     * Implements the isCreateMsg method (action type 0)
     *
     * @return boolean
     */
    public boolean isCreateMsg() {
        if (action != null && action.getActionType() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Implements the isSelfMsg method
     *
     * @return boolean
     */
    public boolean isSelfMsg() {
        // This compares identity, so two null ends also count as a self message.
        return sender == receiver;
    }

    /**
     * Implements the isDestroyMsg method (action type 6)
     *
     * @return boolean
     */
    public boolean isDestroyMsg() {
        if (action != null && action.getActionType() == 6) {
            return true;
        }
        return false;
    }

    /**
     * Implements the setReturnValueVariable method
     *
     * @param str String
     */
    public void setReturnValueVariable(String str) {
        this.returnValueVariable = str;
        setChanged();
    }

    /**
     * Implements the getReturnValueVariable method
     *
     * @return The returnValueVariable value
     */
    public String getReturnValueVariable() {
        return returnValueVariable;
    }

    /**
     * Sets the index attribute of the UMessageImp object
     *
     * @param value The new index value
     */
    public void setIndex(String value) {
        this.index = value;
        setChanged();
    }

    /**
     * Gets the index attribute of the UMessageImp object
     *
     * @return The index value
     */
    public String getIndex() {
        return this.index;
    }

    /**
     * Store the state of this object in the table
     *
     * @param elem Hashtable
     */
    public void storeState(Hashtable elem) {
        super.storeState(elem);

        // "m5" has no companion flag. A null interaction is simply not written, and restoreState
        // then keeps the current one.
        if (interaction != null) {
            elem.put("m5", interaction);
        }

        // Each nullable field is written with a Boolean flag: TRUE when its value key is present,
        // FALSE otherwise. restoreState uses a FALSE flag to set the field to null instead of
        // keeping its current value.
        if (operand != null) {
            elem.put("e17", operand);
            elem.put("e19", Boolean.TRUE);
        } else {
            elem.put("e19", Boolean.FALSE);
        }

        if (communicationConnection != null) {
            elem.put("c11", communicationConnection);
            elem.put("c17", Boolean.TRUE);
        } else {
            elem.put("c17", Boolean.FALSE);
        }

        // Predecessor and successor are null only after a restore with a FALSE flag. They are then
        // written as FALSE and restored as null again.
        if (predecessor != null) {
            elem.put("p6", ColorParser.copyList(predecessor));
            elem.put("i36", Boolean.TRUE);
        } else {
            elem.put("i36", Boolean.FALSE);
        }

        if (successor != null) {
            elem.put("s17", ColorParser.copyList(successor));
            elem.put("i37", Boolean.TRUE);
        } else {
            elem.put("i37", Boolean.FALSE);
        }

        if (activator != null) {
            elem.put("a14", activator);
            elem.put("a19", Boolean.TRUE);
        } else {
            elem.put("a19", Boolean.FALSE);
        }

        if (sender != null) {
            elem.put("s13", sender);
            elem.put("s19", Boolean.TRUE);
        } else {
            elem.put("s19", Boolean.FALSE);
        }

        if (receiver != null) {
            elem.put("r13", receiver);
            elem.put("r15", Boolean.TRUE);
        } else {
            elem.put("r15", Boolean.FALSE);
        }

        if (guard != null) {
            elem.put("m7", guard);
            elem.put("r18", Boolean.TRUE);
        } else {
            elem.put("r18", Boolean.FALSE);
        }

        if (returnValueVariable != null) {
            elem.put("m9", returnValueVariable);
            elem.put("r20", Boolean.TRUE);
        } else {
            elem.put("r20", Boolean.FALSE);
        }

        if (returnValue != null) {
            elem.put("m15", returnValue);
            elem.put("r31", Boolean.TRUE);
        } else {
            elem.put("r31", Boolean.FALSE);
        }

        if (index != null) {
            elem.put("m8", this.index);
            elem.put("r19", Boolean.TRUE);
        } else {
            elem.put("r19", Boolean.FALSE);
        }

        if (action != null) {
            elem.put("a7", action);
            elem.put("a24", Boolean.TRUE);
        } else {
            elem.put("a24", Boolean.FALSE);
        }
    }

    /**
     * Restore the state of this object from the table
     *
     * @param elem Hashtable
     */
    public void restoreState(Hashtable elem) {
        // The change is flagged before any field is overwritten.
        setChanged();

        UInteraction interaction_ = null;
        if ((interaction_ = (UInteraction) elem.get("m5")) != null) {
            this.interaction = interaction_;
        }

        UInteractionOperand operand_ = null;
        // Every field below follows the same rule. The value is taken if its key exists, then a
        // FALSE flag clears it. A table with neither key leaves the field as it is.
        if ((operand_ = (UInteractionOperand) elem.get("e17")) != null) {
            this.operand = operand_;
        }
        if (elem.get("e19") != null && !(Boolean) elem.get("e19")) {
            this.operand = null;
        }

        UAssociationRole communicationConnection_ = null;
        if ((communicationConnection_ = (UAssociationRole) elem.get("c11")) !=
            null) {
            communicationConnection = communicationConnection_;
        }
        if (elem.get("c17") != null && !(Boolean) elem.get("c17")) {
            communicationConnection = null;
        }

        List predecessor_ = null;
        if ((predecessor_ = (List) elem.get("p6")) != null) {
            this.predecessor = ColorParser.copyList(predecessor_);
        }
        if (elem.get("i36") != null && !(Boolean) elem.get("i36")) {
            // A FALSE flag leaves predecessor null. getPredecessor handles this by returning null.
            this.predecessor = null;
        }

        List successor_ = null;
        if ((successor_ = (List) elem.get("s17")) != null) {
            this.successor = ColorParser.copyList(successor_);
        }
        if (elem.get("i37") != null && !(Boolean) elem.get("i37")) {
            this.successor = null;
        }

        UMessage activator_ = null;
        if ((activator_ = (UMessage) elem.get("a14")) != null) {
            this.activator = activator_;
        }
        if (elem.get("a19") != null && !(Boolean) elem.get("a19")) {
            this.activator = null;
        }

        UMessageEnd sender_ = null;
        if ((sender_ = (UMessageEnd) elem.get("s13")) != null) {
            this.sender = sender_;
        }
        if (elem.get("s19") != null && !(Boolean) elem.get("s19")) {
            this.sender = null;
        }

        UMessageEnd receiver_ = null;
        if ((receiver_ = (UMessageEnd) elem.get("r13")) != null) {
            this.receiver = receiver_;
        }
        if (elem.get("r15") != null && !(Boolean) elem.get("r15")) {
            this.receiver = null;
        }

        UGuard guard_ = null;
        if ((guard_ = (UGuard) elem.get("m7")) != null) {
            this.guard = guard_;
        }
        if (elem.get("r18") != null && !(Boolean) elem.get("r18")) {
            this.guard = null;
        }

        String returnValueVariable_ = "";
        if ((returnValueVariable_ = (String) elem.get("m9")) != null) {
            returnValueVariable = returnValueVariable_;
        }
        if (elem.get("r20") != null && !(Boolean) elem.get("r20")) {
            returnValueVariable = null;
        }

        String returnValue_ = "";
        if ((returnValue_ = (String) elem.get("m15")) != null) {
            returnValue = returnValue_;
        }
        if (elem.get("r31") != null && !(Boolean) elem.get("r31")) {
            returnValue = null;
        }

        String index_ = "";
        if ((index_ = (String) elem.get("m8")) != null) {
            index = index_;
        }
        if (elem.get("r19") != null && !(Boolean) elem.get("r19")) {
            index = null;
        }

        UAction action_ = null;
        if ((action_ = (UAction) elem.get("a7")) != null) {
            action = action_;
        }
        if (elem.get("a24") != null && !(Boolean) elem.get("a24")) {
            action = null;
        }

        super.restoreState(elem);
    }

    /**
     * Clones this message together with its activator, action, ends and guard
     *
     * @return Object
     */
    public Object clone() {
        UMessageImp ret = (UMessageImp) super.clone();
        // The clone gets fresh ordering lists, so it starts linked to no other message.
        ret.predecessor = new ArrayList(1);
        ret.successor = new ArrayList(1);
        if (this.activator != null) {
            // The activator, action, ends and guard are each replaced by their own clone() result
            // instead of keeping the reference from super.clone.
            ret.activator = (UMessage) activator.clone();
        }
        if (this.action != null) {
            ret.action = (UAction) action.clone();
        }
        if (this.sender != null) {
            ret.sender = (UMessageEnd) sender.clone();
        } else {
            ret.sender = null;
        }
        if (this.receiver != null) {
            ret.receiver = (UMessageEnd) receiver.clone();
        } else {
            ret.receiver = null;
        }
        // This sets this message's own null to "" before the clone takes the value. Both objects
        // then hold a non-null returnValueVariable, which attributesEqual dereferences.
        if(returnValueVariable == null){
            returnValueVariable = "";
        }
        ret.returnValueVariable = returnValueVariable;
        if(guard != null){
            ret.guard = (UGuard)guard.clone();
        }
        return ret;
    }

    /**
     * Returns a string representation of the object
     *
     * @return String
     */
    public String toString() {
        // Example: a guard printing "x > 0" and an action printing "run()" give "[x > 0] run()".
        // With neither, the result is "".
        String str = "";
        if (guard != null) {
            str += "[" + guard.toString() + "] ";
        }
        if (action != null) {
            str += action.toString();
        }
        return str;
    }

    /**
     * Returns the qualified name of the diagram showing this message
     *
     * @return String
     */
    public String getParentName() {
        // Only the first presentation is consulted. Example: diagram "Seq1" with parent name "pkg"
        // gives "pkg::Seq1". A null or empty parent name gives just "Seq1", and no presentation or
        // no diagram gives "".
        List presentations = getPresentations();

        if (presentations != null && presentations.size() > 0) {
            IUPresentation presentation = (IUPresentation) presentations.get(0);
            UDiagram diagram = presentation.getDiagram();

            if (diagram != null) {
                String diagramName = diagram.getNameString();
                String parentName = diagram.getParentName();

                if ( (parentName != null) && (!parentName.equals(""))) {
                    diagramName = parentName + "::" + diagramName;
                }
                return diagramName;
            }
        }
        return "";
    }

    /**
     * @return String
     */
    public String getSearchableTypeString() {
        return "Message";
    }

    /**
     * Gets the allActivatedMsgs attribute of the UMessageImp object
     *
     * @return The allActivatedMsgs value
     */
    public List getAllActivatedMsgs() {
        List list = new ArrayList();

        // Only messages on the same diagram are checked, and the activator is compared by
        // identity.
        Iterator i = getAllMsgsOfSameDiagram().iterator();
        while (i.hasNext()) {
          UMessage msg = (UMessage) i.next();
          if (msg.getActivator() == this) {
            list.add(msg);
          }
        }
        return list;
    }

    /**
     * Gets the allMsgsOfSameDiagram attribute of the UMessageImp object
     *
     * @return The allMsgsOfSameDiagram value
     */
    public List getAllMsgsOfSameDiagram() {
        List list = new ArrayList();
        List presentations = getPresentations();

        if (presentations != null &&
            !presentations.isEmpty()) {
            // The first presentation decides which presentation kind is collected. The result
            // includes this message itself and is empty when there are no presentations.
            Object presentation = presentations.get(0);
            // This is tested before IMessagePresentation, so a presentation that implements both
            // is handled here.
            if (presentation instanceof IMessageCLPresentation) {
                UDiagram diagram = ( (IMessageCLPresentation) presentation).
                    getDiagram();
                Iterator i = diagram.getPresentations().iterator();
                while (i.hasNext()) {
                  Object o = i.next();
                  if (o instanceof IMessageCLPresentation) {
                    IMessageCLPresentation mp = (IMessageCLPresentation) o;
                    list.add(mp.getMessage());
                  }
                }
            }
            else if (presentation instanceof IMessagePresentation) {
                UDiagram diagram = ( (IMessagePresentation) presentation).
                    getDiagram();
                Iterator i = diagram.getPresentations().iterator();
                while (i.hasNext()) {
                  Object o = i.next();
                  if (o instanceof IMessagePresentation) {
                    IMessagePresentation mp = (IMessagePresentation) o;
                    list.add(mp.getMessage());
                  }
                }
            }
        }
        return list;
    }

    /**
     * Returns the number following the activator's index in this index
     *
     * @return int
     */
    public int getPureIndex() {
        int pureIndex = 0;
        if(getActivator()!=null && this.index != null){
            String activatorIndex = getActivator().getIndex();
            int position = this.index.indexOf(activatorIndex+".");
            if(position != -1){
                pureIndex = Integer.parseInt(this.index.substring(activatorIndex.length()+position+1));
            }
        }
        return pureIndex;
    }

    /**
     * Gets the predecessor attribute of the UMessageImp object
     *
     * @return The predecessor value
     */
    public UMessage getPredecessor() {
        // Only the first entry is returned. The result is null when the list is empty or was set
        // to null by restoreState.
        if (predecessor != null && !predecessor.isEmpty()) {
            return (UMessage) predecessor.get(0);
        }
        return null;
    }

    /**
     * Gets the successor attribute of the UMessageImp object
     *
     * @return The successor value
     */
    public UMessage getSuccessor() {
        if (successor != null && !successor.isEmpty()) {
            return (UMessage) successor.get(0);
        }
        return null;
    }

    /**
     * Implements the getXMINamespace method
     *
     * @return UElement
     */
    public UElement getXMINamespace() {
        // The owning interaction serves as the XMI namespace, and is null when unset.
        return interaction;
    }

    /**
     * Implements the getXMISubset method
     *
     * @return List
     */
    public List getXMISubset() {
        List l = super.getXMISubset();
        // The action is added even when null, so users of this list must accept a null entry.
        l.add(action);
        return l;
    }

    /**
     * Implements the copyAttributes method
     *
     * @param src UElement
     */
    public void copyAttributes(UElement src) {
        super.copyAttributes(src);
        // src is cast to UMessage, so it must be a message. Besides the superclass attributes,
        // only returnValueVariable is copied.
        this.returnValueVariable = ((UMessage) src).getReturnValueVariable();
    }

    /**
     * Implements the attributesEqual method
     *
     * @param obj UElement
     * @return boolean
     */
    public boolean attributesEqual(UElement obj) {
        if (super.attributesEqual(obj)) {
            if (!visibilityEqual( (UModelElement) obj)) {
                return false;
            }
            UMessage msg = (UMessage) obj;
            // Visibility must match as well. returnValueVariable must be non-null here.
            return this.returnValueVariable.equals(msg.getReturnValueVariable());
        }
        return false;
    }

    /**
     * Implements the isNameCopied method
     *
     * @return boolean
     */
    public boolean isNameCopied() {
        return true;
    }

    /**
     * Implements the equivalent method
     *
     * @param obj UElement
     * @return boolean
     */
    public boolean equivalent(UElement obj) {
        // A message is never equivalent to any element, whatever the argument.
        return false;
    }

    /**
     * Returns the elements to merge, including the action and guard
     *
     * @return List
     */
    public List getMergeSubset() {
        List l = super.getMergeSubset();
        // As in getXMISubset, the action is added even if null. The guard is added only when
        // present.
        l.add(action);
        if(guard != null){
            l.add(guard);
        }
        return l;
    }

    /**
     * Reads the object and aligns the message name with its action's name
     *
     * @param in
     * @exception IOException
     * @exception ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException,
        ClassNotFoundException {

        // After default deserialization, the message name is brought into agreement with the
        // action's name.
        in.defaultReadObject();

        if (this.getAction() == null) {
            return;
        }
        // If both names are null, both become "". Otherwise a missing or different message name is
        // replaced by a non-null action name, so the action's name takes precedence.
        if (this.getNameString() == null && this.getAction().getNameString() == null) {
            this.setNameString("");
            this.getAction().setNameString("");
        } else if (this.getAction().getNameString() != null && (this.getNameString() == null|| !this.getNameString().equals(this.getAction().getNameString()))) {
            this.setNameString(this.getAction().getNameString());
        }
        // Unnamed create and destroy messages get a default name on both the message and its
        // action.
        if(this.getNameString().equals("")){
            if(this.isCreateMsg()){
                if(this.getAction() != null){
                    this.getAction().setNameString("createMessage");
                }
                this.setNameString("createMessage");
            }else if(this.isDestroyMsg()){
                if(this.getAction() != null){
                    this.getAction().setNameString("destroyMessage");
                }
                this.setNameString("destroyMessage");
            }
        }

    }

    public void setOperand(UInteractionOperand operand) {
        this.operand = operand;
    }

    public UInteractionOperand getOperand() {
        return operand;
    }

    public String getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
        setChanged();
    }

}
