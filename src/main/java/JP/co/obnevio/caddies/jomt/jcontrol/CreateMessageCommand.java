/*
 * Creates one message in a sequence diagram from a drag between two points. The setters fill the
 * public fields first, and then execute runs the steps. It checks the inputs, moves the start
 * point below the lifeline heads and rejects drags past a termination. Inside one document
 * transaction it then creates a call action and the UML message, attaches sender and receiver
 * activations to lifelines, frames, interaction uses or empty space, and fixes create and destroy
 * activations. Next it links the message to its neighbours, renumbers the messages, files it in a
 * combined-fragment operand and may add a return message. `points` holds the drag start at index 0
 * and the drag end at index 1, and most methods read it.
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
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAction;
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

import unnamed.SequenceMessages;
import unnamed.ResourceManager;
import unnamed.IconLoader;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * メッセージを作成するコマンド
 *
 */
public class CreateMessageCommand extends BaseCommand {

    /**
     * MessagePresentation作成。
     * 【使用場面】Modelで既定義のMessagePresentationを引き数に取る場合使用
     */
    public IMessagePresentation messagePresentation = null;

    /**
     * 矢印の始点。
     */
    public IUPresentation startPresentation;

    /**
     * 矢印の終点。
     */
    public IUPresentation endPresentation;

    /**
     * ダイアグラム。
     */
    public UDiagram diagram;

    /**
     * 始点と終点のPoints。
     */
    public List points;

    /**
     * ビュー更新フラグ。
     */
    public boolean refreshView = false;

    /**
     * フレーム。
     */
    public ICombinedFragmentPresentation combinedFragment = null;

    /**
     * シーケンスメッセージを設定する。
     * @param msg SequenceMessagePresentation
     */
    public void setMessagePresentation(final IMessagePresentation msg) {
        // execute does nothing while this is null. Otherwise the presentation is added to the
        // document, bound to the new UML message, and given its source and target activations by
        // the create methods below.
        messagePresentation = msg;
    }

    /**
     * 始点を設定する。
     * @param pres 始点IUPresentation
     */
    public void setStartPresentation(final IUPresentation pres) {
        // May be null, but not together with the end. A null start gives a sender activation
        // placed at the drag start, with a null sender on the model.
        startPresentation = pres;
    }

    /**
     * 終点を設定する。
     * @param pres 終点IUPresentation
     */
    public void setEndPresentation(final IUPresentation pres) {
        // A null end gives a small receiver activation placed at the drag end's x and the start's
        // y, with a null receiver.
        endPresentation = pres;
    }

    /**
     * ダイアグラムを設定する。
     * @param obj ダイアグラム
     */
    public void setDiagram(final UDiagram obj) {
        // execute returns at once unless this is a USequenceDiagram. Every cast of `diagram` below
        // relies on that check.
        diagram = obj;
    }

    /**
     * 始点と終点を設定する。
     * @param pointL 始点と終点のList
     */
    public void setPoints(final List pointL) {
        // Must hold at least two Pnt2d values, start then end. adjustStartToLifeline changes
        // element 0 in place, so the caller's point object is moved too.
        points = pointL;
    }

    /**
     * ビュー更新フラグを設定する。
     */
    public void setRefreshView(final boolean refresh) {
        // Passed to the mode manager's update after a successful commit.
        refreshView = refresh;
    }

    /**
     * 実行。
     */
    public void execute() {

        try {
            // The document of the current project receives every new presentation and hosts the
            // transaction. A null document ends the command.
            final EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

            //処理終了条件
            //定義論理|不明な点
            //---------|--------------------------------------
            //false:#1 有り得ない
            //false:#4 UseCaseDiagram以外もＯＫ？
            // null:#6
            //---------|--------------------------------------
            if (messagePresentation == null || doc == null) { //#1
                // Nothing has been changed yet, so returning here leaves the model untouched and
                // reports nothing.
                return;
            }
            // Later code casts `diagram` to USequenceDiagram and reads its first interaction, so
            // any other diagram kind stops here.
            if (!(diagram instanceof USequenceDiagram)) {
                return;
            }
            // With no start and no end there is nothing to attach either end of the message to.
            if (startPresentation == null && endPresentation == null) {
                return;  //#6
            }

            // This must run before the termination check, because that check reads the y of
            // points[0], which this call may push down to the lifeline heads.
            adjustStartToLifeline();

            // The error is shown before any transaction opens, so nothing needs to be rolled back.
            if (hasTerminationConflict()) {
                MessageView.showError("uml", "message_cannot_below_termination.message");
                return;
            }

            //カラボレーションダイアグラム
            USequenceDiagram sdgm = (USequenceDiagram) diagram;

            // Every model and presentation change from here up to the commit happens in one
            // transaction. The three catch blocks below roll it back and return.
            try {
                //トランザクション開始
                doc.startTransaction();

                // Wraps the diagram so the new message presentation can be registered on it
                // together with its model element.
                SimpleDiagram simDgm = new SimpleDiagram(doc, diagram);

                //アクションの作成
                SimpleAction simAct = new SimpleAction(doc);
                // The call action is created with null arguments and then named.
                UAction action = simAct.createCallAction(null, null);
                // The label is a resource string followed by the project's message counter, which
                // is post-incremented. With the counter at 3 the name ends in 3 and the counter
                // becomes 4 for the next message.
                simAct.setName(ResourceManager.getProjectViewMessages().getString("uml.message.label") + (AppContext
                    .recentHistory.getCurrentProject().messageNum++));

                //UMLメッセージを生成
                UInteraction it = (UInteraction) sdgm.getCollaboration().getInteractions()
                    .get(0);

                // The message goes into the first interaction of the diagram's collaboration
                // (index 0) and carries the action just created.
                SimpleMessage simMsg = new SimpleMessage(doc);
                UMessage msg = simMsg.createMessage(it, action);

                //対応するactiveMessageにマークする
                EntityStore.markActiveModified(msg);

                // Giving the message the action's name keeps the two labels identical.
                msg.setName(action.getName());

                // This runs only when the start is an interaction use and the end is an
                // activation. It stretches the interaction use to reach the receiver before the
                // activations are created.
                adjustInteractionUse();

                //SequenceMessagePresentationをDocに追加
                doc.addEntity(messagePresentation);

                //SequenceMessagePresententionをSimpleDiagramに追加
                simDgm.addPresentation(messagePresentation, msg);

                // The sender activation depends on the start. It may be a new activation on a
                // lifeline, the existing activation itself, a zero-size gate anchor on a frame, or
                // a free activation when there is no start. It stays null for other start types
                // and for an activation with no servers.
                IActivationPresentation senderAp =
                    createSourceActivation(msg, startPresentation, doc);

                IActivationPresentation receiverAp = null;

                // Ends on the sender's own lifeline (directly, or through an activation of it)
                // make this a self message. That takes its own placement rules.
                if (isSameLifeline(senderAp, endPresentation)) {
                    //*Activationを作成する。
                    receiverAp = createSelfMessageActivation(msg, senderAp, doc);
                } else {
                    // Returns null when the message presentation has no source, which happens when
                    // the sender activation was not created.
                    receiverAp = createTargetActivation(msg, endPresentation, doc);
                }

                // The sender is resized only after the receiver is attached, since a new receiver
                // can extend the span the sender must cover.
                if (senderAp != null) {
                    senderAp.resize();
                }

                // Create and destroy activations on a lifeline receiver are fixed first, and then
                // the lifeline is redrawn from the corrected activations.
                if (receiverAp != null && receiverAp.getFather() instanceof IClassifierRolePresentation) {
                    updateLifelineActivations(diagram, receiverAp);
                    ((IClassifierRolePresentation) receiverAp.getFather()).updateLifeline();
                }

                // Needs the message's final points, so it runs after both ends are placed.
                if (senderAp != null) {
                    linkPredecessorAndSuccessor(msg, senderAp, doc);
                }

                // メッセージの順番と採番。（これを行なわないと、採番されない
                SequenceMessages.assignMessageIndexes((USequenceDiagram) diagram);

                // 作成されたメッセージにシーケンス図のパラメータ表示と戻り値表示の設定を適用
                messagePresentation.setParameterVisibility(sdgm.isMessageParamVisible());
                // A new message takes the diagram's current settings for showing parameters and
                // return values.
                messagePresentation.setReturnValueVisibility(sdgm.isMessageReturnValueVisible());

                // フレーム上に作成されたかチェック
                addMessageToOperand();

                // Only normal messages get an automatic return message. This runs inside the
                // still-open transaction, before the commit.
                if (messagePresentation.isNormalMsgPresentation()) {
                    createReturnMessage();
                }

                //JudeTagProfile追加
                IconLoader.applyJudeTagProfiles(msg);

                //コミット
                doc.commitTransaction();

                // The view is updated only after a successful commit. The rollback paths return
                // before reaching this line.
                AppContext.modeManager.update(refreshView);

            } catch (final BadTransactionException ex) {

                // These exceptions and runtime errors roll back. Any other exception is reported
                // by the outer catch.
                MessageView.reportException(ex);
                // The rollback discards every entity and link added since startTransaction,
                // including the incremented message counter's use in the name.
                doc.rollbackTransaction();
                return;

            } catch (final IllegalModelTypeException ex) {

                MessageView.reportException(ex);
                // Same handling as a bad transaction: report the error, roll back and stop.
                doc.rollbackTransaction();
                return;
            } catch (final RuntimeException ex) {

                MessageView.reportException(ex);
                // Runtime errors also roll back, so a failure in any create or adjust step leaves
                // no half-built message.
                doc.rollbackTransaction();
                return;
            }

        } catch (final Exception e) {
            // Reached for failures before the transaction opens, such as a missing current
            // project, or for checked exceptions not caught above. It only reports the error.
            MessageView.reportException(e);
        }
    }

