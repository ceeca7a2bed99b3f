/*
 * Links each comment to the owner of the diagram it is drawn on. For every comment that has
 * presentations, the diagram of its first presentation is looked up. That diagram's parent model
 * element is added to the comment's annotated elements unless it is already there.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Iterator;
import java.util.List;

import unnamed.ModelDocument;

public class CorrectModelForCommentAnnotatedElementCommand extends CorrectModelCommand {

    public void doCorrect() throws IllegalModelTypeException {

        // プロジェクトのチェック
        if (project == null) {
            return;
        }

        ModelDocument doc = project.doc;
        SimpleUmlUtil.setEntityStore(doc);

        Iterator elems = doc.entityIterator();
        while (elems.hasNext()) {
            Object elem = elems.next();

            if (elem instanceof UComment) {
                UComment com = (UComment) elem;
                List pres = com.getPresentations();
                // A comment drawn on no diagram has no diagram to take a parent from, so it is
                // left alone.
                if (pres.isEmpty()) {
                    continue;
                }
                // Only the first presentation is used; if the comment appears on several diagrams,
                // only the first diagram's parent is added.
                IUPresentation pre = (IUPresentation) pres.get(0);
                SimpleDiagram simdgm = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(
                    pre.getDiagram());
                UModelElement parent = simdgm.getParent();

                if (parent == null) {
                    continue;
                }

                List annos = com.getAnnotatedElement();
                if (!annos.contains(parent)) {
                	SimpleComment simcom =
						(SimpleComment) SimpleUmlUtil.getSimpleUml(
                        com);
                    simcom.addAnnotatedElement(parent);
                }
            }

        }

    }
}
