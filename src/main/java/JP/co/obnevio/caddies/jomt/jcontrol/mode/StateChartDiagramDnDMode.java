/*
 * Accepts only state chart diagrams and not activity diagrams. On drop it posts one command that
 * creates submachine states for all dropped diagrams at the logical drop point.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateSubmachineStateCommand;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;

import java.awt.dnd.DropTargetDropEvent;
import java.util.Set;

import unnamed.CommandEvent;

public class StateChartDiagramDnDMode extends DiagramDnDMode {

    public boolean isDroppable(Object elem) {
        // An activity diagram is refused even when it is also an instance of UStateChartDiagram.
        if (elem instanceof UStateChartDiagram && !(elem instanceof UActivityDiagram)) {
            return true;
        }
        return false;
    }

    public void createPresentations(DropTargetDropEvent e, Set droppedData) {

        CreateSubmachineStateCommand com =
            new CreateSubmachineStateCommand();
        com.setElements(droppedData);
        com.setDiagram(editor.getDiagram2());
        com.setLocation(toLogicalPoint(e));
        executeCommand(new CommandEvent(this, 0, "CreateSubmachineState", com, 0));
    }
}