    /**
     * <br>
     * InteractionUseが後でSdへ配置された場合<br>
     * メッセージ作成時InteractionUse高さを調整する。<br>
     */
    private void adjustInteractionUse() {

        // Needed only when the message starts on an interaction use and ends on an activation.
        // Then the interaction use is resized so it spans the receiver's vertical extent.
        if ((startPresentation instanceof IInteractionUsePresentation)
            && (endPresentation instanceof IActivationPresentation)) {

            IActivationPresentation apEnd =
                (IActivationPresentation) endPresentation;
            IInteractionUsePresentation iuStart =
                (IInteractionUsePresentation) startPresentation;

            // When the interaction use starts above the activation, its bottom is stretched to the
            // activation's bottom. For example, iu y 100 and ap y 150 with height 40 give an iu
            // height of 150 + 40 − 100 = 90.
            if (iuStart.getLocation().y < apEnd.getLocation().y) {

                iuStart.setHeight(
                    (apEnd.getLocation().y + apEnd.getHeight()
                        - iuStart.getLocation().y));
                iuStart.setLocation(
                    new Pnt2d(iuStart.getLocation().x,
                        iuStart.getLocation().y));
            } else {
                // Otherwise the top moves up to the activation's top while the bottom stays. For
                // example, iu y 200 with height 50 and ap y 150 give height 100 and y 150.
                iuStart.setHeight(
                    (iuStart.getLocation().y + iuStart.getHeight()
                        - apEnd.getLocation().y));
                iuStart.setLocation(
                    new Pnt2d(iuStart.getLocation().x, apEnd.getLocation().y));
            }
        }
    }

    /**
     * This takes effect only when the message's judge points fall inside `combinedFragment`. The
     * UML message is then added to the matched operand, and the presentation becomes a sub element
     * of the fragment.
     */
    public void addMessageToOperand() {
        if (getCombinedFragmentOperand() != null) {
            ((SimpleInteractionOperand) SimpleUmlUtil
                .getSimpleUml(
                    getCombinedFragmentOperand())).
                addMessage((UMessage) messagePresentation.getModel());
            combinedFragment.addSubElement(messagePresentation);
        }
    }

    /*-------------------------------------------------------------------------
     * 既存のActivationPresentationに除属する形で新しいNestedActivationを生成する。
     * @param ap 除属する既存のActivationPresentation
     * @param doc Document
     * @return 生成したActivationPresentation
     --------------------------------------------------------------------------*/
    public IActivationPresentation createNestedActivation(UMessage msg,
                                                          IActivationPresentation ap,
                                                          EntityStore doc) throws
        IllegalModelTypeException {
        int apLocDirection = 0;

        // The nested activation hangs off the same lifeline as `ap`, so the lifeline's model is
        // used as the receiver below.
        ILabelPresentation father = ap.getFather();

        //1つ目の始点と終点（同じpointが来る）
        final Pnt2d ret_points1 = (Pnt2d) points.get(0);
        // A new activation, 10 wide and 25 high, placed beside `ap` at the drag start's y, so the
        // arrow stays horizontal.
        IActivationPresentation subAp = new ActivationPresentation();

        subAp.setAutoResize(true);

        //ActivationPresentationの作成
        subAp.setWidth(10);
        subAp.setHeight(25);
        //ライフラインの右側に配置...初期位置

        double newAPLeftMinX = 0D;

        if (apLocDirection != 0) {
            newAPLeftMinX = ap.getMinX() - subAp.getWidth();
        } else {
            newAPLeftMinX = ap.getMaxX();
        }
        subAp.setLocation(new Pnt2d(newAPLeftMinX, ret_points1.y));

        //深度
        subAp.setDepth(messagePresentation.getDepth());

        // The left and right links tie the nested activation to `ap`, so moving or resizing one
        // can carry the other.
        subAp.addServer(father, 0);
        if (apLocDirection != 0) {
            subAp.addRightActivation(ap);
            ap.addLeftActivation(subAp);
        } else {
            subAp.addLeftActivation(ap);
            ap.addRightActivation(subAp);
        }

        //高さ確認
        double subApMaxY = subAp.getMaxY();
        // Keeps `ap` at least 10 below the nested one. If ap spans 100 to 140 and the new one ends
        // at 160, then 140 + 10 < 160, and ap's height becomes 160 + 10 − 100 = 70, ending at 170.
        if (ap.getMaxY() + 10 < subApMaxY) {
            ap.setHeight(subApMaxY + 10 - ap.getMinY());
        }

        // table3;「能動化された場合」
        messagePresentation.setTargetEnd(1, 0);

        //SimpleDiagramに追加
        SimpleDiagram simDgm = new SimpleDiagram(doc, diagram);
        // Registered with a null model, because an activation has no UML element of its own here.
        simDgm.addPresentation(subAp, null);

        //ModelElement生成
        SimpleMessage simMsg = new SimpleMessage(doc, msg);
        // The receiver is the lifeline's model, cast to a message end.
        simMsg.setReceiver((UMessageEnd) father.getModel());

        //Messageをセット
        messagePresentation.setTargetPresentation(subAp);

        //AP発信男（先輩）を入れる
        subAp.setActivator((UMessage) messagePresentation.getModel());

        //入力線ののぶらさげ
        subAp.addIncomeMessage(messagePresentation);

        // 保存
        doc.addEntity(subAp);

        // The caller returns this directly as the receiver, which skips adjustMessageEnds in
        // createTargetActivation.
        return subAp;
    }

