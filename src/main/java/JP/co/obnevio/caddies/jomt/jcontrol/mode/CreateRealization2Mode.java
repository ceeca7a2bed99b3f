/*
 * Overrides the parent's createRelation with the same sequence: reject invalid endpoints with an
 * error and a reset, take endpoints[0] as the interface source and endpoints[1] as the target,
 * apply bend points and ends, place the realization at depth one less than the diagram's
 * presentation count, and execute a CreateRealization command. All other behaviour is inherited
 * from the parent unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateRealizationCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;

import java.awt.event.MouseEvent;

import unnamed.CommandEvent;
import unnamed.MessageView;
import unnamed.PresentationUtils;

public class CreateRealization2Mode
    extends CreateRealizationMode {
    public void createRelation(MouseEvent event) {
        UsagePresentation realization = new UsagePresentation();

        if (!canConnectToPresentation()) {
            MessageView.showError(
                "uml",
                "invalid_realization.message");

            reset();
            return;
        }

        ClassifierPresentation _if = (ClassifierPresentation)
            endpoints[0];
        RectPresentation _cls = (RectPresentation) endpoints[1];
        applyPoints(realization);
        applySourceEnd(realization, _if);
        applyTargetEnd(realization, _cls);
        diagramCanvas.validateView();

        int depth = PresentationUtils.countPresentations(editor.getDiagram2()) - 1;
        realization.setDepth(depth);

        CreateRealizationCommand command = new CreateRealizationCommand();
        command.setPresentation(realization);
        command.setTargetPresentation(_cls);
        command.setSourcePresentation(_if);
        command.setDiagram(editor.getDiagram2());
        command.setShiftDown(event.isShiftDown());
        CommandEvent commandEvent = new CommandEvent(
            event.getSource(), event.getID(),
            "CreateRealization", command,
            event.getModifiers());
        executeCommand(commandEvent);
    }
}
