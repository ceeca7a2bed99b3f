/*
 * Places a node where the left button is released. mouseReleased ends any editing, activates the
 * canvas and builds a CreateNodeCommand and NodePresentation. It then places the presentation at
 * the click in model coordinates, gives it a depth one below the presentation count and posts the
 * command as "CreateNode" with a null container. isAcceptable rejects every presentation, and
 * enter and exit events are consumed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateNodeCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.MouseEvent;

import unnamed.CommandEvent;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

/**
 * Mode that creates a node with a click.
 */
public class CreateNodeMode extends CreateClassifierMode {

  /**
   * IsAcceptable.
   */
  public boolean isAcceptable(IJomtPresentation p) {
    return false;
  }

  /**
   *CreateCommand.
   */
  public CreateClassifierCommand createCommand() {
    return new CreateNodeCommand();
  }

  /**
   * CreatePresentation.
   */
  public ILabelPresentation createPresentation() {
    return new NodePresentation();
  }

  /**
   * CommandName.
   * @return String
   */
  public String getCommandName3() {
    // mouseReleased posts the command under the name returned here.
    return "CreateNode";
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

    diagramCanvas.activate();
    CreateClassifierCommand command = createCommand();
    ILabelPresentation p = createPresentation();

    // The click is converted to model coordinates before placement, so zoom and scroll don't shift
    // the node.
    double clickX = coordinateConverter.toModelX(e.getX());
    double clickY = coordinateConverter.toModelY(e.getY());

    // clickPoint
    placePresentation(p, new Pnt2d(clickX, clickY));

    // command
    p.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
    // The container is set to null explicitly, so the node is created without a container
    // presentation.
    command.setContainerPresentation((IJomtPresentation) null);
    command.setPresentation((IUPresentation) p);
    command.setDiagram(editor.getDiagram2());
    // This command takes shift through setShiftDown, not setShiftDown.
    command.setShiftDown(e.isShiftDown());

    // command post
    executeCommand(new CommandEvent(e.getSource(), e.getID(),
                                 getCommandName3(), command, e.getModifiers()));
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
   * MouseExited.
   */
  public void mouseExited(MouseEvent e) {
    e.consume();
  }
}
