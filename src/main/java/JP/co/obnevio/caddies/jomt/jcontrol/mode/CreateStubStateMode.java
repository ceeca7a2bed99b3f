/*
 * Places stub states inside submachine states on a statechart diagram. While the pointer moves,
 * findStateUnder looks up the submachine state under it and sizes the shared feedbackRect to that
 * state's presentation. hoveredSubmachine remembers that state, so the feedback is recomputed and
 * redrawn only when the hovered state changes. A left-button release builds a fixed-size stub
 * presentation at the pointer, finds the submachine state containing it and runs a CreateStubState
 * command. A release outside any submachine state only shows an info message. The feedback figure
 * is added to selectionHolder on mouseEntered and removed on mouseExited.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateStubStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStubStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StubStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.ActiveFigure;
import unnamed.EntityStoreBase;
import unnamed.MessageView;
import unnamed.MouseButtonUtil;

/**
 * スタブステート作成に関するモードのクラス。<br>
 *
 */
public class CreateStubStateMode extends DiagramMode {

    /**
     * Width and height, in model units, given to every new stub presentation; the click point is
     * passed as its location.
     */
    private final double defaultWidth = 50.0;

    private final double defaultHeight = 10.0;

    /**
     * フォーカスのあるサブステートマシンステートです。
     */
    private USubmachineState hoveredSubmachine = null;

    /**
     * Highlight around the hovered submachine state; it is kept at zero bounds whenever no
     * submachine state is hovered.
     */
    private BoxFigure feedbackRect = new BoxFigure(0d, 0d, 0d, 0d);

    /**
     * CreateStubStateMode コンストラクタ
     */
    public CreateStubStateMode() {
        feedbackRect.setStartPointIndex(3);
        feedbackRect.setLineWidth(2);
        feedbackRect.setEndPointIndex(0);
    }

    /**
     * mouseClicked
     *
     * @param aMouseEvent
     *            aMouseEvent
     */
    public void mouseClicked(MouseEvent aMouseEvent) {
    }

    /**
     * マウスリリースイベント
     */
    public void mouseReleased(MouseEvent e) {
    	// Only a left-button release creates a stub; other buttons return without consuming the
    	// event.
    	if(!MouseButtonUtil.isLeftButtonClick(e)) return;
    	// Any active figure is passed to editPresentation and deactivated before the new element
    	// is built.
    	final ActiveFigure af = editor.getActiveFigure();
		if(af != null) {
			editPresentation(e, af);
			af.setActive(false);
			diagramCanvas.resetItems();
		}
		diagramCanvas.activate();

        CreateStubStateCommand cmd = new CreateStubStateCommand();
        IStubStatePresentation presen = new StubStatePresentation();

        // 描画座標位置計算
        double adjustedX =
        		coordinateConverter.toModelX(e.getX());
        double adjustedY =
        		coordinateConverter.toModelY(e.getY());

        Pnt2d loc = new Pnt2d(adjustedX, adjustedY);
        double w = this.defaultWidth;
        double h = this.defaultHeight;
        presen.setWidth(w);
        presen.setHeight(h);
        presen.setLocation(loc);

        // The hit test uses the model point, the same coordinates the presentations use, not the
        // raw screen point.
        USubmachineState state =
            EntityStoreBase.findSubmachineStateAt((UStateChartDiagram) editor.getDiagram2(), null, loc);
		// With no enclosing submachine state, nothing is created and the event is left unconsumed.
		if(state == null) {
			MessageView.showInfo("uml", "stubstate_should_be_in_submachinestate.message");
			return;
		}

		// Depth is one less than that of the submachine state's first presentation, e.g. 5 gives
		// 4; this needs the state to have at least one ISubmachineStatePresentation.
		presen.setDepth(
				((ISubmachineStatePresentation)state.getPresentations().get(0)).getDepth() - 1);
        cmd.setPresentation(presen);

        cmd.setDiagram(editor.getDiagram2());
        // The Shift state is forwarded to the command as its notify flag.
        cmd.setNotify(e.isShiftDown());
        cmd.setSubmachineState(state);

        executeCommand(
                new CommandEvent(
                        e.getSource(),
                        e.getID(),
                        "CreateStubState",
                        cmd,
                        e.getModifiers()));
        // Selection figures are cleared after the command; with Shift the zeroed feedback box is
        // added back, so hover feedback is available again for the next click.
        selectionHolder.clearFigures();
        if(e.isShiftDown()){
        	// Shift押下時はフォーカス表示を消す
        	Object cleared = null;
        	feedbackRect.setBounds(0d, 0d, 0d, 0d);
        	selectionHolder.addFigure(feedbackRect);
        }
    	e.consume();
    }

