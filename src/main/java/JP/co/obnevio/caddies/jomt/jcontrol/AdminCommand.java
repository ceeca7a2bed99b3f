/*
 * Runs the administrator's workspace management from the project pane. execute() first requires an
 * admin session and no ordinary login, and closes any loaded project once the user confirms. It
 * then loops: it fetches project names, groups and users from the server into the three fields,
 * shows WsManagementDialog with them, and acts on the dialog's result code. Server failures are
 * turned into message keys by reading the word after the first space of the fault reason or
 * exception message. The loop ends on cancel, on any failed load, or when openProject returns
 * false.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.group.Group;
import JP.co.obnevio.caddies.jomt.enterprise.group.NoGroupException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.project.DuplicateProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.user.NoAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.User;

import java.awt.Frame;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.util.Arrays;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramView;
import unnamed.Log;
import unnamed.MessageView;
import unnamed.FrameWrapper;
import unnamed.WindowUtils;
import unnamed.WsManagementDialog;

/**
 * Each instance keeps the lists it last fetched in its fields, so the dialog always receives the
 * data from the current loop pass.
 */
public class AdminCommand extends BaseCommand {
    /**
     * Filled by loadProjectNames on every pass and handed to the dialog unchanged.
     */
    private String[] projectNames = null;
    /**
     * Filled by loadGroups, sorted by group name, or null when the server returned null.
     */
    private Group[] groups = null;
    /**
     * Filled by loadUsers, sorted by user name, or null when the server returned null.
     */
    private User[] users = null;
	/**
	 * プロジェクト管理を行います。<br>
	 *
	 */
    public void execute(){
		// Both login checks must pass before anything is fetched; each failure only shows a
		// message and leaves all state untouched.
		if( AppContext.loginState.adminUser == null ){//会話識別が無い場合,サーバへのログインを行っていない。
			MessageView.showInfo("app", "no_admin_login.message");
			return;
		}

		if( AppContext.loginState.loginUser != null ){//管理者としてログインしていない場合
			MessageView.showInfo("app", "cannot_manage_project.message");
			return;
		}
		if( AppContext.recentHistory.getCurrentProject() != null ){//現在、プロジェクトをロードしている場合
			// Closing through ClosePrjSeqCommand means no project stays loaded while the admin
			// dialog is in use.
			if( MessageView.countInfo("app", "confirm_manage_project_close.message") != 0 ){//「はい」以外が選ばれた場合
				return;
			}else{
				executeCommand(new ClosePrjSeqCommand(), 1);
			}
		}
		// The cast assumes the project pane's wrapper is a FrameWrapper whose component is a
		// Frame; that frame owns and centres every dialog the loop opens.
		Frame pFrame = (Frame)((FrameWrapper) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();

		WindowUtils.setActiveHolder(AppContext.sessionManager.getProjectPane().getWrapper());

        // did keeps the loop running; currentPanel is null on the first pass, and later passes
        // reopen the dialog on the category chosen last time.
        boolean did = true;
        String currentPanel = null;

        while( did ){
	        // All three lists are reloaded on every pass, so a removal or a newly added project
	        // shows in the next dialog; a failed load has already shown its own message, so the
	        // command just stops.
	        if( !loadProjectNames() ){
	            return;
	        }

	        if( !loadGroups() ){
	            return;
	        }

	        if( !loadUsers() ){
	            return;
	        }

			// A new dialog is built on every pass from the freshly loaded arrays.
			WsManagementDialog wsMgtDlg = new WsManagementDialog(pFrame, projectNames, groups, users, currentPanel);
			wsMgtDlg.setSize(600,300);
			wsMgtDlg.setLocationRelativeTo(pFrame);
			wsMgtDlg.setVisible(true);

			// getResult is read right after setVisible returns. A result code other than 1, 3, 9,
			// 6 or 11 leaves did true, so the lists are reloaded and the dialog is shown again.
			if( wsMgtDlg.getResult() == 1 ){//「キャンセル」が選択された場合
				did = false;
			}else if( wsMgtDlg.getResult() == 3 ){//「開く」が選択された場合
				// The loop continues only if the project was opened and added without error.
				did = this.openProject(wsMgtDlg);
			}else if( wsMgtDlg.getResult() == 9 ){//「ユーザの削除」が選択された場合
				// Removals report their own outcome and never end the loop.
				this.removeUser(wsMgtDlg.getSelectedUser());
			}else if( wsMgtDlg.getResult() == 6 ){//「グループの削除」が選択された場合
				this.removeGroup(wsMgtDlg.getSelectedGroup());
			}else if( wsMgtDlg.getResult() == 11 ){//「バックアップ」が選択された場合
				this.backupDatabase();
			}
			// Read after the action so the next dialog opens on the same category.
			currentPanel = wsMgtDlg.getSelectedCategory();
        }
    }

    /**
     * Returns true once the server's project list is stored; on failure it shows one message and
     * returns false. For a fault reason such as "X OUT_OF_MEMORY" the text after the first space,
     * "OUT_OF_MEMORY", selects the warning; a reason with no space gets the generic reboot
     * warning.
     */
    private boolean loadProjectNames() {
		try{
            projectNames = AppContext.loginState.adminUser.getProjectsList2();
        }catch(NeedReBootException excp){
        	String faultReason = excp.getFaultReason();
    		if( faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			if( subString.equals("OUT_OF_MEMORY") ){
    				MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
    			}else if( subString.equals("NO_LICENCE") ){
    				MessageView.showWarning("app", "no_server_license.message");
    			}else{
    				MessageView.showWarning("app", "need_reboot.message");
    			}
    		}else{
    			MessageView.showWarning("app", "need_reboot.message");
    		}
    		return false;
        }catch(DBException excp){
        	MessageView.showInfo("app", "db_error.message");
        	return false;
        }catch(RemoteException excp){
        	String faultReason = excp.getMessage();
    		if( faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			// NO_SESSION means the server no longer knows the session, so the project name,
    			// the window title fields and the admin login are cleared; the next execute() then
    			// stops at its first check.
    			if( subString.equals("NO_SESSION") ){
    				MessageView.showInfo("app", "cannot_connect.message");
    				AppContext.loginState.adminUser.setProjectName(null);
    				AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
    				AppContext.loginState.setLoginAdminUser((DiagramView)null);
    			}else{
    				MessageView.showInfo("app", "fail_to_connect.message");
    			}
    		}else{
    			MessageView.showInfo("app", "fail_to_connect.message");
    		}
    		return false;
        }catch(Throwable e){
    		MessageView.reportException(e);
        	return false;
        }
		return true;
	}

    /**
     * Fetches users and reorders them by name. The names are copied and sorted, then for each
     * sorted name the first user with that name is taken: server order "bob","amy" becomes amy,
     * bob. With two users both named "a", both sorted slots match the first one, so it appears
     * twice and the second is left out. The nested search costs about n squared name comparisons.
     */
    private boolean loadUsers() {
    	try{
    		users = AppContext.loginState.adminUser.getUsers();
        }catch(NeedReBootException excp){
        	String faultReason = excp.getFaultReason();
    		if( faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			if( subString.equals("OUT_OF_MEMORY") ){
    				MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
    			}else if( subString.equals("NO_LICENCE") ){
    				MessageView.showWarning("app", "no_server_license.message");
    			}else{
    				MessageView.showWarning("app", "need_reboot.message");
    			}
    		}else{
    			MessageView.showWarning("app", "need_reboot.message");
    		}
    		return false;
        }catch(RemoteException excp){
        	String faultReason = excp.getMessage();
    		if( faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			if( subString.equals("NO_SESSION") ){
    				MessageView.showInfo("app", "cannot_connect.message");
    				AppContext.loginState.adminUser.setProjectName(null);
    				AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
    				AppContext.loginState.setLoginAdminUser((DiagramView)null);
    			}else{
    				MessageView.showInfo("app", "fail_to_connect.message");
    			}
    		}else{
    			MessageView.showInfo("app", "fail_to_connect.message");
    		}
    		return false;
        }
		// Stays null when the server returned null, so the users field becomes null too.
		User[] wkUsers = null;

		if( users != null ){
			String[] userNames = new String[users.length];
			for( int i=0; i<users.length; ++i ){
				userNames[i] = users[i].getName();
			}
			// Arrays.sort uses the natural String order, so case matters: "Zed" sorts before
			// "amy".
			Arrays.sort(userNames);
			wkUsers = new User[users.length];
			int j = 0;
			for( int i=0; i<userNames.length; ++i ){
				for( int k=0; k<users.length; ++k ){
					if( userNames[i].equals( users[k].getName() ) ){
						wkUsers[j] = users[k];
						j++;
						break;
					}
				}
			}
		}
		users = wkUsers;
        return true;
	}

	/**
	 * Works the same way as loadUsers but for groups, with the same failure messages and the same
	 * handling of duplicate names.
	 */
	private boolean loadGroups() {
		try{
			groups = AppContext.loginState.adminUser.getGroups();
		}catch(NeedReBootException excp){
        	String faultReason = excp.getFaultReason();
    		if( faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			if( subString.equals("OUT_OF_MEMORY") ){
    				MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
    			}else if( subString.equals("NO_LICENCE") ){
    				MessageView.showWarning("app", "no_server_license.message");
    			}else{
    				MessageView.showWarning("app", "need_reboot.message");
    			}
    		}else{
    			MessageView.showWarning("app", "need_reboot.message");
    		}
    		return false;
        }catch(RemoteException excp){
        	String faultReason = excp.getMessage();
    		if( faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			if( subString.equals("NO_SESSION") ){
    				MessageView.showInfo("app", "cannot_connect.message");
    				AppContext.loginState.adminUser.setProjectName(null);
    				AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
    				AppContext.loginState.setLoginAdminUser((DiagramView)null);
    			}else{
    				MessageView.showInfo("app", "fail_to_connect.message");
    			}
    		}else{
    			MessageView.showInfo("app", "fail_to_connect.message");
    		}
    		return false;
        }

		// Stays null when the server returned null, so the groups field becomes null too.
		Group[] wkGroups = null;

		if( groups != null ){
			String[] groupNames = new String[groups.length];
			for( int i=0; i<groups.length; ++i ){
				groupNames[i] = groups[i].getName();
			}
			Arrays.sort(groupNames);
			wkGroups = new Group[groups.length];
			int j = 0;
			for( int i=0; i<groupNames.length; ++i ){
				for( int k=0; k<groups.length; ++k ){
					if( groupNames[i].equals( groups[k].getName() ) ){
						wkGroups[j] = groups[k];
						j++;
						break;
					}
				}
			}
		}
		groups = wkGroups;

        return true;
	}

	/**
	 * Opens the file chosen in the project sub-dialog, registers it on the server as a new
	 * project, then closes it again. Returns true only when both steps succeed, which keeps the
	 * admin loop running; any failure shows a message and returns false, ending the loop.
	 */
	private boolean openProject(WsManagementDialog wsMgtDlg){

		boolean did = true;

		String projectName;
        String description;
        String projectFilePath;
        Throwable throwable = null;

		// Without a project sub-dialog there is nothing to open, and returning false ends the
		// admin loop.
		if( wsMgtDlg.projectDialog == null ){
			return false;
		}
		// Name, comment and file path are read before any command runs, because the commands that
		// follow replace the loaded project.
		projectName = wsMgtDlg.projectDialog.getProjectName();
		description = wsMgtDlg.projectDialog.getComment();
		projectFilePath = wsMgtDlg.projectDialog.getFileName();

		Log.logError("[client]OpenPrjCommand()");
		// The processing flag is set around the synchronous open. An exception thrown from
		// executeCommand would leave the flag set.
		AppContext.setProcessing(true);
		OpenPrjWSCommand openPrjCmd = new OpenPrjWSCommand();
		openPrjCmd.setFile(projectFilePath);
		// The open runs synchronously so that getErrorKey is ready when executeCommand returns. Error
		// dialogs are turned off so that this method picks the message itself.
		openPrjCmd.setSynchronous(true);
		openPrjCmd.setShowErrorDialog(false);
		openPrjCmd.setVerifyModel(false);
		executeCommand(openPrjCmd, 1);
		Log.logWarning("[client]OpenPrjCommand()");
		AppContext.setProcessing(false);

		// An empty key means the open succeeded; the OutOfMemoryError class name gets its own
		// message, and any other non-empty key gets the generic open-failure message.
		String errorKey = openPrjCmd.getErrorKey();

		if( errorKey.equals("java.lang.OutOfMemoryError") ){
			MessageView.showInfo("app", "out_of_memory_error.message");
			return false;
	    }else if( !errorKey.equals("") ){
			MessageView.showInfo("app", "tell_open_fail.message");
			return false;
	    }

		// Uses the project now loaded from the file, under the name and description typed in the
		// sub-dialog; its failure is collected with getThrowable rather than thrown.
		AddNewProjectWSCommand addProjectCmd = new AddNewProjectWSCommand();
		addProjectCmd.setProjectName(projectName);
		addProjectCmd.setDescription(description);
		executeCommand(addProjectCmd, 1);
		throwable = addProjectCmd.getThrowable();

	    Log.logError("[client]ClosePrjSeqCommand()");
		// The close runs whether or not the add succeeded, and before any message is shown, so no
		// project stays loaded in the admin session.
		executeCommand(new ClosePrjSeqCommand(), 1);
	    Log.logWarning("[client]ClosePrjSeqCommand()");

	    // The checks run in order and the first match wins.
	    if( throwable instanceof SocketException ){
			MessageView.showInfo("app", "socket_error.message");
			did = false;
	    }else if( throwable instanceof DuplicateProjectException ){
			MessageView.showInfo("app", "cannot_add_project_same_project.message");
			did = false;
	    }else if( throwable instanceof NeedReBootException ){
	    	String faultReason = ((NeedReBootException)throwable).getFaultReason();
	    	if( faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			if( subString.equals("OUT_OF_MEMORY") ){
    				MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
    			}else if( subString.equals("NO_LICENCE") ){
    				MessageView.showWarning("app", "no_server_license.message");
    			}else{
    				MessageView.showWarning("app", "need_reboot.message");
    			}
    		}else{
    			MessageView.showWarning("app", "need_reboot.message");
    		}
    		did = false;
	    }else if( throwable instanceof DBException ){
        	// DBException reasons are read the same way: for "X PRE_READ" the word "PRE_READ"
        	// selects the pre-read message, and an unknown word or a reason with no space falls
        	// back to db_error.
        	String faultReason = ((DBException)throwable).getFaultReason();
    		if( faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			if( subString.equals("OUT_OF_MEMORY") ){
    				MessageView.showInfo("app", "server_out_of_memory_error.message");
    			}else if ( subString.equals("PRE_READ") ){
    				MessageView.showInfo("app", "server_preread_error.message");
    			}else if( subString.equals("INVALID_XML_CHARACTER") ){
    				MessageView.showInfo("app", "server_invalid_xml_charater.message");
    			}else{
    				MessageView.showInfo("app", "db_error.message");
    			}
    	    }else{
    	    	MessageView.showInfo("app", "db_error.message");
    	    }
    	    did = false;
	    }else if ( throwable instanceof RemoteException ){
	    	String faultReason = throwable.getMessage();
	    	// Only this remote branch guards against a null message; a null message gives the
	    	// generic connection failure.
	    	if( faultReason != null && faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			if( subString.equals("NO_SESSION") ){
    				MessageView.showInfo("app", "cannot_connect.message");
    				AppContext.loginState.adminUser.setProjectName(null);
    				AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
    				AppContext.loginState.setLoginAdminUser((DiagramView)null);
    			}else{
    				MessageView.showInfo("app", "fail_to_connect.message");
    			}
    		}else{
    			MessageView.showInfo("app", "fail_to_connect.message");
    		}
    		did = false;
	    }else if( throwable instanceof Throwable ) {
	    	MessageView.reportException(throwable);
	    	did = false;
	    }else{
			MessageView.showQuestion("app", "add_project.message");
	    }
		return did;
	}

	/**
	 * Removes the user through RemoveUserWSCommand and shows one message for the outcome. A
	 * throwable of a type not listed here matches no branch, so nothing is shown, and the admin
	 * loop goes on either way.
	 */
	private void removeUser(User user){
    	RemoveUserWSCommand rmvUserCmd = new RemoveUserWSCommand(user);
    	executeCommand(rmvUserCmd, 1);
    	Throwable throwable = rmvUserCmd.getError();
    	// The account is already gone on the server.
    	if( throwable instanceof NoAccountException ){
    		MessageView.showInfo("app", "cannot_delete_user_for_deleted.message");
    	}else if( throwable instanceof NeedReBootException ){
        	String faultReason = ((NeedReBootException)throwable).getFaultReason();
	    	if( faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			if( subString.equals("OUT_OF_MEMORY") ){
    				MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
    			}else if( subString.equals("NO_LICENCE") ){
    				MessageView.showWarning("app", "no_server_license.message");
    			}else{
    				MessageView.showWarning("app", "need_reboot.message");
    			}
    		}else{
    			MessageView.showWarning("app", "need_reboot.message");
    		}
    	}else if( throwable instanceof DBException ){
    		MessageView.showInfo("app", "db_error.message");
    	}else if( throwable instanceof RemoteException ){
    		String faultReason = throwable.getMessage();
    		if( faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			if( subString.equals("NO_SESSION") ){
    				MessageView.showInfo("app", "cannot_connect.message");
    				AppContext.loginState.adminUser.setProjectName(null);
    				AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
    				AppContext.loginState.setLoginAdminUser((DiagramView)null);
    			}else{
    				MessageView.showInfo("app", "fail_to_connect.message");
    			}
    		}else{
    			MessageView.showInfo("app", "fail_to_connect.message");
    		}
    	}else if( throwable == null ){
			MessageView.showQuestion("app", "delete_user.message");
    	}
    }

    /**
     * Same outcome handling as removeUser, for groups, with NoGroupException meaning the group is
     * already gone.
     */
    private void removeGroup(Group group){
    	RemoveGroupWSCommand rmvGroupCmd = new RemoveGroupWSCommand(group);
		executeCommand(rmvGroupCmd, 1);
    	Throwable throwable = rmvGroupCmd.getError();
    	if( throwable instanceof NoGroupException ){
    		MessageView.showInfo("app", "can'tDeleteGroupForDeleted");
    	}else if( throwable instanceof NeedReBootException ){
        	String faultReason = ((NeedReBootException)throwable).getFaultReason();
	    	if( faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			if( subString.equals("OUT_OF_MEMORY") ){
    				MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
    			}else if( subString.equals("NO_LICENCE") ){
    				MessageView.showWarning("app", "no_server_license.message");
    			}else{
    				MessageView.showWarning("app", "need_reboot.message");
    			}
    		}else{
    			MessageView.showWarning("app", "need_reboot.message");
    		}
    	}else if( throwable instanceof DBException ){
    		MessageView.showInfo("app", "db_error.message");
    	}else if( throwable instanceof RemoteException ){
    		String faultReason = throwable.getMessage();
    		if( faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			if( subString.equals("NO_SESSION") ){
    				MessageView.showInfo("app", "cannot_connect.message");
    				AppContext.loginState.adminUser.setProjectName(null);
    				AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
    				AppContext.loginState.setLoginAdminUser((DiagramView)null);
    			}else{
    				MessageView.showInfo("app", "fail_to_connect.message");
    			}
    		}else{
    			MessageView.showInfo("app", "fail_to_connect.message");
    		}
    	}else if( throwable == null ){
    		MessageView.showQuestion("app", "delete_group.message");
    	}
    }

	/**
	 * Calls backup on the admin user directly instead of through a command, so the success message
	 * is shown only when backup returns without throwing.
	 */
	private void backupDatabase(){
		try{
	        AppContext.loginState.adminUser.backup();
	        MessageView.showQuestion("app", "backup_success.message");
	    }catch(DBException dbExcep){
	        MessageView.showInfo("app", "backup_fail.message");
		}catch(NeedReBootException reBootExcep){
			MessageView.showInfo("app", "backup_fail_need_reboot.message");
		}catch(RemoteException rException){
    		String faultReason = rException.getMessage();
    		if( faultReason.indexOf(" ") != -1 ){
    			String subString = faultReason.substring(faultReason.indexOf(" ")+1,faultReason.length());
    			if( subString.equals("NO_SESSION") ){
    				MessageView.showInfo("app", "cannot_connect.message");
    				AppContext.loginState.adminUser.setProjectName(null);
    				AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
    				AppContext.loginState.setLoginAdminUser((DiagramView)null);
    			}else{
    				MessageView.showInfo("app", "fail_to_connect.message");
    			}
    		}else{
    			MessageView.showInfo("app", "fail_to_connect.message");
    		}
	    }catch(Throwable e){
	    	MessageView.reportException(e);
	    }
	}
}
