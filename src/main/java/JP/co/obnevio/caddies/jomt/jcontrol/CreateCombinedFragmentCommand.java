/*
 * Creates a combined fragment on an interaction diagram and gathers the currently selected
 * elements into it. execute refuses when hasTerminationBelowThreshold reports a termination in the
 * way. Otherwise, in one transaction, it registers the presentation, creates the fragment in the
 * first interaction of the diagram's collaboration and binds the two. It then attaches selected
 * fragments, lifelines and messages, links enclosing fragments and applies tag profiles before
 * committing. Known exceptions are shown and rolled back; anything else is rolled back, rethrown
 * and reported by the outer handler.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCombinedFragment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.List;

import unnamed.AppContext;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 組み合わせフラグメント作成命令のクラスです。
 */
public class CreateCombinedFragmentCommand extends
        CreateInteractionFragmentCommand {

    /**
     * Kept in step with the inherited label presentation by the setter, which sets both.
     */
    private ICombinedFragmentPresentation combinedFragmentPresentation;

    public CreateCombinedFragmentCommand() {
        super();
    }

    /**
     * 組み合わせフラグメントのプレゼンテーションを設定します。
     * 
     * @param presentation
     *            組み合わせフラグメントのプレゼンテーション
     */
    public void setCombinedFragmentPresentation(
            ICombinedFragmentPresentation presentation) {
        super.setLabelPresentation(presentation);
        combinedFragmentPresentation = presentation;
    }

    /**
     * 組み合わせフラグメントの作成処理を実行します。
     */
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            // All three must be set; otherwise execute returns without a transaction or a message.
            if (combinedFragmentPresentation == null || doc == null
                    || diagram == null) {
                return;
            }
            // Checked before the transaction starts, so a refusal leaves the store untouched.
            if (hasTerminationBelowThreshold()) {
                MessageView.showError("uml",
                        "combinedfragment_cannot_below_termination.message");
                return;
            }
            try {
                doc.startTransaction();
                doc.addEntity(combinedFragmentPresentation);
                SimpleCombinedFragment simple = new SimpleCombinedFragment(doc);
                // The diagram's collaboration must hold at least one interaction, and the fragment
                // always goes into the first.
                UInteraction inter = (UInteraction) ((UInteractionDiagram) diagram)
                        .getCollaboration().getInteractions().get(0);
                UCombinedFragment fragment = simple
                        .createCombinedFragment(inter);
                new SimpleDiagram(doc, diagram).addPresentation(
                        combinedFragmentPresentation, fragment);
                attachPresentations(simple);
                linkEnclosingFragments();
                IconLoader.applyJudeTagProfiles(fragment);
                doc.commitTransaction();
                // The mode update runs only after a successful commit.
                AppContext.modeManager.update(updateFlag);
            } catch (UMLSemanticsException e) {
                MessageView.showError("uml", e.getMessage());
                doc.rollbackTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            } catch (IllegalModelTypeException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            } catch (Throwable e) {
                // Anything else is rolled back and then reported by the outer catch. Errors are not
                // caught by it.
                doc.rollbackTransaction();
                throw e;
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    private void attachPresentations(SimpleCombinedFragment simple) {
        // Branches are tested in order, so a presentation whose model is an interaction fragment
        // is always handled as a fragment.
        for (IUPresentation p : (List<IUPresentation>) selectedPresentations) {
            if (p.getModel() instanceof UInteractionFragment) {
                UInteractionFragment fragment = (UInteractionFragment) p
                        .getModel();
                // Every selected fragment and free message goes into the first operand of the new
                // combined fragment.
                SimpleInteractionOperand io = (SimpleInteractionOperand) SimpleUmlUtil
                        .getSimpleUml((UInteractionOperand) simple
                                .getOperands().get(0));
                io.addFragment(fragment);
                combinedFragmentPresentation
                        .addSubElement((ILabelPresentation) p);
            } else if (p instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation presentation = (IClassifierRolePresentation) p;
                // A selected lifeline becomes covered by the fragment and has its lifeline
                // updated, but it is not added as a sub-element.
                simple.addCovered(presentation.getClassifierRole());
                presentation.updateLifeline();
            } else if (p instanceof IMessagePresentation) {
                IMessagePresentation presentation = (IMessagePresentation) p;
                UMessage message = (UMessage) p.getModel();
                // Messages already in an operand stay where they are; only messages without an
                // operand move into the new fragment.
                if (message.getOperand() == null) {
                    SimpleInteractionOperand io = (SimpleInteractionOperand) SimpleUmlUtil
                            .getSimpleUml((UInteractionOperand) simple
                                    .getOperands().get(0));
                    io.addMessage(message);
                    combinedFragmentPresentation.addSubElement(presentation);
                }
            }
        }
    }
}
