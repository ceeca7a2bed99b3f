/*
 * Builds and keeps in step the tree of child figures that draws one UML association: a decorated
 * link line, a name label with a direction triangle, and, for each of the two ends, role,
 * multiplicity, qualifier and constraint labels. End index 0 is connection 0 of the association
 * (the A figures) and index 1 is connection 1 (the B figures). The constructor binds the figure to
 * its presentation; when that presentation has a model, it calls initFigures to create whatever
 * children are missing and then refresh. refresh rereads depth, end decorations, labels, arrow
 * placement, qualifier layout and constraints from the presentation. The observer callback update
 * repeats refresh only while the presentation is still valid.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IQualifierBoxPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Each child is tied to the model through an owner PresentationRef that pairs a model element with
 * the presentation describing how that element is drawn.
 */
public class AssociationLineFigure extends PathLabelsManager {
    public ActiveFigure roleAFigure;
    /**
     * Holds two boxes, slot 0 for end A and slot 1 for end B; a box stays disabled with zero
     * bounds while its end has no qualifiers.
     */
    public BoxFigure[] qualifierBoxes;
    public ActiveFigure multiplicityAFigure;
    public ActiveFigure roleBFigure;
    /**
     * One list per end, holding one label per qualifier of that end; updateQualifierLabels keeps
     * each list the same length and order as the end's qualifier list.
     */
    public List[] qualifierFigures;
    public IAssociationPresentation associationPresentation;
    public DecoratedLine linkFigure;
    public ActiveFigure multiplicityBFigure;
    /**
     * Stays null until end A first has a constraint, because adjustConstraintFigures allocates the
     * list lazily; getConstraintList maps index 0 here and any other index to the B list.
     */
    private List constraintFiguresA;
    private List constraintFiguresB;
    public PolygonFigure arrowHead;

    /**
     * The presentation ref is set before the model check, so getPresentationRef works even for a
     * presentation without a model; in that case no children are created, and fields such as
     * linkFigure stay null.
     */
    public AssociationLineFigure(IAssociationPresentation ap) {
        associationPresentation = ap;

        setPresentationRef(new PresentationRef(ap.getModel(), ap));
        if(ap.getModel() == null) {
            return;
        }
        initFigures();
        refresh();
    }

    /**
     * Every creator called here returns early, or skips work, when its figure already exists, so
     * refresh can call this on each pass and only missing figures get built.
     */
    public void initFigures() {
        int qualifierFlags;

        createLinkFigure();
        if(qualifierFigures == null) {
            qualifierFigures = new ArrayList[2];
            qualifierFigures[0] = new ArrayList();
            qualifierFigures[1] = new ArrayList();
        }
        if(qualifierBoxes == null) {
            createQualifierBoxes();
        }
        qualifierFlags =
                0 | 4 | 0x40 | 0x40000000;
        // The name label and arrow head must exist before applyDisplaySettings and
        // applyLayerOrder, which dereference primaryNode and arrowHead directly.
        createNameLabel();
        rebuildStereotypes();

        refreshConstraints();
        syncConstraintsForEnd(0);
        syncConstraintsForEnd(1);

        createMultiplicityLabel(0);
        createMultiplicityLabel(1);
        createRoleLabel(0);
        createRoleLabel(1);

        syncConstraintsForEnd(0);
        syncConstraintsForEnd(1);
        // Both settings passes dereference the link, name, multiplicity, role and qualifier
        // figures without null checks, so they must run after all of those figures have been
        // created.
        applyDisplaySettings();
        applyLayerOrder();
    }

    private void syncConstraintsForEnd(int index) {
        // Reaches the association end through the presentation held in the presentation ref rather
        // than through the associationPresentation field, and always passes alignment 0.
        UAssociationEnd ae = ((UAssociation) ((IAssociationPresentation) ((PresentationRef) getPresentationRef()).getPresentation()).getModel()).getConnection(index);
        adjustConstraintFigures(index, ae, 0);
    }

