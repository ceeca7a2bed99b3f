package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * A message between two message ends. In UMessageImp a missing sender makes a found message, a
 * missing receiver makes a lost one, and two classifier-role ends make a normal one. A message can
 * fit none of these.
 */
public interface UMessage
    extends UModelElement {

    /**
     * Interface
     *
     * @return boolean
     */
    boolean isNormalMessage();

    /**
     * Interface
     *
     * @return boolean
     */
    boolean isLostMessage();

    /**
     * Interface
     *
     * @return boolean
     */
    boolean isFoundMessage();

    /**
     * getter
     *
     * @return UInteraction
     */
    UInteraction getInteraction();

    /**
     * setter
     *
     * @param value UInteraction
     */
    void setInteraction(UInteraction value);

    /**
     * getter
     *
     * @return UAssociationRole
     */
    UAssociationRole getCommunicationConnection();

    /**
     * setter
     *
     * @param value UAssociationRole
     */
    void setCommunicationConnection(UAssociationRole value);

    /**
     * getter
     *
     * @return UMessage[]
     */
    List getPredecessors();

    /**
     * setter
     *
     * @param value UMessage
     */
    void addPredecessor(UMessage value);

    /**
     * setter
     *
     * @param value UMessage
     */
    void removePredecessor(UMessage value);

    /**
     * setter
     */
    void removeAllPredecessors();

    /**
     * getter
     *
     * @return UMessage[]
     */
    List getSuccessors();

    /**
     * setter
     *
     * @param value UMessage
     */
    void addSuccessor(UMessage value);

    /**
     * setter
     *
     * @param value UMessage
     */
    void removeSuccessor(UMessage value);

    /**
     * setter
     */
    void removeAllSuccessors();

    /**
     * getter
     *
     * @return UMessage
     */
    UMessage getActivator();

    /**
     * setter
     *
     * @param value UMessage
     */
    void setActivator(UMessage value);

    /**
     * getter
     *
     * @return UMessageEnd
     */
    UMessageEnd getSender();

    /**
     * setter
     *
     * @param value UMessageEnd
     */
    void setSender(UMessageEnd value);

    /**
     * getter
     *
     * @return UMessageEnd
     */
    UMessageEnd getReceiver();

    /**
     * setter
     *
     * @param value UMessageEnd
     */
    void setReceiver(UMessageEnd value);

    /**
     * setter
     *
     * @param value UAction
     */
    void setAction(UAction value);

    /**
     * getter
     *
     * @return UAction
     */
    UAction getAction();

    /**
     * getter
     *
     * @return UGuard
     */
    UGuard getGuard();

    /**
     * setter
     *
     * @param value UGuard
     */
    void setGuard(UGuard value);

    /**
     * getter
     *
     * @return boolean
     */
    boolean isReturnMsg();

    /**
     * getter
     *
     * @return boolean
     */
    boolean isCreateMsg();

    /**
     * getter
     *
     * @return boolean
     */
    boolean isSelfMsg();

    /**
     * getter
     *
     * @return boolean
     */
    boolean isDestroyMsg();

    /**
     * setter
     *
     * @param str String
     */
    void setReturnValueVariable(String str);

    /**
     * getter
     *
     * @return String
     */
    String getReturnValueVariable();

    /**
     * This is the return value text, kept apart from the variable set by setReturnValueVariable.
     * UMessageImp starts both as "" and stores them under separate keys.
     */
    public void setReturnValue(String s);

    /**
     * This can be null after a restore whose flag marks the value as absent.
     */
    public String getReturnValue();

    /**
     * Sets the index attribute of the UMessage object
     *
     * @param value The new index value
     */
    void setIndex(String value);

    /**
     * Gets the index attribute of the UMessage object
     *
     * @return The index value
     */
    String getIndex();

    /**
     * Gets the allActivatedMsgs attribute of the UMessage object
     *
     * @return The allActivatedMsgs value
     */
    List getAllActivatedMsgs();

    /**
     * Gets the pureIndex attribute of the UMessage object
     *
     * @return The pureIndex value
     */
    int getPureIndex();

    /**
     * Gets the predecessor attribute of the UMessage object
     *
     * @return The predecessor value
     */
    UMessage getPredecessor();

    /**
     * Gets the successor attribute of the UMessage object
     *
     * @return The successor value
     */
    UMessage getSuccessor();

    /**
     * Gets the allMsgsOfSameDiagram attribute of the UMessage object
     *
     * @return The allMsgsOfSameDiagram value
     */
    List getAllMsgsOfSameDiagram();

    /**
     * The interaction operand of this message. UMessageImp stores it together with a presence flag
     * in its state table.
     */
    public void setOperand(UInteractionOperand operand);
    /**
     * Null until set, or after a restore that clears it.
     */
    public UInteractionOperand getOperand();
}
