/*
 * Adds a create message to a sequence diagram: a message with a create action and the "create"
 * stereotype, from a start lifeline or activation to a lifeline that is moved to the message and
 * given a new activation. execute first raises the start point to the lifelines. It then refuses
 * self messages, lifelines that already receive a create message, and lifelines with a non-create
 * activation above the point. In one transaction it builds the action, message, presentations,
 * activations, message indexes and an optional return message. The points list, the presentations
 * and the diagram are fields shared with CreateMessageCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;
import unnamed.SequenceMessages;

public class CreateCreateMessageCommand extends CreateMessageCommand {

    public CreateCreateMessageCommand() {
    }

    /**
     * Returns silently when the message presentation, document or end presentation is missing.
     * adjustStartToLifeline runs before the checks because isBlockedByActivation reads the start
     * point's y, which that call may raise.
     */
    public void execute() {
        try {
            EntityStore doc = AppContext.sessionManager.getCurrentProject().doc;
            if (messagePresentation == null || doc == null ||
                endPresentation == null) {
                return;
            }
            adjustStartToLifeline();
            if (!isValidReceiver()) {
                MessageView.showError(
                    "uml",
                    "invalid_create_message.message");
                return;
            }
            if (isBlockedByActivation()) {
                MessageView.showError(
                    "uml",
                    "create_message_top.message");
                return;
            }
            // A diagram that is not a sequence diagram is left unchanged, and no error is shown.
            if (!(diagram instanceof USequenceDiagram)) {
                return;
            }
            USequenceDiagram sequenceDiagram = (USequenceDiagram) diagram;
            try {
                doc.startTransaction();
                SimpleDiagram simpleDiagram =
                    (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
                SimpleAction simpleAction = new SimpleAction(doc);
                UAction action = simpleAction.createCreateAction(null, null);
                simpleAction.setName(
                    ResourceManager.getInstance().getString(
                        "uml.create.msg.label"));
                // The first interaction of the diagram's collaboration becomes the parent, so the
                // diagram is expected to have at least one.
                UInteraction parentInteraction =
                    (UInteraction) sequenceDiagram
                        .getCollaboration()
                        .getInteractions()
                        .get(
                        0);
                SimpleMessage simpleMessage = new SimpleMessage(doc);
                UMessage message =
                    simpleMessage.createMessage(parentInteraction, action);
                simpleMessage.addStereotype("create");
                EntityStore.markActiveModified(message);
                // The message takes the action's localized label as its name.
                message.setName(action.getName());
                // The presentation is registered in the document before it is bound to the message
                // in the diagram.
                doc.addEntity(messagePresentation);
                simpleDiagram.addPresentation(
                    messagePresentation,
                    message);

                // The source activation is made before the receiving one and is resized only after
                // the receiving one exists. Message indexes are recomputed for the whole diagram
                // once both activations are linked.
                IActivationPresentation predecessor = createSourceActivation( message, startPresentation, doc);
                IActivationPresentation succ = createActivationForMessage(message);
                predecessor.resize();

                updateLifelineActivations(diagram, succ);
                linkPredecessorAndSuccessor(message, predecessor, doc);

                SequenceMessages.assignMessageIndexes((USequenceDiagram)diagram);

                messagePresentation.setParameterVisibility(
                    sequenceDiagram.isMessageParamVisible());
                addMessageToOperand();
                IconLoader.applyJudeTagProfiles(message);
                // Only a presentation that reports itself as a create message presentation gets a
                // return message.
                if (messagePresentation.isCreateMsgPresentation()) {
                    createReturnMessage();
                }
                doc.commitTransaction();

                // The creation mode is left after the commit; a rollback skips it.
                AppContext.modeManager.update(refreshView);

            } catch (BadTransactionException ble) {
                // All three handlers report and then roll back; an exception raised before the
                // transaction starts reaches the outer handler with no rollback.
                MessageView.reportException(ble);
                doc.rollbackTransaction();
            } catch (IllegalModelTypeException ill) {
                MessageView.reportException(ill);
                doc.rollbackTransaction();
            } catch (RuntimeException rex) {
                MessageView.reportException(rex);
                doc.rollbackTransaction();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * Acts only when the start is a lifeline or null. The start point is raised, never lowered, to
     * the larger y of the start lifeline's line top (0 when null) and the end lifeline's line top
     * (when the end is a lifeline). With tops at 80 and 120, a point at y 100 moves to 120 and a
     * point at 150 stays; the Pnt2d in points is changed in place.
     */
    public void adjustStartToLifeline() {
        if (startPresentation == null || startPresentation instanceof IClassifierRolePresentation) {
            IClassifierRolePresentation firstPresen =
                (IClassifierRolePresentation) startPresentation;
            double firstY = (firstPresen ==  null) ? 0 : firstPresen.getLifelineLocation().y;
            if (endPresentation instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation lastPresen =
                    (IClassifierRolePresentation) endPresentation;
                firstY = Math.max(lastPresen.getLifelineLocation().y, firstY);
            }
popstart:
            {
                Pnt2d startPoint = (Pnt2d) points.get(0);
                if (firstY <= startPoint.y) {
                    break popstart;
                }
                startPoint.set(startPoint.x, firstY);
            }
        }
    }

    /**
     * endPresentation must resolve to a lifeline, which is moved vertically so its head is centred
     * on the message: with the message at y 200 and a head 40 high, its location y becomes 180 and
     * x is kept. The new 10 by 25 activation auto-resizes and is centred on the lifeline's x (x
     * minus 5), with its top at the head's bottom. It copies the message's depth and hangs on the
     * lifeline as server 0.
     */
    public IActivationPresentation createActivationForMessage(
        UMessage message) throws IllegalModelTypeException {
        EntityStore doc = AppContext.sessionManager.getCurrentProject().doc;
        IActivationPresentation activationPresentation = null;

        IClassifierRolePresentation lifeline = toLifelinePresentation(endPresentation);

        Pnt2d startPoint = (Pnt2d) points.get(0);
        Pnt2d lifelineLocation = lifeline.getLocation();
        lifeline.setLocation(
            new Pnt2d(
                lifelineLocation.x,
                startPoint.y - lifeline.getHeight() / 2.0));

        activationPresentation = new ActivationPresentation();
        activationPresentation.setAutoResize(true);
        double asizeX = 10.0;
        double asizeY = 25.0;
        activationPresentation.setWidth(asizeX);
        activationPresentation.setHeight(asizeY);
        activationPresentation.setLocation(
            new Pnt2d(
                lifeline.getLifelineLocX() - activationPresentation.getWidth() / 2.0,
                lifeline.getMaxY()));
        activationPresentation.setDepth(this.messagePresentation.getDepth());
        activationPresentation.addServer(lifeline,0);

        SimpleDiagram sdiagram = new SimpleDiagram(doc, diagram);
        sdiagram.addPresentation(activationPresentation, null);

        // Binds both ends: the message's receiver becomes the lifeline's classifier role, and the
        // message presentation now targets the activation, which records the message as its
        // activator and incoming message.
        SimpleMessage simpleMessage = new SimpleMessage(doc, message);
        simpleMessage.setReceiver((UClassifierRole) lifeline.getModel());
        this.messagePresentation.setTargetPresentation(activationPresentation);

        activationPresentation.setActivator(
            (UMessage) messagePresentation.getModel());
        activationPresentation.addIncomeMessage(messagePresentation);
        doc.addEntity(activationPresentation);

        return activationPresentation;
    }

    /**
     * False when both ends resolve to the same lifeline, which also covers both resolving to null,
     * or when the target lifeline already receives a create message.
     */
    public boolean isValidReceiver() {
        IClassifierRolePresentation lifeline = toLifelinePresentation(startPresentation);
        IClassifierRolePresentation target = toLifelinePresentation(endPresentation);
        if (lifeline == target) {
            return false;
        }
        if (hasCreateReceiver(target)) {
            return false;
        }

        return true;
    }

    /**
     * Gives the presentation itself for a lifeline, the father for an activation, and null for
     * anything else; the parameter hides the field of the same name.
     */
    private IClassifierRolePresentation toLifelinePresentation(IUPresentation endPresentation) {
        IClassifierRolePresentation lifeline = null;
        if (endPresentation instanceof IClassifierRolePresentation) {
            lifeline =
                (IClassifierRolePresentation) endPresentation;
        } else if (endPresentation instanceof IActivationPresentation) {
            lifeline =
                (IClassifierRolePresentation)((IActivationPresentation) endPresentation).getFather();
        }
        return lifeline;
    }

    /**
     * Walks the messages the target's classifier role receives and stops at the first whose action
     * is a create action.
     */
    public boolean hasCreateReceiver(
        IClassifierRolePresentation target1) {
        UClassifierRole lifeline1 =
            (UClassifierRole) target1.getModel();
        List receiverMessages = lifeline1.getReceiverInvs();
        for (Iterator iter = receiverMessages.iterator(); iter.hasNext();) {
            UMessage msg = (UMessage) iter.next();
            UAction action = msg.getAction();
            // action type 0 marks a create action
            if (action.getActionType() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the end lifeline's topmost non-create activation starts above the message. An
     * activation at y 150 blocks a message at y 200, while one at y 200 or lower does not, and no
     * activation means not blocked.
     */
    public boolean isBlockedByActivation() {
        double y = ((Pnt2d) points.get(0)).y;
        IClassifierRolePresentation lifeline = toLifelinePresentation(endPresentation);
        IActivationPresentation activation = lifeline.getTopestNonCreateActivation();
        if (activation != null) {
            double ay = activation.getLocation().y;
            if (ay < y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pushes down the activations on succ's lifeline that start above succ's bottom edge, with the
     * list holding succ passed to getActivationTopOfY alongside that edge. With succ at y 100 and
     * 25 high, the edge is 125. An activation returned at y 110 moves 15 down with its chain, and
     * every message on it grows its enclosing operand by the same 15.
     */
    public void adjustCreateDestroyActivations(IActivationPresentation succ) {


        double yloc = succ.getLocation().y + succ.getHeight();
        IClassifierRolePresentation lifeline = toLifelinePresentation(succ);
        List fathers = new ArrayList();
        fathers.add(succ);
        List activations = lifeline.getActivationTopOfY(yloc, fathers);
        for (Iterator iter = activations.iterator(); iter.hasNext();) {
            IActivationPresentation activation =
                (IActivationPresentation) iter.next();
            double y = activation.getLocation().y;
            if (yloc > y) {
                Vec2d dv = new Vec2d(0.0, yloc - y);
                moveActivationChain(activation, dv);
                List messages = activation.getAllMessages();
                for (Iterator msgIter = messages.iterator();
                    msgIter.hasNext();
                    ) {
                    IMessagePresentation msg =
                        (IMessagePresentation) msgIter.next();
                    shiftOperandHeight(msg, yloc - y);
                }
            }
        }
    }

    /**
     * A message outside any operand is ignored. position counts the operands before this one by
     * identity, and the offset at position + 1 is this operand's bottom measured from the fragment
     * top; 0 there means it is the last operand, so the fragment height is used instead. With the
     * fragment at y 100 and an offset of 80, the bottom is 180: a message starting at 170 leaves
     * everything alone, while one at 190 grows the operand and the fragment.
     */
    private void shiftOperandHeight(IMessagePresentation msg, double offset) {
        UMessage umsg = (UMessage)msg.getModel();
        UInteractionOperand operand = umsg.getOperand();
        if( operand == null) return;
        Pnt2d[] points2d = msg.getPointsForJudge();
        int position = 0;
        UCombinedFragment fragment = operand.getEnclosingFragment();
        // The fragment's first presentation is the one whose offsets and height are read and
        // changed.
        ICombinedFragmentPresentation fragmentPresentation = (ICombinedFragmentPresentation)fragment.getPresentations().get(0);
        for( Iterator it= fragment.getOperands().iterator(); it.hasNext();){
            if(operand == (UInteractionOperand)it.next()){
                break;
            }
            position++;
        }
        double operandBottom = fragmentPresentation.getOperandOffset( position + 1);
        if( operandBottom == 0){
            operandBottom = fragmentPresentation.getHeight();
        }
        if( points2d[0].y < fragmentPresentation.getLocation().y + operandBottom){
            return;
        }
        // grow this operand and the ones below it by the shift
        for( ; position < fragmentPresentation.getOperandOffsets().size(); position++){
            fragmentPresentation.setOperandOffset( position + 1 , fragmentPresentation.getOperandOffset( position + 1) + offset);
        }
        fragmentPresentation.setHeight(fragmentPresentation.getHeight() + offset);
    }

}
