/*
 * Declares an association end that plays a role in a collaboration. It points at a base
 * association end, keeps a list of attribute qualifiers available to the role, and carries its own
 * collaboration multiplicity. Qualifiers are changed one attribute at a time through add and
 * remove, or all at once.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;

import java.util.List;

/**
 * UAssociationEndRole interface.
 * 
 */
public interface UAssociationEndRole extends UAssociationEnd {
    /**
     * @return AssociationEnd;
     */
    UAssociationEnd getBase();

    /**
     * @param associationEnd
     */
    void setBase(UAssociationEnd associationEnd);

    /**
     * @return List.
     */
    List getAvailableQualifiers();

    /**
     * @param attribute
     */
    void addAvailableQualifier(UAttribute attribute);

    /**
     * @param attribute
     */
    void removeAvailableQualifier(UAttribute attribute);

    /**
     * Drops every available qualifier in one call instead of one attribute at a time.
     */
    void removeAllAvailableQualifiers();

    /**
     * @return Multiplicity
     */
    UMultiplicity getCollaborationMultiplicity();

    /**
     * @param collaborationMultiplicity
     */
    void setCollaborationMultiplicity(UMultiplicity collaborationMultiplicity);

}
