/*
 * Creates a merge pseudostate for CreatePseudoStateCommand and names it with a localized label
 * followed by the project's merge counter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePseudoState;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.ResourceManager;

/**
 * 統合の作成コマンド
 *
 */
public class CreateMergeCommand extends CreatePseudoStateCommand {

	/**
	 * 統合を返します。
	 */
	public UPseudostate createPseudostate(EntityStore doc) {

		SimplePseudoState pseudostate = new SimplePseudoState(doc);
		UPseudostate merge = pseudostate.createMerge();
		// mergeNum is post-incremented, so a counter of 3 gives this merge the suffix 3 and leaves
		// 4 for the next.
		String name = ResourceManager.getProjectViewMessages().getString("uml.merge.label") + AppContext.recentHistory.getCurrentProject().mergeNum++;
		pseudostate.setName(name);	

		return merge;
	}

}
