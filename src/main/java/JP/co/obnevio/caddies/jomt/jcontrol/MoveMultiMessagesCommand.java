/*
 * Moves the selected sequence-diagram messages vertically by the inherited movement vector, moving
 * and resizing the activations, lifelines and interaction uses tied to them, normally inside one
 * document transaction. execute builds the message list from targets, orders it by message kind
 * and direction, clamps movement.y to the layout range, then moves activations in a first pass and
 * resizes them in a second. Afterwards it resets predecessor and successor links and numbering on
 * sequence diagrams, moves other selected lifeline elements, and reassigns the moved messages to
 * the combined-fragment operand that now contains them. Callers may set useTransaction,
 * skipMessages and sortEnabled before execute; useTransaction is set back to true after a
 * successful run.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageLayout;
import unnamed.MessageListHelper;
import unnamed.MessageView;
import unnamed.SequenceMessages;

/**
 * 複数選択したメッセージを移動するコマンドクラス
 */
public class MoveMultiMessagesCommand extends MoveCommand {

    /**
     * 内部的にトランザクションを使うか否か  
     */
    private boolean useTransaction = true;

    /**
     * コンビンドフラグメントのViewに対応する位置を自動調整しない場合の
     * Message一覧.
     */
    private List skipMessages = new ArrayList(0);

    /**
     * Sort enabled flag.
     */
    private boolean sortEnabled = true;

    /**
     * メッセージをレイアウトする<br>
     * コマンドの実行処理です。
     */
    public void execute() {
        // The outer try reports any Exception to the user, while the inner try is the only place
        // that rolls back the transaction.
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            // Without a project document there is nothing to move, so the command ends without any
            // change.
            if (doc == null) {

                return;
            }
            // Registers the current document with SimpleUmlUtil before the getSimpleUml lookups
            // made later in updateOperands.
            SimpleUmlUtil.setEntityStore(doc);

            // targets and movement are inherited from MoveCommand; if either is missing the
            // command ends quietly.
            if (targets == null || targets.length == 0) {

                return;
            } else if (movement == null) {

                return;
            }
            // The list holds only message presentations, with excluded messages and messages tied
            // to a selected interaction use already removed.
            List messages = getTargetMessages();
            // orderMessages reads the sign of the requested movement.y, before limitMovement may
            // change its size.
            messages = orderMessages(messages);
            // After this call movement refers to a new Vec2d whose y lies within the range allowed
            // by the layout of the first message.
            limitMovement(messages);

            // Checked after clamping, so a request that the layout reduces to zero returns before
            // any transaction is started.
            if (movement.y == 0) {

                return;
            }
            try {
                // A caller that calls setUseTransaction(false) opens, commits and rolls back the
                // transaction itself.
                if (useTransaction) {
                    doc.startTransaction();
                }

                // First pass: moves only the activations (and created lifelines) that each message
                // needs to move, with no resizing yet.
                for (int i = 0; i < messages.size(); i++) {
                    //自己メッセージや戻るメッセージの存在を考慮にいれて、
                    //メッセージの始点上に存在するAPを移動する。
                    if (!(messages.get(i) instanceof IMessagePresentation)) {
                        continue;
                    }
                    IMessagePresentation mp = (IMessagePresentation)messages.get(i);
                    IActivationPresentation target =
                        (IActivationPresentation)mp.getTargetPresentation();
                    IActivationPresentation source =
                        (IActivationPresentation)mp.getSourcePresentation();

                    // The field movement itself is passed, and moveBranchMessages writes the
                    // measured shift of the branch source back into movement.y, so later messages
                    // in this loop and the steps after it use that value.
                    if (mp.hasBranchMessage()) {
                        moveBranchMessages(mp, messages, movement);
                    } else if (mp.isReturnMsgPresentation()) {
                        if(canResizeByReturnMessage(mp, messages)){
                            source.resizeByMovingReturnMsg(movement.y);
                        }

                    } else if (mp.needMoveSourceAp(messages)) {
                        // needMoveSourceAp and needMoveTargetAp both receive the whole list, so
                        // whether an activation moves depends on which other messages are moved
                        // with it.
                        source.move(movement);
                    } else if (mp.needMoveTargetAp(messages)) {
                        // A creation message also moves the lifeline that owns its target
                        // activation, so the created object's head follows the message.
                        if (mp.isCreateMsgPresentation()) {
                            IClassifierRolePresentation cp1 =
                                (IClassifierRolePresentation)target.getFather();
                            cp1.move(movement);
                        }
                        target.move(movement);
                    }
                }

                // Second pass: resizing happens only after every activation in the first pass has
                // moved, so each resize sees the final positions.
                for (int i = 0; i < messages.size(); i++) {
                    if (!(messages.get(i) instanceof IMessagePresentation)) {
                        continue;
                    }
                    IMessagePresentation mp = (IMessagePresentation)messages.get(i);
                    IActivationPresentation target =
                        (IActivationPresentation)mp.getTargetPresentation();
                    IActivationPresentation source =
                        (IActivationPresentation)mp.getSourcePresentation();

                    if (mp.hasBranchMessage() || mp.isReturnMsgPresentation()) {
                        // ブランチメッセージと戻りメッセージはリサイズしない
                    } else if (mp.needMoveSourceAp(messages)) {
                        source.resize();
                    } else if (mp.needMoveTargetAp(messages)) {
                        target.resize();
                    }
                    // Called for every message, including branch and return messages, so
                    // interaction uses reached through any moved target activation are refit.
                    adjustInteractionUses(mp);
                }

                // resetMessageOrder casts the current diagram to USequenceDiagram, so it runs only
                // for that diagram type.
                if (getCurrentDiagram() instanceof USequenceDiagram) {
                	resetMessageOrder(doc);
                }
                // Runs after the message activations have moved and before operands are
                // reassigned, so operand bounds checks see final positions.
                moveLifelineElements(messages);
                updateOperands();
                if (useTransaction) {
                    doc.commitTransaction();
                }
                //トランザクション管理は外で行う
                useTransaction = true;

            } catch (BadTransactionException e) {
                // A BadTransactionException is shown to the user and undone; it is not rethrown.
                MessageView.reportException(e);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (RuntimeException e) {
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
                // The rethrown RuntimeException is still caught by the outer catch below and
                // reported, so it does not leave execute.
                throw e;
            } catch (OutOfMemoryError e) {
                // The dialog result is only written to the debug output; after an OutOfMemoryError
                // the transaction is aborted here.
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
                int okCancel =
                    MessageView.countInfo(
                        "app",
                        "out_of_memory.message");
                ErrorReporter.debugPrint(
                    "MoveMultiMessagesCommand#execute() : "
                        + "exception = "
                        + e
                        + okCancel);
            }
        } catch (Exception exception) {
            // Reached for failures in the setup steps before the transaction and for runtime
            // exceptions rethrown by the inner block.
            MessageView.reportException(exception);
        }
    }

