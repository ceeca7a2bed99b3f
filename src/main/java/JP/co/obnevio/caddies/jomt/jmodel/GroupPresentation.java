/*
 * Groups other presentations into one composite that can be moved as a unit. The group counts as
 * valid only while its element list holds at least two entries and the first two are non-null. An
 * invalid group ignores updates and sends no notification.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;

import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

public class GroupPresentation extends CompositeJomtPresentation
        implements
            IGroupPresentation {

    public static final long serialVersionUID = 56523756163290459L;

    public GroupPresentation() {
        super();
    }

    public void move(Vec2d d) {
        setChanged();
        location.add(d);
    }

    public boolean isValid() {
        return isValidPReference();
    }

    public boolean isValidPReference() {
        List prefs = getElements();
        // With zero or one element the group is invalid; only the first two entries are checked
        // for null, so later entries may be anything.
        if (prefs.size() <= 1) { return false; }
        if (prefs.get(0) == null) { return false; }
        if (prefs.get(1) == null) { return false; }

        return true;
    }

    public void update(Observable o, Object arg) {
        if (!isValid()) return;
        super.update(o, null);
        notifyObservers(null);
    }

    public void storeState(Hashtable h) {
        super.storeState(h);
    }

    public void restoreState(Hashtable h) {
        // Marks the group as changed before restoring, so the restored state reaches observers on
        // the next notification.
        setChanged();
        super.restoreState(h);
    }

    public Object clone() {
        return super.clone();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[Group,");
        buf.append(super.toString());
        buf.append("]");
        return buf.toString();
    }
}
