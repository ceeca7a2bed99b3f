/*
 * Draws a generalization link whose source end is the supertype presentation and whose target end
 * is the subtype presentation, reusing the binary relation layout it extends. When a shared group
 * presentation sits in server slot 3, updatePoints takes the source end and a bundled point from
 * that group and builds two bend points on the group's bundled line, so the links of several
 * subtypes run together. Unshared links use the inherited point layout and right-angle routing.
 * Removing a link also removes each group it serves when that group has no clients or has only
 * this link as its client.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Hashtable;
import java.util.Observable;

import unnamed.ErrorReporter;

public class GeneralizationPresentation extends BinaryRelationPresentation
        implements
            IGeneralizationPresentation {

    public static final long serialVersionUID = 6962151558466775836L;

    public GeneralizationPresentation() {
        super();
    }

    public boolean isValidModel(UModelElement model) {
        // Only UGeneralization models are accepted, and they must also pass the inherited check.
        return (model instanceof UGeneralization && super.isValidModel(model));
    }

    public void setSuperPresentation(IUPresentation superp) {
        // The supertype maps onto the source end and the subtype onto the target end, so the
        // inherited end handling applies unchanged.
        setSourcePresentation(superp);
    }

    public IUPresentation getSuperPresentation() {
        return getSourcePresentation();
    }

    public void setSubPresentation(IUPresentation subp) {
        setTargetPresentation(subp);
    }

    public IUPresentation getSubPresentation() {
        return getTargetPresentation();
    }

    public boolean isShared() {
        // A link counts as shared exactly when a group presentation occupies server slot 3.
        return !(getSharedGroup() == null);
    }

    public void setSharedGroup(IGeneralizationGroupPresentation sharedGroup) {
        // The change mark comes first so that the next notifyObservers reaches observers after the
        // group is attached.
        setChanged();
        // server slot 3 holds the shared generalization group
        addServer(sharedGroup, 3);
        // Recomputes the bend points from the newly attached group at once, rather than at the
        // next update.
        updatePoints();
    }

    public void unsetSharedGroup() {
        if (isShared()) {
            setChanged();
            removeServer(getSharedGroup());
            // Dropping the bend points leaves an empty array, and a later shared updatePoints
            // rebuilds two points because the length is no longer 2; nothing happens when the link
            // was not shared.
            points = new Pnt2d[0];
        }
    }

    public IGeneralizationGroupPresentation getSharedGroup() {
        return (IGeneralizationGroupPresentation) getServer(3);
    }

    public void updatePoints() {
        if (isShared()) {
            setChanged();
            // The two-point array is reused when it already has that length, so only the
            // coordinates change on repeated updates.
            if (points.length != 2) {
                points = new Pnt2d[2];
                points[0] = new Pnt2d();
                points[1] = new Pnt2d();
            }
            IGeneralizationGroupPresentation pres = getSharedGroup();
            // Every link in the group takes its source end from the group, which makes them all
            // start at the same point.
            setSourceEnd(pres.getSourceEndX(), pres.getSourceEndY());
            int direction = pres.getBundledDirection();
            Pnt2d bundledPoint = pres.getBundledPoint();
            Pnt2d sourcePoint = getSourceEndPnt();
            Pnt2d targetPoint = getTargetEndPnt();

            // With direction 0 both bend points share the bundled y, giving a horizontal bundle;
            // for example source (10,0), bundled point (50,40) and target (90,100) give bend
            // points (10,40) and (90,40). Direction 1 does the same along the bundled x.
            if (direction == 0) {
                points[0].set(sourcePoint.x, bundledPoint.y);
                points[1].set(targetPoint.x, bundledPoint.y);
            } else if (direction == 1) {
                points[0].set(bundledPoint.x, sourcePoint.y);
                points[1].set(bundledPoint.x, targetPoint.y);
            } else {
                // Any other direction is reported, and the bend points keep their previous values.
                ErrorReporter.reportImpossibleActionDetail("impossible direction");
            }

            // This is an empty hook in this class, called with the group after the bend points are
            // set.
            setRectForSubType(pres);
        }
        // The inherited update runs for shared and unshared links alike, after any group-derived
        // points are in place.
        super.updatePoints();
    }

    public void setRectForSubType(IGeneralizationGroupPresentation pres) {
    }

    public void updatePointsForRightAngle() {
        // Shared links keep the group-derived bend points instead of having them replaced by
        // right-angle routing.
        if (isShared()) return;
        super.updatePointsForRightAngle();
    }

    public void update(Observable o, Object arg) {
        // An invalid link ignores updates and notifies no observers; the incoming argument is
        // dropped and null is passed on.
        if (!isValid()) return;
        super.update(o, null);
        notifyObservers(null);
    }

    public void storeState(Hashtable h) {
        super.storeState(h);
    }

    public void restoreState(Hashtable h) {
        setChanged();
        super.restoreState(h);
    }

    public Object clone() {
        return super.clone();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[Generalization,");
        buf.append(super.toString());
        buf.append("]");
        return buf.toString();
    }

    public void remove() {
        // Copies the servers into an array first, so that removing a group inside the loop does
        // not alter the collection being walked.
        IUPresentation[] clients = (IUPresentation[]) servers.toArray(new IUPresentation[0]);
        for (int i = 0; i < clients.length; i++) {
            if (clients[i] instanceof IGeneralizationGroupPresentation) {
                // A group is removed when nothing else uses it: either it has no clients, or its
                // single client is this link.
                if (clients[i].hasClient() == false) {
                    clients[i].remove();
                } else if (clients[i].getClients().size() == 1) {
                    if (clients[i].getClients().get(0) == this) {
                        clients[i].remove();
                    }
                }
            }
        }
        // The link's own removal runs only after its groups have been handled.
        super.remove();
    }
}
