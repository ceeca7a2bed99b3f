package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * A classifier role (a lifeline): it plays a base classifier in a collaboration and is a message
 * end. Callers keep the inverse lists (base's baseInv, message ends, fragments' covereds) in step.
 * Every mutator calls setChanged.
 */
public class UClassifierRoleImp
    extends UClassifierImp
    implements UClassifierRole {

    public static final long serialVersionUID = 2950713628345518946L;

    private UClassifier base = null;

    private List senderInvs = new ArrayList(0);

    private List receiverInvs = new ArrayList(0);

    private List availableContents = new ArrayList(0);

    private List availableFeatures = new ArrayList(0);

    private UMultiplicity multiplicity = null;

    private List conformingInstances = new ArrayList(0);

    private List coveredBy = new ArrayList(0);

    public UClassifier getBase() {
        return base;
    }

    public void setBase(UClassifier classifier) {
        setChanged();
        base = classifier;
    }

    public List getSenderInvs() {
        // The live list is returned, so changing it directly skips setChanged.
        return senderInvs;
    }

    public void addSenderInv(UMessage messageIn) {
        setChanged();
        senderInvs.add(messageIn);
    }

    public void removeSenderInv(UMessage messageIn) {
        setChanged();
        senderInvs.remove(messageIn);
    }

    /**
     * Unlike the other list mutators, this one clears the list before calling setChanged.
     */
    public void removeAllSenderInvs() {
        senderInvs.clear();
        setChanged();
    }

    public List getReceiverInvs() {
        return receiverInvs;
    }

    public void addReceiverInv(UMessage messageIn) {
        setChanged();
        receiverInvs.add(messageIn);
    }

    public void removeReceiverInv(UMessage messageIn) {
        setChanged();
        receiverInvs.remove(messageIn);
    }

    public void removeAllReceiverInvs() {
        receiverInvs.clear();
        setChanged();
    }

    public List getAvailableContents() {
        return availableContents;
    }

    public void addAvailableContent(UModelElement modelElement) {
        setChanged();
        availableContents.add(modelElement);
    }

    public void removeAvailableContent(UModelElement modelElement) {
        setChanged();
        availableContents.remove(modelElement);
    }

    public void removeAllAvailableContents() {
        setChanged();
        availableContents.clear();
    }

    public List getAvailableFeatures() {
        return availableFeatures;
    }

    public void addAvailableFeature(UFeature feature) {
        setChanged();
        availableFeatures.add(feature);
    }

    public void removeAvailableFeature(UFeature feature) {
        setChanged();
        availableFeatures.remove(feature);
    }

    public void removeAllAvailableFeatures() {
        setChanged();
        availableFeatures.clear();
    }

    public UMultiplicity getMultiplicity() {
        return multiplicity;
    }

    public void setMultiplicity(UMultiplicity multiplicity) {
        setChanged();
        this.multiplicity = multiplicity;
    }

    /**
     * The live list is returned, so changing it directly skips setChanged.
     */
    public List getConformingInstance() {
        return conformingInstances;
    }

    public void addConformingInstance(UInstance instance) {
        setChanged();
        conformingInstances.add(instance);
    }

    public void removeConformingInstance(UInstance instance) {
        setChanged();
        conformingInstances.remove(instance);
    }

    public void removeAllConformingInstance() {
        setChanged();
        conformingInstances.clear();
    }

    public void addCoveredBy(UInteractionFragment interactionFragment) {
        setChanged();
        coveredBy.add(interactionFragment);
    }

    public void removeCoveredBy(UInteractionFragment interactionFragment) {
        setChanged();
        coveredBy.remove(interactionFragment);
    }

    public void removeAllCoveredBy() {
        setChanged();
        coveredBy.clear();
    }

    /**
     * The live list is returned, so changing it directly skips setChanged.
     */
    public List getConveredBy() {
        return coveredBy;
    }

    /**
     * Store the state of this object in the table
     *
     * @param elem Hashtable
     */
    public void storeState(Hashtable elem) {
        // The superclass writes first; restoreState reads the superclass last.
        super.storeState(elem);
        // The base has a flag so restoreState can tell an explicit null apart from a missing
        // entry. The multiplicity is stored as a copy, so later edits do not reach the table.
        if (base != null) {
            elem.put("classifierRoleBase", base);
            elem.put("classifierRoleHasBase", Boolean.TRUE);
        } else {
            elem.put("classifierRoleHasBase", Boolean.FALSE);
        }
        if (multiplicity != null) {
            elem.put("classifierRoleMultiplicity", multiplicity.clone());
        }
        elem.put("classifierRoleSenderInvs", ColorParser.copyList(senderInvs));
        elem.put("classifierRoleReceiverInvs", ColorParser.copyList(receiverInvs));
        elem.put("classifierRoleAvailableContents", ColorParser.copyList(availableContents));
        elem.put("classifierRoleAvailableFeatures", ColorParser.copyList(availableFeatures));
        elem.put("classifierRoleConformingInstances", ColorParser.copyList(conformingInstances));
        elem.put("classifierRoleCoveredBy", ColorParser.copyList(coveredBy));
    }

    /**
     * Restore the state of this object from the table
     *
     * @param elem Hashtable
     */
    public void restoreState(Hashtable elem) {
        Object o = null;
        // The base key is read first and the flag second, so an explicit FALSE flag wins and sets
        // the base to null. A table without the flag keeps the current base when the key is also
        // missing.
        if ((o = elem.get("classifierRoleBase")) != null) {
            base = (UClassifier) o;
        }
        if (Boolean.FALSE.equals(elem.get("classifierRoleHasBase"))) {
            base = null;
        }
        // No flag exists for the multiplicity: a missing key keeps the current one, so a null
        // multiplicity in the stored table does not clear it. The stored value is cloned again so
        // edits after restore do not reach the table.
        if ((o = elem.get("classifierRoleMultiplicity")) != null) {
            multiplicity = (UMultiplicity) ((UMultiplicity) o).clone();
        }
        // Each list key that is missing leaves the current list untouched.
        if ((o = elem.get("classifierRoleSenderInvs")) != null) {
            senderInvs = ColorParser.copyList((List) o);
        }
        if ((o = elem.get("classifierRoleReceiverInvs")) != null) {
            receiverInvs = ColorParser.copyList((List) o);
        }
        if ((o = elem.get("classifierRoleAvailableContents")) != null) {
            availableContents = ColorParser.copyList((List) o);
        }
        if ((o = elem.get("classifierRoleAvailableFeatures")) != null) {
            availableFeatures = ColorParser.copyList((List) o);
        }
        if ((o = elem.get("classifierRoleConformingInstances")) != null) {
            conformingInstances = ColorParser.copyList((List) o);
        }
        if ((o = elem.get("classifierRoleCoveredBy")) != null) {
            coveredBy = ColorParser.copyList((List) o);
        }
        super.restoreState(elem);
    }

    /**
     * Clones this object with empty message, content, feature, instance and coveredBy lists. The
     * multiplicity is copied.
     *
     * @return Object
     */
    public Object clone() {
        // The base is left as super.clone set it; only the lists and the multiplicity are
        // replaced.
        UClassifierRoleImp ret = (UClassifierRoleImp) super.clone();
        ret.senderInvs = new ArrayList();
        ret.receiverInvs = new ArrayList();
        ret.availableContents = new ArrayList();
        ret.availableFeatures = new ArrayList();
        ret.conformingInstances = new ArrayList();
        ret.coveredBy = new ArrayList();
        // The copy gets its own multiplicity, so editing it does not change the original's.
        if (multiplicity != null) {
            ret.multiplicity = (UMultiplicity) multiplicity.clone();
        }
        return ret;
    }
}
