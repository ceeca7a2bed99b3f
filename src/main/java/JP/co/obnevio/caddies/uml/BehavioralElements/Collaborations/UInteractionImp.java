package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * An interaction with its context collaboration, messages, fragments, formal gates and argument.
 * Callers keep the inverse references (message interaction, fragment enclosing interaction, gate
 * interaction, interaction use refersTo) in step. Every mutator calls setChanged.
 */
public class UInteractionImp
    extends UModelElementImp
    implements UInteraction {

    public static final long serialVersionUID = -2316960524148911262L;

    private UCollaboration context = null;

    /**
     * The list fields start empty, not null, so add and remove work on a new interaction.
     */
    private List messages = new ArrayList(0);

    private List fragments = new ArrayList(0);

    private List formalGates = new ArrayList(0);

    private List refersToInv = new ArrayList(0);

    /**
     * Starts as "" rather than null; setArgument stores null as given.
     */
    private String argument = "";

    /**
     * getter
     *
     * @return UCollaboration
     */
    public UCollaboration getContext() {
        return context;
    }

    /**
     * setter
     *
     * @param value UCollaboration
     */
    public void setContext(UCollaboration value) {
        setChanged();
        context = value;
    }

    /**
     * getter
     *
     * @return List | UMessage[]
     */
    public List getMessages() {
        // The live list is returned, so changing it directly skips setChanged.
        return messages;
    }

    /**
     * setter
     *
     * @param value UMessage
     */
    public void addMessage(UMessage value) {
        setChanged();
        // No duplicate check: adding the same message twice lists it twice, and removeMessage
        // drops one entry.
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
     * setter
     */
    public void removeAllMessages() {
        setChanged();
        // The inverse links on the messages are the caller's to clear.
        messages.clear();
    }

    /**
     * getter
     *
     * @return List | UInteractionFragment[]
     */
    public List getFragments() {
        // Returns the live list, like getMessages; changes made through it skip setChanged.
        return fragments;
    }

    /**
     * setter
     *
     * @param value UInteractionFragment
     */
    public void addFragment(UInteractionFragment value) {
        setChanged();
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
     * @return List | UGate[]
     */
    public List getAllFormalGates() {
        // Live list as well; a gate added through it is not marked as a change.
        return formalGates;
    }

    /**
     * setter
     *
     * @param value UGate
     */
    public void addFormalGate(UGate value) {
        setChanged();
        formalGates.add(value);
    }

    /**
     * setter
     *
     * @param value UGate
     */
    public void removeFormalGate(UGate value) {
        setChanged();
        formalGates.remove(value);
    }

    /**
     * getter
     *
     * @return List | UInteractionUse[]
     */
    public List getRefersToInv() {
        // Live list of the interaction uses that refer here; the caller keeps it in step.
        return refersToInv;
    }

    /**
     * setter
     *
     * @param value UInteractionUse
     */
    public void addRefersToInv(UInteractionUse value) {
        setChanged();
        refersToInv.add(value);
    }

    /**
     * setter
     *
     * @param value UInteractionUse
     */
    public void removeRefersToInv(UInteractionUse value) {
        setChanged();
        refersToInv.remove(value);
    }

    /**
     * getter
     *
     * @return String
     */
    public String getArgument() {
        return argument;
    }

    /**
     * setter
     *
     * @param value String
     */
    public void setArgument(String value) {
        setChanged();
        // Null is stored as given; UInteractionDiagramImp.getArgument reads it as "".
        argument = value;
    }

    /**
     * Store the state of this object in the table
     *
     * @param elem Hashtable
     */
    public void storeState(Hashtable elem) {
        // A null argument writes no key, and restoreState assigns only when the key is present.
        if (argument != null) {
            elem.put("interactionArgument", argument);
        }
        // The context has a flag so that restoring a null context clears it; the argument has
        // none.
        if (context != null) {
            elem.put("interactionContext", context);
            elem.put("interactionHasContext", Boolean.TRUE);
        } else {
            elem.put("interactionHasContext", Boolean.FALSE);
        }
        if (messages != null) {
            elem.put("interactionMessages", ColorParser.copyList(messages));
        }
        if (fragments != null) {
            elem.put("interactionFragments", ColorParser.copyList(fragments));
        }
        if (formalGates != null) {
            elem.put("interactionFormalGates", ColorParser.copyList(formalGates));
        }
        if (refersToInv != null) {
            elem.put("interactionRefersToInv", ColorParser.copyList(refersToInv));
        }
        super.storeState(elem);
    }

    /**
     * Restore the state of this object from the table
     *
     * @param elem Hashtable
     */
    public void restoreState(Hashtable elem) {
        String argument_ = null;
        if ((argument_ = (String) elem.get("interactionArgument")) != null) {
            argument = argument_;
        }

        UCollaboration context_ = null;
        // Value first, then a FALSE flag clears it; without either key the context is kept.
        if ((context_ = (UCollaboration) elem.get("interactionContext")) != null) {
            context = context_;
        }
        if (Boolean.FALSE.equals(elem.get("interactionHasContext"))) {
            context = null;
        }

        List list_ = null;
        // Each list is replaced only when its key is present; a missing key keeps the current
        // list.
        if ((list_ = (List) elem.get("interactionMessages")) != null) {
            messages = ColorParser.copyList(list_);
        }
        if ((list_ = (List) elem.get("interactionFragments")) != null) {
            fragments = ColorParser.copyList(list_);
        }
        if ((list_ = (List) elem.get("interactionFormalGates")) != null) {
            formalGates = ColorParser.copyList(list_);
        }
        if ((list_ = (List) elem.get("interactionRefersToInv")) != null) {
            refersToInv = ColorParser.copyList(list_);
        }
        super.restoreState(elem);
    }

    /**
     * Clones this object with empty message, fragment, gate and refersToInv lists
     *
     * @return Object
     */
    public Object clone() {
        // The context and argument stay as super.clone leaves them; only the four lists are
        // replaced.
        UInteractionImp ret = (UInteractionImp) super.clone();
        // The clone shares no list with the original; its contents are linked by the caller.
        ret.messages = new ArrayList();
        ret.fragments = new ArrayList();
        ret.formalGates = new ArrayList();
        ret.refersToInv = new ArrayList();
        return ret;
    }
}