    /*-------------------------------------------------------------------------
     * メッセージの始点を設定する。<br>
     * 【未実装】始点がDTのAP処理<br>
     * 【使用場面】<br>
     *     以下の３つの場合によく利用<br>
     *     1.始点がCRのAPが無い場合(1つ目のメッセージ)<br>
     *     2.始点がCR/AP/DTなどどれかに該当<br>
     *       該当したPresentationが相互作用の場合（相互作用の終点が存在しない場合）<br>
     *     3.終点にapがactivatorとして縦の関係にある場合<br>
     *       くりかえし作成<br>
     * @param msg メッセージのModel要素
     * @param senderIup　始点のIUPresentation
     * @param doc Document
     * @return 生成したActivationPresentation
     --------------------------------------------------------------------------*/
    public IActivationPresentation createSourceActivation(UMessage msg,
        IUPresentation senderIup, EntityStore doc) throws
        IllegalModelTypeException {

        IActivationPresentation senderAp = null;
        SimpleDiagram simDgm = null;
        SimpleMessage simMsg = null;

        SimpleGate simGate = null;

        // 始線＆終点
        final Pnt2d ret_points1 = (Pnt2d) points.get(0);
        // Both drag points are read here, so `points` must hold two entries even when only one
        // branch uses the second.
        final Pnt2d ret_points2 = (Pnt2d) points.get(1);

        // 場合1.始点がCRのAPが無い場合(1つ目のメッセージ)
        if (senderIup != null) {

            // A start on a lifeline gets a new activation, and the message leaves from it.
            if (senderIup instanceof IClassifierRolePresentation) {
                senderAp = new ActivationPresentation();
                final IClassifierRolePresentation cr =
                    (IClassifierRolePresentation) senderIup;
                senderAp.setAutoResize(true);

                //ActivationPresentationの作成
                senderAp.setWidth(10);
                senderAp.setHeight(25);
                //ライフラインの右側に配置...初期位置

                final double x =
                    cr.getMinX() + cr.getWidth() / 2;
                // The activation is centred on the lifeline. With minX 100 and width 80 the centre
                // is at 140, so the 10-wide activation's left edge is at 135. Its top is at the
                // drag start's y.
                senderAp.setLocation(new Pnt2d(x - senderAp.getWidth() / 2,
                    ret_points1.y));

                //深度
                senderAp.setDepth(messagePresentation.getDepth());
                // The lifeline is inserted as server 0, which later getFather calls resolve to
                // this lifeline.
                senderAp.addServer(cr, 0);

                //SimpleDiagramに追加
                simDgm = new SimpleDiagram(doc, diagram);
                simDgm.addPresentation(senderAp, null);
                //ModelElement生成
                simMsg = new SimpleMessage(doc, msg);
                // The sender is the lifeline's classifier role.
                simMsg.setSender((UClassifierRole) cr.getModel());
                //Messageをセット
                senderAp.addOutMessage(messagePresentation);
                messagePresentation.setSourcePresentation(senderAp);
                // 保存
                doc.addEntity(senderAp);
            }

            // 場合2２：渡された始点より「Activation」生成
            // ４種類や渡された場合にそのコネクションで新しくAPを作成
            else if (senderIup instanceof IActivationPresentation) {
                if (senderIup.getServers().isEmpty()) {
                    //NG!
                } else {

                    // An existing activation is reused as the sender, and the message is added to
                    // its outgoing list.
                    senderAp = (IActivationPresentation) senderIup;
                    // このApに発信メッセージｗを追加
                    senderAp.addOutMessage(messagePresentation);

                    //出力線ののぶらさげ途中からのメッセージの場合
                    // AP発信男（先輩）を入れる
                    //活性化起点メッセージplist既に存在の場合
                    UMessage activatorMsg = senderAp.getActivator();

                    // A sender that was itself activated by a message passes that message on as
                    // this message's activator.
                    if (activatorMsg != null) {

                        //ModelElement生成
                        simMsg = new SimpleMessage(doc, msg);
                        simMsg.setActivator(activatorMsg);

                    }

                    //Messageをセット
                    IClassifierRolePresentation cr2 =
                        (IClassifierRolePresentation) senderAp.getFather();
                    //ModelElement生成
                    simMsg = new SimpleMessage(doc, msg);
                    // The father of a reused activation is cast to a lifeline presentation, so
                    // this branch assumes the activation sits on a lifeline.
                    simMsg.setSender((UClassifierRole) cr2.getModel());
                    messagePresentation.setSourcePresentation(senderIup);

                    final double newY = ret_points1.y;

                    final double senderApPointY =
                        senderAp.getLocation().getY();
                    // The source end is stored as a fraction of the activation's height. For an
                    // activation at y 100 with height 50 and a drag start at y 125 the rate is
                    // 0.5, on side 1.
                    final double rate = (newY - senderApPointY) / senderAp.getHeight();
                    messagePresentation.setSourceEnd(1, rate);
                }
            }

            // 相互作用の開始
            else if ((senderIup instanceof IFramePresentation)
                || (senderIup instanceof IInteractionUsePresentation)) {

                // A start on a frame or interaction use has no lifeline. The message leaves from a
                // gate instead.
                ILabelPresentation frame = (ILabelPresentation) senderIup;

                // メッセージはレベルではなく、diagramに所属
                SimpleDiagram simUML =
                    (SimpleDiagram) SimpleUmlUtil
                        .getSimpleUml(diagram);

                //interactionを取り出す。
                USequenceDiagram sequenceDiagram = (USequenceDiagram) diagram;
                UInteraction interaction = (UInteraction) (sequenceDiagram.getCollaboration().getInteractions())
                    .get(0);
                simGate = new SimpleGate(doc);
                UGate gate = null;

                final UInteractionFragment mdl =
                    (UInteractionFragment) senderIup.getModel();

                if (mdl == null) {
                    gate = simGate.createGate(interaction);
                } else {
                    // The gate belongs to the fragment's model when it has one, and to the
                    // diagram's first interaction otherwise.
                    gate = simGate.createGate(mdl);
                }

                //リソースにマークする
                EntityStore.markActiveModified(gate);

                // A zero-size activation acts as the visual anchor of the gate on the frame's
                // edge.
                senderAp = new ActivationPresentation();
                senderAp.setAutoResize(true);

                //ActivationPresentationの作成
                senderAp.setWidth(0);
                senderAp.setHeight(0);
                //ライフラインの右側に配置...初期位置
                if (((ret_points1.x < ret_points2.x)
                    && (ret_points2.x < frame.getLocation().x + frame.getWidth()))
                    || ((ret_points1.x > ret_points2.x)
                    && (ret_points2.x < frame.getLocation().x))) {
                    // Used when the drag goes right and ends left of the frame's right edge, or
                    // goes left and ends left of the frame's left edge. The anchor is on the
                    // frame's left edge at the drag start's y.
                    senderAp.setLocation(new Pnt2d(frame.getLocation().x,
                        ret_points1.y));
                } else if (((ret_points1.x > ret_points2.x)
                    && (ret_points2.x > frame.getLocation().x))
                    || ((ret_points1.x < ret_points2.x)
                    && (ret_points2.x >= frame.getLocation().x + frame.getWidth()))) {
                    // Used when the drag goes left and ends right of the left edge, or goes right
                    // and ends at or beyond the right edge. For example, with frame x 50 and width
                    // 200, a drag from 100 to 300 anchors at x 250.
                    senderAp.setLocation(new Pnt2d(
                        frame.getLocation().x + frame.getWidth(), ret_points1.y));
                } else {
                    // Any other case, such as a purely vertical drag, anchors at the drag start
                    // itself.
                    senderAp.setLocation(
                        (Pnt2d) points.get(0));
                }
                //深度
                senderAp.setDepth(messagePresentation.getDepth());
                // Unlike the lifeline case, this activation is registered with the gate as its
                // model.
                simUML.addPresentation(senderAp, gate);
                senderAp.addServer(senderIup);

                //Messageをセット
                simMsg = new SimpleMessage(doc, msg);
                // The gate, not a classifier role, becomes the message's sender.
                simMsg.setSender(gate);
                senderAp.addOutMessage(messagePresentation);
                messagePresentation.setSourcePresentation(senderAp);

                // 保存
                doc.addEntity(senderAp);

            }

        } // 場合3.終点にapがactivatorとして縦の関係にある場合くりかえし作成
        else {

            // With no start, a free 10 by 10 activation at the drag start acts as the sender, and
            // the model sender is set to null.
            senderAp = new ActivationPresentation();

            senderAp.setAutoResize(true);

            //ActivationPresentationの作成
            senderAp.setWidth(10);
            senderAp.setHeight(10);
            senderAp.setLocation((Pnt2d) points.get(0));

            //深度
            senderAp.setDepth(messagePresentation.getDepth());
            //SimpleDiagramに追加
            simDgm = new SimpleDiagram(doc, diagram);
            simDgm.addPresentation(senderAp, null);

            //ModelElement生成
            simMsg = new SimpleMessage(doc, msg);
            simMsg.setSender(null);

            senderAp.addOutMessage(messagePresentation);
            messagePresentation.setSourcePresentation(senderAp);

            // 保存
            doc.addEntity(senderAp);

            // ｔａｂｌｅ－１履行・・・「相互作用の終点が存在しない」
            // ・矢印の始点は，、AP上の上から２０％以上の間にしてください
            // ・矢印の始点は，矢印がAPを離れる位置
            // ・矢印の始点とは，APのライン上の上から２０％以上である場合
            // ・矢印の始点とは，ＡＰの左右どれかに接したからの始まり
            // 左登場っの画面判定
            if (ret_points1.x < ret_points2.x) {
                // The side follows the drag direction: a rightward drag leaves from side 1 and any
                // other drag from side 0, both at offset 0.
                messagePresentation.setSourceEnd(1, 0);
            } else {
                messagePresentation.setSourceEnd(0, 0);
            }
        }

        // May be null when the start is an activation with no servers, or is of a type none of the
        // branches handle.
        return senderAp;
    }

