/*
 * Modal dialog for naming a group and choosing its users from two lists. The left list holds users
 * not in the group and the right list holds the group's current members. Construction fills the
 * right model from the group's user ids and the left model from all users who are not already
 * members, then builds the panels. Arrow buttons and double-clicks move users between the models,
 * inserting them in name order. OK, Cancel, Enter or Escape set the result and dispose the dialog,
 * after which callers read getResult, getGroupName and getMembers.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.group.Group;
import JP.co.obnevio.caddies.jomt.enterprise.member.Member;
import JP.co.obnevio.caddies.jomt.enterprise.user.User;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GroupMembershipDialog extends JDialog implements ActionListener,
		ListSelectionListener {

	/**
	 * Renders each user as its toString text with the same admin-user icon. One label is reused
	 * for every cell, so every property is reset on each call. Unselected rows always use black on
	 * white rather than the list's own colours.
	 */
	private class UserCellRenderer extends JLabel implements ListCellRenderer {
		public UserCellRenderer() {
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object val,
				int index, boolean isSelected, boolean cellHasFocus) {
			setText(val.toString());
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setForeground(Color.BLACK);
				setBackground(Color.WHITE);
			}
			setIcon(ProjectViewIcons.getAdminUserWsIcon());
			
			return this;
		}
	}

	private class DoubleClickTransferListener implements MouseListener {
		public void mouseClicked(MouseEvent e) {
			Component component = e.getComponent();
			// Only clicks with a click count of two or more move anything; single clicks are left
			// to normal selection.
			if (e.getClickCount() < 2) {
				return;
			}
			// A double-click on the left list moves its selection into the right-hand members, and
			// one on the right list moves its selection back to the left.
			if (component.equals(candidateList)) {
				if (candidateList.isSelectionEmpty()) {
					return;
				}
				removeMembers(candidateList.getSelectedValues());
			} else if (component.equals(memberList)) {
				if (memberList.isSelectionEmpty()) {
					return;
				}
				addMembers(memberList.getSelectedValues());	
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
	}

	private Group group = null;

	/**
	 * Right-hand list contents, which are the users getMembers returns.
	 */
	private DefaultListModel memberModel = new DefaultListModel();

	/**
	 * Left-hand list contents, which are the users not currently in the group.
	 */
	private DefaultListModel candidateModel = new DefaultListModel();

	private JList memberList = null;

	private JList candidateList = null;

	private JTextField nameField = null;

	/**
	 * Compared with "NEW" to choose the title and with "EDIT" to make the name field read-only.
	 */
	private String mode = null;

	private JButton addAllButton = null;

	private JButton addButton = null;

	private JButton removeButton = null;

	private JButton removeAllButton = null;

	/** 1: OK, 2: キャンセル */
	private int result = 0;

	public GroupMembershipDialog(Frame owner, Group g, String _mode) {
		super(owner, true);

		this.group = g;
		this.mode = _mode;

		// Members must be loaded first, because loadCandidates calls isMember, which scans
		// memberModel to leave current members out of the left list.
		loadMembers();
		loadCandidates();

		JPanel namePanel = createNamePanel();
		JPanel listsPanel = createListsPanel();
		JPanel buttonPanel = createButtonPanel();

		Container content = getContentPane();

		// Replaced by the pack call below, which sizes the dialog to its contents.
		setSize(200, 200);
		if (_mode.equals("NEW")) {
			setTitle(ResourceManager.getProjectViewMessages().getString(
					"ui.ws_group_new_dialog.title"));
		} else {
			setTitle(ResourceManager.getProjectViewMessages().getString(
					"ui.ws_group_edit_dialog.title"));
		}

		content.setLayout(new BorderLayout());
		content.add(namePanel, BorderLayout.NORTH);
		content.add(listsPanel, BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);

		// The lists and buttons exist only after createListsPanel, so the initial enabled state
		// can only be set here.
		updateButtonStates();

		pack();
		this.setLocationRelativeTo(owner);
	}

	private void loadMembers() {
		// A null id array is treated as an empty group.
		String[] ids = group.getUsers();
		if (ids == null) {
			ids = new String[0];
		}
		List members = Arrays
				.asList(AppContext.loginState.adminUser.getMembers(ids));
		Collections.sort(members);
		for (int i = 0; i < members.size(); i++) {
			memberModel.addElement(members.get(i));
		}
	}

	private void loadCandidates() {
		// The fetch runs once, because retry is cleared at the top of the loop and no branch sets
		// it again. A failure shows a message chosen by the text after the first space of the
		// fault reason or exception message, and leaves candidates null.
		boolean retry = true;
		User[] candidates = null;
		int count = 0;
		while (retry) {
			retry = false;
			try {
				List userList = Arrays
						.asList(AppContext.loginState.adminUser.getUsers());
				Collections.sort(userList);
				candidates = (User[]) userList.toArray(new User[0]);
			} catch (NeedReBootException re) {
				String errMsg = re.getFaultReason();
				if (errMsg.indexOf(" ") != -1) {
					String fault = errMsg.substring(errMsg.indexOf(" ") + 1,
							errMsg.length());
					if (fault.equals("OUT_OF_MEMORY")) {
						MessageView.showWarning("app",
								"server_need_reboot_out_of_memory_error.message");
					} else if (fault.equals("NO_LICENCE")) {
						MessageView.showWarning("app", "no_server_license.message");
					} else {
						MessageView.showWarning("app",
								"need_reboot.message");
					}
				} else {
					MessageView.showWarning("app",
							"need_reboot.message");
				}
			} catch (RemoteException re) {
				String errStr = re.getMessage();
				if (errStr.indexOf(" ") != -1) {
					String serverException = errStr.substring(errStr
							.indexOf(" ") + 1, errStr.length());
					if (serverException.equals("NO_SESSION")) {
						MessageView.showInfo("app",
								"cannot_connect.message");
						// On NO_SESSION the login is torn down: the project name is cleared, the
						// project pane is reset and the admin user is logged out.
						AppContext.loginState.adminUser
								.setProjectName(null);
						AppContext.sessionManager.getProjectPane().setWindowParameters(
								false, "", "", "", false);
						AppContext.loginState.setLoginAdminUser(null);
					} else {
						MessageView.showInfo("app",
								"fail_to_connect.message");
					}
				} else {
					MessageView.showInfo("app",
							"fail_to_connect.message");
				}
			}
		}
		// Any failure leaves the left list empty instead of stopping the dialog.
		if (candidates == null) {
			candidates = new User[0];
		}
		for (int i = 0; i < candidates.length; i++) {
			// Users are matched to members by id, not by object identity.
			if (!isMember(candidates[i])) {
				candidateModel.addElement(candidates[i]);
			}
		}
	}

	private boolean isMember(User u1) {
		Object[] members = toArray(memberModel);
		for (int i = 0; i < members.length; i++) {
			if (isSameMember(members[i], u1)) {
				return true;
			}
		}
		return false;
	}

	private boolean isSameMember(Object o1, User u1) {
		Member u2 = (Member) o1;
		return u2.getId().equals(u1.getId());
	}

	private JPanel createNamePanel() {
		JPanel namePanel = new JPanel(new BorderLayout());
		JLabel nameLabel = new JLabel(getLabel("ws.admin.group"));
		// Enter in this field fires actionPerformed with the field text as the command, so it
		// reaches the final branch there.
		nameField = new JTextField(group.getName());
		nameField.addActionListener(this);
		if ("EDIT".equals(this.mode)) {
			nameField.setEditable(false);
		}

		namePanel.add(nameLabel, BorderLayout.WEST);
		namePanel.add(nameField, BorderLayout.CENTER);

		JPanel labelPanel = new JPanel(new GridLayout(1, 0));
		labelPanel.add(new JLabel(getLabel("ws.admin.group.belong_user")));
		labelPanel.add(new JLabel());
		labelPanel.add(new JLabel(getLabel("ws.admin.group.other_user")));

		JPanel p = null;

		p = new JPanel(new GridLayout(2, 0));
		p.add(namePanel);
		p.add(labelPanel);
		return p;
	}

	private JPanel createListsPanel() {
		JPanel candidatePanel = new JPanel(new GridLayout(1, 0));
		candidateList = new JList(candidateModel);
		candidateList.setToolTipText(getLabel("ws.admin.group.belong_user"));
		candidateList.setCellRenderer(new UserCellRenderer());
		candidateList.addMouseListener(new DoubleClickTransferListener());
		candidateList.addListSelectionListener(this);
		candidateList.addKeyListener(new ListEnterEscapeListener(this));
		candidatePanel.add(new JScrollPane(candidateList));
		JPanel buttonPanel = null;
		JLabel space1 = new JLabel();
		JLabel space2 = new JLabel();
		JLabel space3 = new JLabel();
		JLabel space4 = new JLabel();
		JLabel space5 = new JLabel();
		JLabel space6 = new JLabel();
		JLabel space7 = new JLabel();
		JLabel space8 = new JLabel();
		// A 4 by 3 grid with blank labels in the outer columns stacks the four arrow buttons in
		// the middle column, one per row.
		buttonPanel = new JPanel(new GridLayout(4, 3));
		addAllButton = new JButton(">>");
		addAllButton.setToolTipText(ResourceManager.getJudeMessages().getString(
				"ws.admin.group.add_all" + ".tooltip"));
		// Each action command matches its button text and is what actionPerformed dispatches on.
		addAllButton.setActionCommand(">>");
		addAllButton.addActionListener(this);
		addButton = new JButton(">");
		addButton.setToolTipText(ResourceManager.getJudeMessages().getString(
				"ws.admin.group.add" + ".tooltip"));
		addButton.setActionCommand(">");
		addButton.addActionListener(this);
		removeButton = new JButton("<");
		removeButton.setToolTipText(ResourceManager.getJudeMessages().getString(
				"ws.admin.group.remove" + ".tooltip"));
		removeButton.setActionCommand("<");
		removeButton.addActionListener(this);
		removeAllButton = new JButton("<<");
		removeAllButton.setToolTipText(ResourceManager.getJudeMessages().getString(
				"ws.admin.group.remove_all" + ".tooltip"));
		removeAllButton.setActionCommand("<<");
		removeAllButton.addActionListener(this);
		buttonPanel.add(space1);
		buttonPanel.add(addAllButton);
		buttonPanel.add(space2);
		buttonPanel.add(space3);
		buttonPanel.add(addButton);
		buttonPanel.add(space4);
		buttonPanel.add(space5);
		buttonPanel.add(removeButton);
		buttonPanel.add(space6);
		buttonPanel.add(space7);
		buttonPanel.add(removeAllButton);
		buttonPanel.add(space8);
		JPanel memberPanel = new JPanel(new GridLayout(1, 0));
		memberList = new JList(memberModel);
		memberList.setToolTipText(getLabel("ws.admin.group.other_user"));
		memberList.setCellRenderer(new UserCellRenderer());
		memberList.addMouseListener(new DoubleClickTransferListener());
		memberList.addListSelectionListener(this);
		memberList.addKeyListener(new OtherListEnterEscapeListener(this));
		memberPanel.add(new JScrollPane(memberList));
		JPanel listsPanel = new JPanel(new GridLayout(1, 3));
		listsPanel.add(candidatePanel);
		listsPanel.add(buttonPanel);
		listsPanel.add(memberPanel);

		return listsPanel;
	}

	private String getLabel(String key) {
		// Looks up the key plus ".label" in the view preferences' defaults, so "ws.admin.group"
		// reads "ws.admin.group.label".
		return AppContext.viewPreferences.getDefaultValue(key + ".label");
	}

	private JPanel createButtonPanel() {
		JButton okButton = null;
		JButton cancelButton = null;
		JPanel bpanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(ResourceManager.getProjectViewMessages().getString(
				"projectview" + ".button." + "ok" + ".label"));
		okButton.setToolTipText(ResourceManager.getProjectViewMessages().getString(
				"projectview" + ".button." + "ok" + ".tooltip"));
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);
		cancelButton = new JButton(ResourceManager.getProjectViewMessages().getString(
				"projectview" + ".button." + "cancel" + ".label"));
		cancelButton.setToolTipText(ResourceManager.getProjectViewMessages()
				.getString("projectview" + ".button." + "cancel" + ".tooltip"));
		cancelButton.setActionCommand("CANCEL");
		cancelButton.addActionListener(this);
		// On macOS Cancel is placed before OK; on other systems OK comes first.
		if (ResourceManager.isMacOs()) {
			bpanel.add(cancelButton);
			bpanel.add(okButton);
		} else {
			bpanel.add(okButton);
			bpanel.add(cancelButton);
		}
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(new JSeparator(), BorderLayout.NORTH);
		buttonPanel.add(bpanel, BorderLayout.SOUTH);
		return buttonPanel;
	}

	/**
	 * Copies the model's elements into a new array, so callers can change the model, or null out
	 * entries, while walking the copy.
	 */
	private Object[] toArray(DefaultListModel mdl) {
		Object[] ret = new Object[mdl.size()];
		for (int i = 0; i < mdl.size(); i++) {
			ret[i] = mdl.get(i);
		}
		return ret;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Empty. It is called before dispose on every accepting path: the OK button, an unmatched
	 * command and Enter in either list.
	 */
	public void onAccept() {
	}

	/**
	 * Each element of the right-hand model is cast to Member, in display order.
	 */
	public Member[] getMembers() {
		Object[] obj = toArray(memberModel);
		Member[] ret = new Member[obj.length];
		for (int i = 0; i < obj.length; i++) {
			ret[i] = (Member) obj[i];
		}
		return ret;
	}

	public String getGroupName() {
		return nameField.getText();
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// ">>" and ">" move users from the left model into the right, and "<" and "<<" move them
		// back. The single-item commands do nothing when there is no selection.
		if (command.equals(">>")) {
			removeMembers(toArray(candidateModel));
			updateButtonStates();
		} else if (command.equals(">")) {
			if (candidateList.isSelectionEmpty()) {
				return;
			}
			removeMembers(candidateList.getSelectedValues());
			updateButtonStates();
		} else if (command.equals("<")) {
			if (memberList.isSelectionEmpty()) {
				return;
			}
			addMembers(memberList.getSelectedValues());
			updateButtonStates();
		} else if (command.equals("<<")) {
			addMembers(toArray(memberModel));
			updateButtonStates();
		} else if (command.equals("OK")) {
			this.result = 1;
			onAccept();
			this.dispose();
		} else if (command.equals("CANCEL")) {
			this.result = 2;
			this.dispose();
		} else {
			this.result = 1;
			onAccept();
			this.dispose();
		}
	}

	/**
	 * The move-all buttons need a non-empty source list, and the single-move buttons need a
	 * selection in their source list.
	 */
	private void updateButtonStates() {
		if (toArray(candidateModel).length < 1) {
			addAllButton.setEnabled(false);
		} else {
			addAllButton.setEnabled(true);
		}
		if (candidateList.getSelectedIndex() == -1) {
			addButton.setEnabled(false);
		} else {
			addButton.setEnabled(true);
		}
		if (toArray(memberModel).length < 1) {
			removeAllButton.setEnabled(false);
		} else {
			removeAllButton.setEnabled(true);
		}
		if (memberList.getSelectedIndex() == -1) {
			removeButton.setEnabled(false);
		} else {
			removeButton.setEnabled(true);
		}
	}

	private void addMembers(Object[] members) {
		// Nulls out protected entries in the given array, so the loop below skips them and they
		// stay in the right model.
		removeProtectedUsers(members);
		for (int i = 0; i < members.length; i++) {
			if (members[i] != null) {
				// Moves each user into the left model at its name-ordered slot, appending it when
				// no later name exists, then removes it from the right model.
				int insertIndex = findInsertIndex(candidateModel,
						(User) members[i]);
				if (insertIndex != -1) {
					candidateModel.add(insertIndex, members[i]);
				} else {
					candidateModel.addElement(members[i]);
				}
				memberModel.removeElement(members[i]);
			}
		}
	}

	private void removeMembers(Object[] members) {
		for (int i = 0; i < members.length; i++) {
			if (members[i] != null) {
				// Same insert-then-remove as addMembers, but from the left model into the right
				// and without the protected-user check.
				int insertIndex = findInsertIndex(memberModel,
						(User) members[i]);
				if (insertIndex != -1) {
					memberModel.add(insertIndex, members[i]);
				} else {
					memberModel.addElement(members[i]);
				}
				candidateModel.removeElement(members[i]);
			}
		}
	}

	/**
	 * Returns the index of the first element whose name sorts after usr's name, or -1 to append.
	 * With names [ann, carl], bob gives 1 and dave gives -1. An equal name goes after the existing
	 * ones, since the test is strictly less than.
	 */
	private int findInsertIndex(DefaultListModel model, User usr) {
		int rtnIndex = -1;
		int n = model.getSize();
		int i;
		for (i = 0; i < n; i++) {
			String elem = ((User) model.get(i)).getName();
			if (usr.getName().compareTo(elem) < 0) {
				rtnIndex = i;
				break;
			}
		}
		return rtnIndex;
	}

	private void removeProtectedUsers(Object[] members) {
		// Applies only to the group named administrators. A user whose text is administrator, or
		// equals the logged-in project name, cannot be moved out of it.
		if ("administrators".equals(group.getName())) {
			String projectName = AppContext.loginState.adminUser
					.getProjectName();
			for (int i = 0; i < members.length; i++) {
				if ("administrator".equals(members[i].toString())
						|| projectName.equals(members[i].toString())) {
					members[i] = null;
				}
			}
		}
	}

	/**
	 * Selection changes in either list enable or disable the single-move buttons.
	 */
	public void valueChanged(ListSelectionEvent e) {
		updateButtonStates();
	}
}
