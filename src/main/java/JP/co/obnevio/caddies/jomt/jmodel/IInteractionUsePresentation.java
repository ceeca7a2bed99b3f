/*
 * Declares a label presentation for a UInteractionUse. It reports name and head-name sizes, its
 * related, incoming and outgoing messages, its top and bottom gates and its enclosing combined
 * fragment.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;

import java.util.List;

public interface IInteractionUsePresentation extends ILabelPresentation {

    UInteractionUse getInteractionUse();

    double getNameWidth();

    public double getNameHeight();

    public double getHeadNameWidth();

    public double getHeadNameHeight();

    public List getAllRelatedMessages();

    //	パラレルゲートの位置を調整する（ＩＵの位置を移動させた場合）
    void updateGatesHorizontally(double locationYDif);

    /**
     * Gates are returned as IActivationPresentation, not as IGatePresentation.
     */
    IActivationPresentation getTopGatePs();

    IActivationPresentation getBottomGatePs();

    ICombinedFragmentPresentation getParentCombinedFragment();

    public List getAllIncomingMessages();

    public List getAllOutgoingMessages();

    public void updateBody();
}
