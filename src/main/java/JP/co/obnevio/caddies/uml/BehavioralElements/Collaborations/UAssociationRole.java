package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;

import java.util.List;

/**
 * UAssociationRole interface.
 * 
 */
public interface UAssociationRole extends UAssociation {
    /**
     * @return Association;
     */
    UAssociation getBase();

    /**
     * @param association
     */
    void setBase(UAssociation association);

    /**
     * @return Multiplicity
     */
    UMultiplicity getMultiplicity();

    /**
     * @param multiplicity
     */
    void setMultiplicity(UMultiplicity multiplicity);

    /**
     * @param collaboration
     */
    void setNamespace(UCollaboration collaboration);

    /**
     * @return List.
     */
    List getConformingLinks();

    /**
     * @param link
     */
    void addConformingLink(ULink link);

    /**
     * @param link
     */
    void removeConformingLink(ULink link);

    /**
     * Clears all conforming links in one change notification.
     */
    void removeAllConformingLinks();

    /**
     * @return List.
     */
    List getMessages();

    /**
     * @param message
     */
    void addMessage(UMessage message);

    /**
     * @param message
     */
    void removeMessage(UMessage message);

    /**
     * Clears all messages in one change notification.
     */
    void removeAllMessages();

    /**
     * @return whether both connections have the same type
     */
    boolean isSelfAssociationRole();
}
