/*
 * Lets the user drag a rectangle on a sequence diagram and, on release, issues a command that
 * creates a combined fragment around what the drag swept. A press records the start point and
 * shows the rubber band. Each move or drag updates the corners, then walks every presentation on
 * the diagram and updates the selection map. Lifelines whose centre x lies between the start and
 * current x are selected, as are fully enclosed messages and fragments, and the innermost combined
 * fragment holding the sweep inside one operand. Release validates the sweep, builds the
 * presentation and command and executes it, and reset clears all drag state, as Escape also does.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateCombinedFragmentCommand;
import JP.co.obnevio.caddies.jomt.jmodel.CombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateInvariantPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.MouseButtonUtil;
import unnamed.PolygonFigure;
import unnamed.PresentationUtils;

/**
 * コンバインドフラグメント作成モード。
 *
 */
public class CreateCombinedFragmentMode extends DiagramMode {

    /**
     * 四角形の矩形を格納する変数。
     */
    private PolygonFigure rubberBand;

    /**
     * 開始点。
     */
    private Pnt2d startPoint;

    /**
     * 矩形の四隅の点。
     */
    private Pnt2d[] corners;

    /**
     * 待機中・ドラッグ中判定。
     */
    private boolean idle = true;

    /**
     * 移動済判定。
     */
    private boolean moved = false;

    /**
     * 選択されたプレゼンテーションと選択枠を格納するマップ。<br>
     *
     */
    private Map selection = new HashMap();

    /**
     * コンストラクタ。
     */
    public CreateCombinedFragmentMode() {
        // The four corners are allocated once and then mutated in place, so the rubber band and
        // the hit tests always read the same objects. Index 0 is the start point, index 2 is the
        // corner under the cursor, and indexes 1 and 3 are the other two.
        corners = new Pnt2d[4];
        for (int i = 0; i < corners.length; i++) {
            corners[i] = new Pnt2d();
        }
    }

    /**
     * {@inheritDoc}
     *
     * マウスのクリックイベントを消費します。
     */
    public void mouseClicked(MouseEvent e) {
        // Clicks are swallowed; creation is driven only by press, move and release.
        e.consume();
    }

    /**
     * 選択対象にクラスロールが含まれないかを判定します。
     * @return クラスロールが含まれない場合はtrue
     */
	private boolean hasNoClassifierRoles() {
		// Returns false at the first selected key that is a lifeline presentation. An empty
		// selection yields true, so a sweep that touched no lifeline creates nothing.
		boolean result = true;
		for (int i = 0; i < selection.keySet().size(); i++) {
			Object obj = selection.keySet().toArray()[i];
			if (obj instanceof IClassifierRolePresentation) {
				return false;
			}
		}
		return result;
	}

    /**
     * 選択対象を覆うフラグメントと矩形が部分的に重なる場合、重複を防ぐために処理を終了させます。
     * @param bounds 作成する矩形
     * @return 処理を終了する場合はtrue
     */
    private boolean overlapsFragment(Rectangle2d bounds) {
        // For each presentation whose model is an interaction fragment covering a selected
        // lifeline, the rectangle is rejected when exactly one of its top-left and bottom-right
        // corners lies inside that fragment. Example: a fragment spanning y 100 to 200 and a
        // rectangle from y 150 to 250 have the top-left inside and the bottom-right outside, so
        // the result is true. Both corners inside (nesting) or both outside pass.
        for(Object obj : editor.getDiagram2().getPresentations()) {
            if(!(obj instanceof IUPresentation)) {
                continue;
            }
            UModelElement element =
                ((IUPresentation)obj).getModel();
            if(!(element instanceof UInteractionFragment)) {
                continue;
            }
            UInteractionFragment fragment =
                (UInteractionFragment)element;
            if(coversSelected(fragment)) {
                ILabelPresentation present = (ILabelPresentation)obj;
                if((present.getRect().contains(
                         bounds.getX(),
                         bounds.getY()) &&
                    !present.getRect().contains(
                         bounds.getX() + bounds.getWidth(),
                         bounds.getY() + bounds.getHeight())) ||
                    (!present.getRect().contains(
                          bounds.getX(),
                          bounds.getY()) &&
                    present.getRect().contains(
                          bounds.getX() + bounds.getWidth(),
                          bounds.getY() + bounds.getHeight()))) {
                    return true;
                }
            }

        }
        return false;
    }
    
