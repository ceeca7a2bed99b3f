package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 移動するメッセージのリストを扱うユーティリティです。
 */
public class MessageListHelper {

    /**
     * 移動対象から外すメッセージを集めます。<br>
     * 分岐メッセージは分岐元のメッセージと一緒に移動するので、リスト中のメッセージの分岐メッセージを返します。
     *
     * @param messages 移動するメッセージのリスト
     * @return the branch messages of the messages in the list, each once, in a new list
     */
    public static List collectExcludedMessages(List messages) {
        // Empty when no message in the list has branches. The input list is never changed.
        List result = new ArrayList();
        for (Iterator it = messages.iterator(); it.hasNext();) {
            Object element = it.next();
            // Elements that are not message presentations are skipped.
            if (!(element instanceof IMessagePresentation)) {
                continue;
            }
            IMessagePresentation mp = (IMessagePresentation) element;
            if (!mp.hasBranchMessage()) {
                continue;
            }
            List branches = mp.getAllBrachMessage();
            for (Iterator branchIt = branches.iterator(); branchIt.hasNext();) {
                Object branch = branchIt.next();
                // A branch shared by several listed messages is added only once, at its first
                // occurrence.
                if (!result.contains(branch)) {
                    result.add(branch);
                }
            }
        }
        return result;
    }
}
