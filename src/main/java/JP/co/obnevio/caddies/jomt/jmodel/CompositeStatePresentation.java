/*
 * Sizes and places a composite state's box on a diagram so that it encloses the name, the action
 * lines and the presentations of its subvertices. Two measures feed the size: a default size from
 * the text metrics of the name, the entry/do/exit actions and the internal transitions, and an
 * internal body block, which is the bounding box of each subvertex's first presentation padded by
 * 10 on every side. getResizeRect merges these with the current bounds, and resize applies the
 * result. Depth changes and moves are pushed from here to child vertex presentations, and depth
 * changes also reach their transition and note-anchor presentations.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import unnamed.BoxFigure;
import unnamed.TextMetrics;

/**
 * 複合状態プレゼンテーションクラス。
 */
public class CompositeStatePresentation extends StatePresentation
	implements ICompositeStatePresentation {

    /** serialVersionUID */
	public static final long serialVersionUID = -2807843092999751621L;

	/** オフセット */
	public static final double NAME_TOP_OFFSET = 5.0d;
	/** オフセット */
	public static final double NAME_BOTTOM_OFFSET = 3.0d;
	/** オフセット */
	public static final double ACTION_TOP_OFFSET = 3.0d;
	/** オフセット */
	public static final double ACTION_BOTTOM_OFFSET = 10.0d;
	/** オフセット */
	public static final double LINE_OFFSET = 0.0d;
	/** オフセット */
	public static final double INTERNALBODYBLOCK_VERTICAL_OFFSET = 10.0d;
	/** オフセット */
	public static final double INTERNALBODYBLOCK_HORIZON_OFFSET = 10.0d;

	/**
	 * 複合状態（UCompositeState）を取得します。
	 *
	 * @return 複合状態
	 */
	public UCompositeState getCompositeState() {
		// The cast relies on the model being a UCompositeState, which is the type isValidModel
		// requires.
		return (UCompositeState) getModel();
	}

	/**
	 * 有効なモデルか否か。
	 *
	 * @return 有効ならtrue
	 */
	public boolean isValidModel(UModelElement model) {
		// Any other element type is rejected before the superclass checks run, so a plain state
		// model is never accepted here.
		if (!(model instanceof UCompositeState)) {
			return false;
		}
		return super.isValidModel(model);
	}

	/**
	 * {@inheritDoc}
	 */
	public void update(Observable observable, Object obj) {
		if (!isValid()) {
			return;
		}
		// resize runs before the superclass update, so anything the superclass does with the size
		// sees the recomputed bounds; observers are notified last.
		resize();
		super.update(observable, null);
		notifyObservers(null);
	}

	/**
	 * プレゼンテーションの表示属性を、プレゼンテーションの内容に基づいて調整します。
	 */
	public void resize() {
		// suppressResize is an inherited flag; while it is set, the current size and location are
		// kept.
		if (suppressResize) {
			return;
		}
		if (getModel() == null) {
			return;
		}
		// Size and location both come from getResizeRect, which is recomputed on every call. When
		// subvertices stick out above or to the left, the rect starts before the current location,
		// so the location moves as well as the size.
		setSize(getResizeWidth(), getResizeHeight());
		setLocation(getDefaultLocation());
		resizeContainer();
	}

	/**
	 * リサイズ後のあるべき位置を取得します。
	 *
	 * @return 位置
	 */
	public Pnt2d getDefaultLocation() {
		// Takes the top-left corner of the resize rect. For example, with the location at
		// (100,100) and a subvertex at x=95, the padded block starts at x=85, so the new location
		// x is 85.
		Pnt2d location = new Pnt2d();
		location.set(getResizeRect().getX(), getResizeRect().getY());
		return location;
	}

	/**
	 * {@inheritDoc}
	 */
	public double getMinWidth() {
		return 40.0d;
	}

	/**
	 * {@inheritDoc}
	 */
	public double getMinHeight() {
		return 30.0d;
	}

	/**
	 * {@inheritDoc}
	 */
	public double getMinResizeLeftWidth() {
		// When the left edge is dragged, the right edge stays at location.x+width, so the minimum
		// width is the distance from the block's left side to that edge. For example, a right edge
		// at 300 and a block x of 120 give 180; the result is never below the default width.
		if (!getCompositeState().getSubvertexes().isEmpty()) {
			BoxFigure internalBodyBoundRect = getInternalBodyBlockRect();
			double minWidth = (getLocation().x + getWidth())
				- internalBodyBoundRect.getX();
			return Math.max(getDefaultWidth(), minWidth);
		}
		return getDefaultWidth();
	}

	/**
	 * {@inheritDoc}
	 */
	public double getMinResizeUpHeight() {
		// Same rule for dragging the top edge: the bottom edge stays fixed, and the block's top
		// side limits the height.
		if (!getCompositeState().getSubvertexes().isEmpty()) {
			BoxFigure internalBodyBoundRect = getInternalBodyBlockRect();
			double minHeight = (getLocation().y + getHeight())
				- internalBodyBoundRect.getY();
			return Math.max(getDefaultHeight(), minHeight);
		}
		return getDefaultHeight();
	}

	/**
	 * {@inheritDoc}
	 */
	public double getMinResizeRightWidth() {
		// When the right edge is dragged, the left edge stays at location.x, so the block's right
		// side, x+width, sets the minimum width.
		if (!getCompositeState().getSubvertexes().isEmpty()) {
			BoxFigure internalBodyBoundRect = getInternalBodyBlockRect();
			double minWidth = (internalBodyBoundRect.getX() + internalBodyBoundRect
					.getWidth()) - getLocation().x;
			return Math.max(getDefaultWidth(), minWidth);
		}
		return getDefaultWidth();
	}

	/**
	 * {@inheritDoc}
	 */
	public double getMinResizeDownHeight() {
		// When the bottom edge is dragged, the top edge stays at location.y, so the block's bottom
		// side sets the minimum height.
		if (!getCompositeState().getSubvertexes().isEmpty()) {
			BoxFigure internalBodyBoundRect = getInternalBodyBlockRect();
			double minHeight = (internalBodyBoundRect.getY() + internalBodyBoundRect
					.getHeight()) - getLocation().y;
			return Math.max(getDefaultHeight(), minHeight);
		}
		return getDefaultHeight();
	}

	/**
	 * {@inheritDoc}
	 */
	public double getDefaultWidth() {
		// Takes the name width, or the widest action line if that is wider and actions are shown,
		// plus 10 of padding on each side. That is compared with the block width plus the
		// stereotype width and floored at 40. For example, a name of width 50 with no subvertices
		// gives max(70, 0, 40) = 70.
		double actionsWidth = 0.0D;
		double nameWidth = TextMetrics.getStringWidth(getFont(), getName());

		if (allActionVisibility) {
			actionsWidth = getActionMaxWidth();
			nameWidth = Math.max(actionsWidth, nameWidth);
		}
		return Math
			.max(
					Math
						.max(
								(10.0d + nameWidth)
									+ 10.0d,
								getInternalBodyBlockRect().getWidth()
									+ getStereotypesWidth()),
					getMinWidth());
	}

	/**
	 * {@inheritDoc}
	 */
	public double getDefaultHeight() {
		// Height is 5 + name height + 3, plus an action area and the stereotype height. The block
		// height is compared with this total rather than added to it, and the result is floored at
		// 30. For example, a name height of 12 and 2 actions gives 20 + (3 + 24 + 10) = 57.
		double nameHeight = TextMetrics.getStringHeight(getFont(), getName());

		double defaultHeight = (NAME_TOP_OFFSET + nameHeight)
			+ NAME_BOTTOM_OFFSET;
		double actionsHeight = 0.0D;

		if (allActionVisibility) {
			actionsHeight = ACTION_TOP_OFFSET;
			int numOfAction = getNumOfAction();
			if (numOfAction > 0) {
				// n lines are separated by n-1 gaps, so n*h + n*gap - gap. Because LINE_OFFSET is
				// 0, the gap terms add nothing.
				actionsHeight += nameHeight * numOfAction + LINE_OFFSET
					* numOfAction - LINE_OFFSET;
			}
			actionsHeight += ACTION_BOTTOM_OFFSET;
		}
		return Math
				.max(Math
						.max(defaultHeight + actionsHeight
								+ getStereotypesHeight(),
								getInternalBodyBlockRect().getHeight()),
						getMinHeight());
	}

	/**
	 * 内部ボディブロック（サブ頂点を囲む矩形領域）を取得します。<br>
	 * いずれかのサブ頂点がプレゼンテーションを持たない場合は空の矩形を返します。
	 *
	 * @return 内部ボディブロックの矩形領域
	 */
	public BoxFigure getInternalBodyBlockRect() {
		// The untouched BoxFigure has zero width, and getResizeRect tests for that. The infinite
		// seeds let the first vertex set all four bounds.
		BoxFigure internalBodyBlockRect = new BoxFigure();
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		List submachines = getCompositeState().getSubvertexes();
		if (!submachines.isEmpty()) {
			Object[] sub = submachines.toArray();
			for (int i = 0; i < sub.length; i++) {
				// get first presentation
				List pres = ((UStateVertex) sub[i]).getPresentations();
				// A single subvertex without a presentation ends the whole computation with the
				// empty rect, even if other vertices were already measured.
				if (pres == null || pres.size() == 0) {
					return internalBodyBlockRect;
				}
				// Only the first presentation of each vertex is measured.
				IStateVertexPresentation vPres = (IStateVertexPresentation) pres
					.get(0);
				Pnt2d vpl = vPres.getLocation();
				if (vpl.x < minX) {
					minX = vpl.x;
				}
				if ((vpl.x + vPres.getWidth()) > maxX) {
					maxX = vpl.x + vPres.getWidth();
				}
				if (vpl.y < minY) {
					minY = vpl.y;
				}
				if ((vpl.y + vPres.getHeight()) > maxY) {
					maxY = vpl.y + vPres.getHeight();
				}
			}
			// Pads 10 on each side. For example, vertices spanning x 100..160 give a block with x
			// 90 and width 80.
			minX -= INTERNALBODYBLOCK_HORIZON_OFFSET;
			minY -= INTERNALBODYBLOCK_VERTICAL_OFFSET;
			maxX += INTERNALBODYBLOCK_HORIZON_OFFSET;
			maxY += INTERNALBODYBLOCK_VERTICAL_OFFSET;
			internalBodyBlockRect.setBounds(minX, minY, maxX - minX, maxY - minY);
		}
		return internalBodyBlockRect;
	}

	/**
	 * 複合状態をリサイズするときに、セットされるべきRectを取得します
	 *
	 * @return 複合状態をリサイズするときに、セットされるべきRect
	 */
	public BoxFigure getResizeRect() {
		BoxFigure resizeRect = getInternalBodyBlockRect();
		Pnt2d location = getLocation();
		// Zero width means there are no subvertices or one of them lacks a presentation. In that
		// case the location is kept, and the larger of the default and the current size is used,
		// so the box does not shrink.
		if (resizeRect.getWidth() == 0.0D) {
			double defaultWidth = getDefaultWidth();
			double defaultHeight = getDefaultHeight();
			if (defaultWidth < getWidth()) {
				defaultWidth = getWidth();
			}
			if (defaultHeight < getHeight()) {
				defaultHeight = getHeight();
			}
			resizeRect.setBounds(location.x, location.y, defaultWidth,
					defaultHeight);
			return resizeRect;
		}
		// Otherwise the rect is the union of the current bounds and the block, with each dimension
		// at least the default. For example, location (100,100) with size 80x60 and block
		// (90,120,80,80) give x 90, y 100, maxX 180 and maxY 200, which is 90x100.
		double minX = Math.min(location.x, resizeRect.getX());
		double minY = Math.min(location.y, resizeRect.getY());
		double maxX = Math.max(location.x + getWidth(), resizeRect.getX()
				+ resizeRect.getWidth());
		double maxY = Math.max(location.y + getHeight(), resizeRect.getY()
				+ resizeRect.getHeight());
		resizeRect.setBounds(minX, minY, Math.max(maxX - minX, getDefaultWidth()), Math.max(maxY - minY, getDefaultHeight()));
		return resizeRect;
	}

	/**
	 * 複合状態をリサイズするときに、セットされるべき幅を取得します
	 *
	 * @return 複合状態をリサイズするときに、セットされるべき幅
	 */
	public double getResizeWidth() {
		// The whole rect, including the scan of the subvertices, is rebuilt on each call, so
		// resize computes it three times.
		return getResizeRect().getWidth();
	}

	/**
	 * 複合状態をリサイズするときに、セットされるべき高さを取得します
	 *
	 * @return 複合状態をリサイズするときに、セットされるべき高さ
	 */
	public double getResizeHeight() {
		return getResizeRect().getHeight();
	}

	/**
	 * アクセサ。<br>
	 *
	 * @return アクションの最大幅を返す
	 */
	public double getActionMaxWidth() {
		// Measures each action line as getDummyDrawingActionStr renders it; the result is 0 when
		// there are no actions.
		double width = 0;
		List allActionInfo = getAllActionInfos();
		for (int i = 0; i < allActionInfo.size(); i++) {
			double lineWidth = TextMetrics.getStringWidth(getFont(),
					getDummyDrawingActionStr(((String[]) allActionInfo.get(i))));
			if (lineWidth > width) {
				width = lineWidth;
			}
		}
		return width;
	}

	/**
	 * すべてのアクション情報を取得します<br>
	 *
	 * @return すべてのアクション情報の配列
	 */
	public List getAllActionInfos() {

		// Entry, do and exit come first, in that order, then the internal transitions in model
		// order. Each item is a three-element array of event, guard and effect, and the returned
		// list is unmodifiable.
		UState compositeState = (UCompositeState) this.model;
		List allActionInfos = new ArrayList(1);

		// entry/exit/doActivityを加える
		createEntryExitDoActionInfos(compositeState, allActionInfos);
		// internal transitionsを加える
		List intTransActionInfos = compositeState.getInternalTransition();
		for (int i = 0; i < intTransActionInfos.size(); i++) {
			UTransition transition = (UTransition) intTransActionInfos.get(i);
			// Any part the transition lacks stays null, and getDummyDrawingActionStr skips null
			// parts.
			String[] aTransitionInfo = new String[3];
			aTransitionInfo[0] = null;
			aTransitionInfo[1] = null;
			aTransitionInfo[2] = null;
			if (transition.getTrigger() != null) {
				aTransitionInfo[0] = transition.getTrigger().getNameString();
			}
			if (transition.getGuard() != null) {
				aTransitionInfo[1] = transition.getGuard().getNameString();
			}
			if (transition.getEffect() != null) {
				aTransitionInfo[2] = transition.getEffect().getNameString();
			}
			allActionInfos.add(aTransitionInfo);
		}
		return Collections.unmodifiableList(allActionInfos);
	}

	/**
	 * The keyword fills the event slot and the guard stays null, so the line renders as, for
	 * example, "entry / init".
	 */
	private static void createEntryExitDoActionInfos(UState compositeState,
			List allActionInfos) {
		if (compositeState.getEntry() != null) {
			String[] anEntryInfo = new String[3];
			anEntryInfo[0] = "entry";
			anEntryInfo[1] = null;
			anEntryInfo[2] = compositeState.getEntry().getNameString();
			allActionInfos.add(anEntryInfo);
		}

		if (compositeState.getDoActivity() != null) {
			String[] aDoActInfo = new String[3];
			aDoActInfo[0] = "do";
			aDoActInfo[1] = null;
			aDoActInfo[2] = compositeState.getDoActivity().getNameString();
			allActionInfos.add(aDoActInfo);
		}

		if (compositeState.getExit() != null) {
			String[] anExitInfo = new String[3];
			anExitInfo[0] = "exit";
			anExitInfo[1] = null;
			anExitInfo[2] = compositeState.getExit().getNameString();
			allActionInfos.add(anExitInfo);
		}
	}

	/**
	 * Entry/Do/Exit及びEventsアクションの描画情報からダミーの描画文字列を生成します
	 *
	 * @param strArray
	 *            アクション情報
	 * @return アクションのダミー文字列
	 */
	public static String getDummyDrawingActionStr(String[] strArray) {
		String event = strArray[0];
		String cond = strArray[1];
		String effect = strArray[2];
		// For example, {"evt","x>0","act"} gives "evt [x>0] / act". Empty or null guards and
		// effects are omitted, while an empty event is still appended.
		StringBuffer aLabel = new StringBuffer();
		if (event != null) {
			aLabel.append(event);
		}
		if (cond != null && !cond.equals("")) {
			aLabel.append(" [").append(cond).append("]");
		}
		if (effect != null && !effect.equals("")) {
			aLabel.append(" / ").append(effect);
		}
		return aLabel.toString();
	}

	/**
	 * 全アクションの数を取得します。
	 *
	 * @return アクションの数
	 */
	public int getNumOfAction() {
		// Counts the same entries that getAllActionInfos builds; getDefaultHeight uses the count
		// as the number of action lines.
		UCompositeState model = (UCompositeState) getModel();
		int num = 0;
		if (model.getEntry() != null) {
			num++;
		}
		if (model.getExit() != null) {
			num++;
		}
		if (model.getDoActivity() != null) {
			num++;
		}
		num += model.getInternalTransition().size();
		return num;
	}

	/**
	 * 深さを設定します。<br>
	 * サブ状態、遷移、ノートアンカーの深さも設定します
	 *
	 * @param depth
	 *            深さ
	 */
	public void setDepth(int depth) {
		// Sets this presentation's depth first, because setTransitionDepth and setNoteAnchorDepth
		// read the depth from the vertex's first presentation.
		super.setDepth(depth);
		notifyObservers(null);
		UCompositeState compositeState = getCompositeState();
		if (compositeState == null) {
			return;
		}
		// Transitions and note anchors of this state take its depth. Each subvertex's first
		// presentation is then set one below getDepth().
		setTransitionDepth(compositeState);
		setNoteAnchorDepth(compositeState);

		{// set depth for sub states
			List submachines = compositeState.getSubvertexes();
			if (!submachines.isEmpty()) {
				Object[] sub = submachines.toArray();
				for (int i = 0; i < sub.length; i++) {
					// get first presentation
					UStateVertex vertex = (UStateVertex) sub[i];
					List pres = vertex.getPresentations();
					// Vertices without a presentation are skipped.
					if (pres.isEmpty()) {
						continue;
					}
					IStateVertexPresentation vPres = (IStateVertexPresentation) pres
						.get(0);
					vPres.setDepth(getDepth() - 1);
					// Only non-composite children get the notification and the transition and
					// anchor depth steps in this method.
					if (!(sub[i] instanceof UCompositeState)) {
						vPres.notifyObservers(null);
						setTransitionDepth(vertex);
						setNoteAnchorDepth(vertex);
					}
				}
			}
		}
	}

	/**
	 * 深さを設定します。<br>
	 * サブマシンはセットしません。
	 *
	 * @param depth
	 *            深さ
	 */
	public void setDepthDirectly(int depth) {
		// Changes only this presentation's own depth; subvertices, transitions and anchors are
		// left untouched.
		super.setDepth(depth);
	}

	/**
	 * Scans every presentation on the diagram of the element's first presentation. Anchors whose
	 * target model is this element take that presentation's depth.
	 */
	private void setNoteAnchorDepth(UModelElement me) {
		if (me.getPresentations().isEmpty()) {
			return;
		}
		IStateVertexPresentation vertex = (IStateVertexPresentation) me
			.getPresentations().get(0);
		int depth = vertex.getDepth();
		for (Object pre : vertex.getDiagram().getPresentations()) {
			if (pre instanceof INoteAnchorPresentation) {
				INoteAnchorPresentation anchor = (INoteAnchorPresentation) pre;
				if (anchor.getTargetPresentation() != null
						&& anchor.getTargetPresentation().getModel() == me) {
					anchor.setDepth(depth);
					anchor.notifyObservers(null);
				}
			}
		}
	}

	/**
	 * まとめて処理する
	 *
	 * @param vertex
	 *            ステート
	 */
	public void setTransitionDepth(UStateVertex vertex) {
		if (vertex.getPresentations().isEmpty()) {
			return;
		}
		IStateVertexPresentation vertexPres = (IStateVertexPresentation) vertex
			.getPresentations().get(0);
		// Both outgoing and incoming transitions are adjusted against the vertex's depth.
		int depth = vertexPres.getDepth();
		List outgoings = vertex.getOutgoings();
		setIncomingsAndOutgoingsDepth(depth, outgoings);
		List incomings = vertex.getIncomings();
		setIncomingsAndOutgoingsDepth(depth, incomings);
	}

	/**
	 * 深さを調整する
	 *
	 * @param depth
	 *            深さ
	 * @param list
	 *            リスト
	 */
	public void setIncomingsAndOutgoingsDepth(int depth, List list) {
		if (list.isEmpty()) {
			return;
		}
		Object[] toList = list.toArray();
		for (int i = 0; i < toList.length; i++) {
			UTransition transModel = (UTransition) toList[i];
			List pres = transModel.getPresentations();
			if (pres.isEmpty()) {
				continue;
			}
			ITransitionPresentation transitionPres = (ITransitionPresentation) pres
					.get(0);
			// A transition keeps the smaller of its own depth and the vertex's depth. For example,
			// 5 against a vertex depth of 3 gives 3, so an edge ends up at the smaller depth of
			// its two ends once both ends are processed.
			transitionPres.setDepth(Math.min(transitionPres.getDepth(), depth));
			transitionPres.notifyObservers(null);
		}
	}

	/**
	 * 複合状態及びその中のステートを移動させる。
	 *
	 * @param vec
	 *            ベクトル
	 */
	public void move(Vec2d vec) {
		// Marks this object changed and shifts the location in place; no notification is sent from
		// this method.
		setChanged();
		location.add(vec);
		List submachines = getCompositeState().getSubvertexes();
		for (Iterator it = submachines.iterator(); it.hasNext();) {
			UStateVertex subVertex = (UStateVertex) it.next();
			List pres = subVertex.getPresentations();
			if (pres.isEmpty()) {
				continue;
			}
			// Composite children recurse through their own move, so nested levels follow. Other
			// children are marked changed and shifted directly.
			if (subVertex instanceof UCompositeState) {
				((ICompositeStatePresentation) pres.get(0)).move(vec);
			} else {
				((IJomtPresentation) pres.get(0)).setChanged();
				((IJomtPresentation) pres.get(0)).getLocation().add(vec);
			}
		}
	}
}