    /**
     * フラグメントが選択中のクラスロールを覆っているかを取得します。
     * @param fragment UInteractionFragment
     * @return 覆っている場合はtrue
     */
    private boolean coversSelected(UInteractionFragment fragment) {
        // Each lifeline the fragment covers is matched through its first presentation against
        // getSelectedTargets, so a fragment counts only when one of its lifelines was swept on
        // this diagram.
        for(int i = 0; i < fragment.getCovereds().size(); i++) {
            UClassifierRole role =
                (UClassifierRole)fragment.getCovereds().get(i);
            if(getSelectedTargets().contains(
                   role.getPresentations().get(0))) {
                return true;
            }
        }
        return false;
    }

    /**
     * コンバインドフラグメント作成プレビュー後の処理を行います。
     */
    public void mouseReleased(MouseEvent e) {
        // Only the left button acts. idle means no press started, and !moved means a press without
        // any movement; both are consumed without creating anything.
        if (!MouseButtonUtil.isLeftButtonClick(e)) {
            return;
        }
        if (idle || !moved) {
            e.consume();
            return;
        }
        // With no lifeline swept, the drag is abandoned and reset removes the rubber band and all
        // highlight boxes.
        if(hasNoClassifierRoles()) {
            e.consume();
            reset();
            return;
        }
        diagramCanvas.activate();
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        // The rectangle is normalised from the press point to the release point, because the drag
        // may run up or to the left of the start.
        Rectangle2d bounds = toRectangle(
            startPoint.x, startPoint.y, x, y);
        // A rectangle that half-overlaps a fragment on the selected lifelines is discarded, so
        // fragments only nest or sit apart.
        if(overlapsFragment(bounds)) {
            e.consume();
            reset();
            return;
        }
        ICombinedFragmentPresentation pre = new CombinedFragmentPresentation();
        pre.setLocation(
            new Pnt2d(bounds.getX(), bounds.getY()));
        // A drag smaller than the minimum is enlarged to the minimum size, while the location
        // stays at the normalised top-left.
        double w = Math.max(bounds.width, CombinedFragmentPresentation.MIN_WIDTH);
        double h = Math.max(bounds.height, CombinedFragmentPresentation.MIN_HEIGHT);
        pre.setAutoResize(true);
        pre.setWidth(w);
        pre.setHeight(h);
        pre.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);

