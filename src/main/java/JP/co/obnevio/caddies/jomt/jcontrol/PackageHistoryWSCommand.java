/*
 * Shows the project-history dialog for the logged-in user's server project. The package selected
 * in the active tree view is captured first and passed to the dialog. Without a login, the user is
 * sent to the login screen. Otherwise the history count is fetched and up to the latest 50 entries
 * are requested. Both fetch helpers hide the progress dialog, report server errors as messages,
 * and return -1 or null. The progress dialog inherited from ServerLongCommand is hidden before any
 * message or modal dialog and is disposed in finally on every path.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.history.NoHistoryException;
import JP.co.obnevio.caddies.jomt.enterprise.history.ProjectHistoryInfo;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.rmi.RemoteException;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import unnamed.AppContext;
import unnamed.DiagramViewPanel;
import unnamed.HistoryActionListener;
import unnamed.JTreeViewAdapter;
import unnamed.MessageView;
import unnamed.PresentationRef;
import unnamed.FrameWrapper;
import unnamed.ServerSession;
import unnamed.ViewPanelBase;

/**
 * Command class to edit history of the project.
 * 
 *
 */
public class PackageHistoryWSCommand extends ServerLongCommand {
	
	/** ツリーで選択していたパッケージ */
	private UPackage selectedPackage;
	
	/**
	 * <p>Constructor
	 *
	 */
	public PackageHistoryWSCommand() {
		selectedPackage = null;
	}
	
	/**
	 * 
	 * see unnamed.BaseCommand#execute()
	 * 
	 */
	public void execute() {
		
		try {
			
			// The package is captured before the login check, so a missing login does not stop the
			// tree from being read.
			updateSelectedPackage();
			
			if (AppContext.loginState.loginUser == null) {
				
						super.setDialogVisible(false);
						
						AppContext.sessionManager.showLogin();
						
						MessageView.showInfo("app", "no_login.message");
						
						return;
			} 
			
			String projectId = AppContext.loginState.
			                     loginUser.getProjectId();
				
				int end = 0;
				
				int start = 0;
				
				int historyCount = fetchHistoryCount(projectId);
				
				// -1 means the count fetch failed and already showed a message; 0 means there is
				// nothing to show.
				if (historyCount == 0 || historyCount == -1) {
					
					return;
					
				}

				// Over 49 entries, the last 50 indices are requested; for example, 120 gives start
				// 70 and end 119. From 2 to 49, the range is 0 to count-1. A count of 1 leaves
				// start and end at 0.
				if (historyCount > 49) {
					
                    start = historyCount - 50;
					
					end = historyCount - 1;
					
				} else if (historyCount > 1) {
					
					start = 0;
					
					end = historyCount - 1;
					
				} 				
				
				ProjectHistoryInfo[] infos = fetchHistoryInfos(projectId, "-",
												"-", start, end);
				
				// Null means the helper already reported the failure.
				if (infos == null) {
					
					return;
				
                }
				
				JFrame frame = (JFrame) ((FrameWrapper) AppContext.sessionManager.
						getProjectPane().getWrapper()).getComponent();
				HistoryActionListener dialog =
					new HistoryActionListener(frame, infos, selectedPackage);
				dialog.setLocationRelativeTo(frame);
				
				// The progress dialog is hidden so it does not cover the modal history dialog.
				super.setDialogVisible(false);

				dialog.setVisible(true);
				
				
				// If the history dialog was not confirmed, the progress dialog is shown again, and
				// the finally block then disposes it.
				if (dialog.isConfirmed()) {
					return;
				}
				
				super.setDialogVisible(true);
			
		} catch (Throwable e) {
			
			super.setDialogVisible(false);
			
			MessageView.reportException(e);
			
		} finally {
			
			// This runs after every early return as well, so the progress dialog never outlives
			// the command.
			super.disposeDialog();
			
		}
		
	}
	
