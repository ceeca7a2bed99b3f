/*
 * Draws a branch destroy message that leaves an existing parent message in a sequence diagram.
 * validateMessage adds destroy-message rules to the inherited checks, and each failure returns its
 * own message key. getClassifierRole maps an activation or a classifier role to the classifier
 * role it belongs to. mouseReleased validates both ends with these rules; on success,
 * createBranchMessage builds the MessagePresentation and a CreateBranchDestroyMessageCommand. The
 * handler does nothing unless isSequenceDiagramReady finds a USequenceDiagram with parentMessage
 * set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateBranchDestroyMessageCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.CommandEvent;
import unnamed.MessageView;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

public class CreateBranchDestroyMessageMode extends CreateBranchMessageMode {

    @Override
    public String validateMessage(IUPresentation source, IUPresentation target) {
        String validationResult = "VALID";
        // The inherited checks run first. Any key other than "VALID" is returned before the
        // destroy rules are tried.
        validationResult = super.validateMessage(source, target);
        if (!"VALID".equals(validationResult)) {
            return validationResult;
        }

        //同じクラスロールに対しメッセージを接続できない
        if (getClassifierRole(source).equals(
                getClassifierRole(target))) {
            return "destroy_message_cannot_be_self.message";
        }

        //クラスロールは、１つのTerminationしか持たない。
        IClassifierRolePresentation cr = getClassifierRole(target);
        boolean hasTermination = false;
        if (cr != null) {
            hasTermination = cr.hasTermination();
        }
        if (hasTermination) {
            return "termination_exists.message";
        }

        //   入力端が最低高さではない
        IActivationPresentation lowestAp =
                getClassifierRole(source).getLowestMinYActivation();
        if (lowestAp != null && lowestAp != source) {

            //   起点がアクティベーション
            boolean sourceCheck = true;
            if (source instanceof IActivationPresentation) {
                IActivationPresentation sourceActi =
                        (IActivationPresentation) source;

                List lowestAcis =
                        lowestAp.getAllOutMessages();
                List acis =
                        sourceActi.getAllOutMessages();
                if (lowestAcis == null
                        || lowestAcis.size() <= 0
                        || acis == null || acis.size() <= 0) {
                } else {
                    IMessagePresentation lowestAi = (IMessagePresentation) lowestAcis.get(0);
                    IMessagePresentation messi = (IMessagePresentation) acis.get(0);
                    // Compares the first out message of each activation. When the lowest
                    // activation's index compares less than or equal to the source's (for example,
                    // equal indexes give 0), the source passes and "VALID" is returned.
                    if (lowestAi.getIndex().compareTo(messi.getIndex())
                            <= 0) {
                        sourceCheck = false;
                    }
                }
            }
            if (sourceCheck) {
                validationResult =
                        "destroy_message_lowest.message";
            }

            return validationResult;
        }

        //   ネストのチェック
        if (source instanceof IActivationPresentation) {
            IActivationPresentation sp = (IActivationPresentation) source;
            //   子供
            if (target instanceof IActivationPresentation) {
                IActivationPresentation tp = (IActivationPresentation) target;
                if (sp.getChainSourceAps().contains(tp)) {
                    return "destroy_message_cannot_be_nested.message";
                }
                //   親
            } else if (target instanceof IClassifierRolePresentation) {
                // The role lookup starts from a new empty list.
                if (sp.getChainCRpsOfRelatedActivator(new ArrayList<>()).contains(target)) {
                    return "destroy_message_cannot_be_nested.message";
                }
            }
        }

        return validationResult;
    }

    public IClassifierRolePresentation getClassifierRole(IUPresentation obj) {
        // Returns the father of an activation cast to a classifier role, the object itself for a
        // classifier role, and null for any other type. The cast throws ClassCastException if the
        // father is not a classifier role.
        IClassifierRolePresentation cr = null;
        if (obj instanceof IActivationPresentation) {
            cr = (IClassifierRolePresentation) ((IActivationPresentation) obj)
                    .getFather();
        } else if (obj instanceof IClassifierRolePresentation) {
            cr = (IClassifierRolePresentation) obj;
        }
        return cr;
    }

    @Override
    public void createBranchMessage(MouseEvent e) {
        IJomtPresentation source = endPresentations[0];
        IJomtPresentation target = endPresentations[1];

        //   作成するメッセージプレゼンテーション
        IMessagePresentation newMessage = new MessagePresentation();

        newMessage.setStereotypeVisibility(AppContext.viewPreferences.
                getBooleanWithDefault("uml.message.stereotype_visibility"));
        newMessage.setConstraintVisibility(AppContext.viewPreferences.
                getBooleanWithDefault("uml.message.constraint_visibility"));

        //   座標値を指定
        newMessage.setPoints(stripEndpoints(previewPath.getPoints()));


        //   終点の位置を指定。
        if (source instanceof IClassifierRolePresentation) {
            // A classifier-role source takes the same end coordinates as the parent message's
            // source end.
            Pnt2d endPnt = parentMessage.getSourceEndPnt();
            newMessage.setSourceEnd(endPnt.x, endPnt.y);
        }

        if (target instanceof IClassifierRolePresentation) {
            // A classifier-role target attaches at (0.0, 0.0), where the create variant uses (0.0,
            // 0.5).
            newMessage.setTargetEnd(0.0, 0.0);
        }

        //   付属の線も削除。
        diagramCanvas.activate();

        //   Z-Orderを調整する。
        int depth = PresentationUtils.countPresentations(editor.getDiagram2()) - 1;
        // For example, with four presentations already on the diagram, the message gets depth 3.
        newMessage.setDepth(depth);

        //   メッセージ作成 Command。
        CreateBranchDestroyMessageCommand cmd =
                new CreateBranchDestroyMessageCommand();
        cmd.setMessagePresentation(newMessage);
        cmd.setEndPresentation(target);
        cmd.setStartPresentation(source);
        cmd.setDiagram(editor.getDiagram2());
        cmd.setParentMessage(parentMessage);
        cmd.setPoints(toList(previewPath.getPoints()));
        cmd.setShiftDown(e.isShiftDown());

        // With Shift held, the preview line becomes the only selected figure before the command
        // runs.
        if (e.isShiftDown()) {
            selectionHolder.clearFigures();
            selectionHolder.addFigure(previewPath);
        }

        executeCommand(new CommandEvent(e.getSource(),
                e.getID(), "CreateBranchDestroyMessage", cmd, e.getModifiers()));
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

        // This calls the override above, so the self, termination, lowest-activation and nesting
        // rules all apply here.
        String errMsg = validateMessage(endPresentations[0], endPresentations[1]);
        if (!errMsg.equals("VALID")) {
            MessageView.showError("uml", errMsg);
            // On a validation error the editor goes back to the default mode instead of
            // waiting for another click.
            AppContext.modeManager.update(false);
            return;
        }

        // Only a passing check reaches creation, which is followed by reset, a repaint and
        // consuming the event.
        this.createBranchMessage(e);

        reset();
        diagramCanvas.repaintView();
        e.consume();
    }

}
