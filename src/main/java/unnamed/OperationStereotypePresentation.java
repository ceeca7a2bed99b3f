package unnamed;

/**
 * Shows or hides the stereotypes of operations.
 */
public interface OperationStereotypePresentation {

    /**
     * True shows the stereotypes of operations, and false hides them.
     */
    void setOperationStereotypeVisibility(boolean visible);

    boolean getOperationStereotypeVisibility();
}
