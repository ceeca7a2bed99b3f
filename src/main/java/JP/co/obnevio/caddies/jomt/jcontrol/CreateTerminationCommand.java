/*
 * Creates a termination message on a sequence diagram: a message whose action is a terminate
 * action and whose sender and receiver are both the classifier role of the chosen lifeline
 * presentation. Callers set the presentation, the diagram and the classifier role presentation
 * before execute. execute rejects other diagram types and refuses when a termination already
 * targets that role. Otherwise, in one transaction, it builds the action and message in the
 * collaboration's first interaction, registers the presentation, attaches it to the lifeline and
 * checks that the message is well formed. Failures inside the transaction are reported and rolled
 * back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAction;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSequenceDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;

/**
 * 終了を作成するコマンドです。
 *
 */
public class CreateTerminationCommand extends BaseCommand {

    /**
     * Termination presentation to be added; it must be set before execute, or nothing is created.
     */
    private IUPresentation presentation;

    /**
     * Lifeline presentation whose classifier role becomes both the sender and the receiver; it can
     * be assigned directly or through setClassifierRolePresentation.
     */
    public IClassifierRolePresentation classifierRolePresentation = null;

    private UDiagram diagram;

    private String label = null;

    /**
     * Passed to the mode manager after a successful commit to choose how the views are updated.
     */
    private boolean refreshAfter = false;

    /**
     * @param pres IUPresentation
     */
    public void setPresentation(IUPresentation pres) {
        presentation = pres;
    }

    /**
     * @param diagram UDiagram
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * @param refreshAfter boolean
     */
    public void setRefreshAfter(boolean refreshAfter) {
        this.refreshAfter = refreshAfter;
    }

    public void execute() {

        Project project = AppContext.recentHistory.getCurrentProject();
        EntityStore emodel = project.doc;

        // A null diagram also stops here, because instanceof is false for null.
        if (!(diagram instanceof USequenceDiagram)) {
            return;
        }

        if (classifierRolePresentation == null) {
            return;
        }

        SimpleSequenceDiagram sd = new SimpleSequenceDiagram(emodel, diagram);
        USequenceDiagram d = (USequenceDiagram) diagram;
        List pSet = d.getPresentations();
        IUPresentation pThis = null;
        // Only termination presentations are examined; the first whose message receiver equals the
        // chosen role stops the command with an error, so each lifeline gets at most one
        // termination.
        for (IUPresentation presentation : (List<IUPresentation>) pSet) {
            if (presentation instanceof ITerminationPresentation) {
                pThis = presentation;
                UMessage m = (UMessage) ((ITerminationPresentation) pThis).getModel();
                if ((m.getReceiver() != null)
                        && (m.getReceiver().equals(classifierRolePresentation.getModel()))) {
                    MessageView.showError("uml", "termination_exists.message");
                    return;
                }
            }
        }

        try {
            // These checks run before startTransaction, so returning here needs no abort.
            if (presentation == null || emodel == null || diagram == null) {
                return;
            }
            try {
                emodel.startTransaction();
                SimpleAction action = new SimpleAction(emodel);
                UAction modelAction = action.createTerminateAction(null);
                action.setName("message");

                // The message joins the first interaction of the diagram's collaboration; an empty
                // interaction list throws IndexOutOfBoundsException, which the RuntimeException
                // branch reports and rolls back.
                UInteraction interaction = (UInteraction) d.getCollaboration().getInteractions().get(0);

                SimpleMessage message = new SimpleMessage(emodel);
                UMessage modelMessage = message.createMessage(interaction, modelAction);
                // The name is the localized termination label plus the project's counter, read and
                // then incremented, e.g. a counter of 3 yields the label followed by 3 and leaves
                // 4.
                message.setName(ResourceManager.getInstance().getString("uml.termination.label")
                        + project.terminationNum++);

                linkToClassifierRole(modelMessage);

                // The presentation is registered in the store before the diagram is given it
                // together with its model message.
                emodel.addEntity(presentation);
                sd.addPresentation(presentation, modelMessage);

                // 始点、終点を更新
                presentation.addServer(classifierRolePresentation, 0);

                // Runs after sender and receiver are set; a UMLSemanticsException here is shown to
                // the user as an error and the transaction is rolled back.
                modelMessage.ensureWellFormed();
                emodel.commitTransaction();

                // Reached only after the commit succeeds.
                AppContext.modeManager.update(refreshAfter);
            } catch (UMLSemanticsException e2) {
                MessageView.showError("uml", e2.getMessage());
                emodel.rollbackTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                emodel.rollbackTransaction();
            } catch (IllegalModelTypeException e3) {
                MessageView.reportException(e3);
                emodel.rollbackTransaction();
            } catch (RuntimeException e4) {
                MessageView.reportException(e4);
                emodel.rollbackTransaction();
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        } finally {
        }
    }

    private void linkToClassifierRole(UMessage message) {
        // Looks up the SimpleMessage wrapper for the model message so that sender and receiver are
        // set through the simple API.
        SimpleMessage sm = (SimpleMessage) SimpleUmlUtil.getSimpleUml(message);
        sm.setSender((UClassifierRole) classifierRolePresentation.getModel());
        sm.setReceiver((UClassifierRole) classifierRolePresentation.getModel());
    }

    /**
     * @param role IClassifierRolePresentation
     */
    public void setClassifierRolePresentation(IClassifierRolePresentation role) {
        classifierRolePresentation = role;
    }
}