    /**
     * このメッセージの終点APから出るメッセージを再帰的にたどり、
     * InteractionUseの高さを調整する。
     * 
     * @param mp IMessagePresentation
     */
    private void adjustInteractionUses(IMessagePresentation mp) {
        // Recurses from the target activation through each non-return outgoing message, so every
        // interaction use reached down the call chain is refit.
        IActivationPresentation ap =
            (IActivationPresentation)mp.getTargetPresentation();

        // Only an activation owned by an interaction use causes a resize; other activations are
        // just followed to their outgoing messages.
        if (ap.getFather() instanceof IInteractionUsePresentation) {
            resizeInteractionUse(
                (IInteractionUsePresentation)ap.getFather());
        }
        List outMessages = ap.getAllOutMessages();
        for (Iterator iter = outMessages.iterator(); iter.hasNext();) {
            IMessagePresentation element =
                (IMessagePresentation)iter.next();
            if (element.isReturnMsgPresentation()) {
                continue;
            }
            adjustInteractionUses(element);

        }
    }

    /**
     * IInteractionUsePresentationの高さがUI仕様を満たすようリサイズ.
     * @param iup IInteractionUsePresentation.
     */
    private void resizeInteractionUse(IInteractionUsePresentation iup) {
        // The bounds start at opposite extremes, so with no incoming or outgoing messages neither
        // check below fires and the frame is left as it is.
        double minY = Double.MAX_VALUE;
        double maxY = - Double.MAX_VALUE;

        // 作成されたフレームが指定の範囲外であれば、サイズ変更する
        List messages = iup.getAllIncomingMessages();
        for (Iterator iter = messages.iterator(); iter.hasNext();) {
            IMessagePresentation mp = (IMessagePresentation) iter.next();
            minY = Math.min(minY, mp.getTargetEndPnt().y);
            maxY = Math.max(maxY, mp.getTargetEndPnt().y);
        }

        messages = iup.getAllOutgoingMessages();
        for (Iterator iter = messages.iterator(); iter.hasNext();) {
            IMessagePresentation mp = (IMessagePresentation) iter.next();
            minY = Math.min(minY, mp.getSourceEndPnt().y);
            maxY = Math.max(maxY, mp.getSourceEndPnt().y);
        }

        // Grows the frame upward: with frame top 100, height 100 and a message end at 80, the
        // height becomes 100 + 100 - 80 = 120 and the top moves to 80; height is computed before
        // the location changes, while getMinY still reports the old top.
        if (minY < iup.getMinY()){
            Pnt2d loc = iup.getLocation();
            iup.setHeight(iup.getHeight() + iup.getMinY() - minY);
            iup.setLocation(new Pnt2d(loc.x, minY));
        }
        // Grows the frame downward only: with frame bottom 200 and a message end at 230 the height
        // gains 30; the frame is never shrunk here.
        if (maxY > iup.getMaxY()){
            iup.setHeight(iup.getHeight() + maxY - iup.getMaxY());
        }
    }