    /*-------------------------------------------------------------------------
     * メッセージの終点を設定する。<br>
     * 【未実装】終点がDTのAP処理<br>
     * 【使用場面】<br>
     *     以下の３つの場合によく利用<br>
     *     1.始点がCRのAPが無い場合(1つ目のメッセージ)<br>
     *     2.始点がCR/AP/DTなどどれかに該当<br>
     *       該当したPresentationが相互作用の場合（相互作用の終点が存在しない場合）<br>
     *     3.終点にapがactivatorとして縦の関係にある場合<br>
     *       くりかえし作成<br>
     *
     * @param m_msg メッセージのModel要素
     * @param endPresentation2 終点のIUPresentation
     * @param doc Document
     * @return 生成したActivationPresentation
     --------------------------------------------------------------------------*/
    public IActivationPresentation createTargetActivation(UMessage m_msg,
        IUPresentation endPresentation2, EntityStore doc) throws
        IllegalModelTypeException {

        IActivationPresentation receiverAp = null;

        SimpleMessage simMsg = null;

        IActivationPresentation senderAp =
            (IActivationPresentation) messagePresentation.getSourcePresentation();

        // Without a source presentation no receiver is built, and execute then skips the receiver
        // steps because receiverAp is null.
        if (senderAp == null) {
            return senderAp;
        }

        // This branch is taken when the end's lifeline is among the lifelines reached through the
        // sender's chain of activators. The receiver may then have to nest inside an activation
        // already on that lifeline.
        if (endPresentation2 != null
            //senderAp　と　endpが有名な男の場合
            && hasRelatedActivator(senderAp, endPresentation2)) {

            // 振り分け条件２：有名男の中に設計図を作る
            IMessagePresentation sMp = senderAp.getActivatorMp();

            // this画面レベルの取り出し
            IActivationPresentation sibAp = null;
            IClassifierRolePresentation fdpCr = null;

            while (true) {

                if (!sMp.isSelfMsgPresentation()) {
                    break;
                }

                sMp = ((IActivationPresentation) sMp.getSourcePresentation())
                    .getActivatorMp();
            }

            // cras男に現在のレベルのシブ男叩き出す。
            final List chainSourceAps = senderAp.getChainSourceAps();
            // Searches the sender's chain of source activations for the first one whose father is
            // the end's lifeline. That activation is the sibling the message returns to.
            final Iterator listIter = chainSourceAps.iterator();

            fdpCr = toClassifierRole(endPresentation2);

            while (listIter.hasNext()) {

                final IActivationPresentation mydAp1 =
                    (IActivationPresentation) listIter.next();
                //endPresentationとパットするのあるのです！
                if (mydAp1.getFather().equals(fdpCr)) {
                    // Only the first match counts. With no match, sibAp stays null.
                    sibAp = mydAp1;
                    break;
                }
            }

            // senderApは調査対象
            // sibAp : endPresentationと一番近い
            if (!senderAp.hasChainRelatedAsynActivator(sibAp)) {
                // 振り分け条件２次の：sibApのnestedActivationを作成する。
                return createNestedActivation(m_msg, sibAp, doc);
            }
            // When no nested activation is made, the end is reduced to its lifeline so that a
            // fresh activation is created on it below.
            endPresentation2 = toClassifierRole(endPresentation2);
        }
        //endpが活性化ページェンテーション場合

        if (endPresentation2 instanceof IActivationPresentation) {
            IActivationPresentation tapEnd = (IActivationPresentation)
                endPresentation;
            // An end activation that already has an activator is not reused. The end falls back to
            // its lifeline, so a new activation is created.
            if (tapEnd.getActivator() != null) { //既に作られている

                endPresentation2 = tapEnd.getFather();

            } else {
                //tapresentation</b>のactivatorが上記表示になる（tapresentationからその発信メッセージ集めて）
                //・その発信メッセージのactivactor</b>が上記（２）のメッセージになる
                //- APnestが無いことが証明された。
                if (senderAp.getFather() != null
                    && senderAp.getFather()
                        instanceof IClassifierRolePresentation) {
                    // Each activation on the sender's activator chain is linked to the end
                    // activation, but only once per lifeline. For a chain a1 on L1, a2 on L2 and
                    // a3 on L1, only a1 and a2 are linked, because the map remembers the fathers
                    // already seen.
                    final List apsOfActcr = collectActivatorChain(senderAp);
                    final Map mapCr = new HashMap();
                    IActivationPresentation eachAp;
                    for (final Iterator j = apsOfActcr.iterator();
                         j.hasNext(); ) {
                        eachAp = (IActivationPresentation) j.next();
                        if (mapCr.get(eachAp.getFather()) == null) {
                            mapCr.put(eachAp.getFather(), eachAp.getFather());
                            linkRelatedActivations(eachAp, tapEnd);
                        }
                    }
                }
            }
        }

        // 始線＆終点
        final Pnt2d ret_points1 = (Pnt2d) points.get(0);
        final Pnt2d ret_points2 = (Pnt2d) points.get(1);

        // A lifeline end gets a new 10 by 25 activation, centred the same way as the sender's and
        // placed at the drag start's y, so the arrow is horizontal.
        if (endPresentation2 instanceof IClassifierRolePresentation) {
            receiverAp = new ActivationPresentation();
            IClassifierRolePresentation cr = (IClassifierRolePresentation)
                endPresentation2;

            receiverAp.setAutoResize(true);

            //ActivationPresentationの作成
            receiverAp.setWidth(10);
            receiverAp.setHeight(25);

            final double x =
                cr.getMinX() + cr.getWidth() / 2;
            receiverAp.setLocation(new Pnt2d(x - receiverAp.getWidth() / 2,
                ret_points1.y));

            //深度
            receiverAp.setDepth(messagePresentation.getDepth());
            // Server 0 is the lifeline, as on the sender side.
            receiverAp.addServer(cr, 0);
            //SimpleDiagramに追加
            SimpleDiagram simDgm = new SimpleDiagram(doc, diagram);

            simDgm.addPresentation(receiverAp, null);

            //ModelElement生成
            simMsg = new SimpleMessage(doc, m_msg);
            // The receiver is the lifeline's classifier role, and the message becomes the
            // activator of the new activation.
            simMsg.setReceiver((UClassifierRole) cr.getModel());

            //Messageをセット
            messagePresentation.setTargetPresentation(receiverAp);
            // messageは、次のAction/Activationを入れる
            // activatorを追加
            receiverAp.setActivator(m_msg);
            // The incoming link lets later steps, such as the create and destroy fixes, find this
            // message from the activation.
            receiverAp.addIncomeMessage(messagePresentation);
            // 保存
            doc.addEntity(receiverAp);
            //senderApは渡された始点より「Activation」を必須なので下記処理を使える。
        } else if (endPresentation2 instanceof IActivationPresentation) {
            // An end activation without an activator is reused as the receiver. This message
            // becomes its activator.
            receiverAp = (IActivationPresentation) endPresentation2;

            IClassifierRolePresentation fatherCr =
                (IClassifierRolePresentation) receiverAp.getFather();
            //ModelElement生成
            simMsg = new SimpleMessage(doc, m_msg);
            // The father is cast to a lifeline presentation, so the reused activation must hang on
            // a lifeline.
            simMsg.setReceiver((UClassifierRole) fatherCr.getModel());

                //受信男（後輩）が無い場合のみ
            if (receiverAp.getActivator() == null) {

                // データ変更　同時に表示変更
                final Vec2d offset2 = new Vec2d(0, ret_points1.y -
                    receiverAp.getMinY());
                // It moves only if the activation already has incoming messages. The offset brings
                // its top to the drag start: top 200 and drag y 150 give a move of −50.
                if (receiverAp.getAllIncomeMessages().size() >= 1) {
                    receiverAp.move(offset2);
                }
                //受信男（後輩）追加
                receiverAp.setActivator(m_msg);

                // messageは、次のAction/Activationを入れる
                // 単独起点メッセージを設定。
                // からAPに出力線ののぶらさげ
                // なお子孫のAPも変更の必要有り。
                final List allAps = receiverAp
                    .getAllOutMessages();
                // Every message already leaving the reused activation now has this message as its
                // activator, which keeps the call nesting consistent.
                final Iterator pItr1 = allAps.iterator();

                while (pItr1.hasNext()) {
                    final IMessagePresentation mrp =
                        (IMessagePresentation) pItr1.next();
                    final UMessage msg = (UMessage) mrp.getModel();
                    simMsg = new SimpleMessage(doc, msg);
                    // receiverApは、次のAction/Activationを入れる
                    simMsg.setActivator(m_msg);
                }

            }
            final double mdlY = receiverAp.getLocation().y;

            //Messageをセット
            final double apHeight = receiverAp.getHeight();
            // The rate is the drag start's position within the activation. At y 100 with height
            // 40, a drag y of 120 gives 0.5.
            final double rate = (ret_points1.y - mdlY) / apHeight;

            messagePresentation.setTargetEnd(0, rate);

            // The target is the reused activation itself. No new entity is added for it.
            messagePresentation.setTargetPresentation(endPresentation2);
            //入力線ののぶらさげ
            receiverAp.addIncomeMessage(messagePresentation);
        } else {
            // A frame or interaction use end receives the message through a gate, mirroring the
            // sender side.
            if (endPresentation2 != null
                && (endPresentation2 instanceof IFramePresentation
                    || endPresentation2 instanceof IInteractionUsePresentation)) {

                ILabelPresentation frame = (ILabelPresentation) endPresentation2;

            // メッセージはレベルではなく、diagramに所属
                SimpleDiagram simUML =
                    (SimpleDiagram) SimpleUmlUtil
                        .getSimpleUml(diagram);

                //interactionを取り出す。
                USequenceDiagram sequenceDiagram = (USequenceDiagram) diagram;
                UInteraction interaction = (UInteraction) (sequenceDiagram.getCollaboration().getInteractions())
                    .get(0);
                SimpleGate simGate = new SimpleGate(doc);
                UGate gate = null;

                final UInteractionFragment mdl =
                    (UInteractionFragment) endPresentation2.getModel();

                if (mdl == null) {
                    gate = simGate.createGate(interaction);
                } else {
                    gate = simGate.createGate(mdl);
                }

                //リソースにマークする
                EntityStore.markActiveModified(gate);

                // A zero-size anchor. positionBesideLabel chooses the frame edge, and it may also
                // realign the sender and resize an interaction use.
                receiverAp = new ActivationPresentation();
                receiverAp.setAutoResize(true);

                //ActivationPresentationの作成
                receiverAp.setWidth(0);
                receiverAp.setHeight(0);
                //ライフラインの右側に配置...初期位置
                positionBesideLabel(senderAp, ret_points1, ret_points2, frame,
                    receiverAp);

                //深度
                receiverAp.setDepth(messagePresentation.getDepth());

                // The gate is the anchor's model, and the frame or interaction use becomes server
                // 0.
                simUML.addPresentation(receiverAp, gate);
                receiverAp.addServer(endPresentation2, 0);

                //Messageをセット
                simMsg = new SimpleMessage(doc, m_msg);
                // The gate becomes the message's receiver.
                simMsg.setReceiver(gate);
                receiverAp.addIncomeMessage(messagePresentation);
                messagePresentation.setTargetPresentation(receiverAp);
                // 保存
                doc.addEntity(receiverAp);

            } else {
            // 場合3.終点にＡＰｓｐが無い場合
                receiverAp = new ActivationPresentation();
                // An end on empty space gets a free 10 by 10 activation at the drag end's x and
                // the start's y, which keeps the arrow horizontal. The model receiver is null.
                receiverAp.setAutoResize(true);

                //ActivationPresentationの作成
                receiverAp.setWidth(10);
                receiverAp.setHeight(10);
                receiverAp
                    .setLocation(new Pnt2d(ret_points2.getX(),
                        ret_points1.getY()));

                //深度
                receiverAp.setDepth(messagePresentation.getDepth());

                //SimpleDiagramに追加
                SimpleDiagram simDgm = new SimpleDiagram(doc, diagram);
                simDgm.addPresentation(receiverAp, null);

                //ModelElement生成
                simMsg = new SimpleMessage(doc, m_msg);

                simMsg.setReceiver(null);

                //Messageをセット
                messagePresentation.setTargetPresentation(receiverAp);

                // messageは、次のAction/Activationを入れる
                receiverAp.setActivator(m_msg);

                receiverAp.addIncomeMessage(messagePresentation);

                // 保存
                doc.addEntity(receiverAp);

                //終点
            }
        }

        // Runs for every branch that reaches here, but not after the nested-activation return. It
        // resets the target end to offset 0 on the side facing the sender, which replaces the rate
        // set in the reused-activation branch.
        adjustMessageEnds();

        return receiverAp;
    }

