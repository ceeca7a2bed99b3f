/*
 * Creates an interaction use from a prepared presentation. execute first refuses with an error
 * when a selected lifeline's termination meets the threshold test. Then, in one transaction, it
 * registers the presentation, creates the model in the diagram's first interaction with a
 * localized default name, binds the two, marks each selected classifier role as covered, links the
 * result into an enclosing combined fragment if one is set, applies profiles and commits. The mode
 * manager is updated only after a commit; failures show or report an error and roll back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionUse;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;

public class CreateInteractionUseCommand extends CreateInteractionFragmentCommand {
    /**
     * インタラクションの利用プレゼンテーションオブジェクト
     */
    private IInteractionUsePresentation presentation;

    /**
     * The presentation is also passed up as the label presentation, so linkEnclosingFragments and
     * findOperand work on it.
     */
    public void setInteractionUsePresentation(IInteractionUsePresentation presentation){
        super.setLabelPresentation(presentation);
        this.presentation = presentation;
    }
    public void execute() {
        try {
            EntityStore document = AppContext.recentHistory.getCurrentProject().doc;

            if (presentation == null || document == null || diagram == null) {
                return;
            }
            // The check happens before any transaction starts, so a refusal leaves the model
            // untouched.
            if(hasTerminationBelowThreshold()){
             MessageView.showError("uml", "interactionuse_cannot_below_termination.message");
             return;
            }
            try {
                document.startTransaction();
                SimpleUmlUtil.setEntityStore(document);
                document.addEntity(presentation);
                SimpleInteractionUse simple = new SimpleInteractionUse(document);
                // The diagram must be a UInteractionDiagram whose collaboration has at least one
                // interaction; the first one owns the new use.
                UInteraction interaction = (UInteraction)((UInteractionDiagram)diagram).getCollaboration().getInteractions().get(0);
                UInteractionUse model = simple.createInteractionUse(interaction);
                // デフォルトインタラクション名
                String name = ResourceManager.getInstance().getString(
                        "uml.interaction_use.label");
                model.setNameString(name);
                EntityStore.markActiveModified(model);
                ((SimpleDiagram)SimpleUmlUtil.getSimpleUml(diagram)).addPresentation(presentation, model);

                // Covered roles are added before the enclosing fragment is linked, and only
                // classifier-role selections count.
                for(Object obj : selectedPresentations){
                 if(obj instanceof IClassifierRolePresentation){
                  IClassifierRolePresentation crPres = (IClassifierRolePresentation)obj;
                  simple.addCovered(crPres.getClassifierRole());
                 }
                }
                linkEnclosingFragments();
                IconLoader.applyJudeTagProfiles(model);
                document.commitTransaction();
                // The creation mode is left only on successful commit.
                AppContext.modeManager.update(updateFlag);
            } catch (UMLSemanticsException e) {
                // Semantic errors show their own message; the other handlers below report the
                // exception instead.
                MessageView.showError("uml", e.getMessage());
                document.rollbackTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                document.rollbackTransaction();
            } catch (IllegalModelTypeException e) {
                MessageView.reportException(e);
                document.rollbackTransaction();
            } catch (RuntimeException e) {
                MessageView.reportException(e);
                document.rollbackTransaction();
            } finally {

            }
        } catch (Exception e) {
            // Catches failures outside the inner try, such as during the document lookup or the
            // threshold check. It only reports them, because no transaction is open there.
            MessageView.reportException(e);
        }
    }
}
