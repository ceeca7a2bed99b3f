/*
 * Places a final state where the left mouse button is released. mouseReleased ends any active
 * in-place edit, clears the selection, and builds a default-sized presentation at the click's
 * model coordinates. It then finds the composite state containing the point, derives a depth from
 * it, and runs a CreateFinalStateCommand with that state as parent. In activity diagrams, a click
 * outside all swimlanes creates nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateFinalStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.FinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;

import java.awt.event.MouseEvent;

import unnamed.ActiveFigure;
import unnamed.CommandEvent;
import unnamed.EntityStoreBase;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;
import unnamed.SwimlaneUtils;

/**
 * 終了状態作成モード。
 *
 */
public class CreateFinalStateMode extends CreateStateVertexMode {
   public void mouseReleased(MouseEvent e){
      if (!MouseButtonUtil.isLeftButtonClick(e)) {
         return;
      }
      ActiveFigure fig = editor.getActiveFigure();
      // A figure still being edited is passed to editPresentation and deactivated first, so that
      // edit ends before the new state is added.
      if(fig != null){
         editPresentation(e, fig);
         fig.setActive(false);
         editor.repaintView();
      }
      editor.onClose();
      IFinalStatePresentation presentation = new FinalStatePresentation();
      double nx = coordinateConverter.toModelX(e.getX());
      double ny = coordinateConverter.toModelY(e.getY());
      Pnt2d point = new Pnt2d(nx,ny);
      presentation.setWidth(presentation.getDefaultWidth());
      presentation.setHeight(presentation.getDefaultHeight());
      presentation.setLocation(point);

      // The diagram is cast to UStateChartDiagram before the activity-diagram test, so this mode
      // expects a state chart diagram.
      UStateChartDiagram diagram = (UStateChartDiagram)editor.getDiagram2();
      if(diagram instanceof UActivityDiagram) {
         // In an activity diagram, a click outside every partition creates nothing; the selection
         // has already been cleared.
         if(!SwimlaneUtils.isInsideLanes(point, (UActivityDiagram) diagram)) {
            return;
         }
      }
      // 点を含む状態を特定
      this.enclosingState = EntityStoreBase.findCompositeState(diagram, point);

      // トップステートがDiagramと紐づいているのでUCompositeStateにキャスト可能
      UCompositeState top = (UCompositeState) diagram.getStateMachine().getTop();

      // At the top state the depth is the presentation count minus one (20 presentations give 19);
      // inside a nested composite state it is that state's first presentation depth minus one
      // (depth 7 gives 6).
      if (this.enclosingState == top) {
         presentation.setDepth(
               PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
      } else {
         presentation.setDepth(
               ((ICompositeStatePresentation) enclosingState.getPresentations().get(0)).getDepth() - 1);
      }

      CreateFinalStateCommand command = new CreateFinalStateCommand();
      command.setPresentation(presentation);
      command.setDiagram(editor.getDiagram2());
      command.setShiftDown(e.isShiftDown());
      // The state found at the click point becomes the parent, so the final state is created
      // inside it.
      command.setParentState(enclosingState);

      executeCommand(new CommandEvent(
            e.getSource(),
            e.getID(),
            "CreateFinalState",
            command,
            e.getModifiers()));

      diagramCanvas.activate();
      // With Shift held, the enclosing state, both swimlane references and both feedback
      // rectangles are cleared, with a repaint after each rectangle is emptied.
      if (e.isShiftDown()) {
         enclosingState = null;
         previousSwimlane = null;
         nextSwimlane = null;
         previousRect.setBounds(0,0, 0, 0);
         diagramCanvas.repaintView();
         nextRect.setBounds(0,0,0,0);
         diagramCanvas.repaintView();
      }
      e.consume();
   }
}
