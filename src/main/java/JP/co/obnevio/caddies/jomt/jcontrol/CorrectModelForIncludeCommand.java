/*
 * Merges duplicate include relationships in the project's use cases. For each use case, the
 * includes from its addition inverses are grouped by identical base, and the first include of each
 * group is kept. Each later include in a group moves its presentations to the kept one and is then
 * removed from the model. doCorrect walks the use cases. mergeDuplicateIncludes uses
 * findEquivalentInclude to find an earlier match and redirectIncludePresentations to move
 * presentations and delete the duplicate.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ModelDocument;

/**
 * Includeモデル矯正を行なうクラスです。<p>
 * 
 * @see JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelCommand
 * @see JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude
 *
 */
public class CorrectModelForIncludeCommand extends CorrectModelCommand {

    /**
     * Includeモデルを矯正します。
     */
    public void doCorrect() throws IllegalModelTypeException {
        // With no project there is no document to correct, so the command does nothing.
        if (project == null){
            return;
        }
        List ucs = project.doc.getUseCases();
        for (Iterator iter = ucs.iterator(); iter.hasNext();) {
            mergeDuplicateIncludes((UUseCase) iter.next());
        }
    }

    /**
     * 重複するIncludeモデルをマージします。<br>
     * 同じbaseを持つIncludeモデルを一本化します。
     */
    private void mergeDuplicateIncludes(UUseCase uc) throws IllegalModelTypeException {
        List includes = new ArrayList();
        // Copying to an array keeps the loop independent of the use case's live collection while
        // duplicates are removed from the model.
        Object[] additions = uc.getAdditionInvs().toArray();
        for (int i = 0; i < additions.length; i++) {
            UInclude ucInclude = (UInclude) additions[i];
            // includes holds only the first include seen for each base. For example, with
            // additions [A(base X), B(base Y), C(base X)], A and B are kept and C is merged into
            // A.
            UInclude duppedInc = findEquivalentInclude(includes,ucInclude);
            if (duppedInc == null) {
                includes.add(ucInclude);
            } else {
                redirectIncludePresentations(ucInclude,duppedInc);
             }
        }
    }

    /**
     * @param ucInclude 重複したInclude
     * @param duppedInc 残留するInclude
     */
    private void redirectIncludePresentations(UInclude ucInclude, UInclude duppedInc) throws IllegalModelTypeException {
        ModelDocument doc=project.doc;
        // The presentations are copied first because removePresentation shrinks this include's own
        // list inside the loop.
        Object[] presentations = ucInclude.getPresentations().toArray();
        for (int i = 0; i < presentations.length; i++) {
            // Each presentation must be an IIncludePresentation, or the cast throws.
            IIncludePresentation inp = (IIncludePresentation) presentations[i];
            // The presentation is pointed at the surviving include and registered there before it
            // is detached from the duplicate.
            inp.setModel(duppedInc);
            duppedInc.addPresentation(inp);
            ucInclude.removePresentation(inp);
        }
        // The entity store is set to this document before getSimpleUml is called, so the wrapper
        // removes the duplicate from the right store.
        SimpleUmlUtil.setEntityStore(doc);
        SimpleUmlUtil.getSimpleUml(ucInclude).remove();
    }

    /**
     * @param prevIncludes 既出のInclude
     * @param curInc 対象のInclude
     * @return 同じbaseを持つ既出のInclude、無い場合はnull
     */
    private static UInclude findEquivalentInclude(List prevIncludes, UInclude curInc) {
        for (Iterator iter = prevIncludes.iterator(); iter.hasNext();) {
            UInclude prevInc = (UInclude) iter.next();
            // Bases are compared by identity, so only includes that refer to the same base object
            // count as duplicates.
            if (prevInc.getBase() == curInc.getBase()) {
                return prevInc;
            }
        }
        // Null means curInc is the first include with its base.
        return null;
    }
}
