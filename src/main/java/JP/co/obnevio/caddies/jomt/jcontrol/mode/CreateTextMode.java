/*
 * Drops a text label where the left button is released. A 150 x 10 text presentation is placed at
 * the model-space click point and given a default label from the project view messages. Its depth
 * is derived from the diagram's presentation count, and it is sent in a CreateText command. The
 * other mouse handlers just consume their events, except popup presses and drags, which are left
 * alone; the key handlers do nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateTextCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.ActiveFigure;
import unnamed.CommandEvent;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;
import unnamed.ResourceManager;

public class CreateTextMode extends DiagramMode {

	/**
	 * TextMode コンストラクタ
	 */
	public CreateTextMode() {

		
	}

	/**
	 * mouseClicked
	 * 
	 * @param mouseEvent
	 *            aMouseEvent
	 */
	public void mouseClicked(MouseEvent mouseEvent) {
		// Clicks are consumed so they go no further.
		mouseEvent.consume();
		
	}

	/**
	 * マウスリリースイベント
	 */
	public void mouseReleased(MouseEvent e) {
    	// Releases of any button other than the left return unconsumed.
    	if(!MouseButtonUtil.isLeftButtonClick(e)) return;
    	// Any active figure is finished and deactivated first; unlike the sibling modes, the
    	// canvas is activated only after the presentation is built.
    	final ActiveFigure af = editor.getActiveFigure();
		if(af != null) {
			editPresentation(e, af);
			af.setActive(false);
			diagramCanvas.resetItems();
		}

		CreateTextCommand cmd = new CreateTextCommand();

		// 描画座標位置計算
		double adjustedX =
				coordinateConverter.toModelX(e.getX());
		double adjustedY =
				coordinateConverter.toModelY(e.getY());

		double w = 150.0;
		double h = 10.0;
		Pnt2d loc = new Pnt2d(adjustedX, adjustedY);
		ITextPresentation presen = new TextPresentation();
		presen.setWidth(w);
		presen.setHeight(h);
		presen.setLocation(loc);

		// The initial text is the uml.text.label entry of the project view message bundle.
		String defText = ResourceManager.getProjectViewMessages().getString(
		 "uml.text.label");
		presen.setText(defText);

		// Depth is the diagram's presentation count minus one, counted before the command runs;
		// e.g. 7 presentations give depth 6.
		presen.setDepth(
		 			PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
		// 描画更新
		diagramCanvas.activate();
		cmd.setTextPresentation(presen);
		// The Shift state decides whether the command refreshes afterwards.
		cmd.setRefreshAfter(e.isShiftDown());
		cmd.setDiagram(editor.getDiagram2());

		executeCommand(
			new CommandEvent(
					e.getSource(),
					e.getID(),
					"CreateText",
					cmd,
					e.getModifiers()));

		e.consume();
	}
	
	/**
	 * マウスプレスイベント
	 * 
	 * @param e
	 *            aMouseEvent
	 */
	public void mousePressed(MouseEvent e) {
        // Popup-trigger presses are left unconsumed for other listeners.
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

        // Popup-trigger drags return unconsumed; other drags are consumed without moving anything.
        if(MouseButtonUtil.isPopupClick(aMouseEvent)){ return; }

		
		aMouseEvent.consume();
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
