/*
 * Creates a mind-map link through the inherited relation command but refuses a link whose two ends
 * are the same presentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * リンクを生成するコマンド
 */
public class CreateMMLinkCommand extends CreateRelationCommand {

    /**
     * リンクを生成します。自分自身へのリンクは生成しません。
     */
    public void execute() {
        // Compares references, so only the very same presentation object at both ends is rejected
        // with a message.
        if (sourcePresentation == targetPresentation) {
            MessageView.showError("app", "self_mindmap_link_detected.message");
            return;
        }
        super.execute();
    }

    public UModelElement createRelationModel(EntityStore em) {
        return null;
    }

}
