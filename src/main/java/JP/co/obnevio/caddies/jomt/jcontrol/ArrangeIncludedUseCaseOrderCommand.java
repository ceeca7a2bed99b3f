/*
 * Reorders the include relations of the single selected use case so they follow the vertical order
 * of their base use cases on the active diagram. execute gets each include's base and picks, for
 * each base, its highest presentation on this diagram. It sorts those by minY, then in one
 * transaction rebuilds the use case's addition list in that order. Includes whose base has no
 * presentation here are appended in their old order, and repeated entries are removed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

public class ArrangeIncludedUseCaseOrderCommand extends BaseCommand {

    public void execute() {
        UPresentation[] selectedPresentation = AppContext.sessionManager.getActiveDiagramEditor().getPresentations();
        // The command needs exactly one selected presentation, and it must be a use case.
        if (selectedPresentation == null || selectedPresentation.length != 1){
            return;
        }
        if (!(selectedPresentation[0] instanceof IUseCasePresentation)) {
            return;
        }
        IUseCasePresentation useCasePre = (IUseCasePresentation) selectedPresentation[0];

        if (!(useCasePre.getModel() instanceof UUseCase)) {
            return;
        }
        UUseCase useCase = (UUseCase) useCasePre.getModel();
        List includeRelations = useCase.getAdditionInvs();
        // This copy keeps the original order; includeRelations is read again after the rebuild to
        // see which includes were re-added.
        List includeRelationOrg = new ArrayList(includeRelations);
        // Bases line up by index with includeRelationOrg, which lets a base found later be mapped
        // back to its include.
        List includeBases = getIncludeBases(includeRelations);
        // Bases with no presentation on the active diagram are left out, so this list can be
        // shorter than includeBases.
        List usecasePres =collectUseCasePresentations(includeBases);
        sortByMinY(usecasePres);
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        try{
            doc.startTransaction();
            EntityStore.markActiveModified(useCase);
            useCase.removeAllAdditionInvs();
            for (int i = 0; i < usecasePres.size(); i++) {
                IUseCasePresentation preI = (IUseCasePresentation) usecasePres
                        .get(i);
                UUseCase ucI = (UUseCase) preI.getModel();
                // indexOf finds the first include with this base, and that include is added in the
                // presentation's sorted position.
                int indexI = includeBases.indexOf(ucI);
                UInclude includeI = (UInclude) includeRelationOrg.get(indexI);
                useCase.addAdditionInv(includeI);
            }
            // follow the bottom of the list
            for (int i = 0; i < includeRelationOrg.size(); i++) {
                // An include not yet in the rebuilt list, because its base is not shown on this
                // diagram, is appended after the sorted ones.
                UInclude inc = (UInclude) includeRelationOrg.get(i);
                int index = includeRelations.indexOf(inc);
                if (index < 0) {
                    useCase.addAdditionInv(inc);
                }
            }
            removeDuplicateIncludes(includeRelations);
            useCase.setChanged();
            doc.commitTransaction();
        } catch (BadTransactionException ex) {
            MessageView.reportException(ex);
            doc.rollbackTransaction();
        }
    }

    /**
     * For each use case, picks the presentation on the active editor's diagram with the smallest
     * minY. Use cases with a null presentation list, or none on that diagram, are skipped. For
     * example, presentations on this diagram at minY 80 and 20 yield the one at 20.
     */
    public List collectUseCasePresentations(List includeRelOrg) {
        List usecaseList = new ArrayList();
        DiagramEditorView des3 = AppContext.sessionManager.getActiveDiagramEditor();
        for (int i = 0; i < includeRelOrg.size(); i++) {
            UUseCase ucI = (UUseCase) includeRelOrg.get(i);
            IUseCasePresentation minYuc = null;
            List ucPreList = ucI.getPresentations();
            if (ucPreList == null) {
                continue;
            }
            int equalDgm = 0;
            for (int ip = 0; ip < ucPreList.size(); ip++) {
                IUseCasePresentation ucPreI = (IUseCasePresentation) ucPreList
                        .get(ip);
                if (ucPreI.getDiagram() == des3.getDiagram2()) {
                    ++equalDgm;
                    // The first presentation found on the diagram becomes the first candidate;
                    // later ones replace it only when strictly higher.
                    if (equalDgm == 1) {
                        minYuc = ucPreI;
                        continue;
                    }
                    if (minYuc == null) {
                        continue;
                    }
                    if (ucPreI.getMinY() < minYuc.getMinY()) {
                        minYuc = ucPreI;
                    }
                }
            }
            if (minYuc != null) {
                usecaseList.add(minYuc);
            }
        }
        return usecaseList;
    }
    /**
     * Returns the base of each include in the same order as the input list.
     */
    public List getIncludeBases(List includeRelationList) {
        List usecaseList = new ArrayList();
        for (int i = 0; i < includeRelationList.size(); i++) {
            UInclude inc = (UInclude) includeRelationList.get(i);
            Object base = inc.getBase();
            usecaseList.add(base);
        }
        return usecaseList;
    }
    /**
     * Bubble sort, in place, by ascending minY. The strict comparison leaves equal minY in input
     * order; for example 50, 20, 50 becomes 20, 50, 50.
     */
    public void sortByMinY(List list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = 1; j < list.size() - i; j++) {
                if (((IUseCasePresentation) list.get(j - 1)).getMinY() > ((IUseCasePresentation) list
                        .get(j)).getMinY()) {
                    IUseCasePresentation tmp = ((IUseCasePresentation) list
                            .get(j - 1));
                    list.set(j - 1, (IUseCasePresentation) list.get(j));
                    list.set(j, tmp);
                }
            }
        }
    }
    /**
     * Removes in place any later entry that is the same object (==) as an earlier one.
     */
    public void removeDuplicateIncludes(List includeRelationList) {
        for (int i = 0; i < includeRelationList.size(); i++) {
            UInclude includeI = (UInclude) includeRelationList.get(i);
            for (int j = i + 1; j < includeRelationList.size(); j++) {
                UInclude crossIncludeJ = (UInclude) includeRelationList.get(j);
                if (crossIncludeJ == includeI) {
                    includeRelationList.remove(j);
                }
            }
        }
    }
}
