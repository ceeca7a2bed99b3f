/*
 * Drawing mode for state vertices. While the mouse moves, it tracks the composite state and the
 * previous and next swimlanes found by inherited lookups at the cursor and keeps two highlight
 * boxes for them. The boxes are shown only while the pointer is over the canvas. Press and drag
 * just consume non-popup events, and clicks and keys do nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.BoxFigure;
import unnamed.MouseButtonUtil;

/**
 * ステート頂点の作図モードです。 
 */
public class CreateStateVertexMode extends DiagramMode {
    
    /**
     * ステートです。
     */
    public UCompositeState enclosingState = null;
    
    /**
     * スイムレーンです。
     */
    public ISwimlanePresentation previousSwimlane = null;
    
    /**
     * スイムレーンです。
     */
    public ISwimlanePresentation nextSwimlane = null;
    
    /**
     * ソースボックスです。
     */
    public BoxFigure  previousRect= new BoxFigure( 0,0,0,0 );
    
    /**
     * ターゲットボックスです。
     */
    public BoxFigure  nextRect;
    
    /**
     * インスタンスを構築します。
     */
    public CreateStateVertexMode() {
        // Both boxes start empty at the origin with the same line style, line width 2 and fill
        // style. Only the inherited lookups below change them.
        previousRect.setLineStyle( 3 );
        previousRect.setLineWidth( 2 );
        previousRect.setFillStyle( 0 );
        nextRect =  new BoxFigure( 0 , 0 , 0 , 0 );
        nextRect.setLineStyle( 3 );
        nextRect.setLineWidth( 2 );
        nextRect.setFillStyle( 0 );
    }

	/**
	 * マウス クリックを処理します。
	 * @param e マウスイベント
	 */
    public void mouseClicked( MouseEvent e ) {

    }
	
    /**
     * マウス押下を処理します。
     * @param e マウスイベント
     */
    public void mousePressed( MouseEvent e ) {
        // Popup presses return without consuming the event.
        if( MouseButtonUtil.isPopupClick( e ) ){
            return;
        }
        e.consume();
    }

    /**
     * マウス移動を処理します。
     * @param e マウスイベント
     */
    public void mouseMoved( MouseEvent e ) {
        double ox = coordinateConverter.toModelX( e.getX() );
        double oy = coordinateConverter.toModelY( e.getY() );
        Pnt2d pnt = new Pnt2d( ox , oy );
		// Each lookup receives its previous result and a box and returns the new result.
		// previousRect serves both the state lookup and the previous-swimlane lookup, while
		// nextRect serves only the next-swimlane lookup.
		enclosingState = findStateUnder( enclosingState, previousRect, pnt);
		previousSwimlane = findPreviousSwimlane(previousSwimlane, previousRect, pnt);
		nextSwimlane = findNextSwimlane(nextSwimlane , nextRect, pnt);
        e.consume();
    }

    /**
     * マウスが Component に入った時のイベントを処理します。
     * @param e マウスイベント
     */
    public void mouseEntered(MouseEvent e) {
        // These boxes are added on enter and removed in mouseExited, so they appear only while the
        // pointer is inside.
        selectionHolder.addFigure( previousRect );
        selectionHolder.addFigure( nextRect );
        e.consume();
    }

    /**
     * マウスが Component から出た時マウス退出イベントを処理します。
     * @param e マウスイベント
     */
    public void mouseExited(MouseEvent e) {
        selectionHolder.removeFigure( previousRect );
        selectionHolder.removeFigure( nextRect );
        e.consume();
    }
    
    /**
     * キー入力を処理します。
     * @param e キーイベント
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * キー押下を処理します。
     * @param e キーイベント
     */
    public void keyPressed(KeyEvent e) {
    }

    /**
     * キー リリースを処理します。
     * @param e キーイベント
     */
    public void keyReleased(KeyEvent e) {
    }
    
    /**
     * マウスドラッグを処理します。
     * @param e マウスイベント
     */
    public void mouseDragged(MouseEvent e) {
        // Popup drags return without consuming the event.
        if( MouseButtonUtil.isPopupClick( e ) ){
            return;
        }
        e.consume();
    }
    
}
