/*
 * Hit-testing helpers for polylines: finding which vertex or segment of a point array lies under a
 * given point, and checking whether two consecutive segments point in nearly the same direction.
 * Each method is static and keeps no state.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;

/**
     * 幾何処理のユーティリティー
     */
public class GeometryUtils {
	/** 点の近くにある点のインデックスを調べる。対象になるのは点配列 */
	public static int indexOfNearPoint(final Pnt2d pp, final Pnt2d[] points) {
		if (!(points == null)) {
			for (int i = 0; i < points.length; i++) {
				// A squared distance under 20 means within about 4.47 units, and the first
				// matching index wins.
				if (points[i].distanceSq(pp) < 20) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/** 点の近くにある点のインデックスを調べる。対象になるのはいずれかの折れ線形状 */
	public static int indexOfHitPoint(final Pnt2d pp,
			final IBinaryRelationPresentation binaryRel) {
		int n = -1;
		final Pnt2d[] pts = binaryRel.getAllPoints();
		final Pnt2d[] originalPts = binaryRel.getOuterPoints();
		
		if (originalPts != null) {
			// 元の線の点のインデックスを求める。始点・終点以外の場合は全点から求め直し、
			// 終点の場合は全点の最後のインデックスにする。
			n = indexOfNearPoint(pp, originalPts);
			// For example, with 4 outer points, a hit on outer index 3 maps to the last index of
			// all points. Index 0 is kept because both arrays start there, and any other result,
			// including -1, is searched again among all points.
			if (n != 0 && n != originalPts.length - 1) {
				n = indexOfNearPoint(pp, pts);
			} else if (n == originalPts.length - 1) {
				n = pts.length - 1;
			}

		} else {
			n = indexOfNearPoint(pp, pts);
		}
		return n;
	}

	/** 点の周りの矩形と、線、多角形それぞれのセグメント線とのあたり判定をする。*/
	public static int indexOfSegmentHit(final Pnt2d pp, final Pnt2d[] points) {
		Line2d segment;
		// A 10 by 10 square centred on pp. Arrays with fewer than two points give a len of 0 or
		// less and return -1.
		final Rectangle2d hotRect = new Rectangle2d(pp.x - 5, pp.y - 5, 10, 10);
		final int len = points.length - 1;
		for (int i = 0; i < len; i++) {
			segment = new Line2d(points[i], points[i + 1]);
			if (segment.intersects(hotRect)) {
				return i;
			}
		}
		return -1;
	}

	/** 3点の2つのセグメントの向きがほぼ同じか調べる。*/
	public static boolean isOrthogonalCorner(final Pnt2d[] pp) {
		double ang1, ang2;
		if (pp.length == 3) {
			ang1 = Math.atan2(pp[0].y - pp[1].y, pp[0].x - pp[1].x);
			ang2 = Math.atan2(pp[1].y - pp[2].y, pp[1].x - pp[2].x);
			// Both angles must share a sign, and their magnitudes must differ by less than 0.2
			// radians; for (0,0),(10,10),(20,20) both are -3π/4, so the method returns true.
			if (!(ang1 <= 0 && ang2 > 0) && !(ang1 > 0 && ang2 <= 0)
					&& Math.abs(Math.abs(ang1) - Math.abs(ang2)) < 0.2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 点がぴったり乗っているセグメントのインデックスを調べる
	 */
	public static int indexOfSegmentAt(final Pnt2d pp, final Pnt2d[] points) {
		Line2d segment;
		final int len = points.length - 1;
		for (int i = 0; i < len; i++) {
			segment = new Line2d(points[i], points[i + 1]);
			// pp is passed as a zero-length line from itself to itself.
			if (segment.intersectsLine(pp.getX(), pp.getY(), pp.getX(), pp
					.getY())) {
				return i;
			}
		}
		return -1;
	}

}
