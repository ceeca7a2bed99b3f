package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.jomt.jcontrol.RemoveProjectCommand;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class ProjectListDialog extends JDialog implements ActionListener {

	/**
	 * Outcome code: 1 after a deletion, 3 after a project is added, 2 for every other way of
	 * closing. Because it starts at 2, closing the window by any other means reads as 2.
	 */
	private int result = 2;

	private boolean readOnly = false;

	private String host = null;

	private String port = null;

	private String userName = null;

	private String selectedName = null;

    public String getSelectedName() {
        return selectedName;
    }

    public AddProjectDialog newProjectDialog = null;


	public ProjectListDialog(java.awt.Frame parent, Object[] projects,
			String host, String port, String userName, boolean readOnly) {
		super(parent, true);
		this.parent = parent;
		this.readOnly = readOnly;
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.projects = projects;

		JPanel listPanel = buildListPanel();
		JPanel buttonPanel = buildButtonPanel();

		Container cp = getContentPane();

		setSize(200, 200);
		setTitle(ResourceManager.getProjectViewMessages().getString("ui.ws_project_management_dialog.title")); //$NON-NLS-1$
		cp.setLayout(new BorderLayout());

		// SOUTH is free because buildListPanel uses only CENTER and EAST of the returned panel.
		listPanel.add(buttonPanel, BorderLayout.SOUTH);
		cp.add(listPanel, BorderLayout.CENTER);
		pack();

		// ダイアログを親Windowの中央に表示させる。
		setLocationRelativeTo(parent);
	}

	private JPanel buildListPanel() {
		JPanel listPanel = new JPanel(new BorderLayout());

		String tmpLabel = null;
		// Without a host the label omits the connection details.
		if (host != null) {
			tmpLabel = getLabel("ws.admin.project") + " [ " + getLabel("ws.login.host_name")
				+ " = " + host + ":" + port + " " + getLabel("ws.login.user_name") + " = " + userName
				+ " ] ";
		} else {
			tmpLabel = getLabel("ws.admin.project");
		}
		JLabel label = new JLabel(tmpLabel);

		// Only ProjectInfo entries with a non-null name and plain String entries are listed;
		// anything else is skipped. A null array gives an empty list.
		List pj = new ArrayList();
		if (projects != null) {
			for (int i = 0; i < projects.length; i++) {
				if (projects[i] instanceof ProjectInfo && ((ProjectInfo) projects[i]).getName() != null) {
					pj.add(((ProjectInfo) projects[i]).getName());
				} else if (projects[i] instanceof String) {
					pj.add(projects[i]);
				}
			}
		}

		projectList = new JList(pj.toArray());
		projectList.setCellRenderer(new ProjectCellRenderer());
		projectList.addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent e) {

				// Single clicks are ignored. A double click picks and closes only in read-only
				// mode.
				if (e.getClickCount() < 2) {
					return;
				}

				if ((ProjectListDialog.isReadOnly(ProjectListDialog.this))) {
					ProjectListDialog.setResult(ProjectListDialog.this, 2);
					captureSelection();
					dispose();
				}

			}

            public void mouseEntered(MouseEvent e) {
			}
            public void mouseExited(MouseEvent e) {
			}
            public void mousePressed(MouseEvent e) {
			}
            public void mouseReleased(MouseEvent e) {
			}

		});
		projectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// The first row is preselected so Enter or OK returns a name without a click. An empty
		// list has no selection, and captureSelection then yields null.
		if ((pj != null) && (!pj.isEmpty())) {
			projectList.setSelectedIndex(0);
		}

        projectList.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Enter and Escape both report 2. Only Enter captures the selection, so the caller
                // tells them apart by selectedName.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    ProjectListDialog.setResult(ProjectListDialog.this, 2);
                    captureSelection();
                    dispose();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    ProjectListDialog.setResult(ProjectListDialog.this, 2);
                    dispose();
                }
        }});

		JScrollPane jsp = new JScrollPane(projectList);

		listPanel.add(label, BorderLayout.NORTH);
		listPanel.add(jsp, BorderLayout.CENTER);

		// Four rows, with columns as needed. The buttons are always built but added only when the
		// dialog is not read-only.
		JPanel buttonPanel = new JPanel(new GridLayout(4, 0));
		JButton button = new JButton(getLabel("ws.admin.add"));
		button.setActionCommand("NEW"); //$NON-NLS-1$
		button.addActionListener(this);
		JButton editButton = new JButton(getLabel("ws.admin.permission"));
		editButton.setActionCommand("EDIT"); //$NON-NLS-1$
		editButton.addActionListener(this);
		JButton lockButton = new JButton(getLabel("ws.admin.lock"));
		lockButton.setActionCommand("LOCK"); //$NON-NLS-1$
		lockButton.addActionListener(this);
		JButton removeButton = new JButton(getLabel("ws.admin.delete"));
		removeButton.setActionCommand("DELETE"); //$NON-NLS-1$
		removeButton.addActionListener(this);

		// 読み取り専用でない場合だけ　追加、編集、ロック、削除　ボタンを表示する
		if (readOnly == false) {
			buttonPanel.add(button);
			buttonPanel.add(editButton);
			buttonPanel.add(lockButton);
			buttonPanel.add(removeButton);
		}

		JPanel jp = new JPanel(new BorderLayout());
		jp.add(listPanel, BorderLayout.CENTER);
		jp.add(buttonPanel, BorderLayout.EAST);

		return jp;
	}

	/** キーに対応するラベル文字列を取得する */
	private String getLabel(String key) {
        return AppContext.viewPreferences.getDefaultValue(key + ".label"); //$NON-NLS-1$
	}

	private JPanel buildButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		if (readOnly == false) {
			JButton close = new JButton(ResourceManager.getProjectViewMessages().getString(
					"projectview.button.close_property.label")); //$NON-NLS-1$
			close.setActionCommand("CLOSE"); //$NON-NLS-1$
			close.addActionListener(this);

			panel.add(close);

		} else {
			JButton ok = new JButton(ResourceManager.getProjectViewMessages().getString(
					"projectview.button.ok.label")); //$NON-NLS-1$
			ok.setActionCommand("OK"); //$NON-NLS-1$
			ok.addActionListener(this);

			JButton cancel = new JButton(ResourceManager.getProjectViewMessages().getString(
					"projectview.button.cancel.label")); //$NON-NLS-1$
			cancel.setActionCommand("CANCEL"); //$NON-NLS-1$
			cancel.addActionListener(this);

			// On macOS Cancel is placed before OK.
			if (ResourceManager.isMacOs()) {
				panel.add(cancel);
				panel.add(ok);
			} else {
				panel.add(ok);
				panel.add(cancel);
			}
		}

        JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(new JSeparator(), BorderLayout.NORTH);
		panel2.add(panel, BorderLayout.SOUTH);

		return panel2;
	}

	/**
	 * With no selection, or if the value is not a String, selectedName becomes null.
	 */
	public void captureSelection() {
		try {
			selectedName = (String) projectList.getSelectedValue();
		} catch (Exception ex) {
			selectedName = null;
		}
	}

	private Object[] projects = null;

	private JList projectList = null;

	private Frame parent = null;

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		ListModel model = projectList.getModel();
		if (cmd.equals("NEW")) { //$NON-NLS-1$
			ProjectInfo p = new ProjectInfo();
			if (!showNewProjectDialog(p)) {
				return;
			}

			result = 3;
			dispose();
		} else if (cmd.equals("EDIT")) { //$NON-NLS-1$
			// An empty list or no selection is ignored silently. loadProject shows its own message
			// and returns null on every failure.
			if (model.getSize() == 0) {
				return;
			}
			String projectName = (String) projectList.getSelectedValue();
			if (projectName == null) {
				return;
			}
			ProjectInfo p = this.loadProject(projectName);
			if (p == null) {
				return;
			}
			if (!showEditPermissionDialog(p)) {
				return;
			}

			// Editing permissions leaves the dialog open with its result unchanged.
			MessageView.showQuestion("app", "set_permission.message");

		} else if (cmd.equals("DELETE")) { //$NON-NLS-1$
			if (model.getSize() == 0) {
				return;
			}
			String projectName = (String) projectList.getSelectedValue();
			if (projectName == null) {
				return;
			}

			ProjectInfo p = this.loadProject(projectName);
			if (p == null) {
				return;
			}
			if (!confirmAndRemoveProject(p)) {
				return;
			}

			MessageView.showQuestion("app", "remove_project.message");

			// The project is gone, so the dialog closes with 1.
			result = 1;
			dispose();
		} else if (cmd.equals("LOCK")) { //$NON-NLS-1$
			if (model.getSize() == 0) {
				return;
			}
			String projectName = (String) projectList.getSelectedValue();
			if (projectName == null) {
				return;
			}

			ProjectInfo p = this.loadProject(projectName);
			if (p == null) {
				return;
			}
			// Locking keeps the dialog open whatever the lock dialog returns.
			if (!showLockDialog(p)) {
				return;
			}
		} else if (cmd.equals("OK")) {
			result = 2;
			captureSelection();
			dispose();
		} else if (cmd.equals("CLOSE")) {
			result = 2;
			dispose();
		} else if (cmd.equals("CANCEL")) {
			result = 2;
			dispose();
		}

	}

	private boolean showLockDialog(ProjectInfo project) {
		Dimension size = new Dimension(600,300);

		ModelLockManager lo = new ModelLockManager(project);

		ProjectLockDialog dialog = new ProjectLockDialog(parent, lo, project);
		dialog.setSize(size);

		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);

		// Only result 1 from the lock dialog counts as success.
		if(dialog.getResult() == 1) {
			return true;
		} else {
			return false;
		}
	}

	private class ProjectCellRenderer extends JLabel implements ListCellRenderer {

        public ProjectCellRenderer() {
			setOpaque(true);
		}

        public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus) {

			setText(value.toString());

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				// Unselected rows use fixed black on white rather than the list's own colors.
				setForeground(Color.BLACK);
				setBackground(Color.WHITE);
			}

            Icon icon = ProjectViewIcons.getAdminProjectWsIcon();
			setIcon(icon);

			return this;
		}
	}

    private boolean showNewProjectDialog(ProjectInfo project) {

        String name = "";
        // The names are taken from the list model, which buildListPanel filled with the names of
        // the accepted entries of projects.
        ListModel names = projectList.getModel();
        String[] projectname = new String[names.getSize()];

        for (int i = 0; i < names.getSize(); i++) {
            projectname[i] = (String) names.getElementAt(i);
        }
        project.setName(name);

        AddProjectDialog aDialog;
        aDialog = new AddProjectDialog(parent, project, projectname);

		aDialog.setSize(500, 230);
		aDialog.setLocationRelativeTo(parent);
		aDialog.setVisible(true);

		int builtDiagram = aDialog.getResultCode();
		if (builtDiagram != 1) {
			return false;
		}
        // Set only when the add dialog returns 1, so after result 3 the caller can read the new
        // project from it.
        newProjectDialog = aDialog;

		return true;
	}

	/**
	 * プロジェクトの権限を編集するダイアログを表示します。
	 *
	 * @param project 対象のプロジェクト
	 * @return ダイアログの結果が1の場合はtrue、それ以外はfalse
	 */
	private boolean showEditPermissionDialog(ProjectInfo project) {
		try {
			// A project that someone is using cannot have its permissions edited. A project
			// deleted meanwhile gets its own message.
			if (isProjectInUse(project)) {
				MessageView.showInfo("app","cannot_edit_project.message");
				return false;
			}
		} catch (NoProjectException e){
			MessageView.showInfo("app","cannot_edit_project.messageForDeleted");
			return false;
		}
		Dimension size = new Dimension(600,300);

		ProjectPermissionDialog dialog =
			new ProjectPermissionDialog(parent, project, project);
		dialog.setSize(size);

		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);

		if (dialog.getResult() == 1) {
			return true;
		} else {
			return false;
		}

	}

	private ProjectInfo loadProject(String name) {
		ProjectInfo projectInfo = null;
		try {
			projectInfo = AppContext.loginState.adminUser.getProject2(name);
		} catch (NoProjectException ex) {
			MessageView.showInfo("app",
					"cannot_edit_project.messageForDeleted");
			return null;
		} catch (DBException ex) {
			MessageView.showInfo("app","db_error.message");
			return null;
		} catch (NeedReBootException ex) {
			String reason = ex.getFaultReason();
			// The reason is split at its first space and only the rest is compared, e.g. "X
			// OUT_OF_MEMORY" gives "OUT_OF_MEMORY". A reason without a space always gets the
			// generic reboot message.
			if(reason.indexOf(" ")!=-1){
				String subStr = reason.substring(reason.indexOf(" ")+1,reason.length());
				if(subStr.equals("OUT_OF_MEMORY")){
					MessageView.showWarning("app",
							"server_need_reboot_out_of_memory_error.message");
				}else if(subStr.equals("NO_LICENCE")){
					MessageView.showWarning("app",
							"no_server_license.message");
				}else{
					MessageView.showWarning("app","need_reboot.message");
				}
			}else{
				MessageView.showWarning("app","need_reboot.message");
			}
			return null;
		} catch (RemoteException ex) {
			String reason = ex.getMessage();
			if(reason.indexOf(" ")!=-1){
				String subStr = reason.substring(reason.indexOf(" ")+1,reason.length());
				// On NO_SESSION the user info is cleared through the current service before
				// setLoginAdminUser(null) drops that service, and the login view is reset to
				// logged out.
				if(subStr.equals("NO_SESSION")){
					MessageView.showInfo("app","cannot_connect.message");
					AppContext.loginState.adminUser.setProjectName(null);
					AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
					AppContext.loginState.setLoginAdminUser((DiagramView) null);
				}else{
				    MessageView.showInfo("app","fail_to_connect.message");
				}
			}else{
				MessageView.showInfo("app","fail_to_connect.message");
			}
			return null;
		}
		return projectInfo;
	}

	private boolean isProjectInUse(ProjectInfo project) throws NoProjectException {
		// プロジェクトを使用しているユーザの存在を確認する。
		boolean result=true; // falseだと使用していないことになる。
		try {
			result = AppContext.loginState.adminUser.isProjectLoggedIn(
					project.getName());
		} catch (NoProjectException ex) {
			// Rethrown so the caller can show the separate message for a deleted project.
			throw ex;
		} catch (RemoteException ex) {
			String reason = ex.getMessage();
			if(reason.indexOf(" ")!=-1){
				String subStr = reason.substring(reason.indexOf(" ")+1,reason.length());
				if(subStr.equals("NO_SESSION")){
					MessageView.showInfo("app","cannot_connect.message");
					AppContext.loginState.adminUser.setProjectName(null);
					AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
					AppContext.loginState.setLoginAdminUser((DiagramView) null);
				}else{
					MessageView.showInfo("app","fail_to_connect.message");
				}
			}else{
				MessageView.showInfo("app","fail_to_connect.message");
			}
		}
		return result;
	}

	/**
	 * プロジェクトの削除確認及び削除処理を行います。
	 *
	 * @param project 削除するプロジェクト
	 * @return 削除された場合はtrue、それ以外はfalse
	 */
	private boolean confirmAndRemoveProject(ProjectInfo project) {
		// プロジェクト削除の確認ダイアログを表示する。
		int rc = MessageView.countInfo("app", "confirm_delete_project.message"); //$NON-NLS-1$, $NON-NLS-2$
		// Only a return code of 0 confirms the deletion; any other code cancels without contacting
		// the server.
		if (rc != 0) {
			return false;
		}
		try {

			// プロジェクトを使用しているユーザの存在を確認する。
			boolean result = AppContext.loginState.adminUser.isProjectLoggedIn(
					project.getName());
			if (result) {
				MessageView.showInfo("app", "cannot_edit_project.message"); //$NON-NLS-1$, $NON-NLS-2$

				return false;
			}
		} catch (NoProjectException ex) {
			MessageView.showInfo("app"
					, "cannot_delete_project.messageForDeleted"); //$NON-NLS-1$, $NON-NLS-2$
			return false;
		} catch (RemoteException ex) {
			String reason = ex.getMessage();
			if(reason.indexOf(" ")!=-1){
				String subStr = reason.substring(reason.indexOf(" ")+1,reason.length());
				if(subStr.equals("NO_SESSION")){
					MessageView.showInfo("app","cannot_connect.message");
					AppContext.loginState.adminUser.setProjectName(null);
					AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
					AppContext.loginState.setLoginAdminUser((DiagramView) null);
				}else{
					MessageView.showInfo("app","fail_to_connect.message");
				}
			}else{
				MessageView.showInfo("app","fail_to_connect.message");
			}
			return false;
		}

		RemoveProjectCommand command;
		command = new RemoveProjectCommand();
		command.setProject(project);
		CommandDispatcher.getInstance().execute(command);

		// The command does not throw; its failure is read from getError after run. Specific types
		// come before the Throwable catch-all, which must stay last. A null error means the
		// deletion succeeded.
		Throwable error = command.getError();
		if (error instanceof NoProjectException) {
			MessageView.showInfo("app", "cannot_edit_project.messageForDeleted");
			return false;
		} else if (error instanceof DBException) {
            MessageView.showInfo("app","db_error.message");
			return false;
		} else if (error instanceof NeedReBootException) {
			String reason = ((NeedReBootException)error).getFaultReason();
			if(reason.indexOf(" ")!=-1){
				String subStr = reason.substring(reason.indexOf(" ")+1,reason.length());
				if(subStr.equals("OUT_OF_MEMORY")){
					MessageView.showWarning("app",
							"server_need_reboot_out_of_memory_error.message");
				}else if(subStr.equals("NO_LICENCE")){
					MessageView.showWarning("app",
							"no_server_license.message");
				}else{
					MessageView.showWarning("app","need_reboot.message");
				}
			}else{
				MessageView.showWarning("app","need_reboot.message");
			}

			return false;
		} else if(error instanceof RemoteException){
			String reason = error.getMessage();
			if(reason.indexOf(" ")!=-1){
				String subStr = reason.substring(reason.indexOf(" ")+1,reason.length());
				if(subStr.equals("NO_SESSION")){
					MessageView.showInfo("app","cannot_connect.message");
					AppContext.loginState.adminUser.setProjectName(null);
					AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
					AppContext.loginState.setLoginAdminUser((DiagramView) null);
				}else{
				    MessageView.showInfo("app","fail_to_connect.message");
				}
			}else{
				MessageView.showInfo("app","fail_to_connect.message");
			}
			return false;
		} else if (error instanceof Throwable) {
			MessageView.reportException(error);
			return false;
		}
		return true;
	}


	/**
	 * Returns the value it assigns. The anonymous listeners go through these static accessors.
	 */
	public static int setResult(ProjectListDialog r,int result) {
		return r.result = result;
	}
	public static boolean isReadOnly(ProjectListDialog r) {
		return r.readOnly;
	}
}