    /**
     * Returns `startAp` followed by the activations it was called from. Each step follows the
     * activator message back to its source. The walk stops at a missing activator or at a source
     * that is not an activation.
     */
    private List collectActivatorChain(final IActivationPresentation startAp) {
        final List apsOfActcr = new ArrayList();
        apsOfActcr.add(startAp);
        IActivationPresentation apItr = startAp;
        IMessagePresentation mpOfActivator = null;
        while (true) {
            mpOfActivator = apItr.getActivatorMp();
            if (mpOfActivator != null
                && mpOfActivator.getSourcePresentation()
                instanceof IActivationPresentation) {
            } else {
                break;
            }
            apItr = (IActivationPresentation) mpOfActivator.
                getSourcePresentation();
            // An activation is added only once, even if the walk meets it again.
            if (!apsOfActcr.contains(apItr)) {
                apsOfActcr.add(apItr);
            }
            continue;
        }
        return apsOfActcr;
    }

    /*-------------------------------------------------------------------------
     * cras活性男クラ、tap活性男クラにnestapが無い場合でasynmessageが存在する場合
     * @param crapPres1
     * @param crapPres2
     --------------------------------------------------------------------------*/
    private void linkRelatedActivations(
        final IActivationPresentation crapPres1,
        final IActivationPresentation crapPres2) {
        // Activations not on a lifeline cannot take part in the lifeline chain lookup, so they are
        // skipped.
        if (!(crapPres1.getFather() instanceof IClassifierRolePresentation)) {
            return;
        }

        final IClassifierRolePresentation cr =
            (IClassifierRolePresentation)
            crapPres1.getFather();
        final List emptyList = new ArrayList();
        // The second activation must sit on one of the lifelines reached through this lifeline's
        // chain of related activators, or nothing is linked.
        final List targetRelatedCls = cr.getChainCRpsOfRelatedActivator(
            emptyList);
        if (!targetRelatedCls.contains(crapPres2.getFather())) {
            return;
        }

        //メッセージを通した関連
        // cr所在画面にcrapfor2上部帰属男があるなら、更新処理の必要
        List allFollowingCrAps = new ArrayList();
        // The candidates are the lifeline's clients that are also in the second activation's chain
        // of target activations.
        allFollowingCrAps.addAll(cr.getClients());
        //後輩クラ具の総課長とcras男総課長の交差先頭tap男
        allFollowingCrAps.retainAll(crapPres2.getChainTargetAps());

        IActivationPresentation followingAp = null;
        for (Iterator i = allFollowingCrAps.iterator(); i.hasNext(); ) {
            Object obj = i.next();
            if (!(obj instanceof IActivationPresentation)) {
                continue;
            }
            followingAp = (IActivationPresentation) obj;

            //非同期起点メッセージ入りの場合
            if (!followingAp.getAllIncomeMessages().isEmpty()) {
                // A candidate whose first incoming message is asynchronous is left unlinked. A
                // candidate with no incoming messages is always linked.
                final IMessagePresentation incomeMp = (IMessagePresentation)
                    followingAp.
                    getAllIncomeMessages().get(0);
                if (incomeMp.getMessage().getAction().isAsynchronous()) {
                    continue;
                }
            }
            // Linking is two-way, so either side can later find the other when moving right-hand
            // activations.
            crapPres1.addRightActivation(followingAp);
            followingAp.addLeftActivation(crapPres1);
        }
        // After linking, the activations to the right shift 10 along x, which opens room beside
        // the first activation.
        crapPres1.moveRightActivationPs(new Vec2d(10, 0), false);
    }

    /*------------------------------------------------------------------------
     * ApExすに対するラベルの指定した位置（マウスドラッグ位置基準）
     * 上下に接するとき：dragY
     * 左右に接するとき：ＡＰＹ
     * @param senderAp 始点側ＡＰ
     * @param ret_points1 マウスドラッグ開始点座標
     * @param ret_points2 マウスドラッグ終了点座標
     * @param frame　終点側label(flbl)
     * @param receiverAp　作成したＡＰ
     -------------------------------------------------------------------------*/
    public void positionBesideLabel(IActivationPresentation senderAp, Pnt2d ret_points1, Pnt2d ret_points2, ILabelPresentation frame, IActivationPresentation receiverAp) {

        // The drag starts left of the frame when going right, or starts left of the frame's right
        // edge when going left. In both cases the receiver goes on the frame's left edge.
        if (((ret_points1.x < ret_points2.x)
            && (ret_points1.x < frame.getLocation().x))
            || ((ret_points1.x > ret_points2.x)
            && (ret_points1.x < frame.getLocation().x + frame.getWidth()))) {

            // When the drag starts above or below the frame, the receiver and the sender are both
            // aligned to the drag end's y. Any interaction use on the sender side is then resized
            // to match.
            if ((ret_points1.y > frame.getLocation().y + frame.getHeight())
                || (ret_points1.y < frame.getLocation().y)) {
                receiverAp
                    .setLocation(new Pnt2d(frame.getLocation().x,
                    ret_points2.y));

                //SequenceMessagePresentation と　ActivationPresentationを配置位置合わせ
                senderAp.setLocation(new Pnt2d(senderAp.getLocation().x,
                    ret_points2.y));

                adjustInteractionUseHeight(senderAp, ret_points1, ret_points2, frame);

            } else {
                // When the drag starts within the frame's vertical span, the receiver keeps the
                // drag start's y.
                receiverAp.setLocation(new Pnt2d(frame.getLocation().x,
                    ret_points1.y));
            }
        } // 左の中
        // 右
        else if (((ret_points1.x > ret_points2.x)
            && (ret_points1.x > frame.getLocation().x + frame.getWidth()))
            || ((ret_points1.x < ret_points2.x)
            && (ret_points1.x > frame.getLocation().x))) {

            // The mirror case for the right edge: the same vertical test, with the receiver at x +
            // width.
            if ((ret_points1.y > frame.getLocation().y + frame.getHeight())
                || (ret_points1.y < frame.getLocation().y)) {
                receiverAp.setLocation(new Pnt2d(
                    frame.getLocation().x +
                    frame.getWidth(),
                    ret_points2.y));

                //SequenceMessagePresentation と　ActivationPresentationを配置位置合わせ
                senderAp.setLocation(new Pnt2d(senderAp.getLocation().x,
                    ret_points2.y));

                adjustInteractionUseHeight(senderAp, ret_points1, ret_points2, frame);
            } else {
                receiverAp.setLocation(new Pnt2d(
                    frame.getLocation().x +
                    frame.getWidth(),
                    ret_points1.y));
            }

        } else {
            // 上下
            receiverAp.setLocation((Pnt2d) points.get(1));
        }
    }

