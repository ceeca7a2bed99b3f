/*
 * Places a termination mark on a sequence diagram lifeline. A left-button release looks up the
 * lifeline under the click and keeps it in lifelineRole. computeLocation then centres a fixed 20 x
 * 20 presentation on the lifeline's lower end, so the click only chooses the lifeline. The
 * presentation, the lifeline (possibly null) and the Shift state go into a CreateTermination
 * command. Moves and drags only consume their events, and no hover feedback is drawn.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateTerminationCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TerminationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.ActiveFigure;
import unnamed.CommandEvent;
import unnamed.MouseButtonUtil;
import unnamed.SequenceMessages;

public class CreateTerminationMode extends DiagramMode {

	private final double defaultWidth = 20.0;

	private final double defaultHeight = 20.0;
	
    /**
     * Lifeline found at the last release; computeLocation reads it, so it has to be set before
     * that call.
     */
    public IClassifierRolePresentation lifelineRole = null;
    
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
    	// Only left-button releases act; other releases return unconsumed.
    	if(!MouseButtonUtil.isLeftButtonClick(e)) return;
    	// Any active figure is finished through editPresentation and deactivated before the mark
    	// is created.
    	final ActiveFigure af = editor.getActiveFigure();
		if(af != null) {
			editPresentation(e, af);
			af.setActive(false);
			diagramCanvas.resetItems();
		}
		diagramCanvas.activate();

		CreateTerminationCommand cmd = new CreateTerminationCommand();
        ITerminationPresentation presen = new TerminationPresentation();

        // 描画座標位置計算
        double adjustedX =
        		coordinateConverter.toModelX(e.getX());
        double adjustedY =
        		coordinateConverter.toModelY(e.getY());

        Pnt2d loc = new Pnt2d(adjustedX, adjustedY);
        // The cast assumes the editor shows a USequenceDiagram; the result is null when no
        // lifeline lies at the point.
        lifelineRole = 
            SequenceMessages.findLifelineAt(
                    (USequenceDiagram)editor.getDiagram2(), loc);
        
        double w = this.defaultWidth;
        double h = this.defaultHeight;
        presen.setWidth(w);
        presen.setHeight(h);
        // The location comes from the lifeline, not from loc.
        presen.setLocation(computeLocation(w,h));
        cmd.setPresentation(presen);

        cmd.setDiagram(editor.getDiagram2());
        cmd.setRefreshAfter(e.isShiftDown());
        // lifelineRole is passed to the command even when no lifeline was found.
        cmd.setClassifierRolePresentation(lifelineRole);

        executeCommand(
                new CommandEvent(
                        e.getSource(),
                        e.getID(),
                        "CreateTermination",
                        cmd,
                        e.getModifiers()));
        e.consume();
        // Selection figures are cleared only after the command has been executed.
        selectionHolder.clearFigures();
        if(e.isShiftDown()){
        }
	}
	
	
	// ライフラインの下端を中心とする座標を計算する
	public Pnt2d computeLocation(double width, double height ) {
		double x = 0;
		double y = 0;
		// Without a lifeline, the mark is placed at (0, 0).
		if ( lifelineRole != null ) {
			// The box is centred on the lifeline's end: a lifeline at (100, 50) with length 300
			// and a 20 x 20 box gives (90, 340).
			x = lifelineRole.getLifelineLocX() - width / 2;
			y = lifelineRole.getLifelineLocY() +
				lifelineRole.getLifelineLength() - height / 2;
		}
        	return new Pnt2d(x,y);
	}
	
	/**
	 * マウスプレスイベント
	 *
	 * @param e
	 *            aMouseEvent
	 */
	public void mousePressed(MouseEvent e) {
        if(MouseButtonUtil.isPopupClick(e)){ return; }
        e.consume();
	}

	/**
	 * マウスエンターイベント
	 *
	 * @param aMouseEvent
	 *            aMouseEvent
	 */
	public void mouseEntered(MouseEvent aMouseEvent) {
		aMouseEvent.consume();
	}

	/**
	 * マウスエグジットイベント
	 *
	 * @param aMouseEvent
	 *            aMouseEvent
	 */
	public void mouseExited(MouseEvent aMouseEvent) {
		aMouseEvent.consume();
	}

	/**
	 * マウスドラッグイベント
	 *
	 * @param aMouseEvent
	 *            aMouseEvent
	 */
	public void mouseDragged(MouseEvent aMouseEvent) {

        if(MouseButtonUtil.isPopupClick(aMouseEvent)){ return; }

        // Non-popup drags go to mouseMoved, which only consumes them.
        mouseMoved(aMouseEvent);		
	}

	/**
	 * マウスムーブイベント
	 *
	 * @param aMouseEvent
	 *            aMouseEvent
	 */
	public void mouseMoved(MouseEvent aMouseEvent) {
	    aMouseEvent.consume();
	}

	/**
	 * キータイプされた時
	 *
	 * @param aKeyEvent
	 *            aKeyEvent
	 */
	public void keyTyped(KeyEvent aKeyEvent) {
	}

	/**
	 * キープレスイベント
	 *
	 * @param aKeyEvent
	 *            aKeyEvent
	 */
	public void keyPressed(KeyEvent aKeyEvent) {
	}

	/**
	 * キーリリースイベント
	 *
	 * @param aKeyEvent
	 *            aKeyEvent
	 */
	public void keyReleased(KeyEvent aKeyEvent) {
	}
}
