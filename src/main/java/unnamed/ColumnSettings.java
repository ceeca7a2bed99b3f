package unnamed;

import java.util.Map;

/**
 * The background colours set for each stereotype, edited in a dialog (SetStereotypeColorCommand).
 * The dialog is shown by setActive(true) and ends in one of its states: the last state applies
 * the colours, the start state asks to be advanced and shown again, the end state applies
 * nothing.
 */
public interface ColumnSettings {

    /**
     * @return the colour (a Paint) of each stereotype name; "" stands for no stereotype
     */
    Map getColorMap();

    /**
     * @return true to colour the presentations of every diagram, false for the current diagram's
     */
    boolean isOverwrite();

    void setActive(boolean active);

    /**
     * This is read after setActive(true) returns and compared with the start, last and end states.
     */
    int getCurrentState();

    int getStartState();

    int getLastState();

    int getEndState();

    /**
     * This is called when the dialog ended in the start state, before it is shown again.
     */
    void advance();
}
