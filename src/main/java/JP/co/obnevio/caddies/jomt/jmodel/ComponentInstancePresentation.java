/*
 * Keeps the diagram presentation of a UML component instance, a box that can hold child
 * presentations and grows to enclose them. Children are kept in the public subElements list.
 * resize, the getResize* methods and the min/max resize limits all start from
 * getInternalBodyBlockRect, which pads the children's bounding box by 15 points on each side. The
 * default size comes from the label text and that enclosing box, and the maximum resize limits
 * come from the container. Moving, depth changes and removal are passed down to each child, and
 * validate checks that each child points back to this presentation as its container.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import javax.swing.undo.StateEditable;

import unnamed.AppContext;
import unnamed.BoxFigure;
import unnamed.ColorParser;
import unnamed.LanguageAliasUtil;
import unnamed.ModelDocument;
import unnamed.ResourceManager;
import unnamed.TextMetrics;

/**
 * コンポーネントインスタンスのプレゼンテーションクラス。
 */
public class ComponentInstancePresentation extends InstancePresentation
	implements IComponentInstancePresentation {

    /**
     * シリアルバージョンUID。
     */
    public static final long serialVersionUID = -8653720074283378748L;

    /**
     * 名前部の上の空白部分。
     */
    public static final double NAME_TOP_OFFSET = 8.0;

    /**
     * 名前部の下の空白部分。
     */
    public static final double NAME_BOTTOM_OFFSET = 8.0;

    /**
     * 境界線と名前部との間隔。
     */
    public static final double NAME_BB_OFFSET = 4.0;

    /**
     * 境界線と名前部との間隔。
     */
    public static final double NAME_BT_OFFSET = 4.0;

    /**
     * 名前部分とコンポーネント印の境界線との間隔。
     */
    public static final double LINE_OFFSET = 0.0;

    /**
     * ステレオタイプ表記と名前部との間隔。
     */
    public static final double STEREO_OFFSET = 0.0;

    /**
     * コンポーネントマークとアイコン右端との間隔。
     */
    public static final double MARK_OFFSET = 21.0;

    /**
     * 子要素の一番上／下の点と内包長方形の上・下辺との間隔。
     */
    public static final double INTERNAL_BLOCK_VERTICAL_OFFSET = 15.0;

    /**
     * 子要素の一番左／右の点と内包長方形の左・右辺との間隔。
     */
    public static final double INTERNAL_BLOCK_HORIZON_OFFSET = 15.0;

    /**
     * コンストラクタ。
     */
    public ComponentInstancePresentation() {
        super();
        // Starts with an empty list so that add, remove, resize and the bounding-box code can use
        // subElements without a null check.
        subElements = new ArrayList(0);
    }

    /**
     * 引数のUMLモデル要素がこのクラスのプレゼンテーションに関連付け可能ならtrueを返す。
     *
     * @param modelElement 引数のUMLモデル要素
     * @return 引数のUMLモデル要素がこのクラスのプレゼンテーションに関連付け可能ならtrue
     */
    public boolean isValidModel(UModelElement modelElement) {
        // Only UComponentInstance models are accepted, so the later casts of getModel() in
        // getLabel and getClient rely on this check.
        return modelElement instanceof UComponentInstance;
    }

    /**
     * ラベル（インスタンス名＋クラス名）を返す。
     *
     * @return ラベル（インスタンス名＋クラス名）
     */
    public String getLabel() {
        // The label is built from two optional parts. For example, with name "c1" and a first
        // classifier named Comp it reads "c1 : Comp", and with the name hidden it reads " : Comp".
        String label = "";
        
        if (getInstanceNameVisibility()) {
            label = getName();
        }
        
        if (getInstanceTypeVisibility()) {
            // Each early return below keeps whatever name part was already built, so a missing
            // model, an empty classifier list or a first classifier that is not a UComponent drops
            // only the type part.
            UComponentInstance compoInstance = (UComponentInstance)getModel();
            if (null == compoInstance) {
                return label;
            }
            List classifiers = compoInstance.getAllClassifiers();
            if (null == classifiers ||
                classifiers.size() == 0) {
                return label;
            }
            Object classifier = classifiers.get(0);
            if (null == classifier ||
                !(classifier instanceof UComponent)) {
                return label;
            }
            
            // Only the first classifier is shown, even when the instance has several.
            label += " : "
                     + LanguageAliasUtil.formatName(compoInstance.getAllClassifiers().get(0));
        }
        
        return label;
    }
    
    /**
     * DBテスト用ラベルを返す。
     *
     * @return DBテスト用ラベル
     */
    public String getLabelForDBTest() {
        return label;
    }

    /**
     * 名前部分の幅を返す。
     *
     * @return 名前部分の幅
     */
    public double getNameWidth() {
        // Measures the full label with the current font, so it changes when the name, the type or
        // their visibility changes.
        return TextMetrics.getStringWidth(getFont(), getLabel());
    }

    /**
     * 最小の幅を返す。
     *
     * @return 最小の幅
     */
    public double getMinWidth() {
        // This fixed floor is applied by getDefaultWidth, so the box is never narrower than 80
        // points.
        return 80.0;
    }

    /**
     * 最小の高さを返す。
     *
     * @return 最小の高さ
     */
    public double getMinHeight() {
        // This fixed floor is applied by getDefaultHeight, so the box is never shorter than 45
        // points.
        return 45.0;
    }

    /**
     * ステートを復元する。
     *
     * @param state ステートの入ったマップオブジェクト
     */
    public void restoreState(Hashtable state) {
        // Marks this presentation as changed before its fields are replaced, so a later
        // notifyObservers reports the restored state.
        setChanged();
        List map = null;

        // サブエレメント
        map = (List)state.get("subElements");
        // When the state has no "subElements" entry, the current children are kept as they are.
        if (map != null) {
            // 保存されたリストをコピーして保持する
            subElements = ColorParser.copyList(map);
        }
        
        // The superclass restores its own fields after the children are set.
        super.restoreState(state);
    }

    /**
     * ステートを保存する。
     *
     * @param state ステートの入れるためのマップオブジェクト
     */
    public void storeState(Hashtable state) {
        // リストのコピーを保存する
        if (subElements != null) {
            // The key is left out when subElements is null, and restoreState then keeps the
            // existing list.
            state.put("subElements", ColorParser.copyList(subElements));
        }
        super.storeState(state);
    }

    /**
     * オブザーバーを更新する。
     *
     * @param o オブザーバー
     * @param arg 引数
     */
    public void update(Observable o, Object arg) {
        // Invalid presentations ignore updates. The argument passed to the superclass is always
        // null, so it never sees the incoming value.
        if (isValid()) {
            super.update(o, null);
            notifyObservers(null);
        }
    }

    /**
     * サブエレメントのリストを取得する。
     *
     * @return サブエレメントのリスト
     */
    public List getAllSubElements() {
        // Returns the live list rather than a copy, so callers that change it bypass the
        // setChanged call in the add and remove methods.
        return subElements;
    }

    /**
     * サブエレメントを追加する。
     *
     * @param presentation 追加するプレゼンテーション
     */
    public void addSubElement(IJomtPresentation presentation) {
        setChanged();
        // Duplicates are not checked, so adding the same presentation twice lists it twice.
        subElements.add(presentation);
    }

    /**
     * サブエレメントを削除する。
     *
     * @param presentation 削除するプレゼンテーション
     */
    public void removeSubElement(IJomtPresentation presentation) {
        setChanged();
        // Removes only the first matching entry and does nothing if the presentation is absent.
        subElements.remove(presentation);
    }

    /**
     * サブエレメントのリストをクリアする。
     */
    public void removeAllSubElements() {
        setChanged();
        subElements.clear();
    }

    /**
     * 引数のリストに全てのサブ要素（子孫を含む）を追加して返す。
     *
     * @param ids リスト
     * @return リスト
     */
    public List getAllSubSubElements(List ids) {
        // All direct children are added first, and then each child's descendants are appended in
        // list order. The same list is changed in place and also returned.
        ids.addAll(subElements);
        java.util.Iterator values = subElements.iterator();
        while (values.hasNext()) {
            IJomtPresentation pre = (IJomtPresentation)values.next();
            // Only classifier, instance and component presentations are searched further. Any
            // other child adds only itself.
            if (pre instanceof IClassifierPresentation) {
                ids = ((IClassifierPresentation)pre).getAllSubSubElements(ids);
            } else if (pre instanceof IInstancePresentation) {
                ids = ((IInstancePresentation)pre).getAllSubSubElements(ids);
            } else if (pre instanceof IComponentPresentation) {
                ids = ((IComponentPresentation)pre).getAllSubSubElements(ids);
            }
        }
        return ids;
    }

    /**
     * プレゼンテーションをリサイズする。
     */
    public void resize() {
        // Lets callers turn off automatic resizing, for example while they position several
        // elements.
        if (suppressResize) {
            return;
        }
        // 自身がモデルを持つ場合のみリサイズ
        if (getModel() == null) {
            // Presentations with no model are never resized.
            return;
        }

        // サブ要素と自身を包む領域
        BoxFigure internalRect = getResizeRect();

        // Applies both the size and the location of the enclosing rectangle, since children left
        // of or above this box shift its top-left corner.
        setSize(internalRect.getWidth(), internalRect.getHeight());
        setLocation(new Pnt2d(internalRect.getX(), internalRect.getY()));
        //自分のコンテナが居れば更新する。
        resizeContainer();
    }

    /**
     * リサイズ時の幅を取得する。
     *
     * @return リサイズ時の幅
     */
    public double getResizeWidth() {
        // The whole enclosing rectangle is recomputed on each call, and no size is changed.
        BoxFigure bounds = getResizeRect();
        return bounds.getWidth();
    }

    /**
     * リサイズ時の高さを取得する。
     *
     * @return リサイズ時の高さ
     */
    public double getResizeHeight() {
        BoxFigure bounds = getResizeRect();
        return bounds.getHeight();
    }

    /**
     * リサイズの領域を取得する。
     *
     * @return リサイズの領域
     */
    public BoxFigure getResizeRect() {
        // サブ要素を包む領域を取得する。
        BoxFigure internalRect = getInternalBodyBlockRect();
        //この自分のプレゼンテーションのサイズを含めて、領域を拡張。

        Pnt2d p = getLocation();
        
        // A zero width is taken as the no-children case, where getInternalBodyBlockRect returns a
        // new BoxFigure without setting its bounds. The box then stays in place with at least its
        // default size.
        if (internalRect.getWidth() == 0) {
            //中で1つもない場合は、自分のサイズを保証する。
            double w = Math.max(getDefaultWidth(), getWidth());
            double h = Math.max(getDefaultHeight(), getHeight());
            
            internalRect.setBounds(p.x, p.y, w, h);
            return internalRect;
        }
        //さらに、自分のサイズを含める。
        double internalX = Math.min(p.x, internalRect.getX());
        double internalY = Math.min(p.y, internalRect.getY());

        double internalRight = Math.max(p.x + getWidth(), internalRect.getX() +
                internalRect.getWidth());
        double internalBottom = Math.max(p.y + getHeight(),
                internalRect.getY() + internalRect.getHeight());

        double w = internalRight - internalX;
        double h = internalBottom - internalY;

        // The default size depends on the label and on the child box, so it can be larger than the
        // union computed above.
        double w2 = Math.max(w, getDefaultWidth());
        double h2 = Math.max(h, getDefaultHeight());

        internalRect.setBounds(internalX, internalY, w2, h2);
        return internalRect;
    }

    /**
     * 内包されるブロック図形を取得する。
     *
     * @return ブロック図形
     */
    public BoxFigure getInternalBodyBlockRect() {
        // A new figure is made on each call, so callers may change the result freely.
        BoxFigure internalRect = new BoxFigure();
        //サブ要素たちを包含する四角を作る。
        //子要素の一番左／右の点と内包長方形の左・右辺との間隔はINTERNAL_BLOCK_HORIZON_OFFSET点
        //子要素の一番上／下の点と内包長方形の上・下辺との間隔はINTERNAL_BLOCK_VERTICAL_OFFSET点
        //サブ要素が居ない場合は、Internalは何もない。
        if (subElements.size() == 0) {
            // An empty list returns the figure with no bounds set, and getResizeRect detects this
            // case by its zero width.
            return internalRect;
        }

        //要素が在るときはそれらを包含する四角をつくる。
        double[] edges = new double[] {
            Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
            Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
        };
        for (int i = 0; i < subElements.size(); i++) {
            // Every child is cast to IRectPresentation, so a child without a rectangle would throw
            // here.
            final IRectPresentation subElement = (IRectPresentation)
                subElements.get(i);
            edges = getCorner(subElement, edges);
        }
        double internalX = edges[0];
        double internalY = edges[1];
        double internalRight = edges[2];
        double internalBottom = edges[3];

        //さらにオフセットを含める。
        double offsetX = internalX - INTERNAL_BLOCK_HORIZON_OFFSET;
        double offsetY = internalY - INTERNAL_BLOCK_VERTICAL_OFFSET;
        double offsetW = internalRight + INTERNAL_BLOCK_HORIZON_OFFSET -
                offsetX;
        double offsetH = internalBottom + INTERNAL_BLOCK_VERTICAL_OFFSET -
                offsetY;
        internalRect.setBounds(offsetX, offsetY, offsetW, offsetH);
        return internalRect;
    }

    /**
     * 引数のプレゼンテーションを含むように領域の端（左、上、右、下）を広げる。
     *
     * @param rp IRectPresentation
     * @param edges 現在の領域の端（更新対象）
     * @return 包囲する新たな領域の端
     */
    private double[] getCorner(IRectPresentation rp, double[] edges) {
        // The array passed in is changed in place and also returned. Each edge only ever moves
        // outward to take in the child's bounds.
        Pnt2d p = rp.getLocation();
        double internalX = edges[0];
        double internalY = edges[1];
        double internalRight = edges[2];
        double internalBottom = edges[3];

        if (p.x < internalX) {
            edges[0] = p.x;
        }
        if (p.x + rp.getWidth() > internalRight) {
            edges[2] = p.x + rp.getWidth();
        }
        if (p.y < internalY) {
            edges[1] = p.y;
        }
        if (p.y + rp.getHeight() > internalBottom) {
            edges[3] = p.y + rp.getHeight();
        }
        return edges;
    }

    /**
     * リサイズ時に右方向に広げられる最大の幅を返す。
     *
     * @return 幅
     */
    public double getMaxResizeRightWidth() {
        // With no container there is no limit, shown by Double.MAX_VALUE.
        double retw = Double.MAX_VALUE;
        if (container == null) {
            return retw;
        }
        double x,w,cx;
        cx = 0L;
        x = 0L;
        w = 0L;
        // Inside a subsystem the limit is taken from the block of the group that this presentation
        // belongs to: the specification elements if it is among them, otherwise the realization
        // elements.
        if (container instanceof ISubsystemPresentation) {
            Rectangle2d r = null;
            ISubsystemPresentation csp = (ISubsystemPresentation)
                container;
            List glistChildrenAndRealizingThis = null;
            glistChildrenAndRealizingThis = csp.getAllSpecificationElements();
            
            if (glistChildrenAndRealizingThis.contains(this)) {
                r = csp.getInternalBlockRect(glistChildrenAndRealizingThis);
            } else {
                List realizingElements = csp.getAllRealizationElements();
                r = csp.getInternalBlockRect(realizingElements);
            }
            x = r.getX();
            w = r.getWidth();
        } else {
            x = container.getMinX();
            w = container.getWidth();
        }
        // The limit is the container's right edge minus this box's left edge minus the 15-point
        // padding. For example, a container at x 0 with width 300 and this box at x 80 gives
        // 300-80-15=205.
        retw = x + w;
        //最大でも親の右端までとする。
        retw -= getMinX();
        retw -= INTERNAL_BLOCK_HORIZON_OFFSET;
        return retw;
    }

    /**
     * リサイズ時に下方向に広げられる最大の高さを返す。
     *
     * @return 高さ
     */
    public double getMaxResizeDownHeight() {
        double reth = Double.MAX_VALUE;
        if (container == null) {
            return reth;
        }
        double y;
        // Unlike the other three limits, this one has no subsystem case and always uses the
        // container's own location and height.
        y = container.getLocation().getY() + container.getHeight();
        //最大でも親の下端までとする。
        y -= getLocation().getY();
        y -= INTERNAL_BLOCK_VERTICAL_OFFSET;
        return y;
    }

    /**
     * リサイズ時に左方向に広げられる最大の幅を返す。
     *
     * @return 幅
     */
    public double getMaxResizeLeftWidth() {
        double retw = Double.MAX_VALUE;
        if (container == null) {
            return retw;
        }
        double x,cx;
        double w;
        cx = 0L;
        x = 0L;
        w = 0L;
        // Uses the same subsystem group choice as getMaxResizeRightWidth, but only the block's
        // left edge is needed.
        if (container instanceof ISubsystemPresentation) {
            Rectangle2d r = null;
            ISubsystemPresentation csp = (ISubsystemPresentation)
                container;
            List glistChildrenAndRealizingThis = null;
            glistChildrenAndRealizingThis = csp.getAllSpecificationElements();
            
            if (glistChildrenAndRealizingThis.contains(this)) {
                r = csp.getInternalBlockRect(glistChildrenAndRealizingThis);
            } else {
                List realizingElements = csp.getAllRealizationElements();
                r = csp.getInternalBlockRect(realizingElements);
            }
            x = r.getX();
        } else {
            x = container.getMinX();
        }
        //最大でも親の左端までとする。
        w = getMinX() + getWidth() - x;
        w -= INTERNAL_BLOCK_HORIZON_OFFSET;
        retw = w;
        return retw;
    }

    /**
     * リサイズ時に上方向に広げられる最大の高さを返す。
     * 親の上端からINTERNAL_BLOCK_VERTICAL_OFFSET点空けたところまで。
     *
     * @return 高さ
     */
    public double getMaxResizeUpHeight() {
        double reth = Double.MAX_VALUE;
        if (container == null) {
            return reth;
        }
        double y,cy;
        double h;
        cy = 0L;
        y = 0L;
        h = 0L;
        // Uses the same subsystem group choice, taking only the block's top edge.
        if (container instanceof ISubsystemPresentation) {
            Rectangle2d r = null;
            ISubsystemPresentation csp = (ISubsystemPresentation)
                container;
            List glistChildrenAndRealizingThis = null;
            glistChildrenAndRealizingThis = csp.getAllSpecificationElements();
            
            if (glistChildrenAndRealizingThis.contains(this)) {
                r = csp.getInternalBlockRect(glistChildrenAndRealizingThis);
            } else {
                List realizingElements = csp.getAllRealizationElements();
                r = csp.getInternalBlockRect(realizingElements);
            }
            y = r.getY();
        } else {
            y = container.getMinY();
        }
        //最大でも親の上端までとする。
        h = getMinY() + getHeight() - y;
        h -= INTERNAL_BLOCK_VERTICAL_OFFSET;
        reth = h;
        return reth;
    }

    /**
     * リサイズ時に左方向で縮められる最小の幅を返す。
     * サブ要素がある場合はそれを包む領域より小さくしない。
     *
     * @return 幅
     */
    public double getMinResizeLeftWidth() {
        double retw = 0L;

        // With children, the right edge stays fixed and the box may not pass the padded child
        // box's left side. For example, a box at x 80 with width 100 and a child box at x 85 give
        // 95, raised to the default width if that is larger.
        if (!subElements.isEmpty()) {
            BoxFigure internalWH = getInternalBodyBlockRect();
            double cx = getLocation().x + getWidth() - internalWH.getX();
            retw = Math.max(getDefaultWidth(), cx);
        } else {
            retw = getDefaultWidth();
        }
        return retw;
    }

    /**
     * リサイズ時に上方向で縮められる最小の高さを返す。
     *
     * @return 高さ
     */
    public double getMinResizeUpHeight() {
        double reth = 0L;

        // With children, the bottom edge stays fixed and the box may not pass the padded child
        // box's top.
        if (!subElements.isEmpty()) {
            BoxFigure internalWH = getInternalBodyBlockRect();
            double h = getLocation().y + getHeight() - internalWH.getY();
            reth = Math.max(getDefaultHeight(), h);
        } else {
            reth = getDefaultHeight();
        }
        return reth;
    }

    /**
     * リサイズ時に右方向で縮められる最小の幅を返す。
     *
     * @return 幅
     */
    public double getMinResizeRightWidth() {
        double retw = 0L;
        
        // With children, the left edge stays fixed and the box must still reach the padded child
        // box's right side.
        if (!subElements.isEmpty()) {
            BoxFigure internalWH = getInternalBodyBlockRect();
            double cx = internalWH.getX() + internalWH.getWidth() -
                    getLocation().x;
            retw = Math.max(getDefaultWidth(), cx);
        } else {
            retw = getDefaultWidth();
        }
        return retw;
    }

    /**
     * リサイズ時に下方向で縮められる最小の高さを返す。
     *
     * @return 高さ
     */
    public double getMinResizeDownHeight() {
        double reth = 0L;
        // With children, the top edge stays fixed and the box must still reach the padded child
        // box's bottom.
        if (!subElements.isEmpty()) {
            BoxFigure internalWH = getInternalBodyBlockRect();
            double cy = internalWH.getY() + internalWH.getHeight() -
                    getLocation().y;
            reth = Math.max(getDefaultHeight(), cy);
        } else {
            reth = getDefaultHeight();
        }
        return reth;
    }

    /**
     * 描画の深さを設定し、関係する線や注釈線、サブ要素の深さも合わせて設定する。
     *
     * @param newDepth 新しい描画の深さ
     */
    public void setDepth(int newDepth) {
        // this
        super.setDepth(newDepth);
        // 自分に関係するリレーション線と注釈線の深さを設定する
        notifyObservers(null);
        // This presentation's lines are updated after its own depth is set, because
        // setRelationsDepth reads that depth back from the presentation.
        setRelationsDepth(this);
        setNoteAnchorDepth(this);

        // サブエレメント
        if (!subElements.isEmpty()) {
            // Walks an array snapshot, so the loop is not affected if depth changes alter the
            // list.
            Object[] obj = subElements.toArray();
            for (int i = 0; i < obj.length; i++) {
                IJomtPresentation jp = (IJomtPresentation)
                    obj[i];
                // 自分の深さより1小さくする
                jp.setDepth(getDepth() - 1);

                // コンポーネントインスタンスの線と注釈線はここでは設定しない
                if (jp instanceof IComponentInstancePresentation) {
                    // A nested component instance has already updated its own lines and note
                    // anchors, because its setDepth call above runs this same method.
                    continue;
                }
                jp.notifyObservers(null);
                // リンク線
                setRelationsDepth(jp);
                // 注釈線
                setNoteAnchorDepth(jp);
            }
        }

    }

    /**
     * 引数のプレゼンテーションを対象とする注釈線の深さを、そのプレゼンテーションの深さに合わせる。
     *
     * @param jp 注釈線の対象となるプレゼンテーション
     */
    private void setNoteAnchorDepth(IJomtPresentation jp) {
        // The note anchors searched are always found through this presentation's own model
        // residents, even when jp is a child. A missing model means nothing is updated.
        UModelElement imodel = getModel();
        if (null == imodel) {
            return;
        }
        List respondents = getClient(imodel);
        java.util.Iterator iterResp = respondents.iterator();

        int motherDepth = jp.getDepth();
        while (iterResp.hasNext()) {
            Object elem = iterResp.next();

            // 注釈線の場合
            if (elem instanceof INoteAnchorPresentation) {
                INoteAnchorPresentation pre
                    = (INoteAnchorPresentation)
                        elem;
                // 対象が引数のプレゼンテーションであれば
                if ((pre.getTargetPresentation() != null) &&
                    (pre.getTargetPresentation() == jp)) {
                    pre.setDepth(motherDepth);
                    pre.notifyObservers(null);
                }
            }
        }
    }

    /**
     * 常駐要素のプレゼンテーションに接続しているクライアントを得る。
     *
     * @param uml コンポーネントインスタンスモデル
     * @return クライアント
     */
    private List getClient(UModelElement uml) {
        // 常駐要素のプレゼンテーションを集める。
        List residentlist = ((UComponentInstance)
            uml).getAllResidents();
        // Gathers the presentations of every resident, then the clients of all those
        // presentations. The uml argument must be a UComponentInstance or the cast fails.
        List respondentlist = new ArrayList();
        for (int i = 0; i < residentlist.size(); i++) {
            respondentlist.addAll(((UModelElement)
                residentlist.get(i)).getPresentations());
        }

        List el = new ArrayList();
        for (int i = 0; i < respondentlist.size(); i++) {
            IJomtPresentation jp = (IJomtPresentation)
                respondentlist.get(i);
            el.addAll(jp.getClients());
        }
        return el;
    }


    /**
     * 引数のプレゼンテーションに接続している線の深さを設定する。
     *
     * @param jp 関係の深さを設定する線
     */
    public void setRelationsDepth(IJomtPresentation jp) {
        // Any line attached to jp is lowered to jp's depth when it is deeper, but it is never
        // raised.
        final int myselfDepth = jp.getDepth();

        // 接続しているクライアント
        List el = jp.getClients();

        setIncomingsAndOutgoingsDepth(myselfDepth, el);

    }

    /**
     * 線のDepthを設定する。
     *
     * @param selfDepth 自分の深さ
     * @param el 線が置かれているリスト
     */
    public void setIncomingsAndOutgoingsDepth(final int selfDepth, final List el) {
        // リレーションがつながっているプレゼンテーションのリスト
        if (!el.isEmpty()) {
            Object[] obj = el.toArray();
            for (int j = 0; j < obj.length; j++) {
                // Entries that are not IJomtPresentation are skipped. For example, a line at depth
                // 5 with selfDepth 3 becomes 3, while a line at depth 2 stays at 2.
                if (obj[j] instanceof IJomtPresentation) {
                    IJomtPresentation ipre = (IJomtPresentation)
                        obj[j];
                    int newdepth = Math.min(ipre.getDepth(), selfDepth);
                    ipre.setDepth(newdepth);
                    ipre.notifyObservers(null);
                }
            }
        }
    }

    /**
     * 自身とサブ要素を移動する。
     *
     * @param offset 移動量
     */
    public void move(Vec2d offset) {
        // The location point is shifted in place, and each child is moved by the same offset
        // through its own move method, so nested children move as well.
        setChanged();
        location.add(offset);
        java.util.Iterator values = subElements.iterator();
        while (values.hasNext()) {
            IJomtPresentation subpres = (IJomtPresentation)values.next();
            subpres.move(offset);
        }
    }

    /**
     * 高さを得る。
     *
     * @return 高さ
     */
    public double getDefaultHeight() {
        // The height is the largest of three values: the text stack, the fixed 45-point minimum
        // and the padded child box height.
        double rectHH = getInternalBodyBlockRect().getHeight();

        double minH = getMinHeight();
        rectHH = Math.max(rectHH, minH);

        double h = 0.0D;
        // Example: with no stereotypes and a label 12 points high, the text stack is
        // 8+0+0+12+8=28, so the 45-point minimum wins unless the children need more.
        h += NAME_TOP_OFFSET;
        h += getStereotypesHeight(); //ステレオタイプ文字です。
        h += STEREO_OFFSET;
        h += TextMetrics.getStringHeight(getFont(), getLabel());
        h += NAME_BOTTOM_OFFSET;

        double equalH = Math.max(h, getMinHeight());
        equalH = Math.max(equalH, rectHH);
        equalH = Math.max(equalH, minH);
        return equalH;
    }

    /**
     * 幅を得る。
     *
     * @return 幅
     */
    public double getDefaultWidth() {
        // The text part is the wider of the stereotype and the label, with 10 points on each side,
        // and never less than 80.
        double stereotypesWidth = getStereotypesWidth();
        double labelWidth = TextMetrics.getStringWidth(getFont(), getLabel());
        double w = 0.0D;
        w += 10.0;
        w += Math.max(stereotypesWidth, labelWidth);
        w += 10.0;
        w = Math.max(w, getMinWidth());

        double w1 = w;

        // When the edition is not "J" and the UML2 component notation preference is set, the
        // 21-point MARK_OFFSET for the component mark is added.
        if (!ResourceManager.getEdition().equals("J")) {
            if (AppContext.viewPreferences.getBooleanWithDefault("basic.show_component_with_uml2_notation")) {
                // UML2表記ではコンポーネントマークの分の幅を加える。
                w = 0.0D;
                w += 10.0;
                w += Math.max(stereotypesWidth, labelWidth);
                w += MARK_OFFSET;
                w += 10.0;
                w = Math.max(w, getMinWidth());
                // 新しい幅のほうが大きければそっちのほうを使う
                w1 = Math.max(w, w1);
            }
        }

        // Ten points are added on each side of the chosen text width. For example, a 60-point
        // label gives 80, or 101 with the mark, and then 10+101+10=121 before the child-box and
        // minimum floors.
        w = 10.0 + w1 + 10.0;
        w = Math.max(w, getInternalBodyBlockRect().getWidth());
        w = Math.max(w, getMinWidth());

        return w;
    }

    /**
     * クローンする。サブ要素は複製せず、空のリストにする。
     *
     * @return クローンオブジェクト
     */
    public Object clone() {
        // The clone gets its own empty list, so the copy neither shares nor holds the original's
        // children.
        ComponentInstancePresentation obj = (ComponentInstancePresentation)
            super.clone();
        obj.subElements = new ArrayList();
        return obj;
    }

    /**
     * 指定されたオブジェクトからコンポーネントインスタンスプレゼンテーションを復元する。
     *
     * @param in 入力ストリーム
     * @exception IOException 入力と出力の例外
     * @exception ClassNotFoundException クラスのロードができない
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // The list is recreated when the stream holds none, so code that expects a non-null
        // subElements still works after deserialization.
        in.defaultReadObject();
        if (subElements == null) {
            subElements = new ArrayList();
        }
    }

    /**
     * 引数のプレゼンテーションが親として有効ならtrueを返す。
     *
     * @return 親として有効ならtrue
     * @param parent 新しい親
     */
    public boolean isLegalParent(IJomtPresentation parent) {
        // Only component, component instance, node and node instance presentations can contain
        // this one.
        return (
            (parent instanceof IComponentPresentation)
                || (parent instanceof IComponentInstancePresentation)
                || (parent instanceof INodePresentation)
                || (parent instanceof INodeInstancePresentation));
    }

    /**
     * プレゼンテーションを削除する。
     */
    public void remove() {
        // Takes an array snapshot first, so the loop is not affected if a child's removal changes
        // this list. Children are removed before this presentation.
        Object[] obj = getAllSubElements().toArray();
        // サブ要素
        for (int i = 0; i < obj.length; i++) {
            final IJomtPresentation sub = (IJomtPresentation)obj[i];
            sub.remove();
        }

        // 自分
        super.remove();
    }

    /**
     * 文字列にして返す。
     *
     * @return 文字列
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Wraps the superclass text, for example "[ComponentInstance,...]".
        buf.append("[ComponentInstance,");
        buf.append(super.toString());
        buf.append("]");

        return buf.toString();
    }

    /*
     * 整合性チェック.
     *
     * @param doc ドキュメント
     */
    public void validate(ModelDocument doc) {
        // The diagram and child checks run before the superclass checks, and each failure is
        // reported through the error-message helpers rather than thrown.
        validateDiagram(doc);
        validateSubElements(doc);
        super.validate(doc);
    }

    /**
     * Diagramの整合性をチェックする。
     * @param doc ドキュメント
     */
    private void validateDiagram(ModelDocument doc) {
        UDiagram diagram = getDiagram();
        // Presentations that are not on a diagram are not checked for diagram consistency.
        if (diagram == null) {
            return;
        }
        // diagram
        if (!doc.containsEntity((StateEditable) diagram)) {
            entityErrorMsg(this, "diagram");
        }
        if (!diagram.getPresentations().contains(this)) {
            inverseErrorMsg(this, "diagram");
        }
    }

    /**
     * サブ要素の整合性をチェックする。
     * @param doc ドキュメント
     */
    private void validateSubElements(ModelDocument doc) {
        // subElements
        Iterator i = getAllSubElements().iterator();
        while (i.hasNext()) {
            IJomtPresentation sub = (IJomtPresentation)i.next();
            // Every child must be in the document and must name this presentation as its
            // container. A child can fail both checks and raise both messages.
            if (!doc.containsEntity(sub)) {
                entityErrorMsg(this, "subElement");
            }
            if (sub.getContainer() != this) {
                inverseErrorMsg(this, "subElement");
            }
        }
    }

    /**
     * 引数のスタイルキーがこのクラスのプレゼンテーションでサポートされている場合trueを返す。
     *
     * @param key チェックするスタイルキー
     * @return サポートしている場合は<code>true</code>、サポートしていなければ<code>false</code>
     */
    public boolean isSupportedStyleKey(String key) {
        // Only the fill colour and the font can be styled, and any other key, such as a line
        // colour, gives false.
        if (key.equals("fill.color")
             || key.equals("font")) {

            return true;
        }
        return false;
    }

    /**
     * コンポーネントインスタンスのサブ要素のリスト。
     */
    public List subElements;

}
