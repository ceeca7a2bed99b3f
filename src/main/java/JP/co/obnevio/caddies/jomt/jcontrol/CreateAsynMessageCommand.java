/*
 * Creates an asynchronous message on a sequence diagram inside one document transaction. execute
 * first checks the inputs, moves the start onto its lifeline and rejects a message below a
 * termination. It then builds a call action and a UMessage in the diagram's first interaction,
 * creates activations at both ends, and refreshes the lifeline. Finally it links the message to
 * its neighbours and renumbers all messages. createTargetActivation decides the receiver by the
 * kind of end presentation: a lifeline, an existing activation, a frame or interaction use
 * (through a gate), or nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.List;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;
import unnamed.SequenceMessages;

public class CreateAsynMessageCommand extends CreateMessageCommand {

    public CreateAsynMessageCommand() {
    }

    public void execute() {

        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            // The && binds tighter than ||. The method therefore returns when only one of
            // startPresentation and endPresentation is null only if another condition also holds;
            // it returns unconditionally when both are null.
            if (messagePresentation == null
                || doc == null
                || startPresentation == null
                && endPresentation == null
                || !(diagram instanceof USequenceDiagram)) {
                return;
            }

            // This step runs outside the transaction and before the termination check.
            adjustStartToLifeline();

            // On a conflict the error is shown and the method returns without calling
            // modeManager.update, so the creation mode stays active.
            if (hasTerminationConflict()) {
                MessageView.showError("uml", "message_cannot_below_termination.message");
                return;
            }

            USequenceDiagram umlsd = (USequenceDiagram) diagram;
            try {
                doc.startTransaction();
                SimpleDiagram sd = new SimpleDiagram(doc, diagram);
                SimpleAction sa = new SimpleAction(doc);
                UAction ca = sa.createCallAction(null, null);
                // The post-increment builds the name from the current count and then advances it.
                // For example, if messageNum is 3, the name is the label followed by 3 and the
                // counter becomes 4.
                sa.setName(ResourceManager.getInstance().getString("uml.message.label")
                           + AppContext.recentHistory.getCurrentProject().messageNum++);


                // The message is always placed in the collaboration's first interaction; get(0)
                // throws if the collaboration has none.
                UInteraction ui
                    = (UInteraction) ((USequenceDiagram) diagram).
                    getCollaboration().getInteractions().get(0);

                SimpleMessage sm = new SimpleMessage(doc);
                UMessage umlMessage = sm.createMessage(ui, ca);
                sm.setAsynchronous(true);

                EntityStore.markActiveModified(umlMessage);

                umlMessage.setName(ca.getName());

                adjustInteractionUseHeight();

                doc.addEntity(messagePresentation);

                sd.addPresentation(messagePresentation, umlMessage);
                IActivationPresentation sourceAct
                    = createSourceActivation(umlMessage, startPresentation, doc);

                IActivationPresentation targetAct = null;
                // When the target is on the source's own lifeline, the target activation is nested
                // inside the source activation rather than created on the lifeline.
                if (isSameLifeline(sourceAct, endPresentation)) {
                    targetAct = createNestedActivation(umlMessage, sourceAct, doc);
                } else {
                    targetAct = createTargetActivation(umlMessage, endPresentation, doc);
                }

                sourceAct.resize();

                // Only a target whose father is a classifier role triggers the lifeline update.
                // Targets from gate or end-point activations skip it.
                if (targetAct.getFather() != null
                    && targetAct.getFather() instanceof IClassifierRolePresentation) {
                    updateLifelineActivations(diagram, targetAct);
                    ((IClassifierRolePresentation) targetAct.getFather()).updateLifeline();
                }
                linkPredecessorAndSuccessor(umlMessage, sourceAct, doc);

                // Numbering runs after the predecessor and successor links exist, so the new
                // message takes its place in the order.
                SequenceMessages.assignMessageIndexes((USequenceDiagram) diagram);

                messagePresentation.setParameterVisibility(umlsd.isMessageParamVisible());

                doc.commitTransaction();
                // The creation mode is left only after a successful commit. On a rolled-back
                // failure it stays.
                AppContext.modeManager.update(this.refreshView);
            } catch (BadTransactionException e) {
                // The three handlers behave the same way: each reports the failure and rolls back
                // every change made since startTransaction.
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
            // This handler covers failures before the transaction starts and any exception thrown
            // by a rollback. No rollback is attempted here.
            MessageView.reportException(e);
        }
    }

    /**
     * Stretches an interaction-use start vertically so it covers the activation at the message
     * end. Example with the use above the activation: use y 100, activation y 150 and height 40
     * give height 90, so the bottom lands at 190. Example with the use below: use y 200 and height
     * 50, activation y 150 give height 100 and a new top of 150, so the bottom stays at 250.
     */
    private void adjustInteractionUseHeight() {
        if (this.startPresentation instanceof IInteractionUsePresentation
            && this.endPresentation instanceof IActivationPresentation) {

            IActivationPresentation ap
                = (IActivationPresentation) this.endPresentation;

            IInteractionUsePresentation iup
                = (IInteractionUsePresentation) this.startPresentation;

            if (iup.getLocation().y < ap.getLocation().y) {
                iup.setHeight(ap.getLocation().y + ap.getHeight() - iup.getLocation().y);
                iup.setLocation(new Pnt2d(iup.getLocation().x, iup.getLocation().y));
            } else {
                iup.setHeight(iup.getLocation().y + iup.getHeight() - ap.getLocation().y);
                iup.setLocation(new Pnt2d(iup.getLocation().x, ap.getLocation().y));
            }
        }
    }

    /**
     * Returns null and creates nothing when the message has no source presentation.
     * adjustMessageEnds runs only on the paths that create or choose a target.
     */
    public IActivationPresentation createTargetActivation(
        UMessage umlMessage,
        IUPresentation tp,
        EntityStore doc)
        throws IllegalModelTypeException {

        // The source presentation is assumed to be an activation; any other kind fails this cast.
        IActivationPresentation spa
            = (IActivationPresentation) messagePresentation.getSourcePresentation();

        if (spa == null) {
            return null;
        }

        if (tp instanceof IActivationPresentation) {
            // The cast is on endPresentation rather than tp. An already activated target, or one in
            // the source's chain, is redirected to its lifeline so that a fresh activation is made
            // there.
            IActivationPresentation ap = (IActivationPresentation) endPresentation;
            IActivationPresentation parent
                = (IActivationPresentation) messagePresentation.getSourcePresentation();
            UMessage activator = ap.getActivator();
            List chainSourceAps = parent.getChainSourceAps();

            // Suppose the chosen activation already has an activator, or is in the source's chain,
            // as with a call back into the caller. Then tp becomes its father, and the branches
            // below make a new activation on that father instead of reusing it.
            if (activator != null || chainSourceAps.contains(ap)) {
                tp = ap.getFather();
            }
        }

        IActivationPresentation targetPresentation = null;
        // p1 is the first point of the message line and p2 the second. Activations are placed
        // vertically at p1.y.
        Pnt2d p1 = (Pnt2d) points.get(0);
        Pnt2d p2 = (Pnt2d) points.get(1);

        // Lifeline target: a 10 by 25 activation is centred on the lifeline. Example: minX 100 and
        // width 80 put the centre at 140, so the activation's left edge is at 135 and its top at
        // p1.y.
        if (tp instanceof IClassifierRolePresentation) {
            IActivationPresentation ap = new ActivationPresentation();
            ap.setAutoResize(true);
            ap.setWidth(10.0);
            ap.setHeight(25.0);
            IClassifierRolePresentation crp = (IClassifierRolePresentation) tp;
            double x = crp.getMinX() + crp.getWidth() / 2.0;
            ap.setLocation(new Pnt2d(x - ap.getWidth() / 2.0, p1.y));
            ap.setDepth(messagePresentation.getDepth());
            ap.addServer(crp, 0);
            SimpleDiagram sd = new SimpleDiagram(doc, diagram);
            sd.addPresentation(ap, null);
            SimpleMessage sm = new SimpleMessage(doc, umlMessage);
            sm.setReceiver((UClassifierRole) crp.getModel());
            messagePresentation.setTargetPresentation(ap);
            ap.setActivator(umlMessage);
            ap.addIncomeMessage(messagePresentation);

            doc.addEntity(ap);
            targetPresentation = ap;

        } else if (tp instanceof IActivationPresentation) {
            // Existing activation without a redirect: the father is assumed to be a classifier
            // role. If the activation has no activator yet, it is moved so its top meets p1.y, but
            // only when it already has an incoming message. For example, minY 200 and p1.y 150
            // give a delta of (0,-50). This message then becomes the activator of the activation
            // and of every outgoing message from it.
            IActivationPresentation ap
                = (IActivationPresentation) tp;
            IClassifierRolePresentation crp
                = (IClassifierRolePresentation) ap.getFather();

            SimpleMessage sm = new SimpleMessage(doc, umlMessage);
            sm.setReceiver((UClassifierRole) crp.getModel());

            double activationLen = 0;
            if (ap.getActivator() == null) {
                Vec2d delta = new Vec2d(0, p1.y - ap.getMinY());
                if (ap.getAllIncomeMessages().size() >= 1) {
                    ap.move(delta);
                }
                ap.setActivator(umlMessage);
                List<IMessagePresentation> total = ap.getAllOutMessages();
                for (IMessagePresentation currentMessage : total) {
                    SimpleMessage cSm
                        = new SimpleMessage(doc,
                                            (UMessage) currentMessage.getModel());
                    cSm.setActivator(umlMessage);
                }
            }
            // activationLen is never changed from 0, so the target end is always set to (0, 0)
            // here.
            messagePresentation.setTargetEnd(0, activationLen);
            messagePresentation.setTargetPresentation(tp);
            ap.addIncomeMessage(messagePresentation);

            targetPresentation = ap;

        } else if (tp != null
            && (tp instanceof IFramePresentation
            || tp instanceof IInteractionUsePresentation)) {

            // Frame or interaction-use target: both kinds are assumed to implement
            // ILabelPresentation. A gate is made on the fragment's model, or on the first
            // interaction when there is no model, and it becomes the receiver.
            ILabelPresentation ifp = (ILabelPresentation) tp;

            SimpleDiagram simpleDiagram
                = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);

            UInteraction ui
                = (UInteraction) ((USequenceDiagram) diagram).
                getCollaboration().getInteractions().get(0);

            SimpleGate gate = new SimpleGate(doc);
            UGate umlGate = null;
            UInteractionFragment vo = (UInteractionFragment) tp.getModel();
            if (vo == null) {
                umlGate = gate.createGate(ui);
            } else {
                umlGate = gate.createGate(vo);
            }
            EntityStore.markActiveModified(umlGate);

            IActivationPresentation ap

                = new ActivationPresentation();

            ap.setAutoResize(true);
            // A gate activation has zero size and is positioned against the frame edge by
            // positionBesideLabel.
            ap.setWidth(0);
            ap.setHeight(0);
            positionBesideLabel(spa, p1, p2, ifp, ap);
            ap.setDepth(messagePresentation.getDepth());

            // Unlike the other branches, this activation is bound to a model element, the gate,
            // rather than null.
            simpleDiagram.addPresentation(ap, umlGate);

            ap.addServer(tp, 0);

            SimpleMessage sm = new SimpleMessage(doc, umlMessage);
            sm.setReceiver(umlGate);

            ap.addIncomeMessage(messagePresentation);

            messagePresentation.setTargetPresentation(ap);

            doc.addEntity(ap);
            targetPresentation = ap;

        } else {
            // Any other target, including null: a 10 by 10 activation is placed at p2's x and p1's
            // y, and the message's receiver is set to null.
            IActivationPresentation ap
                = new ActivationPresentation();

            ap.setAutoResize(true);
            ap.setWidth(10.0);
            ap.setHeight(10.0);
            Pnt2d p = (Pnt2d) points.get(0);
            p2 = (Pnt2d) points.get(1);
            Pnt2d loc = new Pnt2d(p2.getX(), p.getY());
            ap.setLocation(loc);
            ap.setDepth(messagePresentation.getDepth());

            SimpleDiagram sd = new SimpleDiagram(doc, diagram);
            sd.addPresentation(ap, null);
            SimpleMessage sm = new SimpleMessage(doc, umlMessage);
            sm.setReceiver(null);
            messagePresentation.setTargetPresentation(ap);
            ap.setActivator(umlMessage);
            ap.addIncomeMessage(messagePresentation);

            doc.addEntity(ap);
            targetPresentation = ap;
        }

        // Runs after the target presentation is attached, on each path that reaches it.
        adjustMessageEnds();

        return targetPresentation;
    }
}