    /**
     * 移動したメッセージを、位置に対応するコンビンドフラグメントのオペランドに振り直す。
     */
    private void updateOperands() {
        // Only selected messages start the work, but each one pulls in its whole activation chain
        // through collectRelatedMessages.
        for (int i = 0; i < targets.length; i++) {
            IUPresentation preCp = targets[i];
            if (!(preCp instanceof IMessagePresentation)) {
                continue;
            } else if (skipMessages.contains(preCp)) {
                continue;
            }
            // The collected list can repeat messages across different selected targets, so the
            // same message may be detached and reassigned more than once.
            List allMessages = collectRelatedMessages((IMessagePresentation)preCp);
            for (Iterator iter = allMessages.iterator(); iter.hasNext();) {
                IMessagePresentation msgPreCp = (IMessagePresentation) iter.next();
                UMessage msg = (UMessage)msgPreCp.getModel();

                // Detaches the message from both the old fragment's presentation and the model
                // before searching, so a message outside every fragment ends with no operand.
                UInteractionOperand before = msg.getOperand();
                if (before != null) {
                    getCombinedFragmentPresentation(before).removeSubElement(msgPreCp);
                }
                SimpleMessage simpleMsg =
                    (SimpleMessage)SimpleUmlUtil.getSimpleUml(msg);
                simpleMsg.removeOperand();

                // Fragments are tried in the diagram's presentation order and the first one
                // yielding an operand wins.
                for (Iterator cfIter = getCombinedFragmentPresentations().iterator(); cfIter.hasNext();) {
                    ICombinedFragmentPresentation cfPresen =
                        (ICombinedFragmentPresentation) cfIter.next();
                    // isInFragment rejects a fragment when the message also lies in one of its
                    // owned fragments, so only the innermost containing fragment can claim it.
                    if (!isInFragment(cfPresen, msgPreCp)) {
                        continue;
                    }
                    UInteractionOperand operand =
                        getOperand(cfPresen, msgPreCp);
                    if (operand != null) {
                        SimpleInteractionOperand simpleOperand =
                            (SimpleInteractionOperand)
                                SimpleUmlUtil.getSimpleUml(operand);
                        simpleOperand.addMessage(msg);
                        getCombinedFragmentPresentation(operand).addSubElement(msgPreCp);
                        break;
                    }
                }
            }
        }
    }

    /**
     * オペランドを含むコンビンドフラグメントのプレゼンを返す。
     * @param operand オペランド
     * @return ICombinedFragmentPresentation
     */
    private ICombinedFragmentPresentation getCombinedFragmentPresentation(
        UInteractionOperand operand) {
        ICombinedFragmentPresentation comb = null;
        // The first presentation of the operand's enclosing fragment is taken as the fragment's
        // presentation.
        List cfs = operand.getEnclosingFragment().getPresentations();
        comb = (ICombinedFragmentPresentation)cfs.get(0);
        return comb;
    }

    /**
     * メッセージが指定コンビンドフラグメントの範囲内にあり、
     * その内側のコンビンドフラグメントの範囲内にないか否か
     * 
     * @param cfPresen ICombinedFragmentPresentation
     * @param mp IMessagePresentation
     * @return boolean
     */
    private boolean isInFragment(
        ICombinedFragmentPresentation cfPresen,
        IMessagePresentation mp) {

        // Any owned combined fragment whose bounds contain the message makes this fragment the
        // wrong one, even if the message is within its own bounds.
        List allSubCombinedFragment = cfPresen.getAllOwnedFragments();
        for (int i = 0; i < allSubCombinedFragment.size(); i++) {
            if (allSubCombinedFragment.get(i) instanceof ICombinedFragmentPresentation
                && isInFragmentBounds(
                    (ICombinedFragmentPresentation)allSubCombinedFragment.get(i),
                    mp)) {
                return false;
            }
        }
        return isInFragmentBounds(cfPresen, mp);
    }

    /**
     * メッセージが指定コンビンドフラグメントの範囲内にあるか否か
     * 
     * @param cfPresen ICombinedFragmentPresentation
     * @param preCp IUPresentation
     * @return boolean
     */
    private boolean isInFragmentBounds(
        ICombinedFragmentPresentation cfPresen,
        IUPresentation preCp) {

        // Bounds are inclusive on every edge and measured from the fragment's location, width and
        // height.
        Pnt2d cfLoc = cfPresen.getLocation();
        double cfWidth = cfPresen.getWidth();
        double cfHeight = cfPresen.getHeight();

        if (preCp instanceof IMessagePresentation) {
            IMessagePresentation msgPreCp = (IMessagePresentation)preCp;
            // The first judge point must lie fully inside the rectangle, while the second is
            // checked only horizontally; with a fragment at (10, 50), width 200 and height 100,
            // points (30, 80) and (150, 80) pass but a second point at x 250 fails.
            Pnt2d[] ms = msgPreCp.getPointsForJudge();
            return (
                (ms[0].getX() >= cfLoc.getX())
                    && (ms[0].getX() <= cfLoc.getX() + cfWidth)
                    && (ms[0].getY() >= cfLoc.y)
                    && (ms[0].getY() <= cfLoc.y + cfHeight))
                && (ms[1].getX() >= cfLoc.getX())
                && (ms[1].getX() <= cfLoc.getX() + cfWidth);

        } else if (preCp instanceof ICombinedFragmentPresentation) {

        }
        return false;
    }

    /**
     * メッセージの始点側と終点側のAPの連鎖にかかわるメッセージを集める。
     * @param mp メッセージのプレゼン
     * @return List
     */
    private List collectRelatedMessages(IMessagePresentation mp) {

        // Combines both sides of the message's activation chain into one list without repeats,
        // kept in the order found.
        List allMessages = new ArrayList(0);
        addSourceChainMessages(allMessages, mp);
        addTargetChainMessages(allMessages, mp);

        return allMessages;
    }