    /*------------------------------------------------------------------------
     * 相互作用高さ変更
     * @param senderAp 始点側ＡＰ
     * @param ret_points1 マウスドラッグ開始点座標
     * @param ret_points2 マウスドラッグ終了点座標
     * @param frame　終点側label(flbl)
     -------------------------------------------------------------------------*/
    public void adjustInteractionUseHeight(
        IActivationPresentation senderAp,
        Pnt2d ret_points1,
        Pnt2d ret_points2,
        ILabelPresentation frame) {
        // 相互作用の高さ変更
        if (ret_points1.y < frame.getLocation().y) {
            // This applies only when the sender hangs on an interaction use. Starting above the
            // frame, the use's height is extended down to the drag end: use y 100 and end y 180
            // give height 80.
            if (senderAp.getFather() instanceof IInteractionUsePresentation) {

                IInteractionUsePresentation iu =
                    (IInteractionUsePresentation) senderAp.getServer(0);

                iu.setHeight(ret_points2.y -
                    iu.getLocation().y);
            }

        } else if (ret_points1.y > frame.getLocation().y + frame.getHeight()) {
            // 下部分の変更処理
            if (senderAp.getFather() instanceof IInteractionUsePresentation) {

                IInteractionUsePresentation iu =
                    (IInteractionUsePresentation) senderAp.getServer(0);
                // Starting below the frame, the use's top moves up to the drag end while its
                // bottom stays. Use y 100 with height 50 and end y 60 give height 90 and y 60.
                iu.setHeight(
                    iu.getLocation().y + iu.getHeight() -
                    ret_points2.y);
                iu.setLocation(new Pnt2d(iu.getLocation().x,
                    ret_points2.y));
            }
        }
    }

    /*-----------------------------------------------------------------------------
     * sapの左線＆eapの左線を基準のにして上下線を配置<br>
     * 【使用場面】<br>
     *     以下の３つの場合によく利用<br>
     *     1.始点がCRのAPが無い場合(1つ目のメッセージ)<br>
     *     2.始点がCR/AP/DTなどどれかに該当<br>
     *       該当したPresentationが相互作用の場合（相互作用の終点が存在しない場合）<br>
     *     3.終点にapがactivatorとして縦の関係にある場合<br>
     *       くりかえし作成<br>
     *
     -----------------------------------------------------------------------------*/
    public void adjustMessageEnds() {
        // Both ends are cast to activations, so both the source and the target must already be set
        // before this is called.
        IActivationPresentation sender =
            (IActivationPresentation) messagePresentation
            .getSourcePresentation();
        IActivationPresentation receiver =
            (IActivationPresentation) messagePresentation
            .getTargetPresentation();

        // A sender left of the receiver puts the target end on side 0. Otherwise it goes on side
        // 1. The offset is 0 in both cases.
        if (sender.getMinX() < receiver.getMinX()) {
            messagePresentation
                .setTargetEnd(0, 0);
        } else {
            messagePresentation
                .setTargetEnd(1, 0);
        }
    }

    /*-------------------------------------------------------------------------
     * 自分自身メッセージのための１つ目AP生成
     * :api基準
     * @param m_msg メッセージのModel要素
     * @param senderAp 選択されたActivationPresentation
     * @param doc Document
     * @return 生成したActivationPresentation
     --------------------------------------------------------------------------*/
    public IActivationPresentation createSelfMessageActivation(final UMessage m_msg, final IActivationPresentation senderAp, final EntityStore doc) throws IllegalModelTypeException {

        //selfメッセージAPｓｐを作る。＆位置を設定
        final Pnt2d ret_points = (Pnt2d) points.get(0);
        // An end activation is reused only when it differs from the sender and has no activator
        // yet. Otherwise, including when the end is the lifeline itself, a new activation is made.
        boolean createNewAp = true;
        IActivationPresentation receiverAp = null;

        if (endPresentation instanceof IActivationPresentation) {
            receiverAp = (IActivationPresentation) endPresentation;
            if (receiverAp.getActivator() != null
                || receiverAp == senderAp) {
                createNewAp = true;
            } else {
                createNewAp = false;
            }
        }

        if (createNewAp == false) {
            // The reused activation is linked as the sender's right neighbour, so it is drawn
            // beside the sender.
            senderAp.addRightActivation(receiverAp);
            receiverAp.addLeftActivation(senderAp);

            //cr所在レベルから子供レベルに掛け替え
            setSelfMessagePoints(receiverAp, ret_points);

            // Must follow setSelfMessagePoints, because it computes the rate from the first
            // message point set there.
            setSourceEndAtActivation(senderAp);

            //ModelElement生成
            SimpleMessage simMsg = new SimpleMessage(doc, m_msg);
            // The receiver is the sender's own lifeline role, since this is a self message.
            simMsg.setReceiver((UClassifierRole) senderAp
                .getFather().getModel());
            messagePresentation.setTargetPresentation(receiverAp);

            //次回収集
            receiverAp.setActivator((UMessage) messagePresentation.getModel());

            // The receiver's right-hand activations then shift 10 along x, and each message
            // leaving it is reactivated by this one.
            receiverAp.addIncomeMessage(messagePresentation);
            //高い没入りの場合、先輩と後輩をずらすする

            // カレント男に出力線ののぶらさげ
            // なお子孫のAPも変更の必要有り。
            receiverAp.moveRightActivationPs(new Vec2d(10, 0));
            // 後輩発信男(全部)の修正
            final List allAps = receiverAp
                .getAllOutMessages();
            // Every outgoing message of the reused activation gets this message as its activator.
            Iterator pItr = allAps.iterator();
            while (pItr.hasNext()) {
                final IMessagePresentation pres = (IMessagePresentation)
                    pItr.next();
                // 男所、左右接する場合
                UMessage peMsg = (UMessage) pres.getModel();
                // messageは、次のAction/Activationを入れる
                SimpleMessage selMsg = new SimpleMessage(doc, peMsg);
                selMsg.setActivator(m_msg);
            }
        }
        //appendActivationのpに新しいcras男を入れる自前構造に新しい子供を加え
        // apsにより子供の修正処理。
        else {

            //部品生成
            receiverAp = new ActivationPresentation();

            // ActivationPresentationの作成
            placeRightOf(senderAp, receiverAp);

            // A new activation shares the sender's lifeline and is linked as its right neighbour.
            IClassifierRolePresentation crp =
                (IClassifierRolePresentation) senderAp.getFather();
            receiverAp.addServer(crp, 0);
            senderAp.addRightActivation(receiverAp);
            receiverAp.addLeftActivation(senderAp);

            // SimpleDiagramに追加
            SimpleDiagram simDgm = new SimpleDiagram(doc, diagram);

            simDgm.addPresentation(receiverAp, null);

            // The sender grows to end 10 below the new activation. Sender y 100 with height 40 and
            // receiver y 130 with height 25 end at 155. Since 150 < 155, the height becomes 155 −
            // 100 + 10 = 65.
            if (senderAp.getLocation().y + senderAp.getHeight() + 10 <
                receiverAp.getLocation().y + receiverAp.getHeight()) {
                senderAp.setHeight(receiverAp.getLocation().y +
                    receiverAp.getHeight()
                    - senderAp.getLocation().y + 10);
            }

            //cr所在レベルから子供レベルに掛け替え
            setSelfMessagePoints(receiverAp, ret_points);

            // As in the reuse branch, this runs after the message points are set.
            setSourceEndAtActivation(senderAp);

            //ModelElement生成
            SimpleMessage simMsg = new SimpleMessage(doc, m_msg);

            simMsg.setReceiver((UClassifierRole) crp.getModel());

            messagePresentation.setTargetPresentation(receiverAp);

            // The new activation is activated by this message.
            receiverAp.setActivator((UMessage) messagePresentation.getModel());
            // messageは、次のAction/Activationを入れる
            receiverAp.addIncomeMessage(messagePresentation);

            // 保存
            doc.addEntity(receiverAp);

        }
        // Either the reused end activation or the new one. Never null.
        return receiverAp;
    }

    /*------------------------------------------------------------------------
     * 自分自身メッセージのためＡＰを挟む[結合AP]
     * 代入子ＡＰの右位置から10PT
     * @param senderAp 始点となるＡＰ
     * @param receiverAp 終点となるＡＰ
     -------------------------------------------------------------------------*/
    public void placeRightOf(
        IActivationPresentation senderAp,
        IActivationPresentation receiverAp) {

        //親は送受にかかわらず同じ
        //ライフラインの右側に配置
        final Pnt2d ret_points1 = (Pnt2d) points.get(0);

        // The new activation is 10 by 25, to the right of the sender.
        receiverAp.setAutoResize(true);

        receiverAp.setWidth(10);
        receiverAp.setHeight(25);

        //右
        double subApMinX = 0;
        subApMinX = senderAp.getMaxX();

        //上
        double subApMinY = 0;
        // x is the sender's right edge. y is the drag start lowered by the default self-message
        // height, so the activation begins where the self arrow turns back.
        subApMinY = ret_points1.y + MessagePresentation.getSelfMessageDefaultHeight();

        //位置決定
        receiverAp.setLocation(new Pnt2d(subApMinX, subApMinY));

        //深度変更
        receiverAp.setDepth(senderAp.getDepth());
    }

