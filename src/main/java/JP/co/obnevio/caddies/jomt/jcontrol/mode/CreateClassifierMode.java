/*
 * Base mode for placing a classifier shape with one click. Mouse moves, and drags that are not
 * popup clicks, convert the pointer to model coordinates, store the result of findRectUnder in
 * parentPresentation and call the updateHover hook. Entering and leaving the component adds and
 * removes the preview box. A left release asks the subclass for a command and a presentation,
 * places the presentation at the pointer, sets its depth and container from parentPresentation,
 * and executes the command under the name from getCommandName3; with Shift held the preview is
 * reset and shown again for the next shape.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

public abstract class CreateClassifierMode extends DiagramMode {

    /**
     * Set again on every move; when it is non-null at release the new shape is created inside it.
     */
    public IRectPresentation parentPresentation = null;        //親矩形
    /**
     * One preview box reused for the mode's whole life. It starts empty and is added to the
     * selection holder on enter and after a Shift release.
     */
    public BoxFigure previewFigure = new BoxFigure(0, 0, 0, 0); //作成時のプレビュー矩形図形

    /**
     * コンストラクタ
     */
    public CreateClassifierMode() {
        previewFigure.setStartPointIndex(3);
        previewFigure.setLineWidth(2);
        previewFigure.setEndPointIndex(0);
    }

    /**
     * イベントを消費します。
     */
    public void mouseClicked(MouseEvent e) {
        e.consume();
    }

    /**
     * クリック位置にプレゼンテーションを作成するコマンドを出します。
     */
    public void mouseReleased(MouseEvent e) {
        // Only left clicks create a shape; other releases are returned unconsumed.
        if (!MouseButtonUtil.isLeftButtonClick(e)) {
            return;
        }
        finishEditing(e, false);

        diagramCanvas.activate();

        // コマンドと生成対象プレゼンテーションを作成する。
        CreateClassifierCommand command = createCommand();
        ILabelPresentation presentation = createPresentation();
        // A subclass may return null to skip creation. The command already built is then dropped
        // and the event is not consumed.
        if (presentation == null) {
            // プレゼンテーションが作られない場合は何もしない。
            return;
        }

        //マウスポインタの論理座標値へ変換
        double xl = this.coordinateConverter.toModelX(e.getX());
        double yl = this.coordinateConverter.toModelY(e.getY());

        // 作成クラス位置を設定する。
        placePresentation(presentation, new Pnt2d(xl, yl));

        // ダイヤグラムに設定する。
        UDiagram diagram = editor.getDiagram2();
        // Top-level shapes get the presentation count minus one, so 8 presentations give depth 7.
        // Children get the parent's depth minus one, so a parent at depth 3 gives 2. This replaces
        // the depth set by placePresentation.
        if (parentPresentation == null) {
            // ダイヤグラムに直接作成する
            presentation.setDepth(PresentationUtils.countPresentations(diagram) - 1);
            command.setContainerPresentation((IJomtPresentation) null);
        } else {
            // 親プレゼンテーションの子として作成する
            presentation.setDepth(parentPresentation.getDepth() - 1);
            command.setContainerPresentation(parentPresentation);
        }
        diagramCanvas.validateView();
        command.setPresentation((IUPresentation) presentation);
        command.setDiagram(editor.getDiagram2());
        command.setShiftDown(e.isShiftDown());
        CommandEvent ce = new CommandEvent(e.getSource(),
                                              e.getID(),
                                              getCommandName3(),
                                              command,
                                              e.getModifiers());
        executeCommand(ce);
        e.consume();

        // SHIFT キーが押されていたら、プレビュー矩形を再表示する。
        selectionHolder.clearFigures();
        // Shift keeps the mode going for another shape: the parent is forgotten and the preview is
        // emptied and shown again. Without Shift the cleared selection leaves no preview.
        if (e.isShiftDown()) {
            parentPresentation = null;
            previewFigure.setBounds(0, 0, 0, 0);
            selectionHolder.addFigure(previewFigure);
        }
        // The buffer is cleared and the diagram drawn again, so no earlier preview stays shown.
        diagramCanvas.resetItems();
        diagramCanvas.activate();
    }

    /**
     * 生成したクラスを配置します。
     * @param presentation 生成したクラスプレゼンテーション
     * @param location 座標
     */
    public void placePresentation(ILabelPresentation presentation,
                                     Pnt2d location) {
        // Subclasses may override this; the base uses the pointer location as it is.
        presentation.setLocation(location);
        presentation.setDepth(
                PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
    }

    /**
     * Classifer 生成に適したコマンドを新しく作成します。
     * 必ずサブクラスでオーバーライドしてください。
     */
    public abstract CreateClassifierCommand createCommand();

    /**
     * Classifer 生成に適したプレゼンテーションを新しく作成します。
     * 必ずサブクラスでオーバーライドしてください。
     */
    public abstract ILabelPresentation createPresentation();

    /**
     * このモード固有のコマンド名を戻します。
     */
    public abstract String getCommandName3();

    /**
     * ポップアップクリック以外のイベントを消費します。
     */
    public void mousePressed(MouseEvent e) {
        // Popup presses are returned unconsumed so that other listeners still receive them.
        if (MouseButtonUtil.isPopupClick(e)) {
            return;
        }
        e.consume();
    }

    /**
     * おもにビュー状態表示を更新します。
     */
    public void mouseEntered(MouseEvent e) {
        // Entering adds the preview and leaving removes it, so the box is drawn only while the
        // pointer is over the component.
        selectionHolder.addFigure(previewFigure);
        e.consume();
    }

    /**
     * おもにビュー状態表示を更新します。
     */
    public void mouseExited(MouseEvent e) {
        selectionHolder.removeFigure(previewFigure);
        e.consume();
    }
    /**
     * おもにビュー状態表示を更新します。
     */
    public void mouseDragged(MouseEvent e) {
        // Drags that are not popup clicks are handled as moves, so the parent and the hover are
        // updated while dragging.
        if (MouseButtonUtil.isPopupClick(e)) {
            return;
        }
        mouseMoved(e);
    }
    /**
     * おもにビュー状態表示を更新します。
     */
    public void mouseMoved(MouseEvent e) {
        //マウスポインタの論理座標値へ変換
        double xl = this.coordinateConverter.toModelX(e.getX());
        double yl = this.coordinateConverter.toModelY(e.getY());
        Pnt2d location = new Pnt2d(xl, yl);
        // The current parent, the preview box and the location go to findRectUnder, and its result
        // becomes the container used at the next release.
        parentPresentation =
                findRectUnder(this.parentPresentation, previewFigure, location);
        updateHover(location);
        e.consume();
    }
    /**
     * Hook called after each move with the model location; it does nothing here, and
     * CreateClassifierRoleMode overrides it.
     */
    public void updateHover(Pnt2d target) {
    }
    /**
     * Key events are left unconsumed in this mode.
     */
    public void keyTyped(KeyEvent e) {}
    public void keyPressed(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}
    /**
     * 指定された矩形を親にすることが可能ならば true を戻します。
     * @param rect プレゼンテーション
     * @return 親になれればtrue
     */
    public boolean isEditable(IJomtPresentation rect) {
        // Only packages, components, nodes and node instances qualify; a null rect fails every
        // instanceof test and gives false.
        return rect instanceof IPackagePresentation
                || rect instanceof IComponentPresentation
                || rect instanceof INodePresentation
                || rect instanceof INodeInstancePresentation;
    }
}
