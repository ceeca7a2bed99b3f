package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.IconLoader;
import unnamed.MessageView;
import unnamed.SequenceMessages;

/**
 * 返信メッセージを作成するコマンドクラスです。
 *
 * The return message leaves the bottom of the returning activation (the start presentation) and
 * ends on the activation that sent the message activating it (the end presentation). No
 * activation is created.
 */
public class CreateReturnMessageCommand extends CreateMessageCommand {

    /**
     * 返信メッセージを作成します。
     * Nothing happens unless both ends are activations on a sequence diagram.
     */
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            // The command does nothing without a presentation or a project store, or when either
            // end is not an activation on a sequence diagram.
            if (messagePresentation == null || doc == null
                || !(diagram instanceof USequenceDiagram)
                || !(startPresentation instanceof IActivationPresentation)
                || !(endPresentation instanceof IActivationPresentation)) {
                return;
            }
            IActivationPresentation returningAp = (IActivationPresentation) startPresentation;
            IActivationPresentation callerAp = (IActivationPresentation) endPresentation;
            USequenceDiagram sdgm = (USequenceDiagram) diagram;

            try {
                // When useTransaction is false, the caller owns the transaction: commit, rollback
                // and the view update are all left to it.
                if (useTransaction) {
                    doc.startTransaction();
                }
                SimpleDiagram simDgm = new SimpleDiagram(doc, diagram);

                SimpleAction simAct = new SimpleAction(doc);
                UAction action = simAct.createReturnAction(null);

                // The message is added to the first interaction of the diagram's collaboration.
                UInteraction it = (UInteraction) sdgm.getCollaboration().getInteractions().get(0);
                SimpleMessage simMsg = new SimpleMessage(doc);
                UMessage msg = simMsg.createMessage(it, action);
                EntityStore.markActiveModified(msg);

                // The return answers the message that activated the returning activation, and runs
                // from its lifeline back to the caller's lifeline.
                simMsg.setActivator(returningAp.getActivator());
                simMsg.setSender((UClassifierRole) returningAp.getFather().getModel());
                simMsg.setReceiver((UClassifierRole) callerAp.getFather().getModel());

                doc.addEntity(messagePresentation);
                simDgm.addPresentation(messagePresentation, msg);

                messagePresentation.setSourcePresentation(returningAp);
                returningAp.addOutMessage(messagePresentation);
                messagePresentation.setTargetPresentation(callerAp);
                callerAp.addIncomeMessage(messagePresentation);

                // The message leaves the bottom of the returning activation on the side facing the
                // caller and meets the caller at the same height.
                double y = returningAp.getMinY() + returningAp.getHeight();
                boolean callerOnLeft = callerAp.getMinX() < returningAp.getMinX();
                // The first argument gives the side, 0 for left and 1 for right. The second gives
                // the height as a fraction, and 1 is the bottom.
                messagePresentation.setSourceEnd(callerOnLeft ? 0 : 1, 1);
                // The fraction is taken from the caller's top. If the returning activation spans
                // 100 to 140 and the caller spans 80 to 180, this is (140-80)/100 = 0.6. It
                // exceeds 1 when the caller ends above y.
                messagePresentation.setTargetEnd(callerOnLeft ? 1 : 0,
                    (y - callerAp.getMinY()) / callerAp.getHeight());
                callerAp.resize();

                // Renumbered after the message is in the diagram, so the numbering includes it.
                SequenceMessages.assignMessageIndexes(sdgm);

                messagePresentation.setReturnValueVisibility(sdgm.isMessageReturnValueVisible());

                addMessageToOperand();
                IconLoader.applyJudeTagProfiles(msg);

                if (useTransaction) {
                    doc.commitTransaction();
                    // The view is updated only when this command committed its own transaction.
                    AppContext.modeManager.update(refreshView);
                }
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (IllegalModelTypeException ex) {
                MessageView.reportException(ex);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
