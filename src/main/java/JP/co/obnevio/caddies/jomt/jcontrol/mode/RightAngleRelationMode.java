/*
 * Lets the user drag one segment or one bend point of a binary relation while its route stays made
 * of horizontal and vertical pieces. onBeginDrag reads the relation from hitTest and builds a
 * feedback polyline: four points around a segment (segmentIndex) or five around a bend point
 * (endpointIndex). It also outlines the relation's labels, plus the subtype box for ER subtype
 * relationships. mouseDragged moves those copies along one axis, with snapping and clamping.
 * mouseReleased validates ER subtype moves, then builds and runs a ModRelationPntsCommand. The
 * fields set in onBeginDrag are cleared in resetState, and isEventInRoute rejects drag and release
 * events until onBeginDrag has set relationPresentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jcontrol.ModRelationPntsCommand;
import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.GeometryUtils;
import unnamed.PolylineFigure;
import unnamed.PresentationRef;
import unnamed.RectEdgeGeometry;
import unnamed.TextMetrics;

/**
 * Mode that drags a segment or a bend point of a relation while keeping its
 * route right-angled.
 */
public class RightAngleRelationMode extends RelationStrategy {

	/** The relation being edited. */
	private IBinaryRelationPresentation relationPresentation = null;

	/**
	 * Feedback polyline of the points being edited.
	 */
	private PolylineFigure editPoints = null;
	/**
	 * Set by updateHorizontal: true unless points[1] and points[2] of the feedback polyline form a
	 * vertical pair. It decides which coordinates mouseDragged moves.
	 */
	private boolean horizontal = false;
	/**
	 * BoxFigure outlines of non-empty labels, added to selectionHolder by drawLabels and removed
	 * again by clearLabelRects.
	 */
	private List labelRects = new ArrayList();
	/**
	 * Created only for ER subtype relationships and null otherwise; mouseDragged,
	 * createTargetCommand and resetState depend on that pairing.
	 */
	private BoxFigure subtypeRect = null;

	/**
	 * relationPresentation must be set before initEditPoints, which reads its points. Labels are
	 * collected only for BinaryRelationPresentation because collectLabels casts to that class.
	 */
	public void onBeginDrag() {
		this.anchorPoint.x = startPoint.x;
		this.anchorPoint.y = startPoint.y;

		this.relationPresentation = (IBinaryRelationPresentation) ((PresentationRef) hitTest
				.getPresentationRef()).getPresentation();
		initEditPoints();
		if (relationPresentation instanceof BinaryRelationPresentation) {
			collectLabels();
			drawLabels();
		}
		if (relationPresentation instanceof IERSubtypeRelationshipPresentation) {
			createSubtypeRect((IERSubtypeRelationshipPresentation) relationPresentation);
		}
	}

