/*
 * Creates a junction pseudostate through createMerge. Its name is the localized junction label
 * followed by the project's mergeNum counter, which increases on each call.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePseudoState;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ResourceManager;

/**
 * ジャンクションモデル生成コマンド
 *
 */
public class CreateJunctionCommand extends CreatePseudoStateCommand {

    /**
     * {@inheritDoc}
     * <p>
     * ジャンクションモデルを生成します。
     * </p>
     */
    public UPseudostate createPseudostate(EntityStore document) {
        SimplePseudoState simple = new SimplePseudoState(document);
        UPseudostate model = simple.createMerge();
        // デフォルト名
        String name = ResourceManager.getInstance().getString(
                "uml.junction_point.label") +
                AppContext.recentHistory.getCurrentProject().mergeNum++;
        simple.setName(name);
        return model;
    }
}