    /*----------------------------------------------------------------
     * メッセージAPｓｐ始線点設定
     -----------------------------------------------------------------*/
    public void setSourceEndAtActivation(IActivationPresentation senderAp) {
        // The rate is the first message point's position within the sender. A sender top of 100
        // with height 50 and a point at 110 give 0.2.
        final double aspY = senderAp.getMinY();
        final double aspHeight = senderAp.getHeight();
        final double rate = (messagePresentation.getPoints()[0].y - aspY) / aspHeight;
        messagePresentation.setSourceEnd(1, rate);
        // The target end is fixed at side 1, offset 0, for self messages.
        messagePresentation.setTargetEnd(1, 0);
    }

    /*---------------------------------------------------------------------
     * 右下
     ---------------------------------------------------------------------*/
    public void setSelfMessagePoints(IActivationPresentation targetAp, Pnt2d sp) {
        // The first point is the default width to the right of the target's left edge, at the drag
        // start's y. The second point lies straight below it, by the default self-message height.
        Pnt2d[] pos = new Pnt2d[2];
        pos[0] = new Pnt2d();
        pos[1] = new Pnt2d();

        pos[0].x = targetAp.getMinX()
            + MessagePresentation.getSelfMessageDefaultWidth();
        pos[0].y = sp.y;
        pos[1].x = pos[0].x;
        pos[1].y = pos[0].y + MessagePresentation.getSelfMessageDefaultHeight();

        messagePresentation.setPoints(pos);
    }

    /*---------------------------------------------------------------------
     *  messageは、次のAction/Activationを入れる<br>
     * 同じＣＲ + APにより先頭、最後メッセージ検索
     *
     * 先頭：
     * 新規のメッセージ終点線Yより上にある一番近いActivation(発信者無視)
     * から押し出された最初の発信メッセージが先頭メッセージ
     *
     * 最後：
     * 新規のメッセージ始点線Yより下にある一番近いActivation(発信者無視)
     * から押し出された最初の発信メッセージが後尾メッセージ
     --------------------------------------------------------------------*/
    public void linkPredecessorAndSuccessor(UMessage msg,
        IActivationPresentation senderAp, EntityStore doc) {
        //Ap座標へ
        final double pointY = messagePresentation.getAllPoints()[0].y;
        // The nearest outgoing messages of the sender above and below the new message's first
        // point. Either may be null.
        IMessagePresentation topMp = senderAp.getTopOutMessage(pointY);
        IMessagePresentation bottomMp =
            senderAp.getBottomOutMessage(pointY);

        UMessage transferredMsg = null;
        UMessage appendedMsg = null;
        SimpleMessage simMsg = new SimpleMessage(doc, msg);

        if (topMp != null) {
            // 新作成起点メッセージ
            transferredMsg = (UMessage) topMp.getModel();
        }
        if (bottomMp != null) {
            // 新作成終点メッセージ
            appendedMsg = (UMessage) bottomMp.getModel();
        }

        // Null predecessors or successors are passed through, for a message that has no neighbour
        // on that side.
        simMsg.setPredecessorAndSuccessor(transferredMsg, appendedMsg);
    }

    /*-------------------------------------------------------------------------
     * sap,e-apから同じ男所にあるか簡単ぽい戻る。[画下部分タイプの違い]
     * @param senderAp 始点IActivationPresentation
     * @param receiverIup 終点IUPresentation
     * @return boolean
     --------------------------------------------------------------------------*/
    public boolean isSameLifeline(IActivationPresentation senderAp,
        IUPresentation receiverIup) {
        // A null sender leaves the line null, so no end can match and the result is false.
        boolean sameCR = false;
        ILabelPresentation senderLine = null;
        if (senderAp != null) {
            senderLine = senderAp.getFather();
        }

        if (receiverIup != null) {
            // 終点がapの場合
            if (receiverIup instanceof IActivationPresentation) {
                if (((IActivationPresentation) receiverIup).getFather().
                    equals(senderLine)) {
                    sameCR = true;
                }
            } // 終点
            else {
                // A non-activation end, such as a lifeline, is compared directly with the sender's
                // father.
                if (receiverIup.equals(senderLine)) {
                    sameCR = true;
                }
            }
        }
        return sameCR;
    }

    /*---------------------------------------------------------------------
     * 【使用場面】<br>
     * 始点と終点するＡＰが画上の上下、左右のある型を取得
     * cr関連処理[画下部分タイプの違い]
     * @param receiverIup 終点IUPresentation
     * @return boolean
     ----------------------------------------------------------------------*/
    public boolean hasRelatedActivator(IActivationPresentation senderAp,
        IUPresentation receiverIup) {
        boolean related = false;
        List emptyList = new ArrayList();

        // Only lifeline or activation ends resolve to a lifeline. Other types give null.
        IClassifierRolePresentation targetCr = toClassifierRole(receiverIup);
        // The related lifelines come from the sender's chain of activators. The list passed in
        // starts empty.
        List relatedCls = senderAp.getChainCRpsOfRelatedActivator(
            emptyList);

        if (relatedCls.contains(targetCr)) {
            related = true;
        }
        return related;
    }

    /*-------------------------------------------------------------------------
     * 以下の３の条件を満たすとき、処理を行なう。<br>
     * 1.始点がCRのAPが無い場合(メッセージ１) return:始点がCRの場合<br>
     * 2.始点がCR/AP/DTなどどれかに該当 return:始点がcrまたはapの場合<br>
     *     該当したPresentationが相互作用の場合（相互作用の終点存在）<br>
     * 3.終点があり、終点が「CR」<br>
     -----------------------------------------------------------------------*/
    public void adjustStartToLifeline() {

        // This runs when the start is a lifeline, or when there is no start and the end is not a
        // frame.
        if (((startPresentation == null)
            && (!(endPresentation instanceof IFramePresentation)))
            || (startPresentation instanceof IClassifierRolePresentation)) {

            IClassifierRolePresentation sCr = null;
            sCr = (IClassifierRolePresentation) startPresentation;

            // 始点線
            double y = 0;
            if (sCr != null) {
                // y becomes the lowest lifeline head among the start lifeline and the end's
                // lifeline.
                y = sCr.getLifelineLocation().y;
            }

            // 終点線をチェックする
            if (endPresentation instanceof IClassifierRolePresentation) {
                // With start head y 80, end head y 120 and a drag start at 100, y becomes 120 and
                // the point moves down to 120.
                y = Math.max(((IClassifierRolePresentation) endPresentation)
                    .getLifelineLocation().y, y);
            } else if (endPresentation instanceof IActivationPresentation &&
                (((IActivationPresentation) endPresentation).getFather()
                    instanceof IClassifierRolePresentation)) {
                IActivationPresentation ap =
                    (IActivationPresentation) endPresentation;
                y = Math.max(((IClassifierRolePresentation) ap.getFather())
                    .getLifelineLocY(), y);
            } // 終点ＣＲ

            // 線の位置決め
            Pnt2d headPoint = (Pnt2d) points.get(0);
            // The point only ever moves down. x is kept and the same Pnt2d is changed in place.
            if (y > headPoint.y) {
                //start,end移動
                ((Pnt2d) points.get(0)).set(headPoint.x, y);
            }
        }
    }

    /*-------------------------------------------------------------------------
     * メッセージの始点がライフラインの終了より下にあるか判定する。
     * @return boolean
     --------------------------------------------------------------------------*/
    public boolean hasTerminationConflict() {
        // True when the drag start lies past a termination on the start's lifeline, or, in some
        // cases, the end's lifeline.
        boolean cutted = false;

        double newMsgPointY = ((Pnt2d) points.get(0)).y;
        IActivationPresentation appres = null;

        IClassifierRolePresentation sCr = toClassifierRole(startPresentation);
        IClassifierRolePresentation eCr = toClassifierRole(endPresentation);

        if (sCr != null
            && sCr.hasTermination()) {
            ITerminationPresentation tap = sCr.getTermination();

            // DT-nearlyCrAps
            appres = tap.getRelatedAp();

            if (appres != null) {
                // On a terminated start lifeline, a drag start below the bottom of the activation
                // related to the termination is rejected.
                if ((appres.getMaxY() < newMsgPointY)) {
                    cutted = true;
                    return cutted;
                }
            }
            // A drag start at or below the termination's top is also rejected.
            if (tap.getMinY() <= newMsgPointY) {
                cutted = true;
                return cutted;
            }

            // When the related activation shares a lifeline with the end, the end-side test is
            // skipped and the result is false.
            if (appres != null
                && this.isSameLifeline(appres, endPresentation) == true) {
                return cutted;
            }

        } // 活性化tap存在

        //終点関係上下線s座標
        if (eCr != null
            && eCr.hasTermination()) {
            ITerminationPresentation tap = eCr.getTermination();
            appres = tap.getRelatedAp();
            if (appres != null) {

                // On a terminated end lifeline, a drag start below the top of its related
                // activation is rejected. For example, a related activation at y 300 and a drag at
                // 320 give true.
                if (appres.getMinY() < newMsgPointY) {
                    // table2;done
                    cutted = true;
                    return cutted;
                }
            }
        }

        return cutted;
    }

