/*
 * Builds a destroy message on a sequence diagram within a single entity-store transaction. It
 * creates a destroy action and a message stereotyped "destroy", attaches the prepared message
 * presentation and sets up the sender and receiver activations. It then fixes a 20 by 20
 * termination presentation to the receiving lifeline, cut to its minimum length. Before the
 * transaction starts, the start point is pushed down so it sits no more than 25 above the end of
 * the receiver's minimum lifeline. adjustCreateDestroyActivations separately moves an activation
 * chain down below a reference activation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TerminationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.AppContext;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;
import unnamed.SequenceMessages;

/**
 * Destroy メッセージを作成するコマンドクラスです.
 */
public class CreateDestroyMessageCommand extends CreateMessageCommand {

    /**
     * コンストラクタです.
     */
    public CreateDestroyMessageCommand() {
    }

    /**
     * Destroyメッセージを作成します.
     */
    public void execute() {

        try {
            EntityStore entityStore = AppContext.recentHistory.getCurrentProject().doc;
            // All guards run before any transaction is started, so returning here needs no
            // rollback and leaves the model untouched.
            if (messagePresentation == null || entityStore == null || endPresentation == null ||
                !(diagram instanceof USequenceDiagram)) {
                return;
            }

            // 始点を接点に補正
            adjustStartToLifeline();

            USequenceDiagram umlDiagram = (USequenceDiagram) diagram;

            try {

                // Every model and presentation change from here to the commit belongs to this one
                // transaction, and each inner catch below rolls it back.
                entityStore.startTransaction();
                SimpleDiagram diag = new SimpleDiagram(entityStore, diagram);
                SimpleAction simpleAction = new SimpleAction(entityStore);
                UAction action = simpleAction.createDestroyAction(null);
                // The name set here becomes the message name as well, because the message copies
                // it from the action further down.
                simpleAction.setName(ResourceManager.getProjectViewMessages().getString("uml.destroy.msg.label"));

                // Destroyメッセージの作成
                UInteraction parentInteraction = (UInteraction) umlDiagram.getCollaboration().getInteractions().get(0);
                SimpleMessage sMsg = new SimpleMessage(entityStore);
                // The message is always placed in the first interaction of the diagram's
                // collaboration, so that collaboration must hold at least one interaction.
                UMessage refMsg = sMsg.createMessage(parentInteraction, action);
                sMsg.addStereotype("destroy"); //NON-NLS
                EntityStore.markActiveModified(refMsg);
                refMsg.setName(action.getName());

                // メッセージを図に追加
                entityStore.addEntity(messagePresentation);
                // The presentation is added to the store first and only then bound to the model
                // message through the diagram.
                diag.addPresentation(messagePresentation, refMsg);

                // 送信側の活性化を取得
                IActivationPresentation sourceActivation = createSourceActivation(refMsg, startPresentation, entityStore);

                // Self-messages get their receiving activation from the sender's activation, while
                // other messages build it on the end presentation's lifeline.
                IActivationPresentation targetActivation = null;
                // 自己メッセージの場合
                if (isSameLifeline(sourceActivation, endPresentation)) {
                    targetActivation = createSelfMessageActivation(refMsg, sourceActivation, entityStore);
                }
                // 自己メッセージでない場合
                else {
                    targetActivation = createTargetActivation(refMsg, endPresentation, entityStore);
                }

                // 送信側の活性化を再描画
                sourceActivation.resize();

                // ライフラインの活性線を再描画
                updateLifelineActivations(diagram, targetActivation);

                // 接点を作成
                ITerminationPresentation terminationPresentation = new TerminationPresentation();
                // The termination marker has a fixed 20 by 20 size.
                terminationPresentation.setWidth(20);
                terminationPresentation.setHeight(20);

                // The receiving lifeline is the father of the target activation, and the cast
                // requires it to be a classifier role; shortening it to its minimum length places
                // the termination at the lifeline's end.
                IClassifierRolePresentation follower = (IClassifierRolePresentation) targetActivation.getFather();
                follower.setLifelineLength(follower.getLifelineMinLength());
                // The termination and the activation are linked in both directions before
                // updateTermination is called on the lifeline.
                terminationPresentation.addServer(follower);
                targetActivation.setRelatedTp(terminationPresentation);
                terminationPresentation.setRelatedAp(targetActivation);

                follower.updateTermination();

                // 接点を図に追加
                entityStore.addEntity(terminationPresentation);
                // The termination is registered against the same message as the message
                // presentation.
                diag.addPresentation(terminationPresentation, refMsg);


                // 順序関係を設定
                linkPredecessorAndSuccessor(refMsg, sourceActivation, entityStore);

                // シークエンシャルナンバーを算出
                SequenceMessages.assignMessageIndexes((USequenceDiagram) diagram);

                // パラメータ表示設定を反映
                messagePresentation.setParameterVisibility(umlDiagram.isMessageParamVisible());

                // 制御フレームの検出
                addMessageToOperand();
                IconLoader.applyJudeTagProfiles(refMsg);

                // Commit comes after message indexing, parameter visibility and operand detection,
                // so all of them are part of the same undoable change.
                entityStore.commitTransaction();

                // The editor mode is reset only after a successful commit. A rolled-back attempt
                // does not trigger it.
                AppContext.modeManager.update(refreshView);

            } catch (BadTransactionException btex) {
                // Each of these three failure types is reported and then rolled back, and the
                // editor mode is not updated.
                MessageView.reportException(btex);
                entityStore.rollbackTransaction();
            } catch (IllegalModelTypeException mytex) {
                MessageView.reportException(mytex);
                entityStore.rollbackTransaction();
            } catch (RuntimeException rex) {
                MessageView.reportException(rex);
                entityStore.rollbackTransaction();
            }

        } catch (Exception unedx) {
            // Exceptions from before the transaction are only reported here; no rollback is
            // called at this level.
            MessageView.reportException(unedx);
        }
    }

