/*
 * Creates a join pseudostate for CreatePseudoStateCommand. Its name is the localized join label
 * followed by the project's join counter, which increases on each call.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePseudoState;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ResourceManager;

/**
 * ジョインモデル生成コマンド

 */
public class CreateJoinCommand extends CreatePseudoStateCommand {

    /**
     * {@inheritDoc}
     * <p>
     * ジョインモデルを生成します。
     * </p>
     */
    public UPseudostate createPseudostate(EntityStore document) {
        SimplePseudoState simple = new SimplePseudoState(document);
        UPseudostate model = simple.createJoin();
        // デフォルト名
        String name = ResourceManager.getInstance().getString(
                "uml.join.label") +
                AppContext.recentHistory.getCurrentProject().joinNum++;
        simple.setName(name);
        return model;
    }
    /**
     * Overridden with an empty body, so the inherited applyAutoSize behaviour is replaced with
     * nothing for joins.
     */
    public void applyAutoSize(){
    }
}
