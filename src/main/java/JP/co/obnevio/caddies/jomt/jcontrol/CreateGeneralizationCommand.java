/*
 * Adds a generalization between two label presentations on a diagram inside one transaction,
 * reusing the model generalization when one already joins the two models. The caller sets the
 * presentations and diagram through the setters, then calls execute, which finds or creates the
 * UGeneralization, wires the generalization presentation to both ends, and may bundle it with
 * another generalization presentation under a group. The calcBundledPoint helpers place that
 * group's joint: below the supertype when a subtype lies beneath it, above the supertype
 * otherwise.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.List;

import unnamed.IconLoader;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

public class CreateGeneralizationCommand extends BaseCommand {
	/**
	 * The presentation to be placed; execute does nothing while it is null.
	 */
	public IGeneralizationPresentation generalizationPresentation;
	public ILabelPresentation superPresentation;
	public ILabelPresentation subPresentation;
	public UDiagram diagram;
	/**
	 * An existing generalization presentation to bundle the new one with; null means no bundling.
	 */
	public IGeneralizationPresentation groupPresentation;
	/**
	 * Passed to AppContext.modeManager.update once both end presentations are set, whether the
	 * transaction committed or rolled back.
	 */
	public boolean skipRedraw = false;

	public void setGeneralizationPresentation(IGeneralizationPresentation logicalPresentation) {
		generalizationPresentation = logicalPresentation;
	}

	public void setSuperPresentation(ILabelPresentation superPresentation) {
		this.superPresentation = superPresentation;
	}

	public void setSubPresentation(ILabelPresentation subPresentation) {
		this.subPresentation = subPresentation;
	}

	public void setGroupPresentation(IGeneralizationPresentation groupPresentation) {
		this.groupPresentation = groupPresentation;
	}

	public void setDiagram(UDiagram diagram) {
		this.diagram = diagram;
	}

	public void setSkipRedraw(boolean skipRedraw) {
		this.skipRedraw = skipRedraw;
	}

	/**
	 * Needs generalizationPresentation and both end presentations; with either end null nothing
	 * happens and no transaction starts. Each of the four checked exception types caught below is
	 * reported and rolls the transaction back.
	 */
	public void execute() {
		EntityStore manager = AppContext.recentHistory.getCurrentProject().doc;
		try {
			if (generalizationPresentation == null) {
				return;
			}
			if (manager == null) {
				return;
			}
			if (superPresentation != null && subPresentation != null) {
				UGeneralizableElement superModel = (UGeneralizableElement) superPresentation.getModel();
				UGeneralizableElement subModel = (UGeneralizableElement) subPresentation.getModel();
				try {
					manager.startTransaction();
					SimpleDiagram simpleDiagram = new SimpleDiagram(manager, diagram);

					// The lookup matches either direction, so the branch below must tell a
					// reversed link from a same-direction one.
					UGeneralization generalization = findGeneralization(superModel, subModel);
					if (generalization == null) {
						// No generalization between the two models yet: create the model and its presentation
						generalization = createGeneralization(manager, superModel, subModel);
						manager.addEntity(generalizationPresentation);
						generalizationPresentation.setSuperPresentation(superPresentation);
						generalizationPresentation.setSubPresentation(subPresentation);
						simpleDiagram.addPresentation(generalizationPresentation, generalization);
						superPresentation.getModel().ensureWellFormed();
						subPresentation.getModel().ensureWellFormed();

						CreateRelationCommand.setupRelation(generalizationPresentation);
						afterRelation();
						// Bundle the new generalization together with the given one
						if (groupPresentation != null) {
							IGeneralizationGroupPresentation group = null;
							// A shared presentation already belongs to a group, so the new one
							// just joins it; otherwise a fresh group is made to hold both.
							if (groupPresentation.isShared()) {
								groupPresentation.getSharedGroup().add(generalizationPresentation);
							} else {
								group = createGroupPresentation();
								simpleDiagram.addPresentation(group, null);
								manager.addEntity(group);

								// The new presentation goes first because calcBundledPoint anchors
								// on the supertype of list element 0.
								List list = new ArrayList();
								list.add(generalizationPresentation);
								list.add(groupPresentation);
								group.add(generalizationPresentation);
								group.add(groupPresentation);
								Pnt2d pt = calcBundledPoint(list);
								group.setBundledPoint(pt);
							}
						}
					} else {
						// The same two models with the ends swapped means the requested link would
						// reverse the existing one.
						if (generalization.getSupertype() == subPresentation.getModel()
								&& generalization.getSubtype() == superPresentation.getModel()) {
							// The existing generalization points the other way
							reportLoop();
						} else {
							// Same direction: the request is refused only when both ends already
							// share a generalization presentation among their clients; otherwise
							// the existing model gets one more presentation.
							if (hasCommonGeneralization(superPresentation, subPresentation)) {
								reportDuplicated();
							} else {
								manager.addEntity(generalizationPresentation);
								generalizationPresentation.setSuperPresentation(superPresentation);
								generalizationPresentation.setSubPresentation(subPresentation);
								simpleDiagram.addPresentation(generalizationPresentation, generalization);

								CreateRelationCommand.setupRelation(generalizationPresentation);
								afterRelation();
							}
						}
					}
					// Runs after every path through the branch above, including reportLoop and
					// reportDuplicated, so the commit follows those too.
					onCreated(generalization);
					IconLoader.applyJudeTagProfiles(generalization);
					manager.commitTransaction();
				} catch (UMLSemanticsException e) {
					MessageView.showError("uml", e.getMessage());
					manager.rollbackTransaction();
				} catch (BadTransactionException e) {
					MessageView.reportException(e);
					manager.rollbackTransaction();
				} catch (IllegalModelTypeException e) {
					MessageView.reportException(e);
					manager.rollbackTransaction();
				} catch (ERException e) {
					MessageView.showError("er", e.getMessage());
					manager.rollbackTransaction();
				} finally {
					AppContext.modeManager.update(skipRedraw);
				}
			}
		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}

	public void reportDuplicated() {
		MessageView.showError("uml", "duplicated_generalization.message");
	}

	public void reportLoop() {
		MessageView.showError("uml", "generalization_loop_detected.message");
	}

	public UGeneralization createGeneralization(EntityStore manager, UGeneralizableElement superModel,
			UGeneralizableElement subModel) {
		return new SimpleGeneralization(manager).createGeneralization(superModel, subModel);
	}

	/**
	 * Empty hook called with the found or created generalization before the commit; subclasses may
	 * override it.
	 */
	public void onCreated(UGeneralization generalization) {
	}

	/**
	 * Finds a generalization that already connects superModel and subModel, in either direction.
	 *
	 * @return the generalization found, or null
	 */
	private UGeneralization findGeneralization(UGeneralizableElement superModel, UGeneralizableElement subModel) {
		// A generalization of superModel whose supertype is subModel means the link already exists
		// the other way round.
		List generalizations = superModel.getGeneralizations();
		for (int i = 0; i < generalizations.size(); i++) {
			UGeneralization generalization = (UGeneralization) generalizations.get(i);
			if (generalization.getSupertype().equals(subModel)) {
				return generalization;
			}
		}
		// A specialization of superModel whose subtype is subModel means the link already exists
		// as requested.
		List specializations = superModel.getSpecializations();
		for (int i = 0; i < specializations.size(); i++) {
			UGeneralization generalization = (UGeneralization) specializations.get(i);
			if (generalization.getSubtype().equals(subModel)) {
				return generalization;
			}
		}
		return null;
	}

	/**
	 * Tells whether a and b already share a generalization presentation.
	 */
	private boolean hasCommonGeneralization(ILabelPresentation a, ILabelPresentation b) {
		// Only generalization presentations among a's clients are compared with b's clients, by
		// equals; an empty client list on either side gives false.
		List clients = a.getClients();
		List clients2 = b.getClients();
		for (int i = 0; i < clients.size(); i++) {
			Object o = clients.get(i);
			if (o instanceof IGeneralizationPresentation) {
				for (int j = 0; j < clients2.size(); j++) {
					Object o2 = clients2.get(j);
					if (o2.equals(o)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Computes the point at which the given generalizations are bundled.
	 */
	public Pnt2d calcBundledPoint(List list) {
		// Anchors on list element 0: x is the horizontal centre of its supertype presentation and
		// y starts at that presentation's bottom edge. For a supertype at (100, 50) sized 80 by
		// 40, x is 140 and y is 90 before the offset.
		ILabelPresentation temp = (ILabelPresentation) ((IGeneralizationPresentation) list.get(0)).getSuperPresentation();
		Pnt2d loc = temp.getLocation();
		double width = temp.getWidth();
		double height = temp.getHeight();

		double y = loc.y + height;
		double offset = calcBundleOffset(list, y, height);
		return new Pnt2d(loc.x + (width / 2.0), y + offset);
	}

	/**
	 * With a subtype below, the joint sits halfway to the nearest subtype top but at least 15
	 * below y: a top at 200 with y 90 gives (200 - 90) / 2 = 55. Otherwise it goes above the
	 * supertype: a highest subtype bottom of 40 gives (40 - 90 + 40) / 2 = -5, capped to -15,
	 * minus the height 40 gives -55, so the joint lands at 35, which is 15 above the top edge at
	 * 50.
	 */
	public double calcBundleOffset(List list, double y, double height) {
		double offset = 0.0;
		boolean hasLower = false;

		hasLower = hasPresentationBelow(list, y, height);

		if (hasLower) {
			offset = (findNearestSubTop(list, y) - y) / 2.0;
			if (offset < 15.0) {
				offset = 15.0;
			}
		} else {
			offset = ((findMaxSubBottom(list, y) - y + height) / 2.0);
			if (offset > -15.0) {
				offset = -15.0;
			}
			offset -= height;
		}

		return offset;
	}

	public boolean hasPresentationBelow(List list, double y, double height) {
		boolean hasLower = false;
		// The threshold moves up to the supertype's top edge, so any subtype whose top is at or
		// below that edge counts as lower.
		y -= height;
		for (int i = 0; i < list.size(); i++) {
			Object temp = list.get(i);
			if (temp instanceof IGeneralizationPresentation) {
				IGeneralizationPresentation elm = (IGeneralizationPresentation) temp;
				ILabelPresentation presentation = (ILabelPresentation) elm.getSubPresentation();
				Pnt2d subLoc = presentation.getLocation();
				if (subLoc.y >= y) {
					hasLower = true;
					break;
				}
			}
		}
		return hasLower;
	}

	public double findNearestSubTop(List list, double y) {
		// Tracks the smallest subtype top at or below y; subtypes whose top is above y are
		// ignored.
		double nearestY = Double.MAX_VALUE;
		for (int i = 0; i < list.size(); i++) {
			Object temp = list.get(i);
			if (temp instanceof IGeneralizationPresentation) {
				IGeneralizationPresentation elm = (IGeneralizationPresentation) temp;
				ILabelPresentation presentation = (ILabelPresentation) elm.getSubPresentation();
				Pnt2d subLoc = presentation.getLocation();
				if (subLoc.y < nearestY && subLoc.y >= y) {
					nearestY = subLoc.y;
				}
			}
		}

		// Nothing found below y
		if (nearestY == Double.MAX_VALUE) {
			// With y positive, a 0 here makes the caller's offset negative, so its minimum of 15
			// decides the placement.
			nearestY = 0;
		}
		return nearestY;
	}

	public double findMaxSubBottom(List list, double y) {
		// Starts at 0, so bottoms at or below 0 are never picked and 0 is returned when no subtype
		// bottom lies at or above y.
		double maxY = 0;
		for (int i = 0; i < list.size(); i++) {
			Object temp = list.get(i);
			if (temp instanceof IGeneralizationPresentation) {
				IGeneralizationPresentation elm = (IGeneralizationPresentation) temp;
				ILabelPresentation presentation = (ILabelPresentation) elm.getSubPresentation();
				Pnt2d subLoc = presentation.getLocation();
				double bottomY = subLoc.y + presentation.getHeight();
				if (bottomY <= y && bottomY > maxY) {
					maxY = bottomY;
				}
			}
		}
		return maxY;
	}

	/**
	 * Empty hook run right after setupRelation on both paths that add a presentation.
	 */
	public void afterRelation() {
	}

	/**
	 * Factory for the group made when bundling with an unshared presentation; subclasses may
	 * return another implementation.
	 */
	public IGeneralizationGroupPresentation createGroupPresentation() {
		return new GeneralizationGroupPresentation();
	}
}