    /**
     * Makes the number of label figures for one end equal to elm's constraint count: surplus
     * figures are removed from the tail, missing ones are appended as new labels, and
     * updateConstraintBindings then rebinds them by position.
     */
    public void adjustConstraintFigures(int index, UModelElement elm,
                                        int alignment) {
        List constraints = elm.getConstraints();
        ActiveFigure cnstFig = null;
        List constraintFigs = getConstraintList(index);

        // An end with no constraints and no list allocates nothing, so getConstraintList keeps
        // returning null for it.
        if (constraints.size() == 0 && constraintFigs == null) {
            return;
        }
        if (constraintFigs == null) {
            createConstraintList(index);
            constraintFigs = getConstraintList(index);
        }
        int figSize = constraintFigs.size();
        if (constraints.size() < figSize) {
            //  Delete figures
            for (int i = 0; i < figSize - constraints.size(); i++) {
                // Removing from the tail keeps the earlier indices valid while the list shrinks;
                // for example, 3 figures and 1 constraint removes index 2 and then index 1.
                removeChild( (ExtensionPointFigure) constraintFigs.get(figSize -
                        i - 1));
                constraintFigs.remove(figSize - i - 1);
            }
        } else if (constraints.size() > figSize) {
            //  Create figures
            for (int i = 0; i < constraints.size() - figSize; i++) {
                // New labels have no border, padding -3, and are selectable only when editing is
                // allowed; their text and bounds are filled in later by updateConstraintLabels.
                cnstFig = AppContext.FigureFactory.createLabel();
                cnstFig.setLineWidth(0);
                cnstFig.setAlignment(alignment);
                cnstFig.setPadding( -3);
                cnstFig.setFlags(getConstraintFlags());
                cnstFig.setSelectable(this.allowsEditing());
                constraintFigs.add(cnstFig);
                addChild(cnstFig);
            }
        }
        updateConstraintBindings(index, elm);
    }

    private void createConstraintList(int index) {
        if (index == 0) {
            constraintFiguresA = new ArrayList(0);
        } else {
            constraintFiguresB = new ArrayList(0);
        }
    }


    private List getConstraintList(int index) {
        List constraintList = null;

        if (index == 0) {
            constraintList = constraintFiguresA;
        } else {
            constraintList = constraintFiguresB;
        }
        return constraintList;
    }

    /**
     * Binds figure i to constraint i and to getRoleConstraintPresentation(index, i), and replaces
     * the owner only when either the presentation or the element differs, so figures that are
     * unchanged keep their existing owner object. This relies on adjustConstraintFigures having
     * made the two lists equal in length; a longer figure list makes constraints.get(i) throw
     * IndexOutOfBoundsException.
     */
    public void updateConstraintBindings(int index, UModelElement elm) {
        ILabelPresentation p = null;
        IAssociationPresentation aPresentation =
                ((IAssociationPresentation)((PresentationRef)getPresentationRef()).getPresentation());
        List constraints = elm.getConstraints();
        List cnstFigs = getConstraintList(index);
        if (cnstFigs == null) {
            return;
        }
        for (int i = 0; i < cnstFigs.size(); i++) {
            ActiveFigure cnstFig = (ActiveFigure) cnstFigs.get(i);
            UConstraint constraint = (UConstraint) constraints.get(i);
            p = aPresentation.getRoleConstraintPresentation(
            		index, i);
            PresentationRef pr = (PresentationRef)cnstFig.getOwner();
            if (pr == null ||pr.getPresentation() != p || pr.getElement() != constraint) {
                cnstFig.setOwner(new PresentationRef(constraint, p));
            }
        }
    }

    /**
     * Each figure ends in one of three states. If constraint display is off, it is disabled and
     * collapsed to zero bounds. If display is on but its label presentation is null or hidden, it
     * is disabled with its text hidden and its bounds kept. Otherwise it shows the name in braces;
     * a constraint named ordered shows {ordered}, using the font and rectangle of its
     * presentation.
     */
    private void updateConstraintLabels(int index) {
        IAssociationPresentation aPresentation =
                (IAssociationPresentation)
                ((PresentationRef)getPresentationRef()).getPresentation();
        // The constraints are read from the association end at this index, so they line up with
        // the figures that syncConstraintsForEnd built for the same end.
        List constraints = ((UAssociation) aPresentation.getModel()).getConnection(index).getConstraints();
        ILabelPresentation cmp;
        List cnstFigs = getConstraintList(index);

        if (cnstFigs == null) {
            return;
        }

        for (int i = 0; i < cnstFigs.size(); i++) {
            ActiveFigure cnstFig = (ActiveFigure) cnstFigs.get(i);
            if (aPresentation.getConstraintVisibility()) {
                cmp = aPresentation.getRoleConstraintPresentation
                (index,i);
                UConstraint constraint = (UConstraint)constraints.get(i);
                if (cmp != null && cmp.getVisibility()) {
                    cnstFig.setWordWrap(false);
                    cnstFig.setEnabled(true);
                    cnstFig.setTextVisible(true);
                    cnstFig.setTextValue("{" + constraint.getNameString() + "}");
                    cnstFig.setName(constraint.getNameString());
                    cnstFig.setFont(cmp.getFont());
                    cnstFig.setRect(cmp.getRect());
                } else {
                    cnstFig.setEnabled(false);
                    cnstFig.setTextVisible(false);
                }
            } else {
                cnstFig.setEnabled(false);
                cnstFig.setBounds(0,0,0,0);
            }
        }
    }

