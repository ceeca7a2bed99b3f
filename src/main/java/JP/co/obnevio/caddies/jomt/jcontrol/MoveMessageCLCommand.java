/*
 * Moves a message connection point to a requested position on its link, all in one transaction.
 * The point is projected onto the link's outer polyline, and the fraction of the polyline length
 * where the projection falls is stored together with the projected location. The offset from the
 * default point to the requested point is then stored as local movement. The link is marked
 * modified and updated last. presentation, delta and point are set before execute, which returns
 * early when presentation or delta is null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * Command to move a message connection point.
 */
public class MoveMessageCLCommand extends BaseCommand {

    /** The target message connection point presentation . */
    private IMessageCLPresentation presentation;

    /** 移動する距離。. */
    private Vec2d delta;

    /** 移動後の座標。．*/
    private Pnt2d point;

    /**
     * execute処理。
     */
    public void execute() {
        try {

            // プロジェクトを取得。
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            if (doc == null) {
                return;
            }

            // 移動対象の接続ポイントを取得。
            if (presentation == null) {
                return;
            }

            if (delta == null) {
                return;
            }

            // A transaction is always used here, and runtime failures inside it are rolled back as
            // well as transaction failures.
            try {
                // トランザクション開始。
                doc.startTransaction();

                // 線上の最も近い点へ移動。
                moveToNearestLinkPoint(presentation, point);

                // localにその点まで直接移動。
                moveByOffset(presentation, point);

                // 全体更新。
                EntityStore.markActiveModified(presentation.getLinkPresentation());
                // The link is refreshed once after both changes to the connection point.
                presentation.getLinkPresentation().update(null, null);

                // トランザクションをコミット。
                doc.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                // ロールバックする。
                doc.rollbackTransaction();
            } catch (RuntimeException e) {
                MessageView.reportException(e);
                // ロールバックする。
                doc.rollbackTransaction();
            } finally {
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * 設定先のlinkに近づけてmove
     * @param presentation
     * @param point
     */
    private void moveToNearestLinkPoint(final IMessageCLPresentation presentation,
            final Pnt2d point) {
        Pnt2d[] linkPoints = presentation.getLinkPresentation()
                .getOuterPoints();
        Pnt2d nearestPoint = new Pnt2d();
        // The projection fills nearestPoint; the returned index is used as the start vertex of the
        // segment holding it.
        int index = IconLoader.projectPointOntoPolyline(linkPoints, point,
                nearestPoint);

        // エッジの長さの比率を求める。
        double ratio = computePointRatio(nearestPoint, linkPoints, index);

        // 変更対象としてマーク。
        EntityStore.markActiveModified(presentation);
        // Ratio and location are both stored, so the point's position along the link and its
        // coordinates agree.
        presentation.setPointRatio(ratio);
        presentation.setLocation(nearestPoint);
    }
    
    /**
     * 指定した座標まで移動
     * @param presentation
     * @param point
     */
    private void moveByOffset(final IMessageCLPresentation presentation, final Pnt2d point) {
        Pnt2d defaultPoint = presentation.getDefaultPoint();
        // This local delta hides the field of the same name. Example: default point (10, 20) and
        // requested point (15, 18) give (5, -2).
        Vec2d delta = new Vec2d(point.x - defaultPoint.x, point.y
                                - defaultPoint.y);

        // 変更対象としてマーク。
        EntityStore.markActiveModified(presentation);
        presentation.setLocalMovement(delta);

    }

    /**
     * Edgeの長さを比率で返す。
     * @param pnt 随伴点
     * @param outerPoints 保有する点
     * @param index 分割する位置
     * @return ratio
     */
    private double computePointRatio(Pnt2d pnt, Pnt2d[] outerPoints, int index) {
        // Ratio = length up to the projected point / total polyline length. Example: points (0,0),
        // (10,0), (10,10), index 1, pnt (10,5): total 20, prefix 10 + 5 = 15, ratio 0.75. Null
        // points give 0; a zero-length polyline gives 0/0, which is NaN.
        double length = 0;
        double slength = 0;
        double ratio = 0;

        if (outerPoints != null) {
            for (int i = 0; i < outerPoints.length - 1; i++) {
                Pnt2d p1 = outerPoints[i];
                Pnt2d p2 = outerPoints[i + 1];
                length = length + p1.distance(p2);
            }

            for (int i = 0; i < index; i++) {
                Pnt2d p1 = outerPoints[i];
                Pnt2d p2 = outerPoints[i + 1];
                slength = slength + p1.distance(p2);
            }
            Pnt2d p1 = outerPoints[index];
            slength = slength + p1.distance(pnt);

            ratio = slength / length;
        }
        return ratio;
    }

    /**
     * Sets the target message connection point presentation .
     * @param presentation The target message connection point presentation .
     */
    public void setPresentation(final IMessageCLPresentation presentation) {
        this.presentation = presentation;
    }

    /**
     * Sets the movement delta.
     * @param delta The movement delta.
     */
    public void setDelta(final Vec2d delta) {
        this.delta = delta;
    }

    /**
     * 移動後の座標を設定。
     * @param point 座標点。
     */
    public void setPoint(final Pnt2d point) {
        // The requested position, used both for the projection and for the local offset.
        this.point = point;
    }

}
