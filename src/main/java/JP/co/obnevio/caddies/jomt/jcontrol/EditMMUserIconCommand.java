/*
 * Shows the view for user icon registration, then runs a sequence in one document transaction. The
 * sequence writes the project's user icon information to the document, notifies observers, marks
 * the current model changed and adds a history entry. The write happens after setVisible returns,
 * whatever was done in the view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.mindmap.UserIcon;

import unnamed.ElementKey;
import unnamed.ElementUtil;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.GuiFactory;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * マインドマップ ユーザーアイコンの編集を行うコマンドです。
 *
 */
public class EditMMUserIconCommand extends BaseCommand {

	/** 編集対象ユーザーアイコン */
	private UserIcon userIcon;

	/**
     * デフォルトコンストラクタです。
     */
    public EditMMUserIconCommand() {}

    /**
     * 各種アクションの実行メソッドです。
     */
    public void execute() {
    	try {
	    	EntityStore doc =
	            AppContext.recentHistory.getCurrentProject().doc;
	        // ユーザーアイコンの登録状況の編集
	        ElementKey root = (ElementKey) AppContext.sessionManager.getProjectPane().getWrapper();
	        // The view is built for the project pane's wrapper, cast to ElementKey. A wrapper of
	        // another type throws ClassCastException, which the outer handler reports before any
	        // transaction starts.
	        GuiFactory.getInstance().createVisibilityView(root).setVisible(true);

            // Transaction開始
            try {
            	doc.startTransaction();
            	MMUserIconManager um = MMUserIconManager.instance();
            	// The manager writes into doc after startTransaction. A BadTransactionException
            	// from this write or from the notification and history steps below is reported and
            	// rolls the whole sequence back.
            	um.writeProjectUserIconInfo(doc);

                // ユーザーアイコンが変化したことを知らせる
                if (userIcon != null) {
                    userIcon.notifyObservers();
                }
                // 現在のモデルを変更済みにする
                ElementUtil.getCurrentModel().setChanged();
                // 現在のモデルの監視者に通知
                ElementUtil.getCurrentModel().notifyObservers();

                // 履歴登録
                ModifyHistoryManager.getManager().addHistory(ElementUtil.getCurrentModel(), 1);

            	// transaction終了
            	doc.commitTransaction();

            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        } finally {
        }
    }
}
