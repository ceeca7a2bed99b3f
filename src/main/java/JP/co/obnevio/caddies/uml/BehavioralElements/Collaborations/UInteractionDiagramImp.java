package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;

import java.util.Hashtable;
import java.util.List;

/**
 * Interaction diagram: it refers to the collaboration it shows and keeps the message display
 * switches. The argument lives on the collaboration's first interaction. Message numbers and
 * parameters are shown and numbers are nested unless switched otherwise.
 */
public class UInteractionDiagramImp
    extends UDiagramImp
    implements UInteractionDiagram {

    public static final long serialVersionUID = 6514803207736529154L;

    /**
     * Null until set; getArgument and setArgument then see no interaction.
     */
    private UCollaboration collaboration = null;

    /**
     * Whether message numbers are shown
     */
    private boolean messageIndexVisible = true;

    /**
     * Whether message numbers are flat (1, 2, 3) rather than nested (1, 1.1, 1.2)
     */
    private boolean flatMessageIndex = false;

    /**
     * Whether message parameters are shown
     */
    private boolean messageParamVisible = true;

    public UCollaboration getCollaboration() {
        return collaboration;
    }

    /**
     * Sequence and communication diagrams are interaction diagrams: "sd".
     */
    public String getAbbreviateType() {
        return ABB_INTERACTION_DIAGRAM;
    }

    public void setCollaboration(UCollaboration value) {
        setChanged();
        collaboration = value;
    }

    public boolean isMessageIndexVisible() {
        return messageIndexVisible;
    }

    public void setMessageIndexVisible(boolean value) {
        setChanged();
        messageIndexVisible = value;
    }

    public boolean isFlatMessageIndex() {
        return flatMessageIndex;
    }

    public void setFlatMessageIndex(boolean value) {
        setChanged();
        flatMessageIndex = value;
    }

    public boolean isMessageParamVisible() {
        return messageParamVisible;
    }

    public void setMessageParamVisible(boolean value) {
        setChanged();
        messageParamVisible = value;
    }

    /**
     * The interaction shown is the first interaction of the collaboration; null without one.
     */
    private UInteraction getInteraction() {
        if (collaboration == null) {
            return null;
        }
        // Only the first interaction is used; further interactions of the collaboration are not
        // reached through this diagram.
        List interactions = collaboration.getInteractions();
        // A null or empty list gives null rather than an index error from get(0).
        if (interactions == null || interactions.isEmpty()) {
            return null;
        }
        return (UInteraction) interactions.get(0);
    }

    /**
     * Returns the argument of the diagram's interaction, or "" when there is none.
     */
    public String getArgument() {
        UInteraction interaction = getInteraction();
        // A null argument on the interaction also reads as "", so callers get "" rather than null.
        if (interaction == null || interaction.getArgument() == null) {
            return "";
        }
        return interaction.getArgument();
    }

    /**
     * Sets the argument on the diagram's interaction. Does nothing without an interaction.
     */
    public void setArgument(String value) {
        UInteraction interaction = getInteraction();
        if (interaction == null) {
            return;
        }
        // Any change tracking is left to the interaction's setter; this diagram does not call
        // setChanged. Without an interaction the value is dropped.
        interaction.setArgument(value);
    }

    /**
     * Store the state of this object in the table
     *
     * @param elem Hashtable
     */
    public void storeState(Hashtable elem) {
        // The collaboration is stored only when set; a missing key keeps the current one.
        if (collaboration != null) {
            elem.put("interactionDiagramCollaboration", collaboration);
        }
        // The three switches are always written, so a table from storeState restores all of them.
        elem.put("interactionDiagramIndexVisible", Boolean.valueOf(messageIndexVisible));
        elem.put("interactionDiagramFlatIndex", Boolean.valueOf(flatMessageIndex));
        elem.put("interactionDiagramParamVisible", Boolean.valueOf(messageParamVisible));
        super.storeState(elem);
    }

    /**
     * Restore the state of this object from the table
     *
     * @param elem Hashtable
     */
    public void restoreState(Hashtable elem) {
        UCollaboration collaboration_ = null;
        if ((collaboration_ = (UCollaboration) elem.get("interactionDiagramCollaboration")) != null) {
            collaboration = collaboration_;
        }
        // Each switch is read only when its key is present. A missing key keeps the current value,
        // which is true, false, true for a new diagram.
        Boolean b = null;
        if ((b = (Boolean) elem.get("interactionDiagramIndexVisible")) != null) {
            messageIndexVisible = b.booleanValue();
        }
        if ((b = (Boolean) elem.get("interactionDiagramFlatIndex")) != null) {
            flatMessageIndex = b.booleanValue();
        }
        if ((b = (Boolean) elem.get("interactionDiagramParamVisible")) != null) {
            messageParamVisible = b.booleanValue();
        }
        super.restoreState(elem);
    }
}
