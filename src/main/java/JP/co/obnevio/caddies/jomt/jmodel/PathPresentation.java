/*
 * Keeps the geometry and text labels of a diagram element drawn as a polyline: control points, a
 * name label, a list of stereotype labels and a list of constraint labels, each parented to this
 * object. setPoints, move, restoreState and observer updates all run updatePoints, which refreshes
 * the derived point arrays and then, unless the inherited suppressResize flag is set, relabels and
 * repositions every label around the path's arc-length midpoint. Stereotype labels stack toward
 * smaller y from that midpoint, while the name and constraint labels sit toward larger y, and
 * constraint labels are linked to one another as clients. State can be snapshotted into a
 * Hashtable and restored, cloned with copies of its labels and points, compared, copied and
 * checked by the validator.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import unnamed.ErrorReporter;
import unnamed.LanguageAliasUtil;
import unnamed.ModelDocument;
import unnamed.TextMetrics;

public class PathPresentation extends JomtPresentation
    implements IPathPresentation{
    public static final long serialVersionUID = -3921316546713049945L;

    /**
     * Label showing the model's formatted name; getNamePresentation creates it on first use, and
     * setNamePresentation and restoreState set this object as its composite parent.
     */
    public ILabelPresentation namePresentation;

    /*
     * This is old stereotype presentation. If archived file has old stereotype
     * presentation(<<link>> has separated only stereotype presentation), stereotype 
     * presentation is restored as the first stereotype presentation of 
     * stereotypePresentations.
     */
    public ILabelPresentation stereotypePresentation;
    
    /*
     * This is stereotype presentation list. When model has multiple stereotypes, 
     * it is indispensable to catch all stereotype presentation.
     */
    public List stereotypePresentations = new ArrayList(0);

    /*
     * This is constraints presentation list.
     */
    public List constraintPresentations;

    /**
     * Control points as given by callers; move shifts them in place, while storeState,
     * restoreState and clone copy them point by point.
     */
    public Pnt2d[] points = new Pnt2d[0];
    /**
     * Derived point sequence used for bounds and the midpoint; getAllPoints builds it lazily
     * through updateAllPoints.
     */
    public Pnt2d[] allPoints;
    /**
     * Derived outline points that getMiddlePnt prefers over allPoints when they are non-null; this
     * class only ever clears them, in clone.
     */
    public Pnt2d[] outerPoints;

    /**
     * Twice this value, 9.0, separates the name anchor from the path midpoint.
     */
    static public final double shiftUnit = 4.5; //3*1.5

    /**
     * Stores the caller's array itself, without copying, then recomputes the derived points and
     * label placement.
     */
    public void setPoints(Pnt2d[] points) {
        setChanged();
        this.points = points;
        updatePoints();
    }

    public Pnt2d[] getPoints() {
        return points;
    }

    /**
     * Shifts the location and each control point in place by the same vector; updatePoints then
     * moves the labels to the new midpoint.
     */
    public void move(Vec2d vector) {
        setChanged();
        location.add(vector);
        for (int i = 0; i < points.length; i++) {
            points[i].add(vector);
        }
        updatePoints();
    }

    /**
     * Union of the derived path points and every attached label's bounds.
     */
    public Rectangle2d getBoundsRect() {
        Rectangle2d rect = new Rectangle2d();
        boolean pathRectNotSet = true;
        if (allPoints != null) {
            for (int i = 0; i < allPoints.length; i++) {
                Pnt2d p = allPoints[i];
                // The first path point seeds a zero-size rectangle so the union starts at a real
                // point instead of the default rectangle.
                if (pathRectNotSet) {
                    rect.setRect(p.x, p.y, 0.0, 0.0);
                    pathRectNotSet = false;
                }
                else
                    rect.add(p);
            }
        }

        // The name label is included only when derived points exist; with an empty allPoints array
        // its bounds become the seed.
        if (allPoints != null) {
            if (pathRectNotSet)
                rect.setRect(getNamePresentation().getBoundsRect());
            else
                rect.add(getNamePresentation().getBoundsRect());
        }

        //add stereotypes presentation
        for(int i=0; i<stereotypePresentations.size(); i++){
            rect.add( ((ILabelPresentation)stereotypePresentations.get(i)).getBoundsRect() );
        }

        //add constraints presentation
        if (constraintPresentations != null)
            for (int i = 0; i < constraintPresentations.size(); i++) {
                rect.add(((ILabelPresentation) constraintPresentations.get(i)).
                         getBoundsRect());
            }

        return rect;
    }

    /**
     * Undoes the 2*shiftUnit offset of the name anchor, so the stereotype anchor equals the path
     * midpoint: a midpoint y of 50 gives a name y of 59 and a stereotype y of 50. The point is a
     * fresh object, so shifting it changes no shared state.
     */
    public Pnt2d getDefaultStereotypePnt() {
        Pnt2d p = getDefaultNamePnt();
        if (p == null) return null;
        p.y -= shiftUnit * 2;
        return p;
    }

    /**
     * Creates the label on first use, centres it on the default name anchor, then sets its text
     * and recentres it through updateNamePresentation, because the size changes once text is set.
     */
    public ILabelPresentation getNamePresentation() {
        if (namePresentation == null) {
            setChanged();
            setNamePresentation(new LabelPresentation());
            Pnt2d p = getDefaultNamePnt();
            if (p != null) {
                // Centres the label on the anchor: an anchor of (100,59) with a 40x12 label gives
                // a top-left of (80,53).
                p.setLocation(p.x - namePresentation.getWidth() / 2,
                            p.y - namePresentation.getHeight() / 2);
                namePresentation.setLocation(p);
            }
            updateNamePresentation();
        }
        return namePresentation;
    }

    /**
     * Detaches the previous label from this parent before adopting the new one; the argument must
     * not be null because its parent is set unconditionally.
     */
    public void setNamePresentation(ILabelPresentation namePresentation) {
        setChanged();
        if (this.namePresentation != null) {
            this.namePresentation.setCompositeParent(null);
        }
        this.namePresentation = namePresentation;
        this.namePresentation.setCompositeParent(this);
    }

    /**
     * The text is empty when no model is attached; resize must run before updateNamePsLocation
     * because centring uses the new width and height.
     */
    public void updateNamePresentation() {
        if (namePresentation == null) return;
        setChanged();
        if (model == null) {
            namePresentation.setLabel("");
        } else {
            namePresentation.setLabel(getIndicatoryName());
        }
        namePresentation.resize();
        updateNamePsLocation();

        if (namePresentation.getName() != null && !namePresentation.getName().equals("")) {
            return;
        }
    }

    /**
     * Requires namePresentation to be non-null; does nothing when no midpoint can be computed.
     */
    public void updateNamePsLocation(){
        Pnt2d p = getDefaultNamePnt();
        if (p != null) {
            p.setLocation(p.x - namePresentation.getWidth() / 2,
                          p.y - namePresentation.getHeight() / 2);
            namePresentation.setLocation(p);
        }
    }

    private String getIndicatoryName() {
        return getName();
    }

    public String getName() {
        return LanguageAliasUtil.formatName(model);
    }

    /**
     * Path midpoint shifted by 2*shiftUnit (9.0) in y; null when neither outer nor all points are
     * available.
     */
    public Pnt2d getDefaultNamePnt() {
        Pnt2d p = getMiddlePnt();
        if (p == null) return null;
        p.y += shiftUnit * 2;
        return p;
    }

    /**
     * Builds the derived points on first request only; a later null from updateAllPoints is
     * returned as is.
     */
    public Pnt2d[] getAllPoints() {
        if (allPoints == null)
            updateAllPoints();
        return allPoints;
    }

    public Pnt2d[] getOuterPoints() {
        return outerPoints;
    }

    /**
     * Left empty in this class, so allPoints and outerPoints keep whatever was assigned to them
     * elsewhere.
     */
    public void updateAllPoints() {
    }

    public void updateOuterPoints() {
    }

    /**
     * Derived points are refreshed first because every label anchor is computed from them; while
     * suppressResize is set, label text and positions are left untouched.
     */
    public void updatePoints() {
        updateAllPoints();
        updateOuterPoints();

        if(!suppressResize){
            updateNamePresentation();
            updateStereotypePresentation();
            updateConstraintPresentation();
        }
    }

    /**
     * Forwards the notification to the superclass with a null argument, then recomputes the points
     * and labels.
     */
    public void update(Observable observable, Object object) {
        super.update(observable, (Object) null);
        updatePoints();
    }

    /**
     * Snapshots clones of each label and copies of the control points under field-name keys, then
     * lets the superclass add its own entries; restoreState reads the same keys. Every label must
     * be a LabelPresentation for the casts to succeed.
     */
    public void storeState(Hashtable ht) {
        if (namePresentation != null) {
            ht.put("namePresentation", ((LabelPresentation)namePresentation).clone());
        }
        if (stereotypePresentations != null) {
            List t = new ArrayList(stereotypePresentations.size());
            for(int i=0; i<stereotypePresentations.size(); i++){
                t.add( ((LabelPresentation)stereotypePresentations.get(i)).clone() );
            }
            ht.put("stereotypePresentations", t);
        }
        //ConstraintPresentations
        if (constraintPresentations != null) {
            List t = new ArrayList(constraintPresentations.size());
            for (int i = 0; i < constraintPresentations.size(); i++) {
                t.add(((LabelPresentation)constraintPresentations.get(i)).clone());
            }
            ht.put("constraintPresentations", t);
        }

        if (points != null) {//points
            Pnt2d[] ps = new Pnt2d[points.length];
            for (int i = 0; i < points.length; i++) {
                ps[i] = new Pnt2d(points[i]);
            }
            ht.put("points", ps);
        }
        super.storeState(ht);
    }

    public void restoreState(Hashtable ht) {
        Object obj = null;
        // A key that is missing leaves the matching field unchanged.
        obj = ht.get("namePresentation");
        if (obj != null) {
            namePresentation = (ILabelPresentation) obj;
            namePresentation.setCompositeParent(this);
        }

        obj = ht.get("stereotypePresentations");
        if(obj != null){
            stereotypePresentations = (List)obj ;
            for(int i=0; i<stereotypePresentations.size(); i++){
                ((ILabelPresentation)stereotypePresentations.get(i)).setCompositeParent(this);
            }
        }

        //ConstraintPresentations
        obj = ht.get("constraintPresentations");
        if (obj != null) {
            constraintPresentations = (List) obj;
            for (int i = 0; i < constraintPresentations.size(); i++) {
                ILabelPresentation lp =(ILabelPresentation)constraintPresentations.get(i);
                lp.setCompositeParent(this);
                // Stored client links are dropped here and rebuilt for every pair by addClient
                // below.
                lp.removeAllClients();
            }
        }

        obj = ht.get("points");
        if (obj != null) {
            Pnt2d[] ps = (Pnt2d[]) obj;
            // Copies the points again so the snapshot array can be restored a second time without
            // sharing points.
            points = new Pnt2d[ps.length];
            for (int i = 0; i < points.length; i++) {
                points[i] = new Pnt2d(ps[i]);
            }
        }
        addClient();
        super.restoreState(ht);
        // Runs last so that label placement sees all of the restored state, including the
        // superclass part.
        updatePoints();
    }

    /**
     * Links every ordered pair of distinct constraint labels in both directions; with 3 labels the
     * inner body runs for 6 (i,j) pairs, so each pair is linked from both sides twice.
     */
    public void addClient(){
        if (constraintPresentations == null) {
            return;
        }
        for (int i = 0; i < constraintPresentations.size(); i++) {
            ILabelPresentation lp1 = (ILabelPresentation)constraintPresentations.get(i);
            for (int j = 0; j < constraintPresentations.size(); j++) {
                if (j != i) {
                    ILabelPresentation lp2 = (ILabelPresentation)constraintPresentations.get(j);
                    lp1.addClient(lp2);
                    lp2.addClient(lp1);
                }
            }
        }
    }

    public Object clone() {
        // The superclass clone shares field references with the original, so each label list and
        // the point array are replaced below.
        PathPresentation o = (PathPresentation) super.clone();

        if (namePresentation != null) {
            // Cleared first so setNamePresentation does not set the parent of the original's
            // shared label to null.
            o.namePresentation = null;
            o.setNamePresentation((ILabelPresentation)((LabelPresentation)namePresentation).clone());
            // The copy's name label starts with no clients.
            o.namePresentation.removeAllClients();
        }
        if (stereotypePresentations != null) {
            List t = new ArrayList(stereotypePresentations.size());
            for(int i=0; i<stereotypePresentations.size(); i++){
                t.add( (LabelPresentation)((LabelPresentation)stereotypePresentations.get(i)).clone() );               
            }
            o.setStereotypePresentations(t);
        }
        //ConstraintPresentations
        if (constraintPresentations != null) {
            List t = new ArrayList(constraintPresentations.size());
            for (int i = 0; i < constraintPresentations.size(); i++) {
                LabelPresentation lp = (LabelPresentation) ((LabelPresentation) constraintPresentations.
                                        get(i)).clone();
                // Client links are cleared per label, and setConstraintPresentations then links
                // the copies only to each other.
                lp.removeAllClients();
                t.add(lp);
            }
            o.setConstraintPresentations(t);
        }

        // Cleared so the copy does not share the original's derived arrays; setPoints then runs
        // updatePoints on the copy.
        o.allPoints = null;
        o.outerPoints = null;
        Pnt2d[] ps = new Pnt2d[points.length];
        for (int i = 0; i < points.length; i++) {
            ps[i] = new Pnt2d(points[i]);
        }
        o.setPoints(ps);

        return o;
    }

    /**
     * Retrieves middle point with this presentation's outer points.<BR>
     * If outer points are null, retrieves all points.
     * <BR>
     * @return middle point of outer points.
     *         null if neither outer points nor all points are available.
     */
    public Pnt2d getMiddlePnt() {
        Pnt2d[] ps = getOuterPoints();
        if (ps == null) ps = getAllPoints();
        if (ps == null) return null;
        return getMiddlePnt(ps);
    }

    /**
     * Retrieves middle point with path points.
     *<BR>
     * @param points path points
     * @return middle point of path points
     */
    public static Pnt2d getMiddlePnt(Pnt2d[] points) {
        // Walks half the total polyline length along the segments. For (0,0),(4,0),(4,8): segment
        // lengths are 4 and 8, the total is 12 and half is 6; 6 exceeds 4 and leaves 2, so r = 2/8
        // = 0.25 on the second segment, giving (4,2). The array must hold at least one point.
        Pnt2d mp = new Pnt2d();

        double length = 0;
        double[] pathLengths = new double[points.length];
        for (int i = 0; i < points.length - 1; i++) {
            pathLengths[i] = points[i].distance(points[i + 1]);
            length += pathLengths[i];
        }
        // A path whose total length is near zero, including a single point, returns a copy of its
        // first point.
        if (length < 1.e-5){
           mp.setLocation(points[0]);
           return mp;
        }

        length /= 2;

        for (int i = 0; i < points.length - 1; i++) {
            // A remainder exactly equal to a segment's length stops on that segment with r = 1,
            // its end point: for (0,0),(10,0),(10,10) the result is (10,0).
            if (length > pathLengths[i]) {
                length -= pathLengths[i];
            }
            else {
                double r = length / pathLengths[i];
                mp.interpolate(points[i], points[i + 1], r);
                break;
            }
        }
        return mp;
    }

    public void remove() {
        // Detaches every label from this parent after the superclass removal; the name label and
        // the legacy stereotype label are also cleared, while the list entries stay in place.
        super.remove();
        if (namePresentation != null){
            namePresentation.setCompositeParent(null);
            namePresentation = null;
        }
        if (stereotypePresentation != null){
            stereotypePresentation.setCompositeParent(null);
            stereotypePresentation = null;
        }
        if(stereotypePresentations != null){
            for(int i=0; i<stereotypePresentations.size(); i++){
                ((ILabelPresentation)stereotypePresentations.get(i)).setCompositeParent(null);
            }
        }
        if (constraintPresentations != null) {
            for (int i = 0; i < constraintPresentations.size(); i++) {
                ((ILabelPresentation)constraintPresentations.get(i)).setCompositeParent(null);
            }
        }
    }
    // Stereotype label presentation
    private void updateStereotypePresentation(){
        // Extra labels are trimmed only when a model supplies the stereotype count; then each
        // remaining label is relabelled and repositioned.
        if (model != null) {
            removeUnexistedStereotypePresentation();
        }
        for (int i = 0; i < stereotypePresentations.size(); i++) {
            updateStereotypePresentation(i);
        }
    }

    /**
     * Drops labels from the end until their number matches the stereotype models, unlinking each
     * removed label from the earlier ones: with 4 labels and 2 models, index 3 is unlinked from 0
     * to 2 and removed, then index 2 is unlinked from 0 and 1 and removed.
     */
    public void removeUnexistedStereotypePresentation() {
        List models = getStereotypeModels();
        int length = stereotypePresentations.size();
        if (models.size() < length) {
            for (int i = 0; i < (length - models.size()); i++) {
                ILabelPresentation lp = (ILabelPresentation)
                    stereotypePresentations.get(length - 1 - i);
                for (int j = 0; j < length - 1 - i; j++) {
                    ILabelPresentation lp2 = (ILabelPresentation)
                        stereotypePresentations.get(j);
                    lp2.removeClient(lp);
                    lp.removeClient(lp2);
                }

                stereotypePresentations.remove(length - 1 - i);
            }
        }
    }

    public ILabelPresentation getStereotypePresentation(int i){
        // Asking for the index just past the end creates, appends and lays out a new label; any
        // other index beyond the list throws from List.get.
        if(stereotypePresentations.size() == i) {
            setChanged();
            setStereotypePresentation(i,new LabelPresentation());
            updateStereotypePresentation();
        }
        return (ILabelPresentation)stereotypePresentations.get(i);
    }
    
    public void addStereotypePresentation(ILabelPresentation lp){
        setChanged();
        lp.setCompositeParent(this);
        stereotypePresentations.add(lp);        
    }

    public void setStereotypePresentation(int i, ILabelPresentation lp) {
        setChanged();
        lp.setCompositeParent(this);
        // Replaces only indices from 1 to size-1, appends when the index equals the size, and
        // reports an impossible action otherwise, including index 0 on a non-empty list; the
        // parent is set before this check.
        if (i > 0 && i < stereotypePresentations.size()) {
            stereotypePresentations.set(i, lp);
        }
        else if (i == stereotypePresentations.size()) {
            stereotypePresentations.add(lp);
        }
        else {
            ErrorReporter.reportImpossibleAction();
        }
    }

    public void updateStereotypePresentation(int stereotypeIndex){
        if(stereotypeIndex < 0 || stereotypeIndex >= stereotypePresentations.size() ){
            return;
        }
        setChanged();
        ILabelPresentation lp = (ILabelPresentation)stereotypePresentations.get(stereotypeIndex);
        // Text and size are refreshed before positioning, since the placement uses the label's new
        // width and height.
        lp.setLabel(getStereotypeString(stereotypeIndex));
        lp.resize();

        Pnt2d p = getDefaultStereotypePnt();
        if (p != null) {
            Font f = lp.getFont();
            double h = TextMetrics.getLineHeight(f, lp.getLabel());
            // Earlier stereotypes are pushed further from the midpoint: with 3 stereotypes, index
            // 0 has count 2 and sits two line heights beyond index 2, whose bottom edge lies on
            // the anchor.
            double count = model == null ? 0 : getStereotypeCount() - stereotypeIndex - 1;
            p.setLocation(p.x - lp.getWidth() / 2, p.y - lp.getHeight() - count * h);
            lp.setLocation(p);
        }
    }
    public List getStereotypePresentations(){
        return stereotypePresentations;
    }
    /**
     * Adopts the caller's list itself and sets this object as the parent of every entry.
     */
    public void setStereotypePresentations(List listLp){
        setChanged();
        for(int i=0; i<listLp.size(); i++){
            ((ILabelPresentation)listLp.get(i)).setCompositeParent(this);
        }
        this.stereotypePresentations = listLp;
    }
    
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
            // Older archives held a single stereotype label; it is moved into the list so later
            // code sees only the list form.
            in.defaultReadObject();
            if(stereotypePresentations == null){
                stereotypePresentations = new ArrayList(0);
                if(stereotypePresentation != null){
                    stereotypePresentations.add(stereotypePresentation);
                    stereotypePresentation = null;
                }
            }
            if(constraintPresentations == null){
                constraintPresentations = new ArrayList(0);
            }
    }

    ////////////////////////////////////////////////////////////////////////////
    //// for Validator
    ////////////////////////////////////////////////////////////////////////////

    public void validate(ModelDocument doc) {
        // The name and stereotype checks run before the superclass check; the three point checks
        // are empty.
        validateNamePresentation();
        validateStereotypePresentation();
        validatePoint();
        validateAllPoints();
        validateOuterPoints();
        super.validate(doc);
    }

    private void validateNamePresentation() {
        ILabelPresentation lp = this.getNamePresentation();
        if (lp == null) {
            nullErrorMsg(this, "namePresentation");
        }
        else {
            if (lp.getCompositeParent() != this) {
                inverseErrorMsg(this, "namePresentation");
            }
        }
    }

    private void validateStereotypePresentation() {
        List stereotypePs = this.getStereotypePresentations();
        // Reports once for each stereotype label whose composite parent is not this object.
        for (ILabelPresentation lp : (List<ILabelPresentation>)stereotypePs) {
            if (lp.getCompositeParent() != this) {
                inverseErrorMsg(this, "stereotypePs");
            }
        }
    }

    private void validatePoint() {

    }

    private void validateAllPoints() {

    }

    private void validateOuterPoints() {

    }

    /**
     * Equal only when both hold the same number of points, pairwise equal in order, and equal name
     * labels, followed by the superclass check; the getters create name labels on demand on both
     * sides.
     */
    public boolean attributesEqual(UPresentation o){
        if(!(o instanceof PathPresentation)){
            return false;
        }
        PathPresentation pp = (PathPresentation)o;
        
        if(pp.points.length == this.points.length){
            for(int i=0; i<this.points.length; i++){
                if(!pp.points[i].equals(this.points[i]))
                   return false;
            }
        }else{
            return false;
        }
        if(!this.attributeEquals((LabelPresentation)this.getNamePresentation(),
                                                          (LabelPresentation)pp.getNamePresentation())){
            return false;
        }
        
        return super.attributesEqual(pp);
    }
    
    private boolean attributeEquals(LabelPresentation one, LabelPresentation other){
        if(one == null && other != null){
            return false;
        }       
        return one.attributesEqual(other);
    }
    
    public void attributesCopy(UPresentation o){
        super.attributesCopy(o);
        if(!(o instanceof PathPresentation)){
            return;
        }
        PathPresentation pp = (PathPresentation)o;
        // The other presentation's point array is taken by reference, and no updatePoints call
        // follows.
        this.points = pp.getPoints();
        LabelPresentation lp1 = (LabelPresentation)this.getNamePresentation();
        LabelPresentation lp2 = (LabelPresentation)pp.getNamePresentation();
        if(lp1 != null && lp2 != null){
            lp1.attributesCopy(lp2);
        }
       
    }
    
    // Constraint label presentation
    private void updateConstraintPresentation() {
        // A null list means no constraint label was ever attached, so there is nothing to update.
        if (constraintPresentations == null) {
            return;
        }
        if (model != null) {
            removeUnexistedConstraintPresentation();
        }
        for (int i = 0; i < constraintPresentations.size(); i++) {
             updateConstraintPresentation(i);
        }
    }

    /**
     * Same trimming as for stereotypes: labels are removed from the end, each unlinked from the
     * labels before it, until their number matches the constraint models.
     */
    public void removeUnexistedConstraintPresentation() {
        List temp = getConstraintModels();
        int length = constraintPresentations.size();
        if (temp.size() < length) {
            for (int i = 0; i < (length - temp.size()); i++) {
                ILabelPresentation lp = (ILabelPresentation)
                                        constraintPresentations.get(length - 1 - i);
                for (int j = 0; j < length - 1 - i; j++) {
                    ILabelPresentation lp2 = (ILabelPresentation)
                                             constraintPresentations.get(j);
                    lp2.removeClient(lp);
                    lp.removeClient(lp2);
                }
                this.constraintPresentations.remove(length - 1 - i);
            }
        }
    }

    public void updateConstraintPresentation(int constraintIndex) {
        if (constraintIndex < 0 || constraintIndex >= constraintPresentations.size()) {
            return;
        }
        setChanged();
        ILabelPresentation lp = (ILabelPresentation) constraintPresentations.
                                get(constraintIndex);
        // The anchor is read before the label text changes, since it depends only on the name
        // label.
        Pnt2d dp = this.getDefaultConstraintPnt();
        lp.setLabel(getConstraintString(constraintIndex));

        lp.resize();
        if (dp != null) {
            Font f = lp.getFont();
            double h = TextMetrics.getLineHeight(f, lp.getLabel());
            // Each constraint starts below the rows used by the constraints before it, so labels
            // stack in index order starting at the anchor's y.
            double count = model == null ? 0 : computeRowsOfConstraints(constraintIndex);
            // Height is the row count times the line height, and width is the widest line when
            // wrapped in braces.
            lp.setHeight(this.getConstraintHeight(lp));
            lp.setWidth(this.getConstraintWidth(lp));
            double x = dp.x - lp.getWidth() / 2;
            double y = dp.y + count * h;
            lp.setLocation(new Pnt2d(x, y));
        }
    }

    /**
     * Bottom centre of the last constraint label, so a newly appended label starts directly below
     * it; with no labels the default constraint anchor is used.
     */
    private Pnt2d getTailConstraintPnt() {
        if (this.constraintPresentations.size() < 1) {
            return this.getDefaultConstraintPnt();
        } else {
            ILabelPresentation lp = (ILabelPresentation) constraintPresentations.
                                    get(constraintPresentations.size() - 1);
            double x = lp.getLocation().getX() + lp.getWidth()/2;
            double y = lp.getLocation().getY() + lp.getHeight();
            return new Pnt2d(x, y);
        }
    }

    /**
     * Name anchor, pushed further by the name label's height when the name is non-empty so
     * constraints do not overlap it; getName is computed again for each check.
     */
    public Pnt2d getDefaultConstraintPnt() {
        Pnt2d p = getDefaultNamePnt();
        if (p == null) return null;
        if(this.getName() != null && !this.getName().equals("") ) {
          p.y += getNamePresentation().getLabelHeight();         
        }
        return p;
    }

    /**
     * Total rows of the constraints before index: with bracketed strings of 1 and 2 rows at
     * indices 0 and 1, index 2 gets 3.
     */
    public int computeRowsOfConstraints(int index) {
        int count = 0;
        for (int i = 0; i < index; i++) {
            count += getConstraintRows(getConstraintStringWithBracket(i));
        }
        return count;
    }

    public double getConstraintHeight(ILabelPresentation lp) {
        return this.getConstraintRows(lp.getLabel()) *
                TextMetrics.getLineHeight(lp.getFont(), lp.getLabel());
    }

    /**
     * Counts newline characters plus one: "a\nb" gives 2, "" gives 1 and "a\nb\n" gives 3.
     */
    public int getConstraintRows(String st) {
        int length = 1;
        int start = 0;
        while (st.indexOf("\n", start) != -1) {
            start = st.indexOf("\n", start) + 1;
            length++;
        }
        return length;
    }

    /**
     * Width of the widest line measured as "{" + line + "}"; an empty label measures as "{}".
     */
    public double getConstraintWidth(ILabelPresentation lp) {
        String[] t = lp.getLabel().split("\n");
        double w = 0.0;
        for (int i = 0; i < t.length; i++) {
            double cw = getWidthOfString(lp.getFont(), "{" + t[i] + "}");
            if (cw > w) {
                w = cw;
            }
        }
        return w;
    }

    /**
     * Measures the given string line by line without adding braces, using the label's font.
     */
    public double getConstraintWidth(ILabelPresentation lp, String st) {
        String[] t = st.split("\n");
        double w = 0.0;
        for (int i = 0; i < t.length; i++) {
            double cw = getWidthOfString(lp.getFont(), t[i]);
            if (cw > w) {
                w = cw;
            }
        }
        return w;
    }

    private double getWidthOfString(Font f, String s) {
        return TextMetrics.getStringWidth(f, s);
    }
    
    /**
     * Links the new label with every existing constraint label in both directions before appending
     * it.
     */
    public void addConstraintPresentation(ILabelPresentation lp) {
        setChanged();
        lp.setCompositeParent(this);
        if(this.constraintPresentations == null){
          constraintPresentations = new ArrayList();
        }
        for(int i=0; i<this.constraintPresentations.size(); i++){
            ILabelPresentation label = (ILabelPresentation)constraintPresentations.get(i);
            label.addClient(lp);
            lp.addClient(label);
        }
        this.constraintPresentations.add(lp);
    }
    
    /**
     * Appends the label and sets its parent, like addConstraintPresentation, but creates no client
     * links.
     */
    public void addConstraintPresentationXMI(ILabelPresentation lp) {
        setChanged();
        lp.setCompositeParent(this);
        if(this.constraintPresentations == null){
          constraintPresentations = new ArrayList();
        }
        this.constraintPresentations.add(lp);
    }

    public void setConstraintPresentation(int i, ILabelPresentation lp) {
        if (this.constraintPresentations == null) {
            return;
        }
        setChanged();
        lp.setCompositeParent(this);
        // Same index rules as setStereotypePresentation; only an append links the new label to the
        // existing ones and places it below the current tail.
        if (i > 0 && i < this.constraintPresentations.size()) {
            constraintPresentations.set(i, lp);
        } else if (i == this.constraintPresentations.size()) {
            for (int j = 0; j < this.constraintPresentations.size(); j++) {
                ILabelPresentation label = (ILabelPresentation)
                                           this.constraintPresentations.get(j);
                label.addClient(lp);
                lp.addClient(label);
            }
            Pnt2d dp = getTailConstraintPnt();
            // Width comes from the bracketed constraint string at the new index, which equals the
            // current size because the label is not yet in the list.
            lp.setWidth(getConstraintWidth(lp,
                                           getConstraintStringWithBracket(this.
                    constraintPresentations.size())));
            double x = dp.x - lp.getWidth() / 2;
            double y = dp.y;
            lp.setLocation(new Pnt2d(x, y));
            this.constraintPresentations.add(lp);
        } else {
            ErrorReporter.reportImpossibleAction();
        }

    }

    public List getConstraintPresentations() {
        return this.constraintPresentations;
    }

    /**
     * Adopts the caller's list itself after parenting every label and linking each pair of
     * distinct labels in both directions.
     */
    public void setConstraintPresentations(List listLp) {
        setChanged();
        for (int i = 0; i < listLp.size(); i++) {
            ILabelPresentation lp = (ILabelPresentation) listLp.get(i);
            lp.setCompositeParent(this);
            for (int j = 0; j < listLp.size(); j++) {
                if (j != i) {
                    ILabelPresentation label = (ILabelPresentation) listLp.get(j);
                    lp.addClient(label);
                    label.addClient(lp);
                }
            }
        }
        this.constraintPresentations = listLp;
    }

    public ILabelPresentation getConstraintPresentation(int i) {
        // Creates the list on demand; asking for the index just past the end appends a new label
        // and runs a full constraint update, which may remove it again if the model has fewer
        // constraints.
        if(this.constraintPresentations == null){
             constraintPresentations = new ArrayList(0);
        }
        if (this.constraintPresentations.size() == i) {
            this.setConstraintPresentation(i, new LabelPresentation());
            this.updateConstraintPresentation();
        }
        return (ILabelPresentation) this.constraintPresentations.get(i);
    }

    /**
     * Zero when getStereotypeModels returns null; otherwise its size, which is fetched twice.
     */
    private int getStereotypeCount() {
        if (getStereotypeModels() != null) {
            return getStereotypeModels().size();
        }
        return 0;
    }
    
    public boolean isSupportedStyleKey(String key) {
        // Only the "font" style key is accepted; every other key returns false.
        if (key.equals("font")) {
            return true;
        }
        return false;
    }
    
}