    /*-----------------------------------------------------------------------
     * 渡されたPresentationからClassifierRolpres戻す。
     * AP型の場合、apの所属ＣＲ戻す。
     * @param ip IUPresentation
     * @return *ClassifierRoleP* crp
     -----------------------------
     ClassifierRole | Lifeline
     ActivationPresentation
     Nin                 OK
     *-----------------------------*/
    public IClassifierRolePresentation toClassifierRole(IUPresentation ip) {
        // Returns the lifeline itself, the father of an activation, or null for any other type,
        // including null.
        IClassifierRolePresentation crp = null;

        if (ip instanceof IClassifierRolePresentation) {
            crp = (IClassifierRolePresentation) ip;
        } else if (ip instanceof IActivationPresentation) {
            crp = (IClassifierRolePresentation) ((IActivationPresentation)
                ip).getFather();
        }

        return crp;
    }

    /*-----------------------------------------------------------------------
     * ライフライン線活性化データ修正
     *
     * @param tarDgm ダイアグラム
     * @param tarAp ActivationPresentation
     -----------------------------------------------------------------------*/
    public void updateLifelineActivations(UDiagram tarDgm, IActivationPresentation tarAp)
    {
        // The create and destroy activations are corrected first, and then messages are pulled
        // back between them on every lifeline.
        adjustCreateDestroyActivations(tarAp);
        moveNormalMessagesAboveDestroy(tarDgm);
    }

    /*------------------------------------------------------------
     * Create・Destroy線汚れ修正
     * 上下先線Object
     --------------------------------------------------------------*/
    public void adjustCreateDestroyActivations(
        IActivationPresentation tarAp) {

        // tarAp must hang on a lifeline, because the father is cast to one.
        double tarApY = tarAp.getLocation().y;

        // 下移動の場合、今の上線以下に
        IActivationPresentation crAppres =
            ((IClassifierRolePresentation)
            tarAp.getFather()).getCreateActivation();
        // If the target starts above the bottom of the lifeline's create activation, it moves down
        // by the gap. Create at y 100 with height 30 ends at 130, so a target at 110 moves by 20.
        if (crAppres != null) {
            final double crAppresMaxY =
                crAppres.getLocation().y + crAppres.getHeight();
            if (tarApY < crAppresMaxY) {
                // cas上線以下に
                final Vec2d offset = new Vec2d(0, crAppresMaxY - tarApY);
                // 後輩移動
                moveActivationChain(tarAp, offset);
            }
        }

        // destroy線下移動処理
        IActivationPresentation dt =
            ((IClassifierRolePresentation)
            tarAp.getFather()).getDestroyActivation();
        // If the target ends below the top of the destroy activation, the destroy activation is
        // pushed down by the overlap. Target bottom 250 and destroy top 230 give a move of 20.
        if (dt != null) {
            double dtAppresMinY = dt.getLocation().y;
            // 今の下線はここよりも上にある場合
            final double maxY = tarApY + tarAp.getHeight();
            if (maxY > dtAppresMinY) {
                // 変わりにy座標を上部分よりも大ききさせる
                final Vec2d offset2 = new Vec2d(0, maxY -
                    dtAppresMinY);
                moveActivationChain(dt, offset2);
            }
        }
    }

    /*------------------------------------------------------------------------
     * cras男のsapsp、apsp
     * ただし、直接子供の場合、ownerに触って
     --------------------------------------------------------------------------*/
    public void moveActivationChain(IActivationPresentation tarAp,
        Vec2d offset) {
        // かならずownerではない
        final IMessagePresentation mrp =
            tarAp.getActivatorMp();
        // With an activator message whose source is a non-normal activation, that source moves.
        // Otherwise the target moves together with its chain of source activations.
        if (mrp != null) {
            ActivationPresentation act_owner =
                ((ActivationPresentation) mrp.getSourcePresentation());
            // 子供が直接であるか
            if (act_owner != null
                && !act_owner.isNormalActivationPresentation()) {
                // ownerがactivatorの場合
                act_owner.move(offset);

            } else {
                // cas下のact移動
                final List appres = tarAp.getChainSourceAps();
                tarAp.moveAll(offset, appres);
            }
        } // 直属男

        // 子供が無い場合
        else {
            // cas下のact移動
            final List appres = tarAp.getChainSourceAps();
            // Without an activator, the target and its source chain move together.
            tarAp.moveAll(offset, appres);
        }
    }

    /*-----------------------------------------------------------------------
     * 同じＤＴを超えるメッセージ移動処理、簡単する。
     * allAps、APに次のの媒体さんにあるのは
     * create-message, delete-message
     * @param tarDgm ダイアグラム
     -----------------------------------------------------------------------*/
    public void moveNormalMessagesAboveDestroy(UDiagram tarDgm) {
        // Only sequence diagrams hold the lifeline presentations this loop handles.
        if (!(tarDgm instanceof USequenceDiagram)) {
            return;
        }

        // Each lifeline presentation of the diagram moves its normal messages into the span
        // between its create and destroy activations.
        List presentations = ((USequenceDiagram) tarDgm).getPresentations();
        for (final Iterator i = presentations.iterator(); i.hasNext(); ) {
            Object presentation = i.next();
            if (!(presentation instanceof IClassifierRolePresentation)) {
                continue;
            }
            ((IClassifierRolePresentation) presentation)
                .moveNormalMsgBlowCreateAboveDestroy();
        }
    }

    /**
     * Returns null when there is no fragment or the message lies outside it. Otherwise it returns
     * the operand at the index found from the message's position.
     */
    private UInteractionOperand getCombinedFragmentOperand() {
        UInteractionOperand operand = null;
        if (combinedFragment != null) {
            int index = findOperandIndex();
            if (index >= 0) {
                operand = (UInteractionOperand) ((UCombinedFragment) combinedFragment.getModel())
                    .getOperands().get(index);
            }
        }
        return operand;
    }

    /**
     * Returns −1 when the message is outside the fragment, and otherwise the index of the operand
     * the message falls in.
     */
    private int findOperandIndex() {
        int rtn = -1;

        Pnt2d p = combinedFragment.getLocation();
        double w = combinedFragment.getWidth();
        double h = combinedFragment.getHeight();
        Pnt2d[] ret_pointsForJudge = messagePresentation.getPointsForJudge();

        // The first judge point must lie inside the fragment's box. Only the second point's x is
        // checked, against the fragment's width.
        boolean in = (ret_pointsForJudge[0].getX() >= p.getX())
            && (ret_pointsForJudge[0].getX() <= (p.getX() + w))
            && (ret_pointsForJudge[0].getY() >= p.getY())
            && (ret_pointsForJudge[0].getY() <= (p.getY() + h))
            && (ret_pointsForJudge[1].getX() >= p.getX())
            && (ret_pointsForJudge[1].getX() <= (p.getX() + w));

        if (in) {
            rtn = 0;
            // Operand 0 is the default. Each offset i + 1 marks where operand i + 1 begins,
            // measured from the fragment's top. An offset of 0 for i + 2 means there is no later
            // operand.
            int count = combinedFragment.getOperandOffsets().size();

            for (int i = 0; i < count; i++) {
                double y1 = combinedFragment.getOperandOffset(i + 1);
                double y2 = combinedFragment.getOperandOffset(i + 2);

                // With offsets 40 and then 0, a point 60 below the top gives 60 > 40 and no later
                // operand, so the index is 1. A point 20 below the top matches nothing and stays
                // 0.
                if (ret_pointsForJudge[0].getY() > p.getY() + y1
                    && (y2 == 0 || ret_pointsForJudge[0].getY() < p.getY() + y2)) {
                    rtn = i + 1;
                    break;
                }
            }
        }

        return rtn;
    }

    /**
     * Set by the caller when the message is drawn over a combined fragment. It may stay null.
     */
    public void setCombinedFragment(ICombinedFragmentPresentation combinedFragment) {
        this.combinedFragment = combinedFragment;
    }

    public void createReturnMessage() {
        // A return message is made only when the mode manager's automatic return option is on.
        if (!(AppContext.modeManager.isAutoCreateReturnMessage())) {
            return;
        }
        CreateReturnMessageCommand crmc = new CreateReturnMessageCommand();

        // The return message goes back from this message's target to its source, so the two ends
        // are swapped.
        crmc.setStartPresentation(messagePresentation.getTargetPresentation());
        crmc.setEndPresentation(messagePresentation.getSourcePresentation());
        crmc.setMessagePresentation(new MessagePresentation());
        crmc.setDiagram(diagram);

        // The return command runs without a transaction of its own, because it is executed inside
        // this command's still-open transaction and is committed or rolled back with it.
        crmc.setUseTransaction(false);
        executeCommand(crmc);
    }
}
