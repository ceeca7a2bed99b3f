package unnamed;

/**
 * Shows or hides the stereotypes of attributes.
 */
public interface AttributeStereotypeToggle {

    /**
     * True shows the stereotypes of attributes and false hides them.
     */
    void setAttributeStereotypeVisibility(boolean visible);

    boolean getAttributeStereotypeVisibility();
}
