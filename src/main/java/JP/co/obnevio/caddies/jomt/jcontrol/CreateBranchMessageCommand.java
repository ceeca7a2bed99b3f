/*
 * Creates an ordinary call message that branches off an existing message in a sequence diagram,
 * all inside one entity-store transaction. execute builds a call action named with the message
 * label plus the project's message counter and creates the message in the first interaction. It
 * then sets bend points with setSelfMessagePoints, makes the source and target activations and
 * links the message to its parent. Finally it renumbers the diagram's messages and adds the
 * message to an operand. All geometry starts from the first recorded point, points.get(0), offset
 * by the branch and self-message default sizes from MessagePresentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.List;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;
import unnamed.SequenceMessages;

public class CreateBranchMessageCommand
        extends CreateMessageCommand {

    /**
     * Message the new branch hangs from; it must be set through setParentMessage before execute,
     * which dereferences it.
     */
    private IMessagePresentation parentMessage = null;

    public CreateBranchMessageCommand() {
    }

    public void setParentMessage(IMessagePresentation parent) {
        parentMessage = parent;
    }

    /**
     * Returns without change when the presentation, store, either end or a sequence diagram is
     * missing. Checked model errors are reported and rolled back. Other runtime errors are rolled
     * back, rethrown and then reported by the outer catch.
     */
    public void execute() {
        try {
            EntityStore entityStore = AppContext.recentHistory.getCurrentProject().doc;

            if ((messagePresentation == null) ||
                    (entityStore == null) ||
                    (startPresentation == null) ||
                    (endPresentation == null)) {
                return;
            }

            if (!(diagram instanceof USequenceDiagram)) {
                return;
            }

            if(parentMessage.isBranchMessage()){
            }
            // link =================================
            adjustStartToLifeline();

            USequenceDiagram sd = (USequenceDiagram)diagram;

            try {
                // start transaction
                entityStore.startTransaction();
                SimpleDiagram simpleDiagram = new SimpleDiagram(entityStore,
                        diagram);

                // 1. action
                SimpleAction simpleAction = new SimpleAction(entityStore);
                UAction action = simpleAction.createCallAction(null, null);
                // messageNum++ is a post-increment: with the counter at 3, the action is named
                // with the label followed by 3, and the project counter becomes 4.
                simpleAction.setName(ResourceManager.getProjectViewMessages()
                                                .getString("uml.message.label") +
                                     AppContext.recentHistory.getCurrentProject().messageNum++);

                // 2. message
                UInteraction u = (UInteraction)sd.getCollaboration()
                                                 .getInteractions().get(0);
                SimpleMessage simpleMessage = new SimpleMessage(entityStore);
                UMessage message = simpleMessage.createMessage(u, action);
                EntityStore.markActiveModified(message);
                message.setName(action.getName());
                entityStore.addEntity(messagePresentation);

                simpleDiagram.addPresentation(messagePresentation, message);

                // target
                IActivationPresentation actP = createSourceActivation(message,
                        startPresentation, entityStore);
                IActivationPresentation target = null;
                messagePresentation.setRightAngleConstraint(false);
                // p0 is the first recorded point and is changed in place. setSelfMessagePoints
                // reads it before the vertical shift below, so the bend points use the original y,
                // and only later steps can see the lowered value.
                Pnt2d p0 = (Pnt2d)points.get(0);

                setSelfMessagePoints(actP, p0);

                if (isSameLifeline(actP, endPresentation)) {
                    target = createSelfMessageActivation(message, actP,
                            entityStore);
                } else {
                    // For a message to another lifeline, the start point is lowered by one
                    // branch-message default height before the target activation is created.
                    p0.y += MessagePresentation.getBranchMessageDefaultHeight();
                    target = createTargetActivation(message, endPresentation,
                            entityStore);
                }

                // parent に attach
                attachBranchMessage(parentMessage,
                        messagePresentation);

                // Both activations are resized after the branch link exists, and before the
                // lifeline activations are updated.
                actP.resize();
                target.resize();

                updateLifelineActivations(diagram, target);

                SequenceMessages.assignMessageIndexes((USequenceDiagram)diagram);

                messagePresentation.setParameterVisibility(sd.isMessageParamVisible());

                // The message is added to an operand only after indexing, still inside the
                // transaction, so a failure here rolls back the whole creation.
                addMessageToOperand();

                entityStore.commitTransaction();
                AppContext.modeManager.update(refreshView);
            } catch (BadTransactionException e1) {
                MessageView.reportException(e1);
                entityStore.rollbackTransaction();
            } catch (IllegalModelTypeException e2) {
                MessageView.reportException(e2);
                entityStore.rollbackTransaction();
            } catch (RuntimeException e3) {
                entityStore.rollbackTransaction();
                throw e3;
            }

        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * Sets the activation to 10 by 25 with auto-resize on, places it at the anchor's right edge
     * and gives it the anchor's depth. Its y is p0.y plus one self-message and one branch-message
     * default height; with p0.y at 100 and both defaults at 20, y would be 140.
     */
    public void placeRightOf(IActivationPresentation anchor,
                             IActivationPresentation activation) {
        Pnt2d p0 = (Pnt2d)points.get(0);

        activation.setAutoResize(true);
        activation.setWidth(10);
        activation.setHeight(25);

        double x = anchor.getMaxX();
        double y = p0.y +
                   MessagePresentation.getSelfMessageDefaultHeight() +
                   MessagePresentation.getBranchMessageDefaultHeight();
        activation.setLocation(new Pnt2d(x, y));
        activation.setDepth(anchor.getDepth());
    }

    /**
     * Links branch and parent both ways. A branch parent that cannot hold branches is replaced by
     * its first own branch parent, and if it has none the method returns without linking.
     */
    public void attachBranchMessage(IMessagePresentation parent,
                                    IMessagePresentation branch) {
        IMessagePresentation realParent = parent;

        if (realParent.isBranchMessage() && !realParent.canBeParentMessageOfBranch()) {
            List parents = realParent.getAllBrachParentMessage();

            if ((parents == null) || (parents.size() <= 0)) {
                return;
            }

            realParent = (IMessagePresentation)parents.get(0);
        }

        realParent.addBrachMessage(branch);
        branch.addBrachParentMessage(realParent);
    }

    /**
     * Starts the message at the parent message's source end coordinates and sets the target end to
     * (1, 0).
     */
    public void setSourceEndAtActivation(IActivationPresentation actP) {
        // link ======================================
        messagePresentation.setSourceEnd(parentMessage.getSourceEndX(), parentMessage.getSourceEndY());
        messagePresentation.setTargetEnd(1, 0);
    }

    /**
     * A self message gets three bend points: a step out by the branch defaults, then a run right
     * by the self-message width, then a drop by the self-message height. With p0 at (100, 50),
     * branch defaults 20 by 10 and self defaults 30 by 25, the points are (120, 60), (150, 60) and
     * (150, 85). A message to another lifeline gets one bend point instead.
     */
    public void setSelfMessagePoints(IActivationPresentation actP, Pnt2d p0) {
        if (isSameLifeline(actP, endPresentation)) {
            Pnt2d[] control = new Pnt2d[3];

            control[0] = new Pnt2d();
            control[0].x = p0.x +
                           MessagePresentation.getBranchMessageDefaultWidth();
            control[0].y = p0.y +
                           MessagePresentation.getBranchMessageDefaultHeight();
            control[1] = new Pnt2d();
            control[1].x = control[0].x +
                           MessagePresentation.getSelfMessageDefaultWidth();
            control[1].y = control[0].y;
            control[2] = new Pnt2d();
            control[2].x = control[1].x;
            control[2].y = control[1].y +
                           MessagePresentation.getSelfMessageDefaultHeight();
            messagePresentation.setPoints(control);
        } else {
            Pnt2d[] control = new Pnt2d[1];
            control[0] = new Pnt2d();

            Pnt2d p1 = null;

            // With fewer than two recorded points there is no direction to follow, so the
            // presentation's points are left unchanged.
            if (points.size() > 1) {
                p1 = (Pnt2d)points.get(1);
            }

            if (p1 == null) {
                return;
            }

            // The single bend goes toward the end point: to the right when it lies at or right of
            // p0, otherwise to the left. For example, with p0.x at 100, p1.x at 40 and a width of
            // 20, x becomes 80.
            if (p1.x >= p0.x) {
                control[0].x = p0.x +
                               MessagePresentation.getBranchMessageDefaultWidth();
            } else {
                control[0].x = p0.x -
                               MessagePresentation.getBranchMessageDefaultWidth();
            }

            control[0].y = p0.y + MessagePresentation.getBranchMessageDefaultHeight();
            messagePresentation.setPoints(control);

        }
    }

    public void adjustCreateDestroyActivations(IActivationPresentation actP) {
        super.adjustCreateDestroyActivations(actP);
    }

}
