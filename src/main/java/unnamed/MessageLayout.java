/*
 * Computes two Y limits for moving one message presentation in a sequence diagram, exposed through
 * getMaxOffset and getMinOffset. The constructor first expands the given message list with each
 * non-return message's outgoing and branch messages, then runs both computations over the original
 * list. Each computation threads a running value through adjustForPresentation for every message:
 * return messages are bounded by their source activation, and other messages by the create-role,
 * self-call, destroy-role and destroy-activation rules in that order. The floor starts at
 * -Double.MAX_VALUE and the ceiling at Double.MAX_VALUE; both are then shifted by the message's
 * base Y and limited by enclosing roles, frames or interaction uses. The fatherAware flag changes
 * how non-role fathers count, and both results are fixed at construction.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.ActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * メッセージプレゼンテーションの最大と最小のオフセットを計算する.
 */
public class MessageLayout {

    /** An maxOffset to use */
    private double maxOffset;

    /** An minOffset to use */
    private double minOffset;

    /** メッセージプレゼンテーション */
    private IMessagePresentation message;

    /** 親あるかはどうかのフラグ */
    private boolean fatherAware = true;

    /**
     * @return maxOffset
     */
    public double getMaxOffset() {
        // Only the constructors assign this value, so a message moved afterwards needs a new
        // MessageLayout to get a current floor.
        return maxOffset;
    }

    /**
     * @return minOffset
     */
    public double getMinOffset() {
        // Like the floor, this is set only by the constructor: the base Y plus the lowered
        // ceiling, possibly capped further by an enclosing frame's bottom.
        return minOffset;
    }

    /**
     * コンストラクタです.
     *
     * @param message メッセージプレゼンテーション
     * @param messagesInDiagram
     */
    public MessageLayout(IMessagePresentation message,
                         List messagesInDiagram) {
        // The message must be stored before the two compute calls, which read it through
        // getMessageBaseY, getBranchOffset and its source and target activations.
        this.message = message;

        // The expanded array is what the activation and role queries receive, while the loops in
        // both compute methods still walk only the raw list.
        IMessagePresentation[] allMessages =
            collectMessages(messagesInDiagram);
        // The floor is computed before the ceiling, but they share nothing except allMessages,
        // which neither changes, and each message gets its own fresh Vec2d.
        maxOffset = computeMaxOffset(messagesInDiagram, allMessages);
        minOffset = computeMinOffset(messagesInDiagram, allMessages);
    }

    /**
     * コンストラクタです.
     *
     * @param message メッセージプレゼンテーション
     * @param messagesInDiagram
     * @param value 親あるかはどうかのフラグ
     */
    public MessageLayout(IMessagePresentation message,
                         List messagesInDiagram, boolean value) {
        // The flag is set before anything is computed, because getFatherBoundaryY,
        // computeMaxOffset and computeMinOffset all read it; the other constructor leaves it at
        // true.
        fatherAware = value;
        this.message = message;

        IMessagePresentation[] allMessages =
            collectMessages(messagesInDiagram);
        maxOffset = computeMaxOffset(messagesInDiagram, allMessages);
        minOffset = computeMinOffset(messagesInDiagram, allMessages);
    }

    /**
     * メッセージプレゼンテーションを回収した。
    * @param messagesInDiagram メッセージプレゼンテーションのリスト
    * @return メッセージプレゼンテーションの配列
     */
    private IMessagePresentation[] collectMessages(List messagesInDiagram) {
        // Order is first-seen, and the contains checks keep each message only once even when it is
        // reached from several listed messages.
        List result = new ArrayList();
        for (Iterator i = messagesInDiagram.iterator(); i.hasNext();) {
            IMessagePresentation concreteMessage = (IMessagePresentation) i.next();
            if (!result.contains(concreteMessage)) {
                result.add(concreteMessage);
            }
            // Return messages are kept themselves but not expanded, so their target is never cast
            // to an activation or asked for outgoing or branch messages.
            if (concreteMessage.isReturnMsgPresentation()) {
                continue;
            }
            // Each non-return message's target must be an IActivationPresentation or the cast
            // throws ClassCastException; that activation's outgoing messages join the set.
            IActivationPresentation ap =
                (IActivationPresentation) concreteMessage.getTargetPresentation();
            List outGoing = ap.getAllOutMessages();
            for (Iterator it = outGoing.iterator(); it.hasNext();) {
                Object temp = it.next();
                if (result.contains(temp)) {
                    continue;
                }
                result.add(temp);
            }
            // Branch messages are added too, but only one level deep: outgoing and branch messages
            // found here are not expanded in turn.
            List branches = concreteMessage.getAllBrachMessage();
            for (Iterator it = branches.iterator(); it.hasNext();) {
                Object temp = it.next();
                if (result.contains(temp)) {
                    continue;
                }
                result.add(temp);
            }
        }
        // toArray with a MessagePresentation[] seed makes the runtime array of that class, so
        // every collected element must be a MessagePresentation, not merely implement the
        // interface, or an ArrayStoreException is thrown.
        return (IMessagePresentation[]) result.toArray(new MessagePresentation[0]);
    }

