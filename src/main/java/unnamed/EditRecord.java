/*
 * Pairs a StateEditable with an int type code and renders both as one display string.
 */
package unnamed;

import javax.swing.undo.StateEditable;

public class EditRecord {

    /**
     * toString indexes this array by type, so type must be 0, 1 or 2; any other value throws
     * ArrayIndexOutOfBoundsException there.
     */
    private static final String[] KIND_NAMES = new String[] {"E-ADD",
                                                             "E-MOD",
                                                             "E-DEL"
    }; //$NON-NLS-1$

    private int type;
    private StateEditable state;

    public EditRecord(StateEditable state, int type) {
        this.state = state;
        this.type = type;
    }

    public StateEditable getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public String toString() {
        // Example: type 1 yields the entry at index 1, then ": ", then state.toString().
        return new StringBuffer().append(KIND_NAMES[type])
                                 .append(": ")
                                 .append(state.toString())
                                 .toString();
    }

}
