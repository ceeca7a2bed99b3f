/*
 * Creates destroy messages on a sequence diagram as a mouse-driven mode built on the general
 * message creation mode. The user picks a source and a target. While the mouse moves,
 * previewPoints draws a horizontal line from the source anchor to the target's x at the start
 * height, and isValidTarget and canConnectToPresentation limit what may be hovered. On release,
 * createRelation runs validateMessage over the two endpoints. If the result is "VALID", it builds
 * a message presentation and hands it, with the endpoints and points, to a
 * CreateDestroyMessageCommand executed through a command event.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateDestroyMessageCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import unnamed.AppContext;
import unnamed.CommandEvent;
import unnamed.MessageView;
import unnamed.PresentationUtils;

public class CreateDestroyMessageMode extends CreateMessageMode {

    /**
     * メッセージを作成します。
     *
     */
    public void createRelation(MouseEvent e) {
        // Stereotype and constraint visibility come from view preferences, so a new message
        // follows the user's current display settings.
        final IMessagePresentation relation = new MessagePresentation();
        relation.setStereotypeVisibility(AppContext.viewPreferences.getBooleanWithDefault("uml.message.stereotype_visibility"));
        relation.setConstraintVisibility(AppContext.viewPreferences.getBooleanWithDefault("uml.message.constraint_visibility"));
        // validateMessage returns either the literal "VALID" or a message key. Any key is shown as
        // an error under the "uml" category and the mode resets, so no command is issued.
        String msg = validateMessage(endpoints[0], endpoints[1]);
        if (!msg.equals("VALID")) {
            MessageView.showError("uml", msg);
            reset();
            return;
        } ;

        final IJomtPresentation source = endpoints[0];
        final IJomtPresentation target = endpoints[1];
        applyPoints(relation);
        // In center point mode both ends attach at the middle of their shapes (0.5, 0.5).
        // Otherwise only classifier role ends are set to (0.0, 0.0), and other ends keep what
        // applyPoints gave them.
        if (editor.getDiagramElement().getViewInfo().isSetCenterPntMode()) {
            relation.setSourceEnd(0.5, 0.5);
            relation.setTargetEnd(0.5, 0.5);
        } else {
            if (source instanceof IClassifierRolePresentation) {
                relation.setSourceEnd(0.0, 0.0);
            }

            if (target instanceof IClassifierRolePresentation) {
                relation.setTargetEnd(0.0, 0.0);
            }
        }
        diagramCanvas.activate();
        // Depth is the diagram's presentation count minus one; for example, 12 presentations give
        // depth 11.
        relation.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
        final CreateDestroyMessageCommand cmd = new CreateDestroyMessageCommand();
        cmd.setCombinedFragment(findFragment());
        cmd.setMessagePresentation(relation);
        cmd.setEndPresentation(target);
        cmd.setStartPresentation(source);
        cmd.setDiagram(editor.getDiagram2());
        cmd.setPoints(this.getPoints());
        // The shift key state of the releasing mouse event is passed on to the command.
        cmd.setShiftDown(e.isShiftDown());

        final CommandEvent ce = new CommandEvent(e.getSource(), e.getID(), "CreateDestroyMessage",
                                                 cmd, e.getModifiers());
        executeCommand(ce);
    }

    /**
     * 指定された始点・終点，ポイントからメッセージ作成の妥当性をチェックします。
     * @param source 始点プレゼンテーション
     * @param target 終点プレゼンテーション
     * @return 作成できない場合、エラーメッセージキーを返します。
     */
    public String validateMessage(IUPresentation source, IUPresentation target) {
        String msg = "VALID";
        // The parent check runs first, and a null, frame or interaction use target overrides its
        // result. Any result other than "VALID" is returned at once, before the destroy-specific
        // checks.
        String result = super.validateMessage(source, target);
        if (target == null || target instanceof IFramePresentation
            || target instanceof IInteractionUsePresentation) {
            result = "invalid_message.message";
        }
        if (!msg.equals(result)) return result;

        // 終点にすでにDestroy Messageが存在する場合は、エラーとする。
        boolean flag = false;
        // For an activation target, the owning lifeline is reached through getFather, which is
        // cast to a classifier role presentation. A lifeline that already has a termination cannot
        // take a second destroy message.
        if (target instanceof IClassifierRolePresentation) {
            IClassifierRolePresentation p
                    = (IClassifierRolePresentation) target;
            flag = p.hasTermination();
        } else if (target instanceof IActivationPresentation) {
            IClassifierRolePresentation p
                    = (IClassifierRolePresentation)
                        ((IActivationPresentation) target).getFather();
            flag = p.hasTermination();
        }
        if (flag) {
            return "termination_exists.message";
        }

        // Destroy Messageはターゲットのライフラインの最下段に接続されるかチェック
        double y = ((Pnt2d) this.points.get(0)).y;
        if (this.getModelElement(target) instanceof UClassifierRole) {
            IClassifierRolePresentation cp
                = (IClassifierRolePresentation) ((UClassifierRole)this.getModelElement(target)).getPresentations().get(0);
            IActivationPresentation ap = cp.getLowestMinYActivation();
            if (ap != null && ap.getMinY() > y) {
                msg = "destroy_message_lowest.message";
            }
        }
        // 送信元の呼び出しの連鎖に送信先が含まれる場合はエラー
        if (source instanceof IActivationPresentation) {
            IActivationPresentation sp = (IActivationPresentation) source;
            if (target instanceof IActivationPresentation) {
                IActivationPresentation tp
                    = (IActivationPresentation) target;
                if (sp.getChainSourceAps().contains(tp)) {
                    msg = "destroy_message_cannot_be_nested.message";
                }
            } else if (target instanceof IClassifierRolePresentation) {
                if (sp.getChainCRpsOfRelatedActivator(new ArrayList()).contains(target)) {
                    msg = "destroy_message_cannot_be_nested.message";
                }
            }
        }
        // A source and target that share one model element are rejected as a self destroy. Each
        // later check overwrites msg, so when several checks fail, the last one's key is returned.
        if (source != null) {
            if (this.getModelElement(source) == this.getModelElement(target)) {
                msg = "destroy_message_cannot_be_self.message";
            }
        }
        return msg;
    }
    public int getSearchLevel() {
        // Fixed at 4, the same search level the ER relationship mode returns.
        return 4;
    }
    public boolean isMultiPoint() {
        return false;
    }

    public Pnt2d[] previewPoints(MouseEvent e) {
        Pnt2d ret0 = null;
        Pnt2d ret1 = null;

        // The mouse position is converted to model coordinates and saved as currentPoint before
        // the end point is adjusted.
        double x = this.coordinateConverter.toModelX(e.getX());
        double y = this.coordinateConverter.toModelY(e.getY());
        ret1 = new Pnt2d(x, y);
        this.currentPoint = new Pnt2d(ret1);

        ret0 = this.startPoint;

        // With no source yet, or a frame or interaction use source, the preview starts from
        // startPoint. Any other source starts from its anchor point for this event.
        if (endpoints[0] != null) {
            if ((endpoints[0] instanceof IInteractionUsePresentation)
                || (endpoints[0] instanceof IFramePresentation)) {
                // Interaction Use と Frame はパレット位置固定
            } else {
                ret0 = this.getAnchorPoint(endpoints[0], e);
            }
        }
        // The end point keeps the start height so the preview stays horizontal, and only its x
        // comes from the target's anchor.
        ret1.y = this.startPoint.y;
        ret1.x = this.getAnchorPoint(endpoints[1], e).x;
        return new Pnt2d[] {ret0, ret1};
    }

    public boolean canConnectToPresentation() {
        // A null target returns true, as do the four target kinds that validateMessage and
        // isValidTarget handle. Anything else returns false.
        if (endpoints[1] == null
            || endpoints[1] instanceof IClassifierRolePresentation
            || endpoints[1] instanceof IActivationPresentation
            || endpoints[1] instanceof IFramePresentation
            || endpoints[1] instanceof IInteractionUsePresentation) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isValidTarget(IJomtPresentation presentation) {
        if ((presentation instanceof IClassifierRolePresentation)
            || (presentation instanceof IFramePresentation)
            || (presentation instanceof IInteractionUsePresentation)) {
            return true;
        } else if (presentation instanceof IActivationPresentation) {
            // Activations qualify only when isNormalActivationPresentation holds, and every other
            // presentation type is refused.
            return ((IActivationPresentation) presentation).
                    isNormalActivationPresentation();
        }
        return false;
    }
}