    /**
     * Sets every constraint label of one end to padding pad; an end whose list is still null is
     * left untouched.
     */
    private void setConstraintDepth(int index, int pad) {
        List cnstFigs = getConstraintList(index);
        if (cnstFigs == null) {
            return;
        }
        for (int i = 0; i < cnstFigs.size(); i++) {
            ActiveFigure cnstFig = (ActiveFigure) cnstFigs.get(i);
            cnstFig.setPadding(pad);
        }
    }

    /**
     * Applies lineWidth as the shape line width of every constraint label of one end; does nothing
     * when that end has no list yet.
     */
    private void setConstraintStyle(int index, int lineWidth) {
        List cnstFigs = getConstraintList(index);
        if (cnstFigs == null) {
            return;
        }
        for (int i = 0; i < cnstFigs.size(); i++) {
            ActiveFigure cnstFig = (ActiveFigure) cnstFigs.get(i);
            cnstFig.setShapeLineWidth(lineWidth);
        }
    }

    /**
     * Any index other than 0 or 1 returns early, as does an end that already has a label, so each
     * end gets at most one role label. The label's owner pairs the association end with the role
     * presentation of that end.
     */
    private void createRoleLabel(int index) {

        if (index != 0
                && index != 1) {
            return;
        }

        if ( (index == 0 && roleAFigure != null) ||
            (index == 1 && roleBFigure != null)) {
            return;
        }

        IAssociationPresentation ap = (IAssociationPresentation) ( (
                PresentationRef) getPresentationRef()).getPresentation();
        ILabelPresentation rp;

        if (index == 0) {
            rp = ap.getRoleAPresentation();
        } else {
            rp = ap.getRoleBPresentation();
        }

        UAssociationEnd ae = ( (UAssociation) ap.getModel()).getConnection(index);
        int roleFlags = 0 | 4 | 0x40 | 0x40000000;

        ActiveFigure roleFigure = AppContext.FigureFactory.createLabel();
        roleFigure.setFlags(roleFlags);
        roleFigure.setOwner(new PresentationRef(ae, rp));
        roleFigure.setPadding( -2);
        roleFigure.setLineWidth(0);
        addChild(roleFigure);
        if (index == 0) {
            roleAFigure = roleFigure;
        } else if (index == 1) {
            roleBFigure = roleFigure;
        }
    }

    /**
     * Works like createRoleLabel, but tags the owner ref with the extra value Multiplicity, the
     * same tag that updateMultiplicityLabel applies again after rebinding.
     */
    private void createMultiplicityLabel(int index) {
        if (index != 0
                && index != 1) {
            return;
        }

        if ( (index == 0 &&
                multiplicityAFigure != null) ||
            (index == 1 &&
                multiplicityBFigure != null)) {
            return;
        }

        IAssociationPresentation ap = (IAssociationPresentation) ( (
                PresentationRef) getPresentationRef()).getPresentation();
        ILabelPresentation lp;

        if (index == 0) {
            lp = ap.getMultiplicityAPresentation();
        } else {
            lp = ap.getMultiplicityBPresentation();
        }

        UAssociationEnd ae = ( (UAssociation) ap.getModel()).getConnection(index);
        int roleFlags = 0 | 4 | 0x40 | 0x40000000;

        ActiveFigure mulFigure = AppContext.FigureFactory.createLabel();
        mulFigure.setFlags(roleFlags);
        PresentationRef pr = new PresentationRef(ae, lp);
        pr.setExtra("Multiplicity");
        mulFigure.setOwner(pr);

        mulFigure.setPadding( -2);
        mulFigure.setLineWidth(0);
        addChild(mulFigure);

        if (index == 0) {
            multiplicityAFigure = mulFigure;
        } else {
            multiplicityBFigure = mulFigure;
        }
    }

    /**
     * The name label's owner pairs the association itself with its name presentation. The arrow
     * head is a filled three-point polygon added as a child of the name label and given the same
     * owner ref; its points start at default Pnt2d values until updateArrowHead places them.
     */
    private void createNameLabel() {
        PresentationRef ref = (PresentationRef) getPresentationRef();
        if (primaryNode == null) {
            IAssociationPresentation ap = (IAssociationPresentation) ref.
                                         getPresentation();
            int nameFlags = 0 | 4 | 0x40 | 0x40000000;
            primaryNode = AppContext.FigureFactory.createLabel();
            PresentationRef pr = new PresentationRef(ap.getModel(),
                                                     ap.getNamePresentation());
            primaryNode.setOwner(pr);
            primaryNode.setFlags(nameFlags);
            primaryNode.setPadding( -2);
            primaryNode.setLineWidth(0);
            addChild(primaryNode);
        }

        //Add arrow head for the direction of the association
        if (arrowHead == null) {
            Pnt2d[] p = {
                    new Pnt2d(), new Pnt2d(), new Pnt2d()};
            arrowHead = new PolygonFigure();
            arrowHead.setPoints(p);
            arrowHead.setFillStyle(2);
            arrowHead.setSelectable(true);
            primaryNode.addChild(arrowHead);
            arrowHead.setOwner(primaryNode.getOwner());

        }
        // Set visible on every call; updateArrowHead later sets the real visibility from the
        // presentation's name-direction flag.
        arrowHead.setVisible(true);
    }

