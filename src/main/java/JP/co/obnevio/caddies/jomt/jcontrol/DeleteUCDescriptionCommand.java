/*
 * Removes the use case description from the use case that owns the selected tagged value. execute
 * reads that tagged value, then resets and collects every open UseCasePresenter showing the same
 * use case. In one transaction it deletes a fixed set of description tagged values and removes
 * those presenters as editors. Any exception is reported and rolls the transaction back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AbstractDiagramView;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.UseCasePresenter;

/**
 * ユースケース記述に関するTaggedValueの削除、ユースケース記述の編集を目的としたTopicが
 * ある場合は、そのTopicを閉じるCommand
 */
public class DeleteUCDescriptionCommand extends BaseCommand {

    /**
     * ユースケース記述に関するTaggedValueを削除します。Topicを閉じます。
     */
    @Override
    public void execute() {
        EntityStore es = AppContext.recentHistory.getCurrentProject().doc;

        UTaggedValue tValue = AppContext.modelEditorUtils.getSelectedTaggedValue();
        if (tValue == null) {
            return;
        }
        // The owner of the selected tagged value is cast to UUseCase, so the tagged value must
        // belong to a use case.
        UUseCase useCase = (UUseCase) tValue.getInvTaggedValue();
        // Presenters are found and reset before the transaction starts; only their removal as
        // editors happens inside it.
        List views = detachUseCaseTopics(useCase);
        try {
            es.startTransaction();
            if (tValue != null) {
                SimpleUseCase suc = new SimpleUseCase(es, useCase);
                // Twelve keys are removed by name, each in its own call on the same wrapper.
                suc.removeTaggedValue("create_description");
                suc.removeTaggedValue("uc.description.branch_sequence");
                suc.removeTaggedValue("uc.description.level");
                suc.removeTaggedValue("uc.description.basicinsurance");
                suc.removeTaggedValue("uc.description.note");
                suc.removeTaggedValue("uc.description.precondition");
                suc.removeTaggedValue("uc.description.benefit");
                suc.removeTaggedValue("uc.description.successinsurance");
                suc.removeTaggedValue("uc.description.base_sequence");
                suc.removeTaggedValue("uc.description.trigger");
                suc.removeTaggedValue("uc.description.scope");
                suc.removeTaggedValue("uc.description.context");
                for (Iterator ite = views.iterator(); ite.hasNext();) {
                    AbstractDiagramView view = (AbstractDiagramView) ite.next();
                    // Editors are removed only after all the tagged values are deleted, within the
                    // same transaction.
                    AppContext.sessionManager.removeEditor(view);
                }
            }
            es.commitTransaction();
        } catch (final Exception ex) {
            MessageView.reportException(ex);
            es.rollbackTransaction();
        }
    }

    private List detachUseCaseTopics(UUseCase mel) {
        List views = AppContext.sessionManager.getEditors();
        // The list starts empty and grows only for matching presenters, so an empty list comes
        // back when none match.
        List<UseCasePresenter> uses = new ArrayList<UseCasePresenter>(0);
        for (int i = 0; i < views.size(); i++) {
            AbstractDiagramView view = (AbstractDiagramView) views.get(i);
            // A presenter matches by identity (==) on the use case object, not by equals.
            if (view instanceof UseCasePresenter
                    && ((UseCasePresenter) view).getUseCase() == mel) {
                ((UseCasePresenter) view).reset();
                uses.add((UseCasePresenter) view);
            }
        }
        return uses;
    }

}
