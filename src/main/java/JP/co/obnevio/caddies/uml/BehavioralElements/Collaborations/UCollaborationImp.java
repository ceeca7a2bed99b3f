package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespaceImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * A collaboration: the namespace behind an interaction diagram. It represents a classifier or an
 * operation (or neither, when it sits in a package), owns classifier and association roles and
 * holds the interactions. Callers keep the inverse references in step. Every mutator calls
 * setChanged.
 */
public class UCollaborationImp
    extends UNamespaceImp
    implements UCollaboration {

    public static final long serialVersionUID = -1547782213935066480L;

    private UDiagram diagram = null;

    private UOperation representedOperation = null;

    private UClassifier representedClassifier = null;

    private List ownedClassifierRoles = new ArrayList(0);

    private List ownedAssociationRoles = new ArrayList(0);

    private List interactions = new ArrayList(0);

    private List constrainingElements = new ArrayList(0);

    /**
     * These public fields can be written directly, which skips setChanged.
     */
    public boolean root = false;

    public boolean leaf = false;

    public boolean abst = false;

    /**
     * Public and returned live by getGeneralizations, so direct edits skip setChanged.
     */
    public List generalization = new ArrayList(0);

    public List specialization = new ArrayList(0);

    public UDiagram getDiagram() {
        return diagram;
    }

    public void setDiagram(UDiagram diagram) {
        setChanged();
        this.diagram = diagram;
    }

    public UOperation getRepresentedOperation() {
        return representedOperation;
    }

    public void setRepresentedOperation(UOperation operation) {
        setChanged();
        representedOperation = operation;
    }

    public UClassifier getRepresentedClassifier() {
        return representedClassifier;
    }

    public void setRepresentedClassifier(UClassifier classifier) {
        setChanged();
        representedClassifier = classifier;
    }

    /**
     * A collaboration may have no name: each interaction diagram makes its own, unnamed.
     */
    public void ensureNoName() {
    }

    public List getOwnedClassifierRoles() {
        // The live list is returned, so changing it directly skips setChanged.
        return ownedClassifierRoles;
    }

    public void addOwnedClassifierRole(UClassifierRole classifierRole) {
        setChanged();
        ownedClassifierRoles.add(classifierRole);
    }

    public void removeOwnedClassifierRole(UClassifierRole classifierRole) {
        setChanged();
        ownedClassifierRoles.remove(classifierRole);
    }

    public void removeAllOwnedClassifierRoles() {
        setChanged();
        ownedClassifierRoles.clear();
    }

    public List getOwnedAssociationRoles() {
        return ownedAssociationRoles;
    }

    public void addOwnedAssociationRole(UAssociationRole associationRole) {
        setChanged();
        ownedAssociationRoles.add(associationRole);
    }

    public void removeOwnedAssociationRole(UAssociationRole associationRole) {
        setChanged();
        ownedAssociationRoles.remove(associationRole);
    }

    public void removeAllOwnedAssociationRoles() {
        setChanged();
        ownedAssociationRoles.clear();
    }

    public List getInteractions() {
        return interactions;
    }

    public void addInteraction(UInteraction interaction) {
        setChanged();
        interactions.add(interaction);
    }

    public void removeInteraction(UInteraction interaction) {
        setChanged();
        interactions.remove(interaction);
    }

    public void removeAllInteractions() {
        setChanged();
        interactions.clear();
    }

    public List getConstrainingElements() {
        return constrainingElements;
    }

    public void addConstrainingElement(UModelElement modelElement) {
        setChanged();
        constrainingElements.add(modelElement);
    }

    public void removeConstrainingElement(UModelElement modelElement) {
        setChanged();
        constrainingElements.remove(modelElement);
    }

    public void removeAllConstrainingElements() {
        setChanged();
        constrainingElements.clear();
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
        setChanged();
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
        setChanged();
    }

    public boolean isAbstract() {
        return abst;
    }

    public void setAbstract(boolean abs) {
        abst = abs;
        setChanged();
    }

    public List getGeneralizations() {
        return generalization;
    }

    /**
     * Only this side is updated; the generalization's own ends are the caller's to set.
     */
    public void addGeneralization(UGeneralization gene) {
        generalization.add(gene);
        setChanged();
    }

    public void removeGeneralization(UGeneralization gene) {
        generalization.remove(gene);
        setChanged();
    }

    public void removeAllGeneralizations() {
        generalization.clear();
        setChanged();
    }

    public List getSpecializations() {
        return specialization;
    }

    public void addSpecialization(UGeneralization gene) {
        specialization.add(gene);
        setChanged();
    }

    public void removeSpecialization(UGeneralization gene) {
        specialization.remove(gene);
        setChanged();
    }

    public void removeAllSpecializations() {
        specialization.clear();
        setChanged();
    }

    /**
     * Collects every element reachable through specializations and reports a loop if the start is
     * among them, e.g. A→B→A finds A.
     */
    public boolean isLoop(UGeneralizableElement gele) {
        // Walks the specialization hierarchy depth first below gele. With no specializations the
        // list is empty and the answer is false. Example: A specialized by B, B specialized by A
        // collects B then A, so isLoop(A) is true.
        List msList = getSubModels(gele, new ArrayList());
        return msList.contains(gele);
    }

    /**
     * subMs is the one accumulator for the whole walk; every call adds to it and returns the same
     * list. Recursion depth grows with the depth of the hierarchy.
     */
    private List getSubModels(UGeneralizableElement gele, List subMs) {
        List sl = gele.getSpecializations();
        for (int i = 0; i < sl.size(); i++) {
            // Generalizations without a subtype are skipped.
            UGeneralizableElement sub = ((UGeneralization) sl.get(i)).getSubtype();
            // Skipping elements already collected keeps recursion finite even when the hierarchy
            // is cyclic.
            if ((sub != null) && !subMs.contains(sub)) {
                subMs.add(sub);
                // The call returns the list it was given, so this reassignment keeps the same
                // list.
                subMs = getSubModels(sub, subMs);
            }
        }
        return subMs;
    }

    /**
     * Store the state of this object in the table
     *
     * @param elem Hashtable
     */
    public void storeState(Hashtable elem) {
        // The superclass writes first; restoreState reads the superclass last.
        super.storeState(elem);
        // Each single reference has a flag so restoreState can tell an explicit null apart from
        // a missing entry.
        if (diagram != null) {
            elem.put("collaborationDiagram", diagram);
            elem.put("collaborationHasDiagram", Boolean.TRUE);
        } else {
            elem.put("collaborationHasDiagram", Boolean.FALSE);
        }
        if (representedOperation != null) {
            elem.put("collaborationRepresentedOperation", representedOperation);
            elem.put("collaborationHasRepresentedOperation", Boolean.TRUE);
        } else {
            elem.put("collaborationHasRepresentedOperation", Boolean.FALSE);
        }
        if (representedClassifier != null) {
            elem.put("collaborationRepresentedClassifier", representedClassifier);
            elem.put("collaborationHasRepresentedClassifier", Boolean.TRUE);
        } else {
            elem.put("collaborationHasRepresentedClassifier", Boolean.FALSE);
        }
        elem.put("collaborationClassifierRoles", ColorParser.copyList(ownedClassifierRoles));
        elem.put("collaborationAssociationRoles", ColorParser.copyList(ownedAssociationRoles));
        elem.put("collaborationInteractions", ColorParser.copyList(interactions));
        elem.put("collaborationConstrainingElements", ColorParser.copyList(constrainingElements));
        // The three flags are always written, so a table from storeState sets all of them on
        // restore.
        elem.put("collaborationRoot", Boolean.valueOf(root));
        elem.put("collaborationLeaf", Boolean.valueOf(leaf));
        elem.put("collaborationAbstract", Boolean.valueOf(abst));
        elem.put("collaborationGeneralizations", ColorParser.copyList(generalization));
        elem.put("collaborationSpecializations", ColorParser.copyList(specialization));
    }

    /**
     * Restore the state of this object from the table
     *
     * @param elem Hashtable
     */
    public void restoreState(Hashtable elem) {
        Object o = null;
        // For each single reference the value key is read before its flag, so an explicit FALSE
        // flag wins and sets the field to null. Without the flag and without the value key the
        // current reference stays.
        if ((o = elem.get("collaborationDiagram")) != null) {
            diagram = (UDiagram) o;
        }
        if (Boolean.FALSE.equals(elem.get("collaborationHasDiagram"))) {
            diagram = null;
        }
        if ((o = elem.get("collaborationRepresentedOperation")) != null) {
            representedOperation = (UOperation) o;
        }
        if (Boolean.FALSE.equals(elem.get("collaborationHasRepresentedOperation"))) {
            representedOperation = null;
        }
        if ((o = elem.get("collaborationRepresentedClassifier")) != null) {
            representedClassifier = (UClassifier) o;
        }
        if (Boolean.FALSE.equals(elem.get("collaborationHasRepresentedClassifier"))) {
            representedClassifier = null;
        }
        // A missing list key leaves the current list in place.
        if ((o = elem.get("collaborationClassifierRoles")) != null) {
            ownedClassifierRoles = ColorParser.copyList((List) o);
        }
        if ((o = elem.get("collaborationAssociationRoles")) != null) {
            ownedAssociationRoles = ColorParser.copyList((List) o);
        }
        if ((o = elem.get("collaborationInteractions")) != null) {
            interactions = ColorParser.copyList((List) o);
        }
        if ((o = elem.get("collaborationConstrainingElements")) != null) {
            constrainingElements = ColorParser.copyList((List) o);
        }
        // A missing flag key keeps the current value; a present one must hold a Boolean or the
        // cast fails.
        if ((o = elem.get("collaborationRoot")) != null) {
            root = ((Boolean) o).booleanValue();
        }
        if ((o = elem.get("collaborationLeaf")) != null) {
            leaf = ((Boolean) o).booleanValue();
        }
        if ((o = elem.get("collaborationAbstract")) != null) {
            abst = ((Boolean) o).booleanValue();
        }
        if ((o = elem.get("collaborationGeneralizations")) != null) {
            generalization = ColorParser.copyList((List) o);
        }
        if ((o = elem.get("collaborationSpecializations")) != null) {
            specialization = ColorParser.copyList((List) o);
        }
        // The superclass is restored after this class's fields.
        super.restoreState(elem);
    }

    /**
     * Clones this object with empty role, interaction, constraint and generalization lists
     *
     * @return Object
     */
    public Object clone() {
        // The diagram and the represented operation and classifier stay as super.clone left them;
        // the flags root, leaf and abst are copied by value.
        UCollaborationImp ret = (UCollaborationImp) super.clone();
        ret.ownedClassifierRoles = new ArrayList();
        ret.ownedAssociationRoles = new ArrayList();
        ret.interactions = new ArrayList();
        ret.constrainingElements = new ArrayList();
        ret.generalization = new ArrayList();
        ret.specialization = new ArrayList();
        return ret;
    }
}