    /**
     * The line's owner is this figure's own presentation ref, which updateArrowTypes and
     * updateOuterPoints later read back. Both the line and this figure are registered as listeners
     * on the line.
     */
    private void createLinkFigure() {
        PresentationRef ref = (PresentationRef) getPresentationRef();
        if (linkFigure == null) {
            linkFigure = new DecoratedLine();
            linkFigure.setOwner(ref);

            linkFigure.setFlags(0 | 1 | 8);
            linkFigure.setPattern( -3);
            linkFigure.addFigureListener((FigureListener)linkFigure);
            linkFigure.addFigureListener((FigureListener)this);
            addChild(linkFigure);
        }
    }

    /**
     * Creates both boxes at once, even for ends without qualifiers. Each starts disabled at zero
     * bounds, and its owner pairs connection i with the qualifier-box presentation of that end,
     * taken from the associationPresentation field.
     */
    private void createQualifierBoxes() {
        IAssociationPresentation ap = (IAssociationPresentation) ( (
                PresentationRef) getPresentationRef()).getPresentation();
        UAssociation assoc = (UAssociation) ap.getModel();

        if (qualifierBoxes == null) {
            qualifierBoxes = new BoxFigure[2];
            int boxFlags;
            for (int i = 0; i < qualifierBoxes.length; i++) {
                qualifierBoxes[i] = new BoxFigure();
                qualifierBoxes[i].setShapeMode(1);
                boxFlags = 0 | 4 | 1;
                IQualifierBoxPresentation p = null;
                if (i == 0) {
                    p = associationPresentation.
                        getQualifierBoxAPresentation();
                } else {
                    p = associationPresentation.
                        getQualifierBoxBPresentation();
                }
                qualifierBoxes[i].setOwner(new PresentationRef(assoc.getConnection(i), p ));
                qualifierBoxes[i].addFigureListener((FigureListener)qualifierBoxes[i]);
                qualifierBoxes[i].addFigureListener((FigureListener)this);
                qualifierBoxes[i].setLineWidth(1);
                qualifierBoxes[i].setStartPointIndex(2);
                qualifierBoxes[i].setHandleStyle(2);
                qualifierBoxes[i].setFlags(boxFlags);
                qualifierBoxes[i].setEditable(true);
                qualifierBoxes[i].setEnabled(false);
                qualifierBoxes[i].setBounds(0, 0, 0, 0);
                addChild(qualifierBoxes[i]);
            }
        }
    }

    /**
     * The link colour is overridden only when ArrowStyleUtil returns a non-null paint; otherwise
     * the line keeps its current paint.
     */
    public void applyDisplaySettings() {
        arrowHead.setClosed(true);
        arrowHead.setStartPointIndex(2);
        arrowHead.setHandleStyle(2);
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        linkFigure.setHandleSize(7);

        // apply the line colour of the arrow style, if any
        Paint linecolorValue = ArrowStyleUtil.getLineColorValue(associationPresentation);
        if (linecolorValue != null) {
            linkFigure.setPaint(linecolorValue);
        }

        linkFigure.setStartPointIndex(2);
        linkFigure.setHandleStyle(2);
        setNodeSize(2, 2);
        multiplicityAFigure.setStartPointIndex(2);
        multiplicityAFigure.setHandleStyle(2);
        multiplicityBFigure.setStartPointIndex(2);
        multiplicityBFigure.setHandleStyle(2);
        roleAFigure.setStartPointIndex(2);
        roleAFigure.setHandleStyle(2);
        roleBFigure.setStartPointIndex(2);
        roleBFigure.setHandleStyle(2);

        for (int i = 0; i < qualifierBoxes.length; i++) {
            qualifierBoxes[i].setStartPointIndex(2);
            qualifierBoxes[i].setHandleStyle(2);
        }
    }

