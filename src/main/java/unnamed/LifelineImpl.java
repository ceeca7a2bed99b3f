/*
 * Presents a classifier role through the ILifeline interface: its base class, the time-ordered
 * items on it, and whether it is destroyed. Both getFragments methods build two parallel lists,
 * one of model elements and one of their diagram y positions. They drop anything nested inside a
 * combined fragment's operands, sort by y ascending and wrap the result through
 * ElementWrapperFactory. The operand variant first finds the matching operand among the role's
 * covering fragments and limits the search to that operand's messages and fragments. isDestroyed
 * scans received messages for two action types.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.fenralia.jude.api.inf.model.IClass;
import com.fenralia.jude.api.inf.model.IInteractionOperand;
import com.fenralia.jude.api.inf.model.ILifeline;
import com.fenralia.jude.api.inf.model.INamedElement;

import java.util.ArrayList;
import java.util.List;

/**
 * JUDE API #ILifeline の実装です。
 */
public class LifelineImpl extends NamedElementAdapter implements ILifeline {

    /**
     * The wrapped role; every query reads its receiver, sender and covering lists.
     */
    public UClassifierRole classifierRole;


    public LifelineImpl(UClassifierRole classifierRole) {
        super(classifierRole);
        this.classifierRole = classifierRole;
    }

    public IClass getBase() {
        // Wraps the role's base through the shared factory, and the result is cast to IClass.
        return (IClass) ElementWrapperFactory.getInstance().wrap(classifierRole.getBase());
    }

    public INamedElement[] getFragments() {
        List fragments = new ArrayList();
        List locations = new ArrayList();
        // Received messages are placed at their target end, where the arrow meets this lifeline.
        for (Object receiverInv : classifierRole.getReceiverInvs()) {
            fragments.add(receiverInv);
            locations.add(new Double(targetY(receiverInv)));
        }
        for (UMessage senderInv : (List<UMessage>) classifierRole.getSenderInvs()) {
            // Sent messages whose first presentation is a termination are left out; each message
            // is expected to have at least one presentation.
            if (senderInv.getPresentations().get(0) instanceof ITerminationPresentation) continue;
            fragments.add(senderInv);
            // Sent messages are placed at their source end, where the arrow leaves this lifeline.
            locations.add(new Double(sourceY(senderInv)));
        }
        for (UInteractionFragment fragment : (List<UInteractionFragment>) classifierRole.getConveredBy()) {
            fragments.add(fragment);
            locations.add(new Double(locationY(fragment)));
        }
        // Runs after every item is added, so nested items are found whatever order they were
        // collected in; indexOf is taken before remove so the location at the same position is
        // dropped and the two lists stay aligned.
        for (UInteractionFragment fragment : (List<UInteractionFragment>) classifierRole.getConveredBy()) {
            if (fragment instanceof UCombinedFragment) {
                UCombinedFragment combinedFragment = (UCombinedFragment) fragment;
                for (UInteractionOperand operand : (List<UInteractionOperand>) combinedFragment.getOperands()) {
                    for (Object inner : operand.getFragments()) {
                        int index = fragments.indexOf(inner);
                        if (fragments.remove(inner)) {
                            locations.remove(index);
                        }
                    }
                    for (Object inner : operand.getMessages()) {
                        int index = fragments.indexOf(inner);
                        if (fragments.remove(inner)) {
                            locations.remove(index);
                        }
                    }
                }
            }
        }

        sortByPosition(fragments, locations);
        List wrappedFragments = ElementWrapperFactory.getInstance().wrapList(fragments);

        INamedElement[] array = new INamedElement[0];
        return (INamedElement[]) wrappedFragments.toArray(array);
    }

