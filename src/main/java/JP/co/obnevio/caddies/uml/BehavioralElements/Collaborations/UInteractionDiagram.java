package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * A diagram that shows the interactions of one collaboration (sequence or collaboration diagram),
 * with switches for how message numbers and parameters are shown.
 */
public interface UInteractionDiagram
    extends UDiagram {

    /**
     * getter
     *
     * @return UCollaboration
     */
    UCollaboration getCollaboration();

    /**
     * setter
     *
     * @param value UCollaboration
     */
    void setCollaboration(UCollaboration value);

    /**
     * getter
     *
     * @return boolean
     */
    boolean isMessageIndexVisible();

    /**
     * setter
     *
     * @param value boolean
     */
    void setMessageIndexVisible(boolean value);

    /**
     * getter
     *
     * @return boolean
     */
    boolean isFlatMessageIndex();

    /**
     * setter
     *
     * @param value boolean
     */
    void setFlatMessageIndex(boolean value);

    /**
     * getter
     *
     * @return boolean
     */
    boolean isMessageParamVisible();

    /**
     * setter
     *
     * @param value boolean
     */
    void setMessageParamVisible(boolean value);

    /**
     * Sets the argument of the diagram's interaction.
     *
     * @param value String
     */
    void setArgument(String value);
}