    /**
     * 始点APの連鎖元APに入るメッセージを追加する。
     * @param allMessages 追加先のリスト
     * @param mp メッセージのプレゼン
     */
    private void addSourceChainMessages(List allMessages, IMessagePresentation mp) {
        IActivationPresentation ap =
            (IActivationPresentation)mp.getSourcePresentation();
        // The source side takes only messages coming into the source activation and its chain
        // sources; the message itself is added to the list returned by getChainSourceAps.
        List allAps = ap.getChainSourceAps();
        allAps.add(mp.getSourcePresentation());

        for (Iterator iter = allAps.iterator(); iter.hasNext();) {
            IActivationPresentation ap1 =
                (IActivationPresentation)iter.next();
            List msgs = ap1.getAllIncomeMessages();
            for (Iterator iterator = msgs.iterator(); iterator.hasNext();) {
                IMessagePresentation mp1 = (IMessagePresentation)iterator.next();
                if (allMessages.contains(mp1)) {
                    continue;
                } else {
                    allMessages.add(mp1);
                }
            }
        }
    }

    /**
     * 終点APの連鎖先APのすべてのメッセージを追加する。
     * @param allMessages 追加先のリスト
     * @param mp メッセージのプレゼン
     */
    private void addTargetChainMessages(List allMessages, IMessagePresentation mp) {
        IActivationPresentation ap =
            (IActivationPresentation)mp.getTargetPresentation();
        List allAps = ap.getChainTargetAps();
        allAps.add(mp.getTargetPresentation());

        for (Iterator iter = allAps.iterator(); iter.hasNext();) {
            IActivationPresentation ap1 =
                (IActivationPresentation)iter.next();
            // The target side takes every message, incoming and outgoing, of the target activation
            // and its chain targets.
            List msgs = ap1.getAllMessages();
            for (Iterator iterator = msgs.iterator(); iterator.hasNext();) {
                IMessagePresentation mp1 = (IMessagePresentation)iterator.next();
                if (allMessages.contains(mp1)) {
                    continue;
                } else {
                    allMessages.add(mp1);
                }
            }
        }
    }
    /**
     * 移動量をレイアウト上の範囲内に制限する。
     * @param messages 移動するメッセージ
     */
    private void limitMovement(List messages) {

        // With no messages there is no layout to measure against, so movement keeps its requested
        // value.
        if (messages.isEmpty()) {
            return;
        }
        // Assigns a new Vec2d so the clamping below is done on the field's new object.
        movement = new Vec2d(movement);
        IMessagePresentation mp = (IMessagePresentation) messages.get(0);
        MessageLayout mLayout = new MessageLayout(mp, messages);
        // Both limits are offsets relative to the base y of the first message; the first acts as
        // the lower bound of movement.y and the second as the upper bound.
        double maxuy = mLayout.getMaxOffset() - mLayout.getMessageBaseY();
        double miniy = mLayout.getMinOffset() - mLayout.getMessageBaseY();
        // Example: base 200, getMaxOffset 150 and getMinOffset 400 give limits -50 and 200, so a
        // request of -80 becomes -50 and a request of 300 becomes 200.
        if (maxuy > movement.y) {
            movement.y = maxuy;
        }
        if (movement.y > miniy) {
            movement.y = miniy;
        }
    }

    /**
     * ライフライン上のオブジェクトを選択時に自動的に移動させる
     * @param messages 
     */
    private void moveLifelineElements(List messages) {
        // Handles the selected presentations that are not messages, activations or lifelines;
        // messages attached to moved interaction uses are gathered into selectedMessages for a
        // later pass.
        List selectedMessages = new ArrayList(0);
        for (int i = 0; i < targets.length; i++) {
            IUPresentation preCp = targets[i];
            // Anything that is not an IJomtPresentation is skipped as well, because it cannot be
            // moved by the cast below.
            if( (preCp instanceof IActivationPresentation)
                || (preCp instanceof IMessagePresentation)
                || (preCp instanceof IClassifierRolePresentation)
                || !(preCp instanceof IJomtPresentation)) {
                continue;
            }
            // An element inside an operand is skipped when its enclosing fragment's first
            // presentation is selected too, so it is not moved here on its own.
            if (preCp.getModel() instanceof UInteractionFragment) {
               UInteractionFragment frag = (UInteractionFragment)preCp.getModel();
               UInteractionOperand operand = frag.getEnclosingOperand();
               if (operand != null) {
                   ILabelPresentation label = 
                       (ILabelPresentation)operand.getEnclosingFragment().getPresentations().get(0);
                   if (Arrays.asList(targets).contains(label)) {
                       continue;
                   }
               }
            }
            ((IJomtPresentation)preCp).move(movement);
            // Gathers messages of the interaction use that were not in the moved list, so their
            // activations can follow it below.
            collectInteractionUseMessages(messages, selectedMessages, preCp);

            // カバーしているLifelineを更新する
            if (preCp.getModel() instanceof UInteractionFragment) {
                // For a fragment, each lifeline it covers redraws its lifeline so the covered area
                // matches the new position.
                UInteractionFragment frag =
                    (UInteractionFragment)preCp.getModel();

                for (Iterator iter = frag.getCovereds().iterator();
                    iter.hasNext();
                    ) {
                    UClassifierRole cr = (UClassifierRole)iter.next();
                    List presens = cr.getPresentations();
                    for (int i1 = 0; i1 < presens.size(); i1++) {
                        ((IClassifierRolePresentation)presens.get(i1))
                            .updateLifeline();
                    }
                }
            }
        }

        // Only interaction uses contribute messages here, so without one the method ends after the
        // element moves.
        if (selectedMessages.isEmpty()) {
            return;
        }
        // Moves each gathered message's source activation, then refreshes the body of an
        // interaction use at either end.
        for (int i = 0; i < selectedMessages.size(); i++) {

            IMessagePresentation mp =
                (IMessagePresentation)selectedMessages.get(i);
            IActivationPresentation source =
                (IActivationPresentation)mp.getSourcePresentation();
            IActivationPresentation target =
                (IActivationPresentation)mp.getTargetPresentation();
            source.move(movement);

            if (source.getFather() instanceof IInteractionUsePresentation) {
                IInteractionUsePresentation iup =
                    (IInteractionUsePresentation)source.getFather();
                iup.updateBody();
            }
            if (target.getFather() instanceof IInteractionUsePresentation) {
                IInteractionUsePresentation iup =
                    (IInteractionUsePresentation)target.getFather();
                iup.updateBody();
            }
        }
    }