    public INamedElement[] getFragments(IInteractionOperand operand) {
        final UInteractionOperand targetOperand = findOperand(operand);
        List fragments = new ArrayList();
        List locations = new ArrayList();
        // Messages sent or received by this role are both placed at their target end y.
        for (UMessage message : (List<UMessage>) targetOperand.getMessages()) {
            if (message.getSender() == classifierRole) {
                fragments.add(message);
                locations.add(new Double(targetY(message)));
            }
            // The termination check comes after the sender branch, so a termination message is
            // skipped only on the receiving side.
            if (message.getPresentations().get(0) instanceof ITerminationPresentation) continue;
            if (message.getReceiver() == classifierRole) {
                fragments.add(message);
                locations.add(new Double(targetY(message)));
            }
        }
        for (UInteractionFragment fragment : (List<UInteractionFragment>) targetOperand.getFragments()) {
            fragments.add(fragment);
            locations.add(new Double(locationY(fragment)));
        }
        // Removes items nested one level down inside this operand's combined fragments, keeping
        // only direct children.
        for (UInteractionFragment fragment : (List<UInteractionFragment>) targetOperand.getFragments()) {
            if (fragment instanceof UCombinedFragment) {
                UCombinedFragment combinedFragment = (UCombinedFragment) fragment;
                for (UInteractionOperand innerOperand : (List<UInteractionOperand>) combinedFragment.getOperands()) {
                    for (Object inner : innerOperand.getFragments()) {
                        int index = fragments.indexOf(inner);
                        if (fragments.remove(inner)) {
                            locations.remove(index);
                        }
                    }
                    for (Object inner : innerOperand.getMessages()) {
                        int index = fragments.indexOf(inner);
                        if (fragments.remove(inner)) {
                            locations.remove(index);
                        }
                    }
                }
            }
        }

        sortByPosition(fragments, locations);
        List wrappedFragments = ElementWrapperFactory.getInstance().wrapList(fragments);

        INamedElement[] array = new INamedElement[0];
        return (INamedElement[]) wrappedFragments.toArray(array);
    }

    /**
     * Compares wrappers with ==, so a match needs wrap to return the very object passed in;
     * returns null when no operand matches.
     */
    private UInteractionOperand findOperand(IInteractionOperand operand) {
        for (UInteractionFragment fragment : (List<UInteractionFragment>) classifierRole.getConveredBy()) {
            if (fragment instanceof UCombinedFragment) {
                UCombinedFragment combinedFragment = (UCombinedFragment) fragment;
                for (UInteractionOperand innerOperand : (List<UInteractionOperand>) combinedFragment.getOperands()) {
                    if (ElementWrapperFactory.getInstance().wrap(innerOperand) == operand) {
                        return innerOperand;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sorts fragments in place by ascending y; e.g. positions 30, 10, 20 swap to 10, 30, 20 and
     * then 10, 20, 30. Only the fragments list and the local array are reordered; the locations
     * list keeps its old order.
     */
    private void sortByPosition(List fragments, List locations) {
        double[] poses = new double[locations.size()];
        for (int i = 0; i < poses.length; i++) {
            poses[i] = ((Double) locations.get(i)).doubleValue();
        }

        for (int i = 0; i < fragments.size() - 1; i++) {
            for (int j = i; j < fragments.size(); j++) {
                if (poses[i] > poses[j]) {
                    Object temp = fragments.get(i);
                    fragments.set(i, fragments.get(j));
                    fragments.set(j, temp);
                    double locationTemp = poses[i];
                    poses[i] = poses[j];
                    poses[j] = locationTemp;
                }
            }
        }
    }

    private double sourceY(Object fragment) {
        // Uses the first presentation; a message gives its source end point, and anything else
        // gives its location.
        IJomtPresentation presentation = (IJomtPresentation) ((UModelElement) fragment).getPresentations().get(0);
        if (presentation instanceof IMessagePresentation) {
            IMessagePresentation messagePresentation = (IMessagePresentation) presentation;
            return messagePresentation.getSourceEndPnt().y;
        }
        return presentation.getLocation().y;
    }

    private double targetY(Object fragment) {
        // Same as sourceY but takes the message's target end point.
        IJomtPresentation presentation = (IJomtPresentation) ((UModelElement) fragment).getPresentations().get(0);
        if (presentation instanceof IMessagePresentation) {
            IMessagePresentation messagePresentation = (IMessagePresentation) presentation;
            return messagePresentation.getTargetEndPnt().y;
        }
        return presentation.getLocation().y;
    }

    private double locationY(Object fragment) {
        // Uses only the presentation's location, for fragments that are not messages.
        IJomtPresentation presentation = (IJomtPresentation) ((UModelElement) fragment).getPresentations().get(0);
        return presentation.getLocation().y;
    }

    public boolean isDestroyed() {
        for (UMessage message : (List<UMessage>) classifierRole.getReceiverInvs()) {
            // Returns true when any received message has action type 4 or 6, and false otherwise,
            // including when there are no received messages.
            if (4 == message.getAction().getActionType() || 6 == message.getAction().getActionType()) {
                return true;
            }
        }
        return false;
    }

}
