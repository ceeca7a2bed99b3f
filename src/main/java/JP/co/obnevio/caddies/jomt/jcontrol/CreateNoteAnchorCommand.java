/*
 * Anchors a note to another element by adding that element to the note comment's annotated
 * elements. Whichever end of the drawn relation is the note is used.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.EntityStore;

/**
 * ノートをアンカーするコマンドです。<br>
 *
 */
public class CreateNoteAnchorCommand extends CreateRelationCommand {

    /**
     * 始終点の図要素に応じてノートに注釈対象を追加します。<br>
     *
     * @param store
     *            エンティティストア
     * @return 常に null
     */
    public UModelElement createRelationModel(EntityStore store) {
        UComment comment = null;
        UModelElement relatedModel = null;

        // If the source is a note, its comment gets the target's model. Otherwise the target is
        // taken as the note, and its model must be a UComment or the cast fails.
        if (sourcePresentation instanceof INotePresentation) {
            comment = (UComment) sourcePresentation.getModel();
            relatedModel = targetPresentation.getModel();
        } else {
            comment = (UComment) targetPresentation.getModel();
            relatedModel = sourcePresentation.getModel();
        }

        SimpleComment simpleNote = (SimpleComment) SimpleUmlUtil
                .getSimpleUml(comment);
        simpleNote.addAnnotatedElement(relatedModel);

        // No separate relation model is made by this method. The link exists only as the annotated
        // element, so null is returned.
        return null;
    }
}
