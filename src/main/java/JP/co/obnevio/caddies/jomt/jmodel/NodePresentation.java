/*
 * Presentation of a deployment-diagram node that accepts only a UNode model and sizes itself
 * around its sub-elements. getResizeRect combines the node's own default size with the bounding
 * box of its children (getInternalBodyBlockRect, padded by 15 on each side), and resize applies
 * that box as the new location and size. The min/max resize limits are derived from the same
 * children box and from the container's bounds or, for a subsystem container, from that
 * subsystem's internal block. setDepth pushes depth down to the children, the related link
 * presentations and the note anchors. Mutators call setChanged before delegating so that a
 * following notifyObservers actually reaches observers. Deserialization moves the sub-elements
 * read into this class's private list over to the superclass list.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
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

import unnamed.BoxFigure;
import unnamed.ColorParser;
import unnamed.LanguageAliasUtil;
import unnamed.ModelDocument;
import unnamed.TextMetrics;

/**
 * 配置図のノードを表すプレゼンテーションクラス。
 */
public class NodePresentation
	extends ClassifierPresentation
	implements INodePresentation {

	/**
	 * Vertical padding above and below the name, added into getDefaultHeight.
	 */
	public static final double NAME_TOP_OFFSET    = 8.0d;
	public static final double NAME_BOTTOM_OFFSET = 8.0d;

	public static final double NAME_BB_OFFSET = 4.0d;
	public static final double NAME_BT_OFFSET = 4.0d;

	public static final double LINE_OFFSET = 0.0d;

	/** 内部構造要素との間隔 */
	public static final double HEIGHT_OFFSET = 15d;
	/**
	 * Padding added around the children's bounding box in getInternalBodyBlockRect; the vertical
	 * one is also the gap kept from the container's right edge in getMaxResizeRightWidth.
	 */
	public static final double INTERNAL_BLOCK_VERTICAL_OFFSET = 15d;
	public static final double INTERNAL_BLOCK_HORIZON_OFFSET = 15d;

	/**
	 * serialVersionUID
	 */
	public static final long serialVersionUID = 3929218447013730165L;

	/** 直列化データから読み込まれるサブ要素（読み込み後は親クラスへ移される） */
	private List subElements = new ArrayList(0);

	/**
	 * UNode のみをモデルとして受け付ける。
	 */
	public boolean isValidModel(final UModelElement newModel) {
		// A null model also fails the instanceof test, so it is rejected before the superclass
		// check runs.
		if (!(newModel instanceof UNode)) {
			return	false;
		}
		return	super.isValidModel(newModel);
	}

	/**
	 * 名前表示時はノード名を、非表示時は空文字列を返す。
	 * @return String ラベル
	 */
	public String getLabel() {
		// With the name hidden the label is empty, so width and height measurements based on it
		// shrink to those of an empty string.
		String label = "";
		if (getNameVisibility() == true) {
			label = getName();
		}
		return label;
	}

	/**
	 * ノードの名前表示フラグを返す。
	 * @return boolean ノードを表示する場合はtrue
	 */
	public boolean getNameVisibility() {
		return	super.isNameVisibility();
	}

	/**
	 * ノードの名前表示フラグを設定する。
	 * @param nameVisibility boolean
	 */
	public void setNameVisibility(boolean nameVisibility) {
		// The change flag is set first so the notification this change triggers is delivered;
		// resize follows because the label's size feeds the default width and height.
		setChanged();
		super.setNameVisibility(nameVisibility);
		resize();
	}

	/**
	 * ラベル（名前）の長さを返す。
	 * @return double ラベルの長さ
	 */
	public double getNameWidth() {
		return	TextMetrics.stringWidth(this.getFont(), this.getLabel());
	}

	/**
	 * 状態を復元する。
	 * @param state Hashtable 保存状態
	 */
	public void restoreState(Hashtable state) {
		super.restoreState(state);
	}

	/**
	 * 状態を保存する。
	 * @param state Hashtable 保存状態
	 */
	public void storeState(Hashtable state) {
		super.storeState(state);
	}

	/**
	 * 更新を反映し、オブザーバに通知する。
	 * @param o Observable
	 * @param arg Object
	 */
	public void update(Observable o, Object arg) {
		// Invalid (for example disposed) presentations ignore notifications entirely.
		if (!isValid()) {
			return;
		}

		// 通知の引数は親クラスへ渡さない。
		super.update(o, null);

		// java.util.Observable only delivers this if the changed flag was set beforehand, for
		// example by one of the mutators here.
		notifyObservers(null);
	}

	/**
	 * ノードの名前を返す。
	 * @return String ノードの名前
	 */
	public String getName() {
		// Without a model there is no name, and getLabel then returns null whenever the name is
		// visible.
		if (model == null) {
			return	null;
		}
		return LanguageAliasUtil.formatName(model);
	}

	/**
	 * サブ要素のリストを返す。
	 * @return List サブ要素のリスト
	 */
	public List getAllSubElements(){
		return super.getAllSubElements();
	}

   /**
	* サブ要素をリストに追加する。
	* @param	  xpdElement  追加要素
	*/
	public void addSubElement(IJomtPresentation xpdElement){
		// Marks the node changed before the list changes, so a later notifyObservers is delivered.
		setChanged();
		super.addSubElement(xpdElement);
	}

   /**
	* 一つのサブ要素を削除する。
	* @param    xpdElement  削除要素
	*/
	public void removeSubElement(IJomtPresentation xpdElement){
		setChanged();
		super.removeSubElement(xpdElement);
	}



   public void removeAllSubElements(){
		setChanged();
		super.removeAllSubElements();
	}

	/**
	 * サブ要素、サブサブ要素すべてを取得する。
	 * @param all サブ要素格納用リスト
	 * @return List サブ要素リスト
	 */
	public List getAllSubSubElements(List all) {
		// The caller's list is mutated and returned: all direct children are appended first, then
		// each node, component or component-instance child appends its own descendants in turn;
		// any other child contributes only itself.
		all.addAll(super.subElements);
		Iterator i = super.subElements.iterator();

		// サブ要素に対して繰り返し取得を行う。
		while (i.hasNext()) {
			Object obj = i.next();
			if (obj instanceof INodePresentation) {
				all = ((INodePresentation)obj).getAllSubSubElements(all);
			} else if (obj instanceof IComponentPresentation) {
				all = ((IComponentPresentation)obj).getAllSubSubElements(all);
			} else if (obj instanceof IComponentInstancePresentation) {
				all = ((IComponentInstancePresentation)obj).getAllSubSubElements(all);
			}
		}
		return all;
	}

	/**
	 * ノードのサイズ変更後の更新を行う。
	 */
	public void resize() {
		// suppressResize lets callers batch changes without intermediate resizing.
		if (suppressResize) {
			return;
		}
		// model が存在しない場合（破棄済み）は何もしない。
		if (getModel() == null) {
			return;
		}

		// The rect may start left of or above the current location when children stick out, so
		// both the location and the size are updated.
		BoxFigure rect = getResizeRect();
		setSize(rect.getWidth(),rect.getHeight());
		setLocation(
			new Pnt2d(rect.getX(),rect.getY())
		);
		// Gives the enclosing container a chance to grow around the new bounds.
		resizeContainer();
	}

	public double getResizeWidth() {
		return	getResizeRect().getWidth();
	}
	public double getResizeHeight() {
		return	getResizeRect().getHeight();
	}

	/**
	 * Returns the bounds the node should take: with no children, at least the default size at the
	 * current location; with children, the union of the current box and the padded children box.
	 */
	public BoxFigure getResizeRect() {
		BoxFigure rect = getInternalBodyBlockRect();
		Pnt2d loc = getLocation();

		double newX;
		double newY;
		double newW;
		double newH;

		// 子供がいない。
		if (rect.getWidth() == 0.0) {
			if (getNotationType() == NOTATION_CUSTOMIZED_ICON) {

				// With an icon ID, auto-resize snaps the node to its default size and otherwise
				// the current size is kept unchanged; without one, the node only grows to reach
				// the defaults.
				if (getIconID() != null) {
					if (this.doAutoResize) {
						newW = getDefaultWidth();
						newH = getDefaultHeight();
					} else {
						newW = getWidth();
						newH = getHeight();
					}
				} else {
					newW = Math.max(getDefaultWidth(),  getWidth());
					newH = Math.max(getDefaultHeight(), getHeight());
				}

			} else {
				newW = Math.max(getDefaultWidth(),  getWidth());
				newH = Math.max(getDefaultHeight(), getHeight());
			}
			// The empty rect from getInternalBodyBlockRect is reused as the result, placed at the
			// node's current location.
			rect.setBounds(loc.x, loc.y, newW, newH);
			return	rect;
		}

		// 子供がいる。
		newX = Math.min(loc.x		  , rect.getX());
		newY = Math.min(loc.y		  , rect.getY());
		newW = Math.max(loc.x+getWidth()	, rect.getX()+rect.getWidth());
		newH = Math.max(loc.y+getHeight()	, rect.getY()+rect.getHeight());
		rect.setBounds(newX, newY, Math.max(newW - newX, getDefaultWidth()), Math.max(newH - newY, getDefaultHeight()));

		return rect;
	}

	/**
	 * Bounding box of all sub-elements, grown by 15 on every side. Example: children at (10,20)
	 * 30x40 and (50,10) 20x20 span (10,10)-(80,60), giving the rect (-5,-5) 100x80.
	 */
	public BoxFigure getInternalBodyBlockRect() {
		BoxFigure rect = new BoxFigure();

		if (super.subElements.size() == 0) {
			return	rect;
		}

		final int MINX = 0;
		final int MINY = 1;
		final int MAXX = 2;
		final int MAXY = 3;

		// Infinite starting values make the first child always replace all four bounds.
		double[] xy = new double[]{
			Double.POSITIVE_INFINITY,
			Double.POSITIVE_INFINITY,
			Double.NEGATIVE_INFINITY,
			Double.NEGATIVE_INFINITY
		};

		for (int i = 0; i < super.subElements.size(); i++) {
			// Each sub-element is cast to IRectPresentation, so any other kind of child throws
			// ClassCastException here.
			IRectPresentation obj = (IRectPresentation)super.subElements.get(i);
			xy = getCorner(obj, xy);
		}

		// OFFSETを与える。
		rect.setBounds(
			xy[MINX] - INTERNAL_BLOCK_HORIZON_OFFSET,
			xy[MINY] - INTERNAL_BLOCK_VERTICAL_OFFSET,
			xy[MAXX] + INTERNAL_BLOCK_HORIZON_OFFSET - (xy[MINX] - INTERNAL_BLOCK_HORIZON_OFFSET),
			xy[MAXY] + INTERNAL_BLOCK_VERTICAL_OFFSET - (xy[MINY] - INTERNAL_BLOCK_VERTICAL_OFFSET));

		return	rect;
	}

	/**
	 * Widens the min/max corners in xy to include obj's box; the same array is updated in place
	 * and returned.
	 */
	private double[] getCorner(IRectPresentation obj, double[] xy) {
		final int MINX = 0;
		final int MINY = 1;
		final int MAXX = 2;
		final int MAXY = 3;
		Pnt2d loc = obj.getLocation();
		double minX = xy[MINX];
		double minY = xy[MINY];
		double maxX = xy[MAXX];
		double maxY = xy[MAXY];

		if (loc.x < minX) {
			xy[MINX] = loc.x;
		}

		if (loc.x + obj.getWidth() > maxX) {
			xy[MAXX] = loc.x + obj.getWidth();
		}

		if (loc.y < minY) {
			xy[MINY] = loc.y;
		}

		if (loc.y + obj.getHeight() > maxY) {
			xy[MAXY] = loc.y + obj.getHeight();
		}

		return	xy;
	}

	/**
	 * 最大リサイズ可能な幅をコンテナの幅に基づいて返す。
	 * @return double 最大幅
	 */
	public double getMaxResizeRightWidth() {
		// With no container the right-hand resize is unlimited.
		double newWidth = Double.MAX_VALUE;

		if (container != null) {
			double maxX;
			// Inside a subsystem, the node is bounded by the internal block of whichever group it
			// belongs to, the specification elements or the realization elements.
			if (container instanceof ISubsystemPresentation) {
				ISubsystemPresentation sub = (ISubsystemPresentation)container;
				List components = sub.getAllSpecificationElements();
				Rectangle2d hyo;

				// 仕様要素に含まれていれば仕様要素の内部ブロックを、
				// そうでなければ実現要素の内部ブロックを使う。
				if (components.contains(this)) {
					hyo = sub.getInternalBlockRect(components);
				} else {
					hyo = sub.getInternalBlockRect(sub.getAllRealizationElements());
				}

				maxX = hyo.getX() + hyo.getWidth();
			} else {
				maxX = container.getMinX()+container.getWidth();
			}
			// Keeps a 15 margin from that right edge. Example: maxX 300 and node minX 100 give
			// 185.
			newWidth = (maxX - getMinX()) - INTERNAL_BLOCK_VERTICAL_OFFSET;
		}

		return	newWidth;
	}

	/**
	 * 最大リサイズ可能な高さをコンテナの高さに基づいて返す。
	 * @return double 最大高さ
	 */
	public double getMaxResizeDownHeight() {
		double newHeight = Double.MAX_VALUE;

		if (container != null) {
			// Distance from the node's top to the container's bottom, minus a 15 margin.
			newHeight = container.getLocation().getY()+container.getHeight()-getLocation().getY() - HEIGHT_OFFSET;
		}

		return	newHeight;
	}

	/**
	 * 最大リサイズ可能な幅(left)をコンテナの幅に基づいて返す。
	 * @return double 最大幅
	 */
	public double getMaxResizeLeftWidth() {
		double newWidth = Double.MAX_VALUE;

		if (container != null) {
			double minX;

			if (container instanceof ISubsystemPresentation) {
				ISubsystemPresentation sub = (ISubsystemPresentation)container;
				List components = sub.getAllSpecificationElements();
				Rectangle2d hyo;

				if (components.contains(this)) {
					hyo = sub.getInternalBlockRect(components);
				} else {
					hyo = sub.getInternalBlockRect(sub.getAllRealizationElements());
				}

				minX = hyo.getX();
			} else {
				minX = container.getMinX();
			}
			// Distance from the limiting left edge to the node's right edge, minus a 15 margin.
			newWidth = getMinX()+getWidth()-minX - HEIGHT_OFFSET;
		}

		return	newWidth;
	}

	/**
	 * 最大リサイズ可能な高さ(up)をコンテナの縦に基づいて返す。
	 * @return double 最大高さ
	 */
	public double getMaxResizeUpHeight() {
		double newHeight = Double.MAX_VALUE;

		if (container != null) {
			double minY;
			if (container instanceof ISubsystemPresentation) {
				ISubsystemPresentation sub = (ISubsystemPresentation)container;
				List components = sub.getAllSpecificationElements();
				Rectangle2d hyo;

				if (components.contains(this)) {
					hyo = sub.getInternalBlockRect(components);
				} else {
					hyo = sub.getInternalBlockRect(sub.getAllRealizationElements());
				}

				minY = hyo.getY();
			} else {
				minY = container.getMinY();
			}
			newHeight = getMinY()+getHeight()-minY - HEIGHT_OFFSET;
		}

		return	newHeight;
	}

	/**
	 * 最小リサイズ可能な幅をサブ要素の幅に基づいて返す。
	 * @return double 最小幅
	 */
	public double getMinResizeLeftWidth() {

		// A valid custom icon has a fixed minimum of 20, regardless of any children.
		if ((notationType == NOTATION_CUSTOMIZED_ICON) &&
		   (isValidCustomIcon() == true)) {
			return 20.0;
		}

		double newWidth = 0;

		if (super.subElements.isEmpty() == false) {

			BoxFigure rect = getInternalBodyBlockRect();

			// 最小の大きさは子要素のサイズと同じになる。
			newWidth = (getLocation().x + getWidth()) - rect.getX();
			newWidth = Math.max(getDefaultWidth(), newWidth);

		} else {
			newWidth = getDefaultWidth();
		}

		return	newWidth;
	}

	/**
	 * 最小リサイズ可能な高さ(up)をサブ要素の高さに基づいて返す。
	 * @return double 最小高さ
	 */
	public double getMinResizeUpHeight() {

		if ((notationType == NOTATION_CUSTOMIZED_ICON) &&
		   (isValidCustomIcon() == true)) {
			// Custom-icon limits for the vertical directions come from the superclass instead.
			return	super.getMinResizeUpHeight();
		}

		double newHeight = 0;

		if (super.subElements.isEmpty() == false) {

			BoxFigure rect = getInternalBodyBlockRect();

			// 最小の大きさは子要素のサイズと同じになる。
			newHeight = (getLocation().y + getHeight()) - rect.getY();
			newHeight = Math.max(getDefaultHeight(), newHeight);

		} else {
			newHeight = getDefaultHeight();
		}
		return	newHeight;
	}

	/**
	 * 最小リサイズ可能な幅(right)をサブ要素の幅に基づいて返す。
	 * @return double 最小幅
	 */
	public double getMinResizeRightWidth() {

		if ((notationType == NOTATION_CUSTOMIZED_ICON) &&
		   (isValidCustomIcon() == true)) {
			return 20.0;
		}

		double newWidth = 0;

		if (super.subElements.isEmpty() == false) {

			BoxFigure rect = getInternalBodyBlockRect();

			// 最小の大きさは子要素のサイズと同じになる。
			newWidth = (rect.getX() + rect.getWidth()) - getLocation().x;
			newWidth = Math.max(getDefaultWidth(), newWidth);

		} else {
			newWidth = getDefaultWidth();
		}

		return	newWidth;
	}

	/**
	 * 最小リサイズ可能な高さ(down)をサブ要素の高さに基づいて返す。
	 * @return double 最小高さ
	 */
	public double getMinResizeDownHeight() {

		if ((notationType == NOTATION_CUSTOMIZED_ICON) &&
		   (isValidCustomIcon() == true)) {
			return	super.getMinResizeDownHeight();
		}

		double newHeight = 0;

		if (super.subElements.isEmpty() == false) {

			BoxFigure rect = getInternalBodyBlockRect();

			// 最小の大きさは子要素のサイズと同じになる。
			newHeight = (rect.getY() + rect.getHeight()) - getLocation().y;
			newHeight = Math.max(getDefaultHeight(), newHeight);

		} else {
			newHeight = getDefaultHeight();
		}

		return	newHeight;
	}

	/**
	 * プレゼンテーションの深さを設定する。
	 * @param newDepth int 変更後の深さ
	 */
	public void setDepth (int newDepth) {
		// Depth is set and announced first so the relation and anchor updates below read the new
		// value.
		super.setDepth(newDepth);
		notifyObservers(null);
		// リンク深さの更新
		setRelationsDepth(this);
		setNoteAnchorDepth(this);

		// サブ要素とそのリンク深さの更新
		if (!super.subElements.isEmpty()) {
			// Children get depths stepping down by their 1-based position. Example: depth 10 with
			// three children gives 9, 8 and 7. Children that are nodes are not notified or
			// relinked in this loop.
			for (int i = 1; i <= super.subElements.size(); i++) {
				IJomtPresentation p = (IJomtPresentation)super.subElements.get(i - 1);
				p.setDepth(getDepth() - i);
				if (! (p instanceof INodePresentation)) {
					p.notifyObservers(null);
					setRelationsDepth(p);
					setNoteAnchorDepth(p);
				}
			}
		}
	}
	/**
	 * 自プレゼンテーションとそれが対応付けられているモデル要素に関連するノートアンカーの深さを変更する。
	 * @param parentPres 現在の親プレゼンテーション
	 */
	private void setNoteAnchorDepth(IJomtPresentation parentPres) {
		// The candidate anchors always come from this node's model, even when parentPres is one of
		// its children.
		UModelElement model = getModel();
		if (model == null) {
			return;
		}
		// Only anchors whose target is exactly parentPres take its depth.
		Iterator iterator = getClient(model).iterator();
		int depth = parentPres.getDepth();
		Object parent;
		while (iterator.hasNext()) {
			parent = iterator.next();
			if (parent instanceof INoteAnchorPresentation) {
				INoteAnchorPresentation na = (INoteAnchorPresentation)parent;
				if (na.getTargetPresentation() != null &&
					na.getTargetPresentation() == parentPres) {
					na.setDepth(depth);
					na.notifyObservers(null);
				}
			}
		}
	}

	/**
	 * Casts the model to UNode, gathers the presentations of all components deployed on it, then
	 * returns every client of those presentations.
	 */
	private List getClient(UModelElement model) {
		List AllDeployedComponent = ((UNode)model).getAllDeployedComponents();
		List Dependencys = new ArrayList();
		for (int i = 0; i < AllDeployedComponent.size(); i++) {
			Dependencys.addAll((
				(UModelElement)AllDeployedComponent.get(i)).getPresentations());
		}
		List Clients = new ArrayList();
		for (int i = 0; i < Dependencys.size(); i++) {
			Clients.addAll(((IJomtPresentation)Dependencys.get(i)).getClients());
		}
		return Clients;
	}

	/**
	 * 自プレゼンテーションに関連するリレーションの深さを変更する。
	 * @param parentPres プレゼンテーション共通の親プレゼンテーション
	 */
	public void setRelationsDepth(IJomtPresentation parentPres){
		// Relations attached to parentPres are pulled down to its depth.
		int parentDepth = parentPres.getDepth();
		List Clients = parentPres.getClients();

		setIncomingsAndOutgoingsDepth(parentDepth,Clients);
	}

	/**
	 * リレーションの親プレゼンテーションの深さに合わせて深さを変更する。
	 * @param parentDepth int 親プレゼンテーションの深さ
	 * @param Clients List リレーションの両端のプレゼンテーションのリスト
	 */
	public void setIncomingsAndOutgoingsDepth(int parentDepth,List Clients){
		if (!Clients.isEmpty()){
			Object[] out = (Clients.toArray());
			for (int i = 0; i < out.length; i++) {
				//アウトゴーイングの整合性を取り直す
				if (out[i] instanceof IJomtPresentation){
					IJomtPresentation prs = (IJomtPresentation)out[i];
					// Depth is only ever lowered, never raised. Example: parent 10 turns a client
					// at 12 into 10, while a client at 5 stays 5.
					prs.setDepth(Math.min(prs.getDepth(), parentDepth));
					prs.notifyObservers(null);
				}
			}
		}
	}

	/**
	 * サブ要素も含めて移動させる。
	 * @param vec 移動量
	 */
	public void move(Vec2d vec) {
		setChanged();
		// The location is shifted in place, and each child is then moved by the same vector, so
		// nested contents follow recursively.
		location.add(vec);
		for (Iterator i = super.subElements.iterator(); i.hasNext();) {
			IJomtPresentation obj = (IJomtPresentation)i.next();
			obj.move(vec);
		}
	}

	/**
	 * @return double 計算された初期高さ
	 */
	public double getDefaultHeight() {
		// 高さ＝名前の高さ＋STEREOTYPE文字列の高さ＋余白、ただし内部要素の高さ以上
		double labelHeight = TextMetrics.stringHeight(getFont(), getLabel());

		// With a valid custom icon the height is the icon plus the label below it, and children
		// are ignored.
		if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon() == true) {
			return	getCustomIconHeight() + labelHeight;
		}

		double internalH = 0d;

		// Example: stereotypes 0 and label 12 give 12 + 8 + 8 + 15 = 43, which is then raised to
		// the minimum height or to the padded children block if either is taller.
		internalH = getStereotypesHeight()+labelHeight;	// 名前＋Stereotype
		internalH += NAME_TOP_OFFSET + NAME_BOTTOM_OFFSET;
		internalH += HEIGHT_OFFSET;	// 余白

		internalH = Math.max(internalH, getMinHeight());
		internalH = Math.max(internalH, getInternalBodyBlockRect().getHeight());
		internalH = Math.max(internalH, getMinHeight());

		return	internalH;
	}

	/**
	 * @return double 初期幅
	 */
	public double getDefaultWidth() {
		// 幅＝名前またはSTEREOTYPE文字列の幅に余白を加えたもの、ただし内部要素の幅以上
		if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon() == true) {
			// With a valid custom icon the width is the icon's width alone.
			return	getCustomIconWidth();
		}

		final double AROUND_HEIGHT_OFFSET = 10d;

		double internalW = 0d;

		// The text width gets 20, is raised to the minimum, then gets another 20. Example: label
		// 60 and minimum 40 give 80, then 80, then 100, before the comparison with the children
		// block.
		internalW = Math.max(getStereotypesWidth(), TextMetrics.stringWidth(getFont(), getLabel()));
		internalW += AROUND_HEIGHT_OFFSET + AROUND_HEIGHT_OFFSET;

		internalW = Math.max(internalW, getMinWidth());
		internalW += AROUND_HEIGHT_OFFSET + AROUND_HEIGHT_OFFSET;
		internalW = Math.max(internalW, getInternalBodyBlockRect().getWidth());
		internalW = Math.max(internalW, getMinWidth());

		return	internalW;
	}

	public Object clone(){
		return super.clone();
	}

	/**
	 * defaultReadObject fills only this class's private subElements; its contents are copied into
	 * the superclass list and the private one is emptied.
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {

		//	初期値の設定
		pathVisibility =  0;

		//	自クラスのフィールドに読み込まれたサブ要素を親クラスへ移す。
		in.defaultReadObject();
		if (subElements.isEmpty() == false) {
			super.subElements =
				ColorParser.copyList(this.subElements);
			this.subElements.clear();
		}
	}

	// Legal parents
	public boolean isLegalParent(IJomtPresentation parent) {
		// No presentation is accepted as a parent of a node.
		return false;
	}

	/**
	 * subElementも削除する。
	 */
	public void remove() {

		// Children are removed through an array copy, and before the node itself is removed.
		Object[] ar = getAllSubElements().toArray();
		for(int i = 0; i < ar.length; i++) {
			((IJomtPresentation)ar[i]).remove();
		}

		super.remove();
	}

	/**
	 * プレゼンテーションの情報の把握のため
	 * @return プレゼンテーション情報
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("[Node,");
		sb.append(super.toString());
		sb.append("]");
		return sb.toString();
	}

	/**
	 * プレゼンテーションを検証する。
	 * @param modelDoc 検証を行うドキュメントオブジェクト
	 */
	public void validate(ModelDocument modelDoc) {
		// Checks the diagram link, then the children, then the superclass's own checks.
		validateDiagram(modelDoc);			// diagram
		validateSubElements(modelDoc);		// subElement

		super.validate(modelDoc);			// other
	}

	/**
	 * １対多（非包含）のモデル部を検証する。
	 * @param modelDoc 検証を行うドキュメントオブジェクト
	 */
	private void validateDiagram(ModelDocument modelDoc) {
		UDiagram diagram = getDiagram();
		if (diagram == null) {
			return;
		}
		// 関連先の整合性
		if (modelDoc.containsEntity((StateEditable)diagram) == false) {
			entityErrorMsg(this, "diagram");
		}
		// 関連先のInverseの整合性
		if (diagram.getPresentations().contains(this) == false) {
			inverseErrorMsg(this, "diagram");
		}
	}

	/**
	 * １対多（包含）のモデル部を検証する。
	 * @param modelDoc 検証を行うドキュメントオブジェクト
	 */
	private void validateSubElements(ModelDocument modelDoc) {
		List subElements = getAllSubElements();
		IJomtPresentation subElement;
		for (Iterator i = subElements.iterator(); i.hasNext(); ) {
			subElement = (IJomtPresentation)i.next();
			// 関連先の整合性
			if (modelDoc.containsEntity(subElement) == false) {
				entityErrorMsg(this, "subElement");
			}
			// 関連先のInverseの整合性
			if (subElement.getContainer() != this) {
				inverseErrorMsg(this, "subElement");
			}
		}
	}
}
