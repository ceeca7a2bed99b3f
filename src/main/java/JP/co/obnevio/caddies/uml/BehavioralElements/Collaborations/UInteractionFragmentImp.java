package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespaceImp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * Holds the covered roles and the enclosing interaction or operand of a fragment. Callers keep
 * the inverse lists (coveredBy, fragments) in step. Every mutator calls setChanged. It extends
 * UNamespaceImp because an interaction operand is the namespace of its guard constraint.
 */
public class UInteractionFragmentImp
    extends UNamespaceImp
    implements UInteractionFragment {

    public static final long serialVersionUID = 5329157481765209217L;

    /**
     * Duplicates are allowed: addCovered appends without a check, and removeCovered drops only the
     * first equal entry.
     */
    private List covereds = new ArrayList(0);

    /**
     * Nothing here keeps enclosingInteraction and enclosingOperand exclusive; each is set, stored
     * and restored on its own.
     */
    private UInteraction enclosingInteraction = null;

    private UInteractionOperand enclosingOperand = null;

    /**
     * getter
     *
     * @return List | UClassifierRole[]
     */
    public List getCovereds() {
        // The live list is returned, so changing it directly skips setChanged.
        return covereds;
    }

    /**
     * setter
     *
     * @param value UClassifierRole
     */
    public void addCovered(UClassifierRole value) {
        // Callers also add this fragment to the role's coveredBy list; this setter does not.
        setChanged();
        covereds.add(value);
    }

    /**
     * setter
     *
     * @param value UClassifierRole
     */
    public void removeCovered(UClassifierRole value) {
        setChanged();
        // Removing a role that is not in the list still calls setChanged.
        covereds.remove(value);
    }

    /**
     * setter
     */
    public void removeAllCovereds() {
        setChanged();
        covereds.clear();
    }

    /**
     * getter
     *
     * @return UInteraction
     */
    public UInteraction getEnclosingInteraction() {
        return enclosingInteraction;
    }

    /**
     * setter
     *
     * @param value UInteraction
     */
    public void setEnclosingInteracion(UInteraction value) {
        setChanged();
        enclosingInteraction = value;
    }

    /**
     * getter
     *
     * @return UInteractionOperand
     */
    public UInteractionOperand getEnclosingOperand() {
        return enclosingOperand;
    }

    /**
     * setter
     *
     * @param value UInteractionOperand
     */
    public void setEnclosingOperand(UInteractionOperand value) {
        setChanged();
        enclosingOperand = value;
    }

    /**
     * Store the state of this object in the table
     *
     * @param elem Hashtable
     */
    public void storeState(Hashtable elem) {
        if (covereds != null) {
            elem.put("fragmentCovereds", ColorParser.copyList(covereds));
        }
        // The flags are always written so restoreState can tell an explicit null apart from a
        // table that has no entry for it.
        if (enclosingInteraction != null) {
            elem.put("fragmentEnclosingInteraction", enclosingInteraction);
            elem.put("fragmentHasEnclosingInteraction", Boolean.TRUE);
        } else {
            elem.put("fragmentHasEnclosingInteraction", Boolean.FALSE);
        }
        if (enclosingOperand != null) {
            elem.put("fragmentEnclosingOperand", enclosingOperand);
            elem.put("fragmentHasEnclosingOperand", Boolean.TRUE);
        } else {
            elem.put("fragmentHasEnclosingOperand", Boolean.FALSE);
        }
        super.storeState(elem);
    }

    /**
     * Restore the state of this object from the table
     *
     * @param elem Hashtable
     */
    public void restoreState(Hashtable elem) {
        List covereds_ = null;
        // The covered list is replaced only when the key is present; without it the current
        // coverage stays.
        if ((covereds_ = (List) elem.get("fragmentCovereds")) != null) {
            covereds = ColorParser.copyList(covereds_);
        }

        UInteraction enclosingInteraction_ = null;
        // The stored value is applied first and a FALSE flag then clears it, so a table lacking
        // both keys keeps the current enclosing interaction.
        if ((enclosingInteraction_ = (UInteraction) elem.get("fragmentEnclosingInteraction")) != null) {
            enclosingInteraction = enclosingInteraction_;
        }
        if (Boolean.FALSE.equals(elem.get("fragmentHasEnclosingInteraction"))) {
            enclosingInteraction = null;
        }

        UInteractionOperand enclosingOperand_ = null;
        // Same value-then-flag rule for the enclosing operand.
        if ((enclosingOperand_ = (UInteractionOperand) elem.get("fragmentEnclosingOperand")) != null) {
            enclosingOperand = enclosingOperand_;
        }
        if (Boolean.FALSE.equals(elem.get("fragmentHasEnclosingOperand"))) {
            enclosingOperand = null;
        }
        super.restoreState(elem);
    }

    /**
     * Clones this object with an empty covered list
     *
     * @return Object
     */
    public Object clone() {
        // Only covereds is reset; the enclosing interaction and operand stay as super.clone leaves
        // them.
        UInteractionFragmentImp ret = (UInteractionFragmentImp) super.clone();
        // The clone covers no role, so the roles' coveredBy lists stay in step with it.
        ret.covereds = new ArrayList();
        return ret;
    }
}
