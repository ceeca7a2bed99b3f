package unnamed;

/**
 * Whether a name edit of the diagram editors is being committed (SetNameCommand raises the flag
 * while its transaction commits and clears it afterwards).
 */
public class NameEditState {

    /**
     * Starts false, so no edit counts as being committed until setEditFlag(true) is called.
     */
    private boolean editFlag = false;

    public void setEditFlag(boolean editFlag) {
        this.editFlag = editFlag;
    }
}
