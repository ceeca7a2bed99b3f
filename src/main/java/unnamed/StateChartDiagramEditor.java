package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

public class StateChartDiagramEditor extends DiagramElementEditor {

    private UStateChartDiagram diagram = null;

    public StateChartDiagramEditor(UElement element) {
        super(element);
        diagram = (UStateChartDiagram) element;
    }

    /**
     * Each activation makes the diagram's state machine refresh its registered view.
     */
    public void activate() {
        super.activate();
        refreshStateMachine();
    }

    private void refreshStateMachine() {

        UStateMachine sm = diagram.getStateMachine();
        // Throws if the registry has no entry for the state machine.
        DiagramRegistry.getInstance().lookup(sm).refresh();

    }
}
