/*
 * Supplies the base command's edit step by calling downInternalTransition with the transition on
 * the wrapped state.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleState;

public class DownInternalTransitionFromPropViewCommand
        extends EditInternalTransitionFromPropViewCommand {
    public DownInternalTransitionFromPropViewCommand() {
        super();
    }

    public void editTransition(UTransition trans, SimpleState st) {
        st.downInternalTransition(trans);
    }
}
