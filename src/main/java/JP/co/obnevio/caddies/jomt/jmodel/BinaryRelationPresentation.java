/*
 * Models a line between two presentations, held as server 0 (source) and server 1 (target), whose
 * ends sit at ratio positions inside each end's rectangle. The server, end-ratio and right-angle
 * setters mark the object changed and call updatePoints. That method may switch a self relation to
 * a right-angle line, reroutes right-angle lines through updatePointsForRightAngle, and then hands
 * over to the superclass. updateAllPoints builds the source, anchors and target array that the
 * rerouting and updateOuterPoints read, and updateOuterPoints clips it to the two rectangles.
 * storeState and restoreState keep the ratios and both flags under string keys, and one static
 * flag can switch off the rerouting for every instance.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;
import unnamed.ModelDocument;
import unnamed.RectEdgeGeometry;
import unnamed.ErrorReporter;

/**
 * このクラスは、2項関連プレゼンテーションを表します。
 */
public class BinaryRelationPresentation
    extends PathPresentation
    implements IBinaryRelationPresentation {

    /**
     * serialVersionUID
     */
    public static final long serialVersionUID = -280041293397631763L;

    // (0,0)〜(1,1)
    public double sourceEndX = 0.5;
    /**
     * Each ratio is scaled by the width or height of its end rectangle in getPntOnRect, so the
     * default 0.5 puts the end at the rectangle's centre.
     */
    public double sourceEndY = 0.5;
    public double targetEndX = 0.5;
    public double targetEndY = 0.5;

    /**
     * When true, updatePoints reroutes the anchors into horizontal and vertical segments before
     * the superclass update runs.
     */
    private boolean rightAngle = false;
    /**
     * Static, so one call to setSuppressUpdate turns the rerouting on or off for every instance at
     * once; the superclass update still runs either way.
     */
    private static boolean suppressUpdate = false;

    // サーバー名
    private static final int SOURCE_SERVER = 0;
    /**
     * These are the server indexes passed to addServer and getServer; isValidPReference checks
     * indexes 0 and 1 directly.
     */
    private static final int TARGET_SERVER = 1;

    // 表示・非表示
    public boolean visibility = true;

    /**
     * コンストラクタを生成します
     */
    public BinaryRelationPresentation() {
    }

    /**
     * 始点のIUPresentationをセットします。
     * @param presentation 始点のIUPresentation
     */
    public void setSourcePresentation(IUPresentation presentation) {
        // The change flag is set before the server is stored so the rerouting below runs against
        // the new source.
        setChanged();
        addServer(presentation, SOURCE_SERVER);
        updatePoints();
    }

    /**
     * 始点のIUPresentationを返します。
     * @return 始点のIUPresentation
     */
    public IUPresentation getSourcePresentation() {
        return getServer(SOURCE_SERVER);
    }

    /**
     * 終点のIUPresentationをセットします。
     * @param presentation 終点のIUPresentation
     */
    public void setTargetPresentation(IUPresentation presentation) {
        setChanged();
        addServer(presentation, TARGET_SERVER);
        updatePoints();
    }

    /**
     * 終点のIUPresentationを返します。
     * @return 終点のIUPresentation
     */
    public IUPresentation getTargetPresentation() {
        return getServer(TARGET_SERVER);
    }

    /**
     * Valid only when the superclass accepts the model and both server slots are filled.
     */
    public boolean isValid() {
        if (!super.isValid()) {
            // モデルなし又はモデルが無効
            return false;
        }
        if (!isValidPReference()) {
            // 構成が無効
            return false;
        }
        return true;
    }

    /**
     * Both checks are needed: a server list of size two can still hold a null in slot 0 or 1,
     * which returns false.
     */
    public boolean isValidPReference() {
        // サーバー数チェック
        if (getServerNum() < 2) {
            // サーバ数不足
            return false;
        }
        // サーバ自身の参照有効性
        if (getServer(0) != null && getServer(1) != null) {
            return true;
        }
        return false;
    }

    /**
     * 始点の位置を、始点矩形に対する0.01〜0.99の比率で設定します。
     * @param ratioX (0,0)〜(1,1)の範囲の2次元double座標 x
     * @param ratioY (0,0)〜(1,1)の範囲の2次元double座標 y
     */
    public void setSourceEnd(double ratioX, double ratioY) {
        // The early return skips setChanged and the reroute when both values already match; a
        // request of 1.2 never matches the clamped 0.99, so it runs again every time.
        if (sourceEndX == ratioX && sourceEndY == ratioY) {
            return;
        }
        setChanged();

        // Xは0.01〜0.99に制限
        if (ratioX <= 0.01) {
            // For example, a ratio of 0.005 becomes 0.01 and 1.2 becomes 0.99, so the end never
            // sits exactly on the rectangle's edge.
            sourceEndX = 0.01;
        } else if (ratioX >= 0.99) {
            sourceEndX = 0.99;
        } else {
            sourceEndX = ratioX;
        }

        // Yは0.01〜0.99に制限
        if (ratioY <= 0.01) {
            sourceEndY = 0.01;
        } else if (ratioY >= 0.99) {
            sourceEndY = 0.99;
        } else {
            sourceEndY = ratioY;
        }

        updatePoints();
    }

    /**
     * 始点の位置を、始点矩形に対する比率で設定します。
     * @param pnt Pnt2d
     */
    public void setSourceEnd(Pnt2d pnt) {
        setSourceEnd(pnt.x, pnt.y);
    }

    /**
     * 終点の位置を、終点矩形に対する0.01〜0.99の比率で設定します。
     * @param x (0,0)〜(1,1)の範囲の2次元double座標 x
     * @param y (0,0)〜(1,1)の範囲の2次元double座標 y
     */
    public void setTargetEnd(double x, double y) {
        // Same clamping as setSourceEnd, but applied to the target rectangle ratios.
        if (targetEndX == x && targetEndY == y) {
            return;
        }
        setChanged();

        // Xは0.01〜0.99に制限
        if (x <= 0.01) {
            targetEndX = 0.01;
        } else if (x >= 0.99) {
            targetEndX = 0.99;
        } else {
            targetEndX = x;
        }

        // Yは0.01〜0.99に制限
        if (y <= 0.01) {
            targetEndY = 0.01;
        } else if (y >= 0.99) {
            targetEndY = 0.99;
        } else {
            targetEndY = y;
        }

        updatePoints();
    }

    /**
     * 終点の位置を、終点矩形に対する比率で設定します。
     * @param pnt Pnt2d
     */
    public void setTargetEnd(Pnt2d pnt) {
        setTargetEnd(pnt.x, pnt.y);
    }

    /**
     * 始点側の左右オフセットを取得します。
     * @return 始点側の左右オフセット
     */
    public double getSourceEndX() {
        return sourceEndX;
    }

    /**
     * 始点側の上下オフセットを取得します。
     * @return 始点側の上下オフセット
     */
    public double getSourceEndY() {
        return sourceEndY;
    }

    /**
     * 終点側の左右オフセットを取得します。
     * @return 終点側の左右オフセット
     */
    public double getTargetEndX() {
        return targetEndX;
    }

    /**
     * 終点側の上下オフセットを取得します。
     * @return 終点側の上下オフセット
     */
    public double getTargetEndY() {
        return targetEndY;
    }

    /**
     * プレゼンテーション間の線の位置を更新します。
     */
    public void updatePoints() {
        // With updates suppressed, only the superclass update runs and no rerouting is done.
        if (!isSuppressUpdate()) {
            if (isSelfRelation() && !rightAngle) {
                // 自己参照の線の場合で、この線の頂点がすべてsource領域に
                // 含まれている場合に直角線拘束に変更します。
                Rectangle2d rect = getSourceRect();
                // An empty anchor array also counts as fully inside, so a self relation with no
                // bends switches to right-angle mode too.
                Pnt2d[] pnts = getPoints();
                boolean allInclude = true;
                for (int c = 0; c < pnts.length; c++) {
                    if (!rect.contains(pnts[c])) {
                        allInclude = false;
                        break;
                    }
                }
                if (allInclude) {
                    // すべて含まれているので直角線拘束に変更
                    setRightAngleConstraint(true);
                    return;
                }
            }

            if (rightAngle) {
                updatePointsForRightAngle();
            }
        }
        super.updatePoints();
    }

    /**
     * 始点と終点が同一のものが指定された場合、自分自身への参照線かどうかを
     * 返します。
     * @return 自分自身への参照線の場合はtrue
     */
    public boolean isSelfRelation() {
        // Compares references, so two distinct presentations that are equal in content do not
        // count as a self relation.
        return getSourcePresentation() != null
            && getSourcePresentation() == getTargetPresentation();
    }

    /**
     * 直角モードのときの線の位置を更新します。
     */
    public void updatePointsForRightAngle() {
        // allPoints is null when either end rectangle is missing; in that case nothing is
        // rerouted.
        updateAllPoints();
        Pnt2d[] pnts = getAllPoints();
        if (pnts == null) {
            return;
        }
        // removeContainPnts always returns at least two points, so the indexes used below are in
        // range.
        pnts = removeContainPnts(pnts);
        // 最悪少なくとも２つ以上の点が必要
        if (pnts.length == 2) {
            // 2点の場合
            if (pnts[0].x == pnts[1].x || pnts[0].y == pnts[1].y) {
                // 既に直角
            } else {
                // 自動判別して直角にする多段の線にする
                if (RectEdgeGeometry.isHorizontallyAligned(this)) {
                    // 縦同士
                    points = new Pnt2d[2];
                    // Bends are placed halfway between the facing edges: with source maxY 100 and
                    // target minY 200, both anchors get y = 150 and keep the x of their own end.
                    Rectangle2d sRect = getSourceRect();
                    Rectangle2d tRect = getTargetRect();
                    // 2つの矩形の中点付近で横に平行
                    if (sRect.getMaxY() < tRect.getMaxY()) {
                        points[0] =
                            new Pnt2d(
                                pnts[0].x,
                                (sRect.getMaxY() + tRect.getMinY()) / 2.0);
                    } else {
                        points[0] =
                            new Pnt2d(
                                pnts[0].x,
                                (tRect.getMaxY() + sRect.getMinY()) / 2.0);
                    }
                    points[1] = new Pnt2d(pnts[1].x, points[0].y);
                } else if (RectEdgeGeometry.isVerticallyAligned(this)) {
                    // 横同士
                    points = new Pnt2d[2];
                    // Same idea on the x axis: source maxX 100 and target minX 200 give both
                    // anchors x = 150, each keeping the y of its own end.
                    Rectangle2d sRect = getSourceRect();
                    Rectangle2d tRect = getTargetRect();
                    // 2つの矩形の中点付近で縦に平行
                    if (sRect.getMaxX() < tRect.getMaxX()) {
                        points[0] =
                            new Pnt2d(
                                (sRect.getMaxX() + tRect.getMinX()) / 2.0,
                                pnts[0].y);
                    } else {
                        points[0] =
                            new Pnt2d(
                                (tRect.getMaxX() + sRect.getMinX()) / 2.0,
                                pnts[0].y);
                    }
                    points[1] = new Pnt2d(points[0].x, pnts[1].y);
                } else {
                    // 縦、横違い同士
                    // 交点を１つ
                    Pnt2d pnt =
                        new Pnt2d(
                            pnts[0].x,
                            pnts[1].y);
                    points = new Pnt2d[1];
                    points[0] = pnt;
                }
            }
        } else {
            // 3点以上の場合。両終点を考える。
            if (pnts[0].x == pnts[1].x || pnts[0].y == pnts[1].y) {
                // 1つめはそのまま
            } else {
                // 横同士
                if (RectEdgeGeometry.isHorizontalPair(pnts[1], pnts[2])) {
                    points[0].x = pnts[0].x;
                    pnts[1].x = pnts[0].x;
                } else {
                    points[0].y = pnts[0].y;
                    pnts[1].y = pnts[0].y;
                }
            }

            if (pnts[pnts.length - 1].x == pnts[pnts.length - 2].x
                || pnts[pnts.length - 1].y == pnts[pnts.length - 2].y) {
                // 最後もそのまま
            } else {
                // 横同士
                if (RectEdgeGeometry.isHorizontalPair(
                    pnts[pnts.length - 2],
                    pnts[pnts.length - 3])) {
                    points[points.length - 1].x = pnts[pnts.length - 1].x;
                    pnts[pnts.length - 2].x = pnts[pnts.length - 1].x;
                } else {
                    points[points.length - 1].y = pnts[pnts.length - 1].y;
                    pnts[pnts.length - 2].y = pnts[pnts.length - 1].y;
                }
            }
        }
        // 直角点の最適化を行う
        optimizeThroughPnts();

        if (points.length == 0) {
            if (getSourcePresentation() == getTargetPresentation()) {
                // 自己参照のものの場合
                createSelfReference();
            }
        }
    }

    /**
     * 指定した時点列から、始点矩形に含まれる先頭側の点と、終点矩形に含まれる
     * 終点直前の点を削除します。
     * @param pnts 時点列
     * @return 結果
     */
    public Pnt2d[] removeContainPnts(Pnt2d[] pnts) {
        // The first point is always kept, and the scan then skips the points that follow it while
        // they lie inside the source rectangle.
        int c = 0;
        List result = new ArrayList();
        result.add(pnts[0]);
        c++;
        Rectangle2d rect = getSourceRect();
        while (c < pnts.length) {
            if (!rect.contains(pnts[c])) {
                break;
            }
            c++;
        }
        while (c < pnts.length) {
            result.add(pnts[c]);
            c++;
        }
        // If every later point was inside the source rectangle, the last point is added back so
        // the result still has a start and an end.
        if (result.size() == 1) {
            result.add(pnts[pnts.length - 1]);
        }

        // 終点矩形に含まれてしまっている点を削除
        rect = getTargetRect();
        // Points just before the end that lie inside the target rectangle are dropped, keeping at
        // least two. For example, [s, a in source, b, c in target, t] becomes [s, b, t].
        while (result.size() > 2) {
            if (rect.contains((Pnt2d) result.get(result.size() - 2))) {
                result.remove(result.size() - 2);
            } else {
                break;
            }
        }

        return (Pnt2d[]) result.toArray(new Pnt2d[result.size()]);
    }

    /**
     * TargetとSourceが同じ場合の自己参照線をセットします。
     */
    public void createSelfReference() {
        // The loop sits 20 units above the top edge, with its anchors 10 units on either side of
        // the centre.
        Rectangle2d rect = getSourceRect();
        points = new Pnt2d[2];
        points[0] =
            new Pnt2d(rect.getCenterX() - 10, rect.getMinY() - 20);
        points[1] =
            new Pnt2d(rect.getCenterX() + 10, rect.getMinY() - 20);
        // For a 100-wide rectangle this gives source ratio 0.4 and target ratio 0.6, matching the
        // anchor x positions; unlike setSourceEnd, these values are not clamped.
        sourceEndX = (rect.getWidth() / 2.0 - 10) / rect.getWidth();
        sourceEndY = 0.5;
        targetEndX = (rect.getWidth() / 2.0 + 10) / rect.getWidth();
        targetEndY = 0.5;
    }

    /**
     * 線のプレゼンテーションのすべての位置（始点、終点も含む）を更新します。
     */
    public void updateAllPoints() {
        Pnt2d sourcePnt = getSourceEndPnt();
        Pnt2d targetPnt = getTargetEndPnt();
        // Either end is null when its rectangle is missing, for example when an end presentation
        // is unset or is a relation without a middle point.
        if (sourcePnt == null || targetPnt == null) {
            allPoints = null;
            return;
        }
        Pnt2d anchorPnts[] = getPoints();
        // 始終点を加える
        if (anchorPnts != null) {
            allPoints = new Pnt2d[anchorPnts.length + 2];
        } else {
            allPoints = new Pnt2d[2];
        }
        allPoints[0] = sourcePnt;
        if (anchorPnts != null) {
            for (int c = 0; c < anchorPnts.length; c++) {
                allPoints[c + 1] = anchorPnts[c];
            }
        }
        // The result is [sourceEnd, anchors..., targetEnd], so for k anchors it holds k + 2
        // points.
        allPoints[allPoints.length - 1] = targetPnt;
    }

    /**
     * このプレゼンテーションの位置をoutlinePointsに再構成します。
     * 始点と終点のPresentationの境界線との交点が実点になります。
     */
    public void updateOuterPoints() {
        // Reads allPoints, so updateAllPoints has to run first for the clipped outline to reflect
        // the current anchors.
        outerPoints =
            IconLoader.clipPolylineToBounds(
                getSourceRect(),
                getTargetRect(),
                getAllPoints());
        if (outerPoints == null) {
            ErrorReporter.debugPrint("outerPoints = null");
        }
    }

    /**
     * 自分の始点presentation上の始点の座標を返します。
     * @return Pnt2d
     */
    public Pnt2d getSourceEndPnt() {
        return getPntOnRect(getSourceRect(), sourceEndX, sourceEndY);
    }

    /**
     * 自分の終点presentation上の終点の座標を返します。
     * @return Pnt2d
     */
    public Pnt2d getTargetEndPnt() {
        return getPntOnRect(getTargetRect(), targetEndX, targetEndY);
    }

    /**
     * 始点Presentationが関連線などで参照可能な矩形を提供します。
     * @return 始点Presentationの矩形
     */
    public Rectangle2d getSourceRect() {
        IUPresentation presentation = getSourcePresentation();
        if (presentation != null) {
            if (presentation instanceof ILabelPresentation) {
                return ((ILabelPresentation) presentation).getRect();
            }
            if (presentation instanceof IActivationPresentation) {
                return ((IActivationPresentation) presentation).getRect();
            }
            // A relation used as an end is reduced to a 1x1 rectangle around its middle point; a
            // middle point of (40,60) gives a rectangle at (39.5,59.5).
            if (presentation instanceof IBinaryRelationPresentation) {
                Pnt2d p =
                    ((IBinaryRelationPresentation) presentation).getMiddlePnt();
                if (p != null) {
                    return new Rectangle2d(p.x - 0.5, p.y - 0.5, 1, 1);
                }
            }
        }
        // Any other presentation type, or no source at all, gives null, and the end point built
        // from it is then null too.
        return null;
    }

    /**
     * 終点Presentationが関連線などで参照可能な矩形を提供します。
     * @return 終点Presentationの矩形
     */
    public Rectangle2d getTargetRect() {
        IUPresentation presentation = getTargetPresentation();
        if (presentation != null) {
            if (presentation instanceof ILabelPresentation) {
                return ((ILabelPresentation) presentation).getRect();
            }
            if (presentation instanceof IActivationPresentation) {
                IActivationPresentation apPre =
                    (IActivationPresentation) presentation;
                // An activation that is not the target of a create message uses its own rectangle.
                if (!apPre.isTargetApOfCreateMsg()) {
                    return apPre.getRect();
                }

                // 生成メッセージの対象のアクティベーションの場合
                if (this instanceof IMessagePresentation) {
                    if (((IMessagePresentation) this).isReturnMsgPresentation()) {
                        // 応答メッセージの場合はそのままのアクティベーション矩形
                        return apPre.getRect();
                    } else if (
                        ((IMessagePresentation) this)
                            .isCreateMsgPresentation()) {
                        // 生成メッセージの場合は親の矩形を使う
                        return apPre.getFather().getRect();
                    } else {
                        return apPre.getRect();
                    }
                }
            } else if (presentation instanceof IBinaryRelationPresentation) {
                Pnt2d p =
                    ((IBinaryRelationPresentation) presentation).getMiddlePnt();
                if (p != null) {
                    return new Rectangle2d(p.x - 0.5, p.y - 0.5, 1, 1);
                }
            } else if (presentation instanceof ITerminationPresentation) {
                return ((IRectPresentation) presentation).getRect();
            }
        }
        return null;
    }

    /**
     * 指定した矩形の内部の指定位置（0.0-1.0）にあたる座標を返します。
     * @param rect 矩形
     * @param ratioX レシオ
     * @param ratioY レシオ
     * @return 座標
     */
    public static Pnt2d getPntOnRect(
        Rectangle2d rect,
        double ratioX,
        double ratioY) {
        if (rect == null) {
            return null;
        }
        // For a rectangle at x = 100 with width 50 and ratio 0.4, x is 100 + 50 * 0.4 = 120.
        double x = rect.x + rect.width * ratioX;
        double y = rect.y + rect.height * ratioY;
        return new Pnt2d(x, y);
    }

    ////////////////////////////////////
    // 状態の保存・復元

    /**
     * 状態情報（stateTable)に、このプレゼンテーションの状態を保存します。
     * @param stateTable 状態情報に保存されるHashtable
     */
    public void storeState(Hashtable stateTable) {
        stateTable.put("sourceEndX", new Double(sourceEndX));
        stateTable.put("sourceEndY", new Double(sourceEndY));
        stateTable.put("targetEndX", new Double(targetEndX));
        stateTable.put("targetEndY", new Double(targetEndY));
        // The booleans are autoboxed into Boolean values, which restoreState casts back.
        stateTable.put("rightAngle", rightAngle);
        stateTable.put("visibility", visibility);
        super.storeState(stateTable);
    }

    /**
     * storeStateの逆。
     * 内容を読み込んで、このプレゼンテーションの状態復元します。
     * @param bT stateTable
     */
    public void restoreState(Hashtable bT) {
        // Each key is read on its own; a missing key leaves that field at its current value rather
        // than resetting it.
        setChanged();
        Object tmp;
        tmp = bT.get("sourceEndX");
        if (tmp != null) {
            sourceEndX = ((Double) tmp).doubleValue();
        }
        tmp = bT.get("sourceEndY");
        if (tmp != null) {
            sourceEndY = ((Double) tmp).doubleValue();
        }
        tmp = bT.get("targetEndX");
        if (tmp != null) {
            targetEndX = ((Double) tmp).doubleValue();
        }
        tmp = bT.get("targetEndY");
        if (tmp != null) {
            targetEndY = ((Double) tmp).doubleValue();
        }
        tmp = bT.get("rightAngle");
        if (tmp != null) {
            rightAngle = ((Boolean) tmp).booleanValue();
        }
        tmp = bT.get("visibility");
        if (tmp != null) {
            visibility = ((Boolean) tmp).booleanValue();
        }

        // 親クラスの状態を復元
        super.restoreState(bT);
    }

    /**
     * clone method now use Object#clone.
     */
    public Object clone() {
        // Only the inherited clone runs here; the four ratios and the flags are primitives, so the
        // copy carries their values.
        BinaryRelationPresentation relationPresentation =
            (BinaryRelationPresentation) super.clone();
        return relationPresentation;
    }

    /**
     * 直角線拘束を指定します。また同時に直角にします。
     * @param newRa true=直角拘束あり, false=直角拘束なし
     */
    public void setRightAngleConstraint(boolean newRa) {
        setChanged();
        // The reroute follows at once, so enabling the constraint reshapes the line in the same
        // call.
        rightAngle = newRa;
        updatePoints();
    }

    /**
     * 直角線拘束の有無を返します。
     * @return true=直角拘束あり, false=直角拘束なし
     */
    public boolean isRightAngleConstraint() {
        return rightAngle;
    }

    public static boolean isSuppressUpdate() {
        return suppressUpdate;
    }

    public static void setSuppressUpdate(boolean newSuppressUpdate) {
        suppressUpdate = newSuppressUpdate;
    }

    /**
     * このプレゼンテーションの関連付けを正す
     * @param pjt プロジェクト
     */
    public void validateServers(ModelDocument pjt) {
        // Too few servers are only reported through sizeErrorMsg, and the superclass check still
        // runs afterwards.
        List servers = getServers();
        // サーバ数は2以上
        if (servers.size() < 2) {
            // ERROR
            sizeErrorMsg(servers, "servers");
        }
        super.validateServers(pjt);
    }

    /**
     * このプレゼンテーションの属性が、同一かどうかを判断します。
     * @param pre プレゼンテーション
     * @return 結果
     */
    public boolean attributesEqual(UPresentation pre) {
        if (!(pre instanceof BinaryRelationPresentation)) {
            return false;
        }
        BinaryRelationPresentation brp = (BinaryRelationPresentation) pre;



        // 直角線拘束
        if (brp.rightAngle != rightAngle) {
            return false;
        }

        return super.attributesEqual(brp);
    }

    /**
     * 指定したプレゼンテーションの属性をこのプレゼンテーションにコピーします。
     * @param pre プレゼンテーション
     */
    public void attributesCopy(UPresentation pre) {
        // The superclass copy runs even for other types; the right-angle flag is copied only from
        // another BinaryRelationPresentation, and the copy does not trigger a reroute.
        super.attributesCopy(pre);
        if (!(pre instanceof BinaryRelationPresentation)) {
            return;
        }
        BinaryRelationPresentation brp = (BinaryRelationPresentation) pre;



        rightAngle = brp.isRightAngleConstraint();
    }

    /**
     * 表示・非表示を返します。
     * @return 表示する場合はtrue
     */
    public boolean isVisibility() {
        return visibility;
    }

    /**
     * 表示・非表示を設定します。
     * @param b 表示する場合はtrue
     */
    public void setVisibility(boolean b) {
        // The change flag is set, but no points are recomputed because visibility does not affect
        // the route.
        setChanged();
        visibility = b;
    }

    /**
     * Deserialize this instance.
     * @param stream deserialization.
     * @throws IOException In case of IO exception.
     * @throws ClassNotFoundException Class not found.
     */
    private void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        // Set before defaultReadObject so that a stream without a visibility value leaves the line
        // visible; a stored value overwrites it.
        this.visibility = true;
        stream.defaultReadObject();
    }

    /**
     * 直角線の経由点を最適化します。
     */
    public void optimizeThroughPnts() {
        // The result replaces the anchor array and may be empty, which updatePointsForRightAngle
        // checks afterwards.
        points = RectEdgeGeometry.simplifyRoute(this, points);
    }
    
	/**
     * スタイルの指定が可能な特性かどうかを判別します。
     * 
     * @param key スタイルキー
     * @return スタイルが有効な場合はtrueを返します
     */
    public boolean isSupportedStyleKey(String key){
        // "line.color" is the only key this class adds; all other keys are decided by the
        // superclass.
        if(key.equals("line.color")){
            return true;
        }
        return super.isSupportedStyleKey(key);
    }
    
	/**
     * システム上のデフォルトスタイルを返します。
     * @param key スタイルキー
     * @return デフォルトスタイル
     */
    public String getDefaultStyleFromSystem(String key){
        if(key.equals("line.color")){
            // This default is returned only for "line.color"; all other keys fall through to the
            // superclass.
            return "#000000";
        }
        return super.getDefaultStyleFromSystem(key);
    }

}
