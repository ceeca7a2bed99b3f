/*
 * Removes mind-map user icons, chosen by their positions in the system icon list, and writes the
 * changed icon set into the current project inside one model transaction. It then records a
 * modification history entry for the current model. setIconIndexes must be called before execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconInfo;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.mindmap.UserIcon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ElementUtil;

public class DeleteMMUserIconCommand extends BaseCommand {
    private int[] iconIndexes;
    /**
     * Holds the icon found for the last index; its observers are notified after each removal.
     */
    private UserIcon currentIcon;

    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            // A null or empty index array returns before any transaction is opened.
            if (iconIndexes == null || iconIndexes.length <= 0) {
                return;
            }
            try {
                doc.startTransaction();
                MMUserIconInfo info =
                    MMUserIconManager.instance().getSystemUserIconInfo();
                List id = new ArrayList();
                // インデックス情報から現在のuuidを収集
                for (int i = 0; i < iconIndexes.length; i++) {
                    currentIcon = info.getUserIcon(iconIndexes[i]);
                    id.add(currentIcon.getUuid());
                }
                for (Iterator ite = id.iterator(); ite.hasNext();) {
                    // uuidによるアイコンの削除
                    String uuid = (String) ite.next();
                    UserIcon ico = info.getUserIcon(uuid);
                    info.removeUserIcon(ico);
                    currentIcon.notifyObservers();
                    // プロジェクトに変更を書き込む
                    MMUserIconManager.instance().writeProjectUserIconInfo(doc);
                }
                ModifyHistoryManager.getManager().addHistory(
                        ElementUtil.getCurrentModel(),
                        1);
                doc.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * コマンドにアイコンのインデックスの配列を設定。<br>
     * インデックスの配列は一連の設定の中で一意である。<br>
     * 
     * @param indexes アイコンのインデックスの配列
     */
    public void setIconIndexes(int[] indexes) {
        iconIndexes = indexes;
    }

}
