/*
 * Implements an association end role by keeping its base end, qualifier list and collaboration
 * multiplicity in public fields. Every setter and list mutator updates its field and then calls
 * setChanged. storeState and restoreState move those fields through a Hashtable under fixed short
 * keys: storeState writes the superclass entries first, and restoreState reads them last. clone
 * gives the copy a qualifier list and multiplicity object of its own.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEndImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * UAssociationEndRoleImp
 * 
 */
public class UAssociationEndRoleImp extends UAssociationEndImp
        implements
            UAssociationEndRole {

    public static final long serialVersionUID = 3381101260532632096L;

    /**
     * base : AssociationEnd
     */
    public UAssociationEnd base;

    /**
     * availableQualifier : List[Attribute]
     */
    public List availableQualifier = new ArrayList(0);

    /**
     * collaborationMultiplicity : Multiplicity
     */
    public UMultiplicity collaborationMultiplicity;

    /**
     * @return AssociationEnd;
     */
    public UAssociationEnd getBase() {
        return base;
    }

    /**
     * @param associationEnd
     */
    public void setBase(UAssociationEnd associationEnd) {
        base = associationEnd;
        setChanged();
    }

    /**
     * @return List.
     */
    public List getAvailableQualifiers() {
        // Returns the live field, so adding to the returned list skips setChanged.
        return availableQualifier;
    }

    /**
     * @param attribute
     */
    public void addAvailableQualifier(UAttribute attribute) {
        // ArrayList accepts duplicates, so adding the same attribute twice leaves two entries.
        availableQualifier.add(attribute);
        setChanged();
    }

    /**
     * @param attribute
     */
    public void removeAvailableQualifier(UAttribute attribute) {
        // List.remove drops only the first equal entry and does nothing when the attribute is
        // absent, but setChanged still runs.
        availableQualifier.remove(attribute);
        setChanged();
    }

    public void removeAllAvailableQualifiers() {
        availableQualifier.clear();
        setChanged();
    }

    /**
     * @return Multiplicity
     */
    public UMultiplicity getCollaborationMultiplicity() {
        return collaborationMultiplicity;
    }

    /**
     * @param collaborationMultiplicity
     */
    public void setCollaborationMultiplicity(
        UMultiplicity collaborationMultiplicity) {
        this.collaborationMultiplicity = collaborationMultiplicity;
        setChanged();
    }

    /**
     * Each of this class's fields is written only when it is non-null, so a null field leaves its
     * key out of the table.
     */
    public void storeState(Hashtable table) {
        super.storeState(table);
        // Short keys are the persisted property names.
        if (base != null) {
            table.put("b2", base);
        }
        if (availableQualifier != null) {
            // The list is stored through ColorParser.copyList rather than as the field itself,
            // so later edits to the field do not alter the saved state.
            table.put("a11", ColorParser
                .copyList(availableQualifier));
        }
        if (collaborationMultiplicity != null) {
            table.put("c10",
                collaborationMultiplicity);
        }
    }

    /**
     * A missing or null entry leaves its field untouched, so a restore cannot reset base,
     * qualifiers or multiplicity to null.
     */
    public void restoreState(Hashtable table) {
        UAssociationEnd base = (UAssociationEnd) table.get("b2");
        if (base != null) {
            this.base = base;
        }

        List availableQualifier = (List) table.get("a11");
        if (availableQualifier != null) {
            this.availableQualifier = ColorParser
                .copyList(availableQualifier);
        }

        UMultiplicity collaborationMultiplicity = (UMultiplicity) table
            .get("c10");
        if (collaborationMultiplicity != null) {
            this.collaborationMultiplicity = collaborationMultiplicity;
        }

        super.restoreState(table);
    }

    /**
     * base is not reassigned, so the copy keeps whatever super.clone set. The qualifier list is
     * replaced by the result of IconLoader.cloneObservables, and a null multiplicity stays as
     * super.clone left it.
     */
    public Object clone() {
        UAssociationEndRoleImp myClone = (UAssociationEndRoleImp) super.clone();
        myClone.availableQualifier = IconLoader
            .cloneObservables(availableQualifier);
        if (collaborationMultiplicity != null) {
            myClone.collaborationMultiplicity = (UMultiplicity) collaborationMultiplicity
                .clone();
        }
        return myClone;
    }

    /**
     * Returns false for every argument, including this element itself.
     */
    public boolean equivalent(UElement me) {
        return false;
    }

    /**
     * me must implement UAssociationEndRole or the cast throws ClassCastException. Only the
     * multiplicity reference is taken, shared rather than cloned; base and qualifiers are not
     * copied here.
     */
    public void copyAttributes(UElement me) {
        super.copyAttributes(me);
        collaborationMultiplicity = ((UAssociationEndRole) me)
            .getCollaborationMultiplicity();
    }

    public boolean isSearchable() {
        return false;
    }

}
