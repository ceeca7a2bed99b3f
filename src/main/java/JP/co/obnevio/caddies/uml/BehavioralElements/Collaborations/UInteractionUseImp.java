package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * An interaction use that points at another interaction through refersTo and holds its own
 * argument text and actual gates. Every mutator calls setChanged before it changes a field.
 */
public class UInteractionUseImp
  extends UInteractionFragmentImp
  implements UInteractionUse {
    public static final long serialVersionUID =-7668335355190237077L;

    private UInteraction refersTo = null;

    private String argument = "";

    private List gates = new ArrayList(0);

    public List slots = new ArrayList(0);

    /**
     * Get the refersTo attribute of the UInteractionUse object
     *
     * @return The refersTo value
     */
    public UInteraction getRefersTo() {
        return refersTo;
    }

    /**
     * Sets the refersTo attribute of the UInteractionUse object
     *
     * @param value The new refersTo value
     */
    public void setRefersTo(UInteraction value) {
        setChanged();
        refersTo = value;
    }

    /**
     * setter
     */
    public void removeRefersTo() {
        // This goes through setRefersTo, so the change is flagged the same way as a normal set.
        setRefersTo(null);
    }

    /**
     * Get the argument attribute of the UInteractionUse object
     *
     * @return The argument value
     */
    public String getArgument() {
        return argument;
    }

    /**
     * Sets the argument attribute of the UInteractionUse object
     *
     * @param value The new argument value
     */
    public void setArgument(String value) {
        setChanged();
        argument = value;
    }

    /**
     * setter
     */
    public void removeArgument() {
        setChanged();
        // This leaves argument null rather than the "" it starts with. storeState then writes no
        // "a27" key for it.
        argument = null;
    }

    /**
     * Adds a feature to the ActualGate attribute of the UInteractionUse object
     *
     * @param value The feature to be added to the ActualGate attribute
     */
    public void addActualGate(UGate value) {
        setChanged();
        gates.add(value);
    }

    /**
     * getter
     *
     * @return UGate[]
     */
    public List getAllActualGates() {
        // The live list is returned, so adding to or removing from it directly skips setChanged.
        return gates;
    }

    /**
     * setter
     *
     * @param value UGate
     */
    public void removeActualGate(UGate value) {
        setChanged();
        gates.remove(value);
    }

    /**
     * setter
     */
    public void removeAllActualGates() {
        setChanged();
        gates.clear();
    }

    /**
     * Store the state of this object in the table
     *
     * @param elem Hashtable
     */
    public void storeState(Hashtable elem) {
        // A null argument writes no key, and restoreState assigns only when the key is present.
        // Restoring such a table therefore keeps whatever argument the object already holds.
        if (argument != null) {
            elem.put("a27", String.valueOf(argument));
        }

        // "i54" is always written so restoreState can tell an explicit null refersTo apart from a
        // table that has no entry for it.
        if (refersTo != null) {
            elem.put("r27", refersTo);
            elem.put("i54", Boolean.TRUE);
        }
        else {
            elem.put("i54", Boolean.FALSE);
        }

        if (gates != null) {
            elem.put("a28", ColorParser.copyList(gates));
        }

        super.storeState(elem);
    }

    /**
     * Restore the state of this object from the table
     *
     * @param elem Hashtable
     */
    public void restoreState(Hashtable elem) {
        String argument_ = "";
        if ((argument_ = (String) elem.get("a27")) != null) {
            argument = argument_;
        }

        UInteraction refersTo_ = null;
        if ((refersTo_ = (UInteraction) elem.get("r27")) != null) {
            refersTo = refersTo_;
        }
        // This runs after the "r27" step, so a FALSE flag wins and clears refersTo.
        if (elem.get("i54") != null && ((Boolean) elem.get("i54")).booleanValue() == false) {
            refersTo = null;
        }

        List gates_ = null;
        if ((gates_ = (List) elem.get("a28")) != null) {
            gates = ColorParser.copyList(gates_);
        }
        super.restoreState(elem);
    }

    /**
     * Clones this object with an empty gate list
     *
     * @return Object
     */
    public Object clone() {
        UInteractionUseImp ret = (UInteractionUseImp) super.clone();
        // The clone gets its own empty list, so adding or removing gates on the clone never
        // touches the original's list.
        ret.gates = new ArrayList();
        return ret;
    }

    /**
     * Returns the elements to merge, including the gates
     *
     * @return List
     */
    @Override
    public List getMergeSubset() {
        List l = super.getMergeSubset();
        // Gates are appended after whatever the superclass puts in the list.
        l.addAll(gates);
        return l;
    }
}