    private double computeMaxOffset(List messagesInDiagram,
                                    IMessagePresentation[] allMessages) {
        // -Double.MAX_VALUE means no floor yet. The running value is handed to each message's
        // adjustment, so the floor accumulates over the list; with an empty list it stays there,
        // the base Y plus it remains hugely negative, and the final Math.max falls to k.
        double maxYOffset = -Double.MAX_VALUE;
        for (Iterator i = messagesInDiagram.iterator(); i.hasNext();) {
            IMessagePresentation temp = (IMessagePresentation) i.next();
            if (temp.isReturnMsgPresentation()) {
                IActivationPresentation sourceAp =
                    (IActivationPresentation) temp.getSourcePresentation();
                // A return whose source activation's activator message is in the expanded set is
                // skipped, so only returns from activations started outside that set limit the
                // floor.
                if (Arrays.asList(allMessages).contains(sourceAp.getActivatorMp())) {
                    continue;
                }
            }
            // A fresh Vec2d carries the current floor in; only its y is read back.
            Vec2d offsetVec = adjustForPresentation(temp, allMessages, new Vec2d(0, maxYOffset));
            maxYOffset = offsetVec.y;
        }
        ActivationPresentation source =
            (ActivationPresentation) message.getSourcePresentation();
        ActivationPresentation target =
            (ActivationPresentation) message.getTargetPresentation();
        // k is the floor from the enclosing fathers; left at -Double.MAX_VALUE it never wins the
        // final Math.max.
        double k = -Double.MAX_VALUE;
        // Without any create message in the list, the fathers of both ends decide. With one, only
        // a create message itself, when fatherAware, gets a father floor, and any other message
        // keeps k at -Double.MAX_VALUE.
        if (!hasCreateMessage(messagesInDiagram)) {
            k = getFatherBoundaryY(source, target);
        } else {
            if (message.isCreateMsgPresentation() && fatherAware) {
                // A source father that is missing or is not a role qualifies. A non-null father
                // gives its top edge as the floor; otherwise a role father of the target gives a
                // fixed 30 plus half its height, e.g. height 40 gives 50.
                if (source != null
                    && !(source.getFather() instanceof IClassifierRolePresentation)) {
                    ILabelPresentation father = source.getFather();
                    if (father != null) {
                        k = father.getMinY();
                    } else if (target.getFather() instanceof IClassifierRolePresentation) {
                        IClassifierRolePresentation fatherRole = (IClassifierRolePresentation) target
                            .getFather();
                        k = 30 + fatherRole.getHeight() / 2.0;
                    }
                }
            }
        }
        // -Double.MAX_VALUE here means no branch lies above the message.
        double suggestedBranchOffset = getBranchOffset(message);
        // Example: base Y 200, floor offset -50 and k 120 give max(150, 120) = 150.
        double maxOffset = Math.max(getMessageBaseY() + maxYOffset, k);
        // With a branch above, the floor moves down by the gap to it: continuing the example, a
        // branch at Y 170 adds 200 - 170 = 30, giving 180.
        if (suggestedBranchOffset != -Double.MAX_VALUE) {
            double baseY = getMessageBaseY();
            maxOffset = maxOffset + baseY - suggestedBranchOffset;
        }
        return maxOffset;
    }

    /**
     * @param messagesInDiagram
     * @return CreateMessageを持つかはどうか
     */
    private boolean hasCreateMessage(List messagesInDiagram) {
        // Stops at the first create message; an empty list gives false, so computeMaxOffset then
        // uses the fathers of both ends.
        for (Iterator i = messagesInDiagram.iterator(); i.hasNext();) {
            IMessagePresentation temp = (IMessagePresentation) i.next();
            if (temp.isCreateMsgPresentation()) {
                return true;
            }
        }
        return false;
    }

