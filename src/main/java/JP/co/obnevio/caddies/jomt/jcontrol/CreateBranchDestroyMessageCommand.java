/*
 * Creates a destroy message that branches off an existing message in a sequence diagram, inside
 * one transaction on the current project's entity store. execute builds a destroy action and a
 * message carrying the destroy stereotype in the first interaction of the diagram's collaboration.
 * It then registers the prepared message presentation and creates the source and target
 * activations. Next it links the message to its parent through attachBranchMessage and adds a
 * termination mark to the target's lifeline. The message presentation, both end presentations and
 * the diagram are inherited fields, and the caller must set them together with the parent message
 * before calling execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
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

import java.util.List;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;
import unnamed.SequenceMessages;

public class CreateBranchDestroyMessageCommand
        extends CreateDestroyMessageCommand {

    /**
     * Message the new branch hangs from; set through setParentMessage, and it must be non-null by
     * the time execute reaches the attach step.
     */
    private IMessagePresentation parentMessage = null;

    public CreateBranchDestroyMessageCommand() {
    }

    public void setParentMessage(IMessagePresentation parent) {
        parentMessage = parent;
    }

    /**
     * Returns without change when the message presentation, store, either end or a sequence
     * diagram is missing. The two checked model errors are reported and rolled back. Any other
     * runtime error is rolled back and rethrown, and the outer catch then reports it, so callers
     * never receive an Exception from this method.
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

            // link =================================
            adjustStartToLifeline();

            // The cast cannot fail here, because the check above has already returned for every
            // other diagram type.
            USequenceDiagram sd = (USequenceDiagram)diagram;

            try {
                // start transaction
                entityStore.startTransaction();
                SimpleDiagram simpleDiagram = new SimpleDiagram(entityStore,
                        diagram);

                // 1. action
                SimpleAction simpleAction = new SimpleAction(entityStore);
                // A destroy action with no target given; its name is the localized destroy label,
                // which the message copies below.
                UAction action = simpleAction.createDestroyAction(null);
                simpleAction.setName(ResourceManager.getProjectViewMessages()
                                                .getString("uml.destroy.msg.label"));

                // 2. message
                UInteraction u = (UInteraction)sd.getCollaboration()
                                                 .getInteractions().get(0);
                // The message goes into the first interaction of the diagram's collaboration, so
                // that collaboration needs at least one interaction.
                SimpleMessage simpleMessage = new SimpleMessage(entityStore);
                UMessage message = simpleMessage.createMessage(u, action);
                simpleMessage.addStereotype("destroy");
                EntityStore.markActiveModified(message);
                message.setName(action.getName());
                // The presentation is added to the store before addPresentation binds it to the
                // new model message.
                entityStore.addEntity(messagePresentation);

                simpleDiagram.addPresentation(messagePresentation, message);

                // target
                IActivationPresentation actP = createSourceActivation(message,
                        startPresentation, entityStore);
                IActivationPresentation target = null;

                messagePresentation.setRightAngleConstraint(false);

                // If the end point lies on the source activation's own lifeline, the target is
                // built from actP as a self-message activation; otherwise a new activation is made
                // on the end presentation.
                if (isSameLifeline(actP, endPresentation)) {
                    target = createSelfMessageActivation(message, actP,
                            entityStore);
                } else {
                    target = createTargetActivation(message, endPresentation,
                            entityStore);
                }

                // parent に attach
                attachBranchMessage(parentMessage,
                        messagePresentation);

                actP.resize();

                updateLifelineActivations(diagram, target);

                // ターミネーションを追加
                {
                    // Builds a 20 by 20 termination mark for the target's classifier role. The
                    // lifeline is cut to its minimum length, the mark and the target activation
                    // reference each other, and updateTermination is called on the role before the
                    // mark is stored and bound to the message.
                    ITerminationPresentation tp = new TerminationPresentation();

                    tp.setWidth(20);
                    tp.setHeight(20);

                    // The target activation's father is taken to be its classifier role; any other
                    // kind of father fails this cast and is rolled back as a runtime error.
                    IClassifierRolePresentation role = (IClassifierRolePresentation)target
                            .getFather();
                    double minLength = role.getLifelineMinLength();

                    role.setLifelineLength(minLength);
                    tp.addServer(role);
                    target.setRelatedTp(tp);
                    tp.setRelatedAp(target);
                    role.updateTermination();
                    entityStore.addEntity(tp);

                    simpleDiagram.addPresentation(tp, message);

                }
                {
                    linkPredecessorAndSuccessor(message, actP, entityStore);
                }

                // Indexes are reassigned over the whole diagram once the new message exists, so
                // the numbering includes it.
                SequenceMessages.assignMessageIndexes((USequenceDiagram)diagram);

                messagePresentation.setParameterVisibility(sd.isMessageParamVisible());

                // The view is refreshed only after a successful commit; a failed step skips both
                // the commit and the refresh.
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
     * Links branch and parent in both directions. If the parent is itself a branch that cannot
     * hold branches, the first of its own branch parents is used instead. For a chain A to B where
     * B cannot parent branches, the new message is attached to A. When B records no parents,
     * nothing is linked at all.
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

}
