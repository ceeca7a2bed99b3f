/*
 * Creates a create message that branches from an existing message on a sequence diagram.
 * setBranchParent must be called before execute, because the role check and the final linking both
 * read branchParent. execute requires the message presentation, document, start and end, and moves
 * the start onto its lifeline. It rejects, with an error and a mode update, a message whose
 * receiver is invalid, has the same role as the branch root's target, or already has a non-create
 * activation above the message. Inside one transaction it then builds the action, message,
 * activations and branch links.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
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

public class CreateBranchCreateMessageCommand extends CreateCreateMessageCommand {

    private IMessagePresentation branchParent = null;


    public void setBranchParent(IMessagePresentation branchParent) {
        this.branchParent = branchParent;
    }

    public void execute() {

        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            if (messagePresentation == null
                || doc == null
                || startPresentation == null
                || endPresentation == null) {
                return;
            }

            adjustStartToLifeline();

            // Both rejections here leave the creation mode through modeManager.update. The
            // non-sequence-diagram check further down returns silently instead.
            if (!isValidReceiver() || isTargetSameRole()) {
                MessageView.showError("uml", "invalid_create_message.message");
                AppContext.modeManager.update(refreshView);
                return;
            }

            if (isAboveTopActivation()) {
                MessageView.showError("uml", "create_message_top.message");
                AppContext.modeManager.update(refreshView);
                return;

            }

            if (!(diagram instanceof USequenceDiagram)) {
                return;
            }
            USequenceDiagram umlsd = (USequenceDiagram) diagram;
            try {
                doc.startTransaction();
                SimpleDiagram sd = new SimpleDiagram(doc, diagram);
                SimpleAction sa = new SimpleAction(doc);
                UAction ca = sa.createCreateAction(null, null);
                // The name is the resource label alone, with no running counter, so create
                // messages can share a name.
                sa.setName(ResourceManager.getInstance().getString("uml.create.msg.label"));


                UInteraction ui
                    = (UInteraction) umlsd.getCollaboration().getInteractions().get(0);

                SimpleMessage sm = new SimpleMessage(doc);
                UMessage umlMessage = sm.createMessage(ui, ca);
                // The create stereotype marks this message as a creation message in the model.
                sm.addStereotype("create");

                EntityStore.markActiveModified(umlMessage);
                umlMessage.setName(ca.getName());
                doc.addEntity(messagePresentation);

                sd.addPresentation(messagePresentation, umlMessage);

                // Despite its name, targetAp holds the activation made for the start presentation.
                // tgtAp holds the receiver's activation.
                IActivationPresentation targetAp
                    = createSourceActivation(umlMessage, startPresentation, doc);

                IActivationPresentation tgtAp
                    = this.createActivationForMessage(umlMessage);

                messagePresentation.setRightAngleConstraint(false);

                // The new message becomes a branch of branchParent, or of that message's first
                // branch parent when branchParent cannot itself be a parent.
                this.linkBranchMessage(this.branchParent, messagePresentation);

                // The source activation is resized only after the target activation and branch
                // link exist.
                targetAp.resize();

                updateLifelineActivations(diagram, tgtAp);

                linkPredecessorAndSuccessor(umlMessage, targetAp, doc);

                SequenceMessages.assignMessageIndexes((USequenceDiagram) diagram);

                messagePresentation.setParameterVisibility(umlsd.isMessageParamVisible());
                doc.commitTransaction();
                AppContext.modeManager.update(refreshView);
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            } catch (IllegalModelTypeException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            } catch (RuntimeException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * Roles are compared by reference. If neither presentation resolves to a classifier role, both
     * sides are null and the message is rejected as the same role.
     */
    private boolean isTargetSameRole() {
        if (this.toClassifierRole(this.endPresentation)
            == this.toClassifierRole(findBranchParent(branchParent).getTargetPresentation())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks up to the root message of a branch tree, following only the first parent at each
     * level. Example: C is a branch of B and B is a branch of A, where A is not a branch and can
     * be a parent. Starting from C, B is a branch, so the walk recurses into B, whose first parent
     * A is returned. A non-branch message that cannot be a parent also falls through to its parent
     * list. Null means no usable root.
     */
    private IMessagePresentation findBranchParent(IMessagePresentation incomingMessage) {
        if (!incomingMessage.isBranchMessage()
            && incomingMessage.canBeParentMessageOfBranch()) {
            return incomingMessage;
        } else {
            List parents = incomingMessage.getAllBrachParentMessage();
            if (parents == null || parents.size() <= 0) {
                return null;
            }
            IMessagePresentation parent = (IMessagePresentation) parents.get(0);
            if (parent.isBranchMessage()) {
                return findBranchParent(parent);
            } else {
                if (parent.canBeParentMessageOfBranch()) {
                    return parent;
                }
            }
        }
        return null;
    }

    /**
     * Moves up at most one level, and only when parent is a branch that cannot take branches. With
     * no parent to move to, nothing is linked. The link is recorded in both directions.
     */
    public void linkBranchMessage(IMessagePresentation parent,
                                  IMessagePresentation cotarget) {

        if (parent.isBranchMessage()
            && !parent.canBeParentMessageOfBranch()) {
            List parents = parent.getAllBrachParentMessage();
            if (parents == null || parents.size() <= 0) {
                return;
            }
            parent = (IMessagePresentation) parents.get(0);
        }
        parent.addBrachMessage(cotarget);
        cotarget.addBrachParentMessage(parent);
    }

    /**
     * True when the receiver role's topmost non-create activation starts above the message's first
     * point. For example, an activation at y 120 and a message at y 200 give true, while a message
     * at y 100 gives false. With no such activation the answer is false.
     */
    public boolean isAboveTopActivation() {
        double top = ((Pnt2d) points.get(0)).y;
        IActivationPresentation iap
            = toClassifierRole(endPresentation).getTopestNonCreateActivation();

        if (iap == null) {
            return false;
        }

        if (iap != null
            && iap.getLocation().y < top) {
            return true;
        }
        return false;
    }

    /**
     * Resolves a role directly, or through an activation whose father is a role. Anything else
     * gives null.
     */
    public IClassifierRolePresentation toClassifierRole(IUPresentation target) {
        IClassifierRolePresentation tgtCr = null;

        if (target instanceof IClassifierRolePresentation) {
            tgtCr = (IClassifierRolePresentation) target;
        } else if (target instanceof IActivationPresentation
            && (((IActivationPresentation) target).getFather() instanceof IClassifierRolePresentation)) {
            tgtCr = (IClassifierRolePresentation) ((IActivationPresentation) target).getFather();
        }

        return tgtCr;
    }

}
