/*
 * Creates swimlanes on activity diagrams. Each mouse move stores the model-space pointer in
 * currentPoint and calls hoverSwimlane. hoverSwimlane finds the vertical lane under the pointer,
 * places feedbackRect as a strip beside or inside it, and sets parentSwimlane to the lane the new
 * one would sit under. A left-button release runs createSwimlane, which sends a CreateSwimlane
 * command holding a zero-width presentation at the click point together with the current
 * parentSwimlane. With Shift held, the hover state is reset and recomputed at once so another lane
 * can be placed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateSwimlaneCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import unnamed.ActiveFigure;
import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.DefaultSizeResolver;
import unnamed.MouseButtonUtil;
import unnamed.ResourceManager;
import unnamed.SwimlaneUtils;

/**
 * スウィムレインを作成するモードタイプに関するクラス。<br>
 *
 *
 */
public class CreateSwimlaneMode extends DiagramMode {

    public final double defaultOffset = 0.0d;

    /**
     * 作成するスイムレインの親スイムレイン
     */
    public ISwimlanePresentation parentSwimlane = null;

    /**
     * フォーカスのある部分です。<br>
     */
    public BoxFigure feedbackRect;

    /**
     * マウスが指している swimlane
     */
    public ISwimlanePresentation hoveredSwimlane = null;

    /**
     * 現在のマウスポインタの座標
     */
    public Pnt2d currentPoint = null;

    /**
     * CreateSwimlaneMode コンストラクタ
     */
    public CreateSwimlaneMode() {

        feedbackRect = new BoxFigure(0d, 0d, 0d, 0d);
        feedbackRect.setStartPointIndex(3);
        feedbackRect.setLineWidth(2);
        feedbackRect.setEndPointIndex(0);
        // currentPoint is made once here and later overwritten by each move rather than replaced.
        currentPoint = new Pnt2d();
    }