        CreateCombinedFragmentCommand command = new CreateCombinedFragmentCommand();
        command.setSelectedPresentations(getSelectedTargets());
        // The threshold is the raw press y, not the normalised top, so a drag that ends above its
        // start still passes the press point.
        command.setThreshold(startPoint.y);
        // This may be null when no combined fragment was highlighted as containing the sweep.
        command.setCombinedFragment(findSelectedCombinedFragment());
        command.setCombinedFragmentPresentation(pre);
        command.setDiagram(editor.getDiagram2());
        command.setShiftDown(e.isShiftDown());
        // After the command runs, the event is consumed and reset returns the mode to idle for the
        // next drag.
        executeCommand(new CommandEvent(e.getSource(),
                                     e.getID(),
                                     "CreateRect",
                                     command,
                                     e.getModifiers()));
        e.consume();
        reset();
    }

    /**
     * 選択したコンバインドフラグメントを取得します。
     * @return コンバインドフラグメント
     */
    private ICombinedFragmentPresentation findSelectedCombinedFragment() {
        // Returns the first combined fragment whose map value is a highlight box, that is, one
        // chosen by selectRect as containing the sweep. Fragments added through addSelection hold
        // null and are skipped. If several carry boxes, HashMap order decides which is returned.
        for(int i = 0; i < selection.keySet().size(); i++) {
            Object obj = selection.keySet().toArray()[i];
            if(obj instanceof ICombinedFragmentPresentation &&
                selection.get(obj) != null) {
                return (ICombinedFragmentPresentation)obj;
            }
        }
        return null;
    }

    /**
     * 選択したクラスモデルを取得します。
     * @return 選択したクラスモデル
     */
    private List getSelectedTargets() {
        // Starts from all selected keys, then drops highlighted combined fragments (the containers
        // of the sweep) and state invariants. Lifelines, enclosed messages and enclosed fragments
        // remain.
        List result = new ArrayList(selection.keySet());
        for(int i = 0; i < selection.keySet().size(); i++) {
            Object obj = selection.keySet().toArray()[i];
            if((obj instanceof ICombinedFragmentPresentation &&
                selection.get(obj) != null) ||
                obj instanceof IStateInvariantPresentation) {
                result.remove(obj);
            }
        }
        return result;
    }
    
    /**
     * コンバインドフラグメント作成プレビューを表示します。
     */
    public void mousePressed(MouseEvent e) {
        // A non-left press is ignored without being consumed. A second press while a drag is
        // already running is consumed and ignored.
        if (!MouseButtonUtil.isLeftButtonClick(e)) {
            return;
        }
        e.consume();
        if (!idle) {
            return;
        }
        // mouse down
        idle = false;
        editor.onClose();

        // Create the rectangle.
        rubberBand = new PolygonFigure();
        rubberBand.setLineStyle(3);
        selectionHolder.addFigure(rubberBand);
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        startPoint = new Pnt2d(x, y);
        // corners[0] stays fixed at the start for the whole drag; mouseMoved writes the other
        // three.
        corners[0].set(startPoint);
    }

    /**
     * {@inheritDoc}
     */
    public void mouseDragged(MouseEvent e) {
        if (!MouseButtonUtil.isLeftButtonClick(e)) {
            return;
        }
        // Dragging delegates to mouseMoved. That method checks only idle, so plain moves after a
        // press also update the sweep.
        mouseMoved(e);
    }

    /**
     * コンバインドフラグメント作成プレビュー中の処理を行います。
     */
    public void mouseMoved(MouseEvent e) {
        e.consume();
        if (idle) {
            return;
        }
        // Marks the drag as moved, which mouseReleased requires before it creates anything.
        moved = true;
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        // Example: a start at (10,20) and the cursor at (60,80) give corner 1 (60,20), corner 2
        // (60,80) and corner 3 (10,80).
        corners[1].set(x, startPoint.y);
        corners[2].set(x, y);
        corners[3].set(startPoint.x, y);
        // startPoint
        // 0             1
        //
        //
        //
        // 3             2
		diagramCanvas.repaintView();
		dispatchMouseEvent(e);
        rubberBand.setPoints(corners);
        List presentations =
            editor.getDiagram2().getPresentations();
        for (Iterator iter = presentations.iterator(); iter.hasNext();) {
            IUPresentation present = (IUPresentation) iter.next();
            // Interaction fragments fully inside the sweep are added without a box. Otherwise, a
            // combined fragment gains a box while it holds the sweep in one operand and loses it
            // when it no longer does.
            if(present.getModel() instanceof UInteractionFragment) {
                ILabelPresentation label =(ILabelPresentation)present;
                if(isEnclosedBySelection(label)) {
                    addSelection(label);
                } else if(label instanceof ICombinedFragmentPresentation) {
                    ICombinedFragmentPresentation fr = (ICombinedFragmentPresentation)label;
                    if(isEnclosable(fr)) {
                        selectRect((IRectPresentation)fr);
                    } else {
                        unselectRect((IRectPresentation)fr);
                    }
                }
            } else if(present instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation classifierRole =
                    (IClassifierRolePresentation)present; 
                // A lifeline is hit when its centre x lies between the start x and the cursor x,
                // in either direction. Example: with a start of 10 and a cursor of 60, a centre of
                // 40 hits and a centre of 70 does not.
                boolean hit = (startPoint.x <= classifierRole.getCenterX() &&
                    x >= classifierRole.getCenterX()) ||
                    (startPoint.x >= classifierRole.getCenterX() &&
                    x <= classifierRole.getCenterX());
                if(hit) {
                    selectRect(classifierRole);
                } else {
                    unselectRect(classifierRole);
                }
            } else if(present instanceof IMessagePresentation) {
                IMessagePresentation mess =
                    (IMessagePresentation)present;
                // Messages are re-judged on every move, so one leaves the selection as soon as the
                // sweep stops enclosing it.
                if(isEnclosedBySelection(mess)) {
                    addSelection(mess);
                } else {
                    removeSelection(mess);
                }
            }
        }
		diagramCanvas.activate();
        diagramCanvas.deactivate();
        diagramCanvas.repaintView();
    }
    
    /**
     * コンバインドフラグメント矩形がコンバインドフラグメントを囲んだか判定します。
     *
     * @param p ICombinedFragmentPresentation
     * @return 判定結果
     */
    private boolean isEnclosable(ICombinedFragmentPresentation p) {
        // Returns false if any owned combined fragment also contains the sweep, so only the
        // innermost container gets highlighted. It then also requires that one operand can hold
        // the sweep.
        List children = p.getAllOwnedFragments();
        for(int i = 0; i < children.size(); i++) {
            if(children.get(i) instanceof ICombinedFragmentPresentation &&
                encloses(
                    (ICombinedFragmentPresentation)children.get(i))) {
                return false;
            }
        }
        return encloses(p) && clipToOperand(p) != null;
    }
    
    /**
     * フラグメント、メッセージが選択矩形によって囲われるかを判定します。
     * @param p フラグメント、メッセージ
     * @return 判定結果
     */
    private boolean isEnclosedBySelection(IUPresentation p) {
        double x1 = 0.0;
        double x2 = 0.0;
        double y1 = 0.0;
        double y2 = 0.0;

        if(p instanceof IMessagePresentation) {
            IMessagePresentation message = (IMessagePresentation) p;

            Pnt2d[] points = message.getPointsForJudge();

            x1 = points[0].getX();
            x2 = points[1].getX();
            y1 = points[0].getY();
            y2 = points[1].getY();
        } else if(p.getModel() instanceof UInteractionFragment) {
            ILabelPresentation frag = (ILabelPresentation)p;
            if(p instanceof ICombinedFragmentPresentation) {
                UCombinedFragment cf = (UCombinedFragment)((ICombinedFragmentPresentation)p).getModel();
                
                // A combined fragment that sits inside an operand is never counted as enclosed by
                // the sweep.
                if(cf.getEnclosingOperand() != null) {
                    return false;
                }
            }
            x1 = frag.getLocation().x;
            x2 = frag.getLocation().x + frag.getWidth();
            y1 = frag.getLocation().y;
            y2 = frag.getLocation().y + frag.getHeight();
        }
        
        // startPoint is used as the top-left and corners[2] as the bottom-right. Example: a start
        // at (10,20) with the cursor at (5,90) fails at once, so only a drag toward the lower
        // right can enclose anything.
        return startPoint.x <= x1 && corners[2].x >= x2 &&
            startPoint.y <= y1 && corners[2].y >= y2;
    }

    /**
     * フラグメントが選択矩形を包含するか判定します。
     * @return 判定結果
     */
    private boolean encloses(ICombinedFragmentPresentation p) {
        // Uses the same two points as isEnclosedBySelection, so it is true only when both the
        // press point and the cursor lie inside the fragment.
        return p.getRect().contains(
            startPoint.x, startPoint.y) &&
            p.getRect().contains(
            corners[2].x, corners[2].y);
    }

    /**
     * 引数で受けたプレゼンテーションを選択対象から外します。
     * @param p IUPresentation
     */
    private void removeSelection(IUPresentation p) {
            selection.remove(p);
    }

    /**
     * 引数で受けたプレゼンテーションを選択対象に追加します。
     * @param p IUPresentation
     */
    private void addSelection(IUPresentation p) {
        // An existing entry is kept, so a box stored by selectRect is never overwritten with null.
        if (selection.containsKey(p)) {
            return;
        }
        selection.put(p, null);
    }

    /**
     * ESCキーで作成操作を取り消します。
     */
    public void keyReleased(KeyEvent e) {
        // Escape abandons the drag at any time; other keys are ignored.
        switch (e.getKeyCode()) {
        case KeyEvent.VK_ESCAPE:
            reset();
            break;
        default:
            break;
        }
    }

    /**
     * 作成操作の終了処理を行います。
     */
    private void reset() {
        selectionHolder.removeFigure(rubberBand);
        diagramCanvas.activate();
        diagramCanvas.deactivate();
        diagramCanvas.repaintView();
        idle = true;
        moved = false;
        // Only non-null values are boxes on the canvas; entries added by addSelection hold null
        // and need no removal.
        Iterator ite = selection.keySet().iterator();
        while(ite.hasNext()) {
	        BoxFigure figure = (BoxFigure)selection.get(ite.next());
	        if(figure != null) {
	            selectionHolder.removeFigure(figure);
	            figure = null;
	        }
        }
        selection.clear();
    }

    /**
     * 矩形を取得します。
     */
    private Rectangle2d toRectangle(double x1, double y1,
                                    double x2, double y2) {
        // Example: (50,80) to (10,30) gives w -40 and h -50, so the last branch returns
        // Rectangle2d(10,30,40,50).
        double w = x2 - x1;
        double h = y2 - y1;
        if (w >= 0 && h >= 0) {
            return new Rectangle2d(x1, y1, w, h);
        } else if (w >= 0 && h < 0) {
            return new Rectangle2d(x1, y2, w, -h);
        } else if (w < 0 && h >= 0) {
            return new Rectangle2d(x2, y1, -w, h);
        } else {
            return new Rectangle2d(x2, y2, -w, -h);
        }
    }
    
    /**
     * 引数で受けたプレゼンテーションを選択し、選択枠を表示します。
     * @param re IRectPresentation
     */
    private void selectRect(IRectPresentation re) {
        // A presentation that is already selected keeps its existing box.
        if(selection.containsKey(re)){
            return;
        }
        Pnt2d startP = re.getLocation();

        double wid = re.getWidth();
        double hig = re.getHeight();
        BoxFigure box = new BoxFigure(startP.x, startP.y, wid, hig);
        
        // For a combined fragment, the box is narrowed to the operand holding the start point.
        // When the sweep crosses into the next operand, nothing is selected.
        if(re instanceof ICombinedFragmentPresentation) {
            box = clipToOperand((ICombinedFragmentPresentation)re);
            if(box == null) {
                return;
            }
        }
        selection.put(re, box);
        // The box is styled and then registered with the selection holder, and the canvas items
        // are rebuilt so the box appears.
        box.setLineStyle(11);
        box.setStartPointIndex(0);
        box.setLineWidth(2);
        selectionHolder.addFigure(box);
        diagramCanvas.clearItems();
        diagramCanvas.refreshItems();
    }
    
    /**
     * 開始点を含むオペランドの範囲で選択枠を作成します。
     * 選択矩形が次のオペランドにはみ出す場合はnullを返します。
     */
    private BoxFigure clipToOperand(ICombinedFragmentPresentation re) {
        // Runs through the operand boundaries, which are offsets from the fragment top; a next
        // offset of 0.0 counts as "no further boundary". Example: with the top at 100, height 300
        // and offsets 0, 100 and then 0 past them, a start y of 150 with the cursor at 180 gives a
        // box from y 100 of height 100. A cursor at 250 gives null. A start y of 250 gives a box
        // from y 200 of height 200.
        int last = re.getOperandOffsets().size();
        Pnt2d startP = re.getLocation();
        double wid = re.getWidth();
        double hig = re.getHeight();
        for(int i = 0; i <= last; i++) {
            double off = re.getOperandOffset(i);
            double nextOff = re.getOperandOffset(i + 1);
            if(startPoint.y > startP.y + off) {
                if(nextOff == 0.0) {
                    return new BoxFigure(startP.x,
                        startP.y + off, wid, hig - off);
                } else if(startPoint.y < startP.y + nextOff){
                    if(corners[2].y > startP.y + nextOff) {
                        return null;
                    }
                    return new BoxFigure(startP.x,
                        startP.y + off, wid, nextOff - off);
                }
            }
        }
        // A start at or above the fragment top matches no operand, so the whole fragment is boxed.
        return new BoxFigure(startP.x,
         startP.y, wid, hig);
    }

    /**
     * 選択枠を削除します。
     * @param re IRectPresentation  
     */
    private void unselectRect(IRectPresentation re) {
        // A presentation that is not selected leaves everything unchanged; otherwise its box is
        // removed from the holder and the canvas is refreshed.
        if(!selection.containsKey(re)){
            return;
        }
        BoxFigure box = (BoxFigure)selection.remove(re);
        selectionHolder.removeFigure(box);
        box = null;
        diagramCanvas.clearItems();
        diagramCanvas.refreshItems();
    }
}