    /**
     * ライフライン上のオブジェクトを移動させることにより、<br>
     * メッセージの頂点が移動し場合、そのメッセージを取り出す。
     * @param messages 選択範囲内のメッセージ
     * @param selectedMessages 取り出したメッセージの追加先
     * @param preCp ライフライン上のオブジェクトのプレゼン
     */
    private void collectInteractionUseMessages(List messages, List selectedMessages, IUPresentation preCp) {
        // Only interaction uses have clients worth following; every other presentation contributes
        // nothing.
        if(!(preCp instanceof IInteractionUsePresentation)) {
            return;
        }

        for(Iterator i = ((IInteractionUsePresentation)preCp).getClients().iterator();
            i.hasNext(); ) {

            Object client = i.next();

            if(client instanceof IActivationPresentation) {
                IActivationPresentation ap =
                    (IActivationPresentation)client;
                // Takes the first message of each client activation as the one whose end moves
                // with the interaction use.
                List msgsOfAp = ap.getAllMessages();
                IMessagePresentation mp =
                    (IMessagePresentation)msgsOfAp.get(0);

                // Messages already moved by execute and messages already gathered are left out, so
                // each message is moved once here.
                if (!messages.contains(mp)
                    && !selectedMessages.contains(mp)) {
                    selectedMessages.add(mp);
                }
            }
        }
    }

    /**
     * 戻りメッセージの移動により始点アクティベーションをリサイズするか否か
     * @param mp メッセージのプレゼン
     * @param selectMsgs 選択範囲内のメッセージ
     * @return リサイズする場合true,そうでなければfalse
     */
    private boolean canResizeByReturnMessage(IMessagePresentation mp, List selectMsgs) {
        // Decides whether a return message may stretch or shrink its source activation without
        // crossing a nested activation started by a selected message.
        IActivationPresentation source =
            (IActivationPresentation) mp.getSourcePresentation();
        // The candidates are the activations chained below the source;
        // findLowestSelectedActivation keeps the lowest one whose activator is selected.
        List activationListOfSource = source.getChainTargetAps();
        IActivationPresentation ap =
            findLowestSelectedActivation(activationListOfSource, selectMsgs);

        // Example: nested bottom 300 and source bottom 310 require movement.y of at least 300 -
        // 310 + 20 = 10, so a move of -15 is refused.
        if (ap != null) {
            // Resizing is allowed only when the moved bottom of the source stays at least a 20
            // margin below the bottom of the selected nested activation.
            return movement.y >= ap.getMaxY() - source.getMaxY() + 20;

        }
        // With no selected nested activation there is nothing to collide with, so resizing is
        // always allowed.
        return true;
    }

    /**
     * 渡されたアクティベーションリストに、選択範囲内のアクティベーションが含まれるかを探索し、<br>
     * 含まれていた場合、選択範囲内のアクティベーションのオフセットが大きい方を返す。<BR>
     * リスト内に、選択範囲内のアクティベーションがなかった場合、ヌルを返す。<BR>
     * @param activationListOfSource 元のアクティベーションプレゼンのリスト
     * @param selectedMessages 選択範囲内のメッセージ
     * @return 選択範囲内のアクティベーションのオフセットが大きい方のアクティベーションプレゼン、存在しない場合はヌル
     */
    private IActivationPresentation findLowestSelectedActivation(
        List activationListOfSource,
        List selectedMessages) {

        // Returns null when no activation in the list was started by a selected message.
        IActivationPresentation retAp = null;
        for (Iterator i = activationListOfSource.iterator(); i.hasNext();) {
            IActivationPresentation ap =
                (IActivationPresentation)i.next();
            IMessagePresentation message = ap.getActivatorMp();
            if (!selectedMessages.contains(message)) {
                continue;
            }

            // The first matching activation becomes the candidate and is replaced only by one with
            // a strictly larger bottom, so ties keep the earlier entry.
            if(retAp == null){
                retAp = ap;
                continue;
            }
            
            if (retAp.getMaxY() < ap.getMaxY()) {
                retAp = ap;
                continue;
            }
        }
        return retAp;
    }

