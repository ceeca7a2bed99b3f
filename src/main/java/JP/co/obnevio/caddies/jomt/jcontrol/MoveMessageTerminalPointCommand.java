/*
 * Moves one end of a sequence-diagram message to a new point and rewires both the model and the
 * presentations to match. The caller sets the diagram, drop point, message presentation, hit
 * presentation and reverse flag through the setters, then calls execute. execute checks the input
 * and rejects drops below a lifeline termination or above a creation message. It then runs every
 * change inside one EntityStore transaction, which is rolled back on failure. When reverse is true
 * the source end moves; otherwise the target end moves. Afterwards activations are resized and
 * repositioned around create and destroy activations, predecessor, successor and index data are
 * recomputed, and each affected message is re-registered in the innermost combined-fragment
 * operand that contains it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.SequenceMessages;

/**
 * シーケンス図のメッセージの端点を移動するコマンドクラス。
 */
public class MoveMessageTerminalPointCommand extends BaseCommand {

    /**
     * メッセージ表現のterminalPointをマウスポインタの位置に移動し、
     * 関連する表現を再配置する。
     */
    public void execute() {

        // The outer try also covers work done before the transaction starts, such as the guards
        // and the termination and creation checks, so failures there are only reported and nothing
        // is rolled back.
        try {
            // モデルの取得と確認
            EntityStore estore =
                AppContext.recentHistory.getCurrentProject().doc;
            // Returns silently without a message unless a message is selected, the current project
            // has a document, the diagram is a sequence diagram and a drop point was set.
            if (messagePresentation == null
                || estore == null
                || !(diagram instanceof USequenceDiagram)
                || point == null) {
                return;
            }

            // 準備
            prepare();
            // Both rejections happen before startTransaction, so a refused move leaves the model
            // untouched; the error text is looked up by resource key.
            if (isTerminationBlocked()) {
                MessageView.showError("uml", "message_cannot_below_termination.message");
                return;
            }
            
            // isBeforeCreation compares the earliest message on the current source activation with
            // the create message of the dropped-on lifeline, so a message cannot end up above that
            // lifeline's creation.
            if (isBeforeCreation(hitPresentation)) {
                MessageView.showError("uml", "create_message_top.message");
                return;
            }
            
            USequenceDiagram usequenceDiagram = (USequenceDiagram) diagram;
     
            try {
                // Every model and presentation edit from here to commitTransaction belongs to one
                // transaction; each catch below rolls it back so half-rewired activations are not
                // kept.
                estore.startTransaction();

                // 表現の設定
                UMessage umsg = messagePresentation.getMessage();
                // The old source and target activations are captured before rewiring because they
                // must still be emptied and possibly deleted after the message has been moved to
                // its new activation.
                IActivationPresentation sourceAp =
                    (IActivationPresentation) messagePresentation.getSourcePresentation();
                IActivationPresentation targetAp =
                    (IActivationPresentation) messagePresentation.getTargetPresentation();
                // Source end moves. The order matters: the parent link is cleared first, the new
                // source is built from hitPresentation, and branch messages and their replies are
                // moved off the old source before detachFromActivation, which deletes the old
                // source only once it holds no messages.
                if (reverse) {
                    clearActivator(umsg);

                    IActivationPresentation ap =
                        createSourceActivation(umsg, hitPresentation, estore);
                    reattachBranchMessages(estore, sourceAp, ap);
                    reattachIncomeReturns(estore, sourceAp, ap, messagePresentation.getMessage());
                    detachFromActivation(sourceAp);
                    sourceAp = ap;
                    // Re-hangs the old target, the branch targets and the activations chained from
                    // the old target against the new source, or detaches them from their left
                    // neighbours when they are no longer chain-related.
                    relocateBranchActivations(sourceAp, targetAp);
                } else {
                    // A drop on the source's own lifeline turns the message into a self message
                    // whose target is a nested activation beside the source.
                    if (isSameFatherAs(sourceAp, hitPresentation)) {
                        IActivationPresentation ap =
                            createNestedTargetActivation(umsg, sourceAp, estore);
                        // Return messages leaving the old target are moved to the new one first,
                        // so detachFromActivation finds the old target emptier and can remove it
                        // once nothing is left.
                        reattachReturnMessages(estore, targetAp, ap);
                        detachFromActivation(targetAp);
                        targetAp = ap;
                    } else {
                        // Read before createTargetActivation rewires the target, because
                        // afterwards the presentation no longer reports the old self-message
                        // state.
                        boolean isselfmsg = messagePresentation.isSelfMsgPresentation();
                        IActivationPresentation ap =
                            createTargetActivation(umsg, hitPresentation, estore);
                        reattachReturnMessages(estore, targetAp, ap);
                        detachFromActivation(targetAp);
                        targetAp = ap;

                        // For a branch message the new target is shifted vertically so that its
                        // top meets the drop point; for example, a top at y 120 with point.y 150
                        // moves it down by 30.
                        if (messagePresentation.isBranchMessage()) {
                            targetAp
                                .move(new Vec2d(0, point.y - targetAp.getLocation().y));
                        }

                        // A former self message now ends on another lifeline, so its bend points
                        // are dropped and it is drawn as a straight line.
                        if (isselfmsg) {
                            messagePresentation.setPoints(new Pnt2d[0]);
                        }
                    }
                }
                // The source's message set has changed, so its height is recomputed; both source
                // and target can be null when no activation was built.
                if (sourceAp != null) {
                    sourceAp.resize();
                }
                // Only targets hanging on a lifeline get the create/destroy adjustment and a
                // lifeline refresh; gate activations on frames and free-standing targets are
                // skipped.
                if (targetAp != null
                    && targetAp.getFather() instanceof IClassifierRolePresentation) {
                    adjustActivationsFor(diagram, targetAp);
                    ((IClassifierRolePresentation) targetAp.getFather()).updateLifeline();
                }
                // Predecessor and successor are taken from the source activation's outgoing
                // messages, so this runs after all ends are final.
                if (sourceAp != null) {
                    setPredecessorSuccessor(umsg, sourceAp, estore);
                }
                // Message indexes are reassigned for the whole diagram, because moving one end can
                // change the order of every message after it.
                SequenceMessages.assignMessageIndexes((USequenceDiagram) diagram);

                // Reapplies the diagram-wide parameter visibility setting to the rewired message.
                messagePresentation.setParameterVisibility(usequenceDiagram.isMessageParamVisible());
                // Operand membership is judged from message points, so it must run after all
                // geometry changes and before the commit.
                relinkToOperands();
                estore.commitTransaction();

            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                estore.rollbackTransaction();
            } catch (IllegalModelTypeException e) {
                MessageView.reportException(e);
                estore.rollbackTransaction();
            } catch (RuntimeException e) {
                MessageView.reportException(e);
                estore.rollbackTransaction();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * Builds the list of end activations, namely the old target, each branch message's target and
     * every activation chained from the old target, and passes each one to adjustNestedActivations
     * together with the new source.
     */
    private void relocateBranchActivations(IActivationPresentation newAp, IActivationPresentation oldTargetAp) {
        // The list is created with capacity zero and grows as entries are added.
        List finalEndAps = new ArrayList(0);
        finalEndAps.add(oldTargetAp);
        // 全分岐メッセージの終端を追加する
        for (int i = 0; i < messagePresentation.getAllBrachMessage().size(); i++) {
            finalEndAps.add(((IMessagePresentation) messagePresentation.getAllBrachMessage()
                .get(i)).getTargetPresentation());
        }
        // 終端から連なる活性もすべて対象にする
        finalEndAps.addAll(oldTargetAp.getChainTargetAps());
        for (int i = 0; i < finalEndAps.size(); i++) {
            adjustNestedActivations((IUPresentation) (IActivationPresentation) finalEndAps.get(i), newAp);
        }
    }

    /**
     * Clears the model-level parent (activator) of the message through its SimpleMessage wrapper;
     * presentation links are left as they are.
     */
    private void clearActivator(UMessage umsg) {
        ((SimpleMessage) SimpleUmlUtil.getSimpleUml(umsg))
            .setActivator(null); // 親メッセージの設定解除
    }

    /**
     * Only return messages leaving the old target are moved to newAp. A self-message return also
     * gets its two bend points rebuilt against newAp's opposite activation, keeping the y of its
     * first outer point.
     */
    private void reattachReturnMessages(
        EntityStore estore, IActivationPresentation targetAp, IActivationPresentation newAp) {
        for (int i = 0; i < targetAp.getAllOutMessages().size(); i++) {
            IMessagePresentation mp = (IMessagePresentation) targetAp.getAllOutMessages().get(i);
            if (mp.isReturnMsgPresentation()) {

                attachOutMessage(estore, newAp, mp);

                if (mp.isSelfMsgPresentation()) {
                    setSelfMessagePointsOn(mp, newAp.getOppositeAp(), mp.getOuterPoints()[0]);
                }
            }
        }
    }

    /**
     * Only replies whose model activator is umsg, meaning answers to that call, are retargeted to
     * newAp; every other incoming message stays on sourceAp.
     */
    private void reattachIncomeReturns(EntityStore estore, IActivationPresentation sourceAp,
            IActivationPresentation newAp, UMessage umsg) {
        for (int i = 0; i < sourceAp.getAllIncomeMessages().size(); i++) {
            IMessagePresentation mp = (IMessagePresentation) sourceAp.getAllIncomeMessages()
                .get(i);
            if (mp.isReturnMsgPresentation() && mp.getMessage().getActivator() == umsg) {
                attachIncomeMessage(estore, newAp, mp);
            }
        }
    }

    /**
     * The receiver is derived from hitPresentation, not from ap. A lifeline is used directly, an
     * activation contributes its father lifeline, and a null hit clears the receiver. Any other
     * hit type, such as a frame, leaves the model receiver unchanged.
     */
    private void attachIncomeMessage(
        EntityStore estore, IActivationPresentation ap, IMessagePresentation mp) {
        mp.setTargetPresentation(ap);
        ap.addIncomeMessage(mp);

        SimpleMessage smsg = new SimpleMessage(estore, mp.getMessage());
        if (hitPresentation instanceof IClassifierRolePresentation) {
            smsg.setReceiver((UClassifierRole) hitPresentation.getModel());
        } else if (hitPresentation instanceof IActivationPresentation) {
            smsg.setReceiver((UClassifierRole) ((IActivationPresentation) hitPresentation)
                .getFather().getModel());
        } else if (hitPresentation == null) {
            smsg.setReceiver((UClassifierRole) null);
        }
    }

    /**
     * Moves every branch message of the moved message so it starts at newAp, and moves along the
     * replies to branch messages that have one.
     */
    private void reattachBranchMessages(
        EntityStore estore, IActivationPresentation sourceAp, IActivationPresentation newAp) {
        for (int i = 0; i < messagePresentation.getAllBrachMessage().size(); i++) {
            IMessagePresentation mp = (IMessagePresentation) messagePresentation.getAllBrachMessage()
                .get(i);

            // 自己メッセージの場合は活性の接続を解除し、始点のみを残す
            if (mp.isSelfMsgPresentation()) {
                // A self-message branch is first unlinked from its target activation in both
                // directions, and its path is cut down to its first point.
                IActivationPresentation src = (IActivationPresentation) mp.getSourcePresentation();
                IActivationPresentation target1 = (IActivationPresentation) mp.getTargetPresentation();
                src.removeRightActivation(target1);
                target1.removeLeftActivation(src);
                Pnt2d[] pnt1 = new Pnt2d[1];
                pnt1[0] = mp.getPoints()[0];
                mp.setPoints(pnt1);
            }

            if (mp.getReturnMsg() != null) {
                reattachIncomeReturns(estore, sourceAp, newAp, mp.getMessage());
            }
            // Sets the branch message's source presentation, adds it to newAp's out list and
            // updates the model sender from hitPresentation.
            attachOutMessage(estore, newAp, mp); // 始点への引き直し

        }
    }

    /**
     * Mirror of attachOutMessage's income counterpart: the presentation link is made on ap, but
     * the model sender comes from hitPresentation (lifeline, father of an activation, or null when
     * nothing was hit).
     */
    private void attachOutMessage(
        EntityStore estore, IActivationPresentation ap, IMessagePresentation mp) {
        mp.setSourcePresentation(ap);
        ap.addOutMessage(mp);

        SimpleMessage smsg = new SimpleMessage(estore, mp.getMessage());
        if (hitPresentation instanceof IClassifierRolePresentation) {
            smsg.setSender((UClassifierRole) hitPresentation.getModel());
        } else if (hitPresentation instanceof IActivationPresentation) {
            smsg.setSender((UClassifierRole) ((IActivationPresentation) hitPresentation)
                .getFather().getModel());
        } else if (hitPresentation == null) {
            smsg.setSender((UClassifierRole) null);
        }
    }

    /**
     * When ap received the moved message, it loses that message and its activator. When ap sent
     * it, ap also drops the replies to it and the moved message's branch messages together with
     * their replies.
     */
    private void detachFromActivation(IActivationPresentation ap) {
        if (ap.getAllIncomeMessages().contains(messagePresentation)) {
            ap.removeIncomeMessage(messagePresentation);
            ap.setActivator(null);
        } else if (ap.getAllOutMessages().contains(messagePresentation)) {
            ap.removeOutMessage(messagePresentation);
            for (int i = 0; i < ap.getAllIncomeMessages().size(); i++) {
                IMessagePresentation mp = (IMessagePresentation) ap.getAllIncomeMessages().get(i);
                if (mp.isReturnMsgPresentation()
                    && mp.getMessage().getActivator() == messagePresentation.getMessage()) {
                    ap.removeIncomeMessage(mp);
                }
            }
            for (int i = 0; i < messagePresentation.getAllBrachMessage().size(); i++) {
                IMessagePresentation mp =
                    (IMessagePresentation) messagePresentation.getAllBrachMessage().get(i);
                if (ap.getAllOutMessages().contains(mp)) {
                    ap.removeOutMessage(mp);
                }
                if (ap.getAllIncomeMessages().contains(mp.getReturnMsg())) {
                    ap.removeIncomeMessage(mp.getReturnMsg());
                }
            }
        }

        // 戻りメッセージの削除と子メッセージのActivator設定クリア
        if (!reverse) {
            for (int i = 0; i < ap.getAllOutMessages().size(); i++) {
                IMessagePresentation mp = (IMessagePresentation) ap.getAllOutMessages().get(i);

                if (mp.isReturnMsgPresentation()) {
                    ap.removeOutMessage(mp);
                } else if (mp.getMessage().getActivator() == messagePresentation.getModel()) {
                    clearActivator(mp.getMessage());
                }

            }
        }

        // An activation left without messages is unlinked from its neighbours before it is
        // removed, so no neighbour keeps a reference to it.
        if (ap.getAllMessages().isEmpty()) {
            unlinkActivations(ap);
            ap.remove();
        }
    }

    /**
     * Each link is removed on both sides, because left and right links are stored separately on
     * each activation.
     */
    private void unlinkActivations(IActivationPresentation ap) {
        // 左隣接活性との接続を解除
        for (int i = 0; i < ap.getAllLeftActivation().size(); i++) {
            IActivationPresentation lap = (IActivationPresentation) ap.getAllLeftActivation().get(i);
            ap.removeLeftActivation(lap);
            lap.removeRightActivation(ap);
        }

        // 右隣接活性との接続を解除
        for (int i = 0; i < ap.getAllRightActivations().size(); i++) {
            IActivationPresentation rap = (IActivationPresentation) ap.getAllRightActivations().get(
                i);
            ap.removeRightActivation(rap);
            rap.removeLeftActivation(ap);
        }
    }

    /**
     * 対象メッセージと含まれる分岐メッセージの関連先operandを変更する。
     */
    public void relinkToOperands() {

        // The moved message comes first, followed by each branch message with its reply and
        // finally the moved message's own reply, as collected by collectBranchMessages.
        List mps = new ArrayList();
        mps.add(messagePresentation);
        mps.addAll(collectBranchMessages());

        for (int i = 0; i < mps.size(); i++) {
            IMessagePresentation mp = (IMessagePresentation) mps.get(i);
            UMessage umsg = mp.getMessage();

            // 元のオペランドから削除
            if (umsg.getOperand() != null) {
                getOperandFragmentPresentation(umsg.getOperand()).removeSubElement(mp);
            }
            ((SimpleMessage) SimpleUmlUtil.getSimpleUml(umsg)).removeOperand();

            // 該当する最内のオペランドに登録
            List fragments = collectCombinedFragments();
            for (Iterator it = fragments.iterator(); it.hasNext();) {
                ICombinedFragmentPresentation fragmentPs = (ICombinedFragmentPresentation) it.next();
                // A fragment qualifies only when it contains the message and none of its owned
                // combined fragments do. The first qualifying fragment with an operand wins; with
                // none, the message stays outside every operand.
                if (isInInnermostFragment(fragmentPs, mp)) {
                    UInteractionOperand operand = findOperand(fragmentPs, mp);
                    if (operand != null) {
                        ((SimpleInteractionOperand) SimpleUmlUtil.getSimpleUml(operand))
                            .addMessage(umsg);
                        getOperandFragmentPresentation(operand).addSubElement(mp);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Order: each branch message followed by its reply when present, then the moved message's own
     * reply; the moved message itself is not included.
     */
    private List collectBranchMessages() {
        List result = new ArrayList();
        for (int i = 0; i < messagePresentation.getAllBrachMessage().size(); i++) {
            IMessagePresentation child =
                (IMessagePresentation) messagePresentation.getAllBrachMessage().get(i);
            result.add(child);

            // 分岐先メッセージのreturnが存在するなら追加する
            if (child.getReturnMsg() != null) {
                result.add(child.getReturnMsg());
            }
        }
        if (messagePresentation.getReturnMsg() != null) {
            result.add(messagePresentation.getReturnMsg());
        }
        return result;
    }

    /**
     * Turns the band index into the fragment model's operand at that position; a null fragment or
     * index -1 yields null.
     */
    private UInteractionOperand findOperand(ICombinedFragmentPresentation fragmentPs,
            IMessagePresentation mp) {
        if (fragmentPs != null) {
            int crossedIndex = findOperandIndex(fragmentPs, mp);
            if (crossedIndex >= 0) {
                return (UInteractionOperand) ((UCombinedFragment) fragmentPs.getModel())
                    .getOperands().get(crossedIndex);
            }
        }
        return null;
    }

    /**
     * Returns -1 when the message lies outside the fragment. Otherwise it returns i + 1 for the
     * band between getOperandOffset(i + 1) and the next offset (or the bottom for the last band),
     * and 0 when no band matched.
     */
    private int findOperandIndex(
        ICombinedFragmentPresentation fragmentPs, IMessagePresentation mp) {
        Pnt2d pt = fragmentPs.getLocation();
        double width = fragmentPs.getWidth();
        double height = fragmentPs.getHeight();
        Pnt2d[] judgePnts = mp.getPointsForJudge();

        // Containment needs the first judge point inside the rectangle (edges included) and the
        // second judge point within its horizontal span only.
        boolean isAreaIncludeMsg = false;

        if (judgePnts[0].getX() >= pt.getX() && judgePnts[0].getX() <= pt.getX() + width
            && judgePnts[0].getY() >= pt.y && judgePnts[0].getY() <= pt.y + height
            && judgePnts[1].getX() >= pt.getX() && judgePnts[1].getX() <= pt.getX() + width) {

            isAreaIncludeMsg = true;
        }

        if (isAreaIncludeMsg) {
            double prePosition = 0;
            double nextPosition = 0;
            // Example: fragment at y 100 with height 200, two offsets, getOperandOffset(1)
            // returning 40 and getOperandOffset(2) returning 120. The bands are 140–220 (index 1)
            // and 220–300 (index 2), and a message at y 130 falls through to index 0.
            for (int i = 0; i < fragmentPs.getOperandOffsets().size(); i++) {
                prePosition = pt.y + fragmentPs.getOperandOffset(i + 1);
                if (i == fragmentPs.getOperandOffsets().size() - 1) {
                    nextPosition = pt.y + height;
                } else {
                    nextPosition = pt.y + fragmentPs.getOperandOffset(i + 2);
                }
                // Comparisons are strict, so a message exactly on a separator matches no band and
                // ends with index 0.
                if (judgePnts[0].getY() > prePosition && judgePnts[0].getY() < nextPosition) {
                    return i + 1;
                }
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Returns false as soon as any owned combined fragment contains the message, so only the
     * deepest enclosing fragment answers true.
     */
    private boolean isInInnermostFragment(
        ICombinedFragmentPresentation fragmentPs, IMessagePresentation mp) {

        List allOwnedFragments = fragmentPs.getAllOwnedFragments();
        for (int i = 0; i < allOwnedFragments.size(); i++) {
            if (allOwnedFragments.get(i) instanceof ICombinedFragmentPresentation) {
                if (isWithinFragment(
                    (ICombinedFragmentPresentation) allOwnedFragments.get(i), mp)) {
                    return false;
                }
            }
        }
        return isWithinFragment(fragmentPs, mp);
    }

    /**
     * Only message presentations can count as inside; a combined fragment or any other
     * presentation yields false. The rectangle test matches the one in findOperandIndex.
     */
    private boolean isWithinFragment(
        ICombinedFragmentPresentation fragmentPs, IUPresentation ups) {
        Pnt2d pt = fragmentPs.getLocation();
        double width = fragmentPs.getWidth();
        double height = fragmentPs.getHeight();

        if (ups instanceof IMessagePresentation) {
            Pnt2d[] judgePnts = ((IMessagePresentation) ups).getPointsForJudge();

            if (judgePnts[0].getX() >= pt.getX() && judgePnts[0].getX() <= pt.getX() + width
                && judgePnts[0].getY() >= pt.y && judgePnts[0].getY() <= pt.y + height
                && judgePnts[1].getX() >= pt.getX()
                && judgePnts[1].getX() <= pt.getX() + width) {
                return true;
            }
        } else if (ups instanceof ICombinedFragmentPresentation) {
            return false;
        }

        return false;
    }

    /**
     * Expects the operand's enclosing fragment to have at least one presentation and uses the
     * first one.
     */
    private ICombinedFragmentPresentation getOperandFragmentPresentation(UInteractionOperand uio) {
        return (ICombinedFragmentPresentation) uio.getEnclosingFragment().getPresentations().get(0);
    }

    /**
     * Collects every combined-fragment presentation on the diagram of the active editor, in the
     * diagram's presentation order.
     */
    private List collectCombinedFragments() {
        DiagramEditorView de = AppContext.sessionManager.getActiveDiagramEditor();
        List list = new ArrayList(0);
        for (Iterator i = de.getDiagram2().getPresentations().iterator(); i.hasNext();) {
            Object element = i.next();
            if (element instanceof ICombinedFragmentPresentation) {
                list.add((ICombinedFragmentPresentation) element);
            }
        }
        return list;
    }

    /**
     * 活性表現の親メッセージの親が対象メッセージである場合にはtrueを返す
     */
    private boolean isActivatedByMessage(IUPresentation target) {
        // False for anything that is not an activation and for an activation with no activator
        // message.
        if (target instanceof IActivationPresentation) {
            IActivationPresentation ap1 = (IActivationPresentation) target;

            if (ap1.getActivator() != null) {
                return ap1.getActivator().getActivator() == messagePresentation.getMessage();
            }
        }

        return false;
    }

    /**
     * メッセージ始点の活性表現を作成する。
     *
     * @param umsg
     * -UMLメッセージ
     * @param hitTarget
     * -移動先の表現
     * @param store
     * -エンティティストア
     * @throws IllegalModelTypeException
     * -操作したモデルがシーケンス図に許可されていない場合
     */
    public IActivationPresentation createSourceActivation(
        UMessage umsg, IUPresentation hitTarget, EntityStore store)
        throws IllegalModelTypeException {
        IActivationPresentation ap = null;

        // point1 is the drop point for the new source; point2 is the message's current second
        // outer point on the target side, used to choose the frame edge for a gate.
        Pnt2d point1 = point;
        Pnt2d point2 = messagePresentation.getOuterPoints()[1];

        // Four outcomes: a lifeline or a child activation of the moved message gets a new
        // activation; an existing activation attached to a server is reused; a frame or
        // interaction use gets a gate activation; empty space gets a free activation at the drop
        // point.
        if (hitTarget != null) {
            if (hitTarget instanceof IClassifierRolePresentation
                || isActivatedByMessage(hitTarget)) {
                // S->A
                ap = new ActivationPresentation();
                IClassifierRolePresentation attachcrp = null;
                // A child activation of the moved message counts as a hit on its lifeline, so a
                // fresh activation is created there instead of attaching to the child.
                if (isActivatedByMessage(hitTarget)) {
                    attachcrp =
                        (IClassifierRolePresentation) ((IActivationPresentation) hitTarget)
                            .getFather();
                } else {
                    attachcrp = (IClassifierRolePresentation) hitTarget;
                }
                ap.setAutoResize(true);
                ap.setWidth(10);
                ap.setHeight(25);
                // Centres the new 10x25 bar on the lifeline; for example, a lifeline at minX 200
                // with width 80 gives centerX 240 and a bar at x 235, top at the drop y.
                double centerX = attachcrp.getMinX() + attachcrp.getWidth() / 2;
                ap.setLocation(new Pnt2d(centerX - ap.getWidth() / 2, point1.y));
                ap.setDepth(
                    messagePresentation.getDepth());
                ap.addServer(attachcrp,0);

                SimpleDiagram sdiagram = new SimpleDiagram(store, diagram);
                sdiagram.addPresentation(ap, null);

                SimpleMessage smsg = new SimpleMessage(store, umsg);
                smsg.setSender((UClassifierRole) attachcrp.getModel());

                ap.addOutMessage(messagePresentation);

                messagePresentation.setSourcePresentation(ap);
                store.addEntity(ap);
            } else if (hitTarget instanceof IActivationPresentation) {
                IActivationPresentation ap1 = (IActivationPresentation) hitTarget;

                // An activation with no server is not reused; ap then stays null and that null is
                // returned.
                if (!ap1.getServers().isEmpty()) {

                    // S->a
                    ap1.addOutMessage(messagePresentation);

                    UMessage haapcall = ap1.getActivator();
                    // The moved message takes the hit activation's parent as its own, except when
                    // that parent is itself a child of the moved message, which would make the
                    // message its own ancestor.
                    if (haapcall != null
                        && haapcall.getActivator() != messagePresentation.getMessage()) {
                        SimpleMessage smsg = new SimpleMessage(store, umsg);
                        smsg.setActivator(haapcall);
                    }
                    IClassifierRolePresentation crp =
                        (IClassifierRolePresentation) ap1.getFather();
                    // メッセージの送信元を設定
                    SimpleMessage smsg = new SimpleMessage(store, umsg);
                    smsg.setSender((UClassifierRole) crp.getModel());
                    messagePresentation.setSourcePresentation(hitTarget);
                    // The first argument stays 1.0; the second is the drop y as a fraction of the
                    // activation's height, for example a bar at y 100 with height 50 and a drop at
                    // 125 gives 0.5.
                    double spoint = 1.0;
                    double ep = (point1.y - ap1.getLocation().getY())
                        / ap1.getHeight();
                    messagePresentation.setSourceEnd(spoint, ep);
                    ap = ap1;
                }
            } else if (hitTarget instanceof IFramePresentation
                || hitTarget instanceof IInteractionUsePresentation) {

                ILabelPresentation frameps = (ILabelPresentation) hitTarget;

                SimpleDiagram sd = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
                // Interactionの取得
                UInteraction interaction =
                    (UInteraction) ((USequenceDiagram) diagram)
                        .getCollaboration().getInteractions()
                        .get(0);

                SimpleGate sgate = new SimpleGate(store);

                // ゲートの作成
                UGate gate = null;
                UInteractionFragment fragment =
                    (UInteractionFragment) hitTarget.getModel();
                // A frame without a model gets its gate on the diagram's first interaction;
                // otherwise the gate belongs to the hit fragment.
                if (fragment == null) {
                    gate = sgate.createGate(interaction);
                } else {
                    gate = sgate.createGate(fragment);
                }
                EntityStore.markActiveModified(gate);

                ap = new ActivationPresentation();
                ap.setAutoResize(true);
                // A zero-size activation serves only as the anchor between the gate and the
                // message.
                ap.setWidth(0);
                ap.setHeight(0);

                // Example: frame x 100 with width 300, drop x 50, point2 x 250. The message runs
                // rightward and 250 < 400, so the anchor goes on the left edge at x 100. The
                // mirrored tests pick the right edge, and anything else uses the drop point.
                if ((point1.x < point2.x && point2.x < frameps.getLocation().x
                    + frameps.getWidth())
                    || (point1.x > point2.x && point2.x < frameps.getLocation().x)) {
                    
                    ap.setLocation(new Pnt2d(frameps.getLocation().x, point1.y));
                    
                } else if ((point1.x > point2.x && point2.x > frameps.getLocation().x)
                    || (point1.x < point2.x && point2.x >= frameps.getLocation().x
                        + frameps.getWidth())) {
                    
                    ap.setLocation(new Pnt2d(frameps.getLocation().x
                            + frameps.getWidth(), point1.y));
                    
                } else {
                    ap.setLocation(point1);
                }
                ap.setDepth(messagePresentation.getDepth());
                sd.addPresentation(ap, gate);
                ap.addServer(hitTarget);

                SimpleMessage smsg = new SimpleMessage(store, umsg);
                smsg.setSender(gate);

                ap.addOutMessage(messagePresentation);

                // For an interaction use, the current source activation is moved vertically by the
                // gap between the drop y and the message's first outer point, before the source is
                // replaced below.
                if (hitTarget instanceof IInteractionUsePresentation) {
                    IActivationPresentation ap2 =
                        (IActivationPresentation) messagePresentation.getSourcePresentation();
                    ap2.move(new Vec2d(0, point.y - messagePresentation.getOuterPoints()[0].y));
                }
                messagePresentation.setSourcePresentation(ap);
                store.addEntity(ap);
            }
        } else {
            // S->N
            ap = new ActivationPresentation();
            ap.setAutoResize(true);
            ap.setWidth(10);
            ap.setHeight(10);
            ap.setLocation(point1);
            ap.setDepth(messagePresentation.getDepth());

            // ダイアグラムに追加
            SimpleDiagram sdiagram = new SimpleDiagram(store, diagram);
            sdiagram.addPresentation(ap, null);

            // メッセージの送信元を設定
            SimpleMessage smsg = new SimpleMessage(store, umsg);
            smsg.setSender(null);
            ap.addOutMessage(messagePresentation);

            messagePresentation.setSourcePresentation(ap);
            store.addEntity(ap);
        }

        return ap;
    }

    /**
     * メッセージ終端の活性表現を作成する。
     *
     * @param umsg
     * -UMLメッセージ
     * @param hitTarget
     * -移動先の表現
     * @param store
     * -エンティティストア
     * @throws IllegalModelTypeException
     * -操作したモデルがシーケンス図に許可されていない場合
     */
    public IActivationPresentation createTargetActivation(
        UMessage umsg, IUPresentation hitTarget, EntityStore store)
        throws IllegalModelTypeException {
        // The target is built relative to the message's current source; without a source
        // activation nothing is created and null is returned.
        IActivationPresentation ap = (IActivationPresentation) messagePresentation
            .getSourcePresentation();

        if (ap == null) {
            return null;
        }

        IActivationPresentation sourceAp = null;
        // When the hit lifeline belongs to the chain of lifelines tied to the source's activators,
        // the chain source activation on that lifeline is looked up. Without a chain-related
        // asynchronous activator, a nested activation beside it is returned at once; otherwise the
        // target becomes the lifeline itself.
        if (hitTarget != null && isChainRelated(ap, hitTarget)) {
            IMessagePresentation parentMsg = ap.getActivatorMp();
            while (parentMsg.isSelfMsgPresentation()) {
                IActivationPresentation pa =
                    (IActivationPresentation) parentMsg.getSourcePresentation();
                parentMsg = pa.getActivatorMp();
            }

            Iterator it = ap.getChainSourceAps().iterator();
            IClassifierRolePresentation crp = getClassifierRole(hitTarget);
            while (it.hasNext()) {
                IActivationPresentation cap = (IActivationPresentation) it.next();
                if (cap.getFather().equals(crp)) {
                    sourceAp = cap;
                    break;
                }
            }
            if (!(ap.hasChainRelatedAsynActivator(sourceAp))) {
                return createNestedActivation(umsg, sourceAp, store);
            }
            hitTarget = getClassifierRole(hitTarget);
        }

        // An activation that already has an activator is replaced by its lifeline, so a new
        // activation is built there. An activator-less activation is reused, after the source's
        // activator chain is linked to it once per lifeline.
        if (hitTarget instanceof IActivationPresentation) {
            IActivationPresentation ap1 = (IActivationPresentation) hitTarget;
            UMessage haapcall = ap1.getActivator();

            if (haapcall != null) {
                hitTarget = ap1.getFather(); // メッセージを紐付けるのは活性のバーではなくライフライン
            } else if (ap.getFather() != null
                && ap.getFather() instanceof IClassifierRolePresentation) {
                List aps = collectActivationChain(ap);
                Iterator it = aps.iterator();
                // The map acts as a set of lifelines, so only the first activation in chain order
                // on each lifeline is linked.
                Map map = new HashMap();
                while (it.hasNext()) {
                    IActivationPresentation applicant = (IActivationPresentation) it.next();
                    if (map.get(applicant.getFather()) == null) {
                        map.put(applicant.getFather(), applicant.getFather());
                        linkRelatedActivations(applicant, ap1);
                    }
                }
            }
        }

        IActivationPresentation ap2 = null;
        // point1 is the source-side outer point that supplies the message's y; point2 is the drop
        // point.
        Pnt2d point1 = messagePresentation.getOuterPoints()[0];
        Pnt2d point2 = point;

        if (hitTarget instanceof IClassifierRolePresentation) {
            // a->Aへ接続する場合
            ap2 = new ActivationPresentation();
            IClassifierRolePresentation crp = (IClassifierRolePresentation) hitTarget;
            ap2.setAutoResize(true);
            ap2.setWidth(10);
            ap2.setHeight(25);
            double centerX = crp.getMinX() + crp.getWidth() / 2;
            ap2.setLocation(new Pnt2d(centerX - ap2.getWidth() / 2, point1.y));
            ap2.setDepth(messagePresentation.getDepth());
            ap2.addServer(crp,0);

            // ダイアグラムに追加
            SimpleDiagram sdiagram = new SimpleDiagram(store, diagram);
            sdiagram.addPresentation(ap2, null);
            SimpleMessage smsg = new SimpleMessage(store, umsg);
            smsg.setReceiver((UClassifierRole) crp.getModel());

            messagePresentation.setTargetPresentation(ap2);
            ap2.setActivator(umsg);
            ap2.addIncomeMessage(messagePresentation);
            store.addEntity(ap2);
        } else if (hitTarget instanceof IActivationPresentation) {
            // a->aへ接続する場合
            ap2 = (IActivationPresentation) hitTarget;
            IClassifierRolePresentation crp = (IClassifierRolePresentation) ap2.getFather();
            SimpleMessage smsg = new SimpleMessage(store, umsg);

            smsg.setReceiver((UClassifierRole) crp.getModel());
            // A reused activation with no parent is moved so that its top meets the message y, but
            // only when it already has incoming messages; it and its outgoing calls then take umsg
            // as parent.
            if (ap2.getActivator() == null) {
                // 親メッセージがない場合は活性を終端の位置へ移動する
                double dy = point1.y - ap2.getMinY();
                Vec2d vec = new Vec2d(0, dy);
                if (ap2.getAllIncomeMessages().size() >= 1) {
                    ap2.move(vec);
                }
                ap2.setActivator(umsg);
                for (Iterator it = ap2.getAllOutMessages().iterator(); it.hasNext();) {
                    IMessagePresentation omps = (IMessagePresentation) it.next();
                    UMessage om = (UMessage) omps.getModel();
                    SimpleMessage osmsg = new SimpleMessage(store, om);
                    osmsg.setActivator(umsg);
                }
            }
            // 終端位置を設定
            double spoint = 0.0;
            // Example: ap2 at y 200 with height 40 and point1.y 210 gives 0.25; after the
            // alignment move above, the fraction is 0.
            double ep = (point1.y - ap2.getLocation().y) / ap2.getHeight();
            messagePresentation.setTargetEnd(spoint, ep);
            messagePresentation.setTargetPresentation(hitTarget);

            ap2.addIncomeMessage(messagePresentation);

        } else if (hitTarget instanceof IFramePresentation
            || hitTarget instanceof IInteractionUsePresentation) {

            ILabelPresentation frameps = (ILabelPresentation) hitTarget;

            SimpleDiagram sd = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
            // Interactionの取得
            UInteraction interaction =
                (UInteraction) ((USequenceDiagram) diagram).getCollaboration()
                    .getInteractions().get(0);

            SimpleGate sgate = new SimpleGate(store);

            // ゲートの作成
            UGate gate = null;
            UInteractionFragment fragment =
                (UInteractionFragment) hitTarget.getModel();
            if (fragment == null) {
                gate = sgate.createGate(interaction);
            } else {
                gate = sgate.createGate(fragment);
            }
            EntityStore.markActiveModified(gate);
            ap2 = new ActivationPresentation();
            ap2.setAutoResize(true);
            ap2.setWidth(0);
            ap2.setHeight(0);

            // Positions the gate anchor on the proper frame edge and, when the message lies above
            // or below the frame, may also move the source to the drop y.
            layoutActivationAgainstFrame(ap, point1, point2, frameps, ap2);

            ap2.setDepth(messagePresentation.getDepth());
            sd.addPresentation(ap2, gate);
            ap2.addServer(hitTarget,0);

            SimpleMessage smsg = new SimpleMessage(store, umsg);
            smsg.setReceiver(gate);

            ap2.addIncomeMessage(messagePresentation);

            messagePresentation.setTargetPresentation(ap2);
            store.addEntity(ap2);
        } else {
            // N->Nへ接続する場合
            ap2 = new ActivationPresentation();
            ap2.setAutoResize(true);
            ap2.setWidth(10);
            ap2.setHeight(10);
            ap2.setLocation(new Pnt2d(point2.getX(), point1.getY()));
            ap2.setDepth(messagePresentation.getDepth());

            // ダイアグラムに追加
            SimpleDiagram sdiagram = new SimpleDiagram(store, diagram);
            sdiagram.addPresentation(ap2, null);
            SimpleMessage smsg = new SimpleMessage(store, umsg);

            // メッセージの送り先を設定
            smsg.setReceiver(null);
            messagePresentation.setTargetPresentation(ap2);
            ap2.setActivator(umsg);

            ap2.addIncomeMessage(messagePresentation);
            store.addEntity(ap2);

        }

        // Runs for every branch that reaches here and overrides any target end set earlier, such
        // as the fraction computed for a reused activation.
        updateTargetEnd();

        return ap2;
    }

    private void adjustNestedActivations(IUPresentation hiper, IActivationPresentation newAp) {
        // Anything that is not an activation is ignored.
        if (hiper instanceof IActivationPresentation) {
            IActivationPresentation sap = (IActivationPresentation) hiper;

            // An activation no longer chain-related to newAp is cut from each left neighbour and
            // shifted left by that neighbour's width; for example, minX 250 with a 10-wide
            // neighbour moves to 240.
            if (!isChainRelated(newAp, hiper)) {
                for (int i = 0; i < sap.getAllLeftActivation().size(); i++) {
                    IActivationPresentation lap =
                        (IActivationPresentation) sap.getAllLeftActivation().get(i);
                    lap.removeRightActivation(sap);
                    sap.removeLeftActivation(lap); // 左側の接合を解除
                    sap.setLocation(new Pnt2d(sap.getMinX() - lap.getWidth(), sap
                        .getLocation().y)); // 左側接合の活性表現を離す
                }
                return;
            }
            // 親メッセージから連なる活性のうち同じライフラインのものに接合する
            if (newAp.getFather() != null
                && newAp.getFather() instanceof IClassifierRolePresentation) {
                // Walks the chain from newAp upward and hangs sap to the right of the first chain
                // activation found on sap's own lifeline, taking the moved message's depth.
                List aps = collectActivationChain(newAp);
                Iterator it = aps.iterator();
                Map map = new HashMap();
                while (it.hasNext()) {
                    IActivationPresentation applicant = (IActivationPresentation) it.next();
                    if (map.get(applicant.getFather()) == null) {
                        map.put(applicant.getFather(), applicant.getFather());
                        if (applicant.getFather() == sap.getFather()) {
                            // 右隣にぶらさがる
                            sap.setLocation(new Pnt2d(applicant.getMinX()
                                + applicant.getWidth(), sap.getLocation().y));
                            sap
                                .setDepth(messagePresentation
                                    .getDepth());
                            applicant.addRightActivation(sap); // 右側の接合
                            sap.addLeftActivation(applicant); // 左側の接合
                        }
                    }
                }
            }
        }
    }

    /**
     * The list starts with newAp and climbs through each activator message's source while that
     * source is an activation, giving the nearest ancestors first.
     */
    private List collectActivationChain(IActivationPresentation newAp) {
        List aps = new ArrayList();
        aps.add(newAp);

        IActivationPresentation applicant = newAp;
        IMessagePresentation m = null;
        while ((m = applicant.getActivatorMp()) != null
            && m.getSourcePresentation() instanceof IActivationPresentation) {
            applicant = (IActivationPresentation) m.getSourcePresentation();
            if (!aps.contains(applicant)) {
                aps.add(applicant);
            }
        }
        return aps;
    }

    /**
     * Acts only when mappedAp hangs on a lifeline whose chain of related-activator lifelines
     * includes ap2's lifeline.
     */
    private void linkRelatedActivations(IActivationPresentation mappedAp, IActivationPresentation ap2) {
        if (!(mappedAp.getFather() instanceof IClassifierRolePresentation)) {
            return;
        }
        IClassifierRolePresentation crp =
            (IClassifierRolePresentation) mappedAp.getFather();
        if (crp.getChainCRpsOfRelatedActivator(new ArrayList()).contains(
            ap2.getFather())) {
            // The candidates are that lifeline's clients that are also chain targets of ap2; those
            // whose first incoming message is asynchronous are not linked.
            List relatedClients = new ArrayList();
            relatedClients.addAll(crp.getClients());
            relatedClients.retainAll(ap2.getChainTargetAps());
            Iterator it2 = relatedClients.iterator();
            while (it2.hasNext()) {
                Object ps = it2.next();
                if (ps instanceof IActivationPresentation) {
                    IActivationPresentation mappedclient = (IActivationPresentation) ps;
                    if (mappedclient.getAllIncomeMessages().isEmpty()
                        || !((IMessagePresentation) mappedclient
                            .getAllIncomeMessages().get(0)).getMessage().getAction().isAsynchronous()) {
                        mappedAp.addRightActivation(mappedclient);
                        mappedclient.addLeftActivation(mappedAp);
                    }
                }
            }
            // Called after linking, with a 10-unit horizontal vector applied to mappedAp's
            // right-linked activations.
            mappedAp.moveRightActivationPs(new Vec2d(10, 0), false);
        }
    }

    /**
     * フレームまたは相互作用の利用に対してゲートの活性表現の位置を決める。
     */
    public void layoutActivationAgainstFrame(IActivationPresentation ap,
            Pnt2d point1, Pnt2d point2, ILabelPresentation frameps,
            IActivationPresentation ap2) {
        // Left-edge case: the source is left of the frame and the message goes right, or the
        // source is left of the frame's right edge and the message goes left. The right-edge case
        // mirrors it, and anything else puts the gate at the drop point.
        if ((point1.x < point2.x && point1.x < frameps.getLocation().x)
            || (point1.x > point2.x && point1.x < frameps.getLocation().x
                + frameps.getWidth())) {
            
            // Source y outside the frame's vertical span: the gate and the source activation both
            // go to the drop y, and an interaction use is stretched to reach it; inside the span,
            // the gate keeps the source y.
            if (point1.y > frameps.getLocation().y + frameps.getHeight() || point1.y < frameps.getLocation().y) {
                ap2.setLocation(new Pnt2d(frameps.getLocation().x, point2.y));
                ap.setLocation(new Pnt2d(ap.getLocation().x, point2.y));
                
                adjustServerHeight(ap, point1, point2, frameps);
            } else {
                ap2.setLocation(new Pnt2d(frameps.getLocation().x, point1.y));
            }
        } else if ((point1.x > point2.x && point1.x > frameps.getLocation().x
            + frameps.getWidth())
            || (point1.x < point2.x && point1.x > frameps.getLocation().x)) {
            if (point1.y > frameps.getLocation().y + frameps.getHeight() || point1.y < frameps.getLocation().y) {
                ap2.setLocation(new Pnt2d(frameps.getLocation().x + frameps.getWidth(), point2.y));
                ap.setLocation(new Pnt2d(ap.getLocation().x, point2.y));
                
                adjustServerHeight(ap, point1, point2, frameps);
            } else {
                ap2.setLocation(new Pnt2d(frameps.getLocation().x + frameps.getWidth(), point1.y));
            }
        } else {
            ap2.setLocation(point2);
        }
    }

    /**
     * 相互作用の利用の高さと位置を新しい終端の位置に合わせて調整する。
     */
    public void adjustServerHeight(IActivationPresentation ap, Pnt2d point1,
            Pnt2d point2, ILabelPresentation frameps) {
        // Source above the use: the height is set so the bottom reaches point2.y, for example y
        // 100 with point2.y 300 gives height 200. Source below: the bottom is kept and the top
        // moves, so y 100, height 200 and point2.y 50 give y 50 and height 250.
        if (point1.y < frameps.getLocation().y) {
            if (ap.getFather() instanceof IInteractionUsePresentation) {
                IInteractionUsePresentation iups =
                    (IInteractionUsePresentation) ap.getServer(0);
                iups.setHeight(point2.y - iups.getLocation().y);
            }
        } else if (point1.y > frameps.getLocation().y + frameps.getHeight()) {
            if (ap.getFather() instanceof IInteractionUsePresentation) {
                IInteractionUsePresentation iups =
                    (IInteractionUsePresentation) ap.getServer(0);
                iups.setHeight(iups.getLocation().y + iups.getHeight()
                    - point2.y);
                iups.setLocation(new Pnt2d(iups.getLocation().x, point2.y));
            }
        }
    }

    /**
     * 始点と終点の活性表現の左右関係からメッセージの終端位置を設定する。
     */
    public void updateTargetEnd() {
        IActivationPresentation source =
            (IActivationPresentation) messagePresentation.getSourcePresentation();
        IActivationPresentation target =
            (IActivationPresentation) messagePresentation.getTargetPresentation();
        // Source strictly left of target gives (0.0, 0.0); equal or greater minX gives (1.0, 0.0).
        if (source.getMinX() < target.getMinX()) {
            messagePresentation.setTargetEnd(0.0, 0.0);
        } else {
            messagePresentation.setTargetEnd(1.0, 0.0);
        }
    }

    /**
     * 始点と同じライフライン上に自己メッセージの終端の活性表現を用意する。
     */
    public IActivationPresentation createNestedTargetActivation(UMessage umsg,
            IActivationPresentation ap, EntityStore store)
            throws IllegalModelTypeException {

        boolean reuse = false;

        IActivationPresentation ap2 = null;
        IClassifierRolePresentation crp = null;
        // An existing activation is reused only when it has no activator and is not the source
        // itself; any other hit builds a new activation.
        if (this.hitPresentation instanceof IActivationPresentation) {
            ap2 = (IActivationPresentation) this.hitPresentation;
            if (ap2.getActivator() != null || ap2 == ap) {
                reuse = false;
            } else {
                reuse = true;
            }
        }

        Pnt2d point1 = messagePresentation.getOuterPoints()[0];

        if (reuse == true) {
            // 既存の活性表現を終端にする

            ap.addRightActivation(ap2);
            ap2.addLeftActivation(ap);
            setSelfMessagePoints(ap2, point1);
            updateMessageEnds(ap);

            // メッセージの送り先を設定
            crp = (IClassifierRolePresentation) ap.getFather();
            SimpleMessage smsg = new SimpleMessage(store, umsg);
            smsg.setReceiver((UClassifierRole) crp.getModel());

            messagePresentation.setTargetPresentation(ap2);
            ap2.setActivator((UMessage) messagePresentation.getModel());
            ap2.addIncomeMessage(messagePresentation);

            // Shifts the activations right of the reused target by 10 after it has been attached.
            ap2.moveRightActivationPs(new Vec2d(10, 0));

            // Outgoing calls of the reused activation take the moved message as their parent,
            // matching the activator set just above.
            for (Iterator it = ap2.getAllOutMessages().iterator(); it.hasNext();) {
                IMessagePresentation omps = (IMessagePresentation) it.next();
                UMessage om = (UMessage) omps.getModel();
                SimpleMessage osmsg = new SimpleMessage(store, om);
                osmsg.setActivator(umsg);
            }
        } else {
            // 新しい活性表現を作成する
            ap2 = new ActivationPresentation();
            // Places the new bar at the source's right edge, one default self-message height below
            // the message.
            initActivationLayout(ap, ap2);

            crp = (IClassifierRolePresentation) ap.getFather();
            ap2.addServer(crp,0);
            ap.addRightActivation(ap2);
            ap2.addLeftActivation(ap);

            SimpleDiagram sdiagram = new SimpleDiagram(store, diagram);
            sdiagram.addPresentation(ap2, null);

            // Extends the source so it ends 10 below the new bar; for example, source y 100 height
            // 50 with ap2 ending at 200 gives a new height of 200 - 100 + 10 = 110.
            if (ap.getLocation().y + ap.getHeight() + 10 < ap2.getLocation().y
                + ap2.getHeight()) {
                ap.setHeight(ap2.getLocation().y + ap2.getHeight()
                    - ap.getLocation().y + 10);
            }
            setSelfMessagePoints(ap2, point1);
            updateMessageEnds(ap);

            // メッセージの送り先を設定
            SimpleMessage smsg = new SimpleMessage(store, umsg);
            smsg.setReceiver((UClassifierRole) crp.getModel());

            messagePresentation.setTargetPresentation(ap2);
            ap2.setActivator((UMessage) messagePresentation.getModel());
            ap2.addIncomeMessage(messagePresentation);
            store.addEntity(ap2);
        }

        return ap2;
    }

    /**
     * 自己メッセージの終端の活性表現の大きさと位置を設定する。
     */
    public void initActivationLayout(IActivationPresentation app,
        IActivationPresentation ap2) {
        // The new bar's top is derived from the message's first outer point, so this must run
        // before that point changes.
        Pnt2d point1 = messagePresentation.getOuterPoints()[0];
        ap2.setAutoResize(true);
        ap2.setWidth(10);
        ap2.setHeight(25);
        ap2
            .setLocation(new Pnt2d(app.getMaxX(), point1.y + MessagePresentation
            		.getSelfMessageDefaultHeight()));
        ap2.setDepth(app.getDepth());
        
    }

    /**
     * メッセージの始端と終端の位置を更新する。
     *
     * @param ap
     * _始点の活性表現
     */
    public void updateMessageEnds(IActivationPresentation ap) {
        // Example: first outer point y 130 on a source with minY 100 and height 60 gives 0.5 with
        // first argument 1.0; the target end is fixed at (1.0, 0.0).
        double spoint = 1.0;
        double ep = (messagePresentation.getOuterPoints()[0].y - ap
            .getMinY())
            / ap.getHeight();
        messagePresentation.setSourceEnd(spoint, ep);
        messagePresentation.setTargetEnd(1.0, 0.0);
    }

    /**
     * 自己メッセージの座標を設定する。
     *
     * @param ap2
     * _終端の活性表現
     * @param point1
     * _開始点
     */
    public void setSelfMessagePoints(IActivationPresentation ap2,
        Pnt2d point1) {

        // Builds a two-point loop: both points sit at the target's minX plus the default
        // self-message width, one at point1.y and one a default self-message height lower.
        Pnt2d[] points = new Pnt2d[2];
        points[0] = new Pnt2d();
        points[1] = new Pnt2d();
        points[0].x = ap2.getMinX() + MessagePresentation.getSelfMessageDefaultWidth();
        points[0].y = point1.y;
        points[1].x = points[0].x;
        points[1].y = points[0].y + MessagePresentation.getSelfMessageDefaultHeight();

        messagePresentation.setPoints(points);
    }

    /**
     * 指定したメッセージ表現に自己メッセージの座標を設定する。
     *
     * @param msg
     * _対象メッセージ表現
     * @param ap2
     * _基準の活性表現
     * @param point1
     * _開始点
     */
    public void setSelfMessagePointsOn(IMessagePresentation msg,IActivationPresentation ap2,
            Pnt2d point1) {

        // Same loop geometry as setSelfMessagePoints, applied to the given message instead of the
        // moved one.
        Pnt2d[] points = new Pnt2d[2];
        points[0] = new Pnt2d();
        points[1] = new Pnt2d();
        points[0].x = ap2.getMinX() + MessagePresentation.getSelfMessageDefaultWidth();
        points[0].y = point1.y;
        points[1].x = points[0].x;
        points[1].y = points[0].y + MessagePresentation.getSelfMessageDefaultHeight();

        msg.setPoints(points);
    }

    /**
     * モデルの先行メッセージと後続メッセージを設定する。
     *
     * @param umsg
     * _UMLメッセージ
     * @param ap
     * _メッセージ付随活性表現
     */
    public void setPredecessorSuccessor(UMessage umsg, IActivationPresentation ap,
            EntityStore store) {

        // The nearest outgoing messages above and below the moved message's first point become its
        // neighbours; a missing one is passed as null.
        double py1 = messagePresentation.getAllPoints()[0].y;
        IMessagePresentation predecessorPs = ap.getTopOutMessage(py1);
        IMessagePresentation successorPs = ap.getBottomOutMessage(py1);
        SimpleMessage smsg = new SimpleMessage(store, umsg);
        UMessage predecessorMsg = null;
        UMessage successorMsg = null;
        if (predecessorPs != null) {
            predecessorMsg = (UMessage) predecessorPs.getModel();
        }
        if (successorPs != null) {
            successorMsg = (UMessage) successorPs.getModel();
        }
        smsg.setPredecessorAndSuccessor(predecessorMsg, successorMsg);
    }

    /**
     * 活性表現の隣に入れ子の終端の活性表現を作成する。
     */
    public IActivationPresentation createNestedActivation(UMessage umsg,
            IActivationPresentation ap, EntityStore store)
            throws IllegalModelTypeException {

        // With isLeft false, the new bar is placed at ap's right edge and linked as its right
        // neighbour.
        boolean isLeft = false;
        ILabelPresentation crp = ap.getFather();
        Pnt2d point1 = messagePresentation.getOuterPoints()[0];

        IActivationPresentation ap2 = new ActivationPresentation();
        ap2.setAutoResize(true);
        ap2.setWidth(10);
        ap2.setHeight(25);
        if (isLeft) {
            ap2.setLocation(new Pnt2d(ap.getMinX() - ap2.getWidth(), point1.y));
        } else {
            ap2.setLocation(new Pnt2d(ap.getMaxX(), point1.y));
        }
        ap2.setDepth(messagePresentation.getDepth());
        ap2.addServer(crp,0);
        if (isLeft) {
            ap2.addRightActivation(ap);
            ap.addLeftActivation(ap2);
        } else {
            ap2.addLeftActivation(ap);
            ap.addRightActivation(ap2);
        }

        double ap2MaxY = ap2.getMaxY();
        // Extends ap so its bottom lies 10 below the new bar's; for example, ap.getMaxY() 150 and
        // ap2MaxY 200 give a height of 210 minus ap's minY.
        if (ap.getMaxY() + 10 < ap2MaxY) {
            ap.setHeight(ap2MaxY + 10 - ap.getMinY());
        }

        messagePresentation.setTargetEnd(1.0, 0.0);

        // ダイアグラムに追加
        SimpleDiagram sdiagram = new SimpleDiagram(store, diagram);
        sdiagram.addPresentation(ap2, null);

        // メッセージの送り先を設定
        SimpleMessage smsg = new SimpleMessage(store, umsg);
        // The receiver is the father lifeline's model, cast to UMessageEnd.
        smsg.setReceiver((UMessageEnd) crp.getModel());
        messagePresentation.setTargetPresentation(ap2);
        ap2.setActivator((UMessage) messagePresentation.getModel());
        ap2.addIncomeMessage(messagePresentation);

        store.addEntity(ap2);

        return ap2;
    }

    /**
     * 始点の活性表現と移動先の表現のライフラインの一致を判定する。
     *
     * @param sourceAp
     * @param hitTarget
     * @return true -同じライフライン
     */
    public boolean isSameFatherAs(IActivationPresentation sourceAp,
        IUPresentation hitTarget) {
        // An activation hit with a server compares its father with the source's father; any other
        // hit is compared directly. A null source or null hit gives false.
        boolean flag = false;
        ILabelPresentation sfather = null;
        if (sourceAp != null) {
            sfather = sourceAp.getFather();
        }
        if (hitTarget != null) {
            if (hitTarget instanceof IActivationPresentation
                && hitTarget.getServer(0) != null) {
                IActivationPresentation targetAp = (IActivationPresentation) hitTarget;
                if (targetAp.getFather().equals(sfather)) {
                    flag = true;
                }
            } else if (hitTarget.equals(sfather)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 移動先のライフラインが活性表現と連鎖関連にあるか判定する。
     */
    public boolean isChainRelated(IActivationPresentation ap, IUPresentation hitTarget) {
        // getClassifierRole yields null for hits that are neither lifelines nor lifeline
        // activations, and the result is then whether the chain list contains null.
        boolean flag = false;
        if (ap.getChainCRpsOfRelatedActivator(new ArrayList()).contains(
            getClassifierRole(hitTarget))) {
            flag = true;
        }

        return flag;
    }

    public void prepare() {
    }

    /**
     * 移動先の位置がライフラインの終端より下にならないかを判定する。
     *
     * @return boolean
     */
    public boolean isTerminationBlocked() {
        // Returns true only in the two termination checks on the source-side lifeline; every other
        // path returns false.
        boolean result = false;
        double py = 0.0;
        IUPresentation activation = null;
        IUPresentation hitTarget = null;
        
        // Moving the source end checks the drop y against the hit presentation and the existing
        // target. Moving the target end checks the message's current y against its source and the
        // hit.
        if (reverse) {
            py = point.y;
            activation = hitPresentation;
            hitTarget = messagePresentation.getTargetPresentation();
        } else {
            py = messagePresentation.getOuterPoints()[0].y;
            activation = messagePresentation.getSourcePresentation();
            hitTarget = hitPresentation;
        }
        IActivationPresentation tap = null;

        // Ends hanging on a frame or interaction use have no lifeline termination to respect.
        if (activation != null
            && (activation.getServer(0) instanceof IFramePresentation || activation
                .getServer(0) instanceof IInteractionUsePresentation)) {
            return result;
        } else if (hitTarget != null
            && (hitTarget.getServer(0) instanceof IFramePresentation || hitTarget
            .getServer(0) instanceof IInteractionUsePresentation)) {
            return result;
        }
        
        IClassifierRolePresentation sCrp = getClassifierRole(activation);
        IClassifierRolePresentation tCrp = getClassifierRole(hitTarget);
        if (sCrp != null && sCrp.hasTermination()) {
            ITerminationPresentation tep = sCrp.getTermination();
            IActivationPresentation apOfTe = tep.getRelatedAp();
            
            // Blocks when the activation tied to the termination ends above py, or when the
            // termination itself starts at or above py.
            if (apOfTe != null && apOfTe.getMaxY() < py) {
                return true;
            }
            if (tep.getMinY() <= py) {
                return true;
            }
            if (apOfTe != null && isSameFatherAs(apOfTe, hitTarget)) {
                return result;
            }
        }
        
        if (tCrp != null && tCrp.hasTermination()) {
            tap = tCrp.getTermination().getRelatedAp();
            if (tap != null && tap.getMinY() < py) {
                return result;
            }
        }
        return result;
    }

    /**
     * hitTarget自身がCRPなら返し、活性表現ならそのFatherのCRPを返す。
     * @param hitTarget
     * @return ライフラインの表現、該当しない場合はnull
     */
    public IClassifierRolePresentation getClassifierRole(IUPresentation hitTarget) {
        // Returns null for a null argument, for other presentation types and for activations not
        // hanging on a lifeline.
        IClassifierRolePresentation cRp = null;

        if (hitTarget instanceof IClassifierRolePresentation) {
            cRp = (IClassifierRolePresentation) hitTarget;
        } else if (hitTarget instanceof IActivationPresentation
            && ((IActivationPresentation) hitTarget).getFather() instanceof IClassifierRolePresentation) {
            cRp = (IClassifierRolePresentation) ((IActivationPresentation) hitTarget)
                .getFather();
        }

        return cRp;
    }

    /**
     * 新しく追加された活性表現に合わせて周りの活性表現を調整する。
     */
    public void adjustActivationsFor(UDiagram diagram, IActivationPresentation activation) {
        // Create/destroy spacing is fixed for the activation's lifeline first, then normal
        // messages on every lifeline are moved between create and destroy.
        adjustCreateDestroyActivations(activation);
        moveNormalMessagesBelowCreate(diagram);
    }

    /**
     * ライフラインのCreate活性とDestroy活性の位置関係を調整する。
     */
    public void adjustCreateDestroyActivations(IActivationPresentation activation) {
        // Example: create activation y 100 height 40 ends at 140, so an activation starting at 120
        // moves down 20. An activation spanning 150–210 pushes a destroy activation at 200 down
        // 10. Neither rule applies when that activation is the moved message's target.
        double py1 = activation.getLocation().y;
        IActivationPresentation cActivation =
            ((IClassifierRolePresentation) activation.getFather()).getCreateActivation();
        if (cActivation != null) {
            double cHeight = cActivation.getLocation().y + cActivation.getHeight();
            if (py1 < cHeight && cActivation != messagePresentation.getTargetPresentation()) {
                moveActivationWithSource(activation, new Vec2d(0, cHeight - py1));
            }
        }

        IActivationPresentation dActivation =
            ((IClassifierRolePresentation) activation.getFather()).getDestroyActivation();
        if (dActivation != null) {
            double dHeight = dActivation.getLocation().y;
            double py2 = py1 + activation.getHeight();
            if (py2 > dHeight && dActivation != messagePresentation.getTargetPresentation()) {
                moveActivationWithSource(dActivation, new Vec2d(0, py2 - dHeight));
            }
        }
    }

    /**
     * When the activator's source is not a normal activation, that parent is moved instead;
     * otherwise the activation moves together with its chain source activations.
     */
    public void moveActivationWithSource(IActivationPresentation activation, Vec2d vector) {
        if (activation.getActivatorMp() != null) {
            IActivationPresentation parentAp =
            	(ActivationPresentation) activation.getActivatorMp().getSourcePresentation();
            if (parentAp != null && !parentAp.isNormalActivationPresentation()) {
                parentAp.move(vector);
            } else {
                activation.moveAll(vector, activation.getChainSourceAps());
            }
        } else {
            activation.moveAll(vector, activation.getChainSourceAps());
        }
    }

    /**
     * 各ライフラインの通常メッセージをCreate活性の下、Destroy活性の上へ移動する。
     */
    public void moveNormalMessagesBelowCreate(UDiagram diagram) {
        // Anything other than a sequence diagram is ignored; each lifeline then rearranges its own
        // messages.
        if (!(diagram instanceof USequenceDiagram)) {
            return;
        }

        for (Iterator i = ((USequenceDiagram) diagram).getPresentations().iterator(); i.hasNext();) {
            Object ps = i.next();
            if (ps instanceof IClassifierRolePresentation) {
                ((IClassifierRolePresentation) ps).moveNormalMsgBlowCreateAboveDestroy();
            }
        }
    }

    /**
     * The setters store their values without checks; execute validates the message, point and
     * diagram type before using them.
     */
    public void setDiagram(UDiagram _diagram) {
        diagram = _diagram;
    }

    public void setPoint(Pnt2d _point) {
        point = _point;
    }
    
    public void setFragment(ICombinedFragmentPresentation _fragment) {
        fragment = _fragment;
    }

    public void setMessagePresentation(IMessagePresentation _messagePresentation) {
        messagePresentation = _messagePresentation;
    }

    public void setReverse(boolean _reverse) {
        reverse = _reverse;
    }

    public void setHitPresentation(IUPresentation _hitPresentation) {
        hitPresentation = _hitPresentation;
    }

    /**
     * The message whose end is being moved; almost every method reads it and rewires it.
     */
    public IMessagePresentation messagePresentation = null;
    
    /**
     * The presentation under the drop point; null means empty space, and it decides both the new
     * end and the model sender or receiver.
     */
    public IUPresentation hitPresentation = null;

    /**
     * Smallest first-point y among all messages entering or leaving the current source activation;
     * with no messages it stays at Double.MAX_VALUE.
     */
    private double earliestPointY() {
        double earliestY = Double.MAX_VALUE;
        List mps = new ArrayList();
        mps.addAll(((IActivationPresentation) messagePresentation.getSourcePresentation())
            .getAllIncomeMessages());
        mps.addAll(((IActivationPresentation) messagePresentation.getSourcePresentation())
            .getAllOutMessages());
        for (Iterator it = mps.iterator(); it.hasNext();) {
            IMessagePresentation ps = (IMessagePresentation) it.next();
            earliestY = Math.min(earliestY, ps.getAllPoints()[0].y);
        }
        return earliestY;
    }

    /**
     * Example: a lifeline whose create message lies at y 200 and a source whose earliest message
     * lies at y 150 means the drop would sit above the creation, so the method returns true.
     */
    private boolean isBeforeCreation(IUPresentation target) {

        if (target instanceof IClassifierRolePresentation) {
            IClassifierRolePresentation crp = (IClassifierRolePresentation) target;
            if (crp != null && crp.getCreateActivation() != null
                && crp.getCreateActivation().getActivatorMp() != null) {
                double messageY = crp.getCreateActivation().getActivatorMp().getAllPoints()[0].y;
                double targetY = earliestPointY();
                if (targetY < messageY) {
                    return true;
                }
            }
        } else if (target instanceof IActivationPresentation) {
            IActivationPresentation ap = (IActivationPresentation) target;
            if (ap != null && ap.getFather() != null && ap.getActivatorMp() != null
                && ap.isTargetApOfCreateMsg()) {
                double messageY = ap.getActivatorMp().getAllPoints()[0].y;
                double targetY = earliestPointY();
                if (targetY < messageY) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True moves the message's source end; false moves its target end.
     */
    public boolean reverse = false;
    /**
     * Drop position of the moved end; execute returns early when it is null.
     */
    public Pnt2d point;
    public UDiagram diagram;
    public ICombinedFragmentPresentation fragment = null;
}
