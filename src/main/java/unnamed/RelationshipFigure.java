/*
 * Draws an ER relationship as a decorated connector line with a name label, two role labels and
 * two multiplicity labels, each added as a child and owned by a PresentationRef. The constructor
 * keeps the presentation, then initialize creates whichever children are missing and refresh
 * updates depth offsets, end decorations, line style, points and label texts. End decorations and
 * line style come from the diagram's notation and from whether the relationship is identifying,
 * non-identifying or many-to-many. update reruns refresh only while the presentation is valid.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERRelationshipImp;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationshipEnd;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Observable;

public class RelationshipFigure extends PathLabelsManager {

    /**
     * The only child used for hit testing in intersects and for hiding in setHiddenState.
     */
    public DecoratedLine connector;
    public ActiveFigure roleAFigure;
    public ActiveFigure roleBFigure;
	public ActiveFigure multiplicityAFigure;
	public ActiveFigure multiplicityBFigure;
    private IERRelationshipPresentation presentation;

    public RelationshipFigure(IERRelationshipPresentation owner) {
        super();
        presentation = owner;
        // This reference pairs the model with its presentation; createConnector reuses it as the
        // connector's owner.
        PresentationRef n = new PresentationRef(owner.getModel(), owner);
        setPresentationRef(n);
        initialize();
        refresh();
    }

    public void initialize() {
        createConnector();
        createNameFigure();
        createMultiplicityFigure(0);
        createMultiplicityFigure(1);
		createRoleFigure(0);
		createRoleFigure(1);
		// Because refresh calls initialize, the multiplicity labels are hidden again on every
		// refresh, although their texts are still set.
		multiplicityAFigure.setVisible(false);
		multiplicityBFigure.setVisible(false);

        setFigureProperties();
        setZOrder();
    }

    private void createNameFigure() {
        // Each create method returns early once its figure exists, so initialize can run on every
        // refresh without adding duplicate children.
        if(primaryNode == null) {
            int style = 0 | 0x40 | 4 | 0x40000000;
            primaryNode = AppContext.FigureFactory.createLabel();
            PresentationRef n = new PresentationRef(presentation.getModel(), presentation.getNamePresentation());
            primaryNode.setOwner(n);
            primaryNode.setFlags(style);
			primaryNode.setLineWidth(0.0F);
			addChild(primaryNode);
        }
    }

    private void createConnector() {
        PresentationRef n = (PresentationRef) getPresentationRef();
        if(connector == null) {
            connector = new DecoratedLine();
            // side 0 is the start side, side 1 the end side
            connector.setDecoration(0, 1);
            // These start values hold only until updateConnectorStyle finds an ER diagram and
            // overwrites them.
            connector.setDecoration(1, 0);
            connector.setLineStyle(1);
            connector.setBarbLength(5);
            connector.setOwner(n);
            int lineStyle = 0 | 1 | 8;
            connector.setFlags(lineStyle);
            addChild(connector);
            // The connector listens to its own changes and this figure listens to the connector.
            connector.addFigureListener((FigureListener)connector);
            connector.addFigureListener((FigureListener)this);
        }
    }

    private void createRoleFigure(int role) {
		// && binds tighter than ||, so roles other than 0 and 1 are rejected, and so is a role
		// whose label already exists; role 0 with no roleAFigure goes on.
		if(role != 0 && role != 1 || (role == 0 && roleAFigure != null) || (role == 1 && roleBFigure != null)) {
			return;
		}

		// Requires the presentation to be an IAssociationPresentation and its model a
		// UAssociation, or the casts throw.
		IAssociationPresentation presentation = (IAssociationPresentation)((PresentationRef)getPresentationRef()).getPresentation();

		ILabelPresentation drs = role == 0 ? presentation.getRoleAPresentation() : presentation.getRoleBPresentation();
		UAssociationEnd owner = ((UAssociation)presentation.getModel()).getConnection(role);

		int style = 0 | 4 | 0x40 | 0x40000000;
		ActiveFigure f = AppContext.FigureFactory.createLabel();
		f.setFlags(style);

		PresentationRef ref = new PresentationRef(owner, drs);
		f.setOwner(ref);
		f.setPadding(-2);
		f.setLineWidth(0.0F);
		addChild(f);
		if(role == 0) {
			roleAFigure = f;
		} else if(role == 1) {
			roleBFigure = f;
		}
	}

	private void createMultiplicityFigure(int role) {
		if(role != 0 && role != 1 || (role == 0 && multiplicityAFigure != null) ||
				(role == 1 && multiplicityBFigure != null)) {
			return;
		}
		IERRelationshipPresentation presentation = (IERRelationshipPresentation)((PresentationRef)getPresentationRef()).getPresentation();
        ILabelPresentation drs = role == 0 ? presentation.getMultiplicityAPresentation() : presentation.getMultiplicityBPresentation();
        ERRelationshipEnd owner = (ERRelationshipEnd)((ERRelationship)presentation.getModel()).getConnection(role);
        int style = 0 | 4 | 0x40 | 0x40000000;
        ActiveFigure f = AppContext.FigureFactory.createLabel();
        f.setFlags(style);
		PresentationRef ref = new PresentationRef(owner, drs);
		// Tags the reference as a multiplicity label.
		ref.setExtra("Multiplicity");
		f.setOwner(ref);
        f.setPadding(-2);
        f.setLineWidth(0.0F);
        addChild(f);
        if(role == 0) {
            multiplicityAFigure = f;
        } else if(role == 1) {
            multiplicityBFigure = f;
        }
    }

    public void setFigureProperties() {
        // Needs the name, connector and both role figures created first, which initialize does
        // before calling this.
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);

        connector.setLayer(7);
        connector.setFillStyle(1);
		// The presentation's line color is applied only when one is set; otherwise the connector
		// keeps its paint.
		Paint linePaint = ArrowStyleUtil.getLineColorValue(presentation);
		if(linePaint != null) {
			connector.setPaint(linePaint);
		}
		connector.setStartPointIndex(2);
        connector.setHandleStyle(2);

        roleAFigure.setStartPointIndex(2);
        roleAFigure.setHandleStyle(2);

        roleBFigure.setStartPointIndex(2);
        roleBFigure.setHandleStyle(2);
    }

    public void setZOrder() {
        connector.setZOrder(3);
        primaryNode.setZOrder(1);
        roleAFigure.setZOrder(1);
        roleBFigure.setZOrder(1);
    }

    public void updateLayers() {
        // Offsets follow the figure depth: with depth 5 the connector pattern is 3 and each label
        // padding is 2.
        int incr = getDepth();
        connector.setPattern(incr - 2);
        primaryNode.setPadding(incr - 3);
        roleAFigure.setPadding(incr - 3);
        roleBFigure.setPadding(incr - 3);
    }

    public void refresh() {
        IERRelationshipPresentation p = presentation;

        // Depth is set first so updateLayers reads the new value.
        setDepth(p.getDepth());

        initialize();
        updateLayers();
        updateConnectorStyle();
        setLabel(primaryNode, p.getNamePresentation());
    }

    public void update(Observable what, Object arg) {
        if(!presentation.isValid()) {
            return;
        }
        refresh();
    }

    public void updateConnectorStyle() {

        IERRelationshipPresentation p = presentation;
		PresentationRef reference = (PresentationRef)getPresentationRef();
		UDiagram model = reference.getPresentation().getDiagram();
		// On a diagram that is not a UERDiagram, diagram stays null, decorations and line style
		// are left as they are, and only points, labels and visibility change.
		UERDiagram diagram = null;

		if(model instanceof UERDiagram) {
			diagram = (UERDiagram)model;
		}

		if(diagram != null) {
			String notation = diagram.getNotation();

			// Under IDEF1X the start decoration of an identifying relationship depends on whether
			// the parent end is optional; the end side gets 13 in every IDEF1X branch.
			if("IDEF1X".equals(notation)) {
				if(p.isIdentifying()) {
					boolean fromMandatory = !getERRelationship().getParentOptionality();

					if(fromMandatory) {
						connector.setDecoration(0, 3);
					} else {
						connector.setDecoration(0, 0);
					}
					connector.setDecoration(1, 13);

				} else if(p.isNonIdentifying()) {
					// A parent multiplicity other than the two checked keeps the start decoration
					// from before.
					String parentMultiplicity = getParentMultiplicity(p);

					if(parentMultiplicity.equals(SimpleERRelationship.ZERO_OR_ONE_MULTIPLICITY)) {
						connector.setDecoration(0, 3);
					} else if(parentMultiplicity.equals(SimpleERRelationship.ONE_MULTIPLICITY)) {
						connector.setDecoration(0, 0);
					}
					//end side
					connector.setDecoration(1, 13);

				} else if(p.isMultiToMulti()) {

					/* for IDEF1X */
					connector.setDecoration(0, 13);
					connector.setDecoration(1, 13);
				}

				// A relationship of none of the three kinds keeps its current line style.
				if(p.isIdentifying() || p.isMultiToMulti()) {
					connector.setLineStyle(0);
				} else if(p.isNonIdentifying()) {
					connector.setLineStyle(1);
				}
			} else {
				if(p.isIdentifying()) {
					connector.setDecoration(0, 9);
				} else if(p.isNonIdentifying()) {
					String parentMultiplicity = getParentMultiplicity(p);

					if(parentMultiplicity.equals(SimpleERRelationship.ONE_MULTIPLICITY)) {
						connector.setDecoration(0, 9);
					} else if(parentMultiplicity.equals(SimpleERRelationship.ZERO_OR_ONE_MULTIPLICITY)) {
						connector.setDecoration(0, 10);
					}
				} else if(p.isMultiToMulti()) {
					connector.setDecoration(0, 12);
				}
				// The end side follows the child multiplicity, with 0 for any range not listed.
				String childMultiplicity = getChildMultiplicity(p);
				if(childMultiplicity.equals(ERUtilities.IS_ZERO_TO_MULTI)) {
					connector.setDecoration(1, 12);
				} else if(childMultiplicity.equals(ERUtilities.IS_ONE_TO_MULTI)) {
					connector.setDecoration(1, 11);
				} else if(childMultiplicity.equals(ERUtilities.IS_ZERO_TO_ONE)) {
					connector.setDecoration(1, 10);
				} else {
					connector.setDecoration(1, 0);
				}

				if(p.isIdentifying() || p.isMultiToMulti()) {
					connector.setLineStyle(0);
				} else if(p.isNonIdentifying()) {
					connector.setLineStyle(1);
				}
			}
		}

		Pnt2d[] points = p.getOuterPoints();
		// Outer points win and all points are the fallback; if both are null the connector keeps
		// its old path.
		if(points == null) {
			points = p.getAllPoints();
		}

        if(points != null) {
            connector.setPoints(points);
        }

		setLabel(roleAFigure, p.getRoleAPresentation());
		setLabel(roleBFigure, p.getRoleBPresentation());
		setLabel(multiplicityAFigure, p.getMultiplicityAPresentation());
		setLabel(multiplicityBFigure, p.getMultiplicityBPresentation());

        // Only the connector follows the presentation's visibility; the labels are not touched
        // here.
        connector.setVisible(p.isVisibility());
    }

	/**
	 * Reads the parent end's multiplicity range as a string through a SimpleERRelationshipEnd
	 * wrapper.
	 */
	private String getParentMultiplicity(IERRelationshipPresentation pres) {
		ERRelationship rel = (ERRelationship)pres.getModel();
		ERRelationshipEnd re = rel.getParentRelationshipEnd();
		SimpleERRelationshipEnd m = new SimpleERRelationshipEnd(null, re);
		return m.getMultiplicityRangeString();
	}

	private String getChildMultiplicity(IERRelationshipPresentation pres) {
		ERRelationship rel = (ERRelationship)pres.getModel();
		ERRelationshipEnd re = rel.getChildRelationshipEnd();
		SimpleERRelationshipEnd m = new SimpleERRelationshipEnd(null, re);
		return m.getMultiplicityRangeString();
	}

	private ERRelationshipImp getERRelationship() {
		PresentationRef ref = (PresentationRef)getPresentationRef();
		// The referenced element must be an ERRelationshipImp.
		return (ERRelationshipImp) ref.getElement();
	}

    public void setHighlighted(boolean on) {
        super.setHighlighted(on);
        connector.setHighlighted(on);
    }

    /**
     * Only the connector is shown or hidden; the labels keep their state.
     */
    public void setHiddenState(boolean state) {
        connector.setVisible(state);
    }

	public boolean intersects(Rectangle2d selection) {
		// An empty selection counts as a hit; otherwise only the connector is tested, not the
		// labels.
		if(selection.isEmpty()) {
			return true;
		}

		if(connector == null) {
			return false;
		}
		if(connector.intersects(selection)) {
			return true;
		}
		return false;
	}
}