    /**
     * マウスクリックイベント
     * 
     * @param aMouseEvent
     *            aMouseEvent
     */
    public void mouseClicked(MouseEvent aMouseEvent) {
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
     * マウスリリースイベント
     * 
     * @param e
     *            aMouseEvent
     */
    public void mouseReleased(MouseEvent e) {
    	// Only left-button releases create a lane; other releases return unconsumed.
    	if(!MouseButtonUtil.isLeftButtonClick(e)) return;
    	// Any active figure is finished through editPresentation and deactivated before the new
    	// lane is created.
    	final ActiveFigure af = editor.getActiveFigure();
		if(af != null) {
			editPresentation(e, af);
			af.setActive(false);
			diagramCanvas.resetItems();
		}
		diagramCanvas.activate();

        this.createSwimlane(e);
        selectionHolder.clearFigures();
        // With Shift, the hovered lane, parent and box are cleared and then rebuilt by mouseMoved
        // at the same point; mouseMoved consumes the event before this early return.
        if(e.isShiftDown()){
            hoveredSwimlane = null;
            parentSwimlane = null;
            feedbackRect.setBounds(0d, 0d, 0d, 0d);
            selectionHolder.addFigure(feedbackRect);
            mouseMoved(e); 
            return;
        }
        e.consume();
    }

    /**
     * イベントを作成する。
     * 
     * @return 生成されたイベント.
     */

    public CreateSwimlaneCommand createCommand(){
        // Factory hook that CreateSwimlaneInFlowchartMode overrides to return a flowchart-flagged
        // command.
        return new CreateSwimlaneCommand();
    }

    /**
     * スイムレイン作成コマンドを発行する。
     * 
     * @param e マウスイベント
     */
    public void createSwimlane(MouseEvent e){
        final CreateSwimlaneCommand command = this.createCommand();
        final ISwimlanePresentation presen = new SwimlanePresentation();
        final double x = coordinateConverter.toModelX(e.getX());
        final double y = coordinateConverter.toModelY(e.getY()); 
        final Pnt2d pnt = new Pnt2d(x, y);
        final DefaultSizeResolver resolver =
            new DefaultSizeResolver(presen);
        // Width is always 0. When the resolver says defaults apply, its default width goes to the
        // command as the span; otherwise the lane is made as tall as the canvas view.
        if(resolver.isDefaultUse()){
            presen.setWidth(0);
            presen.setHeight(resolver.getDefaultHeight());
            command.setDefaultSpan(resolver.getDefaultWidth());
        }else{
            presen.setWidth(0);
            presen.setHeight(this.diagramCanvas.getViewHeight());
        }
        presen.setLocation(pnt);
        command.setSwimlanePresentation((IUPresentation) presen);
        // parentSwimlane reflects the last hover; null makes a lane with no parent presentation.
        command.setParentPresentation((IUPresentation) parentSwimlane);
        command.setDiagram(this.editor.getDiagram2());
        command.setShiftDown(e.isShiftDown());
        
        executeCommand(
                new CommandEvent(
                        e.getSource(),
                        e.getID(),
                        "CreateSwimlane",
                        command,
                        e.getModifiers()));

    }

    /**
     * マウスエンターテッドイベント
     * 
     * @param e
     *            aMouseEvent
     */
    public void mouseEntered(final MouseEvent e) {
        selectionHolder.addFigure(feedbackRect);
        this.diagramCanvas.repaintView();
        e.consume();
    }

    /**
     * マウスエグジットイベント
     * 
     * @param e
     *            aMouseEvent
     */
    public void mouseExited(final MouseEvent e) {
        // The view is repainted and the box removed, then zeroed so it does not come back with
        // stale bounds at the next mouseEntered.
        this.diagramCanvas.repaintView();
		selectionHolder.removeFigure(feedbackRect);
		feedbackRect.setBounds(0, 0, 0, 0);
        e.consume();
    }

    /**
     * マウスドラッグイベント
     * 
     * @param e
     *            aMouseEvent
     */
    public void mouseDragged(MouseEvent e) {

        // Popup-trigger drags are ignored; other drags update the feedback as a move does.
        if(MouseButtonUtil.isPopupClick(e)){ return; }
        this.mouseMoved(e);

    }

    /**
     * マウスムーブイベント
     * 
     * @param e
     *            aMouseEvent
     */
    public void mouseMoved(MouseEvent e) {
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        // The shared point is updated in place and passed to hoverSwimlane, whose result becomes
        // the hovered lane.
        currentPoint.set(x, y);
        //イベント発生位置に存在するスイムレインであれば、
        //ﾌｨｰﾄﾞﾊﾞｯｸ矩形、スイムレインプレゼンテーション設定。
        hoveredSwimlane = hoverSwimlane(hoveredSwimlane, feedbackRect, currentPoint);
        e.consume();
    }

    /**
     * 
     * @param aKeyEvent
     *            aKeyEvent
     */
    public void keyTyped(KeyEvent aKeyEvent) {
    }

    /**
     * 
     * @param aKeyEvent
     *            aKeyEvent
     */
    public void keyPressed(KeyEvent aKeyEvent) {
    }

    /**
     * 
     * @param aKeyEvent
     *            aKeyEvent
     */
    public void keyReleased(KeyEvent aKeyEvent) {
    }
    
    /**
	 *  指定座標位置に存在するスイムレインかチェックする。<br>
	 *  指定座標位置に存在するスイムレインがあればフィードバック矩形を表示します。<br>
	 *  
	 * @param swimlane : 元の swimlane
	 * @param feedback : フィードバック矩形
	 * @param currentPoint : 現在のマウスポインタの座標 
	 * @return 現在の swimlane
	 */
	public ISwimlanePresentation hoverSwimlane(
			final ISwimlanePresentation swimlane, final BoxFigure feedback,
			final Pnt2d currentPoint) {
		// On any other diagram type it returns null without touching the feedback box or
		// parentSwimlane.
		if (!(this.editor.getDiagram2().getDiagramType()).equals("Activity Diagram"))
			return null;
		// イベント発生位置に存在するスイムレインを取得
		final ISwimlanePresentation current = SwimlaneUtils
				.verticalLaneAt((UActivityDiagram) editor.getDiagram2(),
						currentPoint);
		// The view is repainted here and again once the bounds have changed.
		this.diagramCanvas.repaintView();
		// With no lane under the pointer, the box collapses and the new lane would have no parent.
		if (current == null) {
			feedback.setBounds(0.0d, 0.0d, 0.0d, 0.0d);

			parentSwimlane = null;

		} else {
			// A lane without a parent partition gets a top-level lane, not the last hovered parent.
			parentSwimlane = null;
			// offsetY is laneThickness for this lane; top1 = minY + offsetY splits the lane's
			// upper band from the area below it.
			final double offsetY = SwimlaneUtils.laneThickness((UActivityDiagram) current.getDiagram(),
					current);
			final double left = current.getMaxX();
			// Side strips are always 25 units wide.
			final double width = 25;
			final double maxRight = left;
			// minLeft lies half a span left of the lane's max X, e.g. maxX 300 with span 200 gives
			// 200.
			final double minLeft = left - current.getSpan() / 2.0d;
			final double minY = current.getMinY();
			final double left1 = 0;
			final double top1 = minY + offsetY;
			// Right of the lane: the strip sits on its right edge and the parent becomes the super
			// partition's first presentation. If there is no super partition or it has no
			// presentations, parentSwimlane stays cleared.
			if (currentPoint.x > maxRight) {
				// スイムレインの右側にフォーカスがあるとき矩形を右端に表示する。
				feedback.setBounds(left, minY,
						width, current.getHeight());
				final UPartition parent = ((UPartition) current.getModel())
						.getSuperPartition();
				if (parent != null) {
					final List list = parent.getPresentations();
					if (list.size() > 0) {
						parentSwimlane = (ISwimlanePresentation) list.get(0);
					}
				}

			} else if ((currentPoint.y > top1)
					&& !(ResourceManager.getEdition().equals("J"))) {

				// Below top1, and outside the J edition, the box covers the lane under its upper
				// band and the hovered lane itself becomes the parent of the new lane.
				feedback.setBounds(current.getMinX(), top1
						, current.getSpan(), current.getHeight() - offsetY);
				parentSwimlane = current;

			} else {
				// スイムレインの左側にフォーカスがあるとき矩形を左端に表示する。
				final double left2;
				// With minX 100, span 200 and maxX 300: x 150 gives a strip at 100, x 250 gives
				// one at 100 + 200 - 25 = 275, and x exactly 300 falls through to left1, which is
				// 0.
				if (currentPoint.x < minLeft) {
					left2 = current.getMinX();
				} else if (currentPoint.x < maxRight) {
					left2 = current.getMinX() + current.getSpan() - width;
				} else {
					left2 = left1;
				}
				feedback.setBounds(left2, minY, width, current.getHeight());
				// As on the right side, the parent becomes the super partition's first
				// presentation when one exists.
				final UPartition parent = ((UPartition) current.getModel())
						.getSuperPartition();
				if (parent != null) {
					final List list = parent.getPresentations();
					if (list.size() > 0) {
						parentSwimlane = (ISwimlanePresentation) list.get(0);
					}
				}

			}
		}
		this.diagramCanvas.repaintView();
		// The lane under the pointer is returned even when the box shows a strip beside it, and
		// the caller stores it as hoveredSwimlane.
		return current;
	}
}
