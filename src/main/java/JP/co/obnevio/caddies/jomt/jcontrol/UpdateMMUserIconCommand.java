/*
 * Replaces the project's stored user icon that has the same UUID as the configured icon, and
 * writes the icon info back into the document inside a transaction. Inside the same transaction it
 * then notifies observers of the icon and the current model and records a modify-history entry. A
 * null icon makes execute do nothing. Semantics errors roll back silently, transaction errors are
 * reported and rolled back, and any other exception is reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconInfo;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.mindmap.UserIcon;

import java.util.List;

import unnamed.ElementUtil;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * UserIconを更新するクラスです。
 */
public class UpdateMMUserIconCommand extends BaseCommand {

	/**
	 * 対象とするMMUserIcon
	 */
	private UserIcon userIcon;

	/**
	 * {@inheritDoc}
	 */
	public void execute() {

		EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

		try {
			try{
				if(userIcon != null){
					doc.startTransaction();

					writeUserIconInfo(doc);
					// The notifications and the history entry happen before the commit, so a
					// failure in them still reaches the rollback handlers.
					userIcon.notifyObservers();
					(ElementUtil.getCurrentModel()).setChanged();
					(ElementUtil.getCurrentModel()).notifyObservers();
					ModifyHistoryManager.getManager().addHistory(ElementUtil.getCurrentModel(), 1);

					doc.commitTransaction();

					afterUpdate();
				}
			}catch(UMLSemanticsException ex1){

				doc.rollbackTransaction();
			}catch(BadTransactionException ex2){

				MessageView.reportException(ex2);
				doc.rollbackTransaction();
			}
		}catch(Exception e){
			MessageView.reportException(e);
		}finally{

		}
	}

	/**
	 * ユーザーアイコンを設定後の処理です。
	 */
	private void afterUpdate(){
	}

	/**
	 * プロジェクトのユーザーアイコン情報を書き込みます。
	 *
	 * @param u 書き込み先
	 */
	private void writeUserIconInfo(EntityStore u) {

		MMUserIconInfo userIconInfo = MMUserIconManager.instance().getProjectUserIconInfo();
		String targetUuid = userIcon.getUuid();
		List allInfo = userIconInfo.getAllUserIcons();
		for(int i = 0; i < allInfo.size(); i++){
			UserIcon info = (UserIcon) allInfo.get(i);
			// Only the first icon with a matching UUID is replaced. targetUuid must be non-null
			// because equals is called on it.
			if(targetUuid.equals(info.getUuid())){
				userIconInfo.setUserIcon(i, userIcon);
				break;
			}
		}

		// The info is written back even when no UUID matched, in which case it is written
		// unchanged.
		MMUserIconManager.instance().writeProjectUserIconInfo(u);
	}


	/**
	 * userIcon を設定します。
	 *
	 * @param userIcon userIcon
	 */
	public void setUserIcon(final UserIcon userIcon) {
		this.userIcon = userIcon;
	}
}
