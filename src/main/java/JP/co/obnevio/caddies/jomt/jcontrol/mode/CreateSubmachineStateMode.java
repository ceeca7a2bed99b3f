/*
 * Base mode for creating submachine-style states, supplying only hover feedback. Two box figures
 * are added to selectionHolder on mouseEntered and removed on mouseExited. Each mouse move
 * converts the pointer to model coordinates and hands each box, with its remembered swimlane, to a
 * lookup helper. Each helper returns the swimlane to remember for the next move. mouseReleased and
 * mousePressed do nothing here, so creation happens only in subclasses that override them.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.BoxFigure;
import unnamed.MouseButtonUtil;

/**
 * The public fields targetSwimlane and hoveredSwimlane carry the hover result from one move to the
 * next and are visible to subclasses.
 */
public class CreateSubmachineStateMode extends DiagramMode {

    /**
     * フォーカスのあるスウィムレインです。<br>
     */
    public ISwimlanePresentation targetSwimlane = null;

    /**
     * フォーカスのあるサブステートです。<br>
     */
    public BoxFigure stateRect;

    /**
     * マウスが指している swimlane のフィードバック矩形
     */
    public BoxFigure swimlaneRect;

    /**
     * マウスが指している swimlane
     */
    public ISwimlanePresentation hoveredSwimlane = null;
    

    /**
     * CreateSubmachineStateMode コンストラクタ
     */
    public CreateSubmachineStateMode() {

        // Both boxes start at zero size with the same point indices and a line width of 2; they
        // are created once and then updated in place by the hover lookups.
        stateRect = new BoxFigure(0d, 0d, 0d, 0d);
        stateRect.setStartPointIndex(3);
        stateRect.setLineWidth(2);
        stateRect.setEndPointIndex(0);
        swimlaneRect = new BoxFigure(0d, 0d, 0d, 0d);
        swimlaneRect.setStartPointIndex(3);
        swimlaneRect.setLineWidth(2);
        swimlaneRect.setEndPointIndex(0);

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
    public void mouseReleased(MouseEvent aMouseEvent) {
    }

    /**
     * マウスプレスイベント
     * 
     * @param aMouseEvent
     *            aMouseEvent
     */
    public void mousePressed(MouseEvent aMouseEvent) {
    }

    /**
     * mouseEntered
     * 
     * @param aMouseEvent
     *            aMouseEvent
     */
    public void mouseEntered(MouseEvent aMouseEvent) {
        // Both feedback boxes stay in selectionHolder from mouseEntered until mouseExited.
        selectionHolder.addFigure(stateRect);
        selectionHolder.addFigure(swimlaneRect);
        aMouseEvent.consume();
    }

    /**
     * mouseExited
     * 
     * @param aMouseEvent
     *            aMouseEvent
     */
    public void mouseExited(MouseEvent aMouseEvent) {
        selectionHolder.removeFigure(stateRect);
        selectionHolder.removeFigure(swimlaneRect);
        aMouseEvent.consume();
    }

    /**
     * mouseDragged
     * 
     * @param aMouseEvent
     *            aMouseEvent
     */
    public void mouseDragged(MouseEvent aMouseEvent) {

        // Popup-trigger drags are ignored; other drags update the feedback exactly as a plain move
        // does.
        if(MouseButtonUtil.isPopupClick(aMouseEvent)){ return; }
        this.mouseMoved(aMouseEvent);

    }

    /**
     * mouseMoved
     * 
     * @param aMouseEvent
     *            aMouseEvent
     */
    public void mouseMoved(MouseEvent aMouseEvent) {

    	double x = coordinateConverter.toModelX(aMouseEvent.getX());
    	double y =coordinateConverter.toModelY(aMouseEvent.getY());
		Pnt2d p = new Pnt2d(x, y);
    	//イベント発生位置に存在するスイムレインであれば、
    	//ﾌｨｰﾄﾞﾊﾞｯｸ矩形、スイムレインプレゼンテーション設定。
    	targetSwimlane = findPreviousSwimlane(targetSwimlane, stateRect, p);
    	//スイムレーン選択
    	hoveredSwimlane = findNextSwimlane(hoveredSwimlane, swimlaneRect, p);
        aMouseEvent.consume();	
    }

    /**
     * keyTyped
     * 
     * @param aKeyEvent
     *            aKeyEvent
     */
    public void keyTyped(KeyEvent aKeyEvent) {
        // Typed keys are consumed, while the other two key handlers leave their events alone.
        aKeyEvent.consume();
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

   
   
}
