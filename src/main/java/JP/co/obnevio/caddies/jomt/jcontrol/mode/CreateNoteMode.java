/*
 * Mouse handler that places a fixed-size note where the left button is released. mouseReleased
 * first finishes any in-place edit on the active figure and converts the release point to model
 * coordinates. It then builds a NotePresentation and passes it, with the diagram and the Shift
 * state, to a CreateNoteCommand through executeCommand. The other mouse handlers only consume
 * events or leave them alone, and key events are ignored.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateNoteCommand;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.CommandEvent;
import unnamed.ActiveFigure;
import unnamed.PresentationUtils;
import unnamed.MouseButtonUtil;

/**
 * ノートの作成用のマウスハンドラ
 */
public class CreateNoteMode extends DiagramMode {
  /**
   * @param mouseEvent マウスイベント
   */
  public void mouseClicked(MouseEvent mouseEvent) {
  }

  /**
   * @param e マウスイベント
   */
  public void mouseEntered(MouseEvent e) {
    e.consume();
  }

  /**
   * マウスボタンを離したら、ビューにノートを追加します。
   * @param e マウスイベント
   */
  public void mouseReleased(MouseEvent e) {
    // Only a left-button click creates a note. Other buttons return without consuming the event.
    if (!MouseButtonUtil.isLeftButtonClick(e)) {
      return;
    }

    ActiveFigure activeFigure = editor.getActiveFigure();

    // An active figure's edit is applied and the figure deactivated before the new note is made,
    // so the pending edit goes through editPresentation first.
    if (activeFigure != null) {
      editPresentation(e, activeFigure);
      activeFigure.setActive(false);
      diagramCanvas.resetItems();
    }

    CreateNoteCommand cmd = new CreateNoteCommand();
    
    double x = coordinateConverter.toModelX(e.getX());
    double y = coordinateConverter.toModelY(e.getY());
    // Every new note starts at 150 by 60 model units, with its location at the release point.
    double w = 150;
    double h = 60;
    
    Pnt2d pt = new Pnt2d(x, y);
    
    INotePresentation np = new NotePresentation();
    np.setWidth(w);
    np.setHeight(h);
    np.setLocation(pt);
    // Depth is the presentation count minus one, so with 8 presentations the note gets depth 7.
    np.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
    
    diagramCanvas.validateView();
    
    cmd.setNotePresentation(np);
    
    boolean constraint = e.isShiftDown();
    cmd.setShiftDown(constraint);
    
    UDiagram dgm = editor.getDiagram2();
    cmd.setDiagram(dgm);

    String actionCommand = "CreateNote";
    executeCommand(new CommandEvent(e.getSource(), e.getID(), actionCommand, cmd, e.getModifiers()));

    e.consume();
  }

  /**
   * @param e マウスイベント
   */
  public void mouseExited(MouseEvent e) {
    e.consume();
  }

  /**
   * @param mouseEvent マウスイベント
   */
  public void mousePressed(MouseEvent mouseEvent) {
    // Popup-trigger presses return without consuming the event, leaving it unconsumed for other
    // listeners.
    if (MouseButtonUtil.isPopupClick(mouseEvent)) {
      return;
    }

    mouseEvent.consume();
  }

  /**
   * @param mouseEvent マウスイベント
   */
  public void mouseMoved(MouseEvent mouseEvent) {
    mouseEvent.consume();
  }

  /**
   * @param mouseEvent マウスイベント
   */
  public void mouseDragged(MouseEvent mouseEvent) {
    if (MouseButtonUtil.isPopupClick(mouseEvent)) {
      return;
    }

    mouseEvent.consume();
  }

  /**
   * @param keyEvent キーイベント
   */
  public void keyTyped(KeyEvent keyEvent) {

  }

  /**
   * @param keyEvent キーイベント
   */
  public void keyPressed(KeyEvent keyEvent) {

  }

  /**
   * @param keyEvent キーイベント
   */
  public void keyReleased(KeyEvent keyEvent) {

  }

}
