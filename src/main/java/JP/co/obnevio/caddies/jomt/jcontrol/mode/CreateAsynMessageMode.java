/*
 * Creates an asynchronous message between two presentations. The ends are first checked by
 * validateMessage. The new MessagePresentation then takes the collected points, its attachment at
 * each end and a depth. A CreateAsynMessageCommand carrying the presentation, both ends, the
 * diagram and the points is run through executeCommand. An invalid pair instead shows the returned
 * message key and clears the mode.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateAsynMessageCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;

import java.awt.event.MouseEvent;

import unnamed.AppContext;
import unnamed.CommandEvent;
import unnamed.MessageView;
import unnamed.PresentationUtils;

public class CreateAsynMessageMode extends CreateMessageMode {

    @Override
    public void createRelation(MouseEvent e) {
        //   作成するメッセージプレゼンテーション
        IMessagePresentation newMessage = new MessagePresentation();
        newMessage.setStereotypeVisibility(AppContext.viewPreferences.
                getBooleanWithDefault("uml.message.stereotype_visibility"));
        newMessage.setConstraintVisibility(AppContext.viewPreferences.
                getBooleanWithDefault("uml.message.constraint_visibility"));

        //   メッセージのバリデーションチェック。
        //   エラーの場合、エラーメッセージを表示し、状態をクリアする。
        String errMsg = validateMessage(endpoints[0], endpoints[1]);
        // validateMessage yields the literal "VALID" or a message key, and the key is passed to
        // showError as is.
        if (!errMsg.equals("VALID")) {
            MessageView.showError("uml", errMsg);
            reset();
            //   付属の線も削除。
            diagramCanvas.activate();
            diagramCanvas.deactivate();
            diagramCanvas.repaintView();
            return;
        }

        IJomtPresentation source = endpoints[0];
        IJomtPresentation target = endpoints[1];

        applyPoints(newMessage);

        //   終点の位置を指定。
        if (editor.getDiagramViewInfo().isSetCenterPntMode()) {
            newMessage.setSourceEnd(0.5, 0.5);
            newMessage.setTargetEnd(0.5, 0.5);
        } else {
            if (source instanceof IClassifierRolePresentation) {
                newMessage.setSourceEnd(1.0, 0.0);
            }
            if (target instanceof IClassifierRolePresentation) {
                newMessage.setTargetEnd(0.0, 0.0);
            }
        }

        //   付属の線も削除。
        diagramCanvas.activate();

        //   Z-Orderを調整する。
        int depth = PresentationUtils.countPresentations(editor.getDiagram2()) - 1;
        // For example, with three presentations already on the diagram, this yields depth 2.
        newMessage.setDepth(depth);

        //   メッセージ作成 Command。
        CreateAsynMessageCommand cmd = new CreateAsynMessageCommand();
        // Both ends come from the endpoints that passed validateMessage above; the point list
        // comes from getPoints.
        cmd.setMessagePresentation(newMessage);
        cmd.setEndPresentation(target);
        cmd.setStartPresentation(source);
        cmd.setDiagram(editor.getDiagram2());
        cmd.setPoints(getPoints());
        cmd.setShiftDown(e.isShiftDown());

        executeCommand(new CommandEvent(e.getSource(), e.getID(), "CreateAsynMessageCommand", cmd, e.getModifiers()));
    }
}
