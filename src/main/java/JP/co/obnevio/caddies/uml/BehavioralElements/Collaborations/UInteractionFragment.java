package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * A part of an interaction: it covers classifier roles (lifelines) and sits either directly in an
 * interaction or in an interaction operand. The covered roles keep the inverse list through
 * UClassifierRole.addCoveredBy.
 */
public interface UInteractionFragment
    extends UModelElement {

    /**
     * getter
     *
     * @return UClassifierRole[]
     */
    List getCovereds();

    /**
     * setter
     *
     * @param value UClassifierRole
     */
    void addCovered(UClassifierRole value);

    /**
     * setter
     *
     * @param value UClassifierRole
     */
    void removeCovered(UClassifierRole value);

    /**
     * setter
     */
    void removeAllCovereds();

    /**
     * getter
     *
     * @return UInteraction
     */
    UInteraction getEnclosingInteraction();

    /**
     * setter
     *
     * @param value UInteraction
     */
    void setEnclosingInteracion(UInteraction value);

    /**
     * getter
     *
     * @return UInteractionOperand
     */
    UInteractionOperand getEnclosingOperand();

    /**
     * setter
     *
     * @param value UInteractionOperand
     */
    void setEnclosingOperand(UInteractionOperand value);
}