    /**
     * フレーム配置対象となるリンクプレゼンの一覧を返します。
     * この結果のリストによってレイアウトが行われます。
     * 
     * @return List
     */
    private List getTargetMessages(){
        
        // Keeps only message presentations from the selection, in selection order unless sorting
        // by y is enabled.
        List list = new ArrayList();
        for (int i = 0; i < targets.length; i++) {
            IUPresentation preCp = targets[i];
            if( preCp instanceof IMessagePresentation) {

                list.add(preCp);
            }
        }
        if (sortEnabled) {
            list = SequenceMessages.sortMessagesByY(list);
        }

        // Messages reported as excluded and messages whose related interaction use is itself
        // selected are combined and then removed from the list.
        List result = MessageListHelper.collectExcludedMessages(list);
        result.addAll(getMessagesOfMovedInteractionUses(list));
        for (Iterator iter = result.iterator(); iter.hasNext();) {
            IMessagePresentation element = (IMessagePresentation) iter.next();
            if (list.contains(element)) {
                list.remove(element);
            }
        }
        return list;
    }

    /**
     * メッセージを移動する順に並べ替えて返す
     * @return List
     */
    private List orderMessages(List srcMessages) {
        // メッセージがインスタンス生成なのか破棄なのかによってリストを作成する順序を変える

        List messages = moveDestroyMessagesToFront(moveCreateMessagesToFront(srcMessages));
        // Create-first and destroy-first apply only to upward and downward movement respectively;
        // return messages always end up last.
        messages = moveReturnMessagesToEnd(messages);
        return messages;
    }

    /**
     * 戻るメッセージがあるリストを探索し、<br>
     * 戻るメッセージをリストの最後に移すソーティングされたリストを構築して返す。<BR>
     * @param srcMessages ソート前の生成メッセージリスト
     * @return List　ソート後の生成メッセージリスト
     */
    private List moveReturnMessagesToEnd(List srcMessages) {
        // Stable split: return messages keep their relative order, as do the others, and the
        // returns are appended after them.
        List returnMsgs = new ArrayList();
        List otherMsgs = new ArrayList();

        for (int i = 0; i < srcMessages.size(); i++) {

            if (((IMessagePresentation)srcMessages.get(i))
                .isReturnMsgPresentation()) {

                returnMsgs.add(srcMessages.get(i));
            } else {
                otherMsgs.add(srcMessages.get(i));
            }
        }
        List messages = new ArrayList();
        messages.addAll(otherMsgs);
        messages.addAll(returnMsgs);
        return messages;
    }

    /**
     * 下移動では、破棄メッセージをリストの一番上に移したリストを作る。<BR>
     * @param srcMessages ソート済みの生成メッセージリスト
     * @return List ソート後の生成メッセージリスト
     */
    private List moveDestroyMessagesToFront(List srcMessages) {
        List messages = new ArrayList();

        // For a downward move, each destroy message is inserted at index 0, so destroys end up
        // first in reverse of their incoming order; otherwise the incoming list is returned
        // unchanged.
        if (movement.y > 0) {
            for (int i = 0; i < srcMessages.size(); i++) {
                if (((IMessagePresentation)srcMessages.get(i))
                    .isDestroyMsgPresentation()) {
                    // Example: [A, D1, B, D2] with D1 and D2 destroys becomes [D2, D1, A, B].
                    messages.add(0, srcMessages.get(i));
                } else {
                    messages.add(srcMessages.get(i));
                }
            }
        } else {
            messages = srcMessages;
        }
        return messages;
    }

    /**
     * 上移動では、生成メッセージをリストの一番上に移したリストを作る。<BR>
     * @param srcMessages ソート済みのメッセージリスト
     * @return List ソート後の生成メッセージリスト
     */
    private List moveCreateMessagesToFront(List srcMessages) {
        List messages = new ArrayList();
        // For an upward move, each create message is inserted at index 0, so [A, C1, B, C2]
        // becomes [C2, C1, A, B]; otherwise the incoming list is returned unchanged.
        if (movement.y < 0) {
            for (int i = 0; i < srcMessages.size(); i++) {
                if (((IMessagePresentation)srcMessages.get(i))
                    .isCreateMsgPresentation()) {
                    messages.add(0, srcMessages.get(i));
                } else {
                    messages.add(srcMessages.get(i));
                }
            }
        } else {
            messages = srcMessages;
        }
        return messages;
    }

