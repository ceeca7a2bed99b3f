/*
 * Updater for a state chart diagram: when the diagram is registered, it also creates and registers
 * a presentation for the diagram's state machine through DiagramRegistry.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

public class StateChartDiagramEditor extends DiagramContainerUpdater {

    private UStateChartDiagram diagram = null;

    public StateChartDiagramEditor(UElement element) {
        super(element);
        // The element must be a UStateChartDiagram; any other element fails this cast.
        diagram = (UStateChartDiagram) element;
    }

    /**
     * Each registration of the diagram also registers the diagram's state machine.
     */
    public void onRegistered() {
        // The superclass registration runs first, then the state machine's.
        super.onRegistered();
        refreshStateMachine();
    }

    private void refreshStateMachine() {

        UStateMachine sm = diagram.getStateMachine();
        DiagramRegistry.getInstance().createPresentation(sm).register();

    }
}
