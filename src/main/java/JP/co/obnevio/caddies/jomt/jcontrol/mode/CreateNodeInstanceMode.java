/*
 * Places a node instance where the left button is released. mouseReleased ends any editing and
 * builds the command and a presentation preset by InstanceHelper. It then places the presentation
 * at the click in model coordinates, sets its depth and posts the command with a null container.
 * isAcceptable rejects every presentation, and enter and exit events are consumed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateInstanceCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateNodeInstanceCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodeInstancePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.MouseEvent;

import unnamed.CommandEvent;
import unnamed.InstanceHelper;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

/**
 * Mode that creates a node instance with a click.
 */
public class CreateNodeInstanceMode extends CreateInstanceMode {
  
  /**
   * IsAcceptable.
   */
   public boolean isAcceptable(IJomtPresentation p) {
    // No presentation is accepted, whatever its type.
    return false;
  }

  /**
   * Createcommand.
   */
  public CreateInstanceCommand createCommand() {
    return new CreateNodeInstanceCommand();
  }
  
  /**
   * CreatePresentation.
   */
  public ILabelPresentation createPresentation() {
    ILabelPresentation ret = new NodeInstancePresentation();
    // The cast relies on ret being the NodeInstancePresentation created just above.
    InstanceHelper.applyNodeInstanceDefaults((NodeInstancePresentation) ret);
    return ret;
  }
  
  /**
   * CommandName.
   */
  public String getCommandName() {
    return "CreateNodeInstance";
  }

  /**
   * MouseReleased.
   */
  public void mouseReleased(MouseEvent e) {
    // Releases other than a left-button click return without consuming the event.
    if (!MouseButtonUtil.isLeftButtonClick(e)) {
      return;
    }
    finishEditing(e, false);

    // The canvas is redrawn before the command is built, so the diagram update covers the new
    // presentation.
    diagramCanvas.activate();
    CreateInstanceCommand command = createCommand();
    ILabelPresentation p = createPresentation();

    // The click is converted to model coordinates before placement, so zoom and scroll don't shift
    // the instance.
    double clickX = coordinateConverter.toModelX(e.getX());
    double clickY = coordinateConverter.toModelY(e.getY());

    // clickPoint
    placePresentation(p, new Pnt2d(clickX, clickY));

    // command
    p.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
    // The container is set to null explicitly, so the instance is created without a container
    // presentation.
    command.setContainerPresentation((IJomtPresentation)null);
    command.setPresentation((IUPresentation) p);
    command.setDiagram(editor.getDiagram2());
    command.setShiftDown(e.isShiftDown());


    executeCommand(new CommandEvent(e.getSource(), e.getID(),
                                 getCommandName(), command,
                                 e.getModifiers()));

    // Consuming the release marks the event as handled once the command has been posted.
    e.consume();
  }

  /**
   * MouseEntered.
   */
  public void mouseEntered(MouseEvent e) {
    e.consume();
  }

  /**
   *MouseExited.
   */
  public void mouseExited(MouseEvent e) {
    e.consume();
  }
}
