/*
 * Mouse handler that attaches a 14 by 14 port to the border of a classifier, component or part.
 * mouseMoved looks up the element under the cursor with findPortTarget. It keeps that element in
 * targetLabel only when the cursor is within 10 units of one of its edges, and mirrors that state
 * in previewRect. mouseReleased snaps the release point onto the nearest edge with snapToBorder
 * and sends a CreatePortCommand whose owner is targetLabel. A release therefore creates a port
 * only after a qualifying mouseMoved or mouseDragged. Key events are ignored.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePortCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PortPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import unnamed.CommandEvent;
import unnamed.IconLoader;
import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.MouseButtonUtil;
import unnamed.BoxFigure;

/**
 * ポート作成用のマウスハンドラ
 */
public class CreatePortMode extends DiagramMode {
  /** 対象のラベル. クラス或はパート*/
  private ILabelPresentation targetLabel;
  /** プレビュー用矩形 */
  private BoxFigure previewRect = new BoxFigure(0.0, 0.0, 0.0, 0.0);

  /**
   * コンストラクタ
   */
  public CreatePortMode() {
    // Preview box styling uses start and end point indices 3 and 0 and a line width of 2, the same
    // values as the package preview.
    previewRect.setStartPointIndex(3);
    previewRect.setLineWidth(2);
    previewRect.setEndPointIndex(0);
  }

  /**
   * @param e mouse event
   */
  public void mouseClicked(MouseEvent e) {
    e.consume();
  }

