/*
 * Spaces the selected rectangles evenly along x: the leftmost item stays put, and each following
 * item is placed one average gap to the right of the previous item's right edge. The gap is the
 * free horizontal space between the leftmost left edge and the right edge of the item with the
 * largest x, divided by the number of gaps. Lane grouping uses only vertical lanes, and unlike the
 * base class, ports and classifier roles are alignable.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Iterator;
import java.util.List;

/**
 * モデル要素を水平方向に均等にアラインするコマンドクラス
 */
public class AlignHorizontalEvenCommand extends AlignCommand {

	/**
	 * @see AlignCommand#alignPresentations(java.util.List)
	 */
	public void alignPresentations(List presentations) {
		// Example: items at x 0 (width 10), x 30 (width 10) and x 100 (width 20) give (100 - 0 +
		// 20 - 40) / 2 = 40, so they end at x 0, 50 and 100.
		double avg = computeAverageGap(presentations);
		// initial min / max / add gap / move all to right 
		List sortedObjectList = sortByX(presentations);
		IRectPresentation oldPre = (IRectPresentation) sortedObjectList.get(0);
		for (int i = 1; i < sortedObjectList.size(); i++) {
			IRectPresentation pre = (IRectPresentation) sortedObjectList.get(i);
			Pnt2d oldPnt = pre.getLocation();
			double dx = oldPre.getLocation().x + oldPre.getWidth() + avg - oldPnt.x;
			pre.move(new Vec2d(dx, 0));
			oldPre = pre;
			afterMove(pre);
		}
		// The first item is not moved, but it still gets afterMove so that every item receives the
		// call once.
		afterMove((IRectPresentation) sortedObjectList.get(0));
	}

	/**
	 * align するオブジェクトの間隔平均を計算します
	 * 
	 * @return gap 平均値。マイナスもあり
	 */
	private double computeAverageGap(List presentations) {
		int count = 0;
		double minX = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxXWidth = 0.0d;
		double allWidth = 0.0d;
		for (Iterator iter = presentations.iterator(); iter.hasNext();) {
			IRectPresentation pre = (IRectPresentation) iter.next();
			count++;
			Pnt2d loc = pre.getLocation();
			if (loc.x < minX) {
				minX = loc.x;
			}
			if (loc.x > maxX) {
				maxX = loc.x;
				maxXWidth = pre.getWidth();
			}
			allWidth = allWidth + pre.getWidth();
		}
		return (maxX - minX + maxXWidth - allWidth) / (count - 1);
	}

	/**
	 * 現在の位置(左上)の x 座標に基づいてソートします
	 * 
	 * @param list
	 *            並び替え対象
	 * @return sortedList
	 */
	public List sortByX(List list) {
		int count = list.size();
		IRectPresentation temp = null;
		// Sorts the given list in place by comparing each slot with the later items and swapping a
		// smaller x forward; the same list object is returned.
		for (int i = 0; i < count - 1; i++) {
			IRectPresentation obj = (IRectPresentation) list.get(i);
			Pnt2d p1 = obj.getLocation();
			for (int j = i + 1; j < count; j++) {
				IRectPresentation j_obj = (IRectPresentation) list.get(j);
				Pnt2d p2 = j_obj.getLocation();
				if (p2.x < p1.x) {
					temp = (IRectPresentation) list.get(i);
					list.set(i, list.get(j));
					list.set(j, temp);
					p1 = p2;
				}
			}
		}
		return list;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * JP.co.obnevio.caddies.jomt.jcontrol.AlignCommand#hasSwimlaneParents(java
	 * .util.List)
	 */
	@Override
    public boolean hasSwimlaneParents(List presentations) {
		// Returning false turns off vertical clamping into horizontal lanes.
		return false;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * JP.co.obnevio.caddies.jomt.jcontrol.AlignCommand#isAlignable(JP.co.obnevio.
	 * caddies.uml.Foundation.Core.IUPresentation)
	 */
	@Override
    public boolean isAlignable(IUPresentation pre) {
		if (pre instanceof IRectPresentation
				&& !(pre instanceof IActivationPresentation)
				&& !(pre instanceof IMessageCLPresentation) && !(pre instanceof ISwimlanePresentation)) {
			return true;
		}
		return false;
	}
}
