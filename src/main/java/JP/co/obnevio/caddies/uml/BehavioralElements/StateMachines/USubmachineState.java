/*
 * A composite state that refers to a state machine through one getter and one setter.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

/**
 * サブマシン状態インスタンス
 */
public interface USubmachineState
    extends UCompositeState {

    public UStateMachine getSubmachine();

    public void setSubmachine( UStateMachine subMachine );
}
