package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 同じ親を持つ汎化プレゼンテーションを1本の線にまとめるグループプレゼンテーション。<br>
 * まとめられた汎化プレゼンテーションはこのグループのクライアントとなり、
 * 始点（親の矩形に対する比率）とまとめ線の位置（bundledPoint）と向きを共有する。<br>
 * 向きは 0 が水平、1 が垂直のまとめ線。
 */
public class GeneralizationGroupPresentation extends CompositeJomtPresentation
        implements
            IGeneralizationGroupPresentation {

    public static final long serialVersionUID = -1834952470661326385L;

    /** まとめ線の向き（0：水平、1：垂直） */
    private int bundledDirection = 0;

    /** まとめ線の位置 */
    private Pnt2d bundledPoint = new Pnt2d();

    /** 親の矩形に対する始点の比率 */
    private double sourceEndX = 0.5;
    private double sourceEndY = 0.5;

    public GeneralizationGroupPresentation() {
        super();
    }

    /**
     * The value is stored before updateSharedPoints, so members are refreshed only after it has
     * changed.
     */
    public void setBundledDirection(int directionValue) {
        setChanged();
        bundledDirection = directionValue;
        updateSharedPoints();
    }

    public void setBundledDirection(String directionValue) {
        // Integer.parseInt throws NumberFormatException for text that is not a whole number.
        setBundledDirection(Integer.parseInt(directionValue));
    }

    public int getBundledDirection() {
        return bundledDirection;
    }

    public void setBundledPoint(Pnt2d p) {
        setChanged();
        bundledPoint = new Pnt2d(p);
        updateSharedPoints();
    }

    /**
     * This returns the stored point itself. Changing it skips setChanged and does not refresh the
     * members.
     */
    public Pnt2d getBundledPoint() {
        return bundledPoint;
    }

    /**
     * 汎化プレゼンテーションをこのグループにまとめる。親の異なるものはまとめられない。
     * @param aPresentation IGeneralizationPresentation
     * @throws PresentationException 親がグループの親と異なる場合
     */
    public void add(IGeneralizationPresentation aPresentation) throws PresentationException {
        // An empty group has no parent, so the first presentation is always accepted. Later ones
        // must have the very same parent object.
        IUPresentation superPresentation = getSuperPresentation();
        if (superPresentation != null
                && superPresentation != aPresentation.getSuperPresentation()) {
            throw new PresentationException();
        }
        setChanged();
        // The group keeps no member list of its own; getSharedPresentations reads the members back
        // from getClients.
        aPresentation.setSharedGroup(this);
    }

    /**
     * 汎化プレゼンテーションをこのグループから外す。
     * @param aPresentation IGeneralizationPresentation
     */
    public void remove(IGeneralizationPresentation aPresentation) {
        setChanged();
        aPresentation.unsetSharedGroup();
    }

    /**
     * まとめられている汎化プレゼンテーションを返す。
     * @return IGeneralizationPresentation の List
     */
    public List getSharedPresentations() {
        List result = new ArrayList();
        // Clients that are not generalization presentations are left out.
        for (Iterator it = getClients().iterator(); it.hasNext();) {
            Object client = it.next();
            if (client instanceof IGeneralizationPresentation) {
                result.add(client);
            }
        }
        return result;
    }

    /**
     * まとめられている汎化プレゼンテーションの共通の親プレゼンテーションを返す。
     * @return 親プレゼンテーション。まとめられているものが無い場合は null
     */
    public IUPresentation getSuperPresentation() {
        List shared = getSharedPresentations();
        if (shared.isEmpty()) {
            return null;
        }
        // add admits only presentations with the group's parent, so the first member speaks for
        // all.
        return ((IGeneralizationPresentation) shared.get(0)).getSuperPresentation();
    }

    /**
     * 始点の位置を、親の矩形に対する0.01〜0.99の比率で設定します。
     * @param x double
     * @param y double
     */
    public void setSourceEnd(double x, double y) {
        // The unclamped arguments are compared, so setting 1.5 while 0.99 is stored still marks a
        // change.
        if (sourceEndX == x && sourceEndY == y) {
            return;
        }
        setChanged();
        // The ratios are clamped to 0.01–0.99. For example, (1.2, -0.3) is stored as (0.99, 0.01).
        sourceEndX = Math.min(Math.max(x, 0.01), 0.99);
        sourceEndY = Math.min(Math.max(y, 0.01), 0.99);
        updateSharedPoints();
    }

    public void setSourceEnd(Pnt2d p) {
        setSourceEnd(p.x, p.y);
    }

    public double getSourceEndX() {
        return sourceEndX;
    }

    public double getSourceEndY() {
        return sourceEndY;
    }

    /**
     * 親の矩形上の始点の座標を返す。
     * @return 始点の座標。親が矩形を持たない場合は null
     */
    public Pnt2d getSourceEndPnt() {
        IUPresentation superPresentation = getSuperPresentation();
        // This is also null for an empty group, whose parent is null.
        if (!(superPresentation instanceof ILabelPresentation)) {
            return null;
        }
        Rectangle2d rect = ((ILabelPresentation) superPresentation).getRect();
        return BinaryRelationPresentation.getPntOnRect(rect, sourceEndX, sourceEndY);
    }

    /**
     * まとめられている汎化プレゼンテーションの線の位置を更新する。
     */
    private void updateSharedPoints() {
        for (Iterator it = getSharedPresentations().iterator(); it.hasNext();) {
            ((IGeneralizationPresentation) it.next()).updatePoints();
        }
    }

    public void storeState(Hashtable h) {
        h.put("bundledDirection", new Integer(bundledDirection));
        h.put("bundledPoint", new Pnt2d(bundledPoint));
        h.put("sourceEndX", new Double(sourceEndX));
        h.put("sourceEndY", new Double(sourceEndY));
        super.storeState(h);
    }

    public void restoreState(Hashtable h) {
        // Restored values skip the clamp of setSourceEnd, and no member is refreshed here.
        setChanged();
        // Keys absent from the table keep their current values.
        Object tmp = h.get("bundledDirection");
        if (tmp != null) {
            bundledDirection = ((Integer) tmp).intValue();
        }
        tmp = h.get("bundledPoint");
        if (tmp != null) {
            bundledPoint = new Pnt2d((Pnt2d) tmp);
        }
        tmp = h.get("sourceEndX");
        if (tmp != null) {
            sourceEndX = ((Double) tmp).doubleValue();
        }
        tmp = h.get("sourceEndY");
        if (tmp != null) {
            sourceEndY = ((Double) tmp).doubleValue();
        }
        super.restoreState(h);
    }

    public Object clone() {
        GeneralizationGroupPresentation o = (GeneralizationGroupPresentation) super.clone();
        // The clone gets its own point object, so it never holds the same point instance as this
        // group.
        o.bundledPoint = new Pnt2d(bundledPoint);
        return o;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[GeneralizationGroup,");
        buf.append(super.toString());
        buf.append("]");
        return buf.toString();
    }
}
