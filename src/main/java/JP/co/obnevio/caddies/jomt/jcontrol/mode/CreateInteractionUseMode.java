/*
 * Creates an interaction use by dragging a rectangle across lifelines. A left press leaves the
 * idle state, calls editor.onClose and shows a polygon preview. Each move then updates the four
 * corners and keeps the candidates map in step: it holds lifelines whose centre lies in the
 * dragged horizontal span, and combined fragments whose single operand holds the whole selection.
 * A release after movement turns the normalized rectangle into an InteractionUsePresentation and
 * runs a CreateInteractionUseCommand with the highlighted lifelines, the start y and a highlighted
 * fragment. resetState then clears the preview, the highlights and the flags; Escape does the
 * same.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateInteractionUseCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.InteractionUsePresentation;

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

public class CreateInteractionUseMode extends DiagramMode {
	public CreateInteractionUseMode() {
		// The four corner points are created once and refilled in place on every press and move,
		// and the preview polygon reads them from this array.
		corners = new Pnt2d[4];
		for (int i = 0; i < corners.length; ++i) {
			corners[i] = new Pnt2d();
		}
	}

	public void mouseClicked(MouseEvent e) {
		e.consume();
	}

	public void mousePressed(MouseEvent e) {
		if (!MouseButtonUtil.isLeftButtonClick(e))
			return;

		e.consume();
		// A press while a drag is already under way is consumed but starts nothing new.
		if (!idle)
			return;

		idle = false;
		editor.onClose();

		feedbackShape = new PolygonFigure();
		feedbackShape.setLineStyle(3);
		selectionHolder.addFigure(feedbackShape);

		double x = coordinateConverter.toModelX(e.getX());
		double y = coordinateConverter.toModelY(e.getY());
		startPoint = new Pnt2d(x, y);
		// corners[0] is fixed at the press point; mouseMoved fills the other three from it and the
		// pointer.
		corners[0].set(startPoint);
	}

	public void mouseDragged(MouseEvent e) {
		if (MouseButtonUtil.isPopupClick(e)) {
			return;
		}
		mouseMoved(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (!MouseButtonUtil.isLeftButtonClick(e))
			return;

		// A release with no press before it, or with no movement since the press, creates nothing,
		// so a plain click leaves the diagram unchanged.
		if (idle || !dragged) {
			e.consume();
			return;
		}

		if (hasNoClassifierRoles()) {
			// ライフラインを選択されていないことは通知しない
			e.consume();
			resetState();
			return;
		}

		diagramCanvas.validateView();

		if (MouseButtonUtil.isLeftButtonClick(e)) {
			double x = coordinateConverter.toModelX(e.getX());
			double y = coordinateConverter.toModelY(e.getY());
			// The drag can run in any direction, so the rectangle is normalized to its top-left
			// corner with positive size before it is used.
			Rectangle2d rect = normalizeRect(startPoint.x, startPoint.y, x, y);

			IInteractionUsePresentation pres = new InteractionUsePresentation();
			pres.setLocation(new Pnt2d(rect.getX(), rect.getY()));
			// The presentation is at least 80 by 60 model units, so a 30 by 100 drag gives 80 by
			// 100.
			double w = Math.max(rect.width, 80.0);
			double h = Math.max(rect.height, 60.0);
			pres.setWidth(w);
			pres.setHeight(h);
			pres.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);

			CreateInteractionUseCommand command = new CreateInteractionUseCommand();
			command.setInteractionUsePresentation(pres);
			command.setDiagram(editor.getDiagram2());
			command.setUpdateFlag(e.isShiftDown());
			command.setSelectedPresentations(collectClassifierRoles());
			// The command gets the press y as its threshold together with the lifelines
			// highlighted at the last move.
			command.setThreshold(startPoint.y);
			command.setCombinedFragment(findCombinedFragment());
			CommandEvent event = new CommandEvent(e.getSource(), e.getID(), 
						command.getClass().getName(), command, e.getModifiers());
			executeCommand(event);
			e.consume();
		}
		resetState();
	}

	/**
	 * ライフライン候補がないかを判定する
	 * @return true : ライフライン候補無
	 */
	private boolean hasNoClassifierRoles() {
		for (int i = 0; i < candidates.keySet().size(); i++) {
			Object obj = candidates.keySet().toArray()[i];
			if (obj instanceof IClassifierRolePresentation) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * （プレゼンテーションが）相互作用フラグメント内に生成されるかを判定
	 * （相互作用フラグメント内に生成される場合、相互作用フラグメントオペランドは選択可能状態になっている）
	 * @return 相互作用フラグメント
	 */
	private ICombinedFragmentPresentation findCombinedFragment() {
		for (int i = 0; i < candidates.keySet().size(); i++) {
			Object obj = candidates.keySet().toArray()[i];
			if (obj instanceof ICombinedFragmentPresentation) {
				if (candidates.get(obj) != null) {
					return (ICombinedFragmentPresentation) obj;
				}
			}
		}
		return null;	
	}
	
	/**
	 * 候補からライフラインを収集する
	 * 
	 * @return ライフラインのリスト
	 */
	private List collectClassifierRoles() {
		List roles = new ArrayList();
		Iterator ite = candidates.keySet().iterator();
		while (ite.hasNext()) {
			Object obj = ite.next();
			if (obj instanceof IClassifierRolePresentation) {
				roles.add((IClassifierRolePresentation) obj);
			}
		}
		return roles;
	}

	private Rectangle2d normalizeRect(double x1, double y1, double x2, double y2) {
		// Each sign case swaps the corners that need it. For example, (100,50) to (40,80) gives w
		// -60 and h 30, so the result is (40,50) with size 60 by 30.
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
	 * 1.マウスドラッグしているときはプレビューを表示する
	 * 2.相互作用フラグメントとの相関を継続的にチェックし、ハイライトを継続的に実行する
	 * 
	 * @see java.awt.event.MouseMotionListener
	 */
	public void mouseMoved(MouseEvent e) {
		e.consume();
		if (idle)
			return;

		dragged = true;

		double x = coordinateConverter.toModelX(e.getX());
		double y = coordinateConverter.toModelY(e.getY());
		// Corners run from the press point, to (current x, start y), to the pointer, to (start x,
		// current y), which outlines the selection.
		corners[1].set(x, startPoint.y);
		corners[2].set(x, y);
		corners[3].set(startPoint.x, y);

		diagramCanvas.repaintView();
		dispatchMouseEvent(e);
		feedbackShape.setPoints(corners);

		Iterator ite = editor.getDiagram2().getPresentations().iterator();
		while (ite.hasNext()) {
			Object obj = ite.next();
			if (obj instanceof ICombinedFragmentPresentation) {
				ICombinedFragmentPresentation fragment = (ICombinedFragmentPresentation)obj;
				if (isEnclosingFragment(fragment)) {
					addHighlight(fragment);
				} else {
					removeHighlight(fragment);
				}
				continue;
			}
			if (obj instanceof IClassifierRolePresentation) {
				IClassifierRolePresentation role = (IClassifierRolePresentation)obj;
				// Only horizontal position matters: a lifeline is selected when its centre x lies
				// between the press x and the current x, inclusive. With a press at 100 and the
				// pointer at 250, a centre at 180 is highlighted and one at 300 is not.
				boolean contains = 
					(startPoint.x <= role.getCenterX() && x >= role.getCenterX()) ||
					(startPoint.x >= role.getCenterX() && x <= role.getCenterX());
				if (contains) {
					addHighlight(role);
				} else {
					removeHighlight(role);
				}
			}
		}

		diagramCanvas.activate();
		diagramCanvas.deactivate();
		diagramCanvas.repaintView();
	}

	/**
	 * 選択範囲を内包している相互作用フラグメントを取得する
	 * 
	 * @param fragment 候補
	 * @return true : 選択範囲を内包している相互作用フラグメント
	 */
	private boolean isEnclosingFragment(ICombinedFragmentPresentation fragment) {
		// 選択矩形が一つのオペランドに含まれるかチェック
		List fragments = fragment.getAllOwnedFragments();
		// This fragment is rejected when any combined fragment it owns also holds both selection
		// corners, so the owning fragment is not highlighted in that case.
		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.get(i) instanceof ICombinedFragmentPresentation) {
				if (containsSelection((ICombinedFragmentPresentation)fragments.get(i))) {
					return false;
				}
			}
		}
		// Besides holding the selection, the fragment must yield an operand region, which is null
		// when the drag crosses an operand boundary.
		return containsSelection(fragment) && operandRegion(fragment) != null;
	}

	/**
	 * フラグメントが選択矩形（コーナー0及びコーナー2）を含むかを判定する
	 * @param fragment フラグメント
	 * @return true : 選択矩形を含む
	 */
	private boolean containsSelection(ICombinedFragmentPresentation fragment) {
		// Testing two opposite corners is enough: the fragment rectangle is axis-aligned and
		// convex, so if it holds both corners it holds the whole selection.
		return fragment.getRect().contains(startPoint.x, startPoint.y) &&
				fragment.getRect().contains(corners[2].x, corners[2].y);
	}

	/**
	 * 選択開始点を含むオペランドの範囲を取得する
	 * @param fragment フラグメント
	 * @return BoxFigure オペランド範囲（選択範囲がオペランドをまたぐ場合はnull）
	 */
	private BoxFigure operandRegion(ICombinedFragmentPresentation fragment) {
		int ends = fragment.getOperandOffsets().size();
		Pnt2d loc = fragment.getLocation();
		double w = fragment.getWidth();
		double h = fragment.getHeight();
		// Operand offsets are tops relative to the fragment location, and a following offset of 0
		// makes the operand run to the fragment's bottom. For example, with the fragment at y 100,
		// offsets 0 and 120, and a press at y 150, a pointer at y 200 gives a box from 100 with
		// height 120. A pointer at 250 gives null.
		for (int i = 0; i <= ends; i++) {
			double top = fragment.getOperandOffset(i);
			double bottom = fragment.getOperandOffset(i + 1);
			if (startPoint.y <= loc.y + top) {
				continue;
			}
			if (bottom == 0) {
				return new BoxFigure(loc.x, loc.y + top, w, h - top);
			}
			if (startPoint.y >= loc.y + bottom) {
				continue;
			}
			if (corners[2].y > loc.y + bottom) {
				return null;
			}
			return new BoxFigure(loc.x, loc.y + top, w, bottom - top);
		}
		// If no operand holds the press point, the whole fragment is used as the region.
		return new BoxFigure(loc.x, loc.y, w, h);
	}

	/**
	 * 候補に追加して、ハイライト状態にする
	 * 
	 * @param pre プレゼンテーション
	 */
	private void addHighlight(IRectPresentation pre) {
		// An existing candidate is left alone, so repeated moves over the same presentation do not
		// stack outlines.
		if (candidates.containsKey(pre))
			return;

		Pnt2d loc = pre.getLocation();
		double w = pre.getWidth();
		double h = pre.getHeight();
		BoxFigure f = new BoxFigure(loc.x, loc.y, w, h);
		if (pre instanceof ICombinedFragmentPresentation) {
			// For a fragment, the outline covers only the operand under the selection. If the
			// selection crosses operands, nothing is highlighted and the fragment does not become
			// a candidate.
			f = operandRegion((ICombinedFragmentPresentation)pre);
			if (f == null) {
				return;
			}
		}
		// Each candidate maps to the outline figure drawn for it, so removeHighlight and
		// resetState can find and remove that figure.
		candidates.put(pre, f);
		f.setLineStyle(11);
		f.setCornerRadius(0);
		f.setLineWidth(2);
		selectionHolder.addFigure(f);

		diagramCanvas.clearItems();
		diagramCanvas.refreshItems();
	}

	/**
	 * 候補から外して、ハイライトを解除する
	 * 
	 * @param pre プレゼンテーション
	 */
	private void removeHighlight(IRectPresentation pre) {
		if (!candidates.containsKey(pre))
			return;
		// The outline comes out of the map and off the selection holder together, keeping the two
		// in step.
		BoxFigure f = (BoxFigure) candidates.remove(pre);
		selectionHolder.removeFigure(f);
		f = null;

		diagramCanvas.clearItems();
		diagramCanvas.refreshItems();
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// Escape cancels at any time, dropping the preview and all highlights without creating
		// anything.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			resetState();
		}
	}

	/**
	 * マウス状態を起点に戻す
	 */
	private void resetState() {
		// Returns to idle: it removes the preview polygon and every candidate outline, then
		// empties the map, so the next press starts with no carried-over selection.
		selectionHolder.removeFigure(feedbackShape);
		diagramCanvas.validateView();
		diagramCanvas.activate();
		diagramCanvas.repaintView();
		idle = true;
		dragged = false;
		Iterator ite = candidates.keySet().iterator();
		while (ite.hasNext()) {
			BoxFigure f = (BoxFigure) candidates.get(ite.next());
			selectionHolder.removeFigure(f);
			f = null;
		}
		candidates.clear();
	}

	private PolygonFigure feedbackShape;
	private Pnt2d[] corners;
	private Pnt2d startPoint;
	/** オペランド単位を想定 */
	private Map candidates = new HashMap();
	/**
	 * idle is true until a left press starts a drag, and dragged becomes true on the first move
	 * after that. Both are needed before a release creates anything.
	 */
	private boolean idle = true;
	private boolean dragged = false;
	public IRectPresentation targetPresentation = null;
}
