/*
 * Wraps a remote Apache Axis ClientService stub for one server URL and passes the session id
 * returned by login to the server in the stub's URL query. getClientService2 builds the stub
 * lazily and caches it, and setSessionId drops the cache so the next call rebuilds it with the new
 * id; login2 and logout2 change the id only through setSessionId. Most methods forward a single
 * call to the stub, while logout2, lockModels and getMembers turn server faults into MessageView
 * messages by reading the text after the first space of the fault text. The user and project ids
 * are plain fields set by callers.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.group.Group;
import JP.co.obnevio.caddies.jomt.enterprise.group.NoGroupException;
import JP.co.obnevio.caddies.jomt.enterprise.history.NoHistoryException;
import JP.co.obnevio.caddies.jomt.enterprise.history.ProjectHistoryInfo;
import JP.co.obnevio.caddies.jomt.enterprise.lock.HadBeenLockedException;
import JP.co.obnevio.caddies.jomt.enterprise.lock.Lock;
import JP.co.obnevio.caddies.jomt.enterprise.lock.LockInfo;
import JP.co.obnevio.caddies.jomt.enterprise.lock.NoSuchLockException;
import JP.co.obnevio.caddies.jomt.enterprise.member.Member;
import JP.co.obnevio.caddies.jomt.enterprise.member.NoMemberException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.model.ModelInfo;
import JP.co.obnevio.caddies.jomt.enterprise.permission.NoEnoughPermissionException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.service.ClientService;
import JP.co.obnevio.caddies.jomt.enterprise.service.ClientServiceServiceLocator;
import JP.co.obnevio.caddies.jomt.enterprise.session.IllegalSessionException;
import JP.co.obnevio.caddies.jomt.enterprise.user.DuplicateUserException;
import JP.co.obnevio.caddies.jomt.enterprise.user.IllegalAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.NoAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.ServiceException;

public class ServerSession {
	private String serverUrl;
	private ClientService clientService;
	private long sessionId;
	private String userId;
	private String projectId;

	/**
	 * A session id of -1 marks no session, so the first stub is built with sid=-1.
	 */
	public ServerSession(String url) {
		serverUrl = url;
		clientService = null;
		sessionId = -1;
	}

	public synchronized ClientService getClientService2() throws RemoteException {
		// Synchronization keeps concurrent callers from building two stubs, and attachments are
		// cleared on every call, for a cached or a new stub, so nothing attached for an earlier
		// request is sent again.
		if (clientService == null) {
			// Example: for session 42 the stub's URL is serverUrl followed by ?sid=42.
			String urlString =
					serverUrl + "?"
					+ "sid" + "="
					+ sessionId;
			try {
				ClientServiceServiceLocator locator =
						new ClientServiceServiceLocator();
				// The stub then gets an Axis timeout of 3600000 ms, which allows each call up to
				// one hour.
				clientService = locator.getClientService(new URL(urlString));
				((org.apache.axis.client.Stub) clientService).setTimeout(
						3600000);
			} catch (ServiceException e) {
				// Both lookup failures are reported as RemoteException, the only checked exception
				// this method declares.
				throw new RemoteException("Cannot get service stub", e);
			} catch (MalformedURLException e) {
				throw new RemoteException("Cannot get service stub", e);
			}
		}
		// ストリームなどの添付物をクリア
		((org.apache.axis.client.Stub) clientService).clearAttachments();
		return clientService;
	}

	// セッションidを更新し、serviceを作り直させる
	private synchronized void setSessionId(long id) {
		sessionId = id;
		// Nulling the stub forces the next getClientService2 call to rebuild it with the new id in
		// its URL.
		clientService = null;
	}

	public long login2(
			String userId,
			String password,
			String projectId,
			String rootPath,
			String lockMode)
	throws
			IllegalArgumentException,
			NoAccountException,
			IllegalAccountException,
			NoProjectException,
			NoEnoughPermissionException,
			RemoteException,
			DBException,
			NeedReBootException {

		long sid = 0;
		//  サーバに接続
		sid = getClientService2().login(
				userId,
				password,
				projectId,
				rootPath,
				lockMode);
		// The server's -1 and -2 are treated as failure results and returned without touching the
		// session; any other value, such as 42, becomes the session id for later calls.
		if (sid != -1 && sid != -2) {
			// ログインが成功した場合、セッションidを保存しておく
			setSessionId(sid);
		}
		return sid;
	}

	/**
	 * Returns false on reboot, session and remote failures; a database fault shows a message and
	 * still returns true, with the session id unchanged because setSessionId is skipped.
	 */
	public boolean logout2() {
		try {
			getClientService2().logout();
			setSessionId(-1);
		} catch (NeedReBootException e) {
			return false;
		} catch (DBException e) {
			//		モデル情報をデータベースに更新できない場合
			//		サーバー側のメモリーが不足している場合
			String faultReason = e.getFaultReason();
			// A fault reason such as "code OUT_OF_MEMORY" is split at its first space; only
			// OUT_OF_MEMORY after the space shows a message, and a reason with no space shows the
			// generic database error.
			if (faultReason.indexOf(" ") == -1) {
				MessageView.showInfo("app", "db_error.message");
			} else {
				String errorString = faultReason.substring(
						faultReason.indexOf(" ") + 1,
						faultReason.length());
				if (errorString.equals("OUT_OF_MEMORY")) {
					//	サーバーが消費しているメモリが多すぎて
					//	　操作が実行できないの場合
					MessageView.showInfo("app", "server_out_of_memory_error.message");
				}
			}
		} catch (IllegalSessionException e) {
			return false;
		} catch (RemoteException e) {
			return false;
		}
		return true;
	}

	// サービスのURLを生成
	public static String buildServiceUrl(
			boolean usessl,
			String host,
			String port) {
		String url = null;
		// Example: usessl true, host srv and port 8443 give the https scheme, then srv:8443, then
		// the fixed Axis service path.
		if (usessl) {
			url = "https://";
		} else {
			url = "http://";
		}
		url = url + host + ":" + port + "/axis/services/ClientService";
		return url;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String newUserId) {
		userId = newUserId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String newProjectId) {
		projectId = newProjectId;
	}

	/**
	 * メンバーIDからメンバー名取得
	 * @param memberId 検索対象のID
	 * @return メンバー名
	 * @throws NoMemberException メンバーが無い場合
	 * @throws RemoteException Exception about remote.
	 */
	public String getMemberName(String memberId)
	throws NoMemberException, RemoteException {
		String memberName = null;
		Member member = null;
		//サーバよりメンバー名を取得する。
		member = getClientService2().getMemberById(memberId);
		memberName = member.getName();
		return memberName;
	}

	public void changeModelLocks(
			Object[] targetElement,
			LockInfo[] lockInfo)
	throws
			HadBeenLockedException,
			NoSuchLockException,
			DBException,
			NoEnoughPermissionException,
			RemoteException,
			NeedReBootException {
		// The two arrays run parallel to targetElement and are sent together, one lock mode and
		// one id per element.
		int[] readWriteMode = new int[targetElement.length];
		String[] modelUuID = new String[targetElement.length];
		// lockInfo is indexed against targetElement's arrays, so it must not be longer; a shorter
		// array leaves the remaining modes at 0, while a null array or a null entry gives -1.
		if (lockInfo != null) {
			for (int i = 0; i < lockInfo.length; i++) {
				if (lockInfo[i] != null) {
					readWriteMode[i] = lockInfo[i].getLockType();
				} else {
					readWriteMode[i] = -1;
				}
			}
		} else {
			for (int i = 0; i < targetElement.length; i++) {
				readWriteMode[i] = -1;
			}
		}

		for (int i = 0; i < targetElement.length; i++) {
			// Elements that are not ModelInfo keep a null id in their slot.
			if (targetElement[i] instanceof ModelInfo) {
				modelUuID[i] = ((ModelInfo) targetElement[i]).getId();
			}
		}
		getClientService2().changeModelLockAll(
				false,
				modelUuID,
				readWriteMode);
	}

	public Lock[] getLockInfo2() throws RemoteException {
		return getClientService2().getLockInfo();
	}


	/**
	 * Uses the user id stored in this session and returns without releasing anything if fetching
	 * that user's locked models fails.
	 */
	public void releaseLockedModels() {

		//  ロックを解除する必要なモデルを見つける
		String userId = getUserId();
		ModelInfo[] modelInfos = null;

		try {
//		ロックされているモデルを取得する
			modelInfos = getClientService2().getAllLockedModel(userId);
		} catch (Exception e) {
			//		ロック解除しないで処理を続ける
			return;
		}

		if (modelInfos.length > 0) {
			// Locks are released only when countErrors returns 0 for the release_lock message key;
			// the null lockInfo makes every mode -1 in changeModelLocks.
			if (MessageView.countErrors("app", "release_lock.message") != 0) {
				return;
			}
			try {
				// Any failure here is swallowed; lockModels reports the checked failures itself.
				lockModels(modelInfos, null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * モデルをロックします。<br>
	 */
	private void lockModels(
			Object[] mis,
			LockInfo[] lockInfo) {

		try {
			// The change goes through the global login user's session, not necessarily this one,
			// and each failure type is reported through MessageView instead of being thrown.
			AppContext.loginState.loginUser.changeModelLocks(mis, lockInfo);

		} catch (NoSuchLockException e) {

			MessageView.showInfo("app", "No Such Lock!");
		} catch (HadBeenLockedException e) {

			// 既にロックされている
			String faultReason = e.getFaultReason();

			List arrayList = new ArrayList();
			// The fault reason is read as a code followed by model ids separated by spaces, and
			// each id followed by a space is collected. Example: "code a b c " yields a, b and c.
			String uuid = faultReason.substring(
					faultReason.indexOf(" ") + 1,
					faultReason.length());
			boolean isOver10 = false;
			while (true) {
				if (uuid.indexOf(" ") != -1) {
					String str = uuid.substring(0, uuid.indexOf(" "));
					// The size test runs before each add, so up to 11 ids are kept, and a twelfth
					// sets isOver10 and stops the scan.
					if (arrayList.size() > 10) {
						isOver10 = true;
						break;
					} else {
						arrayList.add(str);
					}
					uuid = uuid.substring(
							uuid.indexOf(" ") + 1,
							uuid.length());
				} else {
					break;
				}
			}

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < arrayList.size(); i++) {
				String _uuid = (String) arrayList.get(i);
				// Each collected id is matched against the ModelInfo entries of mis, so every
				// entry of mis must be a ModelInfo; ids with no match are dropped, and if none
				// match, no message is shown.
				for (int j = 0; j < mis.length; j++) {

					if (((ModelInfo) mis[j]).getId().equals(_uuid)) {
						String modelPackageName = ((ModelInfo) mis[j]).getName();
						sb.append(modelPackageName + "\n");
						break;
					}
				}
			}

			String modelPackageNames = sb.toString();

			if (!modelPackageNames.equals("")) {
				if (isOver10) {
					modelPackageNames = modelPackageNames + "more...";
				}
				MessageView.showErrorWithArg(
						"app",
						"package_be_lock_all.message",
						"\n" + modelPackageNames);
			}
			return;
		} catch (NeedReBootException e) {
			//										サーバ要再起動
			String faultReason = e.getFaultReason();
			// The text after the first space picks the warning: OUT_OF_MEMORY and NO_LICENCE get
			// their own messages, and any other text, or no space at all, gets the generic reboot
			// warning.
			if (faultReason.indexOf(" ") == -1) {
				MessageView.showWarning("app", "need_reboot.message");
			} else {
				String errorString = faultReason.substring(
						faultReason.indexOf(" ") + 1,
						faultReason.length());
				if (errorString.equals("OUT_OF_MEMORY")) {
					MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
				} else if (errorString.equals("NO_LICENCE")) {
					MessageView.showWarning("app", "no_server_license.message");
				} else {
					MessageView.showWarning("app", "need_reboot.message");
				}
			}

		} catch (DBException e) {
			// データベース関連でエラーが発生
			MessageView.showInfo("app", "db_error.message");
		} catch (NoEnoughPermissionException e) {
			// 権限が不足している
			String faultReason = e.getFaultReason();
			List arrayList = new ArrayList();
			// Parsed in the same way as the already-locked fault, with the same limit of 11 ids,
			// but reported with the permission message.
			String uuid = faultReason.substring(
					faultReason.indexOf(" ") + 1,
					faultReason.length());

			boolean isOver10 = false;
			while (true) {
				if (uuid.indexOf(" ") != -1) {
					String str = uuid.substring(0, uuid.indexOf(" "));
					if (arrayList.size() > 10) {
						isOver10 = true;
						break;
					} else {
						arrayList.add(str);
					}
					uuid = uuid.substring(
							uuid.indexOf(" ") + 1,
							uuid.length());
				} else {
					break;
				}
			}

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < arrayList.size(); i++) {
				String _uuid = (String) arrayList.get(i);
				for (int j = 0; j < mis.length; j++) {

					if (((ModelInfo) mis[j]).getId().equals(_uuid)) {
						String modelPackageName = ((ModelInfo) mis[j]).getName();
						sb.append(modelPackageName + "\n");
						break;
					}
				}
			}

			String modelPackageNames = sb.toString();

			if (!modelPackageNames.equals("")) {
				if (isOver10) {
					modelPackageNames = modelPackageNames + "more...";
				}
				MessageView.showErrorWithArg(
						"app",
						"no_enough_permission_to_lock.message",
						"\n" + modelPackageNames);
			}
			return;
		} catch (java.rmi.RemoteException e) {
			//セッション切れ
			String message = e.getMessage();
			if (message.indexOf(" ") == -1) {
				MessageView.showInfo("app", "fail_to_connect.message");
			} else {
				String errorString = message.substring(
						message.indexOf(" ") + 1,
						message.length());
				// On NO_SESSION, after the message, the global login user's project and user ids
				// are cleared, the project pane is reset and the app is marked as logged out.
				if (errorString.equals("NO_SESSION")) {
					MessageView.showInfo("app", "cannot_connect.message");
					AppContext.loginState.loginUser.setProjectId(null);
					AppContext.loginState.loginUser.setUserId(null);
					AppContext.sessionManager.getProjectPane().setWindowParameters(
							false,
							"", "", "",
							false);
					AppContext.loginState.setLoginUser(null);
					AppContext.loginState.loggedIn = false;

				} else {
					MessageView.showInfo("app", "fail_to_connect.message");
				}
			}
		}
	}

	/**
	 * プロジェクトにあるロックされているモデルを検出する。<br>
	 */
	public String[] getAllLockedModelIds(String projectId)
	throws NoProjectException, RemoteException, DBException, NeedReBootException {
		return getClientService2().getAllLockedModelId(projectId);
	}

	public ModelInfo[] getModelInfos(String[] ids) throws RemoteException {
		return getClientService2().getModelInfosByUUIds(ids);
	}

	public User[] getUsers() throws RemoteException {
		return getClientService2().getUserInfo();
	}

	public String[] getGroupsContainingUser(String userId)
	throws NoAccountException, RemoteException {
		return getClientService2().getGroupsContainUser(userId);
	}

	public Group[] getGroups() throws RemoteException {
		return getClientService2().getGroupInfo();
	}

	public Object[] getMembers(String[] memberIds) {
		List members = new ArrayList();
		boolean errorFlag = false;
		// Each pass starts from an empty list; on a failure, the message is shown and the members
		// fetched before it are still returned.
		do {
			errorFlag = false;
			members.clear();
			try {
				for (int i = 0; i < memberIds.length; i++) {
					members.add(getMember(memberIds[i]));
				}
			} catch (NoAccountException e) {
				MessageView.showInfo("app", "no_such_user.message");
			} catch (RemoteException e) {
				//セッション切れ
				String message = e.getMessage();
				// Same NO_SESSION handling as in lockModels: the global login state is cleared
				// after the message.
				if (message.indexOf(" ") == -1) {
					MessageView.showInfo("app", "fail_to_connect.message");
				} else {
					String errorString = message.substring(
							message.indexOf(" ") + 1,
							message.length());
					if (errorString.equals("NO_SESSION")) {
						MessageView.showInfo("app", "cannot_connect.message");
						AppContext.loginState.loginUser.setProjectId(null);
						AppContext.loginState.loginUser.setUserId(null);
						AppContext.sessionManager.getProjectPane().setWindowParameters(
								false,
								"", "", "",
								false);
						AppContext.loginState.setLoginUser(null);
						AppContext.loginState.loggedIn = false;

					} else {
						MessageView.showInfo("app", "fail_to_connect.message");
					}
				}
			}
		} while (errorFlag);
		return members.toArray();
	}

	public Member getMember(String id) throws NoMemberException, RemoteException {
		return getClientService2().getMemberById(id);
	}


	public void changeUser(
			String userId,
			String originalUserPassword,
			String userName,
			String[] userBelongedGroups)
	throws
			NoAccountException,
			NoGroupException,
			DuplicateUserException,
			DBException,
			RemoteException,
			NeedReBootException {

		getClientService2().changeUser(
				userId,
				originalUserPassword,
				userName,
				userBelongedGroups);
	}

	public int getProjectHistoryCount(String prId)
	throws RemoteException, NoProjectException, NoHistoryException, DBException, NeedReBootException {
		return getClientService2().getProjectHistoryInfoSize(prId);
	}


	/**
	 * プロジェクト履歴を取得する。<br>
	 * @param projectId 対象のプロジェクトＩＤ
	 * @return プロジェクト履歴情報
	 * @throws RemoteException
	 * @throws NoProjectException
	 * @throws NoHistoryException
	 * @throws DBException
	 * @throws NeedReBootException
	 */
	public ProjectHistoryInfo[] getProjectHistoryInfos2(
			String projectId,
			String from,
			String to,
			int maxLength,
			int rowNumber)
	throws
			RemoteException,
			NoProjectException,
			NoHistoryException,
			DBException,
			NeedReBootException {

		return getClientService2().getProjectHistoryInfos(projectId, from, to, maxLength, rowNumber);
	}
}
