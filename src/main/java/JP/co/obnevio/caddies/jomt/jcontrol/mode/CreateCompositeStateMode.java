/*
 * Places a 50 by 50 composite state where the left button is released on a state chart diagram.
 * Mouse moves ask findStateUnder for the state under the cursor, passing the feedback rectangle
 * and the previous target. Release resolves the target again from the click point, sets the new
 * state's depth against that target, and applies the action-visibility preference. It then
 * executes the command with the target as the enclosing state. Entering and leaving the canvas add
 * and remove the feedback rectangle.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateCompositeStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.EntityStoreBase;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

/**
 * 複合状態作成モードクラス。
 *
 * @see CompositeStatePresentation
 */
public class CreateCompositeStateMode extends DiagramMode {

    /**
     * ターゲットの複合状態。
     */
    private UCompositeState targetState = null;

    /**
     * フィードバック用矩形。
     */
    private BoxFigure feedbackRect = new BoxFigure(0, 0, 0, 0);

    /**
     * コンストラクタ。
     */
    public CreateCompositeStateMode() {
        // The feedback style is set once here and kept for the life of the mode.
        feedbackRect.setLineStyle(3);
        feedbackRect.setLineWidth(2);
        feedbackRect.setEndPointIndex(0);
    }

    /**
     * マウス クリック処理。
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * 新しく作成される複合状態に
     * アクションを表示するかどうかの設定値を設定します。
     *
     * @param s 作成された複合状態。
     *
     */
    public void applyActionVisibility(ICompositeStatePresentation s) {
        // The view preference "uml.state.action_visibility", or its default, decides whether every
        // action of the new state is shown.
        s.setAllActionVisibility(AppContext.viewPreferences.getBooleanWithDefault("uml.state.action_visibility"));
    }

    /**
     * マウス解放処理。<BR>
     * クリックした場所に複合状態を作成します。
     */
    public void mouseReleased(MouseEvent e) {
        
        // マウスの左ボタン以外の場合は無視します。
        if (!MouseButtonUtil.isLeftButtonClick(e)) {
            return;
        }

        // アクティブな図形があればイベントを適用します。
        ActiveFigure activeFigure = editor.getActiveFigure();
        
        // An active figure first receives this event and is then deactivated, so any editing ends
        // before the new state is added.
        if (activeFigure != null) {
            editPresentation(e, activeFigure);
            activeFigure.setActive(false);
            diagramCanvas.resetItems();
        }
        diagramCanvas.activate();
        
        // 複合状態を作成して表示します。
        CreateCompositeStateCommand command = new CreateCompositeStateCommand();
        
        ICompositeStatePresentation pre = new CompositeStatePresentation();
        
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        
        Pnt2d loc = new Pnt2d(x, y);
        
        UStateChartDiagram diagram = (UStateChartDiagram) editor.getDiagram2();
        // top is the state machine's root state; it is treated as "no enclosing state" when the
        // depth is chosen.
        UCompositeState top = (UCompositeState) diagram.getStateMachine().getTop();
        
        // The target is found again from the click point rather than taken from the last mouse
        // move.
        targetState = EntityStoreBase.findCompositeState(diagram, loc);

        // デフォルトのサイズを設定します。
        double w = 50.0;
        double h = 50.0;
        pre.setWidth(w);
        pre.setHeight(h);
        pre.setLocation(loc);
        
        // 選択された状態の深さより一つ浅く設定します。
        if (targetState != null && targetState != top) {
            pre.setDepth(((IStateVertexPresentation) targetState.getPresentations().get(0)).getDepth() - 1);
        } else {
            pre.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
        }
        
        // アクション表示の設定を行います。
        applyActionVisibility(pre);
        command.setPresentation(pre);
        command.setDiagram(editor.getDiagram2());
        command.setShiftDown(e.isShiftDown());
        // The target may be null or the root state; it is passed as is.
        command.setCompositeState(targetState);

        //コマンドイベントを発生します。
        executeCommand(new CommandEvent(e.getSource(),
                                     e.getID(),
                                     "CreateCompositeState",
                                     command,
                                     e.getModifiers()));
        
        //イベントを消費します。
        e.consume();

        // Figures are cleared after creation. With Shift held, the target is dropped and the
        // feedback is reset to zero size and shown again, ready for another state.
        selectionHolder.clearFigures();
        if (e.isShiftDown()) {
            this.targetState = null;
            feedbackRect.setBounds(0, 0, 0, 0);
            selectionHolder.addFigure(feedbackRect);
        }
    }

    /**
     * マウス プレス処理。<BR>
     * この中では処理は行われません。イベントは消費されます。
     */
    public void mousePressed(MouseEvent e) {
        
        // 左ボタンのイベントではない場合、無視します。
        if (!MouseButtonUtil.isLeftButtonClick(e)) {
            // A non-left press is ignored; a left press is only consumed, because creation happens
            // on release.
            return;
        }
        // イベントを消費します。
        e.consume();
    }

    /**
     * マウス進入処理。<BR>
     * フィードバックを表示します。
     */
    public void mouseEntered(MouseEvent e) {
        // フィードバックを設定します。
        selectionHolder.addFigure(feedbackRect);
        // イベントを消費します。
        e.consume();
    }

    /**
     * マウス離脱処理。<BR>
     * フォーカスを失ったタイミングで、フィードバックを非表示にします。
     */
    public void mouseExited(MouseEvent e) {
        // フィードバックを非表示します。
        selectionHolder.removeFigure(feedbackRect);
        // イベントを消費します。
        e.consume();
    }

    /**
     * マウス ドラッグ処理。
     */
    public void mouseDragged(MouseEvent e) {
        
        // イベントが左ボタンでない場合、無視します。
        if (!MouseButtonUtil.isLeftButtonClick(e)) {
            return;
        }
        // A left-button drag is handled like a move, so the feedback keeps tracking the cursor.
        mouseMoved(e);
    }

    /**
     * マウス移動処理。<BR>
     * カーソル位置の複合状態を対象として、フィードバックを表示します。
     */
    public void mouseMoved(MouseEvent e) {
        
        // カーソルの位置を取得します。
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        
        Pnt2d loc = new Pnt2d(x, y);

        // カーソル位置のオブジェクトを取得します。
        this.targetState = findStateUnder(this.targetState, feedbackRect, loc);
        
        //イベントを消費します。
        e.consume();
    }

    /**
     * キー押下処理。この中では処理は行われません。
     */
    public void keyPressed(KeyEvent e) {
    }

    /**
     * キー解放処理。この中では処理は行われません。
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * キータイプ処理。この中では処理は行われません。
     */
    public void keyTyped(KeyEvent e) {
    }

}