  /**
   * @param e mouse event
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

    CreatePortCommand cmd = new CreatePortCommand();
    
    IPortPresentation port = new PortPresentation();
    applyDefaults(port);

    double x = coordinateConverter.toModelX(e.getX());
    double y = coordinateConverter.toModelY(e.getY());
    Pnt2d pt = new Pnt2d(x, y);

    UDiagram dgm = editor.getDiagram2();

    // Without a target from the last mouse move, the release only consumes the event. The
    // active-figure edit and validateView above have already run by this point.
    if (targetLabel == null) {
      e.consume();
      return;
    }

    // The port is 14 by 14, and snapToBorder offsets by half of that, 7, so the port's centre sits
    // on the border.
    double w = 14;
    double h = 14;

    port.setWidth(w);
    port.setHeight(h);
    port.setLocation(snapToBorder(pt, targetLabel));
    cmd.setPortPresentation(port);

    cmd.setDiagram(dgm);

    boolean constraint = e.isShiftDown();
    cmd.setShiftDown(constraint);
    // The label found while hovering becomes the port's owner.
    cmd.setOwner(targetLabel);

    String actionCommand = "CreatePort";
    executeCommand(
      new CommandEvent(
        e.getSource(),
        e.getID(),
        actionCommand,
        cmd,
        e.getModifiers()));

    e.consume();

    selectionHolder.clearFigures();

    // With Shift held, the target is cleared and the empty preview is re-added after clearFigures.
    // The next port then needs a fresh mouse move to find its owner.
    if (e.isShiftDown()) {
      targetLabel = null;
      previewRect.setBounds(0.0, 0.0, 0.0, 0.0);
      selectionHolder.addFigure(previewRect);
    }

  }
 
  /**
   * 指定された点が対象のラベルの境界辺に近いか否かを返す。
   * @param pt 任意の点
   * @param target 対象のラベル
   * @return ラベルの境界辺に近ければtrue
   */
  private boolean isNearBorder(
    Pnt2d pt, ILabelPresentation target) {

    // 10という値はエッジからの許容範囲
    Pnt2d location = target.getLocation();
    // Line2D.ptLineDist measures the distance to the infinite line through each edge, not to the
    // edge segment, and the smallest of the four distances is compared with 10. Example: a label
    // at (100,100) sized 200 by 100 and the point (150,115) give left 50, top 15, right 150 and
    // bottom 85. The minimum, 15, is more than 10, so the result is false.
    double leftEdgeDist = Line2D.ptLineDist(
      location.x, location.y,
      location.x, target.getMaxY(),
      pt.x, pt.y);
    double topEdgeDist = Line2D.ptLineDist(
      location.x, location.y,
      target.getMaxX(), location.y,
      pt.x, pt.y);
    double rightEdgeDist = Line2D.ptLineDist(
      target.getMaxX(), location.y,
      target.getMaxX(), target.getMaxY(),
      pt.x, pt.y);
    double bottomEdgeDist = Line2D.ptLineDist(
      location.x, target.getMaxY(),
      target.getMaxX(), target.getMaxY(),
      pt.x, pt.y);

    double dist = Math.min(
      Math.min(
        Math.min(leftEdgeDist, rightEdgeDist),
        topEdgeDist),
        bottomEdgeDist);

    if (dist > 10) {
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * 指定された点をラベルの枠に合うように編集して返す。
   * @param pt 任意の点
   * @param target 対象のラベル
   * @return 指定された点をラベルの枠に合うように編集した点
   */
  private Pnt2d snapToBorder(
    Pnt2d pt, ILabelPresentation target) {

    Pnt2d snappedPt = new Pnt2d(pt);
    Pnt2d location = target.getLocation();

    double leftEdgeDist = Line2D.ptLineDist(
      location.x, location.y,
      location.x, target.getMaxY(),
      pt.x, pt.y);
    double topEdgeDist = Line2D.ptLineDist(
      location.x, location.y,
      target.getMaxX(), location.y,
      pt.x, pt.y);
    double rightEdgeDist = Line2D.ptLineDist(
      target.getMaxX(), location.y,
      target.getMaxX(), target.getMaxY(),
      pt.x, pt.y);
    double bottomEdgeDist = Line2D.ptLineDist(
      location.x, target.getMaxY(),
      target.getMaxX(), target.getMaxY(),
      pt.x, pt.y);

    // 左右の辺と上下の辺を比較
    boolean closeToVert = Math.min(leftEdgeDist, rightEdgeDist)
      < Math.min(topEdgeDist, bottomEdgeDist);

    // closeToVert needs a strictly smaller distance, so a tie goes to the top or bottom edge.
    // Within each pair, a tie picks right or bottom. Example: a label at (100,100) sized 200 by
    // 100 and a click at (110,150) give left 10, right 190, top 50 and bottom 50. The left edge
    // wins, and the snapped location is (93,150), which puts the port centre at (100,150).
    if (closeToVert) {
      if (leftEdgeDist < rightEdgeDist) {
        // 左辺に近い場合
        snappedPt.set(location.x - 7, pt.y);
      } else {
        // 右辺に近い場合
        snappedPt.set(target.getMaxX() - 7, pt.y);
      }
    } else {
      if (topEdgeDist < bottomEdgeDist) {
        // 上辺に近い場合
        snappedPt.set(pt.x, location.y - 7);
      } else {
        // 下辺に近い場合
        snappedPt.set(pt.x, target.getMaxY() - 7);
      }
    }

    // clickedPt is the port centre again. If IconLoader.isPointOnRectBorder rejects it, a centre
    // on a vertical edge's x moves its y to the top or bottom edge, whichever side of the centre
    // line it lies on. A centre on a horizontal edge's y moves its x to the left or right edge in
    // the same way. The result is then turned back into a top-left location.
    Rectangle2d rect = target.getBoundsRect();
    Pnt2d clickedPt = new Pnt2d(snappedPt.x + 7, snappedPt.y + 7);

    if (!IconLoader.isPointOnRectBorder(clickedPt, rect)) {
      // 境界線上にない場合
      if (clickedPt.x == rect.x || clickedPt.x == rect.getMaxX()) {
        if (clickedPt.y > rect.getCenterY()) {
          // 下辺に近い場合
          clickedPt.y = rect.getMaxY();
        } else {
          // 上辺に近い場合
          clickedPt.y = rect.getMinY();
        }
      } else if (clickedPt.y == rect.y || clickedPt.y == rect.getMaxY()) {
        if (clickedPt.x > rect.getCenterX()) {
          // 右辺に近い場合
          clickedPt.x = rect.getMaxX();
        } else {
          // 左辺に近い場合
          clickedPt.x = rect.getMinX();
        }
      }
      snappedPt.set(clickedPt.x - 7, clickedPt.y - 7);
    }
    
    return snappedPt;
  }

  /**
   * マウスイベントの座標にある，Portを追加できる対象を探す。
   * @param pt マウスイベントの座標
   * @return 対象のプレゼンテーション
   */
  private ILabelPresentation findPortTarget(Pnt2d pt) {
   // Searches at the point for the kind given by getTargetKind. A classifier is accepted only when
   // its class type is 1 or it is a component, and a part is always accepted. Any other result,
   // including none, yields null.
   IJomtPresentation result =
      findPresentation(findElementsAt(pt, getTargetKind(), false));
    if (result instanceof IClassifierPresentation) {
      IClassifierPresentation classifierInfo = (IClassifierPresentation) result;
      if (classifierInfo.getClassType() == 1
          || classifierInfo instanceof IComponentPresentation) {
        return (ILabelPresentation)result;
      }
    } else if (result instanceof IPartPresentation) {
      return (ILabelPresentation)result;
    }
    
    return null;
  }

  /**
   * 探す対象の種類を返す
   * @return 対象の種類
   */
  public int getTargetKind() {
    // Element kind that findPortTarget hands to findElementsAt. The method is public and can be
    // overridden to search for another kind.
    return 1;
  }

  /**
   * @param e mouse event
   */
  public void mousePressed(MouseEvent e) {
    if (MouseButtonUtil.isPopupClick(e)) {
      return;
    }

    e.consume();
  }

  /**
   * @param e mouse event
   */
  public void mouseEntered(MouseEvent e) {
    selectionHolder.addFigure(previewRect);
    e.consume();
  }

  /**
   * @param e mouse event
   */
  public void mouseExited(MouseEvent e) {
    selectionHolder.removeFigure(previewRect);
    e.consume();
  }

  /**
   * @param e mouse event
   */
  public void mouseDragged(MouseEvent e) {
    if (MouseButtonUtil.isPopupClick(e)) {
      return;
    }

    // Dragging updates the target and the preview exactly as moving does. Popup-trigger drags are
    // left unconsumed.
    mouseMoved(e);
  }

  /**
   * @param e mouse event
   */
  public void mouseMoved(MouseEvent e) {
    double x = coordinateConverter.toModelX(e.getX());
    double y = coordinateConverter.toModelY(e.getY());
    Pnt2d pt = new Pnt2d(x, y);

    targetLabel = findPortTarget(pt);

    // A label counts only if the cursor is within 10 units of one of its edges. Otherwise the
    // target is dropped and the preview shrunk to zero size, so a release there creates no port.
    if (targetLabel == null || !isNearBorder(pt, targetLabel)) {
      // 対象がポートを配置可能な場所ではない
      targetLabel = null;
      previewRect.setBounds(0.0, 0.0, 0.0, 0.0);
    } else {
      // ポートを配置可能なラベルを発見した
      previewRect.setBounds(targetLabel.getRect());
    }

    // The canvas is activated and repainted on every move, so the preview change shows at once.
    diagramCanvas.activate();
    diagramCanvas.repaintView();
    e.consume();
  }

  /**
   * @param e key event
   */
  public void keyTyped(KeyEvent e) {

  }

  /**
   * @param e key event
   */
  public void keyPressed(KeyEvent e) {

  }

  /**
   * @param e key event
   */
  public void keyReleased(KeyEvent e) {

  }
  
  /**
   * デフォルト設定値を適用。
   * @param port ポート．
   */
  public static void applyDefaults(IPortPresentation port){
    // Name, type and multiplicity visibility all come from view preferences. Unlike the part
    // defaults, multiplicity is not forced on.
    port.setNameVisibility(
      AppContext.viewPreferences.getBooleanWithDefault("uml.port.name_visibility"));
      port.setTypeVisibility(
      AppContext.viewPreferences.getBooleanWithDefault("uml.port.type_name_visibility"));
      port.setMultiplicityVisibility(
      AppContext.viewPreferences.getBooleanWithDefault("uml.port.multiplicity_visibility"));
  }

}