	/**
	 * A null or empty list adds nothing.
	 */
	private void addLabels(List list) {
		if (list != null && !list.isEmpty()) {
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				ILabelPresentation item = (ILabelPresentation) iter.next();
				addLabel(item);
			}
		}
	}

	/**
	 * A label whose text is empty gets no outline.
	 */
	private void addLabel(ILabelPresentation label) {
		if (!"".equals(label.getLabel())) {
			BoxFigure box = createLabelRect(label);
			labelRects.add(box);
		}
	}

	/**
	 * A connector with hidden multiplicity contributes nothing; any other association always
	 * offers both ends to addLabel.
	 */
	private void addMultiplicityLabels(IAssociationPresentation assoc) {
		if (assoc instanceof IConnectorPresentation) {
			if (!((IConnectorPresentation) assoc).getMultiplicityVisibility()) {
				return;
			}
		}

		ILabelPresentation multiA = assoc.getMultiplicityAPresentation();
		ILabelPresentation multiB = assoc.getMultiplicityBPresentation();

		addLabel(multiA);
		addLabel(multiB);
	}

	/**
	 * The outline uses the label's moved location, so it sits where the label is drawn rather than
	 * at its base location.
	 */
	private BoxFigure createLabelRect(ILabelPresentation label) {
		return new BoxFigure(
			label.getMovedLocation().x,
			label.getMovedLocation().y,
			label.getWidth(),
			label.getHeight());
	}

	/**
	 * The association, object-link and link branches are exclusive, and the association test comes
	 * first. Constraint, stereotype and name labels are added for every relation kind.
	 */
	private void collectLabels() {
		BinaryRelationPresentation relation =
			(BinaryRelationPresentation) relationPresentation;
		addConstraintLabels(relation);
		addRelationStereotypes(relation);
		addNameLabel(relation);
		if (relation instanceof IAssociationPresentation) {
			addMultiplicityLabels((IAssociationPresentation) relation);
			addRoleLabels((IAssociationPresentation) relation);
		} else if (relation instanceof IObjectLinkPresentation) {
			addObjectRoleLabels((IObjectLinkPresentation) relation);
		} else if (relation instanceof ILinkPresentation) {
			ILinkPresentation link = (ILinkPresentation) relation;
			// From a link, only clients that are message presentations add outlines; other clients
			// are skipped.
			if (link.getClients() != null && !link.getClients().isEmpty()) {
				for (Iterator iter = link.getClients().iterator();
					iter.hasNext();
					) {
					Object o = iter.next();
					if (o instanceof IMessageCLPresentation) {
						addMessageLabels((IMessageCLPresentation) o);
					}
				}
			}
		}
	}

	private void addMessageLabels(IMessageCLPresentation message) {
		addArrowRoute(message);
		addMessageNameLabel(message);
		addStereotypeLabels(message);
	}

	/**
	 * The arrow route goes straight into selectionHolder rather than into labelRects. Only
	 * selectionHolder.clearFigures in resetState takes it away again.
	 */
	private void addArrowRoute(IMessageCLPresentation message) {
		PolylineFigure arrowRoute =
			new PolylineFigure(message.getArrowPoints());

		arrowRoute.setEndPointIndex(0);
		arrowRoute.setLineStyle(3);
		arrowRoute.setLineWidth(2);
		selectionHolder.addFigure(arrowRoute);
	}

	private void addMessageNameLabel(IMessageCLPresentation message) {
		ILabelPresentation messageLabel = message.getNamePresentation();
		if (messageLabel.getVisibility()) {
			addLabel(messageLabel);
		}
	}

	private void addStereotypeLabels(IMessageCLPresentation message) {
		if (message.isShowStereotype()) {
			addLabels(message.getStereotypePresentations());
		}
	}

	/**
	 * Association role constraints are fetched for index 0 and index 1, one list per end, and only
	 * while constraints are visible.
	 */
	private void addConstraintLabels(IBinaryRelationPresentation relation) {
		if (relation.getConstraintVisibility()) {
			addLabels(relation.getConstraintPresentations());
			if (relation instanceof IAssociationPresentation) {
				List roleAMultiplicity =
					((IAssociationPresentation) relation)
						.getRoleConstraintPresentations(0);
				List roleBMultiplicity =
					((IAssociationPresentation) relation)
						.getRoleConstraintPresentations(1);
				addLabels(roleAMultiplicity);
				addLabels(roleBMultiplicity);
			}
		}
	}

	/**
	 * Both role names are added only when role-name visibility is on.
	 */
	private void addRoleLabels(IAssociationPresentation assoc) {
		ILabelPresentation roleA = assoc.getRoleAPresentation();
		ILabelPresentation roleB = assoc.getRoleBPresentation();

		if (assoc.getRoleNameVisibility()) {
			addLabel(roleA);
			addLabel(roleB);
		}
	}

	/**
	 * Object-link roles skip the visibility test; only the empty-text check in addLabel filters
	 * them.
	 */
	private void addObjectRoleLabels(IObjectLinkPresentation relation) {
		ILabelPresentation roleA = relation.getRoleAPresentation();
		ILabelPresentation roleB = relation.getRoleBPresentation();

		addLabel(roleA);
		addLabel(roleB);
	}

	private void addRelationStereotypes(IBinaryRelationPresentation relation) {
		if (relation.isShowStereotype()) {
			addLabels(relation.getStereotypePresentations());
		}
	}

	/**
	 * For a connector, a temporary LabelPresentation keeps the name label's location and movement.
	 * It is sized with TextMetrics from the connector's own label text in the name label's font,
	 * so the outline fits that text.
	 */
	private void addNameLabel(IBinaryRelationPresentation arelation) {
		ILabelPresentation relationLabel = arelation.getNamePresentation();
		if (relationLabel.getVisibility()) {

			// ER subtype relationships get no name label.
			if (arelation instanceof IERSubtypeRelationshipPresentation) {
				return;
			}
			ILabelPresentation temp = relationLabel;
			if (arelation instanceof IConnectorPresentation) {
				IConnectorPresentation panel =
					(IConnectorPresentation) arelation;
				temp = new LabelPresentation();
				temp.setLocation(relationLabel.getLocation());
				temp.setLocalMovement(relationLabel.getLocalMovement());
				temp.setHeight(TextMetrics.getTextHeight(
						relationLabel.getFont(), panel.getLabel()));
				temp.setWidth(TextMetrics.getTextWidth(
						relationLabel.getFont(), panel.getLabel()));
				temp.setLabel(panel.getLabel());
			}
			addLabel(temp);
		}
	}

	/**
	 * Null entries are skipped. The canvas is cleared and refreshed so the new outlines appear at
	 * once.
	 */
	private void drawLabels() {
		for (Iterator iter = labelRects.iterator(); iter.hasNext();) {
			BoxFigure rect = (BoxFigure) iter.next();
			if (rect != null) {
				rect.setLineStyle(3);
				rect.setEndPointIndex(0);
				rect.setLineWidth(2);
				selectionHolder.addFigure(rect);
			}
		}
		diagramCanvas.clearItems();
		diagramCanvas.refreshItems();
	}

	/**
	 * Returns <tt>true</tt> if the endpoint is not at the beginning or end
	 * of the relation.
	 */
	public boolean isEndpointHit(IBinaryRelationPresentation edge) {
		// With four points, indices 1 and 2 give true, while 0, 3 and -1 give false.
		return endpointIndex > 0 && endpointIndex != edge.getAllPoints().length - 1;
    }

	/**
	 * Initializes editPoints to the set of points near the hit.
	 */
	private void initEditPoints() {

        // The polyline is registered with selectionHolder before it gets points. Exactly one build
        // method runs, because endpoint editing is tested first.
        editPoints = new PolylineFigure();
		editPoints.setLineStyle(3);
		selectionHolder.addFigure(editPoints);

		if (endpointIndex != -1) {
			buildTargetPoints();
        } else if (segmentIndex != -1) {
			buildSegmentPoints();
		}
		// updateHorizontal reads points[1] and points[2], so it relies on a build method having
		// filled the array.
		updateHorizontal();
	}

	/**
	 * The feedback box copies the location, width and height of the subtype's rectangle.
	 */
	private void createSubtypeRect(IERSubtypeRelationshipPresentation sub) {
		subtypeRect = new BoxFigure();
		subtypeRect.setLineStyle(3);
		selectionHolder.addFigure(subtypeRect);
		subtypeRect.setLocation(sub.getRect().getLocation());
		subtypeRect.setWidth(sub.getRect().getWidth());
		subtypeRect.setHeight(sub.getRect().getHeight());
	}

	/**
	 * For a segment edit, points[1] to points[2] is the dragged segment itself. For a bend edit,
	 * it is the segment entering the bend.
	 */
	private void updateHorizontal() {
		Pnt2d[] points = editPoints.getPoints();
		if (RectEdgeGeometry.isVerticalPair(points[1], points[2])) {
			horizontal = false;
		} else {
			horizontal = true;
		}
	}

	/**
	 * Builds the four points around the segment being edited.
	 */
	private void buildSegmentPoints() {
		// Neighbours are clamped at the route's ends so the array always has four points. With
		// P0..P4, segmentIndex 0 gives [P0,P0,P1,P2] and segmentIndex 3 gives [P2,P3,P4,P4]. New
		// Pnt2d copies let dragging change only the feedback.
		Pnt2d[] points = relationPresentation.getAllPoints();
		Pnt2d[] endpoints = new Pnt2d[4];
		if (segmentIndex - 1 < 0) {
			endpoints[0] = new Pnt2d(points[0]);
		} else {
			endpoints[0] = new Pnt2d(points[segmentIndex - 1]);
		}
		endpoints[1] = new Pnt2d(points[segmentIndex]);
		endpoints[2] = new Pnt2d(points[segmentIndex + 1]);
		if (segmentIndex + 2 > points.length - 1) {
			endpoints[3] = new Pnt2d(points[points.length - 1]);
		} else {
			endpoints[3] = new Pnt2d(points[segmentIndex + 2]);
		}
		editPoints.setPoints(endpoints);
	}

	/**
	 * Builds the five points around the bend point being edited.
	 */
	private void buildTargetPoints() {
		// The ends are padded by repeating the first or last point. With P0..P4, endpointIndex 1
		// gives [P0,P0,P1,P2,P3] and endpointIndex 3 gives [P1,P2,P3,P4,P4]. Indices stay in range
		// only when endpointIndex is between 1 and size minus 2.
		Pnt2d[] points = relationPresentation.getAllPoints();
		int pointsSize = points.length;
		Pnt2d[] endpoints = new Pnt2d[5];
		if (endpointIndex == 1) {
			endpoints[0] = new Pnt2d(points[0]);
			endpoints[1] = new Pnt2d(points[0]);
		} else {
			endpoints[0] = new Pnt2d(points[endpointIndex - 2]);
			endpoints[1] = new Pnt2d(points[endpointIndex - 1]);
		}
		endpoints[2] = new Pnt2d(points[endpointIndex]);
		if (endpointIndex == pointsSize - 2) {
			endpoints[3] = new Pnt2d(points[endpointIndex + 1]);
			endpoints[4] = new Pnt2d(points[endpointIndex + 1]);
		} else {
			endpoints[3] = new Pnt2d(points[endpointIndex + 1]);
			endpoints[4] = new Pnt2d(points[endpointIndex + 2]);
		}
		editPoints.setPoints(endpoints);
	}

	public void mouseDragged(MouseEvent e) {
		if (!isEventInRoute(e)) {
			return;
		}
		dispatchMouseEvent(e);
		// Mouse positions are converted to model coordinates before they are compared with route
		// points.
		anchorPoint.x = coordinateConverter.toModelX(e.getX());
		anchorPoint.y = coordinateConverter.toModelY(e.getY());

		// Moving a bend also moves the neighbouring corners so both adjoining segments stay
		// axis-aligned. Example: points[1]=(0,10), points[2]=(50,10), points[3]=(50,80), dragged
		// to (60,20), gives (0,20), (60,20) and (60,80).
		if (endpointIndex != -1) {
			Pnt2d[] points = editPoints.getPoints();
			if (horizontal) {
				points[1].y = anchorPoint.y;
				points[2].x = anchorPoint.x;
				points[2].y = anchorPoint.y;
				points[3].x = anchorPoint.x;
				// The subtype box lies on the segment that contains its centre. When the dragged
				// bend starts that segment, the box follows horizontally, centred on the mouse x,
				// and keeps its y.
				if (relationPresentation instanceof IERSubtypeRelationshipPresentation) {
					IERSubtypeRelationshipPresentation sub =
						(IERSubtypeRelationshipPresentation) relationPresentation;
					double x = sub.getRect().getCenterX();
					double y = sub.getRect().getCenterY();
					int index =
						GeometryUtils.indexOfSegmentAt(
							new Pnt2d(x, y),
							sub.getAllPoints());
					if (endpointIndex == index) {
						subtypeRect.moveTo(
							anchorPoint.x - sub.getRect().getWidth() / 2.0,
							subtypeRect.getY());
					}
				}
			} else {
				// Here the incoming segment is vertical, so points[1] moves in x and points[3] in
				// y. The box follows when the incoming segment, endpointIndex - 1, is the one
				// holding it.
				points[1].x = anchorPoint.x;
				points[2].x = anchorPoint.x;
				points[2].y = anchorPoint.y;
				points[3].y = anchorPoint.y;
				if (relationPresentation instanceof IERSubtypeRelationshipPresentation) {
					IERSubtypeRelationshipPresentation sub =
						(IERSubtypeRelationshipPresentation) relationPresentation;
					double x = sub.getRect().getCenterX();
					double y = sub.getRect().getCenterY();
					int index =
						GeometryUtils.indexOfSegmentAt(
							new Pnt2d(x, y),
							sub.getAllPoints());
					if (endpointIndex - 1 == index) {
						subtypeRect.moveTo(
							points[1].x - sub.getRect().getWidth() / 2.0,
							subtypeRect.getY());
					}
				}
			}
			editPoints.setPoints(points);
		}

		// A segment moves only across its own direction. Within 4 units of the outer neighbour's
		// coordinate it snaps to it and shows line style 4; otherwise style 3. Example:
		// editPts[0].y=100 and mouse y=102.5 give a gap of 2.5, so both ends go to 100. The
		// previous point is tested first, so it wins when both neighbours are near.
		if (segmentIndex != -1) {
			Pnt2d[] editPts = editPoints.getPoints();
			if (horizontal) {
				// align with the previous point
				if (Math.abs(editPts[0].y - anchorPoint.y) < 4.0) {
					editPoints.setLineStyle(4);
					editPts[1].y = editPts[0].y;
					editPts[2].y = editPts[0].y;
				// align with the next point
				} else if (Math.abs(editPts[3].y - anchorPoint.y) < 4.0) {
					editPoints.setLineStyle(4);
					editPts[1].y = editPts[3].y;
					editPts[2].y = editPts[3].y;
				} else {
					editPoints.setLineStyle(3);
					editPts[1].y = anchorPoint.y;
					editPts[2].y = anchorPoint.y;
				}
				// Clamping: on the segment just before the box's segment, ends with y greater than
				// the box top are held at topY. On the segment just after, ends with y less than
				// the box bottom are held at bottomY.
				if (relationPresentation instanceof IERSubtypeRelationshipPresentation) {
					IERSubtypeRelationshipPresentation sub =
						(IERSubtypeRelationshipPresentation) relationPresentation;
					double x = sub.getRect().getCenterX();
					double y = sub.getRect().getCenterY();
					int index =
						GeometryUtils.indexOfSegmentAt(
							new Pnt2d(x, y),
							sub.getAllPoints());
					double topY = sub.getRect().getLocation().y;
					double bottomY =
						sub.getRect().getLocation().y
							+ sub.getRect().getHeight();
					if (segmentIndex + 1 == index
						&& editPts[1].y > topY
						&& editPts[2].y > topY) {
						editPts[1].y = topY;
						editPts[2].y = topY;
					}
					if (index + 1 == segmentIndex
						&& editPts[1].y < bottomY
						&& editPts[2].y < bottomY) {
						editPts[1].y = bottomY;
						editPts[2].y = bottomY;
					}
				}

			} else {
				// align with the previous point
				if (Math.abs(editPts[0].x - anchorPoint.x) < 4.0) {
					editPoints.setLineStyle(4);
					if (relationPresentation instanceof IERSubtypeRelationshipPresentation) {
						subtypeRect.setLineStyle(4);
					}
					editPts[1].x = editPts[0].x;
					editPts[2].x = editPts[0].x;
				// align with the next point
				} else if (Math.abs(editPts[3].x - anchorPoint.x) < 4.0) {
					editPoints.setLineStyle(4);
					if (relationPresentation instanceof IERSubtypeRelationshipPresentation) {
						subtypeRect.setLineStyle(4);
					}
					editPts[1].x = editPts[3].x;
					editPts[2].x = editPts[3].x;
				} else {
					editPoints.setLineStyle(3);
					if (relationPresentation instanceof IERSubtypeRelationshipPresentation) {
						subtypeRect.setLineStyle(3);
					}
					editPts[1].x = anchorPoint.x;
					editPts[2].x = anchorPoint.x;
				}
				// When the dragged segment is the one holding the subtype box, the box is
				// re-centred on the new x and keeps its y.
				if (relationPresentation instanceof IERSubtypeRelationshipPresentation) {
					IERSubtypeRelationshipPresentation sub =
						(IERSubtypeRelationshipPresentation) relationPresentation;
					double x = sub.getRect().getCenterX();
					double y = sub.getRect().getCenterY();
					int index =
						GeometryUtils.indexOfSegmentAt(
							new Pnt2d(x, y),
							sub.getAllPoints());
					if (segmentIndex == index) {
						subtypeRect.moveTo(
							editPts[1].x - sub.getRect().getWidth() / 2.0,
							subtypeRect.getY());
					}
				}
			}
			editPoints.setPoints(editPts);
		}

		// Every drag step repaints the canvas and consumes the event so no other handler acts on
		// it.
		diagramCanvas.clearItems();
		diagramCanvas.refreshItems();
		e.consume();
	}

	public void mouseReleased(MouseEvent e) {
		if (!isEventInRoute(e)) {
			return;
		}

		anchorPoint.x = coordinateConverter.toModelX(e.getX());
		anchorPoint.y = coordinateConverter.toModelY(e.getY());

		// For ERSubtype
		if (relationPresentation instanceof IERSubtypeRelationshipPresentation) {
			if (!isEndpointValid(((IERSubtypeRelationshipPresentation) relationPresentation))) {
				resetState();
				return;
			}
		}

		ModRelationPntsCommand cmd = null;
		// isEventInRoute has ruled out both indices being -1, so the else branch always has a
		// valid segmentIndex.
		if (endpointIndex != -1) {
			cmd = createTargetCommand(e);
        } else {
            cmd = createSourceCommand(e);
		}
		// The command runs inside a CommandEvent named "ModRelationPnts". resetState then removes
		// every feedback figure.
		executeCommand(new CommandEvent(
			e.getSource(),
			e.getID(),
			"ModRelationPnts",
			cmd,
			e.getModifiers()));
		resetState();
		e.consume();
	}

	/**
	 * Bend edits use the target-side rules and segment edits the source-side rules.
	 */
	private boolean isEndpointValid(IERSubtypeRelationshipPresentation arelation) {
		if (endpointIndex != -1) {
			if (!isTargetSideValid(arelation)) {
				return false;
			}
		} else {
			if (!isSourceSideValid(arelation)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * index is the segment hit by the box centre. The check fails only when the bend's x comes
	 * within 5.0 of a route point two segments away from the box and the nearby route points on
	 * that side cross the box. Before the box they must have y at most topY; after it, y at least
	 * bottomY.
	 */
	private boolean isTargetSideValid(IERSubtypeRelationshipPresentation arelation) {
		int index =
			GeometryUtils.indexOfSegmentHit(
				new Pnt2d(
					arelation.getRect().getCenterX(),
					arelation.getRect().getCenterY()),
				arelation.getAllPoints());
		double topY = arelation.getRect().getLocation().y;
		double bottomY =
			arelation.getRect().getLocation().y
				+ arelation.getRect().getHeight();
		Pnt2d[] points = editPoints.getPoints();
		// The bend is one end of the box's segment. Only the side with points to spare is checked.
		// When both sides have room, a matching earlier side decides outright.
		if (endpointIndex == index || endpointIndex == index + 1) {
			if (index - 2 < 0) {
				if (index + 3 < arelation.getAllPoints().length) {
					if (Math.abs(points[2].x - arelation.getAllPoints()[index + 2].x)
							<= 5.0) {
						if (bottomY <= arelation.getAllPoints()[index + 2].y
								&& bottomY <= arelation.getAllPoints()[index + 3].y) {
							// OK
						} else {
							// NG
							return false;
						}
					}
				}
			} else if (index + 3 >= arelation.getAllPoints().length) {
				if (index - 2 >= 0) {
					if (Math.abs(points[2].x - arelation.getAllPoints()[index - 2].x)
							<= 5.0) {
						if (topY >= arelation.getAllPoints()[index - 1].y
								&& topY >= arelation.getAllPoints()[index - 2].y) {
							// OK
						} else {
							// NG
							return false;
						}
					}
				}
			} else {
				if (Math.abs(points[2].x - arelation.getAllPoints()[index - 2].x)
						<= 5.0) {
					if (topY >= arelation.getAllPoints()[index - 1].y
							&& topY >= arelation.getAllPoints()[index - 2].y) {
						// OK
						return true;
					} else {
						// NG
						return false;
					}
				}
				if (Math.abs(points[2].x - arelation.getAllPoints()[index + 2].x)
						<= 5.0) {
					if (bottomY <= arelation.getAllPoints()[index + 2].y
							&& bottomY <= arelation.getAllPoints()[index + 3].y) {
						// OK
					} else {
						// NG
						return false;
					}
				}
			}
		} else if (endpointIndex + 2 == index) {
			// The bend lies two points before the box segment's start; the route points at
			// endpointIndex and endpointIndex + 1 must not be below topY.
			if (Math.abs(points[2].x - arelation.getAllPoints()[index].x)
					<= 5.0) {
				if (topY >= arelation.getAllPoints()[endpointIndex].y
						&& topY >= arelation.getAllPoints()[endpointIndex + 1].y) {
					// OK
				} else {
					// NG
					return false;
				}
			}
		} else if (endpointIndex + 2 == index + 1) {
			// The bend lies one point before the box segment's start; the points at endpointIndex
			// and endpointIndex - 1 are compared with topY.
			if (Math.abs(points[2].x - arelation.getAllPoints()[index].x)
					<= 5.0) {
				if (topY >= arelation.getAllPoints()[endpointIndex].y
						&& topY >= arelation.getAllPoints()[endpointIndex - 1].y) {
					// OK
				} else {
					// NG
					return false;
				}
			}
		} else if (index + 2 == endpointIndex) {
			// The bend lies two points after the box segment's start; the points at endpointIndex
			// and endpointIndex + 1 must be at or beyond bottomY.
			if (Math.abs(points[2].x - arelation.getAllPoints()[index].x)
					<= 5.0) {
				if (bottomY <= arelation.getAllPoints()[endpointIndex].y
						&& bottomY <= arelation.getAllPoints()[endpointIndex + 1].y) {
					// OK
				} else {
					// NG
					return false;
				}
			}
        } else if (index + 3 == endpointIndex) {
			// The bend lies three points after the box segment's start; the points at
			// endpointIndex and endpointIndex - 1 are compared with bottomY.
			if (Math.abs(points[2].x - arelation.getAllPoints()[index].x)
					<= 5.0) {
				if (bottomY <= arelation.getAllPoints()[endpointIndex].y
						&& bottomY <= arelation.getAllPoints()[endpointIndex - 1].y) {
					// OK
				} else {
					// NG
					return false;
				}
			}
		}

		// Any position not covered by the cases above is accepted.
		return true;
	}

	/**
	 * Mirrors isTargetSideValid for segment drags. It compares points[1].x with exact equality
	 * rather than a 5.0 tolerance and covers three positions: the box segment itself, two before
	 * it and two after it.
	 */
	private boolean isSourceSideValid(IERSubtypeRelationshipPresentation arelation) {
		int index =
			GeometryUtils.indexOfSegmentHit(
				new Pnt2d(
					arelation.getRect().getCenterX(),
					arelation.getRect().getCenterY()),
				arelation.getAllPoints());
		double topY = arelation.getRect().getLocation().y;
		double bottomY =
			arelation.getRect().getLocation().y
				+ arelation.getRect().getHeight();
		Pnt2d[] points = editPoints.getPoints();
		// The dragged segment holds the box. As with bends, the side with room is checked, and a
		// matching earlier side decides outright.
		if (segmentIndex == index) {
			if (index - 2 < 0) {
				if (index + 3 < arelation.getAllPoints().length) {
					if (points[1].x == arelation.getAllPoints()[index + 2].x) {
						if (bottomY <= arelation.getAllPoints()[index + 2].y
								&& bottomY <= arelation.getAllPoints()[index + 3].y) {
							// OK
						} else {
							// NG
							return false;
						}
					}
				}
			} else if (index + 3 >= arelation.getAllPoints().length) {
				if (index - 2 >= 0) {
					if (points[1].x == arelation.getAllPoints()[index - 2].x) {
						if (topY >= arelation.getAllPoints()[index - 1].y
								&& topY >= arelation.getAllPoints()[index - 2].y) {
							// OK
						} else {
							// NG
							return false;
						}
					}
				}
			} else {
				if (points[1].x == arelation.getAllPoints()[index - 2].x) {
					if (topY >= arelation.getAllPoints()[index - 1].y
							&& topY >= arelation.getAllPoints()[index - 2].y) {
						// OK
						return true;
					} else {
						// NG
						return false;
					}
				}
				if (points[1].x == arelation.getAllPoints()[index + 2].x) {
					if (bottomY <= arelation.getAllPoints()[index + 2].y
							&& bottomY <= arelation.getAllPoints()[index + 3].y) {
						// OK
					} else {
						// NG
						return false;
					}
				}
			}
        } else if (segmentIndex + 2 == index) {
			if (points[1].x == arelation.getAllPoints()[index].x) {
				if (topY >= arelation.getAllPoints()[segmentIndex].y
						&& topY >= arelation.getAllPoints()[segmentIndex + 1].y) {
					// OK
				} else {
					// NG
					return false;
				}
			}
        } else if (index + 2 == segmentIndex) {
			if (points[1].x == arelation.getAllPoints()[index].x) {
				if (bottomY <= arelation.getAllPoints()[segmentIndex].y
						&& bottomY <= arelation.getAllPoints()[segmentIndex + 1].y) {
					// OK
				} else {
					// NG
					return false;
				}
			}
        }

		return true;
	}

	private ModRelationPntsCommand createSourceCommand(MouseEvent e) {
		// Only the two ends of the dragged segment change; every other route point keeps its
		// current value.
		Pnt2d[] points = editPoints.getPoints();

		Pnt2d[] newPoints = relationPresentation.getAllPoints();
		Pnt2d[] sourcePoints = new Pnt2d[newPoints.length];
		for (int i = 0; i < newPoints.length; i++) {
			sourcePoints[i] = newPoints[i];
		}
		sourcePoints[segmentIndex] = points[1];
		sourcePoints[segmentIndex + 1] = points[2];

		// The edited route goes through RectEdgeGeometry.simplifyRoute before it is stored in the
		// command.
		Pnt2d[] modPnts =
			RectEdgeGeometry.simplifyRoute(relationPresentation, sourcePoints);
		ModRelationPntsCommand cmd = new ModRelationPntsCommand();
		cmd.setRelationPresentation(relationPresentation);
		cmd.setPoints(modPnts);
		// The box location is sent only when a subtype box exists.
		if (subtypeRect != null) {
			cmd.setLocation(new Pnt2d(subtypeRect.getX(), subtypeRect.getY()));
		}
		// points[1] is passed as the source-side point and points[2] as the target-side point.
		// Example: with segmentIndex 0, points[1] is the moved copy of the first route point.
		setCommandEnds(cmd, points[1], points[2]);
		return cmd;
	}

	private ModRelationPntsCommand createTargetCommand(MouseEvent e) {
		// The three route points around the bend are replaced by the edited points[1..3]; the
		// padded points[0] and points[4] are not written back. With endpointIndex 1, slot 0
		// receives points[1], the possibly moved copy of the first point.
		Pnt2d[] points = editPoints.getPoints();

		Pnt2d[] newPoints = relationPresentation.getAllPoints();
		Pnt2d[] targetPoints = new Pnt2d[newPoints.length];
		for (int i = 0; i < newPoints.length; i++) {
			targetPoints[i] = newPoints[i];
		}
		targetPoints[endpointIndex - 1] = points[1];
		targetPoints[endpointIndex] = points[2];
		targetPoints[endpointIndex + 1] = points[3];

		Pnt2d[] modPnts =
			RectEdgeGeometry.simplifyRoute(relationPresentation, targetPoints);

		ModRelationPntsCommand cmd = new ModRelationPntsCommand();
		cmd.setRelationPresentation(relationPresentation);
		cmd.setPoints(modPnts);
		// The subtype box position is passed through cmd.setLocation, as in createSourceCommand.
		if (relationPresentation
			instanceof IERSubtypeRelationshipPresentation) {
			// subtypeRect is non-null here because onBeginDrag created it for this relation type.
			cmd.setLocation(new Pnt2d(subtypeRect.getX(), subtypeRect.getY()));
		}
		setCommandEnds(cmd, points[1], points[3]);
		return cmd;
	}

	/**
	 * Sets the command's parameters indicating changing endpoint positions and
	 * attached presentations.
	 */
	private void setCommandEnds(
		ModRelationPntsCommand command,
		Pnt2d last,
		Pnt2d first) {

		// By default the command keeps the current end ratios. A side is recomputed only when its
		// point lies inside that end's rectangle, from the point's horizontal and vertical ratios
		// within it.
		double sourceEndX = relationPresentation.getSourceEndX();
		double sourceEndY = relationPresentation.getSourceEndY();
		double targetEndX = relationPresentation.getTargetEndX();
		double targetEndY = relationPresentation.getTargetEndY();

		// edit source side endpoint
		Rectangle2d sourceRect = relationPresentation.getSourceRect();
		if (sourceRect.contains(last)) {
			sourceEndX = RectEdgeGeometry.horizontalRatio(sourceRect, last);
			sourceEndY = RectEdgeGeometry.verticalRatio(sourceRect, last);
		}

		// edit target side endpoint
		Rectangle2d targetRect = relationPresentation.getTargetRect();
		if (targetRect.contains(first)) {
			targetEndX = RectEdgeGeometry.horizontalRatio(targetRect, first);
			targetEndY = RectEdgeGeometry.verticalRatio(targetRect, first);
		}
		// Source and target presentations are passed unchanged, so the relation stays attached to
		// the same elements.
		command.setSourceEnd(sourceEndX, sourceEndY);
		command.setNewSourcePresentation(
			(IJomtPresentation) relationPresentation.getSourcePresentation());
		command.setTargetEnd(targetEndX, targetEndY);
		command.setNewTargetPresentation(
			(IJomtPresentation) relationPresentation.getTargetPresentation());
	}

	/**
	 * Events are rejected before onBeginDrag, after resetState, or when neither a bend nor a
	 * segment was hit.
	 */
	private boolean isEventInRoute(MouseEvent event) {
		if (hitTest == null) {
			return false;
		}
		if (relationPresentation == null) {
			return false;
		}
		if (endpointIndex == -1 && segmentIndex == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Each outline is removed from selectionHolder before the list is emptied; null entries are
	 * skipped.
	 */
	private void clearLabelRects() {
		for (Iterator iter = labelRects.iterator(); iter.hasNext();) {
			BoxFigure rect = (BoxFigure) iter.next();
			if (rect != null) {
				selectionHolder.removeFigure(rect);
				rect = null;
			}
		}
		labelRects.clear();
	}

	/**
	 * clearFigures runs first, then the tracked figures are removed one by one and dropped. With
	 * relationPresentation null, later events fail isEventInRoute until the next onBeginDrag.
	 * super.resetState resets the inherited state.
	 */
	public void resetState() {
		selectionHolder.clearFigures();
		if (editPoints != null) {
			selectionHolder.removeFigure(editPoints);
			editPoints = null;
		}
		if (subtypeRect != null) {
			selectionHolder.removeFigure(subtypeRect);
			subtypeRect = null;
		}
		clearLabelRects();
		relationPresentation = null;
		super.resetState();
	}

}
