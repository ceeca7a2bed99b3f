/*
 * Extends the classifier presentation contract with a single accessor that returns a
 * UObjectFlowState.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;

public interface IClassifierInStatePresentation extends IClassifierPresentation {
    /**
     *
     * @return UObjectFlowState
     */
    UObjectFlowState getObjectFlowState();
}
