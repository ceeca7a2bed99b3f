/*
 * Mouse handler that adds an object flow state at the left-button release point. It applies any
 * in-place edit and converts the point to model coordinates. In an activity diagram it refuses
 * points outside the swimlanes before it sends a CreateObjectFlowStateCommand. After creation it
 * clears the selection holder's figures. With Shift held, it also resets the inherited swimlane
 * preview state for the next placement.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateObjectFlowStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectFlowStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.event.MouseEvent;

import unnamed.CommandEvent;
import unnamed.ActiveFigure;
import unnamed.PresentationUtils;
import unnamed.SwimlaneUtils;
import unnamed.MouseButtonUtil;

/**
 * オブジェクトフロー状態作成用のマウスハンドラ
 */
public class CreateObjectFlowStateMode extends CreateStateVertexMode {
  /**
   * @param mouseEvent マウスイベント
   */
  public void mouseClicked(MouseEvent mouseEvent) {
    mouseEvent.consume();
  }

  /**
   * マウスボタンを離したら、ビューにオブジェクトフロー状態を追加します。
   * @param e マウスイベント
   */
  public void mouseReleased(MouseEvent e) {
    if (!MouseButtonUtil.isLeftButtonClick(e)) {
      return;
    }

    ActiveFigure activeFigure = editor.getActiveFigure();

    if (activeFigure != null) {
      editPresentation(e, activeFigure);
      activeFigure.setActive(false);
      diagramCanvas.resetItems();
    }

    diagramCanvas.validateView();

    CreateObjectFlowStateCommand cmd = new CreateObjectFlowStateCommand();
    IObjectFlowStatePresentation actionState = new ObjectFlowStatePresentation();

    double x = coordinateConverter.toModelX(e.getX());
    double y = coordinateConverter.toModelY(e.getY());

    Pnt2d pt = new Pnt2d(x, y);

    UDiagram dgm = editor.getDiagram2();
    // In an activity diagram, a point outside the lanes ends the handler silently: nothing is
    // created and the event is not consumed. Other diagram types skip this check.
    if (dgm instanceof UActivityDiagram
     && !SwimlaneUtils.isInsideLanes(pt, (UActivityDiagram)dgm)) {
      return;
    }

    actionState.setLocation(pt);
    actionState.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
    
    cmd.setPresentation(actionState);
    
    cmd.setDiagram(editor.getDiagram2());

    boolean constraint = e.isShiftDown();
    cmd.setShiftDown(constraint);

    String actionCommand = "CreateObjectFlowState";
    executeCommand(new CommandEvent(e.getSource(), e.getID(), actionCommand, cmd, e.getModifiers()));

    selectionHolder.clearFigures();

    // With Shift held, the inherited previous and next swimlane references are cleared. Both
    // preview rectangles are re-added at zero size, because clearFigures has just removed them.
    if (e.isShiftDown()) {
      previousSwimlane = null;
      nextSwimlane = null;
      previousRect.setBounds(0.0, 0.0, 0.0, 0.0);
      selectionHolder.addFigure(previousRect);
      nextRect.setBounds(0.0, 0.0, 0.0, 0.0);
      selectionHolder.addFigure(nextRect);
    }

    e.consume();
  }
}
