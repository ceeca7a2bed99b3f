/*
 * Declares a labelled container split into operands, each with a guard label and an offset
 * addressed by an int index. Queries find messages and fragments above, below or inside it, either
 * by y position or by UInteractionOperand. getParentCombinedFragment lets fragments nest. Results
 * come back as raw List or Map.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.List;
import java.util.Map;

import unnamed.ContainerPresentation;

/**
 * コンバインドフラグメントを表す矩形オブジェクト。
 *
 *
 */
public interface ICombinedFragmentPresentation extends ILabelPresentation,
        ContainerPresentation {

    void setGuardPresentation(int arg, ILabelPresentation pre);

    ILabelPresentation getGuardPresentation(int arg);

    List getAllGuardPresentations();

    void removeAllGuards();

    void removeAllSubElements();

    /**
     * Offsets are keyed by an int index; removeOffsets takes one index, clearOffsets takes none,
     * and getOffsetString returns them as a single String.
     */
    void setOperandOffset(int indx, double offset);

    double getOperandOffset(int indx);

    String getOffsetString();

    List getOperandOffsets();

    void removeOffsets(int indx);

    void clearOffsets();

    List getAllChildPresentations();

    IMessagePresentation getLowestMessage();

    IMessagePresentation getTopestMessage();

    Rectangle2d getGuardRect(int index, String name);

    List getAllAboveMessages();

    List getAllBelowMessages();

    List getAboveFragments();

    List getBelowFragments();

    IMessagePresentation getMsgClosest2TopOfLifeline();

    IMessagePresentation getClosestAboveMessage();

    double getOffset2ClosestAboveMessage();

    List getMessagesDownFrom(int yValue);

    List getFragmentsDownFrom(int yValue);

    List getAllOwnedFragments();

    List getAllOwnedFragmentsRecursively();

    List getAllOwnedMessages();

    /**
     * The bounds are passed bottom first, then top, as doubles, while getMessagesDownFrom and
     * getFragmentsDownFrom above take an int y.
     */
    List getMessagesInArea(double bottom, double top);

    IUPresentation getTopestPsInOperand(UInteractionOperand fragOp);

    IUPresentation getLowestPsInOperand(UInteractionOperand fragOp);

    List getFragmentsInOperand(UInteractionOperand fragOp);

    List getMessagesInOperand(UInteractionOperand fragOp);

    List getAllChildrenInOperand(UInteractionOperand fragOp);

    List getChainChildMessages(UInteractionOperand fragOp);

    ICombinedFragmentPresentation getParentCombinedFragment();

    public void updateGuards();

    public void updateOperands();

    public Map getOperandIndex();

    public List getAllOwnedOwnedMessages(List lifelinesInArea);

    public double getDefaultMinHeight();

    public double getDefaultMinWidth();

}