    /**
     * The link line goes on layer 3, while the name label, arrow head, multiplicity and role
     * labels and qualifier boxes all share layer 1.
     */
    public void applyLayerOrder() {
        linkFigure.setLayer(3);
        primaryNode.setLayer(1);
        arrowHead.setLayer(1);
        setNodeStyle(1);
        setConstraintStyle(1);
        setConstraintStyle(0, 1);
        setConstraintStyle(1, 1);
        multiplicityAFigure.setLayer(1);
        multiplicityBFigure.setLayer(1);
        roleAFigure.setLayer(1);
        roleBFigure.setLayer(1);
        for (int i = 0; i < qualifierBoxes.length; i++) {
            qualifierBoxes[i].setLayer(1);
        }
    }

    /**
     * Derives every child level from this figure's depth. For example, with getDepth 10 the link
     * pattern gets 8, the arrow head depth and the label and constraint padding get 7, the
     * qualifier boxes get padding 10, and the qualifier labels get 9.
     */
    public void applyDepth() {
        int maxDepth = getDepth();
        int depth = maxDepth - 2;
        this.linkFigure.setPattern(depth);
        arrowHead.setDepth(depth - 1);
        primaryNode.setPadding(depth - 1);
        setNodeOffset(depth - 1);
        setConstraintAlignment(depth - 1);
        setConstraintDepth(0, depth - 1);
        setConstraintDepth(1, depth - 1);
        multiplicityAFigure.setPadding(depth - 1);
        multiplicityBFigure.setPadding(depth - 1);
        roleAFigure.setPadding(depth - 1);
        roleBFigure.setPadding(depth - 1);
        for (int i = 0; i < qualifierBoxes.length; i++) {
            qualifierBoxes[i].setPadding(maxDepth);
            for (int j = 0; j < qualifierFigures[i].size(); j++) {
                ( (ActiveFigure) qualifierFigures[i].get(j)).setPadding(maxDepth -
                        1);
            }
        }
    }

    /**
     * Order matters here. Depth is set before initFigures, and end decorations are updated before
     * the labels. The arrow is placed from the name presentation. Qualifiers are laid out before
     * updateLayout, and applyDepth runs again afterwards so that qualifier labels created in that
     * pass also get their padding. The constraint text and labels come last.
     */
    public void refresh() {
        IAssociationPresentation ap = ( (IAssociationPresentation) ( (
                PresentationRef) getPresentationRef()).getPresentation());
        UAssociation association = ( (UAssociation) ap.getModel());
        setDepth(ap.getDepth());
        initFigures();

        applyDepth();

        updateEndDecorations();

        setLabel(primaryNode, ap.getNamePresentation());
        updateMultiplicityLabel(multiplicityAFigure, ap.getMultiplicityAPresentation());
        updateMultiplicityLabel(multiplicityBFigure, ap.getMultiplicityBPresentation());

        setLabel(roleAFigure, ap.getRoleAPresentation());
        // Role label names come from the association ends' name strings, not from the role
        // presentations.
        String qualifiedName = association.getConnection(0).getNameString();
        roleAFigure.setName(qualifiedName);
        setLabel(roleBFigure, ap.getRoleBPresentation());
        qualifiedName = association.getConnection(1).getNameString();
        roleBFigure.setName(qualifiedName);

        updateArrowHead();
        updateQualifierLabels();
        updateLayout();
        applyDepth();
        updateConstraintTexts();
        updateConstraintLabels(0);
        updateConstraintLabels(1);
    }

	/**
	 * The label is shown only when its presentation exists, is visible and has non-empty text.
	 * Even then, its enabled state follows the association-wide multiplicity visibility, while its
	 * text stays visible.
	 */
	private void updateMultiplicityLabel(ActiveFigure labelFigure, ILabelPresentation lp){

		bindPresentation(labelFigure, lp);
		PresentationRef pr = (PresentationRef)labelFigure.getOwner();
		// The Multiplicity tag is set again on whatever owner bindPresentation leaves, so the
		// owner of this label keeps that tag.
		pr.setExtra("Multiplicity");

		if (lp != null &&
		        lp.getVisibility()&& ! lp.getLabel().equals("") ) {
		    labelFigure.setEnabled(associationPresentation.getMultiplicityVisibility());
		    labelFigure.setTextVisible(true);
		    labelFigure.setTextValue(lp.getLabel());
		    labelFigure.setName(lp.getLabel());
		    labelFigure.setFont(lp.getFont());
		    labelFigure.setRect(lp.getRect());
		} else {
		    labelFigure.setEnabled(false);
		    labelFigure.setTextVisible(false);
		}


	}

