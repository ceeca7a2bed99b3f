/*
 * Keeps the layout state of one combined fragment box in a sequence diagram: a guard label per
 * operand, the vertical offsets of the separators between operands, a map from operand model to
 * its last known position, and the nested presentations it contains. When the model changes,
 * update runs updateOperands, then updateGuards, then updateRect, which also asks each covered
 * lifeline to refresh; resize runs the same steps with the guards last. Most queries walk the
 * UCombinedFragment's operands, messages and covered lifelines and take the first entry of each
 * element's presentations list. Offsets are 1-based: offset k is the distance from the box top to
 * the separator above operand k, and operand 0 has none. storeState, restoreState and clone carry
 * the lists across undo snapshots and copies.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperator;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.StringTokenizer;

import javax.swing.undo.StateEditable;

import unnamed.AppContext;
import unnamed.ColorParser;
import unnamed.IconLoader;
import unnamed.LanguageAliasUtil;
import unnamed.ModelDocument;
import unnamed.TextMetrics;

/**
 * Presentation of a combined fragment in a sequence diagram, holding the
 * guard labels of its operands and the offsets of the operand separators.
 */
public class CombinedFragmentPresentation extends LabelPresentation
    implements ICombinedFragmentPresentation {
    
    public static final long serialVersionUID = -8978413447880542124L;

    /**
     * Lower bound on the box height, applied last in updateRect through getMinHeight; it is public
     * and not final, so other code can change it at run time.
     */
    public static int MIN_HEIGHT = 36;
    
    /**
     * Lower bound used by getMinWidth when the operator label is narrow.
     */
    public static int MIN_WIDTH = 80;

    /**
     * One guard label per operand, where index i belongs to operand i; updateList keeps this order
     * when operands move, and every entry gets this fragment as its composite parent.
     */
    private List guardPresentations = new ArrayList(0);

    /**
     * Presentations nested in this fragment; each one added here has this fragment as its
     * container, and addSubElement keeps each object in the list at most once.
     */
    private List subElements = new ArrayList(0);

    /**
     * Offsets of the operand separators from the top.
     */
    private List operandOffsets = new ArrayList(0);

    /**
     * Maps each UInteractionOperand to the position recorded by the last updateOperands or
     * addOperandIndex; updateOffsets and updateList read these old positions to carry offsets and
     * guards over when operands are reordered.
     */
    private Map operandIndex = new HashMap();

    /**
     * Vertical room added below a guard label to reserve space for an operand; with a 12-unit
     * label this gives 46.
     */
    public static final double OPERAND_HEIGHT_OFFSET = 34.0;

    /**
     * Horizontal inset of the guard labels from the left edge; getMinWidth also counts it once on
     * each side.
     */
    public static final double WIDE_OFFSET = 10.0;

    /**
     * Extra width for the operator tab, counted twice in getMinWidth next to WIDE_OFFSET.
     */
    public static final double TAB_WIDTH_OFFSET = 15.0;
    
    /**
     * Vertical padding used around the label band and above each guard.
     */
    public static final double HEIGHT_OFFSET = 10.0;
    /**
     * Returns the live list, so callers that change it directly skip the container links and
     * setChanged that addSubElement and removeSubElement apply.
     */
    public List getAllSubElements() {
        return subElements;
    }
    /**
     * First detaches the object from any combined fragment that holds it now. If that container is
     * this fragment, the object is removed and then appended again, so it moves to the end of the
     * list.
     */
    public void addSubElement(IJomtPresentation object) {
        if (object.getContainer() != null && 
                object.getContainer() instanceof ICombinedFragmentPresentation) {
            ((ICombinedFragmentPresentation)object.getContainer()).removeSubElement(object);
        }
        // The contains check stops duplicates; setChanged only sets the flag, and observers hear
        // of the change only when notifyObservers is called later, as in update.
        if (!subElements.contains(object)) {
            setChanged();

            subElements.add(object);
            object.setContainer(this);
        }
    }
    /**
     * Clears the container link even when the object was not in this list.
     */
    public void removeSubElement(IJomtPresentation object) {
        object.setContainer(null);
        setChanged();
        subElements.remove(object);
    }
    public void removeAllSubElements() {
        // Works on an array snapshot so that each child loses its container link before the list
        // itself is emptied.
        Object[] objArray = subElements.toArray();
        for (int idx = 0; idx < objArray.length; idx++) {
            ((IJomtPresentation)objArray[idx]).setContainer(null);
        }
        setChanged();
        subElements.clear();
    }

    /**
     * The guards are placed after the size is settled, so updateRect here works from the guard
     * heights of the previous layout.
     */
    public void resize() {
        updateOperands();
        updateRect();
        updateGuards();
    }

    /**
     * Returns the fragments in the operands from index i on and the fragments below.
     */
    public List getFragmentsDownFrom(int i) {
        // Walks operands i to the last and adds the fragments of each, then adds the fragments
        // below the box; when i is at or past the operand count, only the fragments below are
        // returned.
        List result = new ArrayList(0);
        UCombinedFragment model = (UCombinedFragment) getModel();
        for (int idx = i; idx < model.getOperands().size(); idx++) {
            List tmpList = getFragmentsPresentations(((UInteractionOperand) model.getOperands().get(idx)));
            result.addAll(tmpList);
        }
        result.addAll(getBelowFragments());
        return result;
    }

    /**
     * Takes the first presentation of each fragment, so every fragment must have at least one
     * presentation or get(0) throws.
     */
    private List getFragmentsPresentations(UInteractionOperand model) {
        List fragments = model.getFragments();
        List result = new ArrayList(0);

        Iterator it = fragments.iterator();
        while (it.hasNext()) {
            result.add((ILabelPresentation) (((UInteractionFragment) it.next()).getPresentations().get(0)));
        }
        
        return result;
    }

    /**
     * Returns the messages from operand i downwards and the messages below.
     */
    public List getMessagesDownFrom(int i) {
        // Collects the messages between the separator above operand i and the bottom of the box.
        // For i = 0 the offset is 0, so the range starts at the box top. Example: box at y 100,
        // height 200, offset 1 of 60 gives the range 160 to 300 for i = 1. Messages below the box
        // are always added, even when i is past the last separator.
        List result = new ArrayList(0);

        Pnt2d pt = getLocation();
        if (i <= getOperandOffsets().size()) {
            double[] startEndY = { pt.y + getOperandOffset(i), pt.y + getHeight()};
            result.addAll(getMessagesInArea(startEndY[0], startEndY[1]));
        }
        result.addAll(getAllBelowMessages());
        return result;
    }

    /**
     * Collects the messages of the operand and of all nested combined fragments;
     * a null operand means all operands of this fragment.
     */
    public List getChainChildMessages(UInteractionOperand model) {
        // A null operand fans out over all operands of this fragment. A given operand adds its own
        // messages, then recurses into the operands of every nested combined fragment through the
        // model, without going through the nested presentations.
        List result = new ArrayList(0);
        if (model == null) {
            UCombinedFragment compositeModel = (UCombinedFragment) getModel();
            List operands = compositeModel.getOperands();

            for (int idx = 0; idx < operands.size(); idx++) {
                result.addAll(getChainChildMessages((UInteractionOperand) operands.get(idx)));
            }
        } else {
            result.addAll(getMessagesInOperand(model));

            for (int idx = 0; idx < model.getFragments().size(); idx++) {
                UInteractionFragment fragment = (UInteractionFragment) model.getFragments().get(idx);
                if (fragment instanceof UCombinedFragment) {

                    List operands = ((UCombinedFragment) fragment).getOperands();
                    for (int j = 0; j < operands.size(); j++) {
                        result.addAll(getChainChildMessages((UInteractionOperand) operands.get(j)));
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * Messages come first in the result, then fragment presentations, both taken as the first
     * presentation of each model element.
     */
    public List getAllChildrenInOperand(UInteractionOperand operandModel) {
        List result = new ArrayList(0);
        List messages = getMessagesInOperand(operandModel);
        List fragments = getFragmentsInOperand(operandModel);
        result.addAll(messages);
        result.addAll(fragments);
        return result;
    }

    /**
     * Same mapping as getFragmentsPresentations: the first presentation of each fragment of the
     * operand, in model order.
     */
    public List getFragmentsInOperand(UInteractionOperand operandModel) {
        List fragments = operandModel.getFragments();
        List result = new ArrayList(0);

        Iterator it = fragments.iterator();

        while (it.hasNext()) {
            result.add((ILabelPresentation) ((UInteractionFragment) it.next()).getPresentations().get(0));
        }
        
        return result;
    }

    /**
     * Each message must have at least one presentation; the first one is taken as its diagram
     * figure.
     */
    public List getMessagesInOperand(UInteractionOperand operand) {
        List messages = operand.getMessages();
        List result = new ArrayList(0);

        Iterator it = messages.iterator();

        while (it.hasNext()) {
            result.add((IMessagePresentation) ((UMessage) it.next()).getPresentations().get(0));
        }
        return result;
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation#move(JP.co.obnevio.caddies.golf.geom2D.Vec2d)
     */
    public void move(Vec2d v) {

        // After the box itself moves, nested fragments and the activations tied to nested
        // interaction uses are shifted by the same vector, then the guards are placed again
        // relative to the new box location. A fresh list is passed so each move starts with no
        // messages marked as moved.
        super.move(v);
        updateChildFragments(v, new ArrayList());
        updateGuards();
    }

    /**
     * Moves the nested fragments by v; movedMsgs keeps track of the messages
     * already moved with an interaction use.
     */
    private void updateChildFragments(Vec2d v, List movedMsgs) {

        // Iterates over a snapshot of the sub elements. Only label presentations are shifted; a
        // nested combined fragment has its location set and then recurses with the same movedMsgs
        // list, so marks are shared across the whole tree.
        Object[] children = getAllSubElements().toArray();
        for (int idx = 0; idx < children.length; idx++) {

            if (children[idx] instanceof ILabelPresentation) {

                ILabelPresentation childFrg = (ILabelPresentation) children[idx];
                childFrg
                    .setLocation(new Pnt2d(childFrg.getLocation().x + v.x,
                                           childFrg.getLocation().y + v.y));
                // The recursive call uses the concrete class because updateChildFragments is
                // private.
                if (childFrg instanceof ICombinedFragmentPresentation) {
                    ((CombinedFragmentPresentation) childFrg).updateChildFragments(v, movedMsgs);
                } else if (childFrg instanceof IInteractionUsePresentation) {
                    IInteractionUsePresentation iuPs = (IInteractionUsePresentation) childFrg;
                    // Gates follow only the horizontal part of the move; the vertical part reaches
                    // the diagram by moving the source activation of each related message by v.y.
                    iuPs.updateGatesHorizontally(v.x);
                    List relatedMsgs = iuPs.getAllRelatedMessages();
                    Iterator relatedMsgItr = relatedMsgs.iterator();
                    while (relatedMsgItr.hasNext()) {
                        IMessagePresentation msgPs = (IMessagePresentation) relatedMsgItr.next();
                        // movedMsgs keeps one activation from being shifted twice when a message
                        // is related to two interaction uses; with v = (5, 20) such an activation
                        // moves down 20 once, not 40.
                        if (!movedMsgs.contains(msgPs)) {
                            IActivationPresentation apsBelow =
                                (IActivationPresentation) msgPs.getSourcePresentation();
                            // A message without a source activation is still marked as moved, so
                            // later uses skip it as well.
                            if (apsBelow != null) {
                                apsBelow.move(new Vec2d(0, v.y));
                            }
                            movedMsgs.add(msgPs);
                        }
                    }
                }
            }
        }
    }

    /**
     * The new height is the largest of the current height, the label band, what the guards need
     * and MIN_HEIGHT, so this step only grows the box and never shrinks it. Example with a label
     * height of 12: h = 32. With two or more guards and offsets [50] and a last guard 12 high, the
     * need is 50 + 12 + 34 = 96. With one guard it is 2 * 12 + 30 = 54. Width is likewise the
     * larger of the current width and getMinWidth.
     */
    private void updateRect() {

        double h = getLabelHeight() + 2 * HEIGHT_OFFSET;
        double based_h = Math.max(getHeight(), h);
        double base_w = Math.max(getWidth(), getMinWidth());
        if (guardPresentations.size() > 1) {
            double last_op_h = h + 2 * HEIGHT_OFFSET;
            // Without any offsets, the last separator is taken to sit 20 below the label band, at
            // h + 2 * HEIGHT_OFFSET.
            if (operandOffsets.size() > 0) {
                last_op_h = getOperandOffset(operandOffsets.size());
            }
            last_op_h += ((ILabelPresentation) guardPresentations.get(guardPresentations.size() - 1))
                .getLabelHeight()
                + OPERAND_HEIGHT_OFFSET;
            based_h = Math.max(based_h, last_op_h);
        } else if (!guardPresentations.isEmpty()) {
            based_h = Math.max(based_h, getLabelHeight() * 2 + 3 * HEIGHT_OFFSET);
        }
        based_h = Math.max(based_h, getMinHeight());
        setHeight(based_h);
        setWidth(base_w);
        // Covered lifelines refresh after the size is set, so they can follow the new bottom edge.
        updateLifeline();
    }

    /**
     * Same guard-based figure as updateRect, but with guards present it returns that need directly
     * without comparing it to the current size or MIN_HEIGHT. Example: offsets [50], last guard 12
     * high, returns 96 even for a 300-unit box. With no guards it returns the larger of the
     * current height and the label band.
     */
    public double getDefaultMinHeight() {
        double h = getLabelHeight() + 2 * HEIGHT_OFFSET;
        double based_h = Math.max(getHeight(), h);
        if (guardPresentations.size() > 1) {
            double last_op_h = h + 2 * HEIGHT_OFFSET;
            if (operandOffsets.size() > 0) {
                last_op_h = getOperandOffset(operandOffsets.size());
            }
            last_op_h += ((ILabelPresentation) guardPresentations.get(guardPresentations.size() - 1))
                .getLabelHeight()
                + OPERAND_HEIGHT_OFFSET;
            based_h = last_op_h;
        } else if (!guardPresentations.isEmpty()) {
            based_h = getLabelHeight() * 2 + 3 * HEIGHT_OFFSET;
        }
        return based_h;
    }

    public double getDefaultMinWidth() {
        return getMinWidth();
    }

    /**
     * A fragment with no model returns early; otherwise the first presentation of every covered
     * classifier role redraws its lifeline.
     */
    private void updateLifeline() {

        UCombinedFragment com = (UCombinedFragment) getModel();
        if (com == null) {
            return;
        }
        for (int idx = 0; idx < com.getCovereds().size(); idx++) {
            UClassifierRole clsRole = (UClassifierRole) com.getCovereds().get(idx);
            IUPresentation clsRolePs = (IUPresentation) clsRole.getPresentations().get(0);
            ((IClassifierRolePresentation) clsRolePs).updateLifeline();
        }
    }

    /**
     * Does nothing while isValid is false, that is, while the model has no operands. The
     * superclass gets null instead of oldLocal, the three layout steps run with guards before the
     * rectangle, and observers then receive oldLocal.
     */
    public void update(Observable model, Object oldLocal) {
        if (isValid()) {
            super.update(model, null);
            updateOperands();
            updateGuards();
            updateRect();
            notifyObservers(oldLocal);
        }
    }

    /**
     * With one operand there are no separators, so the offsets are cleared. With more,
     * updateOffsets rebuilds them from the old positions, and the loop below then fills offsets 1
     * to n - 1, giving any offset still at 0 a fresh position.
     */
    public void updateOperands() {
        UCombinedFragment model = (UCombinedFragment) getModel();
        if (model == null) { return; }

        List operands = model.getOperands();

        if (operands.size() > 1) {
            updateOffsets(operands);
        } else {
            operandOffsets.clear();
        }

        // The position map is rebuilt only after updateOffsets has read the old positions; doing
        // it earlier would make every operand look unmoved.
        operandIndex.clear();
        for (int i = 0; i < operands.size(); i++) {
            if (operands.size() > 1) {
                if (i < operands.size() - 1) {
                    setOperandOffset(i + 1);
                }
            }
            setChanged();
            operandIndex.put(getOperand(i), new Integer(i));
        }

    }

    /**
     * Rebuilds the offsets from the old operand positions; the old values only decide whether a
     * slot exists and are not reused. getGuardPresentation(i) may create a missing guard on the
     * way. The loop stops at the first operand without a recorded position, such as a newly added
     * one. Example: label 12, guard 12 (guardHeight 46), old positions 0 and 1, old offsets [60]:
     * both operands set offset 1 to 58, so the result is [58].
     */
    private void updateOffsets(List operands) {
        List temp = new ArrayList(operandOffsets);
        clearOffsets();
        for (int i = 0; i < operands.size(); i++) {
            double guardHeight = getGuardPresentation(i).getLabelHeight() + OPERAND_HEIGHT_OFFSET;
            Object indexPos = operandIndex.get(operands.get(i));
            if (indexPos == null) {
                break;
            }
            int pos = ((Integer) indexPos).intValue();
            // An operand whose old position is past the old offset count, or any operand when
            // there were no offsets, leaves no entry here; updateOperands fills those slots
            // afterwards.
            if (pos <= temp.size() && !temp.isEmpty()) {
                if (pos != 0 && pos != 1) {
                    setChanged();
                    // setOperandOffset appends when pos is past the end of the cleared list, so an
                    // entry lands in the next free slot rather than at index pos.
                    setOperandOffset(pos, getOperandOffset(i - 1) + guardHeight);
                } else {
                    setOperandOffset(1, getLabelHeight() + guardHeight);
                }
            }
        }
    }

    /**
     * Reorders targetList to follow the order of the operands in sourceList.
     */
    private void updateList(List sourceList, List targetList) {
        // Example: guards [gA, gB], with operandIndex {A: 0, B: 1} and the operands now in the
        // order [B, A], give [gB, gA]. The loop stops at the first operand with no recorded
        // position, and a position beyond the old list is skipped, so the list can come out
        // shorter; getGuardPresentation later creates what is missing.
        List temp = new ArrayList(targetList);
        targetList.clear();
        for (int i = 0; i < sourceList.size(); i++) {
            Object indexPos = operandIndex.get(sourceList.get(i));
            if (indexPos == null) {
                break;
            }
            int pos = ((Integer) indexPos).intValue();
            if (pos < temp.size()) {
                targetList.add(temp.get(pos));
            }
        }
    }

    /**
     * An offset of 0.0 counts as unset, which matches getOperandOffset returning 0.0 for an index
     * out of range; any other value is kept as it is.
     */
    private void setOperandOffset(int i) {
        double offset = getOperandOffset(i);
        if (offset == 0.0) {
            offset = getNewOperandY(i);
        }
        setOperandOffset(i, offset);
    }

    /**
     * The new separator is placed one default step below the previous separator, or below the
     * label band for the first one; for i below 1 the base is 0.
     */
    private double getNewOperandY(int i) {
        double offset = 0.0;

        if (i > 1) {
            offset = getOperandOffset(i - 1);
        } else if (i == 1) {
            offset = getLabelHeight();
        }
        return offset + getDefaultOperandOffset();
    }

    /**
     * Uses the number of existing offsets as the index of the operand right after the last
     * separator. If that operand holds messages or fragments, the step is the space left down to
     * the bottom; otherwise it is one guard height plus OPERAND_HEIGHT_OFFSET. Example: height
     * 200, offsets [80], operand 1 not empty, gives 120, so getNewOperandY(2) = 80 + 120 = 200,
     * the box bottom. An empty operand with a 12-unit label gives 46.
     */
    private double getDefaultOperandOffset() {
        int operandSize = getOperandOffsets().size();

        UInteractionOperand operand = getOperand(operandSize);
        if (operand.getMessages().size() > 0 || operand.getFragments().size() > 0) {
            if (operandSize >  0) {
                return getHeight() - getOperandOffset(operandSize);
            }
            return getHeight();
        }
        return getLabelHeight() + OPERAND_HEIGHT_OFFSET;
    }

    /**
     * x and y include the guard's own local movement; the width is measured on the bracketed text
     * and the height is this fragment's label height.
     */
    public Rectangle2d getGuardRect(int operandIndex, String label) {
        return new Rectangle2d(getGuardX(operandIndex),
                               getGuardY(operandIndex),
                               getGuardWidth(label),
                               getLabelHeight());
    }

    /**
     * Reorders the guards first so that index i matches operand i before relabeling. An operand
     * without a guard gets an empty name, which is still measured with its brackets.
     */
    public void updateGuards() {
        UCombinedFragment model = (UCombinedFragment) getModel();
        if (model == null) { return; }

        List operands = model.getOperands();
        updateList(operands, guardPresentations);
        for (int i = 0; i < operands.size(); i++) {
            UInteractionOperand operand = (UInteractionOperand) operands.get(i);
            String guardName = ""; //$NON-NLS-1$

            if (operand.getGuard() != null) {
                guardName = operand.getGuard().getNameString();
            }
            setGuardPresentation(i, guardName, getGuardRect(i, guardName));
        }
    }

    /**
     * Relabels a single guard; getGuardPresentation calls this right after it creates a missing
     * one.
     */
    private void updateGuard(int i) {
        List operands = ((UCombinedFragment) getModel()).getOperands();
        UInteractionOperand operand = (UInteractionOperand) operands.get(i);
        String guardName = operand.getGuard() == null
                                                    ? "" : operand.getGuard().getNameString(); //$NON-NLS-1$
        setGuardPresentation(i, guardName, getGuardRect(i, guardName));
    }

    /**
     * Calls getGuardPresentation, which creates the label when num equals the current count. The
     * local movement is subtracted again from the rectangle, so the stored location is the base
     * position: left edge + WIDE_OFFSET for x.
     */
    private void setGuardPresentation(int num,
                                      String guardName,
                                      Rectangle2d newGuardRect) {
        ILabelPresentation guard = getGuardPresentation(num);
        Vec2d localMovement = null;
        if (guard == null) {
            guard = new LabelPresentation();
        } else {
            localMovement = guard.getLocalMovement();
        }
        if (guard == null) { return; }

        guard.setLabel(guardName);
        guard.setLocation(new Pnt2d(newGuardRect.x - localMovement.x,
                                    newGuardRect.y - localMovement.y));
        guard.setWidth(newGuardRect.width);
        guard.setHeight(newGuardRect.height);

        setGuardPresentation(num, guard);
    }

    /**
     * Left edge + 10 plus the guard's horizontal local movement, when the guard exists.
     */
    private double getGuardX(int operandIndex) {
        Pnt2d pt = getLocation();
        IJomtPresentation owner = null;
        ILabelPresentation presentation = getGuardPresentation(operandIndex);
        if (presentation != null) {
            Vec2d localMovement = presentation.getLocalMovement();
            return pt.x + WIDE_OFFSET + localMovement.x;
        }
        return pt.x + WIDE_OFFSET;
    }

    /**
     * The first guard sits under the tab: with location y 100 and label height 12, getTabY gives
     * 122 and the guard y is 132. Every other guard sits 10 below its separator, plus the guard's
     * local vertical movement.
     */
    private double getGuardY(int operandIndex) {
        double y = 0.0;
        IJomtPresentation owner = null;
        ILabelPresentation presentation = getGuardPresentation(operandIndex);
        if (operandIndex == 0) {
            y = getTabY();
        } else {
            y = getOperandY(operandIndex);
        }
        if (presentation != null) {
            return ( y + HEIGHT_OFFSET + presentation.getLocalMovement().y);
        }
        return y + HEIGHT_OFFSET;
    }

    private double getOperandY(int operandIndex) {
        return getLocation().y + getOperandOffset(operandIndex);
    }

    /**
     * Bottom of the operator label band: top + label height + padding.
     */
    private double getTabY() {
        double step = getLabelHeight();
        return getLocation().y + step + HEIGHT_OFFSET;
    }

    /**
     * Measures the bracketed form, because that is the text a guard shows.
     */
    private double getGuardWidth(String guardName) {
        return TextMetrics.stringWidth(getFont(), getGuardLabel(guardName));
    }

    private String getGuardLabel(String guardName) {
        return "[" + guardName + "]";
    }


    /**
     * Empty when there is no model or operator. Otherwise it is the operator text, then " : " and
     * the formatted name when that name is not empty; for a loop, two spaces and the first
     * operand's guard in brackets follow. Example: name L and guard x>0 add " : L  [x>0]". For a
     * loop, the first operand must exist or get(0) throws.
     */
    public String getLabel() {
        StringBuffer buff = new StringBuffer();
        UCombinedFragment model = (UCombinedFragment) getModel();
        if (model != null && model.getOperator() != null) {
            buff.append(model.getOperator().toString());
            String nameString = LanguageAliasUtil.formatName(getModel());
            if (!nameString.equals("")) { //$NON-NLS-1$
                buff.append(" : "); //$NON-NLS-1$
                buff.append(nameString);
            }
            if (UInteractionOperator.LOOP.equals(model.getOperator())) {
                UInteractionOperand operand = (UInteractionOperand) model.getOperands().get(0);
                if (operand.getGuard() != null) {
                    buff.append("  "); //$NON-NLS-1$
                    buff.append("["); //$NON-NLS-1$
                    buff.append(operand.getGuard().getNameString());
                    buff.append("]"); //$NON-NLS-1$
                }
            }
        }
        return buff.toString();
    }

    /**
     * Width of the full label text, guard included for a loop, in this fragment's font.
     */
    public double getLabelWidth() {
        String label = getLabel();

        double width = TextMetrics.stringWidth(getFont(), label);

        return width;
    }

    /**
     * Label width plus 2 * (10 + 15), or MIN_WIDTH if that is larger; a label 40 wide gives 90, a
     * label 20 wide gives 80.
     */
    public double getMinWidth() {
        return Math.max(getLabelWidth() + 2 * (WIDE_OFFSET + TAB_WIDTH_OFFSET),
                        MIN_WIDTH);
    }

    public double getMinHeight() {
        return MIN_HEIGHT;
    }

    /**
     * Appends with no regard to operand position; the caller must keep the list aligned with the
     * operands.
     */
    public void addGuardPresentation(ILabelPresentation guard) {
        setChanged();
        guard.setCompositeParent(this);
        guardPresentations.add(guard);
    }

    /**
     * Replaces the entry when the index is in range; otherwise appends, so an index past the end
     * lands in the next free slot.
     */
    public void setGuardPresentation(int operandIndex,
                                     ILabelPresentation presentation) {
        presentation.setCompositeParent(this);
        if (operandIndex < guardPresentations.size()) {
            setChanged();
            guardPresentations.set(operandIndex, presentation);
        } else {
            setChanged();
            guardPresentations.add(presentation);
        }
    }

    /**
     * Creates a guard only when the index equals the count. An index further out throws from get.
     * updateGuard then fills in the label and rectangle from the operand's guard, and because the
     * entry now exists it reuses it.
     */
    public ILabelPresentation getGuardPresentation(int operandIndex) {
        if (guardPresentations.size() == operandIndex) {
            // if there is not the expecting guard, create another.
            setChanged();
            setGuardPresentation(operandIndex, new LabelPresentation());
            updateGuard(operandIndex);
        }
        return (ILabelPresentation) guardPresentations.get(operandIndex);
    }

    /**
     * Returns the live list; changes made through it skip setChanged and the composite-parent
     * link.
     */
    public List getAllGuardPresentations() {
        return guardPresentations;
    }

    /**
     * Empties the list without clearing each guard's composite parent.
     */
    public void removeAllGuards() {
        guardPresentations.clear();
    }

    /**
     * @return all operand offsets, each followed by a comma
     */
    public String getOffsetString() {
        // Example: offsets [58.0, 120.0] give "58.0,120.0,"; setOffsetString reads this format
        // back.
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < getOperandOffsets().size(); i++) {
            result.append(String.valueOf(getOperandOffset(i + 1)));
            result.append(","); //$NON-NLS-1$
        }
        return result.toString();
    }

    /**
     * Tokens go to offsets 1, 2 and so on. StringTokenizer skips empty tokens, so the trailing
     * comma is harmless. Entries beyond the token count are kept, and a token that is not a number
     * throws NumberFormatException.
     */
    public void setOffsetString(String offsetList) {
        StringTokenizer tokenizer = new StringTokenizer(offsetList, ","); //$NON-NLS-1$
        int i = 0;
        while (tokenizer.hasMoreElements()) {
            String offset = tokenizer.nextToken();
            setOperandOffset(++i, Double.parseDouble(offset));
        }
    }

    /**
     * idx is 1-based and must be at least 1. An index from 1 to size replaces that entry; anything
     * larger appends.
     */
    public void setOperandOffset(int idx, double value) {
        if (idx < operandOffsets.size() + 1) {
            setChanged();
            operandOffsets.set(idx - 1, new Double(value));
        } else {
            setChanged();
            operandOffsets.add(new Double(value));
        }
    }

    /**
     * With no model the operand list is empty, so any index throws.
     */
    private UInteractionOperand getOperand(int i) {
        return (UInteractionOperand) getOperands().get(i);
    }

    private List getOperands() {
        UCombinedFragment model = (UCombinedFragment) getModel();
        if (model != null) { return model.getOperands(); }
        return new ArrayList();
    }

    /**
     * @param index 1-based index of the offset
     */
    public void removeOffsets(int index) {
        // Indexes out of range are ignored without raising an error.
        if (index > 0 && index <= operandOffsets.size()) {
            setChanged();
            operandOffsets.remove(index - 1);
        }
    }

    /**
     * @param index 1-based index of the offset
     * @return offset value, 0 if the offset isn't found
     */
    public double getOperandOffset(int index) {
        // Index 0 returns 0.0, the top of the box, so operand 0 can be handled like the others; an
        // index past the end also returns 0.0, which setOperandOffset(int) reads as unset.
        if (index > operandOffsets.size() || index == 0) { return 0.0d; }
        return ((Double) operandOffsets.get(index - 1)).doubleValue();
    }

    /**
     * Returns the live list of Double values.
     */
    public List getOperandOffsets() {
        return operandOffsets;
    }

    public void clearOffsets() {
        setChanged();
        operandOffsets.clear();
    }

    /**
     * Updates the depth of the clients, too.
     * 
     * @see JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation#setDepth(int)
     */
    public void setDepth(int depth) {
        // Each client presentation gets one less than the given depth and notifies its observers
        // at once; this fragment's own depth is set last.
        List clients = getClients();
        Iterator it = clients.iterator();
        while (it.hasNext()) {
            Object object = it.next();
            if (object instanceof IJomtPresentation) {
                IJomtPresentation subElement = (IJomtPresentation) object;
                subElement.setDepth(depth - 1);
                subElement.notifyObservers(null);
            }
        }
        super.setDepth(depth);
    }

    /**
     * Covers only the direct content of the operands, messages first, without descending into
     * nested fragments.
     */
    public List getAllChildPresentations() {
        List result = new ArrayList(0);
        result.addAll(getAllOwnedMessages());
        result.addAll(getAllOwnedFragments());
        return result;
    }

    public List getAllOwnedMessages() {
        List result = new ArrayList(0);

        List msgs = new ArrayList(0);
        UCombinedFragment compositeModel = (UCombinedFragment) getModel();

        // Reads the model on every pass, so a fragment with no model throws here.
        for (int idx = 0; idx < compositeModel.getOperands().size(); ++idx) {
            UInteractionOperand operandModel =
                (UInteractionOperand) compositeModel.getOperands().get(idx);

            msgs.addAll(operandModel.getMessages());

        }

        for (int i = 0; i < msgs.size(); i++) {
            result.add(((UModelElement) msgs.get(i)).getPresentations().get(0));
        }
        return result;
    }

    /**
     * Adds the messages of this fragment and of all nested combined fragments to msgs.
     */
    public List getAllOwnedOwnedMessages(List msgs) {
        // Fills and returns the caller's list, or a new one for null. Nested combined fragments
        // add their messages first through their own presentations; this fragment's own messages
        // follow, skipping any presentation already present.
        if (msgs == null) {
            msgs = new ArrayList(0);
        }
        List modelList = new ArrayList(0);
        UCombinedFragment compositeModel = (UCombinedFragment) getModel();

        for (int idx = 0; idx < compositeModel.getOperands().size(); ++idx) {

            UInteractionOperand operandModel =
                (UInteractionOperand) compositeModel.getOperands().get(idx);
            modelList.addAll(operandModel.getMessages());
            for (int i = 0; i < operandModel.getFragments().size(); i++) {
                if (operandModel.getFragments().get(i) instanceof UCombinedFragment) {
                    ICombinedFragmentPresentation frm =
                        (ICombinedFragmentPresentation) ((UCombinedFragment) operandModel
                            .getFragments().get(i)).getPresentations().get(0);
                    frm.getAllOwnedOwnedMessages(msgs);
                }
            }
        }
        for (int idx = 0; idx < modelList.size(); ++idx) {
            UModelElement element = (UModelElement) modelList.get(idx);
            if (!msgs.contains(element.getPresentations().get(0)))
                msgs.add(element.getPresentations().get(0));
        }

        return msgs;
    }

    /**
     * Only fragments placed directly in this fragment's operands, each as its first presentation.
     */
    public List getAllOwnedFragments() {
        List result = new ArrayList(0);

        List fragmentModels = new ArrayList(0);
        UCombinedFragment compositeModel = (UCombinedFragment) getModel();

        for (int idx = 0; idx < compositeModel.getOperands().size(); ++idx) {
            UInteractionOperand operandModel =
                (UInteractionOperand) compositeModel.getOperands().get(idx);

            fragmentModels.addAll(operandModel.getFragments());

        }
        for (int i = 0; i < fragmentModels.size(); i++) {
            result.add(((UModelElement) fragmentModels.get(i)).getPresentations().get(0));
        }
        return result;
    }

    
    /**
     * Lists every fragment at any depth as its first presentation; getAllInsideFragments decides
     * the order.
     */
    public List getAllOwnedFragmentsRecursively() {
        List result = new ArrayList(0);
        List frgList = new ArrayList(0);
        UCombinedFragment compositeModel = (UCombinedFragment) getModel();
        
        getAllInsideFragments(compositeModel, frgList);
        for (int frgIndex = 0; frgIndex < frgList.size(); ++frgIndex) {
            result.add(((UModelElement) frgList.get(frgIndex)).getPresentations().get(0));
        }
        
        return result;
    }
    
    /**
     * For each operand, all of its fragments are added before descending into the combined ones
     * among them, so a parent always comes before its children.
     */
    public void getAllInsideFragments(UCombinedFragment compositeModel, List frgList) {
        for (int idx = 0; idx < compositeModel.getOperands().size(); ++idx) {
            UInteractionOperand operandModel =
                (UInteractionOperand) compositeModel.getOperands().get(idx);
            List tempList = operandModel.getFragments();
            if (tempList.size() > 0) {
                frgList.addAll(tempList);
                for (int tempIdx = 0; tempIdx < tempList.size(); ++tempIdx) {
                    Object obj = tempList.get(tempIdx);
                    if (obj instanceof UCombinedFragment) {
                        getAllInsideFragments((UCombinedFragment) obj, frgList);
                    }
                }
            }
        }
    }

    /**
     * Compares the y of the first outer point of each direct child message; a message replaces the
     * current pick only when strictly lower, so on a tie the earlier one wins. Returns null when
     * the operands hold no messages.
     */
    public IMessagePresentation getLowestMessage() {
        List allChildPresentations = getAllChildPresentations();

        Iterator it = allChildPresentations.iterator();
        double y = Double.MIN_VALUE;
        IMessagePresentation result = null;
        while (it.hasNext()) {
            Object obj = it.next();

            if (obj instanceof IMessagePresentation) {
                IMessagePresentation messagePresentation = (IMessagePresentation) obj;
                Pnt2d[] pts = messagePresentation.getOuterPoints();
                if (pts[0].getY() > y) {
                    y = pts[0].getY();
                    result = messagePresentation;
                }
            }
        }
        return result;
    }

    /**
     * Mirror of getLowestMessage: the smallest y of the first outer point wins, ties keep the
     * earlier message, and no messages gives null.
     */
    public IMessagePresentation getTopestMessage() {
        List allChildPresentations = getAllChildPresentations();

        Iterator it = allChildPresentations.iterator();
        double y = Double.MAX_VALUE;
        IMessagePresentation result = null;
        while (it.hasNext()) {
            Object obj = it.next();

            if (obj instanceof IMessagePresentation) {
                IMessagePresentation messagePresentation = (IMessagePresentation) obj;
                Pnt2d[] pts = messagePresentation.getOuterPoints();
                if (pts[0].getY() < y) {
                    y = pts[0].getY();
                    result = messagePresentation;
                }
            }
        }
        return result;

    }

    /**
     * Returns the messages of all activations on the covered lifelines.
     */
    private List getMessagesOnCovered() {
        // Gathers the messages of every activation on every covered lifeline; callers skip repeats
        // with a contains check.
        List msgs = new ArrayList(0);
        UCombinedFragment compositeModel =
            (UCombinedFragment) getModel();
        for (int idx = 0; idx < compositeModel.getCovereds().size();
            ++idx) {
            UClassifierRole coveredModel =
                (UClassifierRole) compositeModel.getCovereds().get(idx);
            IClassifierRolePresentation coveredPs =
                (IClassifierRolePresentation) coveredModel
                    .getPresentations().get(0);
            for (int i = 0; i < coveredPs.getClients().size(); i++) {
                if (coveredPs.getClients().get(i) instanceof IActivationPresentation) {
                    IActivationPresentation apsRole =
                        (IActivationPresentation) coveredPs.getClients()
                            .get(i);
                    msgs.addAll(apsRole.getAllMessages());
                }
            }
        }
        return msgs;
    }

    /**
     * A message counts as above when its first judge point is above the box top.
     */
    public List getAllAboveMessages() {
        List msgs = new ArrayList(0);
        
        List msgsOnCovered = getMessagesOnCovered();
        
        Iterator it = msgsOnCovered.iterator();
        while (it.hasNext()) {
            IMessagePresentation msg = (IMessagePresentation) it.next();
            if (msgs.contains(msg)) {
                continue;
            }
            Pnt2d[] msgEndpts = msg.getPointsForJudge();
            if (msgEndpts[0].y < getLocation().y) {
                msgs.add(msg);
            }
        }
        return msgs;
    }

    /**
     * A message counts as below when its first judge point is under the box bottom, location y +
     * height.
     */
    public List getAllBelowMessages() {
        List msgs = new ArrayList(0);

        List msgsOnCovered = getMessagesOnCovered();
        
        Iterator it = msgsOnCovered.iterator();
        while (it.hasNext()) {
            IMessagePresentation msg = (IMessagePresentation) it.next();
            if (msgs.contains(msg)) {
                continue;
            }
            Pnt2d[] msgEndpts = msg.getPointsForJudge();
            if (msgEndpts[0].y > getLocation().y + getHeight()) {
                msgs.add(msg);
            }
        }
        return msgs;
    }

    /**
     * Returns the messages on the covered lifelines between startY and endY
     * that lie inside this fragment.
     */
    public List getMessagesInArea(double startY, double endY) {
        // Both bounds are strict: the start point must be below startY, the end point above endY,
        // and both must lie inside this fragment's rectangle.
        List msgs = new ArrayList(0);
        List msgsOnCovered = getMessagesOnCovered();
        
        for(int i=0; i<msgsOnCovered.size(); i++){
            IMessagePresentation msg = (IMessagePresentation)msgsOnCovered.get(i);
            if (msgs.contains(msg)) {
                continue;
            }
            Pnt2d[] msgEndpts = msg.getPointsForJudge();
            if (msgEndpts[0].y > startY && msgEndpts[1].y < endY) {
                if (getRect().contains(msgEndpts[0])
                    && getRect().contains(msgEndpts[1]))
                    msgs.add(msg);
            }
        }
        return msgs;
    }

    /**
     * @return Returns the aboveFragments.
     */
    public List getAboveFragments() {

        // Looks at every fragment that covers one of this fragment's lifelines. It keeps those
        // whose top is above this fragment's top and whose rectangle does not contain this one, so
        // enclosing fragments are left out; each is listed once.
        List fragments = new ArrayList(0);

        UCombinedFragment compositeModel =
            (UCombinedFragment) getModel();
        List coveredList = compositeModel.getCovereds();

        for (int coverageNum = 0; coverageNum < coveredList.size(); coverageNum++) {
            List converedByList =
                ((UClassifierRole) coveredList.get(coverageNum))
                    .getConveredBy();

            for (int converedByNum = 0; converedByNum < converedByList.size();
                converedByNum++) {
                UInteractionFragment enclosingFragment =
                    (UInteractionFragment) converedByList
                        .get(converedByNum);
                ILabelPresentation converedByPresentation =
                    (ILabelPresentation) enclosingFragment
                        .getPresentations().get(0);

                if (!fragments.contains(converedByPresentation)
                    && converedByPresentation.getLocation().y 
                            < getLocation().y
                    && !converedByPresentation.getRect().contains(
                                                                  getRect())) {

                    fragments.add(converedByPresentation);
                }
            }
        }
        return fragments;
    }

    /**
     * Compares the first judge point of each message with the top of each fragment; the smallest y
     * wins, and ties keep the earlier element with messages checked first. Returns null for an
     * empty operand.
     */
    public IUPresentation getTopestPsInOperand(UInteractionOperand model) {
        List psList = new ArrayList(model.getMessages());
        psList.addAll(model.getFragments());
        Iterator it = psList.iterator();
        double y = Double.MAX_VALUE;
        IUPresentation result = null;
        while (it.hasNext()) {
            Object msgOrFragment = it.next();
            if (msgOrFragment instanceof UMessage) {
                IMessagePresentation msgPs =
                    (IMessagePresentation) ((UMessage) msgOrFragment)
                        .getPresentations().get(0);
                Pnt2d[] pts = msgPs.getPointsForJudge();
                if (pts[0].getY() < y) {
                    y = pts[0].getY();
                    result = msgPs;
                }
            } else {
                ILabelPresentation fragmentPs =
                    (ILabelPresentation) ((UInteractionFragment) msgOrFragment)
                        .getPresentations().get(0);
                Pnt2d pt = fragmentPs.getLocation();
                if (pt.y < y) {
                    y = pt.y;
                    result = fragmentPs;
                }
            }
        }
        return result;
    }

    /**
     * Fragments are compared by their bottom edge and messages by their first judge point; the
     * largest y wins, and an empty operand gives null.
     */
    public IUPresentation getLowestPsInOperand(UInteractionOperand model) {
        List psList = new ArrayList(model.getMessages());
        psList.addAll(model.getFragments());
        Iterator it = psList.iterator();
        double y = Double.MIN_VALUE;
        IUPresentation result = null;
        while (it.hasNext()) {
            Object msgOrFragment = it.next();
            if (msgOrFragment instanceof UMessage) {
                IMessagePresentation msgPs =
                    (IMessagePresentation) ((UMessage) msgOrFragment)
                        .getPresentations().get(0);
                Pnt2d[] pts = msgPs.getPointsForJudge();
                if (pts[0].getY() > y) {
                    y = pts[0].getY();
                    result = msgPs;
                }
            } else {
                ILabelPresentation fragmentPs =
                    (ILabelPresentation) ((UInteractionFragment) msgOrFragment)
                        .getPresentations().get(0);
                Pnt2d pt = fragmentPs.getLocation();
                if (pt.y + fragmentPs.getHeight() > y) {
                    y = pt.y + fragmentPs.getHeight(); // for bottom
                    result = fragmentPs;
                }
            }
        }
        return result;
    }

    /**
     * @return Returns the belowFragments. top_y is the bottom_y of current
     *         combinedFragment.
     */
    public List getBelowFragments() {

        // Keeps covering fragments whose top is below this fragment's bottom and which are not
        // nested in any operand, each listed once.
        List fragments = new ArrayList(0);

        UCombinedFragment compositeModel =
            (UCombinedFragment) getModel();
        List coveredList = compositeModel.getCovereds();

        for (int coverageNum = 0; coverageNum < coveredList.size(); coverageNum++) {
            List converedByList =
                ((UClassifierRole) coveredList.get(coverageNum))
                    .getConveredBy();

            for (int converedByNum = 0; converedByNum < converedByList.size();
                converedByNum++) {
                UInteractionFragment enclosingFragment =
                    (UInteractionFragment) converedByList
                        .get(converedByNum);
                ILabelPresentation converedByPresentation =
                    (ILabelPresentation) enclosingFragment
                        .getPresentations().get(0);

                if (!fragments.contains(converedByPresentation)
                    && converedByPresentation.getLocation().y 
                        > getLocation().y + getHeight()
                    && enclosingFragment.getEnclosingOperand() == null) {
                    fragments.add(converedByPresentation);
                }
            }
        }
        return fragments;
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation#getMsgClosest2TopOfLifeline()
     */
    public IMessagePresentation getMsgClosest2TopOfLifeline() {
        // Scans every classifier role on the active diagram, not only the covered ones. For each
        // role's topmost activation it joins the incoming and outgoing messages. A message counts
        // when one of its ends is on a covered lifeline, or when that activation's chain reaches
        // one. The result is the counting message whose first judge point is closest below the
        // lifeline top, or null.
        UCombinedFragment fragment =
            (UCombinedFragment) getModel();
        List classifierRolePresentations = getAllClassifierRolesOnDiagram();
        List coveredList = fragment.getCovereds();
        double globalDiffToTop = Double.MAX_VALUE;
        IMessagePresentation messageClosestTotop = null;
        Iterator classifierRoleItr = classifierRolePresentations.iterator();
        while (classifierRoleItr.hasNext()) {
            IClassifierRolePresentation clsRolePs =
                (IClassifierRolePresentation) classifierRoleItr.next();
            IActivationPresentation topestAP = clsRolePs.getTopestActivation();
            if (topestAP == null)
                continue;
            double lifelineLocationY = clsRolePs.getLifelineLocY();

            List incomeMsgs = new ArrayList(0);
            if (topestAP.getAllIncomeMessages() != null)
                incomeMsgs.addAll(topestAP.getAllIncomeMessages());
            if (topestAP.getAllOutMessages() != null)
                incomeMsgs.addAll(topestAP.getAllOutMessages());
            for (int idx = 0; idx < incomeMsgs.size(); idx++) {
                IMessagePresentation msgPresentation =
                    (IMessagePresentation) incomeMsgs.get(idx);
                if (isOnCoveredLifeline(coveredList, msgPresentation)
                    || isChainOnCoveredLifeline(coveredList, topestAP)) {
                    Pnt2d[] messageEndPt =
                        msgPresentation.getPointsForJudge();
                    if (messageEndPt[0].getY() - lifelineLocationY
                        < globalDiffToTop) {
                        globalDiffToTop =
                            messageEndPt[0].getY() - lifelineLocationY;
                        messageClosestTotop = msgPresentation;
                    }
                }
            }
        }
        return messageClosestTotop;
    }

    /**
     * Joins the chain source and target activations and returns true as soon as one of them
     * belongs to a classifier role listed as covered.
     */
    private boolean isChainOnCoveredLifeline(List coveredList, IActivationPresentation topestAP) {
        List chainAp = new ArrayList(0);
        chainAp.addAll(topestAP.getChainSourceAps());
        chainAp.addAll(topestAP.getChainTargetAps());
        for (int idx = 0; idx < chainAp.size(); idx++)  {
            IActivationPresentation ap = (IActivationPresentation) chainAp.get(idx);
            IUPresentation sourceIClsRolePres = ap.getServer(0);
            if (sourceIClsRolePres != null && coveredList.contains(sourceIClsRolePres.getModel()))
                return true;
        }
        return false;        
    }

    /**
     * Checks the source end, then the target end; both ends must be activations, and a missing
     * classifier role on one end counts as not covered.
     */
    private boolean isOnCoveredLifeline(List coveredList,
            IMessagePresentation msgPresentation) {
        IActivationPresentation sourceAp =
            (IActivationPresentation) msgPresentation
                .getSourcePresentation();
        IUPresentation sourceIClsRolePres = sourceAp.getServer(0);
        if (sourceIClsRolePres != null
            && coveredList.contains(sourceIClsRolePres.getModel()))
            return true;
        IActivationPresentation targetAp =
            (IActivationPresentation) msgPresentation
                .getTargetPresentation();
        IUPresentation targetIClsRolePres = targetAp.getServer(0);
        if (targetIClsRolePres != null
            && coveredList.contains(targetIClsRolePres.getModel()))
            return true;
        return false;
    }

    /**
     * Reads the diagram of the session's active diagram editor and keeps only its classifier role
     * presentations.
     */
    private List getAllClassifierRolesOnDiagram() {
        List classifierRolePresentations = new ArrayList(0);
        Iterator figIt =
            ((USequenceDiagram) AppContext.sessionManager.getActiveDiagramEditor().getDiagram2())
                .getPresentations().iterator();
        while (figIt.hasNext()) {
            Object obj = figIt.next();
            if (obj instanceof IClassifierRolePresentation) {
                classifierRolePresentations.add(obj);
            }
        }
        return classifierRolePresentations;
    }

    /**
     * Every candidate lies above the box top, so each distance is positive; the smallest one wins,
     * and ties keep the earlier message.
     */
    public IMessagePresentation getClosestAboveMessage() {
        List checkMsgs;
        double min = Double.MAX_VALUE;
        IMessagePresentation minMsg = null;
        checkMsgs = getAllAboveMessages();
        Iterator it = checkMsgs.iterator();
        while (it.hasNext()) {
            IMessagePresentation msg = (IMessagePresentation) it.next();
            Pnt2d[] msgEndpts = msg.getPointsForJudge();
            Pnt2d combLocation = getLocation();
            if (combLocation.y - msgEndpts[0].getY() < min) {
                min = combLocation.y - msgEndpts[0].getY();
                minMsg = msg;
            }
        }
        return minMsg;
    }

    /**
     * @return vertical distance to the closest message above, -1 if there is none
     */
    public double getOffset2ClosestAboveMessage() {
        // Returns -1 when there is no message above; otherwise the positive gap between the box
        // top and the message's first judge point.
        IMessagePresentation msg = getClosestAboveMessage();
        if (msg == null) { return -1; }
        Pnt2d pt = getLocation();
        Pnt2d[] msgEndpts = msg.getPointsForJudge();
        return pt.y - msgEndpts[0].y;

    }

    /**
     * Each guard is cloned one by one, so later edits to the live labels do not reach the
     * snapshot. The offsets, the position map and the sub elements go in through the ColorParser
     * helpers under their own keys, and the superclass state is stored last.
     */
    public void storeState(Hashtable table) {
        if (guardPresentations != null) {
            List copyLabelPresentations =
                new ArrayList(guardPresentations.size());
            for (int i = 0; i < guardPresentations.size(); i++) {
                copyLabelPresentations
                    .add(((LabelPresentation) guardPresentations.get(i))
                        .clone());
            }
            table.put("g3", copyLabelPresentations);
        }
        if (operandOffsets != null) {
            table.put("o14", ColorParser.copyList(operandOffsets));
        }
        if (operandIndex != null) {
            table.put("o15", ColorParser.copyMap(operandIndex));
        }
        if (subElements != null) {
            table.put("subElements", ColorParser.copyList(subElements));
        }
        super.storeState(table);
    }

    /**
     * Each key is optional, and a missing key leaves the current value in place. Guards are cloned
     * again on restore, so the same snapshot can be restored more than once, and each clone is
     * pointed back at this fragment.
     */
    public void restoreState(Hashtable table) {
        Object local = table.get("g3");
        if (local != null) {
            List storedGuards = (List) local;
            guardPresentations = new ArrayList(storedGuards.size());
            for (int i = 0; i < storedGuards.size(); i++) {
                guardPresentations.add(((LabelPresentation) storedGuards.get(i)).clone());
            }
            for (int i = 0; i < guardPresentations.size(); i++) {
                ((ILabelPresentation) guardPresentations.get(i))
                    .setCompositeParent(this);
            }
        }
        local = table.get("o14");
        if (local != null) {
            operandOffsets = ColorParser.copyList((List) local);
        }
        local = table.get("o15");
        if (local != null) {
            operandIndex = ColorParser.copyMap(((Map) local));
        }
        local = table.get("subElements");
        if (local != null) {
            subElements = ColorParser.copyList((List) local);
        }
        super.restoreState(table);
    }

    /**
     * Checks operands, guards, the guard count against the operand count, the position map and the
     * sub elements, in that order, then the superclass state.
     */
    public void validate(ModelDocument document) {
        validateOperandList(document);
        validateGuardList();
        validateOperandAndGuard();
        validateOperandOffsets();
        validateSubElements(document);
        super.validate(document);
    }

    /**
     * Each sub element must belong to the document and must name this fragment as its container.
     */
    private void validateSubElements(ModelDocument document) {
        List subs = getAllSubElements();
        Iterator it = subs.iterator();
        while (it.hasNext()) {
            IJomtPresentation element = (IJomtPresentation) it.next();
            if (!document.containsEntity(element)) {
                entityErrorMsg(this, "subElement");
            }

            if (element.getContainer() != this) {
                inverseErrorMsg(this, "subElement");
            }
        }
    }

    /**
     * Reports an empty operand list, then checks each operand against the document.
     */
    private void validateOperandList(ModelDocument document) {
        List operands = getOperands();
        if (operands.isEmpty()) {
            nullErrorMsg(this, "operands");
        }
        Iterator it = operands.iterator();
        while (it.hasNext()) {
            UInteractionOperand operand = (UInteractionOperand) it.next();
            if (operand == null) {
                nullErrorMsg(this, "operand");
            }
            if (!document.containsEntity((StateEditable) operand)) {
                entityErrorMsg(this, operand.getNameString());
            }
        }
    }

    /**
     * Reports an empty guard list, and any guard whose composite parent is not this fragment.
     */
    private void validateGuardList() {
        List guards = getAllGuardPresentations();
        if (guards.isEmpty()) {
            nullErrorMsg(this, "guardPresentations");
        }
        Iterator it = guards.iterator();
        while (it.hasNext()) {
            ILabelPresentation guard = (ILabelPresentation) it.next();
            if (guard == null) {
                nullErrorMsg(this, "guardPresentation");
            }
            if (guard.getCompositeParent() != this) {
                inverseErrorMsg(this, "combinedFragmentPresentation");
            }
        }
    }

    /**
     * One guard per operand is expected; any difference in count is reported.
     */
    private void validateOperandAndGuard() {
        List guards = getAllGuardPresentations();
        List operands = getOperands();
        if (guards.size() != operands.size()) {
            errorMsg(this, "guardPresentations.size() != operands.size()");
        }
    }

    /**
     * Every key in the position map must be a current operand, and every operand from index 1 on
     * must have an entry; operand 0 is not checked.
     */
    private void validateOperandOffsets() {
        List operands =
            ((UCombinedFragment) getModel()).getOperands();
        if (!operands.containsAll(operandIndex.keySet())) {
            errorMsg(this, "OperandIndex's key isn't correct");
        }
        for (int i = 0; i < operands.size(); i++) {
            if (i + 1 != operands.size()) {
                if (!operandIndex.containsKey(operands.get(i + 1))) {
                    errorMsg(this,"OperandIndex doesn't contain the key for operand"
                                                    + (i + 1));
                }
            }
        }
    }

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // Guards come from IconLoader.cloneObservables and offsets from ColorParser.copyList. The
        // clone starts with an empty position map, which updateOperands fills again, and with no
        // sub elements.
        CombinedFragmentPresentation clone =
            (CombinedFragmentPresentation) super.clone();
        clone.guardPresentations =
            IconLoader.cloneObservables(guardPresentations);
        clone.operandOffsets = ColorParser.copyList(operandOffsets);
        clone.operandIndex = new HashMap();
        clone.subElements = new ArrayList();
        return clone;
    }
    
    /**
     * Needs at least one operand in the model as well as the superclass check; the model is read
     * directly, so it must not be null here.
     */
    public boolean isValid() {
        UCombinedFragment combinedFragmentModel =
            (UCombinedFragment) getModel();
        if (combinedFragmentModel.getOperands().size() > 0 && super.isValid()) {
            return true;
        }
        return false;
    }
    /**
     * Goes from this fragment's enclosing operand to that operand's fragment and returns its first
     * presentation; a fragment at top level has no enclosing operand and gets null.
     */
    public ICombinedFragmentPresentation getParentCombinedFragment() {
        UInteractionOperand operandModel =
            ((UCombinedFragment) getModel()).getEnclosingOperand();
        if (operandModel != null)
            return (ICombinedFragmentPresentation) operandModel.getEnclosingFragment()
                .getPresentations().get(0);
        else
            return null;
    }
    
    /**
     * Returns the live map, so changes made through it skip setChanged.
     */
    public Map getOperandIndex() {
        return operandIndex;
    }
    /**
     * Records the operand's current position in the model's list; an operand missing from that
     * list gets -1 from indexOf.
     */
    public void addOperandIndex(UInteractionOperand operand) {
        setChanged();
        operandIndex.put(operand, new Integer(getOperands().indexOf(operand)));
    }
}