    /**
     * メッセージのYの所が計算した。
     *
     * @return メッセージのYの所
     */
    public double getMessageBaseY() {
        // The anchor point depends on the point count: two or four points use the first point's y,
        // three or five use the second, and any other count leaves 0. getPresentationBaseY applies
        // the same rule to other messages.
        double baseY = 0;
        // 点の数によって、レイアウトする
        Pnt2d[] points = message.getAllPoints();
        if (points.length == 2) { //Simple Message
            baseY = message.getAllPoints()[0].y;
        } else if (points.length == 4) { //Self Message
            baseY = message.getAllPoints()[0].y;
        } else if (points.length == 3) { //Successive Message
            baseY = message.getAllPoints()[1].y;
        } else if (points.length == 5) { //Successive Self Message
            baseY = message.getAllPoints()[1].y;
        }
        return baseY;
    }

    /**
     * @param source source
     * @param target target
     * @return y
     */
    private double getFatherBoundaryY(ActivationPresentation source,
                                      ActivationPresentation target) {
        // Both source and target must be non-null, because their getFather is called unguarded.
        ILabelPresentation fatherSource = null;
        if (source.getFather() != null) {
            fatherSource = source.getFather();
        }
        ILabelPresentation fatherTarget = null;
        if (target.getFather() != null) {
            fatherTarget = target.getFather();
        }
        // A role father contributes its bottom (getMaxY) and any other father its top (getMinY),
        // and the larger value wins; e.g. a role ending at 80 and a frame starting at 120 give 120
        // when fatherAware.
        if (fatherSource != null && fatherTarget != null) {
            if (fatherSource instanceof IClassifierRolePresentation
                && fatherTarget instanceof IClassifierRolePresentation) {
                return Math.max(fatherSource.getMaxY(), fatherTarget.getMaxY());
            } else {
                if (fatherAware) {
                    if (fatherSource instanceof IClassifierRolePresentation) {
                        return Math.max(fatherSource.getMaxY(), fatherTarget.getMinY());
                    } else if (fatherTarget instanceof IClassifierRolePresentation) {
                        return Math.max(fatherSource.getMinY(), fatherTarget.getMaxY());
                    } else {
                        return Math.max(fatherSource.getMinY(), fatherTarget.getMinY());
                    }
                } else {
                    // With fatherAware off, a non-role father contributes nothing and only a role
                    // father's bottom is used, checking the source first.
                    if (fatherSource != null && fatherSource instanceof IClassifierRolePresentation) {
                        return fatherSource.getMaxY();
                    } else {
                        if (fatherTarget != null && fatherTarget instanceof IClassifierRolePresentation) {
                            return fatherTarget.getMaxY();
                        } else {
                            // Two non-role fathers with the flag off give 0, so no bound from
                            // the fathers applies.
                            return 0;
                        }
                    }
                }
            }
        } else {
            // With only one father, its value is used alone by the same role-or-other rule
            // regardless of fatherAware; with no father the result is 0.
            if (fatherSource != null) {
                if (fatherSource instanceof IClassifierRolePresentation) {
                    return fatherSource.getMaxY();
                } else {
                    return fatherSource.getMinY();
                }
            } else {
                if (fatherTarget != null) {
                    if (fatherTarget instanceof IClassifierRolePresentation) {
                        return fatherTarget.getMaxY();
                    } else {
                        return fatherTarget.getMinY();
                    }
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * @param theMessage
     * @return double
     */
    private double getBranchOffset(IMessagePresentation theMessage) {
        // -Double.MAX_VALUE means no suggestion; branch messages and messages that cannot parent
        // branches always return it.
        double suggestedOffset = -Double.MAX_VALUE;
        if (!theMessage.isBranchMessage()) {
            if (theMessage.canBeParentMessageOfBranch()) {
                List branches =
                    theMessage.getAllBrachMessage();
                // Every branch above the message's base Y overwrites the result, so the last such
                // branch in list order wins, not the highest one; e.g. base 200 with branches at
                // 150 then 180 gives 180.
                for (int i = 0; i < branches.size(); i++) {
                    IMessagePresentation branch = (IMessagePresentation) branches.get(i);
                    double branchY = this.getPresentationBaseY(branch);
                    if (branchY < getMessageBaseY()) {
                        suggestedOffset = branchY;
                    }
                }
            }
        }
        return suggestedOffset;
    }

    private double computeMinOffset(List messagesInDiagram,
                                    IMessagePresentation[] allMessages) {
        // Double.MAX_VALUE means no ceiling yet. As for the floor, the running value is threaded
        // through each message's adjustment, and returns started inside the expanded set are
        // skipped.
        double minYOffset = Double.MAX_VALUE;
        for (Iterator i = messagesInDiagram.iterator(); i.hasNext();) {
            IMessagePresentation temp = (IMessagePresentation) i.next();
            if (temp.isReturnMsgPresentation()) {
                IActivationPresentation sourceAp =
                    (IActivationPresentation) temp.getSourcePresentation();
                if (Arrays.asList(allMessages).contains(sourceAp.getActivatorMp())) {
                    continue;
                }
            }
            Vec2d offsetVec = adjustForPresentation(temp, allMessages, new Vec2d(0, minYOffset));
            minYOffset = offsetVec.y;
        }
        ActivationPresentation source =
            (ActivationPresentation) message.getSourcePresentation();
        ActivationPresentation target =
            (ActivationPresentation) message.getTargetPresentation();

        // Limits the result by the bottom of an enclosing frame or interaction use.
        if (fatherAware
            &&
            (
                (source.getFather() != null
                    && !(source.getFather() instanceof IClassifierRolePresentation))
                    ||
                    (target.getFather() != null
                        && !(target.getFather() instanceof IClassifierRolePresentation)
                    )
            )) {
            // Reached only when fatherAware is set and at least one end has a non-role father; the
            // frame bottom then caps the ceiling, e.g. a ceiling of 500 and a frame ending at 420
            // give 420.
            double frameMaxY = getFrameBottomY(source, target);
            return Math.min(getMessageBaseY() + minYOffset, frameMaxY);
        } else {
            // Otherwise only the activation rules bound the ceiling; with an empty list it stays
            // near Double.MAX_VALUE.
            return getMessageBaseY() + minYOffset;
        }
    }

    /**
     * @param source
     * @param target
     * @return double
     */
    private double getFrameBottomY(ActivationPresentation source,
                                   ActivationPresentation target) {
        // 0 marks that no bottom has been found yet; a container's bottom is its top Y plus its
        // height.
        double frameMaxY = 0.0D;

        if (source.getFather() != null) {
            if (source.getFather() instanceof IFramePresentation
                ||
                source.getFather() instanceof IInteractionUsePresentation) {
                ILabelPresentation temp =
                    source.getFather();

                frameMaxY = temp.getLocation().y + temp.getHeight();
            }
        }

        if (target.getFather() != null) {
            if (target.getFather() instanceof IFramePresentation
                ||
                target.getFather() instanceof IInteractionUsePresentation) {
                ILabelPresentation temp =
                    target.getFather();

                // When both ends sit in such containers, the nearer bottom wins through Math.min;
                // a non-positive source bottom counts as none, so the target's bottom is taken as
                // is. Example: bottoms 400 and 350 give 350.
                if (frameMaxY > 0) {
                    frameMaxY = Math.min(
                                        temp.getLocation().y + temp.getHeight(), frameMaxY);
                } else {
                    frameMaxY = temp.getLocation().y + temp.getHeight();
                }
            }

        }
        return frameMaxY;
    }

    private double getPresentationBaseY(IMessagePresentation mp) {
        // Same anchor rule as getMessageBaseY, applied to any message; getBranchOffset uses it to
        // place branches.
        double baseY = 0;
        // 点の数によって、レイアウトする
        Pnt2d[] points = mp.getAllPoints();
        if (points.length == 2) { //Simple Message
            baseY = mp.getAllPoints()[0].y;
        } else if (points.length == 4) { //Self Message
            baseY = mp.getAllPoints()[0].y;
        } else if (points.length == 3) { //Successive Message
            baseY = mp.getAllPoints()[1].y;
        } else if (points.length == 5) { //Successive Self Message
            baseY = mp.getAllPoints()[1].y;
        }
        return baseY;
    }

    /**
     * 指定されたメッセージに応じてオフセットを調整する。
     * リターンメッセージの場合はソースのActivationのサイズで制限し、
     * それ以外は create と destroy の条件で順に調整する。
     *
     * @param theMessage theMessage
     * @param allMessages allMessages
     * @param elem elem
     * @return Vec2d ベクター
     */
    private Vec2d adjustForPresentation(IMessagePresentation theMessage,
                                        IMessagePresentation[] allMessages,
                                        Vec2d elem) {

        // A return message's activation bounds the value from both sides: y is first capped by
        // getMinLimitMaxY minus the current bottom, then raised to getResizeMaxY minus that
        // bottom, so the raise wins if the two conflict.
        if (theMessage.isReturnMsgPresentation()) {
            IActivationPresentation sourceAp =
                (IActivationPresentation) theMessage.getSourcePresentation();
            elem.y = Math.min(elem.y, sourceAp.getMinLimitMaxY(allMessages)
                                       - sourceAp.getMaxY());
            elem.y = Math.max(elem.y, sourceAp.getResizeMaxY(allMessages)
                                       - sourceAp.getMaxY());
        } else {
            // Non-return messages pass through four adjustments in a fixed order, each taking the
            // previous result, so reordering changes whether a later min or max prevails.
            elem = adjustForFatherRoles(theMessage, allMessages, elem);
            elem = adjustForSelfCalls(theMessage, allMessages, elem);
            elem = adjustForDestroyRoles(theMessage, allMessages, elem);
            elem = adjustForDestroyActivations(theMessage, allMessages,
                                               elem);
        }
        return elem;
    }

    /**
     * create message の高さを考慮する。
     *
     * @param theMessage メッセージ
     * @param allMessages すべてのメッセージ
     * @param elem ベクター
     * @return ベクター
     */
    private Vec2d adjustForFatherRoles(
                                       IMessagePresentation theMessage, IMessagePresentation[] allMessages, Vec2d elem) {

        // Works on the target activations of the message's chain and of its branches; activations
        // without a role father are skipped.
        List sourceAps = collectChainTargetAps(theMessage);
        for (Iterator i = sourceAps.iterator(); i.hasNext();) {
            IActivationPresentation temp =
                (IActivationPresentation) i.next();
            if (temp.getFather() == null
                || !(temp.getFather()
                    instanceof IClassifierRolePresentation)) {
                continue;
            }
            IClassifierRolePresentation father = (IClassifierRolePresentation) temp
                .getFather();
            // A create target must stay above the role's first non-create activation. The offset
            // is lowered so that bottom plus offset does not pass that activation's top, e.g.
            // bottom 120, offset 100 and top 200 give 80. The limit is skipped when that
            // activation is in the chain list.
            if (temp.isTargetApOfCreateMsg()) {
                IActivationPresentation nonCreate =
                    father.getTopestNonCreateActivation(allMessages);
                if (nonCreate != null) {
                    if (!sourceAps.contains(nonCreate)) {
                        if (temp.getMaxY() + elem.y > nonCreate.getMinY()) {
                            elem.y = nonCreate.getMinY() - temp.getMaxY();
                        }
                    }
                }
            } else {
                // Otherwise the role's topmost activation decides, and without one there is
                // nothing to check.
                IActivationPresentation topMost = father.getTopestActivation(allMessages);
                if (topMost == null) {
                    continue;
                }
                // If the topmost activation is a create target outside the chain, this activation,
                // or whichever branch target starts higher, must start below its bottom, so the
                // offset is raised to that bottom minus the start.
                if (topMost.isTargetApOfCreateMsg()) {
                    if (sourceAps.contains(topMost)
                        || temp.getMostLeftActivation().equals(topMost)) {
                        continue;
                    }
                    double thisActivationMinY = temp.getMinY();
                    if (theMessage.hasBranchMessage()) {
                        List branches = theMessage.getAllBrachMessage();
                        for (Iterator it = branches.iterator(); it.hasNext();) {
                            IMessagePresentation branch = (IMessagePresentation) it.next();
                            IActivationPresentation ap =
                                (IActivationPresentation) branch.getTargetPresentation();
                            thisActivationMinY = Math.min(thisActivationMinY, ap.getMinY());
                        }
                    }
                    elem.y = Math.max(elem.y, topMost.getMaxY() - thisActivationMinY);
                } else {
                    // With no create above, the activation is kept below the role's bottom: e.g.
                    // role bottom 80, activation top 100 and offset -40 give 60 < 80, so the
                    // offset becomes -20.
                    if (temp.getMinY() + elem.y < father.getMaxY()) {
                        elem.y = father.getMaxY() - temp.getMinY();
                    }
                }
            }
        }
        return elem;
    }

    /**
     * @param theMessage
     * @param allMessages
     * @param elem
     * @return Vec2d
     */
    private Vec2d adjustForSelfCalls(IMessagePresentation theMessage,
                                     IMessagePresentation[] allMessages, Vec2d elem) {
        // Uses the chain source activations with addFirst false, unlike
        // adjustForDestroyActivations.
        List sourceAps = collectChainSourceAps(theMessage, false);

        final IActivationPresentation targetAp =
            (IActivationPresentation) theMessage.getTargetPresentation();

        for (Iterator i = sourceAps.iterator(); i.hasNext();) {
            IActivationPresentation startingAp =
                (IActivationPresentation) i.next();
            // instanceof also rejects a null father, so the role's bottom is what cursorStart
            // takes below.
            if (!(startingAp.getFather() instanceof IClassifierRolePresentation)) {
                continue;
            }

            IClassifierRolePresentation father = (IClassifierRolePresentation) startingAp
                .getFather();
            double cursorStart = 60;
            if (father != null) {
                cursorStart = father.getMaxY();
            }
            // When the starting activation or its leftmost one was created by a message, the
            // offset is capped so the target plus 20 per call node stays above the role's first
            // non-create activation; e.g. top 300, target bottom 200 and two call nodes give at
            // most 60.
            if (startingAp.isTargetApOfCreateMsg()
                || startingAp.getMostLeftActivation().isTargetApOfCreateMsg()) {
                // create メッセージのターゲットとなるActivationの場合
                IActivationPresentation topMost = father.getTopestNonCreateActivation(allMessages);
                if (topMost != null) {
                    double callNodeSize = targetAp.getNumberOfCallNode(startingAp) * 20.0;
                    elem.y =
                        Math.min(elem.y, topMost.getMinY()
                                 - targetAp.getMaxY() - callNodeSize);
                }

                // Self calls are counted from whichever activation is the create target.
                int callCount = 0;
                if (startingAp.isTargetApOfCreateMsg()) {
                    callCount = targetAp.getNumberOfSelfCall(startingAp);
                } else {
                    callCount = targetAp.getNumberOfSelfCall(startingAp.getMostLeftActivation());
                }
                // The floor is applied only when no other create message targets the same role. It
                // keeps the target below the role's bottom, plus room for each counted self call
                // and, if the target itself is created, half its role's height.
                if (noConflictingCreate(startingAp, allMessages)) {
                    double init = callCount * MessagePresentation.getSelfMessageDefaultHeight();
                    if (targetAp.isTargetApOfCreateMsg()) {
                        init += targetAp.getFather().getHeight() / 2.0;
                    }
                    elem.y =
                        Math.max(elem.y, cursorStart - targetAp.getMinY() + init);
                }

            } else {
                // それ以外のActivationの場合

                IActivationPresentation topMost = null;
                if (father != null) {
                    topMost = father.getTopestActivation(allMessages);
                }
                int callCount = targetAp.getNumberOfSelfCall(startingAp);
                // Below a created topmost activation, the floor is that activation's bottom. It is
                // measured against the source's top when needMoveSourceAp holds, and otherwise
                // against the target's top plus room for self calls.
                if (topMost != null && topMost.isTargetApOfCreateMsg()) {
                    if (theMessage.needMoveSourceAp(Arrays.asList(allMessages))) {
                        elem.y =
                            Math.max(elem.y, topMost.getMaxY() - startingAp.getMinY());
                    } else {
                        double init = callCount * MessagePresentation.getSelfMessageDefaultHeight();
                        if (targetAp.isTargetApOfCreateMsg()) {
                            init += targetAp.getFather().getHeight() / 2.0;
                        }
                        elem.y =
                            Math.max(elem.y, topMost.getMaxY() - targetAp.getMinY()
                                             + init);
                    }
                } else {
                    // With no create above and no competing create, a created target gets the
                    // larger of the source role's bottom minus the target role's middle and 30
                    // minus the target role's top. Any other target is kept below the role's
                    // bottom plus one default self-message height per self call; with no self
                    // calls, role bottom 80 and target top 100 give a floor of -20.
                    boolean canGoHigher = noConflictingCreate(startingAp, allMessages);
                    if (canGoHigher) {
                        double init = cursorStart;
                        if (targetAp.isTargetApOfCreateMsg()) {
                            double val = (targetAp.getFather().getMinY()
                                          + targetAp.getFather().getHeight() / 2.0);
                            init = Math.max(init - val, 30 - targetAp.getFather().getMinY());
                            elem.y = Math.max(elem.y, init);
                        } else {
                            elem.y =
                                Math.max(elem.y, cursorStart - targetAp.getMinY()
                                                 + (MessagePresentation
                                                                        .getSelfMessageDefaultHeight() * callCount));
                        }
                    }
                }

            }
        }
        return elem;

    }

    /**
     * 他のActivationからのCreateMessageが同じ親を対象としていなければ
     * true そうじゃなければ、false 戻される。
     *
     * @param theAp ActivationPresentation
     * @param allMessages IMessagePresentation
     * @return boolean
     */
    private boolean noConflictingCreate(IActivationPresentation theAp,
                                        IMessagePresentation[] allMessages) {
        // Messages sent by theAp itself are ignored. Any other create message whose target has the
        // very same father object (==, not equals) makes the answer false, and an empty array
        // gives true.
        for (int i = 0; i < allMessages.length; i++) {
            IActivationPresentation otherAp =
                (IActivationPresentation) allMessages[i].getTargetPresentation();
            if (theAp.getAllOutMessages().contains(allMessages[i])) {
                continue;
            }
            if (allMessages[i].isCreateMsgPresentation()
                &&
                otherAp.getFather() == theAp.getFather()) {
                return false;
            }

        }
        return true;
    }

    private Vec2d adjustForDestroyRoles(
                                        IMessagePresentation theMessage, IMessagePresentation[] allMessages, Vec2d elem) {

        // Destroy counterpart of adjustForFatherRoles, over the same chain target activations.
        List sourceAps = collectChainTargetAps(theMessage);
        for (Iterator i = sourceAps.iterator(); i.hasNext();) {
            IActivationPresentation temp =
                (IActivationPresentation) i.next();
            if (temp.getFather() == null
                || !(temp.getFather()
                    instanceof IClassifierRolePresentation)) {
                continue;
            }
            IClassifierRolePresentation father = (IClassifierRolePresentation) temp
                .getFather();
            // A destroy target must start below its role's lowest-ending non-destroy activation
            // unless that activation is in the chain list; e.g. a bottom of 300 and a start of 250
            // raise the offset to at least 50.
            if (temp.isTargetApOfDestroyMsg()) {
                IActivationPresentation nonDestroy =
                    father.getLowestMaxYNonDestroyActivation(allMessages);
                if (nonDestroy != null) {
                    if (!sourceAps.contains(nonDestroy)) {
                        elem.y =
                            Math.max(elem.y, nonDestroy.getMaxY()
                                             - temp.getMinY());
                    }
                }
            } else {
                IActivationPresentation downMost =
                    father.getLowestMaxYActivation(allMessages);
                if (downMost == null) {
                    continue;
                }
                // If the role's lowest-ending activation is a destroy target outside the chain,
                // this activation must end above its top. The end is stretched to the lowest
                // bottom among branch targets that share the message target's father, and the
                // offset is capped at that top minus the end. A lowest activation that is not
                // destroyed adds no limit.
                if (downMost.isTargetApOfDestroyMsg()) {
                    if (sourceAps.contains(downMost)
                        || temp.getMostLeftActivation().equals(downMost)) {
                        continue;
                    }
                    double thisActivationMaxY = temp.getMaxY();
                    if (theMessage.hasBranchMessage()) {
                        IActivationPresentation ap =
                            (IActivationPresentation) theMessage.getTargetPresentation();
                        List branches = theMessage.getAllBrachMessage();
                        for (Iterator it = branches.iterator(); it.hasNext();) {
                            IMessagePresentation branch = (IMessagePresentation) it.next();
                            IActivationPresentation ap2 =
                                (IActivationPresentation) branch.getTargetPresentation();
                            if (ap2.getFather() == ap.getFather()) {
                                thisActivationMaxY = Math.max(thisActivationMaxY, ap2.getMaxY());
                            }
                        }
                    }
                    elem.y = Math.min(elem.y, downMost.getMinY()
                                              - thisActivationMaxY);
                }
            }
        }
        return elem;
    }

    private List collectChainTargetAps(IMessagePresentation theMessage) {
        IActivationPresentation ap =
            (IActivationPresentation) theMessage.getTargetPresentation();
        // The target is appended to the list returned by getChainTargetAps, then each branch
        // target and its chain are added only when not already present.
        List chainAps = ap.getChainTargetAps();
        chainAps.add(ap);
        List branches = theMessage.getAllBrachMessage();
        for (Iterator it = branches.iterator(); it.hasNext();) {
            IMessagePresentation branch =
                (IMessagePresentation) it.next();
            IActivationPresentation ap2 =
                (IActivationPresentation) branch.getTargetPresentation();
            List temp =
                ap2.getChainTargetAps();
            temp.add(ap2);
            for (Iterator i2 = temp.iterator(); i2.hasNext();) {
                Object chainAp = i2.next();
                if (!chainAps.contains(chainAp)) {
                    chainAps.add(chainAp);
                }
            }
        }
        return chainAps;
    }

    /**
     * destroy メッセージを考慮する。
     *
     * @param theMessage
     * @param allMessages
     * @param elem
     * @return Vec2d
     */
    private Vec2d adjustForDestroyActivations(
                                              IMessagePresentation theMessage, IMessagePresentation[] allMessages, Vec2d elem) {
        // Destroy counterpart of adjustForSelfCalls, over the chain source activations with
        // addFirst set.
        List sourceAps = collectSourceAps(theMessage);

        final IActivationPresentation targetAp =
            (IActivationPresentation) theMessage.getTargetPresentation();

        for (Iterator i = sourceAps.iterator(); i.hasNext();) {
            IActivationPresentation startingAp =
                (IActivationPresentation) i.next();
            if (startingAp.getFather() == null
                || !(startingAp.getFather()
                    instanceof IClassifierRolePresentation)) {
                continue;
            }
            IClassifierRolePresentation father =
                (IClassifierRolePresentation) startingAp.getFather();

            // When the starting activation or its leftmost one is destroyed, the target must start
            // below the role's lowest-ending non-destroy activation, plus one default self-message
            // height per self call counted from startingAp.
            if (startingAp.isTargetApOfDestroyMsg()
                || startingAp.getMostLeftActivation().isTargetApOfDestroyMsg()) {
                // destroy メッセージのターゲットとなるActivationの場合
                IActivationPresentation topMost =
                    father.getLowestMaxYNonDestroyActivation(allMessages);

                if (topMost != null) {
                    int numSelfCalls = targetAp.getNumberOfSelfCall(startingAp);
                    double callOffset =
                        numSelfCalls * MessagePresentation.getSelfMessageDefaultHeight();
                    elem.y =
                        Math.max(elem.y, topMost.getMaxY() - targetAp.getMinY()
                                         + callOffset);
                }
            } else {
                // それ以外のActivationの場合
                IActivationPresentation bottomMost =
                    father.getLowestMaxYActivation(allMessages);
                int numCalls = targetAp.getNumberOfCallNode(startingAp);
                double callOffset = numCalls * 20.0;
                // Otherwise, if the role's lowest-ending activation is destroyed, the message must
                // stay above its top. This is measured against the source's bottom when the source
                // moves; otherwise against the target's top for an asynchronous action, or its
                // bottom plus 20 per call node, taking the lowest over branches. Example: top 400,
                // target bottom 300 and two call nodes give at most 60.
                if (bottomMost != null && bottomMost.isTargetApOfDestroyMsg()) {
                    if (theMessage.needMoveSourceAp(Arrays.asList(allMessages))) {
                        elem.y =
                            Math.min(elem.y, bottomMost.getMinY() - startingAp.getMaxY());
                    } else {
                        double targetYValue;
                        if (theMessage.getMessage().getAction().isAsynchronous()) {
                            targetYValue = targetAp.getMinY();
                        } else {
                            targetYValue = targetAp.getMaxY() + callOffset;
                        }
                        if (theMessage.hasBranchMessage()) {
                            List branches = theMessage.getAllBrachMessage();
                            for (Iterator it = branches.iterator(); it.hasNext();) {
                                IMessagePresentation temp = (IMessagePresentation) it.next();
                                IActivationPresentation ap = (IActivationPresentation) temp.getTargetPresentation();
                                double tempValue = 0.0D;
                                if (temp.getMessage().getAction().isAsynchronous()) {
                                    tempValue = ap.getMinY();
                                } else {
                                    tempValue = ap.getMaxY() + callOffset;
                                }
                                targetYValue = Math.max(targetYValue, tempValue);
                            }
                        }
                        elem.y =
                            Math.min(elem.y, bottomMost.getMinY() - targetYValue);
                    }
                }
            }
        }
        return elem;
    }

    /**
     * Returns the chain source aps of the message's target.
     *
     * @param theMessage theMessage
     * @return source Aps
     */
    private List collectSourceAps(IMessagePresentation theMessage) {
        // The only difference from the source list used by adjustForSelfCalls is the true addFirst
        // argument.
        return collectChainSourceAps(theMessage, true);
    }

    /**
    * @param mp
    * @param addFirst
    * @return List
     */
    private List collectChainSourceAps(IMessagePresentation mp, boolean addFirst) {
        IActivationPresentation ap =
            (IActivationPresentation) mp.getTargetPresentation();
        // The flag is passed straight through to getChainSourceAps.
        return ap.getChainSourceAps(addFirst);
    }

}
