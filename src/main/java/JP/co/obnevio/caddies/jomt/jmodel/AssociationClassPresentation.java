/*
 * Presents an association class whose extra state is a list of points kept beside the inherited
 * classifier state. setPoints and restoreState replace the list, while storeState writes it and
 * clone copies it so copies never share point objects. update relays a change notification only
 * while the presentation is valid. Anchor presentations are found by filtering the clients list by
 * type.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;

import unnamed.ColorParser;

/**
 * このクラスは関連クラスのプレゼンテーションに対応したクラスです。
 */
public class AssociationClassPresentation extends ClassifierPresentation implements IAssociationClassPresentation {

    /**
     * serialVersionUID
     */
    public static final long serialVersionUID = -5406107725052893892L;

    // 関連時点列
    public List points = new ArrayList(0);

    /**
     * デフォルトコンストラクタです。
     */
    public AssociationClassPresentation() {
    }

    /**
     * 関連時点列を設定します。
     * @param list 関連時点列
     */
    public void setPoints(List list) {
        // The list is copied into a new ArrayList, so later changes to the caller's list are not
        // seen here, though the point objects themselves are shared; observers are only marked as
        // changed, not notified.
        points = new ArrayList(list);
        setChanged();
    }

    /**
     * 関連時点列を取得します。
     * @return 関連時点列
     */
    public ListIterator getPoints() {
        // The iterator runs over the live list, so set or remove calls through it change this
        // presentation's points directly.
        return points.listIterator();
    }

    ////////////////////////
    // Observer

    /**
     * 更新通知を受信します。
     */
    public void update(Observable o, Object arg) {
        // The superclass is given a null argument, while this object's own observers receive the
        // original arg; an invalid presentation drops the notification entirely.
        if (isValid()) {
            super.update(o, null);
            notifyObservers(arg);
        }
    }

    ////////////////////////////////////
    // 状態の保存・復元

    /**
     * このプレゼンテーションの状態情報をHash表に保存します。
     * @param stateTable このプレゼンテーションの状態情報
     */
    public void storeState(Hashtable stateTable) {
        // Points are stored under the "points" key through ColorParser.copyList, and restoreState reads
        // them back through the List overload of the same call.
        stateTable.put("points", ColorParser.copyList(points));
        super.storeState(stateTable);
    }

    /**
     * storeStateの逆。保存されたstateからこのプレゼンテーションの状態を復元します。
     * @param bT stateTable
     */
    public void restoreState(Hashtable bT) {
        setChanged();
        Object tmp;
        tmp = bT.get("points");
        if (tmp != null) {
            points = ColorParser.copyList((List) tmp);
        }
        super.restoreState(bT);
    }

    /**
     * clone method now use Object#clone.
     */
    public Object clone() {
        AssociationClassPresentation classPresentation =
            (AssociationClassPresentation) super.clone();
        // Each element is rebuilt with the Pnt2d copy constructor, so moving a point in the clone
        // leaves the original unchanged; every element must be a Pnt2d or the cast fails.
        List tmp = new ArrayList(points.size());
        for (int c = 0; c < points.size(); c++) {
            tmp.add(c, new Pnt2d((Pnt2d) points.get(c)));
        }
        classPresentation.points = tmp;
        return classPresentation;
    }

    /**
     * Only clients that are AssociationClassAnchorPresentation instances are kept, in client
     * order; with no such client an empty list is returned.
     */
    public List getAssociationClassAnchorPresentations() {
        List result = new ArrayList(0);
        Iterator presentations = getClients().iterator();
        while (presentations.hasNext()) {
            IUPresentation p = (IUPresentation) presentations.next();
            if (p instanceof AssociationClassAnchorPresentation) {
                result.add(p);
            }
        }
        return result;
    }
}
