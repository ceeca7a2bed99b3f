/*
 * Sizes and lays out the head box of a classifier role in a sequence diagram, and keeps the
 * lifeline below it in step with the activation, termination and covered-fragment presentations
 * that hang from it. Most queries scan getClients() for activation presentations and pick one by a
 * y-based rule, often skipping create or destroy targets, off-role activations or activations
 * excluded by a message array. resize and movePresentationsOnClassifierRole shift those clients
 * when the head changes. updateLifeline stretches lifelineLength to reach the lowest activation or
 * covered fragment and then recentres the termination through updateTermination. lifelineLength is
 * the one piece of own state, saved and restored under the key "lifelinelength".
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import unnamed.TextMetrics;

public class ClassifierRolePresentation extends ObjectPresentation implements
		IClassifierRolePresentation {

	public static final long serialVersionUID = 2251032349573330057L;
	/**
	 * Measured downward from the lifeline top (getLifelineLocY), not from the head's top;
	 * getBoundsRect only counts it when positive.
	 */
	private double lifelineLength = 0.0;

    public static final double INITIAL_Y_COORDINATE = 30.0;
	/**
	 * Margin left below the lowest activation when there is no termination, and below the lowest
	 * covered fragment, in updateLifeline.
	 */
	public static final double LIFELINE_OFFSET = 15.0;

	public static final double DEFAULT_WIDTH = 110.0;
	public static final double DEFAULT_HEIGHT = 30d;
	public static final double ICON_DEFAULT_HEIGHT = 60.0;
	public static final double ICON_DEFAULT_WIDHT = 60.0;

	/**
	 * The width depends on isIconNotation at construction time, and the height is always
	 * DEFAULT_HEIGHT through getMinHeight.
	 */
	public ClassifierRolePresentation() {
		setWidth(getInitialWidth());
		setHeight(getInitialHeight());

	}

	public double getMinWidth() {
		return DEFAULT_WIDTH;
	}

	public double getMinHeight() {
		return DEFAULT_HEIGHT;
	}

	public double getInitialWidth() {
		return isIconNotation() ? getObjectIconWidth() : DEFAULT_WIDTH;
	}

	public double getInitialHeight() {
		return getMinHeight();
	}

	/**
	 * カスタムアイコン表示時はアイコンの幅を返す．<br>
	 * ステレオタイプ表示時は，ステレオタイプの幅にマージン分を加えた値と現在の幅のうち，長いほうを返す．<br>
	 * 
	 * @return double デフォルトの幅
	 */
	public double getDefaultWidth() {
		// A custom icon is used only when both the notation and isValidCustomIcon agree; otherwise
		// the stereotype branch applies. For example, a stereotype width of 100 gives 120, so a
		// 110-wide head returns 120 and a 150-wide head keeps 150.
		if (notationType == NOTATION_CUSTOMIZED_ICON
				&& isValidCustomIcon()) {
			return ClassifierRolePresentation.ICON_DEFAULT_WIDHT;

		}
		if (stereotypeVisibility) {
			double ntWidth = getStereotypesWidth() + 20.0;
			return Math.max(getWidth(), ntWidth);

		} else {
			return getWidth();
		}
	}

	/**
	 * デフォルトの高さ．
	 * 
	 *            カスタムアイコン添付時にラベルを追加する。<br>
	 */
	public double getDefaultHeight() {
		// In custom icon mode, 60 plus the wrapped label height, so the label sits under the icon.
		if (notationType == NOTATION_CUSTOMIZED_ICON
				&& isValidCustomIcon()) {
			return ClassifierRolePresentation.ICON_DEFAULT_HEIGHT
					+ getNameHeight();
		} else {
			return super.getDefaultHeight();
		}

	}

	/**
	 * ラベルの高さを取得する。
	 */
	public double getNameHeight() {
		// The wrap width used here depends on the notation, so the result changes when the head is
		// resized.
		return getMultiLineStringHeight(getLabel());
	}

	public double getMultiLineStringHeight(String aStr) {

		// 通常表示モード時の表示領域を考慮する。(Vertical)
		// 文字列がはみ出して描画されることを防ぐ。
		double tmp = getWidth() - 20.0;
		// Outside normal notation the text may use the full width; in normal notation 20 units are
		// held back as side margin.
		if (!isNormalNotation()) {
			tmp = getWidth();
		}

		return TextMetrics.getMultiLineHeight(getFont(), aStr, tmp,
				0);
	}

	/**
	 * Estimates the line count rather than wrapping words: the total string width is divided by
	 * the usable width, truncated and increased by one. For example, a 250-wide string in a
	 * non-icon head of width 110 gives 250/90 = 2.77, which becomes 3. Null or empty text gives 0.
	 */
	public int getLineCount(String value) {
		if (value == null || value.equals("")) {
			return 0;
		}
		int lineCount = 0;
		double strWidth;
		double width;

		strWidth = TextMetrics.getStringWidth(getFont(), value);
		if (isIconNotation()) {
			width = getWidth();
		} else {
			width = getWidth() - 20.0;
		}

		lineCount = (int) (strWidth / width) + 1;
		return lineCount;
	}

	/**
	 * Returns the first termination among the clients, or null if there is none.
	 */
	public ITerminationPresentation getTermination() {
		ITerminationPresentation rst = null;
		Iterator it = getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof ITerminationPresentation) {
				rst = (ITerminationPresentation) obj;
				break;
			}
		}
		return rst;
	}

	/**
	 * 自動リサイズ時は親の処理に任せ，それ以外は最小の大きさだけを保証する．<br>
	 * その後，ライフライン上の表示要素を移動する．
	 */
	public void resize() {
		// With suppressResize set, this returns before movePresentationsOnClassifierRole, so the
		// clients are not realigned either.
		if (suppressResize)
			return;
		if (doAutoResize) {
			/** 親の同名メソッドを呼び出す。 */
			super.resize();
		} else {
			/** 縦のサイズ変更 */
			double df = getDefaultHeight();
			// The height is only ever raised to the default, never reduced.
			if (df > getHeight())
				setHeight(df);
			/**
			 * 「mm」の想定サイズ未満にはならない。
			 */
			double w = TextMetrics.getStringWidth(getFont(), "mm");
			// The width never drops below the rendered width of two "m" glyphs in the current
			// font.
			if (getWidth() < w) {
				setWidth(w);
			}

		}

		// This runs after either sizing path so that activations and other clients follow the
		// head's new bottom edge.
		movePresentationsOnClassifierRole();
	}

	/**
	 * Centres the termination on the lifeline's bottom point. For example, with lifeline x 200 and
	 * termination width 20, the new x is 190.
	 */
	public void updateTermination() {
		ITerminationPresentation t = getTermination();
		if (t != null) {
			double newX = getLifelineLocX() - t.getWidth() / 2;
			double newY = getLifelineMaxY() - t.getHeight() / 2;
			t.setLocation(new Pnt2d(newX, newY));

		}
	}

	/**
	 * Uses only the first presentation of each covered fragment, so every fragment must have one.
	 * State invariants slide by v.x. For another fragment lying right of the lifeline, its left
	 * edge moves and its width shrinks by v.x, which keeps the right edge fixed. For one lying
	 * left of it, the width grows by v.x. A fragment that straddles the lifeline keeps its x
	 * extent.
	 */
	public void moveCoveredBy(Vec2d v) {
		UClassifierRole cr = (UClassifierRole) getModel();
		List coveredByList = cr.getConveredBy();

		for (int i = 0; i < coveredByList.size(); i++) {

			UInteractionFragment ife = (UInteractionFragment) coveredByList
					.get(i);
			ILabelPresentation fragmentP = (ILabelPresentation) ife
					.getPresentations().get(0);

			Pnt2d ploc = fragmentP.getLocation();
			double px = ploc.x;
			double py = ploc.y;
			double width = fragmentP.getWidth();
			double height = fragmentP.getHeight();
			if (ife instanceof UStateInvariant) {
				px = px + v.x;
			} else {
				if (getLifelineLocX() < px) {
					px += v.x;
					fragmentP.setWidth(width - v.x);
				} else if (getLifelineLocX() > (px + width)) {
					fragmentP.setWidth(width + v.x);
				}
			}
			// Only combined fragments whose top is at or above the lifeline top and whose bottom
			// reaches the head's top change height, by v.y.
			if (getLifelineLocY() >= py
					&& getLocation().y <= (py + height)
					&& (ife instanceof UCombinedFragment)) {
				fragmentP.setHeight(height + v.y);
			}
			fragmentP.setLocation(new Pnt2d(px, py));
		}
	}

	/**
	 * Anchors on the topmost on-role activation and does nothing when there is none. dx brings
	 * that activation's centre onto the lifeline x; dy is how far the lifeline top lies below its
	 * top, or 0. For example, lifeline (200, 60) and activation at (190, 50) with width 10 give dx
	 * = 5 and dy = 10.
	 */
	public void movePresentationsOnClassifierRole() {
		double px = getLifelineLocX();
		double py = getLifelineLocY();
		List clients = getClients();
		IActivationPresentation minApP = getMinActivationP(clients);
		if (minApP != null) {
			double dy = py > minApP.getLocation().y ? py
					- minApP.getLocation().y : 0;
			double dx = px - minApP.getLocation().x
					- minApP.getWidth() / 2;
			Vec2d move = new Vec2d(dx, dy);

			Iterator it = clients.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof IActivationPresentation) {
					IActivationPresentation aP = (IActivationPresentation) obj;
					// Activations off the role but fathered by this head move only sideways. move
					// is one shared vector, so its y is reset for every activation.
					if (!aP.isOnClassifierRole()
							&& aP.getFather() == this) {
						move.y = 0;
					} else {
						move.y = dy;
					}
					// A create target is not shifted. If the creator's head bottom lies below this
					// head's centre, this head drops so that its centre meets that bottom. The
					// activation is then centred on the lifeline at this head's bottom.
					if (aP.isTargetApOfCreateMsg()) {
						IMessagePresentation mp = getIncomingCreateMsg();
						IActivationPresentation sAp = (IActivationPresentation) mp
								.getSourcePresentation();
						if (sAp.getFather() != null) {
							if (sAp.getFather() instanceof IClassifierRolePresentation) {
								IClassifierRolePresentation sCRP = (IClassifierRolePresentation) sAp
										.getFather();
								double sCRPMaxy = sCRP.getMaxY();
								if (sCRPMaxy > getCenterY()) {
									setLocation(new Pnt2d(location.x, sCRPMaxy
											- getHeight() / 2));
								}
							}
						}

						aP.setLocation(new Pnt2d(px - aP.getWidth()
								/ 2, getMaxY()));
					} else {

						aP.move(move);
					}
				} else {
					// Every client that is not an activation must implement IJomtPresentation. Its
					// vertical shift is whatever move.y the most recently visited activation left,
					// or dy if none has been visited yet.
					IJomtPresentation jfp = (IJomtPresentation) obj;
					jfp.move(move);
				}

			}

		}

	}

	/**
	 * @return create message
	 */
	private IMessagePresentation getIncomingCreateMsg() {
		// Returns the first incoming create message of the create-target activation, or null when
		// either is missing.
		IActivationPresentation aP = getCreateActivation();
		if (aP != null) {
			Iterator it = aP.getAllIncomeMessages().iterator();
			while (it.hasNext()) {
				IMessagePresentation mp = (IMessagePresentation) it.next();
				if (mp.isCreateMsgPresentation()) {
					return mp;
				}
			}
		}
		return null;
	}

	/**
	 * Picks the on-role activation with the smallest location y; on a tie the first one found is
	 * kept, and null means there is none.
	 */
	private IActivationPresentation getMinActivationP(List clients) {
		IActivationPresentation minApP = null;
		double miny = Double.MAX_VALUE;
		Iterator it = clients.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation aP = (IActivationPresentation) obj;
				if (aP.isOnClassifierRole()
						&& aP.getLocation().y < miny) {
					miny = aP.getLocation().y;
					minApP = aP;
				}
			}
		}
		return minApP;
	}

	/**
	 * Returns the first client flagged as a create target, regardless of its position.
	 */
	public IActivationPresentation getCreateActivation() {
		IActivationPresentation rst = null;
		Iterator it = this.getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation acP = (IActivationPresentation) obj;
				if (acP.isTargetApOfCreateMsg()) {
					rst = acP;
					break;
				}
			}
		}
		return rst;
	}

	/**
	 * Returns the first destroy-target client; moveActivationAboveDestroyAct uses the
	 * termination's related activation instead.
	 */
	public IActivationPresentation getDestroyActivation() {

		IActivationPresentation rst = null;
		Iterator it = this.getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation acP = (IActivationPresentation) obj;
				if (acP.isTargetApOfDestroyMsg()) {
					rst = acP;
					break;
				}
			}

		}
		return rst;
	}

	/**
	 * 最も上側に有るActivation．<br>
	 * ただし，Createメッセージの届くApは除く．
	 * 
	 * @return
	 */
	public IActivationPresentation getTopestNonCreateActivation() {
		// Off-role activations are skipped as well as the create target.
		IActivationPresentation rst = null;
		double miny = Double.MAX_VALUE;
		Iterator it = this.getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation acP = (IActivationPresentation) obj;
				if (!acP.isTargetApOfCreateMsg() && acP.isOnClassifierRole()) {
					if (acP.getLocation().y < miny) {
						miny = acP.getLocation().y;
						rst = acP;
					}
				}
			}
		}
		return rst;
	}

	/**
	 * Same as the overload above, but also skips activations for which exclude(exclusiveMessages)
	 * is true.
	 */
	public IActivationPresentation getTopestNonCreateActivation(
			IMessagePresentation[] exclusiveMessages) {
		IActivationPresentation rst = null;
		double miny = Double.MAX_VALUE;
		Iterator it = this.getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation acP = (IActivationPresentation) obj;
				if (acP.exclude(exclusiveMessages)) {
					continue;
				}
				if (!acP.isTargetApOfCreateMsg() && acP.isOnClassifierRole()) {
					if (acP.getLocation().y < miny) {
						miny = acP.getLocation().y;
						rst = acP;
					}
				}
			}
		}
		return rst;
	}

	/**
	 * 最も上側に有るActivation．
	 * 
	 * @return
	 */
	public IActivationPresentation getTopestActivation() {

		// A create target ends the scan and wins whatever its y. Unlike the non-create variant,
		// off-role activations also take part in the minimum.
		IActivationPresentation rst = null;
		double miny = Double.MAX_VALUE;
		Iterator it = this.getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation acP = (IActivationPresentation) obj;
				if (acP.isTargetApOfCreateMsg()) {
					rst = acP;
					break;
				}
				if (acP.getLocation().y < miny) {
					miny = acP.getLocation().y;
					rst = acP;
				}
			}
		}
		return rst;
	}

	/**
	 * Like getTopestActivation, with exclusion checked first, so an excluded create target cannot
	 * win.
	 */
	public IActivationPresentation getTopestActivation(
			IMessagePresentation[] exclusiveMessages) {
		IActivationPresentation rst = null;
		double miny = Double.MAX_VALUE;
		Iterator it = this.getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation acP = (IActivationPresentation) obj;
				if (acP.exclude(exclusiveMessages)) {
					continue;
				}
				if (acP.isTargetApOfCreateMsg()) {
					rst = acP;
					break;
				}
				if (acP.getLocation().y < miny) {
					miny = acP.getLocation().y;
					rst = acP;
				}
			}
		}
		return rst;
	}

	/**
	 * Collects every activation, on or off the role, whose top is strictly above y and which is
	 * not in withOut; withOut must be non-null.
	 */
	public List getActivationTopOfY(double y, List withOut) {
		List rst = new ArrayList();
		Iterator it = this.getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation acP = (IActivationPresentation) obj;
				if (acP.getLocation().y < y && !withOut.contains(acP)) {
					rst.add(acP);
				}
			}

		}
		return rst;
	}

	/**
	 * 最も下側に有るActivation．
	 * 
	 * @return
	 */
	public IActivationPresentation getLowestMinYActivation() {
		// Since maxY starts at 0, an activation whose getMinY is 0 or less is never chosen, and
		// the result is null when all are like that.
		IActivationPresentation rst = null;
		double maxY = 0;
		Iterator it = this.getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation acP = (IActivationPresentation) obj;
				if (!acP.isOnClassifierRole()) {
					continue;
				}
				if (acP.getMinY() > maxY) {
					maxY = acP.getMinY();
					rst = acP;
				}
			}

		}
		return rst;
	}

	/**
	 * 最も下側に有るActivation．
	 * 
	 * @param exclusiveMessages
	 * @return
	 */
	public IActivationPresentation getLowestMinYActivation(
			IMessagePresentation[] exclusiveMessages) {
		IActivationPresentation rst = null;
		double maxY = 0;
		Iterator it = this.getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation acP = (IActivationPresentation) obj;
				if (acP.exclude(exclusiveMessages)) {
					continue;
				}
				if (!acP.isOnClassifierRole()) {
					continue;
				}
				if (acP.getMinY() > maxY) {
					maxY = acP.getMinY();
					rst = acP;
				}
			}

		}
		return rst;
	}

	/**
	 * A destroy target ends the scan and wins. Off-role activations count here, and the same floor
	 * of 0 applies to getMaxY.
	 */
	public IActivationPresentation getLowestMaxYActivation() {
		IActivationPresentation rst = null;
		double maxY = 0;
		Iterator it = this.getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation acP = (IActivationPresentation) obj;
				if (acP.isTargetApOfDestroyMsg()) {
					rst = acP;
					break;
				}
				if (acP.getMaxY() > maxY) {
					maxY = acP.getMaxY();
					rst = acP;
				}
			}

		}
		return rst;

	}

	/**
	 * Like the overload above, but excluded activations are skipped before the destroy check.
	 */
	public IActivationPresentation getLowestMaxYActivation(
			IMessagePresentation[] exclusiveMessages) {
		IActivationPresentation rst = null;
		double maxY = 0;
		Iterator it = this.getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation acP = (IActivationPresentation) obj;
				if (acP.exclude(exclusiveMessages)) {
					continue;
				}
				if (acP.isTargetApOfDestroyMsg()) {
					rst = acP;
					break;
				}
				if (acP.getMaxY() > maxY) {
					maxY = acP.getMaxY();
					rst = acP;
				}
			}

		}
		return rst;
	}

	/**
	 * Skips the destroy target and off-role activations, and returns the lowest remaining bottom
	 * edge above 0.
	 */
	public IActivationPresentation getLowestMaxYNonDestroyActivation() {
		IActivationPresentation rst = null;
		double maxY = 0;
		Iterator it = this.getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation acP = (IActivationPresentation) obj;
				if (acP.isTargetApOfDestroyMsg() || !acP.isOnClassifierRole()) {
					continue;
				}
				if (acP.getMaxY() > maxY) {
					maxY = acP.getMaxY();
					rst = acP;
				}

			}

		}
		return rst;
	}

	/**
	 * Same as the overload above, with excluded activations skipped first.
	 */
	public IActivationPresentation getLowestMaxYNonDestroyActivation(
			IMessagePresentation[] exclusiveMessages) {
		IActivationPresentation rst = null;
		double maxY = 0;
		Iterator it = this.getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation acP = (IActivationPresentation) obj;
				if (acP.exclude(exclusiveMessages)) {
					continue;
				}
				if (acP.isTargetApOfDestroyMsg() || !acP.isOnClassifierRole()) {
					continue;
				}
				if (acP.getMaxY() > maxY) {
					maxY = acP.getMaxY();
					rst = acP;
				}

			}

		}
		return rst;
	}

	/**
	 * Create handling runs before destroy handling.
	 */
	public void moveNormalMsgBlowCreateAboveDestroy() {
		moveActivationBlowCreateAct();
		moveActivationAboveDestroyAct();
	}

	/**
	 * Nothing moves unless both a create target and a non-create on-role activation exist.
	 */
	public void moveActivationBlowCreateAct() {
		IActivationPresentation creAP = this.getCreateActivation();
		if (creAP != null) {
			IActivationPresentation targetAP = getTopestNonCreateActivation();
			if (targetAP != null) {
				creAP.moveTargetPsOfCreateMsg(targetAP);

			}
		}
	}

	/**
	 * The destroy activation comes from the termination, so without a termination nothing moves.
	 */
	public void moveActivationAboveDestroyAct() {
		ITerminationPresentation termi = getTermination();
		if (termi == null) {
			return;
		}
		IActivationPresentation destroyAP = termi.getRelatedAp();
		if (destroyAP != null) {
			IActivationPresentation targetAP = getLowestMaxYNonDestroyActivation();
			if (targetAP != null) {
				destroyAP.moveTargetPsOfDestroyMsg(targetAP);
			}

		}
	}

	public double getLifelineLength() {
		return lifelineLength;
	}

	/**
	 * setChanged only marks the change; notifying observers is left to the caller.
	 */
	public void setLifelineLength(double length) {
		setChanged();
		lifelineLength = length;
	}

	/**
	 * Double.parseDouble throws NumberFormatException on non-numeric text and NullPointerException
	 * on null.
	 */
	public void setLifeLength(String strLength) {
		double value = Double.parseDouble(strLength);
		setLifelineLength(value);
	}

	/**
	 * The lifeline starts at the horizontal centre of the head's bottom edge.
	 */
	public double getLifelineLocX() {
		return getLocation().x + (getWidth() / 2);
	}

	public double getLifelineLocY() {
		return getLocation().y + getHeight();
	}

	public Pnt2d getLifelineLocation() {
		return new Pnt2d(getLifelineLocX(), getLifelineLocY());
	}

	/**
	 * Does nothing while isValid is false. The superclass gets a null argument, but this object's
	 * own observers receive the original arg.
	 */
	public void update(Observable o, Object arg) {
		if (isValid()) {
			super.update(o, null);
			notifyObservers(arg);
		}
	}

	/**
	 * At least 25, stretched from the lifeline top to the lowest activation bottom and the lowest
	 * covered fragment bottom. For example, with lifeline top 60 and an activation maxY of 200,
	 * the result is 140. Every client is cast to IJomtPresentation.
	 */
	public double getLifelineMinLength() {
		double minLifeLength = 25.0;

		double lifeLtop = getLifelineLocY();

		Iterator it = getClients().iterator();
		while (it.hasNext()) {
			IJomtPresentation cd = (IJomtPresentation) it.next();
			if (cd instanceof IActivationPresentation) {
				double lifeBottom = ((IActivationPresentation) cd).getMaxY();
				minLifeLength = Math.max(lifeBottom - lifeLtop, minLifeLength);
			}
		}

		double lowestCoveredbyY = getLowestCoveredByY();
		minLifeLength = Math.max(lowestCoveredbyY - lifeLtop, minLifeLength);

		return minLifeLength;
	}

	/**
	 * Clients and the first presentation of each covered fragment are set one level below pdepth
	 * and notified before this head takes pdepth, so 5 gives them 4.
	 */
	public void setDepth(int pdepth) {
		Iterator it1 = getClients().iterator();
		while (it1.hasNext()) {
			Object cd1 = it1.next();
			if (cd1 instanceof IJomtPresentation) {
				IJomtPresentation jPresentation = (IJomtPresentation) cd1;
				jPresentation.setDepth(pdepth - 1);
				jPresentation.notifyObservers(null);
			}
		}

		if (((IClassifierRolePresentation) this).getClassifierRole() != null
				&& ((IClassifierRolePresentation) this).getClassifierRole()
						.getConveredBy() != null) {

			for (int ii = 0; ii < ((IClassifierRolePresentation) this)
					.getClassifierRole().getConveredBy().size(); ii++) {
				IJomtPresentation aPresentation = (IJomtPresentation) ((UInteractionFragment) ((IClassifierRolePresentation) this)
						.getClassifierRole().getConveredBy().get(ii))
						.getPresentations().get(0);
				aPresentation.setDepth(pdepth - 1);
				aPresentation.notifyObservers(null);
			}

		}
		super.setDepth(pdepth);
	}

	/** 上詰め */
	public void alignToTop() {
		// Keeps x and moves the head's top to y 30.
		setLocation(new Pnt2d(getLocation().x, INITIAL_Y_COORDINATE));
	}

	/**
	 * Extends the head bounds down to the lifeline's bottom point; a length of 0 or less leaves
	 * them unchanged.
	 */
	public Rectangle2d getBoundsRect() {
		Rectangle2d rect = super.getBoundsRect();
		if (lifelineLength > 0) {
			Pnt2d m = getLifelineLocation();
			rect.add(m.x, m.y + lifelineLength);
		}
		return rect;
	}

	/**
	 * Scans every client, unlike getTermination, but gives the same answer as checking
	 * getTermination for null.
	 */
	public boolean hasTermination() {
		boolean hasTermination = false;
		Iterator it = getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof ITerminationPresentation) {
				hasTermination = true;
			}
		}
		return hasTermination;
	}

	public static double getSpaceBetweenCpAndLifeline() {
		return 5;
	}

	/**
	 * The lifeline bottom in absolute y, which updateTermination centres the termination on.
	 */
	public double getLifelineMaxY() {
		return getLifelineLocY() + getLifelineLength();
	}

	public double getMinLifelineMaxY() {
		return getMaxY() + getLifelineMinLength();
	}

	/**
	 * A destroy target sets the length to its bottom exactly, even if that shortens the line.
	 * Otherwise the line only grows. Without a termination it reaches the bottom plus 15; with one
	 * it reaches the bottom. For example, top 60, length 100 and activation maxY 170 without a
	 * termination: 160 < 185, so the length becomes 125.
	 */
	public void updateLifeline() {
		IActivationPresentation mAP = getLowestMaxYActivation();
		if (mAP != null) {
			double relativeY = mAP.getMaxY() - getLifelineLocY();
			if (mAP.isTargetApOfDestroyMsg()) {
				setLifelineLength(relativeY);
			} else {
				if (getTermination() == null) {
					if (getLifelineMaxY() < mAP.getMaxY()
							+ LIFELINE_OFFSET) {
						setLifelineLength(relativeY + LIFELINE_OFFSET);
					}
				} else {
					if (getLifelineMaxY() < mAP.getMaxY()) {
						setLifelineLength(relativeY);
					}
				}

			}
			updateTermination();
		}
		double coveredbyLowestY = getLowestCoveredByY();
		// Covered fragments can stretch the line further to their bottom plus 15, but never when a
		// destroy target fixed the end.
		if (getLifelineMaxY() < coveredbyLowestY
				&& (mAP == null || !mAP.isTargetApOfDestroyMsg())) {
			// ライフラインの長さはライフライン上端からの相対値
			setLifelineLength(coveredbyLowestY - getLifelineLocY() + LIFELINE_OFFSET);
			updateTermination();
		}
	}

	/**
	 * Starts at Double.MIN_VALUE, a tiny positive number, so with no presented fragments the
	 * result is about 0 and updateLifeline does not extend. Fragments without presentations are
	 * skipped, and getModel must be a UClassifierRole.
	 */
	private double getLowestCoveredByY() {
		double coveredbyLowestY = Double.MIN_VALUE;
		UClassifierRole cr = (UClassifierRole) getModel();
		List coveredbyList = cr.getConveredBy();
		for (int i = 0; i < coveredbyList.size(); i++) {
			UInteractionFragment ife = (UInteractionFragment) coveredbyList
					.get(i);
			List ps = ife.getPresentations();
			if (ps.size() > 0) {
				ILabelPresentation lp = (ILabelPresentation) ps.get(0);
				coveredbyLowestY = Math.max(coveredbyLowestY,
						lp.getLocation().y + lp.getHeight());
			}
		}
		return coveredbyLowestY;
	}

	public void storeState(Hashtable pHash) {
		// The value is stored as a boxed Double under the same key that restoreState reads.
		pHash.put("lifelinelength", new Double(lifelineLength));
		super.storeState(pHash);
	}

	/**
	 * A missing key leaves the current length in place; the field is assigned directly after
	 * setChanged instead of going through setLifelineLength.
	 */
	public void restoreState(Hashtable pHash) {
		setChanged();
		Object wTmp = null;

		wTmp = pHash.get("lifelinelength");
		if (wTmp != null)
			lifelineLength = ((Double) wTmp).doubleValue();

		super.restoreState(pHash);
	}

	public Object clone() {

		return super.clone();
	}

	/**
	 * This method adds the fathers of the source activationPresentations
	 * found under the following conditions to the input list, and follows
	 * the chain from those sources.<br>
	 * ①The activationPresentation is contained by the list of ClientPresentations.<br>
	 * ②It has activatorMP. <br>
	 * ③The source of activatorMP is activationPresentation <br>
	 * 
	 * @param crspList
	 * @return
	 */
	public List getChainCRpsOfRelatedActivator(List crspList) {
		// Recurses through each source activation, adding each source's father at most once. The
		// same list is filled in place and returned.
		Iterator it = getClients().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			// 1
			if (obj instanceof IActivationPresentation) {
				IActivationPresentation clientAP = (IActivationPresentation) obj;
				// 2
				IMessagePresentation activatorMp = clientAP.getActivatorMp();
				if (activatorMp != null) {
					// 3
					Object sourceP = activatorMp.getSourcePresentation();
					if (sourceP instanceof IActivationPresentation) {
						IActivationPresentation sourceAP = (IActivationPresentation) sourceP;
						ILabelPresentation sFatherCRP = sourceAP.getFather();
						if (!crspList.contains(sFatherCRP)) {
							crspList.add(sFatherCRP);
						}
						sourceAP.getChainCRpsOfRelatedActivator(crspList);
					}
				}
			}
		}
		return crspList;
	}

	/**
	 * 上方向にリサイズするときに示す座標の最大値.
	 * 
	 * @return double
	 */
	public double getMaxResizeUpHeight() {
		// In icon notation the icon height is subtracted from the head height;
		// getMinResizeUpHeight computes the same value.
		return isIconNotation() ? getHeight() - getObjectIconHeight()
				: getHeight();
	}

	/**
	 * 左方向にリサイズするときの最小の幅.
	 * 
	 * @return double
	 */
	public double getMinResizeLeftWidth() {
		// Never narrower than DEFAULT_WIDTH or the stereotype width, whichever is larger.
		return Math.max(getMinWidth(), getStereotypesWidth());
	}

	/**
	 * 右方向にリサイズするときの最小の幅.
	 * 
	 * @return double
	 */
	public double getMinResizeRightWidth() {
		return Math.max(getMinWidth(), getStereotypesWidth());
	}

	/**
	 * 上方向にリサイズするときに示す座標の最小値. 「縦のリサイズ」 Vertical
	 * 
	 * @return double
	 */
	public double getMinResizeUpHeight() {
		return isIconNotation() ? getHeight() - getObjectIconHeight()
				: getHeight();
	}

	/**
	 * 下方向にリサイズするときに示す座標の最大値. 「縦のリサイズ」 Vertical
	 * 
	 * @return double
	 */
	public double getMaxResizeDownHeight() {
		// Without auto-resize there is no practical limit, signalled by Integer.MAX_VALUE.
		if (getAutoResize()) {
			return isIconNotation() ? getDefaultHeight() - getObjectIconHeight()
					: getDefaultHeight();
		} else {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * 下方向にリサイズするときに示す座標の最小値. 「縦のリサイズ」 Vertical
	 * 
	 * @return double
	 */
	public double getMinResizeDownHeight() {
		// Without auto-resize the floor is DEFAULT_HEIGHT via getMinHeight.
		if (getAutoResize()) {
			return isIconNotation() ? getDefaultHeight() - getObjectIconHeight()
					: getDefaultHeight();
		} else {
			return getMinHeight();
		}
	}

	/*
	 * 幅を固定した場合、名前を一行表示にする
	 */
	public void adjustToOneLine() {
		// アイコン記法で自動リサイズが有効な場合のみ、ラベルが一行に収まるよう幅を広げる
		if (getHeight() < 44.0
				&& doAutoResize == true && isIconNotation()) {
			// Widens to the label width plus 1 and moves x left by half the growth, so the head
			// stays centred. For example, width 60 with a label width of 100 gives width 101 and
			// moves x left by 20.
			double presentWidth = getWidth();
			double tmpWidth = TextMetrics.getStringWidth(getFont(), getLabel());
			if (tmpWidth > presentWidth) {
				setWidth(tmpWidth + 1);
				location.x = location.x - (tmpWidth - presentWidth) / 2;
			}
		}
	}
}
