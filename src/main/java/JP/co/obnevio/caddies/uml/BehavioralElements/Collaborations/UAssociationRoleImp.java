/*
 * Implements an association role by holding its message list, conforming-link list, owning
 * collaboration, base association and multiplicity in public fields, with each setter and list
 * mutator calling setChanged. storeState and restoreState exchange these fields through a
 * Hashtable under fixed short keys, plus a Boolean flag that lets a restore clear the base. clone
 * gives the copy its own lists and a cloned multiplicity.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * UAssociationRoleImp
 * 
 */
public class UAssociationRoleImp extends UAssociationImp
        implements
            UAssociationRole {

    public static final long serialVersionUID = 2782040323934004004L;

    /**
     * message : List[Message]
     */
    public List message = new ArrayList(0);

    /**
     * collaboration : Collaboration
     */
    public UCollaboration collaboration;

    /**
     * base : Association
     */
    public UAssociation base;

    /**
     * conformingLink : List[Link]
     */
    public List conformingLink = new ArrayList(0);

    /**
     * multiplicity : Multiplicity
     */
    public UMultiplicity multiplicity;

    /**
     * @param collaboration
     */
    public void setNamespace(UCollaboration collaboration) {
        // This overload of setNamespace takes a collaboration and records it only in this class's
        // collaboration field.
        this.collaboration = collaboration;
        setChanged();
    }

    /**
     * @return Association;
     */
    public UAssociation getBase() {
        return base;
    }

    /**
     * @param association
     */
    public void setBase(UAssociation association) {
        base = association;
        setChanged();
    }

    /**
     * @return Multiplicity
     */
    public UMultiplicity getMultiplicity() {
        return multiplicity;
    }

    /**
     * @param multiplicity
     */
    public void setMultiplicity(UMultiplicity multiplicity) {
        this.multiplicity = multiplicity;
        setChanged();
    }

    /**
     * @return List.
     */
    public List getConformingLinks() {
        // Returns the live list, so direct edits to it skip setChanged; getMessages behaves the
        // same way.
        return conformingLink;
    }

    /**
     * @param link
     */
    public void addConformingLink(ULink link) {
        conformingLink.add(link);
        setChanged();
    }

    /**
     * @param link
     */
    public void removeConformingLink(ULink link) {
        // Removes only the first equal link; an absent link changes nothing, but setChanged still
        // runs.
        conformingLink.remove(link);
        setChanged();
    }

    public void removeAllConformingLinks() {
        conformingLink.clear();
        setChanged();
    }

    /**
     * @return List.
     */
    public List getMessages() {
        return message;
    }

    /**
     * @param message
     */
    public void addMessage(UMessage message) {
        this.message.add(message);
        setChanged();
    }

    /**
     * @param message
     */
    public void removeMessage(UMessage message) {
        this.message.remove(message);
        setChanged();
    }

    public void removeAllMessages() {
        this.message.clear();
        setChanged();
    }

    /**
     * @return Boolean
     */
    public boolean isSelfAssociationRole() {
        boolean result = false;
        // Needs connections 0 and 1 and a non-null type on connection 0, since equals is called on
        // it. For example, an association whose two ends are typed by the same classifier yields
        // true.
        if (getConnection(0).getType().equals(getConnection(1).getType())) {
            result = true;
        }
        return result;
    }

    public void storeState(Hashtable table) {
        super.storeState(table);
        // "i35" records whether a base is set, so restoring can clear it.
        if (this.base != null) {
            table.put("b2", this.base);
            table.put("i35", Boolean.TRUE);
        } else {
            table.put("i35", Boolean.FALSE);
        }
        // Multiplicity, links and messages are written only when non-null, so a null field leaves
        // its key absent.
        if (this.multiplicity != null) {
            table.put("m1", this.multiplicity);
        }
        if (this.conformingLink != null) {
            List resultNameSpaceOwnedElement = ColorParser
                .copyList(this.conformingLink);
            table.put("c15", resultNameSpaceOwnedElement);
        }
        if (this.message != null) {
            List messages = ColorParser.copyList(this.message);
            table.put("m3", messages);
        }
    }

    public void restoreState(Hashtable table) {
        this.setChanged();
        UAssociation base = (UAssociation) table.get("b2");
        if (base != null) {
            this.base = base;
        }
        // Runs after the b2 read so that a stored false flag wins: a role saved with no base
        // restores with base null even if one was set since. A table without the flag keeps the
        // current base, and a non-Boolean value makes the cast fail.
        if (table.get("i35") != null
                && !((Boolean) table.get("i35")).booleanValue()) {
            this.base = null;
        }
        UMultiplicity multiplicity = (UMultiplicity) table
            .get("m1");
        if (multiplicity != null) {
            this.multiplicity = multiplicity;
        }
        List conformingLink = (List) table.get("c15");
        if (conformingLink != null) {
            List resultNameSpaceOwnedElement = ColorParser
                .copyList(conformingLink);
            this.conformingLink = resultNameSpaceOwnedElement;
        }
        List message = (List) table.get("m3");
        if (message != null) {
            List messages = ColorParser.copyList(message);
            this.message = messages;
        }
        // The superclass state is restored last, the reverse of storeState, which writes it first.
        super.restoreState(table);
    }

    /**
     * base and collaboration are not reassigned, so the copy keeps what super.clone gave it. A
     * null multiplicity is left as super.clone set it.
     */
    public Object clone() {
        UAssociationRoleImp myClone = (UAssociationRoleImp) super.clone();
        myClone.message = IconLoader.cloneObservables(message);
        myClone.conformingLink = IconLoader.cloneObservables(conformingLink);
        if (multiplicity != null) {
            myClone.multiplicity = (UMultiplicity) multiplicity.clone();
        }
        return myClone;
    }

    public String getSearchableTypeString() {
        return "AssociationRole"; //$NON-NLS-1$
    }

    /**
     * me must implement UAssociationRole or the cast throws. The multiplicity reference is shared,
     * not cloned, and the lists, base and collaboration are not copied here.
     */
    public void copyAttributes(UElement me) {
        super.copyAttributes(me);
        multiplicity = ((UAssociationRole) me).getMultiplicity();
    }

    public boolean isNameCopied() {
        return true;
    }

}