    /**
	 * ブランチメッセージを移動し、移動後の始点の移動量を movement に設定する。
	 * 
	 * @param mp ブランチを持つメッセージ
	 * @param lifelinePresenClipBounds 移動するメッセージのリスト
	 * @param movement ブランチの終点APの移動量
	 */
    public void moveBranchMessages(
		IMessagePresentation mp,
		List lifelinePresenClipBounds,
		Vec2d movement) {

		// Messages without branches are left untouched, and movement is not changed for them.
		if (mp.hasBranchMessage()) {
			// When the source activation stays, each branch's target activation that needs to move
			// is moved and resized by the given movement.
			if (!mp.needMoveSourceAp(lifelinePresenClipBounds)) {
				List messages = mp.getAllBrachMessage();
				for (Iterator it = messages.iterator(); it.hasNext();) {
					IMessagePresentation m = (IMessagePresentation) it.next();

					IActivationPresentation toAp =
						(IActivationPresentation) m.getTargetPresentation();
					if(m.needMoveTargetAp(lifelinePresenClipBounds)){
						toAp.move(movement);
						toAp.resize();
					}
				}
			}
			// The source end's y is recorded before any move, so the shift can be measured
			// afterwards.
			double startPntY = mp.getSourceEndPnt().y;

			IActivationPresentation fromAp =
				(IActivationPresentation) mp.getSourcePresentation();
			IActivationPresentation toAp =
				(IActivationPresentation) mp.getTargetPresentation();
			// Uses the field movement here; called from execute, the parameter and the field are
			// the same object.
			if (mp.needMoveSourceAp(lifelinePresenClipBounds)) {
				fromAp.move(this.movement);
				fromAp.resize();
			} else if (mp.needMoveTargetAp(lifelinePresenClipBounds)){
				toAp.move(this.movement);
				toAp.resize();
			}

			// Writes the actual shift of the source end into movement.y; it is 0 when only the
			// target activation moved.
			movement.y = mp.getSourceEndPnt().y - startPntY;
			// Called after the shift is measured, so all branch messages take the final source
			// end.
			mp.changeAllBranchSourceEnd();
		}
	}

    /**
     * 移動したメッセージの前後関係を再設定し、メッセージの番号を振り直す。
     * @param doc EntityStore
     */
    public void resetMessageOrder(EntityStore doc){
    	// Runs after the activations have moved, because neighbors are found from the current y
    	// positions.
    	List messages = getMessagesWithActivators();
       	for (int i = 0; i < messages.size(); i++) {
			if(!(messages.get(i) instanceof IMessagePresentation)){
				continue;
			}
			IMessagePresentation mp = (IMessagePresentation)messages.get(i);
			// Return and branch messages keep their existing order links.
			if(mp.isReturnMsgPresentation() || mp.isBranchMessage()){
				continue;
			}
			IActivationPresentation activation = (IActivationPresentation)mp.getSourcePresentation();
			// The message's first point is its y on the source activation, used to find the
			// outgoing messages directly above and below it.
			double y = mp.getAllPoints()[0].y;
			IMessagePresentation preMsg = activation.getTopOutMessage(y);
			IMessagePresentation nextMsg = activation.getBottomOutMessage(y);
			UMessage uPreMsg = null;
			UMessage uNextMsg = null;
			uPreMsg = (preMsg == null) ? null : preMsg.getMessage();
			uNextMsg = (nextMsg == null) ? null : nextMsg.getMessage();

			SimpleMessage sMsg =
				new SimpleMessage(
					doc,
					mp.getMessage());
			// A missing neighbor is passed as null, so a message at the top or bottom of its
			// activation gets no predecessor or successor respectively.
			sMsg.resetPredecessorAndSuccessor(uPreMsg, uNextMsg);
		}
       	// Renumbers every message in the diagram once all links have been reset.
       	SequenceMessages.assignMessageIndexes((USequenceDiagram) getCurrentDiagram());
    }
    
    /**
     * 選択されたメッセージに加え、その終点APの連鎖元APを起動したメッセージを対象とする
     * @return messages 移動するメッセージ
     */
    private List getMessagesWithActivators(){
        // Duplicates are skipped with contains checks, so each message appears once, with selected
        // messages before the activators they bring in.
        List messages = new ArrayList();

        for (int i = 0; i < targets.length; i++) {
            if(!(targets[i] instanceof IMessagePresentation)){
            	continue;
            }
        	IMessagePresentation mp = (IMessagePresentation)targets[i];
        	if(!messages.contains(mp)){
        		messages.add(mp);
        	}
            IActivationPresentation ap =
                (IActivationPresentation) mp.getTargetPresentation();
            // For each selected message, the activators of the chain-source activations above its
            // target are added, since their order may change as well.
            List aps = ap.getChainSourceAps();
            for (Iterator iter = aps.iterator(); iter.hasNext();) {
                IActivationPresentation activation =
                    (IActivationPresentation) iter.next();
                // Chain-source activations with no activator message add nothing.
                IMessagePresentation returnMp = activation.getActivatorMp();
                if(returnMp == null){
                	continue;
                }
                if (messages.contains(returnMp)) {
                    continue;
                } else {
                    messages.add(returnMp);
                }
            }
        }
    	return messages;
    }
    /**
     * 内部的なトランザクションを使う場合にtrue
     * 
     * @param useTransaction 内部的なトランザクションを使うか否か
     */
    public void setUseTransaction(boolean useTransaction) {
        // Applies to the next execute only, which sets the flag back to true after a successful
        // run.
        this.useTransaction = useTransaction;
    }