    /**
     * For each end, this enables and places the box at the presentation's location and default
     * size, or collapses it when there are no qualifiers. It then moves any selected label to its
     * element's index, trims or adds labels to match the qualifier count, rebinds label m to
     * qualifier m, and stacks the label texts inside the box.
     */
    private void updateQualifierLabels() {
        IAssociationPresentation ap = (IAssociationPresentation) ((PresentationRef)getPresentationRef()).
                          getPresentation();
        UAssociation assoc = (UAssociation) ap.getModel();
        for (int i = 0; i < qualifierBoxes.length; i++) { //Update each qualifier in turn
            List qualifiers = assoc.getConnection(i).getQualifiers();
            List qualifierFigs = qualifierFigures[i];
            if (qualifiers == null || qualifiers.isEmpty()) {
                qualifierBoxes[i].setEnabled(false);
                qualifierBoxes[i].setBounds(0, 0, 0, 0);
            } else {
                qualifierBoxes[i].setEnabled(true);
                Pnt2d location = null;
                double w = 0, h = 0;
                if (i == 0) {
                    location = ap.getQualifierBoxALocation();
                    w = ap.getDefaultQualifierBoxAWidth();
                    h = ap.getDefaultQualifierBoxAHeight();
                } else {
                    location = ap.getQualifierBoxBLocation();
                    w = ap.getDefaultQualifierBoxBWidth();
                    h = ap.getDefaultQualifierBoxBHeight();
                }
                qualifierBoxes[i].setBounds(location.x, location.y, w, h);
            }

            int nQuialifiers = (qualifiers != null ? qualifiers.size() : 0),
                    nQualifierFigues = qualifierFigs.size();

            //First, ensure qualifierFigures are in the same order as elements
            int selected = findSelectedIndex(qualifierFigs);
            // A selected label whose element now sits at another index is moved there, so the
            // selection stays on the right qualifier; for example, a selected label at 0 whose
            // qualifier is now at 2 is removed and reinserted at 2.
            if (selected > -1) {
                ActiveFigure af = (ActiveFigure)qualifierFigs.get(selected);
                int index =
                        qualifiers.indexOf(((PresentationRef) af.getOwner()).
                                           getElement());
                if (selected != index && index > -1) {
                    qualifierFigs.remove(selected); //swap positions
                    qualifierFigs.add(index, af);
                }
            }

            // Surplus labels are removed from the tail, both as children and from the list, just
            // as constraint figures are.
            if (nQuialifiers < nQualifierFigues) {
                //  Delete figures
                for (int j = 0;
                             j < (nQualifierFigues - nQuialifiers);
                             j++
                             ) {
                    removeChild( ( (ExtensionPointFigure) qualifierFigs.get(
                            nQualifierFigues - 1 - j)));
                    qualifierFigs.remove(nQualifierFigues - 1 - j);
                }
            } else if (nQuialifiers > nQualifierFigues) {
                //  Create figures
                int qualifierFlags =
                        0 | 0x40;
                for (int k = 0;
                             k < (nQuialifiers - nQualifierFigues);
                             k++) {
                    ActiveFigure sf = AppContext.FigureFactory.createLabel();
                    qualifierFigs.add(sf);
                    this.addChild(sf);
                    sf.setLineWidth(0);
                    sf.setLineWidth(1);
                    sf.setStartPointIndex(2);
                    sf.setHandleStyle(2);
                    sf.setFlags(qualifierFlags);
                    // New labels start filled and selected when the figure is editable and the box
                    // is selected, so they match a box the user is already working in.
                    if (isEditable() && qualifierBoxes[i].isSelected()) {
                        sf.setFilled(true);
                        sf.onSelectChanged(true);
                    }
                }
            }

            //Bind each of the figures to the matching element in the list
            for (int m = 0;
                         m < qualifierFigs.size();
                         m++) {
                ActiveFigure sf = (ActiveFigure) qualifierFigs.get(m);
                UModelElement qf = (UModelElement) qualifiers.get(m);
                // Every qualifier label uses the association's name presentation as its label
                // presentation, while its element is qualifier m itself.
                sf.setOwner(new PresentationRef(qf, ap.getNamePresentation()));
            }

            //Now, update text
            for (int m = 0;
                         m < qualifierFigs.size();
                         m++) {
                UAttribute attribute = (UAttribute)
                        ((UAssociation)
                         ap.getModel()).getConnection(i).
                        getQualifiers().get(m);
                String name =
                        ap.getFullQualifierName(attribute,
                                           ( (UAssociation) ap.getModel()).
                                           getConnection(i));
                String label =
                        ap.getFullQualifierLabel(attribute,
                                                 ( (UAssociation) ap.getModel()).
                                                 getConnection(i));
                ActiveFigure sf = (ActiveFigure) qualifierFigs.get(m);
                sf.setTextValue(label);
                sf.setName(name);
                sf.setEnabled(true);
                sf.setTextVisible(true);
                sf.setSelectable(true);
                sf.setFont(((AssociationPresentation) associationPresentation).getNamePresentation().getFont());
                // Labels stack down the box, inset 10 on each side. For example, a box at (100,
                // 50) with width 120 and a line height of 12 places label 1 at (110, 66) with
                // width 100 and height 12.
                double height = TextMetrics.getLineHeight(ap.getNamePresentation().getFont(), label);
                sf.setBounds(qualifierBoxes[i].getX() + 10, qualifierBoxes[i].getY() + (4 + height) * m, qualifierBoxes[i].getWidth() - 20, height);
            }
        }
    }