    /**
     * 始点を接点に補正します.
     */
    public void adjustStartToLifeline() {

        // The superclass adjustment runs first, and the check below then works on the first point
        // it leaves behind.
        super.adjustStartToLifeline();

        Pnt2d refPoint = (Pnt2d) points.get(0);
        IClassifierRolePresentation role = toClassifierRole(endPresentation);

        // Despite its name, x holds a vertical coordinate: the lowest y the receiver's lifeline
        // reaches at minimum length.
        double x = role.getMaxY() + role.getLifelineMinLength();
        // The start is kept at least 25 above x. For example, with maxY 100 and minimum length 40,
        // x is 140, so a start at y 90 becomes 115; a start at y 130 stays unchanged because 155
        // is not below 140.
        if (refPoint.y + 25 < x) {
            refPoint.y = x - 25;
        }
    }

    /**
     * CreateActivationの上下位置を調整します.
     * @param create CreateActivation
     */
    public void adjustCreateDestroyActivations(IActivationPresentation create) {

        IClassifierRolePresentation role = (IClassifierRolePresentation) create.getFather();
        // The reference is the lowest non-destroy activation on the lifeline, or the create
        // activation when there is none; with neither present, nothing moves.
        IActivationPresentation act = role.getLowestMaxYNonDestroyActivation();
        if (act == null) {
            act = role.getCreateActivation();
        }

        if (act != null) {
            double refBottom = act.getLocation().y + act.getHeight();
            double myTop = create.getLocation().y;
            // The chain moves only downward, by the overlap. For example, a reference at y 50 with
            // height 30 ends at 80, so an activation whose top is at 60 moves down by 20.
            if (myTop < refBottom) {
                Vec2d refVec = new Vec2d(0, refBottom - myTop);
                moveActivationChain(create, refVec);
            }
        }
    }
}
