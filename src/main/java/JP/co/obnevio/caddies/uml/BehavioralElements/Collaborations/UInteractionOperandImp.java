package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * An interaction operand with its guard, messages and nested fragments. Callers keep the inverse
 * references (message operand, fragment enclosing operand) in step. Every mutator calls
 * setChanged.
 */
public class UInteractionOperandImp
    extends UInteractionFragmentImp
    implements UInteractionOperand {

    public static final long serialVersionUID = 8843121960431675187L;

    /**
     * These are the operand's own fields; covereds and the enclosing interaction and operand come
     * from UInteractionFragmentImp.
     */
    private UCombinedFragment enclosingFragment = null;

    private List fragments = new ArrayList(0);

    private List messages = new ArrayList(0);

    /**
     * Null means the operand has no guard.
     */
    private UInteractionConstraint guard = null;

    /**
     * An operand has no name: it is made with an empty one and shows its guard.
     */
    public void ensureNoName() {
    }

    /**
     * getter
     *
     * @return UCombinedFragment
     */
    public UCombinedFragment getEnclosingFragment() {
        return enclosingFragment;
    }

    /**
     * setter
     *
     * @param value UCombinedFragment
     */
    public void setEnclosingFragment(UCombinedFragment value) {
        setChanged();
        enclosingFragment = value;
    }

    /**
     * getter
     *
     * @return List | UInteractionFragment[]
     */
    public List getFragments() {
        // The live list is returned, so changing it directly skips setChanged.
        return fragments;
    }

    /**
     * setter
     *
     * @param value UInteractionFragment
     */
    public void addFragment(UInteractionFragment value) {
        setChanged();
        // Duplicates are allowed; removeFragment drops only the first equal entry.
        fragments.add(value);
    }

    /**
     * setter
     *
     * @param value UInteractionFragment
     */
    public void removeFragment(UInteractionFragment value) {
        setChanged();
        fragments.remove(value);
    }

    /**
     * getter
     *
     * @return List | UMessage[]
     */
    public List getMessages() {
        // Returns the live list, like getFragments; changes through it skip setChanged.
        return messages;
    }

    /**
     * setter
     *
     * @param value UMessage
     */
    public void addMessage(UMessage value) {
        setChanged();
        messages.add(value);
    }

    /**
     * setter
     *
     * @param value UMessage
     */
    public void removeMessage(UMessage value) {
        setChanged();
        messages.remove(value);
    }

    /**
     * getter
     *
     * @return UInteractionConstraint
     */
    public UInteractionConstraint getGuard() {
        return guard;
    }

    /**
     * setter
     *
     * @param value UInteractionConstraint
     */
    public void setGuard(UInteractionConstraint value) {
        setChanged();
        // Only the reference is set; the guard's namespace and constrained element are linked by
        // the caller.
        guard = value;
    }

    /**
     * Store the state of this object in the table
     *
     * @param elem Hashtable
     */
    public void storeState(Hashtable elem) {
        // Operand keys share the table with the fragment keys written by super.storeState, which
        // runs after them.
        if (enclosingFragment != null) {
            elem.put("operandEnclosingFragment", enclosingFragment);
            elem.put("operandHasEnclosingFragment", Boolean.TRUE);
        } else {
            elem.put("operandHasEnclosingFragment", Boolean.FALSE);
        }
        if (guard != null) {
            elem.put("operandGuard", guard);
            elem.put("operandHasGuard", Boolean.TRUE);
        } else {
            elem.put("operandHasGuard", Boolean.FALSE);
        }
        if (fragments != null) {
            elem.put("operandFragments", ColorParser.copyList(fragments));
        }
        if (messages != null) {
            elem.put("operandMessages", ColorParser.copyList(messages));
        }
        super.storeState(elem);
    }

    /**
     * Restore the state of this object from the table
     *
     * @param elem Hashtable
     */
    public void restoreState(Hashtable elem) {
        UCombinedFragment enclosingFragment_ = null;
        // Value first, then a FALSE flag clears it; with neither key the enclosing fragment is
        // kept.
        if ((enclosingFragment_ = (UCombinedFragment) elem.get("operandEnclosingFragment")) != null) {
            enclosingFragment = enclosingFragment_;
        }
        if (Boolean.FALSE.equals(elem.get("operandHasEnclosingFragment"))) {
            enclosingFragment = null;
        }

        UInteractionConstraint guard_ = null;
        // The guard follows the same rule, so restoring a table stored from an unguarded operand
        // removes the guard.
        if ((guard_ = (UInteractionConstraint) elem.get("operandGuard")) != null) {
            guard = guard_;
        }
        if (Boolean.FALSE.equals(elem.get("operandHasGuard"))) {
            guard = null;
        }

        List list_ = null;
        // Lists are replaced only when their keys are present.
        if ((list_ = (List) elem.get("operandFragments")) != null) {
            fragments = ColorParser.copyList(list_);
        }
        if ((list_ = (List) elem.get("operandMessages")) != null) {
            messages = ColorParser.copyList(list_);
        }
        super.restoreState(elem);
    }

    /**
     * Clones this object with empty fragment and message lists
     *
     * @return Object
     */
    public Object clone() {
        // super.clone already empties covereds; the guard and enclosing fragment are not reset
        // here.
        UInteractionOperandImp ret = (UInteractionOperandImp) super.clone();
        ret.fragments = new ArrayList();
        ret.messages = new ArrayList();
        return ret;
    }
}
