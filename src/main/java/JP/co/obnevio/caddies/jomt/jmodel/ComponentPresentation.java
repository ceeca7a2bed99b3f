/*
 * Presents a UComponent model element as a box on a diagram and keeps that box large enough to
 * enclose its child shapes. resize and getResizeRect merge the shape's own bounds with the padded
 * bounding box of the children, which getInternalBodyBlockRect builds through getCorner. The
 * getMax… and getMinResize… methods bound edge drags by the container and by the enclosed
 * children. setDepth pushes depth down to children, relations and note anchors, and move drags
 * children, ports and connectors along by the same vector. readObject moves deserialized children
 * into the superclass list, and validate checks that diagram and child links point back at this
 * shape.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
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
 * ComponentPresentationクラス。
 */
public class ComponentPresentation
        extends ClassifierPresentation
        implements IComponentPresentation {

    /**
     * コンストラクタ。
     */
    public ComponentPresentation() {
    }

    /**
     * validなModel要素か検査する。
     * @param modelElement UModelElement
     * @return boolean
     */
    public boolean isValidModel(UModelElement modelElement) {

        // Short-circuit means the superclass check runs only for UComponent instances; any other
        // element, null included, gives false.
        if (modelElement instanceof UComponent && super.isValidModel(modelElement)) {
            return true;
        }
        return false;
    }

    /**
     * ラベル文字列を返す。
     * @return String
     */
    public String getLabel() {
        // When the name is hidden the label stays empty, so getNameWidth and the default sizes
        // measure an empty string.
        String label = "";
        if (getNameVisibility()) {
            label = LanguageAliasUtil.formatName(getModel());
        }
        return label;
    }

    /**
     * 図形を構成する文字列のうち、名前に相当するものが表示状態ならtrue。
     * @return boolean
     */
    public boolean getNameVisibility() {
        return super.isNameVisibility();
    }

    /**
     * 名前の表示状態を設定し、図形をリサイズする。
     * @param visibility boolean
     */
    public void setNameVisibility(boolean visibility) {
        // setChanged marks this Observable as changed, which Observable.notifyObservers requires
        // before it delivers anything; resize then refits the box to the label width that has just
        // changed.
        setChanged();
        super.setNameVisibility(visibility);
        resize();
    }

    /**
     * 名前が表示されるのに必要な幅を返す。
     * @return double
     */
    public double getNameWidth() {
        return TextMetrics.getTextWidth(getFont(), getLabel());
    }

    /**
     * 対応するモデル要素の情報の変更を受取るupdateメソッド。
     * @param o Observable
     * @param arg Object
     */
    public void update(Observable o, Object arg) {
        // Only a valid presentation forwards the change, and the argument is replaced by null both
        // upward and to this shape's own observers.
        if (isValid()) {
            super.update(o, null);
            notifyObservers(null);
        }
    }

    /**
     * IComponentPresentationのオブジェクトが持つ全ての子オブジェクトを取得する。
     * @param elements List
     * @return List 子オブジェクトのリスト
     */
    public List getAllSubSubElements(List elements) {
        // The given list is mutated and returned: direct children are added first, then component
        // and instance children recurse into the same list, so it collects every nesting level
        // depth-first.
        elements.addAll(getAllSubElements());
        for (IJomtPresentation subElement : (List<IJomtPresentation>) getAllSubElements()) {
            if (subElement instanceof IComponentPresentation) {
                elements = ((IComponentPresentation) subElement).getAllSubSubElements(
                        elements);
            } else if (subElement instanceof IInstancePresentation) {
                elements = ((IInstancePresentation) subElement).getAllSubSubElements(
                        elements);
            }
        }
        return elements;
    }

    /**
     * リサイズした時の処理。
     * 図形に対して、再サイズ、移動、子要素の図形のリサイズを行う。
     */
    public void resize() {
        // The inherited suppressResize flag lets callers skip resizing, and without a model there
        // is nothing to measure.
        if (suppressResize) {
            return;
        }
        if (getModel() == null) {
            return;
        }
        // The old bounds are taken before setSize and setLocation so adjustPorts gets both the old
        // and the new rectangle and can place ports relative to the change; resizeContainer
        // afterwards lets the enclosing shape refit.
        Rectangle2d rect = this.getBoundsRect();
        BoxFigure resize = this.getResizeRect();
        this.setSize(resize.getWidth(), resize.getHeight());
        this.setLocation(new Pnt2d(resize.getX(), resize.getY()));
        this.adjustPorts(rect, this.getBoundsRect());
        this.resizeContainer();
    }

    /**
     * 再設定後の幅を返す。
     * @return double
     */
    public double getResizeWidth() {
        // Each call rebuilds the whole resize rectangle, including the children bounding box, so
        // these getters cost as much as getResizeRect.
        return getResizeRect().getWidth();
    }

    /**
     * 再設定後の高さを返す。
     * @return double
     */
    public double getResizeHeight() {
        return getResizeRect().getHeight();
    }

    /**
     * resize()メソッドで使うBoxFigureを取得する。
     * @return BoxFigure
     */
    public BoxFigure getResizeRect() {

        // The returned BoxFigure is the fresh one built for the children block and is reused here;
        // a zero width is taken to mean there are no children.
        BoxFigure rect = getInternalBodyBlockRect();

        Pnt2d location = getLocation();
        double x = 0;
        double y = 0;
        double width = 0;
        double height = 0;
        if (rect.getWidth() == 0) {
            // A customized icon with an icon ID snaps to the default size when auto-resize is on
            // and keeps its current size otherwise; every other notation never shrinks below the
            // default size.
            if (getNotationType() == NOTATION_CUSTOMIZED_ICON
                    && getIconID() != null) {
                width = doAutoResize ? getDefaultWidth() : getWidth();
                height = doAutoResize ? getDefaultHeight() : getHeight();
            } else {
                width = Math.max(getDefaultWidth(), getWidth());
                height = Math.max(getDefaultHeight(), getHeight());
            }
            rect.setBounds(location.x, location.y, width, height);
        } else {
            // With children, the result is the union of the shape's current rectangle and the
            // padded block. E.g. location (100,100), size 80x60, block x 90, y 120, w 50, h 70
            // gives x 90, y 100, width max(180,140)-90 = 90, height max(160,190)-100 = 90, then
            // each is raised to the default size if smaller.
            x = Math.min(location.x, rect.getX());
            y = Math.min(location.y, rect.getY());
            width = Math.max(location.x + getWidth(),
                    rect.getX() + rect.getWidth()) - x;
            height = Math.max(location.y + getHeight(),
                    rect.getY() + rect.getHeight()) - y;
            rect.setBounds(x, y, Math.max(width, getDefaultWidth()),
                    Math.max(height, getDefaultHeight()));
        }
        return rect;
    }

    /**
     * 子要素が内包できる四角形領域を取得する。
     * @return 子要素が内包できる四角形領域
     */
    public BoxFigure getInternalBodyBlockRect() {

        // A new BoxFigure is made on every call, so callers such as getResizeRect may change it
        // freely.
        BoxFigure rect = new BoxFigure();

        if (getAllSubElements().isEmpty()) {
            return rect;
        }

        double x;
        double y;
        double right;
        double bottom;
        // The corners are ordered min x, min y, max x, max y and seeded with infinities, so the
        // first child sets all four.
        double[] corner = {Double.POSITIVE_INFINITY,
                Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY,
                Double.NEGATIVE_INFINITY};
        for (Iterator iterator = getAllSubElements().iterator(); iterator.hasNext() ;) {
            // Every sub-element is cast to IRectPresentation; one of another type throws
            // ClassCastException.
            corner = getCorner((IRectPresentation) iterator.next(), corner);
        }
        x = corner[0];
        y = corner[1];
        right = corner[2];
        bottom = corner[3];

        // Pads 15 on each side. E.g. children spanning x 100..200 and y 50..80 give x 85, y 35,
        // width 130, height 60.
        x -= INTERNAL_BLOCK_HORIZON_OFFSET;
        y -= INTERNAL_BLOCK_VERTICAL_OFFSET;
        right += INTERNAL_BLOCK_HORIZON_OFFSET;
        bottom += INTERNAL_BLOCK_VERTICAL_OFFSET;

        rect.setBounds(x, y, right - x, bottom - y);
        return rect;
    }

    /**
     * Widens the corner array in place to include one child's rectangle and returns that same
     * array.
     */
    private double[] getCorner(
            IRectPresentation rectPresentation,
            double[] corner) {

        Pnt2d location = rectPresentation.getLocation();
        double x = corner[0];
        double y = corner[1];
        double right = corner[2];
        double bottom = corner[3];
        if (location.x < x) {
            corner[0] = location.x;
        }
        if (location.x + rectPresentation.getWidth() > right) {
            corner[2] = location.x + rectPresentation.getWidth();
        }
        if (location.y < y) {
            corner[1] = location.y;
        }
        if (location.y + rectPresentation.getHeight() > bottom) {
            corner[3] = location.y + rectPresentation.getHeight();
        }

        return corner;
    }

    /**
     * 図形の右辺をリサイズ可能な幅の最大値を返す。
     * @return double
     */
    public double getMaxResizeRightWidth() {

        // Double.MAX_VALUE means no limit when there is no container.
        double v = Double.MAX_VALUE;
        if (container != null) {
            double x = 0.0;
            // Inside a subsystem the limit is the block of the compartment holding this shape: the
            // specification elements if it is one of them, otherwise the realization elements.
            if (container instanceof ISubsystemPresentation) {
                ISubsystemPresentation ciP = (ISubsystemPresentation) container;
                List specElements = null;
                specElements = ciP.getAllSpecificationElements();
                Rectangle2d rect;
                if (specElements.contains(this)) {
                    rect = ciP.getInternalBlockRect(specElements);
                } else {
                    rect = ciP.getInternalBlockRect(ciP.getAllRealizationElements());
                }
                x = rect.getX() + rect.getWidth();
            } else {
                x = container.getMinX() + container.getWidth();
            }
            // The allowed width runs from this shape's left edge to the limit, less the 15 margin.
            // E.g. limit 400 and minX 250 give 135.
            double right = x - getMinX();
            v = right - INTERNAL_BLOCK_HORIZON_OFFSET;
        }
        return v;
    }

    /**
     * 図形の下辺をリサイズ可能な高さの最大値を返す。
     * @return double
     */
    public double getMaxResizeDownHeight() {

        double v = Double.MAX_VALUE;
        if (container != null) {
            // Unlike the other three limits, this one always uses the container's full bounds,
            // even inside a subsystem.
            double y = container.getLocation().getY();
            double bottom = y + container.getHeight() - getLocation().getY();
            v = bottom - INTERNAL_BLOCK_VERTICAL_OFFSET;
        }
        return v;
    }

    /**
     * 図形の左辺をリサイズ可能な幅の最大値を返す。
     * @return double
     */
    public double getMaxResizeLeftWidth() {

        double v = Double.MAX_VALUE;
        if (container != null) {
            double x = 0.0;
            if (container instanceof ISubsystemPresentation) {
                ISubsystemPresentation ciP = (ISubsystemPresentation) container;
                List specElements = null;
                specElements = ciP.getAllSpecificationElements();
                Rectangle2d rect;
                if (specElements.contains(this)) {
                    rect = ciP.getInternalBlockRect(specElements);
                } else {
                    rect = ciP.getInternalBlockRect(ciP.getAllRealizationElements());
                }
                x = rect.getX();
            } else {
                x = container.getMinX();
            }
            // The right edge stays fixed, so the allowed width runs from the limit to that edge,
            // less the margin. E.g. minX 100, width 80 and limit 40 give 180-40-15 = 125.
            double right = getMinX() + getWidth();
            v = right - x - INTERNAL_BLOCK_HORIZON_OFFSET;
        }
        return v;
    }

    /**
     * 図形の上辺をリサイズ可能な高さの最大値を返す。
     * @return double
     */
    public double getMaxResizeUpHeight() {

        double v = Double.MAX_VALUE;
        if (container != null) {
            double y = 0.0;
            if (container instanceof ISubsystemPresentation) {
                ISubsystemPresentation ciP = (ISubsystemPresentation) container;
                List specElements = null;
                specElements = ciP.getAllSpecificationElements();
                Rectangle2d rect;
                if (specElements.contains(this)) {
                    rect = ciP.getInternalBlockRect(specElements);
                } else {
                    rect = ciP.getInternalBlockRect(ciP.getAllRealizationElements());
                }
                y = rect.getY();
            } else {
                y = container.getMinY();
            }
            // The bottom edge stays fixed, so the allowed height runs from the limit down to it,
            // less the 15 margin.
            double bottom = getMinY() + getHeight();
            v = bottom - y - INTERNAL_BLOCK_VERTICAL_OFFSET;
        }
        return v;
    }

    /**
     * 左辺をドラッグしてリサイズする時の、子要素を包含できる最小の幅を返す。
     * @return リサイズ可能な最小の幅
     */
    public double getMinResizeLeftWidth() {

        // デフォルトのサイズにセット
        double x = getDefaultWidth();
        // A valid custom icon uses a fixed minimum of 20 instead of the default width.
        if (notationType == NOTATION_CUSTOMIZED_ICON
                && isValidCustomIcon()) {
            x = 20.0;
        }

        // With children, dragging the left edge keeps the right edge (location.x + width) fixed,
        // so the width must reach back to the padded block's left edge. E.g. location.x 100, width
        // 120 and block x 90 give 130 if that beats the default.
        double right = 0;
        // 子要素を持っている場合のみデフォルト以外のサイズを計算
        if (!getAllSubElements().isEmpty()) {
            // 全ての子要素が収まる領域を算出
            BoxFigure bf = getInternalBodyBlockRect();
            // 大きな方を取得
            x = Math.max(x, this.getLocation().x + this.getWidth() - bf.getX());
        }
        return x;
    }

    /**
     * 上辺をドラッグしてリサイズする時の、子要素を包含できる最小の高さを返す。
     * @return リサイズ可能な最小の高さ
     */
    public double getMinResizeUpHeight() {

        // デフォルトのサイズにセット
        double y = getDefaultHeight();
        // For a valid custom icon the height minimum comes from the superclass, while the width
        // minimums use the fixed 20.
        if (notationType == NOTATION_CUSTOMIZED_ICON
                && isValidCustomIcon()) {
            y = super.getMinResizeUpHeight();
        }

        // 子要素を持っている場合のみデフォルト以外のサイズを計算
        if (!getAllSubElements().isEmpty()) {
            // 全ての子要素が収まる領域を算出
            BoxFigure bf = getInternalBodyBlockRect();
            // 大きな方を取得
            y = Math.max(y, this.getLocation().y + this.getHeight() - bf.getY());
        }
        return y;
    }

    /**
     * 右辺をドラッグしてリサイズする時の、子要素を包含できる最小の幅を返す。
     * @return リサイズ可能な最小の幅
     */
    public double getMinResizeRightWidth() {

        // デフォルトのサイズにセット
        double width = getDefaultWidth();
        // Dragging the right edge keeps location.x fixed, so with children the width must reach
        // the block's right edge. E.g. location.x 100, block x 90, width 150 give 140.
        if (notationType == NOTATION_CUSTOMIZED_ICON
                && isValidCustomIcon()) {
            width = 20.0;
        }

        // 子要素を持っている場合のみデフォルト以外のサイズを計算
        if (!getAllSubElements().isEmpty()) {
            // 全ての子要素が収まる領域を算出
            BoxFigure bf = getInternalBodyBlockRect();
            // 大きな方を取得
            width = Math.max(width,
                    bf.getX() + bf.getWidth() - this.getLocation().x);
        }
        return width;
    }

    /**
     * 下辺をドラッグしてリサイズする時の、子要素を包含できる最小の高さを返す。
     * @return リサイズ可能な最小の高さ
     */
    public double getMinResizeDownHeight() {

        // デフォルトのサイズにセット
        double height = getDefaultHeight();
        // Same rule as the top edge: a valid custom icon defers to the superclass, and with
        // children the height must reach the block's bottom edge measured from location.y.
        if (notationType == NOTATION_CUSTOMIZED_ICON
                && isValidCustomIcon()) {
            height = super.getMinResizeDownHeight();
        }

        // 子要素を持っている場合のみデフォルト以外のサイズを計算
        if (!getAllSubElements().isEmpty()) {
            // 全ての子要素が収まる領域を算出
            BoxFigure bf = getInternalBodyBlockRect();
            // 大きな方を取得
            height = Math.max(height,
                    bf.getY() + bf.getHeight() - this.getLocation().y);
        }
        return height;
    }

    /**
     * 図形に設定された親子関係のdepth数値を指定と同じにする。
     *
     * 子図形は自身のdepthよりも1ずつ小さい数値を設定される。
     * 親クラスのメソッドをオーバライドする。
     * @param depth 設定したいdepth数値
     */
    public void setDepth(int depth) {
        // The shape's own depth is set first, so related shapes and note anchors copy it before
        // the children are renumbered.
        super.setDepth(depth);
        notifyObservers(null);
        setRelationsDepth(this);
        setNoteAnchorDepth(this);

        if (!super.subElements.isEmpty() && super.subElements.size() >= 1) {
            // Children take depths counting down from this shape by list position: with depth 10
            // and three children they get 9, 8 and 7. When a child is a ComponentPresentation, its
            // own setDepth override already notifies and updates its relations and anchors, so
            // those calls are made here only for other child types.
            for (int i = 1; i <= super.subElements.size(); i++) {
                IJomtPresentation elementP = (IJomtPresentation) super.subElements.get(i -
                        1);
                int elmDepth = getDepth() - i;
                elementP.setDepth(elmDepth);
                if (!(elementP instanceof IComponentPresentation)) {
                    elementP.notifyObservers(null);
                    setRelationsDepth(elementP);
                    setNoteAnchorDepth(elementP);
                }
            }
        }
    }

    /**
     * Scans the clients of every presentation of the model's owned elements and gives any note
     * anchor whose target is the given child that child's depth.
     */
    private void setNoteAnchorDepth(IJomtPresentation child) {
        UModelElement uModel = getModel();
        if (uModel == null) {
            return;
        }
        Iterator iter = getClient(uModel).iterator();
        Object view = null;
        int viewDepth = child.getDepth();
        while (iter.hasNext()) {
            view = iter.next();
            if (view instanceof INoteAnchorPresentation) {
                INoteAnchorPresentation present = (INoteAnchorPresentation) view;
                if (present.getTargetPresentation() != null) {
                    if (present.getTargetPresentation() == child) {
                        present.setDepth(viewDepth);
                        present.notifyObservers(null);
                    }
                }
            }
        }
    }

    /**
     * Casts the model to UComponent, which isValidModel requires; the clients collected belong to
     * the owned elements' presentations, not to this shape.
     */
    private java.util.List getClient(UModelElement model) {
        List owned = ((UComponent) model).getAllOwnedElements();
        List views = new ArrayList();
        for (int i = 0; i < owned.size(); i++) {
            views.addAll(((UModelElement) owned.get(i)).getPresentations());
        }
        List clients = new ArrayList();
        for (int i = 0; i < views.size(); i++) {
            clients.addAll(((IJomtPresentation) views.get(i)).getClients());
        }
        return clients;
    }

    /**
     * 引数に指定した親オブジェクトのdepthと同じ数値を、親オブジェクトにかかわりのある図形に設定する。
     *
     * @param parent depth値をセットする元の JomtPresentation オブジェクト
     */
    public void setRelationsDepth(IJomtPresentation parent) {
        // The shapes attached to the parent are its clients, and they take the parent's depth as
        // an upper bound.
        int depth = parent.getDepth();
        List outgoingsAndIncomings = parent.getClients();
        setIncomingsAndOutgoingsDepth(depth, outgoingsAndIncomings);
    }

    /**
     * 指定の深さを入ってくる/出て行く図形に設定する。
     * @param depth 深さ
     * @param outgoingsAndIncomings 入ってくる/出て行く図形
     */
    public void setIncomingsAndOutgoingsDepth(int depth,
                                              List outgoingsAndIncomings) {
        if (!outgoingsAndIncomings.isEmpty()) {
            // Loops over an array snapshot, so setting depths cannot disturb the iteration even if
            // the client list changes.
            Object[] inOuts = outgoingsAndIncomings.toArray();
            for (int i = 0; i < inOuts.length; i++) {
                if (inOuts[i] instanceof IJomtPresentation) {
                    IJomtPresentation jP = (IJomtPresentation) inOuts[i];
                    // Keeps the smaller depth. A relation at 5 stays at 5 when given 8, and drops
                    // to 3 when given 3.
                    jP.setDepth(Math.min(jP.getDepth(), depth));
                    jP.notifyObservers(null);
                }
            }
        }
    }

    /**
     * location is shifted in place. Children move by the same vector, while connectors are
     * gathered first and moved once at the end so none is moved twice.
     */
    public void move(Vec2d v) {
        setChanged();
        location.add(v);
        List partnerP = new ArrayList();
        List connectorsToMove = new ArrayList();

        // 子要素を動かす
        for (IJomtPresentation subPresentation : (List<IJomtPresentation>) getAllSubElements()) {
            if (subPresentation instanceof IPartPresentation) {
                addConnectors(connectorsToMove,
                        (IPartPresentation) subPresentation);
            }

            // Connectors of a part are collected before the partner check, so a skipped part still
            // has its connectors moved; skipped children are those listed as partners of a
            // classifier child moved earlier in the loop.
            if (partnerP.contains(subPresentation)) {
                continue;
            }

            subPresentation.move(v);
            if (subPresentation instanceof IClassifierPresentation) {
                partnerP.addAll(
                        ((IClassifierPresentation) subPresentation).getPartner());
            }
        }

        // 親要素であるlistにportが含まれている場合があるので、処理を行う
        for (IJomtPresentation lP : (List<IJomtPresentation>) clients) {
            // Ports can appear among this shape's clients, so they are moved here too and their
            // connectors gathered.
            if (lP instanceof IPortPresentation) {
                lP.move(v);
                addConnectors(connectorsToMove, (IPortPresentation) lP);
            }
        }
        // The contains check in addConnectors keeps each connector in this list once, so each
        // moves exactly once.
        for (IConnectorPresentation connector : (List<IConnectorPresentation>) connectorsToMove) {
            connector.move(v);
        }
    }

    /**
     * Follows ports found among a label's clients recursively and adds each connector reached,
     * once only, when the label is a part or a port; other label types add nothing.
     */
    private void addConnectors(List connectorsToMove,
                               ILabelPresentation labelPresentation) {
        for (IUPresentation relationP : (List<IUPresentation>) labelPresentation.getClients()) {
            if (relationP instanceof IPortPresentation) {
                addConnectors(connectorsToMove, (IPortPresentation) relationP);
            }
            if ((relationP instanceof IConnectorPresentation)
                    && (!connectorsToMove.contains(relationP))) {
                if (labelPresentation instanceof IPartPresentation) { // パートの場合
                    connectorsToMove.add(relationP);
                } else if (labelPresentation instanceof IPortPresentation) { // ポートの場合
                    connectorsToMove.add(relationP);
                }
            }
        }
    }

    /**
     * For a valid custom icon the height is one label line plus the icon height. Otherwise it is 8
     * + stereotype height (or one empty text line) + label height + 8, then raised to the minimum
     * height and to the padded children block height.
     */
    public double getDefaultHeight() {
        double height = 0;

        // 名前コンパートメントは初期には常に1行で計算
        height = TextMetrics.getTextHeight(getFont(), getLabel());
        if (notationType == NOTATION_CUSTOMIZED_ICON
                && isValidCustomIcon()) {
            return height + getCustomIconHeight();
        }

        // 一般的な場合
        height = NAME_TOP_OFFSET;

        // ステレオタイプコンパートメントは常時計算
        height +=
                (model.getStereotypes().isEmpty() || !getStereotypeVisibility()) ?
                TextMetrics.getTextHeight(getFont(), "")
                : getStereotypesHeight();

        height += TextMetrics.getTextHeight(getFont(), getLabel());
        height += NAME_BOTTOM_OFFSET;

        height = Math.max(height, getMinHeight());

        // The block height already includes 15 of padding on top and bottom, and only its height
        // is compared, not where it sits.
        double internalBodyBlockHeight = getInternalBodyBlockRect().getHeight();
        height = Math.max(height, internalBodyBlockHeight);

        // 最小高さを満たすようにリサイズ
        height = Math.max(height, getMinHeight());

        return height;
    }

    /**
     * For a valid custom icon this returns the icon width alone. Otherwise it is 10 + the wider of
     * stereotype and label + 10 (plus 21 for the UML2 mark), raised to the minimum, then padded by
     * 10 on each side and raised to the children block width. E.g. a label of 60, stereotypes of
     * 40 and no mark give 80, then 100.
     */
    public double getDefaultWidth() {
        double width = 0d;

        if (notationType == NOTATION_CUSTOMIZED_ICON
                && isValidCustomIcon()) {
            return getCustomIconWidth();
        }
        double stereotypesWidth = getStereotypesWidth();

        double labelWidth = TextMetrics.getTextWidth(getFont(), getLabel());

        // 左側のマージン
        width += 10d;

        // The extra MARK_OFFSET room applies only when the edition is not "J" and the preference
        // "basic.show_component_with_uml2_notation" is on.
        if (!ResourceManager.getEdition().equals("J")
                && AppContext.viewPreferences.
                getBooleanWithDefault("basic.show_component_with_uml2_notation")) {
            width = Math.max(width + Math.max(stereotypesWidth, labelWidth) +
                    MARK_OFFSET +
                    10d,
                    this.getMinWidth());
        } else {
            width = Math.max(width + Math.max(stereotypesWidth, labelWidth) +
                             10d,
                             this.getMinWidth());
        }
        // 左右のマージン
        width = Math.max(10d + width + 10d, getInternalBodyBlockRect().getWidth());

        // 最小幅によるリサイズ
        width = Math.max(width, getMinWidth());
        return width;
    }

    private void readObject(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        // pathVisibility is set before this class's fields are read, so it is 0 after
        // deserialization unless the stream data overwrites it.
        pathVisibility = 0;
        ois.defaultReadObject();

        // Children stored in this class's private subElements are copied into the superclass list,
        // which replaces that list, and the private list is emptied so child lists are read from
        // the superclass field.
        if (!subElements.isEmpty()) {
            super.subElements = ColorParser.copyList(subElements);
            // 親クラスのsubElementsへ移した後は空にする。
            subElements.clear();
        }
    }

    /**
     * 親要素の正当性を検査する。
     * @return boolean
     * @param parent IJomtPresentation
     */
    public boolean isLegalParent(IJomtPresentation parent) {
        // Only component, node and node-instance shapes can contain a component; any other parent,
        // null included, is rejected.
        if (!((parent instanceof IComponentPresentation)
                || (parent instanceof INodePresentation)
                || (parent instanceof INodeInstancePresentation))) {
            return false;
        }
        return true;
    }

    /**
     * オブジェクトのメッセージ表現文字列を生成して返す。
     * デバッグ向け。
     * @return String
     */
    public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append("[Component,");
        ret.append(super.toString());
        ret.append("]");
        return ret.toString();
    }

    /**
     * Reports problems through entityErrorMsg and inverseErrorMsg instead of throwing, checking
     * the diagram link, then the child links, then the superclass checks.
     */
    public void validate(ModelDocument document) {
        validateDiagram(document);
        validateSubElements(document);
        super.validate(document);
    }

    private void validateDiagram(ModelDocument document) {
        UDiagram diagram = getDiagram();
        if (diagram != null) {
            // The diagram must be an entity of the document (it is cast to StateEditable for that
            // lookup) and must list this shape among its presentations.
            if (!document.containsEntity((StateEditable) diagram)) {
                entityErrorMsg(this, "diagram");
            }
            if (!diagram.getPresentations().contains(this)) {
                inverseErrorMsg(this, "diagram");
            }
        }
    }

    private void validateSubElements(ModelDocument document) {
        for (IJomtPresentation e : (List<IJomtPresentation>) getAllSubElements()) {
            // Each child must belong to the document and name this shape as its container.
            if (!document.containsEntity(e)) {
                entityErrorMsg(this, "subElement");
            }
            if (e.getContainer() != this) {
                inverseErrorMsg(this, "subElement");
            }
        }
    }

    /** オブジェクトの直列化バージョン */
    public static final long serialVersionUID = 3886472912586197508L;

    /** Nameに対する最小上オフセットサイズ定数 */
    public static final double NAME_TOP_OFFSET = 8d;

    /** Nameに対する最小下オフセットサイズ定数 */
    public static final double NAME_BOTTOM_OFFSET = 8d;

    /** NameとBoldとの最小オフセットサイズ定数 */
    public static final double NAME_BB_OFFSET = 4d;

    /** NameとBoldとの最小オフセットサイズ定数 */
    public static final double NAME_BT_OFFSET = 4d;

    /** 上下の分離線と文字列間の最小オフセットサイズ定数 */
    public static final double LINE_OFFSET = 0d;

    /** ステレオタイプの文字列と名前の文字列間の最小オフセットサイズ定数 */
    public static final double STEREO_OFFSET = 0d;

    /**
     * 名前が表示される領域の左隅とアイコン表示領域との間の最小オフセットサイズ定数。
     */
    public static final double MARK_OFFSET = 21d;

    /** 子供の図形群を囲む矩形とComponent図形間の最小の縦のオフセットサイズ*/
    public static final double INTERNAL_BLOCK_VERTICAL_OFFSET = 15d;

    /** 子供の図形群を囲む矩形とComponent図形間の最小の横のオフセットサイズ*/
    public static final double INTERNAL_BLOCK_HORIZON_OFFSET = 15d;

    /**
     * 子-親の直接関係を保持するするクラスのインスタンス
     */
    private List subElements = new ArrayList(0);
}