    /**
     * mousePressed
     *
     * @param e
     *            aMouseEvent
     */
    public void mousePressed(MouseEvent e) {
        // Popup-trigger presses are left unconsumed for other listeners; all other presses are
        // consumed.
        if(MouseButtonUtil.isPopupClick(e)){ return; }
        e.consume();
    }

    /**
     * mouseEntered
     *
     * @param aMouseEvent
     *            aMouseEvent
     */
    public void mouseEntered(MouseEvent aMouseEvent) {
        selectionHolder.addFigure(feedbackRect);
        aMouseEvent.consume();
    }

    /**
     * mouseExited
     *
     * @param aMouseEvent
     *            aMouseEvent
     */
    public void mouseExited(MouseEvent aMouseEvent) {
        selectionHolder.removeFigure(feedbackRect);
        aMouseEvent.consume();
    }

    /**
     * mouseDragged
     *
     * @param aMouseEvent
     *            aMouseEvent
     */
    public void mouseDragged(MouseEvent aMouseEvent) {
        if(MouseButtonUtil.isPopupClick(aMouseEvent)){ return; }
        this.mouseMoved(aMouseEvent);

    }

    /**
     * mouseMoved
     *
     * @param e
     *            aMouseEvent
     */
    public void mouseMoved(MouseEvent e) {
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        Pnt2d p = new Pnt2d(x, y);
        // hoveredSubmachine is passed as the previous state so findStateUnder can skip the update
        // while the pointer stays over it; any result that is not a USubmachineState clears it.
        UCompositeState state = findStateUnder(hoveredSubmachine, feedbackRect, p);
        if(state != null && state instanceof USubmachineState) {
        	hoveredSubmachine = (USubmachineState)state;
        }
        else {
        	hoveredSubmachine = null;
        }
        e.consume();
    }

    /**
     * keyTyped
     *
     * @param aKeyEvent
     *            aKeyEvent
     */
    public void keyTyped(KeyEvent aKeyEvent) {
    }

    /**
     * keyPressed
     *
     * @param aKeyEvent
     *            aKeyEvent
     */
    public void keyPressed(KeyEvent aKeyEvent) {
    }

    /**
     * keyReleased
     *
     * @param aKeyEvent
     *            aKeyEvent
     */
    public void keyReleased(KeyEvent aKeyEvent) {
    }

    /**
     * 現在のマウスポインタの下にあるステートを取得する。
     *
     * @param current 現在ハイライトされているステート
     * @param feedback ハイライトされている領域
     * @param p マウスポインタの座標
     */
    public UCompositeState findStateUnder(UCompositeState current,
    										BoxFigure feedback, Pnt2d p) {
    	// Outside statechart diagrams it returns null and leaves the feedback box as it was.
    	if(!(editor.getDiagram2().getDiagramType()).equals("StateChart Diagram")) return null;
    	UStateChartDiagram dg = (UStateChartDiagram)editor.getDiagram2();
    	UState top = dg.getStateMachine().getTop();

    	UCompositeState state = EntityStoreBase.findSubmachineStateAt(dg, null, p);
    	// If the state is the same as last time, it returns at once and skips the bounds update
    	// and the canvas clear and refresh below.
    	if(state == current) return current;
    	current = state;

    	// When nothing is hovered, or the hovered state is the state machine's top state, the box
    	// collapses to zero size.
    	if(current == null || current == top) {
    		feedback.setBounds(0d, 0d, 0d, 0d);
    	}
    	else {
    		IStateVertexPresentation presen =
    				(IStateVertexPresentation)state.getPresentations().get(0);
    		// The box takes the presentation's location and its rectangle's size, e.g. location
    		// (40, 60) with a 120 x 80 rect gives bounds (40, 60, 120, 80).
    		feedback.setBounds(presen.getLocation().x, presen.getLocation().y,
	        								presen.getRect().width, presen.getRect().height);
    	}
    	// Items are cleared and refreshed so the moved feedback box is redrawn.
    	this.diagramCanvas.clearItems();
    	this.diagramCanvas.refreshItems();
    	return current;
    }
}