    /**
     * Returns the index of the first selected figure, or -1 when none is selected or the list is
     * empty.
     */
    private int findSelectedIndex(List qualifierFigures) {
        for (int i = 0; i < qualifierFigures.size(); i++) {
            if ( ( (ExtensionPointFigure) qualifierFigures.get(i)).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Places the triangle beside the name label so that it points along the source-to-target
     * direction, or the reverse when getNameDirectionReverse is non-zero.
     */
    private void updateArrowHead() {
        IAssociationPresentation ap = (IAssociationPresentation) ( (
                PresentationRef) getPresentationRef()).getPresentation();

        Pnt2d l = ap.getNamePresentation().getMovedLocation();
        double w = ap.getNamePresentation().getWidth();
        double h = ap.getNamePresentation().getLabelHeight();

        Pnt2d p[] = arrowHead.getPoints();

        /* 5 patterns
         *  1.   2.  3.  4.  5.  Item in Parentheses show Arrow's Location
         *   >   <   A   V  (>) Point shows current Handle
         *  ---  --- --- --- --- Upper Line shows AssociationEnd0
         *  ---  --  --  --  --  Lower Line shows AssociationEnd1
         */
        Vec2d v = new Vec2d(ap.getSourceEndPnt(), ap.getTargetEndPnt());
        if (ap.getNameDirectionReverse() != 0) {
            v.x = -v.x;
            v.y = -v.y;
        }

        // Comparing v.x with mag divided by the square root of 2 tests whether the direction lies
        // within 45 degrees of an axis. For example, v = (3, 4) gives mag 5 and a threshold of
        // about 3.54; 3 fails both x tests and y is not negative, so pattern 4 draws the triangle
        // below the label.
        double mag = v.distance(0, 0);
        double root2 = 1.41421356;

        if (v.x >= (mag / root2)) { //Pattern-1
            // The triangle's base sits 4 to the right of the label, spanning 5 above and 5 below
            // its vertical middle, and its tip lies 10 further right.
            p[0].set(l.getX() + w + 4, l.getY() + h / 2 - 5);
            p[1].set(l.getX() + w + 4, l.getY() + h / 2 + 5);
            p[2].set(l.getX() + w + 14, l.getY() + h / 2);
        } else if (v.x <= - (mag / root2)) { //Pattern-2
    	    p[0].set(l.getX() - 14, l.getY() + h / 2);
            p[1].set(l.getX() - 4, l.getY() + h / 2 - 5);
            p[2].set(l.getX() - 4, l.getY() + h / 2 + 5);
        } else if (v.y < 0) { //Pattern-3
            p[0].set(l.getX() + w / 2 + 5, l.getY() - 4);
            p[1].set(l.getX() + w / 2 - 5, l.getY() - 4);
            p[2].set(l.getX() + w / 2, l.getY() - 14);
        } else { //Pattern-4 & 5
            p[0].set(l.getX() + w / 2 - 5, l.getY() + h);
            p[1].set(l.getX() + w / 2 + 5, l.getY() + h);
            p[2].set(l.getX() + w / 2, l.getY() + h + 10);
        }
        arrowHead.setPoints(p);
        arrowHead.setClosed(true);
        arrowHead.setStartPointIndex(2);
        arrowHead.setHandleStyle(2);
        arrowHead.setVisible(ap.getNameDirectionVisible());
    }

    /**
     * Called as an Observer; updates are ignored once the presentation reports itself invalid.
     */
    public void update(Observable changed, Object args) {
        if (!(((IAssociationPresentation)((PresentationRef) getPresentationRef()).
                          getPresentation()).isValid()))
        {
          return; //Ignore updates from presentations that are no longer valid
        }
        refresh();
    }


    /**
     * Decoration types are set before the line points are updated.
     */
    public void updateEndDecorations() {
        updateArrowTypes();
        updateOuterPoints();
    }

    /**
     * Each end starts from its aggregation-based style. If exactly one end is navigable, that end
     * gets decoration 1. If both are navigable, both get 1 only when isDoubleNavigableArrowShown
     * allows it; otherwise they keep their aggregation styles. The presentation is read through
     * the link line's owner.
     */
    private void updateArrowTypes() {
        IAssociationPresentation ap = (IAssociationPresentation)
                                     ( (PresentationRef) linkFigure.getOwner()).getPresentation();

        int arrowTypeA = this.getArrowStyle(ap.getNavigableTypeA(),ap.getAggregationKindA());
        int arrowTypeB = this.getArrowStyle(ap.getNavigableTypeB(),ap.getAggregationKindB());

        if(ap.getNavigableTypeA().equals("navigable") &&
           ap.getNavigableTypeB().equals("navigable")) {
            if(isDoubleNavigableArrowShown()){
                arrowTypeA = 1;
                arrowTypeB = 1;
            }

        }else if(ap.getNavigableTypeA().equals("navigable")){
            arrowTypeA = 1;
        }else if(ap.getNavigableTypeB().equals("navigable")){
            arrowTypeB = 1;
        }

       linkFigure.setDecoration(0, arrowTypeA);
       linkFigure.setDecoration(1, arrowTypeB);

    }

        /**
         * 相互NavigableArrowを接続時指定しても表示させない場合のチェック。
         */
        private boolean isDoubleNavigableArrowShown(){
                String KEY_SHOW_NO_NAVIGABLE_ARROW_IN_OTHER_DIAGRAM =
                        "basic.show_no_arrow_of_double_navigable_in_other_diagram";
                String KEY_SHOW_NO_NAVIGABLE_ARROW_IN_USECASE_DIAGRAM =
                        "basic.show_no_arrow_of_double_navigable_in_usecase_diagram";

        		// Use case diagrams read their own preference key, and every other diagram type
        		// reads the general one. The result is the negation, so when the preference is
        		// true, double navigable arrows are hidden.
        		String key = KEY_SHOW_NO_NAVIGABLE_ARROW_IN_OTHER_DIAGRAM;
        		if(this.getAssociationPresentation().getDiagram().getDiagramType().equals("UseCase Diagram")){
        			key = KEY_SHOW_NO_NAVIGABLE_ARROW_IN_USECASE_DIAGRAM;
        		}
            	return ! (AppContext.viewPreferences.getBooleanWithDefault(key));
        }


        /**
         * 矢印の種類を返す。
         */
        private int getArrowStyle(String naviType,UAggregationKind aggrType){

        	int unused = 0;
        	int decoType;
        	// When the show-non-navigable preference is on and the end is non navigable,
        	// aggregation gives 7, composition 8 and anything else 6. Otherwise aggregation gives
        	// 3, composition 4 and anything else 0.
        	if(AppContext.viewPreferences.getBooleanWithDefault("basic.show_non_navigable")
        			&&naviType.equals("non navigable")){

        		if(aggrType.equals(UAggregationKind.AGGREGATE)){
        			decoType = 7;
        		}else if(aggrType.equals(UAggregationKind.COMPOSITE)){
        			decoType = 8;
        		}else{
        			decoType = 6;
        		}

        	}else{

	        	//Aggregation
				if(aggrType.equals(UAggregationKind.AGGREGATE)){
					decoType = 3;
				//Composition
				}else if(aggrType.equals(UAggregationKind.COMPOSITE)){
					decoType = 4;
				}else{
					decoType = 0;
				}

			}
			return decoType;

		}

    /**
     * Prefers the presentation's outer points and falls back to all its points when the outer
     * points are null.
     */
    private void updateOuterPoints() {
        IAssociationPresentation ap = (IAssociationPresentation)
                                     ( (PresentationRef) linkFigure.getOwner()).getPresentation();
        Pnt2d points[] = ap.getOuterPoints();
        if (points == null) {
            points = ap.getAllPoints();
        }

        if (null != points) linkFigure.setPoints(points);

        linkFigure.setPoints(points);

    }

    /**
     * Passes the selection on to the link line, so the line shows the same selection state as the
     * figure.
     */
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        linkFigure.setSelected(selected);
    }

    /**
     * Returns false when there is no link line and true for an empty rectangle; otherwise the link
     * line alone decides, so the labels never count as hits.
     */
    public boolean intersectsArea(Rectangle2d r) {
        if (linkFigure == null) {
            return false;
        }
        if (!r.isEmpty()) {
            if (!linkFigure.intersects(r)) {
                return false;
            }
        }
        return true;
    }

    public IAssociationPresentation getAssociationPresentation() {
        return (IAssociationPresentation) ((PresentationRef) this.getPresentationRef()).
                getPresentation();
    }

}
