/*
 * Flow final node implementation reusing UFinalStateImp, including its rule against outgoing
 * transitions.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

public class UFlowFinalNodeImp extends UFinalStateImp implements UFlowFinalNode {

    public UFlowFinalNodeImp() {
        super();
    }

    private static final long serialVersionUID = 7070837673036506094L;

}