	/**
	 * 履歴のパッケージを選択します
	 * 
	 *
	 */
	private void updateSelectedPackage() {
		
		Project currentProject = AppContext.recentHistory.getCurrentProject();
		
		// Without a project or document, selectedPackage stays as it was (null from the
		// constructor).
		if (currentProject == null) {
			return;
		}
		
		if (currentProject.doc == null) {
			return;
		}

		
		JTree histTree = getHistoryTree();
		
		if (histTree != null) {
			
				TreePath[] selPaths = histTree.getSelectionPaths();
				
				if (selPaths != null) {
					
					// The last selected path wins: a package, or for any other element the
					// package that owns it.
					for (int i = 0; i < selPaths.length; i++) {
						
						Object selComp = selPaths[i].getLastPathComponent();
						
			    		// A path ending in any other node type stops the scan, keeping what
			    		// earlier paths set.
			    		if (! (selComp instanceof DefaultMutableTreeNode)) {
			    			
			    			return;
			    		}
			    		
			    		DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) selComp;
			    		
			    		Object userObj = selNode.getUserObject();
			    		
			    		 
						if ( userObj instanceof PresentationRef ) {
							
							UElement modelElement = ((PresentationRef) userObj).getElement();
							
							if (modelElement instanceof UPackage) {
								
								selectedPackage = (UPackage) modelElement;
								
							} else if (modelElement instanceof UModelElement) {
								
								// An element that is neither a package nor a UModelElement leaves
								// the previous choice in place.
								selectedPackage = SimpleModelElement.getParentPackage((UModelElement) modelElement);
							}
					    }					  	    	
					}
				}
			}
	}
	
	/**
	 * If the HistoryTree is not on the Screen , return null.
	 * 
	 * @return Tree object of the history
	 */
	private JTree getHistoryTree() {
		
		
		DiagramViewPanel viewPanel = AppContext.sessionManager.getDiagramWindow();
		
		
		// The instanceof test also rejects a null active view, so vpb is never null below.
		if (! (viewPanel.getActiveView() instanceof ViewPanelBase)) {
			return null;
		}
		
		ViewPanelBase vpb = (ViewPanelBase) viewPanel.getActiveView();
		
		if (vpb != null) {
			
			Object txAdp = vpb.getViewModel();
			
			// The view model must be a JTreeViewAdapter whose component is a JTree. Otherwise the
			// cast throws, and execute's Throwable handler reports it.
			JTreeViewAdapter jTxAdp = (JTreeViewAdapter) txAdp;
			
			JTree jTree = (JTree) jTxAdp.getComponent();
			
			return jTree;
		}
		
		return null;
	}
	
	
	
	
	/**
	 * 
	 * <p>履歴の件数を取得する。
	 * 
	 * @return 履歴の件数。取得できなかった場合は -1
	 * 
	 */
	private int fetchHistoryCount(String projectId) {
		
		// -1 is the value returned from every failure branch. execute treats it like an empty
		// history.
		int historyCount = -1;

		try {
			
			historyCount = AppContext.loginState.loginUser.
			getProjectHistoryCount(projectId);
				
			return historyCount;
				
		} catch (NoHistoryException e) {
			
			super.setDialogVisible(false);
			
			MessageView.showInfo("app", "no_project_history.message");
			
			return historyCount;

		} catch (NoProjectException e) {
			
			super.setDialogVisible(false);
			
			MessageView.showInfo("app", "no_project_history.message");
			
			return historyCount;

		} catch (DBException e) {
			
			super.setDialogVisible(false);
			
			// Only the text after the first space is compared with the known codes; for example,
			// "E1 OUT_OF_MEMORY" becomes "OUT_OF_MEMORY". A reason without a space gets the
			// generic database message.
			String msg = e.getFaultReason();
			
			if (msg.indexOf(" ") != -1) {
				
				msg = msg.substring(msg.indexOf(" ") + 1, msg.length());
				
				if (msg.equals("OUT_OF_MEMORY")) {
					
					MessageView.showInfo("app", "server_out_of_memory_error.message");
					
					return historyCount;
					
				} else {
					
					MessageView.showInfo("app", "db_error.message");
					
					return historyCount;
				}
				
			} else {
				
				MessageView.showInfo("app", "db_error.message");
				
				return historyCount;
			}
			
		} catch (NeedReBootException e) {
			
			super.setDialogVisible(false);
			
			String msg = e.getFaultReason();
			
			if (msg.indexOf(" ") != -1) {
				
				msg = msg.substring(msg.indexOf(" ") + 1, msg.length());
				
				// NeedReBootException separates out-of-memory and missing-license reasons. Any
				// other reason falls back to the reboot warning.
				if (msg.equals("OUT_OF_MEMORY")) {
					
					MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
				} else if (msg.equals("NO_LICENCE")) {
					
					MessageView.showWarning("app", "no_server_license.message");
				} else {
					
					MessageView.showWarning("app", "need_reboot.message");
				}
				
			} else {
				
				MessageView.showWarning("app", "need_reboot.message");
			}
			
			return historyCount;
			
		} catch (RemoteException e) {
			
			super.setDialogVisible(false);
			
			String msg = e.getMessage();
			
			if (msg.indexOf(" ") != -1) {
				
				msg = msg.substring(msg.indexOf(" ") + 1, msg.length());
				
				// A lost session clears the project and user ids, resets the window parameters,
				// and then drops the login user. The fields are cleared while loginUser is still
				// set, and the logged-in flag is turned off last.
				if (msg.equals("NO_SESSION")) {
					
					MessageView.showInfo("app", "cannot_connect.message");
					
					AppContext.loginState.loginUser.setProjectId(null);
					
					AppContext.loginState.loginUser.setUserId(null);
				
					AppContext.sessionManager.getProjectPane().
						setWindowParameters(false, "", "", "", false);
				
			        AppContext.loginState.setLoginUser((ServerSession) null);
			        
			        AppContext.loginState.loggedIn = false;
				} else {
					
					MessageView.showInfo("app", "fail_to_connect.message");
				}
				
			} else {
				
				MessageView.showInfo("app", "fail_to_connect.message");
			}
			
			return historyCount;
			
			
			
		}

	}
	
	
	/**
	 * 履歴を取得します。
	 * 
	 * @return 履歴
	 */
	private ProjectHistoryInfo[] fetchHistoryInfos(String projectId, String userId,
			String pattern, int start, int end) {

		// Server errors are handled as in fetchHistoryCount, except that every failure returns
		// null, which makes execute stop.
		ProjectHistoryInfo[] historyInfos = null;

		try {
			
			// The "-" arguments for user and pattern are passed unchanged from execute, as are the
			// start and end indices it computed.
			historyInfos = AppContext.loginState.loginUser.getProjectHistoryInfos2(projectId,
					userId, pattern, start, end);
			
			
		} catch (NoHistoryException e) {
			
			super.setDialogVisible(false);
			
			MessageView.showInfo("app", "no_project_history.message");
			
			return null;

		} catch (NoProjectException e) {
			
			super.setDialogVisible(false);
			
			MessageView.showInfo("app", "no_project_history.message");
			
			return null;

		} catch (DBException e) {
			
			super.setDialogVisible(false);
			
			String msg = e.getFaultReason();
			
			if (msg.indexOf(" ") != -1) {
				
				msg = msg.substring(msg.indexOf(" ") + 1, msg.length());
				
				if (msg.equals("OUT_OF_MEMORY")) {
					
					MessageView.showInfo("app", "server_out_of_memory_error.message");
					
					return null;
					
				} else {
					
					MessageView.showInfo("app", "db_error.message");
					
					return null;
				}
				
			} else {
				
				MessageView.showInfo("app", "db_error.message");
				
				return null;
			}
			
		} catch (NeedReBootException e) {
			
			super.setDialogVisible(false);
			
			String msg = e.getFaultReason();
			
			if (msg.indexOf(" ") != -1) {
				
				msg = msg.substring(msg.indexOf(" ") + 1, msg.length());
				
				if (msg.equals("OUT_OF_MEMORY")) {
					
					MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
				} else if (msg.equals("NO_LICENCE")) {
					
					MessageView.showWarning("app", "no_server_license.message");
				} else {
					
					MessageView.showWarning("app", "need_reboot.message");
				}
				
			} else {
				
				MessageView.showWarning("app", "need_reboot.message");
			}
			
			return null;
			
		} catch (RemoteException e) {
			
			super.setDialogVisible(false);
			
			String msg = e.getMessage();
			
			if (msg.indexOf(" ") != -1) {
				
				msg = msg.substring(msg.indexOf(" ") + 1, msg.length());
				
				if (msg.equals("NO_SESSION")) {
					
					MessageView.showInfo("app", "cannot_connect.message");
					
					AppContext.loginState.loginUser.setProjectId(null);
					
					AppContext.loginState.loginUser.setUserId(null);
				
					AppContext.sessionManager.getProjectPane().
						setWindowParameters(false, "", "", "", false);
				
			        AppContext.loginState.setLoginUser((ServerSession) null);
			        
			        AppContext.loginState.loggedIn = false;
				} else {
					
					MessageView.showInfo("app", "fail_to_connect.message");
				}
				
			} else {
				
				MessageView.showInfo("app", "fail_to_connect.message");
			}
			
			return null;
			
			
			
		}

		return historyInfos;
	}
	
	
	
	
}
