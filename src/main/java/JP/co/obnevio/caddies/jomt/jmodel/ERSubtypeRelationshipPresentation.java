/*
 * Draws an ER-diagram subtype relationship as a line from the supertype entity to the subtype
 * entity that runs vertically through a small subtype box. The box is held in `rect`, and
 * `setRect` makes this presentation its composite parent. Its size depends on whether the diagram
 * notation is "IDEF1X" and, in that notation, on whether the model is conclusive. An observer
 * update recentres and resizes the box and snaps the connection point at its bottom.
 * `updatePointsForRightAngle` keeps the end segments axis-parallel, then rebuilds a route through
 * the box via `updatePointsForRect` if the line misses the box's top, centre or bottom.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import unnamed.ColorValue;
import unnamed.GeometryUtils;
import unnamed.RectEdgeGeometry;

/**
 * ER図のサブタイプ関係のプレゼンテーションクラス
 * 
 */
public class ERSubtypeRelationshipPresentation extends
        GeneralizationPresentation implements IERSubtypeRelationshipPresentation {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -965263804371251085L;

    // サブタイプ区分の矩形
    private ILabelPresentation rect;

    /**
     * 直角制約を有効にしてサブタイプ関係表現を生成します。
     */
    public ERSubtypeRelationshipPresentation() {
        setRightAngleConstraint(true);
    }

    /**
     * @return Returns the rect.
     */
    public ILabelPresentation getRect() {
        return rect;
    }

    /**
     * @param rect
     *            The rect to set.
     */
    public void setRect(ILabelPresentation rect) {
        // The previous box is detached before the new one is attached, so it no longer refers to
        // this presentation as its parent. The new value must be non-null, because it is
        // dereferenced right after assignment.
        setChanged();
        if (this.rect != null) {
            this.rect.setCompositeParent(null);
        }
        this.rect = rect;
        this.rect.setCompositeParent(this);
    }

    /**
     * サブタイプ区分の位置を更新します。
     * 
     * @param loc
     *            サブタイプ区分の位置
     */
    public void updateRectLoc(Pnt2d loc) {
        setChanged();
        // `rect` must already be set. `setRectForSubType` calls this on every relationship in a
        // generalization group so that they all share one box position.
        rect.setLocation(loc);
    }

    /**
     * サブタイプ区分位置にもとづいて自分のポイントを更新します。
     */
    public void updatePointsForRect() {
        // Nothing is computed until `allPoints` exists. Whichever end of `allPoints` lies inside
        // the supertype's rectangle is taken as the supertype end `s`, and the other end is the
        // subtype end `e`.
        if (allPoints != null) {
            setChanged();

            // スーパータイプからサブタイプまでの通過点を指定します。
            Pnt2d s, e;
            if (((IEREntityPresentation) getSuperPresentation()).getRect()
                    .contains(allPoints[0])) {
                // スーパータイプ側拘束点
                s = allPoints[0];
                // サブタイプ側拘束点
                e = allPoints[allPoints.length - 1];
            } else {
                s = allPoints[allPoints.length - 1];
                e = allPoints[0];
            }

            // サブタイプ区分矩形の左上点位置取得
            Pnt2d labelLoc = getRect().getLocation();
            // サブタイプ区分矩形の中心点x座標
            double labelCenterX = getRect().getCenterX();

            // 4点設定
            Pnt2d[] pnt2dArr = new Pnt2d[4];

            // 1点目
            if (s.y < labelLoc.y) {
                // When the supertype end is above the box top, the corner sits above the box
                // centre at the supertype end's height. Otherwise it sits at the supertype end's x
                // on the level of the box top. Example: s=(50,20), box at (90,60) of width 20 and
                // height 10, so the centre x is 100; this gives (100,20).
                pnt2dArr[0] = new Pnt2d(labelCenterX, s.y);
            } else {
                pnt2dArr[0] = new Pnt2d(s.x, labelLoc.y);
            }

            // 2点目
            pnt2dArr[1] = new Pnt2d(labelCenterX, labelLoc.y);

            // 3点目
            pnt2dArr[2] = new Pnt2d(labelCenterX, labelLoc.y
                    + getRect().getHeight());

            // 4点目
            if (e.y < labelLoc.y + getRect().getHeight()) {
                // This mirrors the first point for the subtype end. When the subtype end is above
                // the box bottom, the corner sits at its x on the bottom level; otherwise it sits
                // below the box centre at its y. Example: e=(150,200) with bottom 70 gives
                // (100,200).
                pnt2dArr[3] = new Pnt2d(e.x, labelLoc.y + getRect().getHeight());
            } else {
                pnt2dArr[3] = new Pnt2d(labelCenterX, e.y);
            }

            // 不要な点を除去して設定します。
            points = removeNeedlessPoint(pnt2dArr);
        }
    }

    /**
     * 不要点を取り除きます。
     * 
     * @param pnt2dArr
     *            元Pnt2d
     * @return 新Pnt2d
     */
    private Pnt2d[] removeNeedlessPoint(Pnt2d[] pnt2dArr) {
        // The array must have four points, because `isBeeline` reads the neighbours of indexes 1
        // and 2. Both checks look at the original array, so index 2 is judged against index 1 even
        // if index 1 is about to be dropped. An end point that equals the current source or target
        // end point is also dropped, so it is not stored twice.
        List<Pnt2d> idelineList = new ArrayList<Pnt2d>();
        List<Pnt2d> pointList = new ArrayList<Pnt2d>();

        // インデックス1の点の検査
        if (isBeeline(1, pnt2dArr)) {
            idelineList.add(pnt2dArr[1]);
        }

        // インデックス2の点の検査
        if (isBeeline(2, pnt2dArr)) {
            idelineList.add(pnt2dArr[2]);
        }

        // 取り除いて配列を返します。
        for (int i = 0; i < pnt2dArr.length; i++) {
            if ((i == 1 && idelineList.contains(pnt2dArr[i]))
                    || (i == 2 && idelineList.contains(pnt2dArr[i]))) {
                continue;
            }
            pointList.add(pnt2dArr[i]);
        }
        if (!pointList.isEmpty() && getSourceEndPnt().equals(pointList.get(0))) {
            pointList.remove(0);
        }
        if (!pointList.isEmpty()
                && getTargetEndPnt().equals(pointList.get(pointList.size() - 1))) {
            pointList.remove(pointList.size() - 1);
        }

        return pointList.toArray(new Pnt2d[pointList.size()]);
    }

    /**
     * 指定ポイントが無駄な点または一直線上の点かどうかを返します。
     * 
     * @param judgeIndex
     *            判定対象
     * @param pnt2dArr
     *            対象となるPnt2d配列
     * @return true:無駄な点 or 一直線上の点
     */
    private boolean isBeeline(int judgeIndex, Pnt2d[] pnt2dArr) {
        // 判定対象のインデックスの前後のx座標がすべて一緒であり、かつ対象のインデックスのｙ座標が両隣のインデックスの間に存在していれば、不要点とみなす。
        if (pnt2dArr[judgeIndex - 1].x == pnt2dArr[judgeIndex + 1].x
                && pnt2dArr[judgeIndex - 1].x == pnt2dArr[judgeIndex].x
                && isOnLine(pnt2dArr[judgeIndex - 1].y,
                            pnt2dArr[judgeIndex + 1].y,
                            pnt2dArr[judgeIndex].y)) {
            return true;
        }
        // 判定対象のインデックスの前後のy座標がすべて一緒であり、かつ対象のインデックスのｘ座標が両隣のインデックスの間に存在していれば、不要点とみなす。
        if (pnt2dArr[judgeIndex - 1].y == pnt2dArr[judgeIndex + 1].y
                && pnt2dArr[judgeIndex - 1].y == pnt2dArr[judgeIndex].y
                && isOnLine(pnt2dArr[judgeIndex - 1].x,
                            pnt2dArr[judgeIndex + 1].x,
                            pnt2dArr[judgeIndex].x)) {
            return true;
        }
        // A point that turns a corner is kept. A point on the same line that lies outside the span
        // of its neighbours, meaning the line doubles back, is also kept.
        return false;
    }

    /**
     * 指定ポイントが線上のポイントかどうかを返します。
     * 
     * @param pointA
     *            端A
     * @param pointB
     *            端B
     * @param target
     *            指定ポイント
     * @return true:一直線
     */
    private boolean isOnLine(double pointA, double pointB, double target) {
        // This is an inclusive range test that accepts the ends in either order. For example, (70,
        // 20, 60) is true, and a target equal to either end also counts.
        double min = Math.min(pointA, pointB);
        double max = Math.max(pointA, pointB);
        if (target >= min && target <= max) {
            return true;
        }
        return false;
    }

    /**
     * @see GeneralizationPresentation#storeState(Hashtable)
     */
    public void storeState(Hashtable hash) {
        // The box is saved as a clone under the key "e36", and the superclass state is stored
        // after it.
        if (rect != null) {
            hash.put("e36", rect.clone());
        }
        super.storeState(hash);
    }

    /**
     * @see GeneralizationPresentation#restoreState(Hashtable)
     */
    public void restoreState(Hashtable hash) {
        Object obj;
        if ((obj = hash.get("e36")) != null) {
            // The stored box is put back directly, not through `setRect`, so its composite parent
            // is not set again here. If the key is absent, the current box is kept.
            rect = (ILabelPresentation) obj;
        }
        super.restoreState(hash);
    }

    /**
     * @see GeneralizationPresentation#update(Observable, Object)
     */
    @Override
    public void update(Observable o, Object arg) {
        if (isValid()) {
            // The superclass update runs first, so the box is adjusted against the points it has
            // just refreshed. Observers are notified only after the box has been adjusted, and
            // nothing happens when the presentation is invalid.
            super.update(o, null);
            update();
            notifyObservers(null);
        }
    }

    /**
     * 内部的なアップデートを行います。
     */
    private void update() {
        // The location is computed from the current centre x before the width changes, so the
        // centre stays put. Example: a box at x=90 with width 20 has centre 100. Under IDEF1X, x
        // becomes 100-12.5=87.5, and width 25 keeps the centre at 100. The bottom point runs last
        // because it needs the new height.
        updateRectLocation();
        updateRectWidth();
        updateRectHight();
        updateBottomPoint();
    }

    /**
     * 拘束点配列の中間点からのサブタイプ区分初期位置を設定します。
     * 
     * @param igPre
     *            ジェネライゼーショングループ表現
     */
    public void setRectForSubType(IGeneralizationGroupPresentation igPre) {

        // The points are refreshed before reading `allPoints`. A group with no clients is left
        // alone. A group whose boxes already sit on the line at one shared location is also left
        // alone.
        if (isSuppressUpdate()) {
            return;
        }

        // 点更新
        updateAllPoints();
        updateOuterPoints();

        // クライアントがない場合は何もしません。
        if (igPre.getClients().isEmpty()) {
            return;
        } else {
            // 現在の配置が有効かどうかを判断
            if (isValidSubtypeLocation(igPre)) {
                // 有効な場合、現状のまま
                return;
            }

            // スーパータイプのERエンティティの高さを取得します。
            double enHeight = ((IEREntityPresentation) getSuperPresentation())
                    .getHeight();

            // サブタイプの設定座標を算出し、それをすべてのクライアントに設定します。
            // x位置は拘束点からサブタイプ区分の幅/2をマイナスします。
            double x = allPoints[0].x - (getRect().getWidth() / 2);
            // y位置は、拘束点にERエンティティの高さ/2を加えた点と次の点との中点から10をマイナスします。
            double y = ((allPoints[0].y + (enHeight / 2) + allPoints[1].y) / 2)
                    - 10;
            // Example: allPoints[0]=(100,50), entity height 40, allPoints[1]=(100,150), box width
            // 20. This gives x=90 and y=((50+20+150)/2)-10=100, and every client in the group gets
            // (90,100).
            for (int i = 0; i < igPre.getClients().size(); i++) {
                ((IERSubtypeRelationshipPresentation) igPre.getClients().get(i)).updateRectLoc(new Pnt2d(x, y));

            }
        }
    }

    /**
     * @param igPre
     *            ジェネライゼーショングループ表現
     * @return true:現在の配置が有効,false:再設定が必要
     */
    private boolean isValidSubtypeLocation(
            IGeneralizationGroupPresentation igPre) {
        // 1つ目のクライアントのサブタイプ区分
        ILabelPresentation line = ((IERSubtypeRelationshipPresentation) igPre.getClients().get(0)).getRect();
        // The caller guarantees at least one client. Only the first client's box is tested against
        // this relationship's own outer polyline. The other clients need only share its top-left
        // location.
        if (!isOnLine(line)) {
            return false;
        }
        // 1つ目のクライアントのサブタイプ区分の左上ポイント
        Pnt2d rect1 = line.getLocation();

        // すべてのクライアントのサブタイプ区分の位置が１つ目のクライアントと一緒かどうか
        for (int i = 1; i < igPre.getClients().size(); i++) {
            if (!rect1.equals(((IERSubtypeRelationshipPresentation) igPre.getClients().get(i)).getRect().getLocation())) {
                return false;
            }
        }
        return true;
    }

    /**
     * このサブタイプ関係図の直線上にサブタイプ区分の中心点があるかどうかを判断します。
     * 
     * @param filter
     *            サブタイプ区分
     * @return true:線上にある,false: 線上にない
     */
    private boolean isOnLine(ILabelPresentation filter) {
        Point2D p2d = new Point2D.Double(filter.getCenterX(),
                filter.getCenterY());
        // Consecutive pairs of outer points form the segments. Intersecting a segment with a
        // zero-length line at the centre tests whether the centre lies on that segment.
        for (int i = 0; i < getOuterPoints().length - 1; i++) {
            Line2D line = new Line2D.Double(getOuterPoints()[i].x,
                    getOuterPoints()[i].y,
                    getOuterPoints()[i + 1].x,
                    getOuterPoints()[i + 1].y);

            // A zero-length segment stops the search with false unless that repeated point equals
            // the centre, even if a later segment would contain it.
            if (getOuterPoints()[i].equals(getOuterPoints()[i + 1])) {
                // 中心点に一致しなければfalse
                if (!getOuterPoints()[i].equals(p2d)) {
                    return false;
                }
            }

            if (line.intersectsLine(p2d.getX(), p2d.getY(), p2d.getX(), p2d
                    .getY())) {
                return true;
            }
        }
        return false;
    }

    private void updateRectLocation() {
        // サブタイプ区分の位置
        // Y座標は変わらない。
        double y = rect.getLocation().y;
        // 中心から矩形の幅/2をマイナスして設定します。
        double x;
        // The diagram must be a `UERDiagram`. The half-widths 12.5 and 10 match the widths set by
        // `updateRectWidth`, and the y coordinate is kept.
        if ("IDEF1X".equals(((UERDiagram) diagram).getNotation())) {
            x = rect.getCenterX() - 12.5;
        } else {
            x = rect.getCenterX() - 10;
        }

        this.updateRectLoc(new Pnt2d(x, y));
    }

    private void updateRectWidth() {

        // 矩形の幅を設定します。
        if ("IDEF1X".equals(((UERDiagram) diagram).getNotation())) {
            rect.setWidth(25);
        } else {
            rect.setWidth(20);
        }
    }

    private void updateRectHight() {

        // 矩形の高さを設定します。
        if ("IDEF1X".equals(((UERDiagram) diagram).getNotation())) {

            // 完全サブタイプか否かを判定します
            ERSubtypeRelationship subEr = (ERSubtypeRelationship) this.getModel();
            // The model must be an `ERSubtypeRelationship`. Under IDEF1X a conclusive subtype gets
            // a 25-high box and any other gets 20; other notations always use 10.
            if (subEr.isConclusive()) {
                rect.setHeight(25);
            } else {
                rect.setHeight(20);
            }
        } else {
            rect.setHeight(10);
        }

    }

    /**
     * 深度を設定します。
     * 
     * @param depth
     *            深度
     */
    @Override
    public void setDepth(int depth) {
        super.setDepth(depth);
    }

    /**
     * サブタイプ区分の初期位置と大きさを設定します。 大きさは固定で、初期位置はERサブタイプ関係の中心点に配置します。
     */
    public void setRectForErSubType() {

        // サブタイプ区分矩形生成
        ILabelPresentation rect = new LabelPresentation();

        // 通過点
        Pnt2d[] points = this.getPoints();
        // 全点
        Pnt2d[] allPoints = this.getAllPoints();
        // サブタイプ区分の位置
        double x;
        // With exactly two through points, the box is centred on the first of them; otherwise it
        // is centred on the first of all points. Example (non-IDEF1X): through points (100,40) and
        // (100,160) give x=90 and y=(40+160)/2-10=90.
        if ("IDEF1X".equals(((UERDiagram) getDiagram()).getNotation())) {
            if (points.length == 2) {
                x = points[0].x - 12.5;
            } else {
                x = allPoints[0].x - 12.5;
            }
            rect.setWidth(25);
            // 完全サブタイプか否かを判定します
            ERSubtypeRelationship subEr = (ERSubtypeRelationship) this.getModel();
            if (subEr.isConclusive()) {
                rect.setHeight(25);
            } else {
                rect.setHeight(20);
            }
        } else {
            if (points.length == 2) {
                x = points[0].x - 10;
            } else {
                x = allPoints[0].x - 10;
            }
            rect.setWidth(20);
            rect.setHeight(10);
        }
        double y = 0;
        // y座標は中点の位置とします。
        if (points.length == 2) {
            y = ((points[0].y + points[1].y) / 2) - 10;
        } else {
            y = ((allPoints[0].y + allPoints[1].y) / 2) - 10;
        }

        rect.setLocation(new Pnt2d(x, y));

        // `rect` must be set before `updatePointsForRect`, which reads `getRect()`. The box's
        // depth is then set one below this relationship's depth.
        this.setRect(rect);

        // サブタイプ区分に接続されるポイントを生成します。
        this.updatePointsForRect();

        // サブタイプ区分の深度を自分より1小さくします。
        rect.setDepth(getDepth() - 1);

    }

    /**
     * ネーム表示位置を更新します。 サブタイプ区分が存在する場合このクラスでオーバライドします。
     */
    public void updateNamePsLocation() {
        ILabelPresentation rect = getRect();
        // サブタイプ区分が存在しない場合、スーパークラスの処理へ。
        if (rect == null) {
            super.updateNamePsLocation();
        } else {
            Pnt2d labelLoc = rect.getLocation();
            // 存在する場合、サブタイプ区分の左に配置する。
            if (labelLoc != null) {
                // The name is placed so that its right edge touches the box's left edge, with its
                // top aligned to the box top. When the box location is null, the name is left
                // where it is.
                namePresentation.setLocation(new Pnt2d(labelLoc.x
                                                               - namePresentation.getWidth(),
                                                       labelLoc.y));
            }
        }
    }

    /**
     * ERSubtypeRelationshipが直角である場合はサブタイプ区分のy軸に合わせて線を配置します。
     */
    public void updatePointsForRightAngle() {
        // ERSubtypeRelationshipが共有されている場合、スーパークラスの処理を行う。
        if (isShared()) {
            // Shared relationships use the superclass routing instead of the box-based routing.
            super.updatePointsForRightAngle();
            return;
        }

        // サブタイプ区分が存在しない場合なにもしない。
        if (this.getRect() == null) {
            return;
        }
        double labelLocUp = this.getRect().getLocation().y;
        double labelLocDown = this.getRect().getLocation().y
                + this.getRect().getHeight();
        // `allPoints` is refreshed before it is read, and routing stops if either point array is
        // still null.
        updateAllPoints();
        Pnt2d[] ps = getAllPoints();
        if (ps == null || getOuterPoints() == null) {
            return;
        }
        updatePointsForRightAngle(labelLocUp, labelLocDown, ps);
    }

    /**
     * ポイントの角度を直角に保つ。
     * 
     * @param labelLocUp
     *            サブタイプ区分の上辺のy座標
     * @param labelLocDown
     *            サブタイプ区分の下辺のy座標
     * @param ps
     *            全点
     */
    private void updatePointsForRightAngle(double labelLocUp,
                                           double labelLocDown,
                                           Pnt2d[] ps) {
        // サブタイプ区分の中心点
        double centerx = getRect().getCenterX();
        double centery = getRect().getCenterY();
        // スーパータイプおよび、サブタイプを取得
        IEREntityPresentation superEn = (IEREntityPresentation) getSuperPresentation();
        IEREntityPresentation subEn = (IEREntityPresentation) getSubPresentation();

        // 2点だけだった場合、矩形の通過点を算出します。
        if (ps.length == 2) {
            // With only the two end points there are no segments to straighten, so a full route
            // through the box is built instead.
            this.updatePointsForRect();
        } else {
            // 0番目のポイントの角度が斜めである場合角度補正を行う
            if (!(ps[0].x == ps[1].x) && !(ps[0].y == ps[1].y)) {
                // The first segment is diagonal. When `RectEdgeGeometry.isHorizontalPair` holds
                // for the next pair and the box centre lies on the first outer segment, two points
                // are prepended. These are a corner and the box-top centre, as in
                // `updatePointsForRect`. Otherwise the first through point takes the source end's
                // x.
                if (RectEdgeGeometry.isHorizontalPair(ps[1], ps[2])) {
                    Pnt2d[] sp = getOuterPoints();
                    Pnt2d[] p = { sp[0], sp[1] };

                    // サブタイプ区分の中心点が最初の線分上にある場合、サブタイプ区分の上辺を通る点を追加します。
                    if (GeometryUtils.indexOfSegmentAt(new Pnt2d(centerx,
                            centery), p) != -1) {
                        Pnt2d[] newPoints = new Pnt2d[this.points.length + 2];
                        Pnt2d loc = getRect().getLocation();
                        if (ps[0].y < loc.y) {
                            newPoints[0] = new Pnt2d(centerx, ps[0].y);
                        } else {
                            newPoints[0] = new Pnt2d(ps[0].x, loc.y);
                        }
                        newPoints[1] = new Pnt2d(centerx, loc.y);
                        // 既存の通過点を後ろに続けます。
                        for (int i = 0; i < this.points.length; i++) {
                            newPoints[i + 2] = this.points[i];
                        }
                        // ポイント入れ替えます。
                        this.points = newPoints;
                    } else {
                        // 1番目の通過点のx座標を0番目のポイントの座標と合わせます。
                        this.points[0].x = ps[0].x;
                        // `ps` is also adjusted so that the end-segment check below sees the
                        // aligned point. `ps` is never rebuilt when `points` is replaced, so that
                        // check reads the original points.
                        ps[1].x = ps[0].x;
                    }
                } else {
                    // If the source end lies below the box top, a corner at (source x, next
                    // point's y) is prepended. Otherwise the first through point takes the source
                    // end's y.
                    if (ps[0].y > labelLocUp) {
                        Pnt2d[] newPoints = new Pnt2d[this.points.length + 1];
                        // 先頭に直角を作る点を追加します。
                        newPoints[0] = new Pnt2d();
                        newPoints[0].x = ps[0].x;
                        newPoints[0].y = ps[1].y;
                        for (int i = 0; i < this.points.length; i++) {
                            newPoints[i + 1] = this.points[i];
                        }
                        // ポイント入れ替えます。
                        this.points = newPoints;

                    } else {
                        // 1番目の通過点のy座標を0番目のポイントの座標と合わせます。
                        this.points[0].y = ps[0].y;
                        ps[1].y = ps[0].y;
                    }
                }
            }

            // n-1点目のポイントの角度が斜めである場合角度補正を行う
            if (!(ps[ps.length - 1].x == ps[ps.length - 2].x)
                    && !(ps[ps.length - 1].y == ps[ps.length - 2].y)) {
                // The end segment mirrors the start segment. Either the box-bottom centre and a
                // corner are appended, or the last through point is aligned with the target end.
                if (RectEdgeGeometry.isHorizontalPair(ps[ps.length - 2],
                                                      ps[ps.length - 3])) {
                    Pnt2d[] sp = getOuterPoints();
                    Pnt2d[] p = { sp[sp.length - 1], sp[sp.length - 2] };

                    // サブタイプ区分の中心点が最後の線分上にある場合、サブタイプ区分の下辺を通る点を追加します。
                    if (GeometryUtils.indexOfSegmentAt(new Pnt2d(centerx,
                            centery), p) != -1) {
                        Pnt2d[] newPoints = new Pnt2d[this.points.length + 2];
                        Pnt2d loc = getRect().getLocation();
                        for (int i = 0; i < this.points.length; i++) {
                            newPoints[i] = this.points[i];
                        }
                        newPoints[newPoints.length - 2] = new Pnt2d(centerx,
                                                                    loc.y
                                                                            + getRect()
                                                                                    .getHeight());
                        // This uses the same choice as the fourth point in `updatePointsForRect`.
                        // If the target end is above the box bottom, the corner sits at its x on
                        // the bottom level; otherwise it sits below the box centre.
                        if (ps[ps.length - 1].y < loc.y
                                + getRect().getHeight()) {
                            newPoints[newPoints.length - 1] = new Pnt2d(ps[ps.length - 1].x,
                                                                        loc.y
                                                                                + getRect()
                                                                                        .getHeight());
                        } else {
                            newPoints[newPoints.length - 1] = new Pnt2d(centerx,
                                                                        ps[ps.length - 1].y);
                        }
                        // ポイント入れ替えます。
                        this.points = newPoints;
                    } else {
                        // 最後の通過点のx座標をn-1番目のポイントの座標と合わせます。
                        this.points[this.points.length - 1].x = ps[ps.length - 1].x;
                        ps[ps.length - 2].x = ps[ps.length - 1].x;
                    }
                } else {
                    // If the target end lies above the box bottom, a corner at (target x, previous
                    // point's y) is appended. Otherwise the last through point takes the target
                    // end's y.
                    if (ps[ps.length - 1].y < labelLocDown) {
                        Pnt2d[] newPoints = new Pnt2d[this.points.length + 1];
                        for (int i = 0; i < this.points.length; i++) {
                            newPoints[i] = this.points[i];
                        }

                        // 末尾に直角を作る点を追加します。
                        newPoints[newPoints.length - 1] = new Pnt2d();
                        newPoints[newPoints.length - 1].x = ps[ps.length - 1].x;
                        newPoints[newPoints.length - 1].y = ps[ps.length - 2].y;
                        // ポイント入れ替えます。
                        this.points = newPoints;

                    } else {
                        // 最後の通過点のy座標をn-1番目のポイントの座標と合わせます。
                        this.points[this.points.length - 1].y = ps[ps.length - 1].y;
                        ps[ps.length - 2].y = ps[ps.length - 1].y;
                    }
                }
            }
        }

        // 端の通過点がエンティティの矩形に含まれる場合、その点を端点として設定します。
        if (this.points.length > 0
                && superEn.getRect().contains(this.points[0])) {
            // A through point that lies inside the supertype entity becomes the source anchor,
            // stored as a ratio of that entity's rectangle.
            setSourceEnd(superEn, this.points[0]);
        }

        if (this.points.length > 0
                && subEn.getRect().contains(this.points[this.points.length - 1])) {
            setTargetEnd(subEn, this.points[this.points.length - 1]);
        }

        this.optimizeThroughPnts();

        // 通過点がなく、ソースとターゲットが同じ場合は自己参照を生成します。
        if (this.points.length == 0
                && this.getSourcePresentation() == this.getTargetPresentation()) {
            // After optimisation, no through points and the same source and target mean the line
            // is drawn as a self reference. The route is then checked once more against the box.
            createSelfReference();
        }

        // サブタイプ区分の領域になっていないかもう１度チェック
        resetPointsForRectWithOutLine();
    }

    /**
     * サブタイプ区分の下部に接続するポイントを決定します。
     */
    private void updateBottomPoint() {

        // 描画方式
        UERDiagram erD = (UERDiagram) getDiagram();
        // 検索用ポイント
        Pnt2d findPoint = new Pnt2d(getRect().getCenterX(), getRect()
                .getLocation().y
                + 10);
        // サブタイプ区分の下部ポイント
        double bottomPoint = getRect().getLocation().y
                + getRect().getHeight();

        // Under IDEF1X, a through point at (box centre x, top+10) is moved to the box bottom.
        // Example: top 60 and height 25 give a probe at (100,70) and a bottom of 85. A following
        // point at the same y is moved too, so the horizontal run stays horizontal. Only the first
        // match is changed, and the change is made in place on the returned points.
        Pnt2d[] points = this.getPoints();
        // 通過点が検索用ポイントに一致する場合、サブタイプ区分の最下部に強制的に合わせます。(IDEF1X)
        for (int i = 0; i < points.length; i++) {
            Pnt2d check = points[i];
            if ("IDEF1X".equals(erD.getNotation()) && findPoint.equals(check)) {
                // 次の点と水平な場合、両方を最下部に配置します。
                if (i + 1 < points.length && points[i].y == points[i + 1].y) {
                    points[i].y = bottomPoint;
                    points[i + 1].y = bottomPoint;
                } else {
                    points[i].y = bottomPoint;
                }
                break;
            }
        }
    }

    /**
     * @see GeneralizationPresentation#clone()
     */
    public Object clone() {
        ERSubtypeRelationshipPresentation cloned = (ERSubtypeRelationshipPresentation) super.clone();

        // `super.clone` leaves both objects sharing the same box. The clone's field is cleared
        // first so that `setRect` does not detach the original's box; the clone then gets its own
        // copy. The box must be a `LabelPresentation`.
        if (this.rect != null) {
            cloned.rect = null;
            cloned
                    .setRect((ILabelPresentation) ((LabelPresentation) this.rect).clone());
        }

        return cloned;
    }

    /**
     * ソース点の位置を設定します。
     * 
     * @param super2
     *            EREntity表現
     * @param changePnt
     *            変更点
     */
    private void setSourceEnd(IEREntityPresentation super2, Pnt2d changePnt) {
        double sx = RectEdgeGeometry.horizontalRatio(super2.getRect(),
                                                       changePnt);
        double sy = RectEdgeGeometry.verticalRatio(super2.getRect(),
                                                          changePnt);
        // 割合が端に寄りすぎないよう補正します。
        if (sx <= 0.01) {
            // The ratios are clamped to [0.011, 0.989] so the anchor never sits on a corner or at
            // the very edge. Example: 0.005 becomes 0.011 and 0.995 becomes 0.989, while values
            // strictly between 0.01 and 0.99 are kept.
            sx = 0.011;
        }
        if (sx >= 0.99) {
            sx = 0.989;
        }
        if (sy <= 0.01) {
            sy = 0.011;
        }
        if (sy >= 0.99) {
            sy = 0.989;
        }
        // 割合で設定
        setSourceEnd(sx, sy);
    }

    /**
     * ターゲットの位置を設定します。
     * 
     * @param sub
     *            EREntity表現
     * @param changePnt
     *            変更点
     */
    private void setTargetEnd(IEREntityPresentation sub, Pnt2d changePnt) {
        double tx = RectEdgeGeometry.horizontalRatio(sub.getRect(),
                                                       changePnt);
        double ty = RectEdgeGeometry.verticalRatio(sub.getRect(),
                                                          changePnt);
        // 割合が端に寄りすぎないよう補正します。
        if (tx <= 0.01) {
            // This uses the same clamping to [0.011, 0.989] as the source end, applied to the
            // subtype entity's rectangle.
            tx = 0.011;
        }
        if (tx >= 0.99) {
            tx = 0.989;
        }
        if (ty <= 0.01) {
            ty = 0.011;
        }
        if (ty >= 0.99) {
            ty = 0.989;
        }
        // 割合で設定
        setTargetEnd(tx, ty);
    }

    /**
     * 線がサブタイプ区分を通っているかを検査し、通っていなければポイントを再計算します。
     */
    private void resetPointsForRectWithOutLine() {
        updateAllPoints();
        updateOuterPoints();
        double centerx = getRect().getCenterX();
        double centery = getRect().getCenterY();
        double labelLocUp = getRect().getLocation().y;
        double labelLocDown = getRect().getLocation().y
                + getRect().getHeight();
        // Three probes are tested against the full polyline: the box's top centre, centre and
        // bottom centre. If any probe lies off the line, or there is at most one through point,
        // the route through the box is rebuilt.
        int upIndex = GeometryUtils.indexOfSegmentAt(new Pnt2d(centerx,
                labelLocUp), getAllPoints());
        int centerIndex = GeometryUtils.indexOfSegmentAt(new Pnt2d(centerx,
                centery), getAllPoints());
        int downIndex = GeometryUtils.indexOfSegmentAt(new Pnt2d(centerx,
                labelLocDown), getAllPoints());
        if (centerIndex == -1  // 中心点にかかっていない
                 || upIndex == -1  // サブタイプ区分の上辺にかかっていない
                 || downIndex == -1  // サブタイプ区分の下辺にかかっていない
                 || this.points.length <= 1) {
            // 通過点が1点以下
            updatePointsForRect();
        }
    }

    public void setBodyColor(ColorValue color) {
        // A null colour removes this presentation's "fill.color" style. Any other colour is
        // applied to the box only, so `rect` must be set.
        if (color == null) {
            setChanged();
            removeStyleMap("fill.color");
        } else {
            rect.setBodyColor(color);
        }
    }

    public String getStyleKeyForDiagram(String styleKey) {
        // Style keys are prefixed for the box; for example, "fill.color" becomes
        // "rect.fill.color".
        return new StringBuffer().append("rect.").append(styleKey).toString();
    }

    public String getDefaultStyleFromSystem(String key) {
        // "fill.color" defaults to white, and every other key has no default here.
        if (key.equals("fill.color")) {
            return "#FFFFFF";
        }
        return null;
    }

    public boolean isSupportedStyleKey(String key) {
        // "fill.color" is accepted in addition to the keys the superclass supports.
        if (key.equals("fill.color")) {
            return true;
        } else {
            return super.isSupportedStyleKey(key);
        }
    }
}
