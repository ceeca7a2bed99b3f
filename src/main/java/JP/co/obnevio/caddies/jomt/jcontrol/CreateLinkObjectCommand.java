/*
 * Builds the model for a link between two instances, using the source and target presentations'
 * instances as the two ends.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleLink;

import unnamed.EntityStore;

/**
 * リンクオブジェクトモデルを生成するコマンドです。<br>
 */
public class CreateLinkObjectCommand extends CreateRelationCommand {

    /**
     * オブジェクトモデルを生成します。<br>
     */
    public UModelElement createRelationModel(EntityStore em) {
        UInstance[] roles = new UInstance[2];
        roles[0] = (UInstance) sourcePresentation.getModel();
        roles[1] = (UInstance) targetPresentation.getModel();
        SimpleLink simpleLink = new SimpleLink(em);
        // Null is passed as the first argument, and the result is also kept in the inherited
        // createdElement field before it is returned.
        createdElement = simpleLink.createLink(null, roles);
        return createdElement;
    }
}
