/*
 * Deletes stereotypes that are attached to other stereotypes. For each model element in the
 * document, each of its stereotypes is visited. Every stereotype attached to that stereotype is
 * removed from the model, and the list that held them is cleared. Only one level is inspected.
 * Nothing happens when no project is set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStereotype;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.java.JUStereotype;

import java.util.Iterator;
import java.util.List;

import unnamed.ModelDocument;

/**
 * Stereotypesモデル矯正を行なうクラスです。<p>
 * 
 * @see JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelCommand
 *
 */
public class CorrectModelStereotypeCommand extends CorrectModelCommand {
    
    /**
     * 過剰に入れ子にされたstereotypeを削除します。
     */
    public void doCorrect() throws IllegalModelTypeException {
        if (project == null){
            return;
        }
        final ModelDocument doc = project.doc;

        // 過剰に入れ子になったstereotypeを削除
        for (Iterator it = doc.getAllElements().iterator(); it.hasNext();) {
            Object ent = it.next();
            if (ent instanceof UModelElement) {
                removeStereotypesOf((UModelElement) ent);
            }
        }
    }

    /**
     * @param element 処理対象のモデルエレメント
     */
    private void removeStereotypesOf(UModelElement element) {
        List stereotypes = element.getStereotypes();
        for (Iterator iter = stereotypes.iterator(); iter.hasNext();) {
            // Every stereotype on an element must be a JUStereotype, or the cast throws.
            JUStereotype stereotype = (JUStereotype) iter.next();
            removeNestedStereotypes(stereotype);
        }
    }

    /**
     * @param stereotype 入れ子のstereotypeを削除するstereotype
     */
    private void removeNestedStereotypes(JUStereotype stereotype) {
        final ModelDocument doc = project.doc;
        List nested = stereotype.getStereotypes();
        // The nested list is copied to an array before the remove calls. Clearing it afterwards
        // empties the list the stereotype returned, so the references do not linger there.
        Object[] s = nested.toArray();
        for (int i = 0; i < s.length; i++) {
            (new SimpleStereotype(doc,(JUStereotype) s[i])).remove();
        }
        nested.clear();
    }

}
