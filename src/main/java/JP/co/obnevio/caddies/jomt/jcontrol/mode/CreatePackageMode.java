/*
 * Mouse handler that places a package, optionally nested inside another package under the cursor.
 * While the mouse moves or drags, findRectUnder updates targetPackage and the previewRect
 * highlight. On left-button release, the new presentation is placed at the release point, takes
 * its depth and container from targetPackage, and is sent in a CreatePackageCommand.
 * createCommand, createPresentation, getCommandName and initPresentation are separate public
 * methods that can be overridden without changing this flow. mouseEntered and mouseExited add and
 * remove the preview box from the selection holder.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePackageCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PackagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.CommandEvent;
import unnamed.ActiveFigure;
import unnamed.PresentationUtils;
import unnamed.MouseButtonUtil;
import unnamed.BoxFigure;

/**
 * パッケージ作成用のマウスハンドラ
 */
public class CreatePackageMode extends DiagramMode {
  /**
   * Package under the cursor, set by mouseMoved. When it is null, no container is passed to the
   * command.
   */
  public IPackagePresentation targetPackage = null; // 親パッケージ
  /**
   * Highlight box shown through the selection holder while hovering. It starts with zero size.
   */
  public BoxFigure previewRect = new BoxFigure(0.0, 0.0, 0.0, 0.0);

  /**
   * コンストラクタ
   */
  public CreatePackageMode() {
    previewRect.setStartPointIndex(3);
    previewRect.setLineWidth(2);
    previewRect.setEndPointIndex(0);
  }

  /**
   * @param mouseEvent マウスイベント
   */
  public void mouseClicked(MouseEvent mouseEvent) {
    mouseEvent.consume();
  }

  /**
   * マウスボタンを離したら、ビューにパッケージを追加します。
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

    CreatePackageCommand cmd = createCommand();
    IPackagePresentation pres = createPresentation();

    double x = coordinateConverter.toModelX(e.getX());
    double y = coordinateConverter.toModelY(e.getY());
    Pnt2d pt = new Pnt2d(x, y);

    initPresentation(pres);
    pres.setLocation(pt);
    UDiagram dgm = editor.getDiagram2();
    // Without a parent, the depth is the presentation count minus one and the container is null.
    // With a parent, the depth is one less than the parent's (parent depth 4 gives 3), and the
    // parent becomes the container.
    if (targetPackage == null) {
      pres.setDepth(PresentationUtils.countPresentations(dgm) - 1);
      cmd.setContainer((IRectPresentation)null);
    } else {
      pres.setDepth(targetPackage.getDepth() - 1);
      cmd.setContainer((IRectPresentation)targetPackage);
    }
    diagramCanvas.validateView();
    cmd.setPackagePresentation(pres);
    cmd.setDiagram(dgm);
    cmd.setShiftDown(e.isShiftDown());

    String actionCommand = getCommandName();
    executeCommand(
      new CommandEvent(
        e.getSource(),
        e.getID(),
        actionCommand,
        cmd,
        e.getModifiers()));
    e.consume();
    selectionHolder.clearFigures();
    // With Shift held, the parent is forgotten and the emptied preview is re-added after
    // clearFigures. The next placement therefore has no container until the mouse moves again.
    if (e.isShiftDown()) {
      targetPackage = null;
      previewRect.setBounds(0.0, 0.0, 0.0, 0.0);
      selectionHolder.addFigure(previewRect);
    }
  }

  /**
   * @return パッケージ作成コマンドのインスタンスを生成して返します。
   */
  public CreatePackageCommand createCommand() {
    return new CreatePackageCommand();
  }

  /**
   * @return パッケージのインスタンスを生成して返します。
   */
  public IPackagePresentation createPresentation() {
    return new PackagePresentation();
  }

  /**
   * @return コマンド名文字列を返します。
   */
  public String getCommandName() {
    return "CreatePakcage";
  }

  /**
   * プレゼンテーション依存の初期化を行います。
   * @param presentation プレゼンテーション
   */
  public void initPresentation(IPackagePresentation presentation) {
    // New packages resize automatically. Overriding this method changes how each new presentation
    // is set up before it is placed.
    presentation.setAutoResize(true);
  }

  /**
   * @param target プレゼンテーション
   * @return 引数で指定されたプレゼンテーションがパッケージかどうかを返します。
   */
  public boolean isValidParent(IJomtPresentation target) {
    // null fails instanceof, so it is never a valid parent.
    return (target instanceof IPackagePresentation);
  }

  /**
   * @param mouseEvent マウスイベント
   */
  public void mousePressed(MouseEvent mouseEvent) {
    if (MouseButtonUtil.isPopupClick(mouseEvent)) {
      return;
    }

    mouseEvent.consume();
  }

  /**
   * @param e マウスイベント
   */
  public void mouseEntered(MouseEvent e) {
    selectionHolder.addFigure(previewRect);
    e.consume();
  }
  
  /**
   * @param e マウスイベント
   */
  public void mouseExited(MouseEvent e) {
    selectionHolder.removeFigure(previewRect);
    e.consume();
  }

  /**
   * @param mouseEvent マウスイベント
   */
  public void mouseDragged(MouseEvent mouseEvent) {
    if (MouseButtonUtil.isPopupClick(mouseEvent)) {
      return;
    }

    // Dragging tracks the parent exactly as moving does. Popup-trigger drags are left unconsumed.
    mouseMoved(mouseEvent);
  }

  /**
   * @param mouseEvent マウスイベント
   */
  public void mouseMoved(MouseEvent mouseEvent) {
    double x = coordinateConverter.toModelX(mouseEvent.getX());
    double y = coordinateConverter.toModelY(mouseEvent.getY());
    Pnt2d pnt = new Pnt2d(x, y);

    // findRectUnder receives the previous target and the preview box. Its result is cast to
    // IPackagePresentation, so anything other than a package or null would throw
    // ClassCastException here.
    targetPackage =
      (IPackagePresentation) findRectUnder(targetPackage, previewRect, pnt);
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