    /**
     * メッセージが含まれるコンビンドフラグメントのオペランドを返す。
     * @param cfPresen コンビンドフラグメントのプレゼン
     * @param msgPreCp メッセージのプレゼン
     * @return UInteractionOperand 含まれない場合はヌル
     */
    private UInteractionOperand getOperand(
        ICombinedFragmentPresentation cfPresen,
        IMessagePresentation msgPreCp) {
        // Returns null when the fragment is null or the message lies outside it; otherwise returns
        // the operand at the index from getOperandIndex.
        UInteractionOperand operand = null;
        if (cfPresen != null) {
            int index = getOperandIndex(cfPresen, msgPreCp);
            if (index >= 0) {
                UCombinedFragment frag =
                    (UCombinedFragment)cfPresen.getModel();
                operand =
                    (UInteractionOperand)frag.getOperands().get(index);
            }
        }
        return operand;
    }

    /**
     * @param cfPresen コンビンドフラグメントのプレゼン
     * @param mp メッセージのプレゼン
     * @return オペランドのインデックス、範囲外の場合は-1
     */
    private int getOperandIndex(
        ICombinedFragmentPresentation cfPresen,
        IMessagePresentation mp) {
        // Uses the same containment rule as isInFragmentBounds, then finds the horizontal band of
        // the fragment holding the first judge point.
        Pnt2d cfLoc = cfPresen.getLocation();
        double cfWidth = cfPresen.getWidth();
        double cfHeight = cfPresen.getHeight();

        Pnt2d[] ms = mp.getPointsForJudge();
        boolean match = (ms[0].getX() >= cfLoc.getX())
            && (ms[0].getX() <= cfLoc.getX() + cfWidth)
            && (ms[0].getY() >= cfLoc.y)
            && (ms[0].getY() <= cfLoc.y + cfHeight)
            && (ms[1].getX() >= cfLoc.getX())
            && (ms[1].getX() <= cfLoc.getX() + cfWidth);

        if (match) {
            // Check Operand
            double upperOffset = 0;
            double lowerOffset = 0;
            // The list gives only the count; the bands come from getOperandOffset(1) to
            // getOperandOffset(n), each measured down from the fragment top.
            List offsets = cfPresen.getOperandOffsets();
            for (int i = 0; i < offsets.size(); i++) {
                 // Band i+1 runs from offset i+1 to offset i+2, and the last band runs to the
                 // fragment bottom.
                 upperOffset =
                     cfLoc.y + cfPresen.getOperandOffset(i+1);
                 if (i == offsets.size() - 1) {
                     lowerOffset = cfLoc.y + cfHeight;
                 } else {
                     lowerOffset =
                        cfLoc.y + cfPresen.getOperandOffset(i+2);
                 }
                 // Bounds are strict, so a point exactly on a band line falls through to 0.
                 if (ms[0].getY() > upperOffset
                     && ms[0].getY() < lowerOffset) {
                     return i+1;
                 }
            }
        } else {
            // -1 marks a message outside the fragment, which getOperand turns into null.
            return -1;
        }
        // Example: fragment top 100, height 200, one offset with getOperandOffset(1) = 80: a point
        // at y 220 gives 1, at y 150 or exactly 180 gives 0, the first operand.
        return 0;
    }

    /**
     * 現在の図上のコンビンドフラグメントのプレゼンを返す。
     * @return List
     */
    private List getCombinedFragmentPresentations() {
        // Reads the active diagram editor, so fragments on any other diagram are never considered.
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        List cfList = new ArrayList(0);
        // The order of this list decides which fragment claims a message first in updateOperands.
        List objs = editor.getDiagram2().getPresentations(); 
        for (Iterator iter = objs.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (element instanceof ICombinedFragmentPresentation) {
                cfList.add((ICombinedFragmentPresentation)element);
            }
        }
        return cfList;
    }

    /**
     * 自動位置調整スキップ対象メッセージを設定する。
     * 
     * @param skipMessages 自動位置調整スキップ対象のリスト
     */
    public void setSkipMessages(List skipMessages) {
        // These messages and their chains keep their current operand in updateOperands; the list
        // itself is stored, not copied here.
        this.skipMessages = skipMessages;
    }

    /**
     * Set the Sort enabled flag.
     * @param b true enables sort.
     */
    public void setSortEnabled(boolean b) {
        sortEnabled = b;
    }

    /**
     * 選択領域の中にあるメッセージのリストを取得し、
     * そのメッセージを選択しているInteractionUseを引っ張っているかどうかを判断し、
     * 引っ張っている場合リストに格納し返す
     * @param moveElements 選択されたプレゼンテーションのリスト
     * @return 選択されたプレゼンテーションのメッセージ、または 選択されたプレゼンテーションのメッセージによって長さが変化するInteractionUseのメッセージのリスト
     */
    private List getMessagesOfMovedInteractionUses(List moveElements) {
        // Returns the messages from moveElements that have a related interaction use which is
        // itself selected, so getTargetMessages can drop them from the moved list.
        List messages = new ArrayList();

        for (Iterator i = moveElements.iterator(); i.hasNext();) {
            Object presen = i.next();

            if (!(presen instanceof IMessagePresentation)){
                continue;
            }

            IMessagePresentation msg = (IMessagePresentation)presen;
            for (Iterator j = msg.getRelatedInteractionUse().iterator();
                j.hasNext();
                ) {
                Object iup = j.next();
                // One selected interaction use is enough; the break keeps each message from being
                // added more than once.
                if(Arrays.asList(targets).contains(iup)){
                    messages.add(msg);
                    break;
                }
            }
        }
        return messages;

    }
}
