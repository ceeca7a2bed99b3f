/*
 * Lays out a node instance on a diagram as a box that can hold nested presentations, kept in
 * subElements. The box around the children, padded by 15 on each side, sets the lower bound for
 * getDefaultWidth, getDefaultHeight, getResizeRect and the getMinResize* limits. The getMaxResize*
 * limits come from the container, or from the matching compartment when the container is a
 * subsystem. Moving, removing and setting depth are passed down to the children. Depth changes
 * also reach relation lines and note anchors. storeState and restoreState keep the child list
 * under the key "subElements" for undo.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import javax.swing.undo.StateEditable;

import unnamed.ColorParser;
import unnamed.LanguageAliasUtil;
import unnamed.ModelDocument;
import unnamed.BoxFigure;
import unnamed.TextMetrics;

/**
 * ノードインスタンスプレゼンテーションクラス。
 */
public class NodeInstancePresentation extends InstancePresentation
implements INodeInstancePresentation{

	/**
	 * デフォルト版ID
	 */
	public static final long serialVersionUID = 8941188606589008175L;

	/**
	 * 図形上部端点と名前表示位置とのオフセット値 ( defalt = 8.0)
	 */
	public static final double NAME_TOP_OFFSET = 8.0;

	/**
	 * 図形下部端点と名前表示位置とのオフセット値 ( default = 8.0)
	 */
	public static final double NAME_BOTTOM_OFFSET = 8.0;

	/**
	 * カーソルと図形右部端点とのオフセット値 ( default = 4.0)
	 */
	public static final double NAME_BB_OFFSET = 4.0;

	/**
	 * カーソルと図形左部端点とのオフセット値 ( default = 4.0)
	 */
	public static final double NAME_BT_OFFSET = 4.0;


	public static final double LINE_OFFSET = 0.0;

	/**
	 * 下側内部区画図形と枠との隙間の大きさ ( default = 15.0)
	 */
	public static final double HEIGHT_OFFSET = 15.0;

	/**
	 * 内部区画図形を縦に伸縮する際の常時大きさの隙間 ( default = 15.0)
	 */
	public static final double INTERNAL_BLOCK_VERTICAL_OFFSET = 15.0;

	/**
	 * 内部区画図形を横に伸縮する際の常時大きさの隙間 ( default = 15.0)
	 */
	public static final double INTERNAL_BLOCK_HORIZON_OFFSET = 15.0;

	/**
	 * Child presentations inside this node. getInternalBodyBlockRect casts each entry to
	 * IRectPresentation and the other methods cast it to IJomtPresentation, so every entry must
	 * implement both. clone and readObject make sure it is never null, and most methods here use
	 * it without a null check.
	 */
	public List subElements = new ArrayList(0);

	/**
	 * UModelElementがUNodeInstanceなら、trueを返す
	 *
	 * @param element モデル要素
	 * @return elementがUNodeInstanceなら、trueを返す
	 * @see IJomtPresentation#isValidModel(UModelElement)
	 */
	public boolean isValidModel (UModelElement element) {
    	// Only UNodeInstance models are accepted; getClient later casts the model to UNodeInstance
    	// without checking, relying on this.
    	if(element instanceof UNodeInstance) {
			return true;
        }
    	return false;
	}

	/**
	 * このオブジェクトの表示名を返す.
	 * @return 表示名
	 * @see JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation#getLabel()
	 */
	public String getLabel () {
		// Starts empty, so a hidden name still leaves room for the type part: name "n1" with a
		// UNode classifier "Server" gives "n1 : Server", and with the name hidden it gives " :
		// Server".
		String name = "";
		if(getInstanceNameVisibility()){
			name = getName();
		}
		UNodeInstance model = (UNodeInstance)getModel();
		if(model != null) {
			List classifiers = model.getAllClassifiers();
			if(classifiers != null && classifiers.size() != 0) {
				// Only the first classifier is examined, and the type suffix is added only when it
				// is a UNode and type visibility is on.
				if( getInstanceTypeVisibility() &&
						classifiers.get(0) instanceof UNode) {
	        		name += " : "
					+ LanguageAliasUtil.formatName(
						model.getAllClassifiers().get(0));
	        	}
			}
		}
		return name;
	}

	/**
	 * Returns the stored label field as it stands, not the text that getLabel builds.
	 */
	public String getLabelForDBTest() {
		return label;
	}

	/**
	 * このオブジェクトの名前の幅を返す.
	 *
	 * @return 名前の幅
	 */
	public double getNameWidth() {
		// Measures the full label that getLabel builds, in the current font; getDefaultWidth uses
		// this width.
		return TextMetrics.getTextWidth(getFont(), getLabel());
	}

	/**
	 * このオブジェクトの幅の最小値を返す.
	 * @return 幅の最小値
	 * @see JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation#getMinWidth()
	 */
	public double getMinWidth () {
		// Fixed floor that getDefaultWidth applies both to the label area and to the whole width.
		return 40.0;
	}

	/**
	 * このオブジェクトの高さの最小値を返す.
	 * @return 高さの最小値
	 * @see JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation#getMinHeight()
	 */
	public double getMinHeight () {
		// Fixed floor that getDefaultHeight applies to the computed height.
		return 30.0;
	}

	/**
	 * UndoManagerに登録された変更を元に戻す為に、引数に指定した<code>state</code>から状態情報を復元する.
	 *
	 * @param state 復元すべき状態
	 *
	 * @see javax.swing.undo.StateEditable#restoreState(Hashtable)
	 */
	public void restoreState (Hashtable state) {
	    // Marked as changed first, so that the next notifyObservers reaches the observers after
	    // the state is restored.
	    setChanged();
		Object obj = null;
		obj = state.get("subElements");
		// When the key is absent from the state table, the current child list is kept.
		if(obj != null)
			subElements = ColorParser.copyList( (List)obj );

		super.restoreState(state);
	}

	/**
	 * UndoManagerに自分の状態を保存する.
	 *
	 * @param state              状態を保存するための Hashtable
	 *
	 * @see javax.swing.undo.StateEditable#storeState(Hashtable)
	 */
	public void storeState (Hashtable state) {
		// Written under the same key that restoreState reads; when the list is null the key is
		// left out, so a restore keeps whatever list exists then.
		if(subElements!=null)
			state.put("subElements", ColorParser.copyList(subElements));
		super.storeState(state);
	}

	public void update (Observable obs,Object obj) {
		// Reacts only while valid, and passes null instead of the received argument to the
		// superclass before notifying its own observers.
		if(isValid()){
	      super.update(obs, null);
	      notifyObservers(null);
	    }
	}

	/**
	 * このオブジェクトを含むサブ要素のリストを返す.
	 *
	 * @return このオブジェクトを含むサブ要素のリスト
	 */
	public List getAllSubElements () {
		return subElements;
	}

	/**
	 * このオブジェクトにサブ要素を追加する.
	 *
	 * @param pre サブ要素
	 */
	public void addSubElement (IJomtPresentation pre) {
		// Only marks this object as changed; observers hear of it at the next notifyObservers. The
		// child's container is not set here, but validateSubElements requires it to point back to
		// this node.
		setChanged();
		subElements.add(pre);
	}

	/**
	 * サブ要素を削除する.
	 *
	 * @param pre サブ要素
	 */
	public void removeSubElement (IJomtPresentation pre) {
		setChanged();
		// Removes only the first matching entry; a child that is not in the list leaves the list
		// unchanged.
		subElements.remove(pre);
	}

	 /* (非 Javadoc)
	 * @see JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation#
	 * removeAllSubElements()
	 */
	public void removeAllSubElements(){
		 setChanged();
	     subElements.clear();
	}


	/**
	 * このオブジェクトとその子を含むサブ要素のリストを返す.
	 *
	 * @param list List
	 * @return List
	 */
	public List getAllSubSubElements (List list) {
		// The caller's list is filled in place and also returned. Direct children are appended
		// first, then each child that is a node instance, component or component instance adds its
		// own descendants. With children A(node holding B) and C the result ends A, C, B.
		List sublist = list;
		sublist.addAll(subElements);
		Iterator iterator = subElements.iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj instanceof INodeInstancePresentation) {
				sublist =
					((INodeInstancePresentation)obj).getAllSubSubElements(sublist);
			} else if (obj instanceof IComponentPresentation) {
				sublist =
					((IComponentPresentation) obj).getAllSubSubElements(sublist);
			} else if (obj instanceof IComponentInstancePresentation) {
				sublist =
					((IComponentInstancePresentation)obj).getAllSubSubElements(sublist);
			}
		}
		return sublist;
	}


	/* （非 Javadoc）
	 * @see JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation#resize()
	 */
	public void resize () {
		// Skips the update while resizing is suppressed or no model is attached.
		if (suppressResize) {
			return;
		}
		if (getModel() == null) {
			return;
		}
		// Size is set before location, and resizeContainer runs last so the container sees the new
		// bounds.
		BoxFigure r = getResizeRect();
		setSize(r.getWidth(), r.getHeight());
		setLocation(new Pnt2d(r.getX(), r.getY()));
		resizeContainer();
	}

	/* （非 Javadoc）
	 * @see JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation#getResizeWidth()
	 */
	public double getResizeWidth () {
		return getResizeRect().getWidth();
	}

	/* （非 Javadoc）
	 * @see JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation#getResizeHeight()
	 */
	public double getResizeHeight () {
		return getResizeRect().getHeight();
	}

	/* （非 Javadoc）
	 * @see JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation#getResizeRect()
	 */
	public BoxFigure getResizeRect () {
		// A zero width is taken as the no-children case; with children, the padding alone makes
		// the box at least 30 wide.
		BoxFigure sfr = getInternalBodyBlockRect();
		Pnt2d loc = getLocation();
		if (sfr.getWidth() == 0.0) {
			// 初期状態
			double w = Math.max(getDefaultWidth(), getWidth());
			double h = Math.max(getDefaultHeight(), getHeight());
			sfr.setBounds(loc.x, loc.y, w, h);
		} else {
			// リサイズ後
			double x = Math.min(loc.x, sfr.getX());
			double y = Math.min(loc.y, sfr.getY());
			double xmax =
				Math.max(
					loc.x + getWidth(),
					sfr.getX() + sfr.getWidth());
			double ymax =
				Math.max(
					loc.y + getHeight(),
					sfr.getY() + sfr.getHeight());
			double w = xmax - x;
			w = Math.max(w, getDefaultWidth());
			double h = ymax - y;
			h = Math.max(h, getDefaultHeight());
			sfr.setBounds(x, y, w, h);
		}
		return sfr;
	}

	/**
	 * このオブジェクトに含まれるサブ要素の to_p列と height列にすべて収まるboxを返す.
	 *
	 * @return
	 * このオブジェクトに含まれるサブ要素の Pnt2d列と height例にすべて収まるbox
	 */
	public BoxFigure getInternalBodyBlockRect () {
		// With no children, an empty box is returned, which getResizeRect reads as the initial
		// state.
		BoxFigure ibfr = new BoxFigure();
		if (subElements.size() == 0) {
			return ibfr;
		}
 		// 四隅の座標を得る
		double xmin = Double.POSITIVE_INFINITY;
		double ymin = Double.POSITIVE_INFINITY;
		double xmax = Double.NEGATIVE_INFINITY;
		double ymax = Double.NEGATIVE_INFINITY;
		double[] corner = {xmin, ymin, xmax, ymax};
		for (int i = 0 ; i < subElements.size() ; i++) {
			IRectPresentation element =
				(IRectPresentation) subElements.get(i);
			corner = getCorner(element , corner);
		}
		xmin = corner[0]; ymin = corner[1];
		xmax = corner[2]; ymax = corner[3];
		// オフセット分を加える
		xmin -= INTERNAL_BLOCK_HORIZON_OFFSET;
		ymin -= INTERNAL_BLOCK_VERTICAL_OFFSET;
		xmax += INTERNAL_BLOCK_HORIZON_OFFSET;
		ymax += INTERNAL_BLOCK_VERTICAL_OFFSET;
		ibfr.setBounds(xmin, ymin, xmax-xmin, ymax-ymin);
		return ibfr;
	}

	 /**
	  * このオブジェクトにサブ要素が整列されるためのboxを得る.
	  *
	  * @param element　サブ要素
	  * @param corner これまでに得られているsubElemential cornerの座標
	  * @return corner  更新されたsubElemential cornerの座標
	*/
	private double[] getCorner (IRectPresentation element, double[] corner){
		// Updates the given array in place and returns it. Each comparison uses the corner values
		// as they were on entry.
		Pnt2d loc = element.getLocation();
		double xmin = corner[0]; double ymin = corner[1];
		double xmax = corner[2]; double ymax = corner[3];
		if (loc.x < xmin) {
			corner[0] = loc.x;
		}
		if (loc.x + element.getWidth() > xmax) {
			corner[2] = loc.x + element.getWidth();
		}
		if (loc.y < ymin) {
			corner[1] = loc.y;
		}
		if (loc.y + element.getHeight() > ymax) {
			corner[3] = loc.y + element.getHeight();
		}
		return corner;
	}

	/**
	 * このオブジェクトが右方にリサイズ可能な最大値を返す.
	 *
	 * @return 右方にリサイズ可能な最大値
	 * @see IJomtPresentation#getMaxResizeRightWidth()
	 */
	public double getMaxResizeRightWidth () {
     	// Without a container, the width is unlimited.
     	double mrw = Double.MAX_VALUE;
     	if (container == null) {
     		return mrw;
     	}
     	double xmax = 0.0;
     	if (container instanceof ISubsystemPresentation) {
     		ISubsystemPresentation subsystem =
     			(ISubsystemPresentation) container;
     		List subsystemspecifications  = null;
     		List specifications
     			= subsystem.getAllSpecificationElements();
     		Rectangle2d r;
     		// For a subsystem, the limit comes from whichever compartment lists this node:
     		// specifications if it appears there, otherwise realizations.
     		if (specifications.contains(this)) {
     			r = subsystem.getInternalBlockRect(specifications);
     		} else {
     			List realizations = subsystem.getAllRealizationElements();
     			r = subsystem.getInternalBlockRect(realizations);
     		}
     		xmax = r.getX() + r.getWidth();
     	} else {
     		xmax = container.getMinX() + container.getWidth();
     	}
     	// Right limit minus this node's left edge minus 15 padding. With a container at minX 0 and
     	// width 300, and this node at minX 100, the result is 185.
     	mrw = xmax - getMinX() - NodeInstancePresentation.INTERNAL_BLOCK_HORIZON_OFFSET;
     	return mrw;
	}

	/**
	 * このオブジェクトが下方にリサイズ可能な最大値を返す.
	 *
	 * @return 下方にリサイズ可能な最大値
	 * @see IJomtPresentation#getMaxResizeDownHeight()
	 */
	public double getMaxResizeDownHeight () {
     	// Uses the container's full height even when the container is a subsystem; no compartment
     	// is consulted. With the container at y 0 and height 200, and this node at y 50, the
     	// result is 135.
     	double mrh = Double.MAX_VALUE;
     	if(container == null ) {
     		return mrh;
     	}
     	Pnt2d l = container.getLocation();
     	double h = container.getHeight();
     	mrh = l.getY() + h - getLocation().getY() -
     		NodeInstancePresentation.INTERNAL_BLOCK_VERTICAL_OFFSET;
     	return mrh;
	}

	/**
	 * このオブジェクトが左方にリサイズ可能な最大値を返す.
	 *
	 * @return 左方にリサイズ可能な最大値
	 * @see IJomtPresentation#getMaxResizeLeftWidth()
	 */
	public double getMaxResizeLeftWidth () {
     	double mlw = Double.MAX_VALUE;     // 縦方向を伸ばした時に横幅伸ばし可能な最大値
     	if (container == null) {
     		return mlw;
     	}
     	double xmin = 0.0;
     	if (container instanceof ISubsystemPresentation) {
     		ISubsystemPresentation subsystem =
     			(ISubsystemPresentation) container;
     		List subsystemspecifications  = null;
     		List specifications =
     			subsystem.getAllSpecificationElements();
     		Rectangle2d r;
     		if (specifications.contains(this)) {
     			r = subsystem.getInternalBlockRect(specifications);
     		} else {
     			List realizations = subsystem.getAllRealizationElements();
     			r = subsystem.getInternalBlockRect(realizations);
     		}
     		xmin = r.getX();
     	} else {
     		xmin = container.getMinX();
     	}
     	// Measured from this node's right edge, because a left-side resize keeps that edge fixed.
     	// At minX 100, width 80 and a left limit of 20, the result is 180-20-15 = 145.
     	double startx = getMinX() + getWidth();
     	mlw =startx -xmin -
     		NodeInstancePresentation.INTERNAL_BLOCK_HORIZON_OFFSET;
     	return mlw;
	}

	/**
	 * このオブジェクトが上方にリサイズ可能な最大値を返す.
	 *
	 * @return 上方にリサイズ可能な最大値
	 * @see IJomtPresentation#getMaxResizeUpHeight()
	 */
	public double getMaxResizeUpHeight () {
     	double muh = Double.MAX_VALUE;     // 縦方向を伸ばした時に縦幅伸ばし可能な最大値
     	if (container == null) {
     		return muh;
     	}
     	double ymin = 0.0;
     	if (container instanceof ISubsystemPresentation) {
     		ISubsystemPresentation subsystem =
     			(ISubsystemPresentation) container;
     		List subsystemspecifications = null;
     		List specifications
     			= subsystem.getAllSpecificationElements();
     		Rectangle2d r;
     		if (specifications.contains(this)) {
     			r = subsystem.getInternalBlockRect(specifications);
     		} else {
     			List realizations = subsystem.getAllRealizationElements();
     			r = subsystem.getInternalBlockRect(realizations);

     		}
     		ymin = r.getY();
     	} else {
     		ymin = container.getMinY();
     	}
     	// Measured from this node's bottom edge, which an upward resize keeps fixed, to the top
     	// limit, minus 15 padding.
     	double starty = getMinY() + getHeight();
     	muh = starty - ymin -
     		NodeInstancePresentation.INTERNAL_BLOCK_VERTICAL_OFFSET;
     	return muh;
	}

	/**
	 * このオブジェクトの左方のリサイズした際の最小幅を返す.
	 *
	 * @return 左方のリサイズした際の最小幅
	 * @see IJomtPresentation#getMinResizeLeftWidth()
	 */
	public double getMinResizeLeftWidth () {
     	double mwr = 0.0;     // 縦方向を伸ばした時の横方向伸縮可能最小値
     	if (!subElements.isEmpty()) {
     		BoxFigure r = getInternalBodyBlockRect();
     		// Distance from this node's right edge to the children box's left edge, so the left
     		// side cannot be dragged across a child. At x 100, width 80 and box x 90, this gives
     		// 90, which is then floored at the default width.
     		double nl = getLocation().x + getWidth() - r.getX();
     		mwr = Math.max(getDefaultWidth(), nl);
     	} else {
     		mwr = getDefaultWidth();
     	}
     	return mwr;
	}

	/**
	 * このオブジェクトの上方のリサイズした際の最小高さを返す.
	 *
	 * @return 上方のリサイズした際の最小高さ
	 * @see IJomtPresentation#getMinResizeUpHeight()
	 */
	public double getMinResizeUpHeight () {
     	double mhd = 0.0;     // 横方向を伸ばした時の縦方向伸縮可能最小値
     	if (!subElements.isEmpty()) {
     		BoxFigure r = getInternalBodyBlockRect();
        	// Distance from this node's bottom edge to the top of the children box, floored at the
        	// default height.
        	double nh =
        		getLocation().y + getHeight() - r.getY();
        	mhd = Math.max(getDefaultHeight(), nh);
     	}else {
     		mhd = getDefaultHeight();
     	}
     	return mhd;
	}

	/**
	 * このオブジェクトの右方のリサイズした際の最小幅を返す.
	 *
	 * @return 右方のリサイズした際の最小幅
	 * @see IJomtPresentation#getMinResizeRightWidth()
	 */
	public double getMinResizeRightWidth () {
     	double mwr = 0.0;     // 横方向を伸ばした時の横方向伸縮可能最小値
     	if (!subElements.isEmpty()) {
     		BoxFigure r = getInternalBodyBlockRect();
     		// Distance from this node's left edge to the children box's right edge, so the right
     		// side stays outside all children.
     		double nr = r.getX() + r.getWidth()
     			- getLocation().x;
     		mwr = Math.max(getDefaultWidth(), nr);
     	} else {
     		mwr = getDefaultWidth();
     	}
     	return mwr;
	}

	/**
	 * このオブジェクトの下方のリサイズした際の最小高さを返す.
	 *
	 * @return 下方のリサイズした際の最小高さ
	 * @see IJomtPresentation#getMinResizeDownHeight()
	 */
	public double getMinResizeDownHeight () {
     	double mhd = 0.0;     // 横方向を伸ばした時の縦方向伸縮可能最小値
     	if (!subElements.isEmpty()) {
     		BoxFigure r = getInternalBodyBlockRect();
	    	// Distance from this node's top edge to the bottom of the children box, floored at the
	    	// default height.
	    	double nh = r.getY()
	    		+ r.getHeight() - getLocation().y;
	    	mhd = Math.max(getDefaultHeight(), nh);
	    } else {
	    	mhd = getDefaultHeight();
	    }
	    return mhd;
	}

	/**
	 * After its own depth changes and observers are notified, the relation lines and note anchors
	 * of this node are brought into line, then each child gets a depth one less than this node's.
	 */
	public void setDepth (int depth) {
	    super.setDepth(depth);
	    notifyObservers(null);

	    setRelationsDepth(this);	//親に対する関係線の深度を設定
		//ノートアンカーの深度設定
		setNoteAnchorDepth(this);

		//このノードインスタンスの内側にプレゼンテーションがある場合
		if(!subElements.isEmpty()){
			// An array snapshot keeps the loop independent of any change to subElements made by
			// callbacks on the children.
			Object[] presents = subElements.toArray();
			for(int i=0;i<presents.length;i++){
				IJomtPresentation pre = (IJomtPresentation)presents[i];
				pre.setDepth(getDepth() - 1);
				// Node instance children get only setDepth; the notification and the relation and
				// anchor updates below are left to their own setDepth.
				if(pre instanceof INodeInstancePresentation){
					continue;
				}
				pre.notifyObservers(null);
				//ノードではないプレゼンテーションの親に対する
				//関係線の深度を設定
				setRelationsDepth(pre);

				//ノートアンカーの深度設定
				setNoteAnchorDepth(pre);
			}
		}

	}

	/**
	 * @param pre this もしくは contained なノード内プレゼンテーション
	 *
	 * 設問のノード内にあるnote位置を取得し、note のアンカーを取得、
	 * 当該アンカーからプレゼンテーションを取得、
	 * 当該プレゼンテーションがpreであれば、preの深度を設定.
	 */
	private void setNoteAnchorDepth (IJomtPresentation pre) {
		// Note anchors are not found on this node directly: they come from the clients of the
		// presentations of the node's resident elements. Only anchors whose target is pre get
		// pre's depth.
		UModelElement model = getModel();
		if(model==null){
			return;
		}
		Iterator ite = getClient(model).iterator();
		int depth = pre.getDepth();

		while(ite.hasNext()){
			Object obj = ite.next();
			if(!(obj instanceof INoteAnchorPresentation)){
				continue;
			}
			INoteAnchorPresentation note =
				(INoteAnchorPresentation)obj;
			if(note.getTargetPresentation()!=null){
				IJomtPresentation target = (IJomtPresentation) note.getTargetPresentation();
				if(target==pre){
					note.setDepth(depth);
					note.notifyObservers(null);
				}
			}
		}

	}

	/**
	 * @param node ノードインスタンス要素
	 * @return node が保持する依存元要素をすべて取り出す
	 */
	private List getClient (UModelElement node) {
		// Flattens in two steps: each resident's presentations, then the clients of each of those
		// presentations. Duplicates are kept.
		UNodeInstance nodein = (UNodeInstance)node;
		List residents = nodein.getAllResidents();

		//residents から プレゼンテーション を取得、格納
		List prelist = new ArrayList();
		for(int i=0;i<residents.size();i++){
			UModelElement model =
				(UModelElement)residents.get(i);
			prelist.addAll(model.getPresentations());
		}
		//preList から クライアントを取得、格納
		List clients = new ArrayList();
		for(int i=0;i<prelist.size();i++){
				IJomtPresentation pre =
					(IJomtPresentation)prelist.get(i);
				clients.addAll(pre.getClients());
		}
		return clients;
	}



	/**
	 * 引数のプレゼンテーションの親についている関係線を設定する.
	 *
	 * @param pre     ・・・　プレゼンテーション
	 */
	public void setRelationsDepth (IJomtPresentation pre) {
		// Applies pre's current depth to every client of pre.
		setIncomingsAndOutgoingsDepth(pre.getDepth(), pre.getClients());
	}

	/**
	 * 引数のプレゼンテーションの親についている関係線を設定する.
	 *
	 * @param depth           ・・・　プレゼンテーションの深度
	 * @param references・・・　関係線リスト
	 */
	public void setIncomingsAndOutgoingsDepth(int depth, List references) {
		// An empty list ends the call at once; entries that are not presentations are skipped.
		if(references.isEmpty()){
			return;
		}
		Object[] relations = references.toArray();
		for (int i=0;i<relations.length;i++){
			if(!(relations[i] instanceof IJomtPresentation)){
				continue;
			}

			IJomtPresentation rel = (IJomtPresentation) relations[i];
			// Depth can only go down here. A line at 5 with a presentation at 3 becomes 3, but a
			// line already at 2 stays at 2.
			rel.setDepth(Math.min(rel.getDepth(), depth));
			rel.notifyObservers(null);
		}
	}

	/**
	 * このオブジェクトを移動する.
	 * @param po 移動量
	 * @see JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation#move(Vec2d)
	 */
	public void move (Vec2d po) {
		setChanged();
		// The children are moved by the same vector, so their layout relative to the node stays
		// the same; nested nodes pass the move on through their own move.
		location.add(po);
	    Iterator iterator = subElements.iterator();
	    while (iterator.hasNext()) {
	    	IJomtPresentation pre = (IJomtPresentation) iterator.next();
	    	pre.move(po);
	    }
	}
	/**
	 * このオブジェクトのデフォルトの高さを返す.
	 * @return デフォルトの高さ
	 * @see JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation#getDefaultHeight()
	 */
	public double getDefaultHeight () {

		double fontheight =
			TextMetrics.getTextHeight(getFont(), getLabel());

		// Stereotypes, plus 8 above and 8 below the name, plus font height, plus 15. With no
		// stereotype height and a 12-point-high font this gives 43, which is then raised to at
		// least 30 and at least the children box height.
		double height = getStereotypesHeight()
				+ NAME_TOP_OFFSET
				+ fontheight
				+ NAME_BOTTOM_OFFSET
				+ HEIGHT_OFFSET;

		height = Math.max(height, getMinHeight());
		BoxFigure bfr = getInternalBodyBlockRect();
		height = Math.max(height, bfr.getHeight());
		return Math.max(height, getMinHeight());
	}

	/**
	 * このオブジェクトのデフォルトの幅を返す.
	 *
	 * @return デフォルトの幅
	 * @see JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation#getDefaultWidth()
	 */
	public double getDefaultWidth () {
		double w = 0.0;
		double labelwidth = 0.0;
		// A margin of 10 on each side of the name, floored at 40, then another 10 on each side. A
		// 50-wide name gives 90; a 10-wide name gives 30, raised to 40, so 60.
		labelwidth = 10.0
				+ getNameWidth()
				+ 10.0;

		labelwidth = Math.max(labelwidth, getMinWidth());
		w = 10.0
			+ labelwidth
			+ 10.0;


		BoxFigure bfr = getInternalBodyBlockRect();
		// The result never goes below the padded children box width.
		w = Math.max(w, bfr.getWidth());

		return Math.max(w, getMinWidth());
	}
	/**
	 * このオブジェクトを複写する.
	 *
	 * @return Object オブジェクトのコピー
	 */
	public Object clone () {
		NodeInstancePresentation node =
			(NodeInstancePresentation)super.clone();
		// The copy starts with no children, so it never shares nested presentations with the
		// original.
		node.subElements = new ArrayList();
		return node;
	}

	/**
	 * 逆シリアル化する.
	 * @param in InputStream
	 */
	private void readObject (ObjectInputStream in) throws IOException,ClassNotFoundException {
		in.defaultReadObject();

		// Replaces a null list after deserialization, because the size, isEmpty and iterator calls
		// here expect a list.
		if (subElements == null) {
			subElements = new ArrayList();
		}
	}

	/**
	 * このオブジェクトと子供を削除する.
	 */
	public void remove() {
    	// Children are removed first, working from an array copy so the loop is not affected by
    	// changes to the list, and this node is removed last.
    	Object[] subelements = getAllSubElements().toArray();
		for (int i = 0; i < subelements.length; i++) {
			((IJomtPresentation) subelements[i]).remove();
		}
        super.remove();
    }

    /**
     * このオブジェクトの文字列表現を返す.
     *
     * @return String オブジェクトの文字列表現
     *
     * @see Object#toString()
     */
    public String toString () {
		StringBuffer buf = new StringBuffer();
		buf.append("[NodeInstance,");
		buf.append(super.toString());
		buf.append("]");
		return buf.toString();
	}

    /**
     * Checks the diagram link, then each child, then the superclass checks; each failure is
     * reported, and validation goes on.
     */
    public void validate(ModelDocument doc) {
		validateDiagram(doc);
		validateSubElements(doc);
		super.validate(doc);
	}

    private void validateDiagram(ModelDocument doc) {
		UDiagram diagram = getDiagram();
		if (diagram != null) {
			// The diagram must be in the document and must list this presentation back; each
			// failure is reported separately.
			if (!doc.containsEntity((StateEditable) diagram)) {
				entityErrorMsg(this, "diagram");
			}
			if (!diagram.getPresentations().contains(this)) {
				inverseErrorMsg(this, "diagram");
			}
		}
	}

    private void validateSubElements(ModelDocument doc) {
    	List subElements = getAllSubElements();
    	Iterator ite = subElements.iterator();
    	while (ite.hasNext()) {
    		IJomtPresentation subElement = (IJomtPresentation)ite.next();
    		// Each child must be in the document and must name this node as its container.
    		if (!doc.containsEntity(subElement)) {
    			entityErrorMsg(this, "subElement");
    		}
    		if (subElement.getContainer() != this) {
    			inverseErrorMsg(this, "subElement");
    		}
    	}
	}


}
