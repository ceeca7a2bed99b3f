/*
 * Draws a branch create message that leaves an existing parent message in a sequence diagram.
 * Mouse moves keep a preview line updated from computeBranchPoints and refresh the targets. A left
 * release with no second end keeps the preview selected. A release with both ends runs
 * finishEditing, then validateMessage, then createBranchMessage, which builds the
 * MessagePresentation and a CreateBranchCreateMessageCommand. Both mouse handlers do nothing
 * unless the diagram is a USequenceDiagram and parentMessage is set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateBranchCreateMessageCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;

import java.awt.event.MouseEvent;

import unnamed.AppContext;
import unnamed.CommandEvent;
import unnamed.DecoratedLine;
import unnamed.MessageView;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

/**
 * 生成分岐メッセージを作成するためのモード。
 */
public class CreateBranchCreateMessageMode extends CreateBranchMessageMode {

    @Override
    public void createBranchMessage(MouseEvent e) {
        // The ends are read as the release handler left them; that handler calls this only once a
        // second end is set.
        IJomtPresentation source = endPresentations[0];
        IJomtPresentation target = endPresentations[1];

        //   作成するメッセージプレゼンテーション
        IMessagePresentation newMessage = new MessagePresentation();

        // This method is also reached from mouseReleased after validateMessage. The end-type check
        // below is a second guard, and it resets the mode itself.
        newMessage.setStereotypeVisibility(AppContext.viewPreferences.
                getBooleanWithDefault("uml.message.stereotype_visibility"));
        newMessage.setConstraintVisibility(AppContext.viewPreferences.
                getBooleanWithDefault("uml.message.constraint_visibility"));

        //   座標値を指定
        newMessage.setPoints(stripEndpoints(previewPath.getPoints()));

        //   メッセージのバリデーションチェック。
        //   エラーの場合、エラーメッセージを表示し、状態をクリアする。
        if (!(
                (endPresentations[0] instanceof IClassifierRolePresentation)
                || (endPresentations[0] instanceof IActivationPresentation))
                ||
                !((endPresentations[1] instanceof IClassifierRolePresentation)
                        || (endPresentations[1] instanceof IActivationPresentation))
                ) {
            MessageView.showError("uml", "invalid_create_message.message");
            reset();
            return;
        }

        //   終点の位置を指定。
        if (source instanceof IClassifierRolePresentation) {
            // A classifier-role source takes the same end coordinates as the parent message's
            // source end.
            Pnt2d endPnt = parentMessage.getSourceEndPnt();
            newMessage.setSourceEnd(endPnt.x, endPnt.y);
        }

        if (target instanceof IClassifierRolePresentation) {
            // A classifier-role target attaches at (0.0, 0.5). Activation ends get no explicit
            // attachment here.
            newMessage.setTargetEnd(0.0, 0.5);
        }

        //   付属の線も削除。
        diagramCanvas.activate();

        //   Z-Orderを調整する。
        int depth = PresentationUtils.countPresentations(editor.getDiagram2()) - 1;
        newMessage.setDepth(depth);

        //   メッセージ作成 Command。
        CreateBranchCreateMessageCommand cmd = new CreateBranchCreateMessageCommand();
        cmd.setMessagePresentation(newMessage);
        cmd.setEndPresentation(target);
        cmd.setStartPresentation(source);
        cmd.setDiagram(editor.getDiagram2());
        // The branch parent is the same parentMessage whose source end was reused above.
        cmd.setBranchParent(parentMessage);
        cmd.setPoints(toList(previewPath.getPoints()));
        cmd.setShiftDown(e.isShiftDown());

        // With Shift held, the preview line becomes the only selected figure before the command
        // runs.
        if (e.isShiftDown()) {
            selectionHolder.clearFigures();
            selectionHolder.addFigure(previewPath);
        }

        executeCommand(new CommandEvent(e.getSource(), e.getID(), "CreateBranchCreateMessage", cmd, e.getModifiers()));
    }

    @Override
    public void mouseMoved(MouseEvent e) {

        if (!isSequenceDiagramReady()) {
            return;
        }

        // The preview line is built on the first move and reused while it stays non-null. Start
        // point index 4 and decoration 1 on end 1 match the navigable association previews.
        if (previewPath == null) {
            previewPath = new DecoratedLine();
            previewPath.setStartPointIndex(4);
            previewPath.setDecoration(1, 1);
        }

        // Each move recomputes the points from the event and updates the targets, then clears and
        // refreshes the canvas items before dispatching the event.
        previewPath.setPoints(computeBranchPoints(e));
        updateTargets();
        diagramCanvas.clearItems();
        diagramCanvas.refreshItems();

        boolean selectOne = true;
        boolean player = true;
        //   ターゲットメッセージの設定。
        dispatchMouseEvent(e, selectOne, player, false, false);

        e.consume();
    }

    /**
     * 表示できる図の種類かどうかを調べます。
     */
    private boolean isSequenceDiagramReady() {

        // Both conditions are required, since createBranchMessage reads the source end of
        // parentMessage.
        if (editor.getDiagram2() instanceof USequenceDiagram && parentMessage != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Only left-button clicks are handled; other buttons leave the mode unchanged.
        if (!MouseButtonUtil.isLeftButtonClick(e)) {
            return;
        }
        if (!isSequenceDiagramReady()) {
            return;
        }

        //   ２点目を打っていないとき
        if (endPresentations[1] == null) {
            selectionHolder.clearFigures();
            selectionHolder.addFigure(previewPath);
            mouseMoved(e);
            return;
        }

        boolean player = true;
        finishEditing(e, player);

        // On a failed check the error is shown and the method returns without reset, so the
        // current ends and preview remain.
        String errMsg = validateMessage(endPresentations[0], endPresentations[1]);
        if (!errMsg.equals("VALID")) {
            MessageView.showError("uml", errMsg);
            return;
        }

        // After creation the mode is reset, the view is repainted and the event is consumed.
        this.createBranchMessage(e);

        reset();
        diagramCanvas.repaintView();
        e.consume();
    }

}
