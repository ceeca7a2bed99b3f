/*
 * Creates a simple state at each left click on a state chart diagram. Any label being edited is
 * committed first, then a 50 by 50 presentation is located at the click's model point. A
 * CreateSimpleStateCommand then runs with the composite state under that point as container. The
 * parentState field is recomputed on every click and only decides the new presentation's depth.
 * The other mouse handlers just consume non-popup events and the key handlers do nothing, so only
 * clicks create anything.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateSimpleStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SimpleStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.ActiveFigure;
import unnamed.CommandEvent;
import unnamed.EntityStoreBase;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

/**
 * 単純状態を生成するためのモードクラスです。 DiagramModeクラスを継承しています。
 */
public class CreateSimpleStateMode extends DiagramMode {

    /**
     * 状態を表す矩形のデフォルト幅です。
     */
    private final double defaultWidth = 50.0;

    /**
     * 状態を表す矩形のデフォルト高さです。
     */
    private final double defaultHeight = 50.0;

    /** 親となる状態頂点。 */
    private UStateVertex parentState = null;

    public void mouseClicked(MouseEvent aClickEvent) {

        // 左ボタンのクリックでない場合
        if(!MouseButtonUtil.isLeftButtonClick(aClickEvent)){
            return;
        }

        // 名前編集状態の要素がある場合、ここで直接編集を終了する。
        ActiveFigure activeFigure = editor.getActiveFigure();
        // An open name edit is applied and closed before the new state is created, so the edit
        // ends before the diagram changes.
        if (activeFigure != null) {
            editPresentation(aClickEvent, activeFigure);
            // 編集後は編集状態を false にする。
            activeFigure.setEditable(false);
            diagramCanvas.resetItems();
        }

        // 汚れビットを設定
        diagramCanvas.activate();

        CreateSimpleStateCommand command = new CreateSimpleStateCommand();

        // プレゼンテーションを生成して設定
        ISimpleStatePresentation presentation =
                new SimpleStatePresentation();

        // Screen coordinates are converted to model coordinates. A click at model point (120, 80)
        // gives a location of (120, 80) with size 50 by 50.
        double x = coordinateConverter.toModelX(aClickEvent.getX());
        double y = coordinateConverter.toModelY(aClickEvent.getY());

        Pnt2d location = new Pnt2d(x, y);
        double width = defaultWidth;
        double height = defaultHeight;

        presentation.setWidth(width);
        presentation.setHeight(height);
        presentation.setLocation(location);
        // The state goes into the composite state under the click, or into the top state.
        UStateChartDiagram diagram = (UStateChartDiagram) editor.getDiagram2();
        UCompositeState container = EntityStoreBase.findCompositeState(diagram, location);
        // A click outside every nested composite state finds the top state. parentState is then
        // null, while the container passed to the command is still the top state.
        parentState = container == diagram.getStateMachine().getTop() ? null : container;
        command.setContainer(container);
        // Top-level states get a depth one less than the presentation count. Nested states get the
        // parent's first presentation depth minus 10, so a parent at depth 30 gives 20.
        if(parentState == null){
            presentation.setDepth(
                (PresentationUtils.countPresentations(editor.getDiagram2())) - 1);
        } else {
            presentation.setDepth(
                (((IStateVertexPresentation) parentState.getPresentations().get(0)).getDepth()) - 10);
        }
        command.setPresentation(presentation);
        command.setDiagram(editor.getDiagram2());
        // Holding Shift sets the command's notify flag.
        command.setNotify(aClickEvent.isShiftDown());
        CommandEvent event =
            new CommandEvent(
                aClickEvent.getSource(),
                aClickEvent.getID(),
                "CreateSimpleState",
                command,
                aClickEvent.getModifiers());
        executeCommand(event);
        aClickEvent.consume();
    }

    /**
     * Non-popup presses are consumed, while popup presses return unconsumed.
     */
    public void mousePressed(MouseEvent mouseEvent) {
        if(MouseButtonUtil.isPopupClick(mouseEvent)){
            return;
        }
        mouseEvent.consume();
    }

    public void mouseReleased(MouseEvent mouseEvent) {
        if(MouseButtonUtil.isPopupClick(mouseEvent)){
            return;
        }
        mouseEvent.consume();
    }

    public void mouseEntered(MouseEvent mouseEvent) {
        mouseEvent.consume();
    }

    public void mouseExited(MouseEvent mouseEvent) {
        mouseEvent.consume();
    }

    /**
     * Key input is ignored while this mode is active.
     */
    public void keyTyped(KeyEvent keyEvent) {
    }

    public void keyPressed(KeyEvent keyEvent) {
    }

    public void keyReleased(KeyEvent keyEvent) {
    }

    public void mouseDragged(MouseEvent mouseEvent) {
        if(MouseButtonUtil.isPopupClick(mouseEvent)){
            return;
        }
        mouseEvent.consume();
    }

    /**
     * Moves are always consumed, even with no button held.
     */
    public void mouseMoved(MouseEvent mouseEvent) {
        mouseEvent.consume();
    }
}
