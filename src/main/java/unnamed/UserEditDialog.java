/*
 * Builds a modal dialog that edits one user's name and password and, when group editing is on,
 * moves the user's groups between two lists. The constructors assemble an input panel, an optional
 * group panel and an OK/Cancel bar. Group data is queried from the server through the admin
 * connection when one is set, otherwise through the regular login. Button, double-click and
 * Enter/Escape handlers shift entries between the two list models or close the dialog, and
 * updateButtons recomputes which move buttons are enabled after each change. Callers read
 * getResult, isChanged and the getters after the modal dialog returns.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.group.Group;
import JP.co.obnevio.caddies.jomt.enterprise.member.Member;
import JP.co.obnevio.caddies.jomt.enterprise.user.NoAccountException;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ユーザ編集
 */
public class UserEditDialog extends JDialog implements ActionListener, ListSelectionListener {
    
    //テキストフィールドの値
    private String userName = "";
    /**
     * Like userName, this is filled by applyInput only when the dialog is confirmed, so cancelling
     * leaves it empty.
     */
    private String password = "";
    private String rePassword = "";
    /**
     * Password the user had when the dialog opened; applyInput compares both password fields
     * against it to decide whether anything changed.
     */
    private String originalPassword = "";

    //ユーザの所属グループ
    private JList memberList = null;
    //グループリスト
    private JList groupList = null;

    /**
     * Groups the user belongs to, shown in the right-hand list; getMemberIds builds its result
     * from this model.
     */
    private DefaultListModel memberModel = new DefaultListModel();
    /**
     * Groups the user is not in, shown in the left-hand list; loadGroups fills it with each server
     * group whose id is not already among the members.
     */
    private DefaultListModel groupModel = new DefaultListModel();

    private JButton addAllButton = null;
    private JButton addButton = null;
    private JButton removeButton = null;
    private JButton removeAllButton = null;

    /** ユーザ */
    private User user = null;
    /** ユーザ名の入力欄 */
    private JTextField nameField = null;
    /** パスワードの入力欄 */
    private JPasswordField passwordField = null;
    /**
     * Confirmation field; it starts with the same stored password as passwordField.
     */
    private JPasswordField repasswordField = null;
    /** ユーザ情報が変更されたか */
    private boolean changed = false;
    
    /** グループの編集可否 */
    private boolean groupsEditable = true;
    /**
     * Mode passed to the constructor: "NEW" selects the new-user title, and "EDIT" makes the name
     * field read-only.
     */
    private String mode = "";
    /**
     * Stays 0 until a button or key closes the dialog; 1 means OK and 2 means Cancel, so closing
     * the window any other way leaves 0.
     */
    private int result = 0;

    public boolean isChanged() {
        return changed;
    }

    /**
     * コンストラクタ。
     */
    public UserEditDialog(Frame frame, User n, String p) {
        // Modal dialog owned by frame; groupsEditable keeps its initial value of true here, so
        // this constructor always builds the group lists.
        super(frame, true);
        user = n;
        mode = p;

        // The upper panel must exist before the button bar is attached to it, and building it
        // creates the move buttons that updateButtons reads further down.
        JPanel upperPanel = createUpperPanel();
        JPanel buttonBar = createButtonBar();
        Container contentPane = getContentPane();

        //画面のサイズ設定
        setSize(200, 200);
        //ダイアログタイトル
        if (p.equals("NEW")) {
            setTitle(ResourceManager.getInstance().getString("ui.ws_user_new_dialog.title"));
        } else {
            setTitle(ResourceManager.getInstance().getString("ui.ws_user_edit_dialog.title"));
        }
        contentPane.setLayout(new BorderLayout());
        // The OK/Cancel bar sits at the bottom of the upper panel, which in turn fills the content
        // pane.
        upperPanel.add(buttonBar, BorderLayout.SOUTH);
        contentPane.add(upperPanel, BorderLayout.CENTER);

        // Sets the initial enabled state of the four move buttons; this relies on the group lists,
        // which exist because groups are editable in this constructor.
        updateButtons();

        // pack replaces the earlier 200 by 200 size with the preferred size of the assembled
        // contents.
        pack();
        //ロケーション
        setLocationRelativeTo(frame);
    }

    /**
     * Creates a new UserEditDialog object.
     */
    public UserEditDialog(Frame frame, User n, String p, boolean c) {
        // Same layout as the other constructor, but c decides whether the group lists and move
        // buttons are built at all.
        super(frame, true);
        // Assigned before createUpperPanel runs, because that method reads it.
        groupsEditable = c;
        user = n;
        mode = p;

        JPanel upperPanel = createUpperPanel();
        JPanel buttonBar = createButtonBar();
        Container contentPane = getContentPane();

        //画面のサイズ設定
        setSize(200, 200);
        //ダイアログタイトル
        if (p.equals("NEW")) {
            setTitle(ResourceManager.getInstance().getString("ui.ws_user_new_dialog.title"));
        } else {
            setTitle(ResourceManager.getInstance().getString("ui.ws_user_edit_dialog.title"));
        }
        contentPane.setLayout(new BorderLayout());
        upperPanel.add(buttonBar, BorderLayout.SOUTH);
        contentPane.add(upperPanel, BorderLayout.CENTER);

        // updateButtons is not called here; when c is false, the move buttons and lists that it
        // reads are never created.
        pack();
        //ロケーション
        setLocationRelativeTo(frame);
    }


    /**
     * パネル生成
     */
    private JPanel createUpperPanel() {

        JPanel inputPanel = null;
        JPanel groupPanel = null;
        JPanel buttonBar = null;

        //ユーザ名とパスワード指定枠
        inputPanel = createInputPanel();

        // The group panel is built only when groups are editable, so otherwise the member and
        // group models stay empty.
        if (groupsEditable) {
            //グループ一覧枠
            groupPanel = createGroupPanel();
        }


        //GUIコンポーネントまとめ
        JPanel upperPanel = new JPanel(new BorderLayout());
        upperPanel.add(inputPanel, BorderLayout.NORTH);
        if (groupsEditable) {
            upperPanel.add(groupPanel, BorderLayout.CENTER);
        }
        return upperPanel;
    }

    private JPanel createGroupPanel() {

        // Members must load first, because loadGroups calls containsMember, which reads
        // memberModel to leave out groups the user already belongs to.
        loadMembers();
        loadGroups();

        JPanel memberListPanel = createMemberListPanel();
        JPanel buttonPanel = createButtonPanel();
        JPanel groupListPanel = createGroupListPanel();

        // Three equal columns in this order: other groups on the left, move buttons in the middle
        // and the user's groups on the right; createHeaderPanel labels them in the same order.
        JPanel comp = new JPanel(new GridLayout(1, 3));
        comp.add(groupListPanel);
        comp.add(buttonPanel);
        comp.add(memberListPanel);

        JPanel headerPanel = createHeaderPanel();

        JPanel groupPanel = new JPanel(new BorderLayout());
        groupPanel.add(headerPanel, BorderLayout.NORTH);
        groupPanel.add(comp, BorderLayout.CENTER);
        return groupPanel;
    }

    private JPanel createButtonPanel() {
        JLabel row1 = new JLabel();
        JLabel row2 = new JLabel();
        JLabel row3 = new JLabel();
        JLabel row4 = new JLabel();
        JLabel row5 = new JLabel();
        JLabel row6 = new JLabel();
        JLabel row7 = new JLabel();
        JLabel row8 = new JLabel();
        // Four rows of three cells, each row being blank label, button, blank label, so the four
        // buttons stack in the middle column.
        JPanel buttonPanel = new JPanel(new GridLayout(4, 3));

        addAllButton = new JButton(">>");
        addAllButton.setToolTipText(ResourceManager.getCollaborationMessages().getString("ws.admin.user.add_all.label"));
        addAllButton.setActionCommand(">>");
        addAllButton.addActionListener(this);

        addButton = new JButton(">");
        addButton.setToolTipText(ResourceManager.getCollaborationMessages().getString("ws.admin.user.add.label"));
        addButton.setActionCommand(">");
        addButton.addActionListener(this);

        removeButton = new JButton("<");
        removeButton.setToolTipText(
                ResourceManager.getCollaborationMessages().getString("ws.admin.user.remove.label"));
        removeButton.setActionCommand("<");
        removeButton.addActionListener(this);

        removeAllButton = new JButton("<<");
        removeAllButton.setToolTipText(ResourceManager.getCollaborationMessages().getString("ws.admin.user.remove_all.label"));
        removeAllButton.setActionCommand("<<");
        removeAllButton.addActionListener(this);

        buttonPanel.add(row1);
        buttonPanel.add(addAllButton);
        buttonPanel.add(row2);
        buttonPanel.add(row3);
        buttonPanel.add(addButton);
        buttonPanel.add(row4);
        buttonPanel.add(row5);
        buttonPanel.add(removeButton);
        buttonPanel.add(row6);
        buttonPanel.add(row7);
        buttonPanel.add(removeAllButton);
        buttonPanel.add(row8);

        return buttonPanel;
    }

    private JPanel createHeaderPanel() {
        JPanel headerPanel = new JPanel(new GridLayout(1, 3));
        JLabel memberLabel = new JLabel(getLabel("ws.admin.user.belong_group"));
        JLabel expand = new JLabel();
        JLabel groupLabel = new JLabel(getLabel("ws.admin.user.other_group"));

        headerPanel.add(groupLabel);
        headerPanel.add(expand);
        headerPanel.add(memberLabel);

        return headerPanel;
    }

    private JPanel createGroupListPanel() {
        // GridLayout(1, 0) gives a single row, so the scroll pane fills the whole panel.
        JPanel groupListPanel = new JPanel(new GridLayout(1, 0));
        groupList = new JList(groupModel);
        groupList.setToolTipText(getLabel("ws.admin.user.other_group"));
        groupList.setCellRenderer(new ListItemRenderer());
        groupList.addMouseListener(new GroupListMouseListener());
        groupList.addListSelectionListener(this);
        groupList.addKeyListener(new GroupListKeyListener());
        JScrollPane groupScrollPane = new JScrollPane(groupList);
        groupListPanel.add(groupScrollPane);

        if (!groupsEditable) {
            groupList.setEnabled(false);
            groupScrollPane.setEnabled(false);
            groupListPanel.setEnabled(false);
        }
        return groupListPanel;
    }

    private JPanel createMemberListPanel() {
        JPanel memberListPanel = new JPanel(new GridLayout(1, 0));
        memberList = new JList(memberModel);
        memberList.setToolTipText(getLabel("ws.admin.user.belong_group"));
        memberList.setCellRenderer(new ListItemRenderer());
        memberList.addMouseListener(new GroupListMouseListener());
        memberList.addListSelectionListener(this);
        memberList.addKeyListener(new MemberListKeyListener());
        JScrollPane memberScrollPane = new JScrollPane(memberList);
        memberListPanel.add(memberScrollPane);
        if (!groupsEditable) {
            memberList.setEnabled(false);
            memberScrollPane.setEnabled(false);
            memberListPanel.setEnabled(false);
        }
        return memberListPanel;

    }

    private void loadMembers() {
        // Ids of the groups containing the user, or an empty array if the server call failed.
        String[] members = fetchMembers(user);

        // Nothing to show when the user is in no group or the lookup failed.
        if (members == null || members.length == 0) {
            return;
        }
        
        Object names[] = null;

        //接続方式の判別
        if(AppContext.loginState.adminUser != null) {
            // Resolves the ids into list entries through the admin connection; the entries are
            // then added to memberModel by position.
            names = AppContext.loginState.adminUser.getMembers(members);
        } else {
	        names = AppContext.loginState.loginUser.getMembers(members);
        }

        for (int i = 0; i < members.length; i++) {
            memberModel.addElement(names[i]);
        }
    }

    private String[] fetchMembers(User user) {
        // Starts as an empty array, so a caught exception still returns an array whose length the
        // caller can test.
        String[] members = new String[]{};

        try {
            
            //接続方式の判別
            if(AppContext.loginState.adminUser != null) {
                // The admin connection takes precedence, and the regular login is used only when
                // no admin user is set.
                members = AppContext.loginState.adminUser.getGroupsContainingUser(user.getId());
            } else {
                members = AppContext.loginState.loginUser.getGroupsContainingUser(user.getId());
            }

        } catch (NoAccountException e) {
            MessageView.showInfo("app", "no_such_user.message");
        } catch (RemoteException e) {
            // The server reason is the text after the first space of the message; for a message
            // such as "ERR NO_SESSION" the text is "NO_SESSION".
            String s = e.getMessage();
            if (s.indexOf(" ") != -1) {
                String text = s.substring(s.indexOf(" ") + 1, s.length());
                // A lost session logs the client out: the active connection's identifiers are
                // cleared, the project pane is reset and the login state is set to null, after
                // which the member list stays empty.
                if (text.equals("NO_SESSION")) {
                    MessageView.showInfo("app", "cannot_connect.message");
                    
                    //接続方式の判別
                    if(AppContext.loginState.adminUser != null) {
                        AppContext.loginState.adminUser.setProjectName(null);
                        AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
                        AppContext.loginState.setLoginAdminUser((DiagramView) null);
                        
                    } else {
                        AppContext.loginState.loginUser.setProjectId(null);
                        AppContext.loginState.loginUser.setUserId(null);
                        AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
                        AppContext.loginState.setLoginUser((ServerSession) null);
                        AppContext.loginState.loggedIn = false;
                    }
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            } else {
                MessageView.showInfo("app", "fail_to_connect.message");
            }
        }

        return members;
    }

    private void loadGroups() {
        Group groups[] = fetchGroups();
        // fetchGroups returns null after any caught failure, and the empty array makes the loop
        // below run zero times.
        if (groups == null) {
            groups = new Group[]{};
        }
        for (int i = 0; i < groups.length; i++) {
            // A group whose id matches one of the user's memberships stays out of the left list,
            // so no group appears in both lists at load time.
            if (containsMember(groups[i])) { // ignore member groups

            } else {
                groupModel.addElement(groups[i]);
            }
        }
    }

    private Group[] fetchGroups() {
        // Stays null if either exception is caught.
        Group groups[] = null;

        try {
            
            //接続方式の判別
            if(AppContext.loginState.adminUser != null) {
                groups = AppContext.loginState.adminUser.getGroups();
            } else {
	            groups = AppContext.loginState.loginUser.getGroups();
            }

        } catch (NeedReBootException e) {
            // This uses the same after-first-space rule as the RemoteException case. "X
            // OUT_OF_MEMORY" and "X NO_LICENCE" select specific warnings, while any other reason,
            // or a reason without a space, shows the generic reboot warning.
            String s = e.getFaultReason();
            if (s.indexOf(" ") != -1) {
                String text = s.substring(s.indexOf(" ") + 1, s.length());
                if (text.equals("OUT_OF_MEMORY")) {
                    MessageView.showWarning("app", 
                                            "server_need_reboot_out_of_memory_error.message");
                } else if (text.equals("NO_LICENCE")) {
                    MessageView.showWarning("app", "no_server_license.message");
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } else {
                MessageView.showWarning("app", "need_reboot.message");
            }
        } catch (RemoteException e) {
            // Handled exactly as in fetchMembers, including the logout on NO_SESSION.
            String s = e.getMessage();
            if (s.indexOf(" ") != -1) {
                String text = s.substring(s.indexOf(" ") + 1, s.length());
                if (text.equals("NO_SESSION")) {
                    MessageView.showInfo("app", "cannot_connect.message");
                    
                    //接続方式の判別
                    if(AppContext.loginState.adminUser != null) {
                        AppContext.loginState.adminUser.setProjectName(null);
                        AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
                        AppContext.loginState.setLoginAdminUser((DiagramView) null);
                        
                    } else {
                        AppContext.loginState.loginUser.setProjectId(null);
                        AppContext.loginState.loginUser.setUserId(null);
                        AppContext.sessionManager.getProjectPane().setWindowParameters(false,"","","",false);
                        AppContext.loginState.setLoginUser((ServerSession) null);
                        AppContext.loginState.loggedIn = false;
                    }
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            } else {
                MessageView.showInfo("app", "fail_to_connect.message");
            }
        }

        return groups;
    }

    private boolean containsMember(Group g) {
        // Linear scan of the current members; it runs once per fetched group, so the cost grows
        // with members times groups.
        Object[] members = toArray(memberModel);
        for (int i = 0; i < members.length; i++) {
            if (isSameMember(members[i], g)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSameMember(Object member, Group group) {
        // Matches on id, not on display text; the entry must be a Member or the cast throws
        // ClassCastException.
        return ((Member) member).getId().equals(group.getId());
    }

    /**
     * 入力パネルを生成します。
     */
    private JPanel createInputPanel() {
        // Three rows, each holding a label and its field: name, password and password again.
        JPanel inputPanel = new JPanel(new GridLayout(3, 0));

        JLabel nameLabel = new JLabel(getLabel("ws.admin.user.member"));
        nameField = new JTextField(user.getName());
        nameField.addActionListener(this);
        // モードが修正のときはユーザ名変更不可
        if ("EDIT".equals(mode)) {
            // In EDIT mode the name cannot be typed over, so applyInput returns the name the user
            // already had.
            nameField.setEditable(false);
        }

        // Both password fields are pre-filled with the stored password, so leaving them untouched
        // counts as no change.
        originalPassword = user.getPassword();
        JLabel passwordLabel = new JLabel(getLabel("ws.admin.user.password"));
        passwordField = new JPasswordField(originalPassword);
        passwordField.addActionListener(this);
        
        JLabel repasswordLabel = new JLabel(getLabel("ws.admin.user.repassword"));
        repasswordField = new JPasswordField(originalPassword);
        repasswordField.addActionListener(this);
        
        inputPanel.add(nameLabel);
        inputPanel.add(nameField);
        inputPanel.add(passwordLabel);
        inputPanel.add(passwordField);
        inputPanel.add(repasswordLabel);
        inputPanel.add(repasswordField);
        
        return inputPanel;
    }

    private String getLabel(String s) {
        // Looks up the key with ".label" appended; for example, "ws.admin.user.password" becomes
        // "ws.admin.user.password.label".
        return AppContext.viewPreferences.getDefaultValue(s + ".label");
    }

    /**
     * ボタンパネルを生成します。
     */
    private JPanel createButtonBar() {

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        // ＯＫ
        JButton okButton = new JButton(
                ResourceManager.getInstance().getString("projectview.button.ok.label"));
        okButton.setToolTipText(
                ResourceManager.getInstance().getString("projectview.button.ok.tooltip"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        // キャンセル
        JButton cancelButton = new JButton(
                ResourceManager.getInstance().getString("projectview.button.cancel.label"));
        cancelButton.setToolTipText(
                ResourceManager.getInstance().getString("projectview.button.cancel.tooltip"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);

        // On macOS Cancel is placed to the left of OK; elsewhere OK comes first.
        if (ResourceManager.isMacOs()) {
            buttonPanel.add(cancelButton);
            buttonPanel.add(okButton);
        } else {
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
        }

        JPanel buttonBar = new JPanel(new BorderLayout());
        buttonBar.add(new JSeparator(), BorderLayout.NORTH);
        buttonBar.add(buttonPanel, BorderLayout.SOUTH);

        return buttonBar;
    }
    
    /**
     * 処理結果を返します。（1: OK、2: キャンセル）
     */
    public int getResult() {
        return result;
    }
    
    /**
     * 処理結果を設定します。
     */
    public void setResult(int e) {
        result = e;
    }
    
    /**
     * OKボタン処理
     */
    public void applyInput() {
        // Copies the field values into the fields behind the getters; it is called only on the OK
        // paths.
        userName = nameField.getText();
        
        String s = String.valueOf(passwordField.getPassword());
        String t = String.valueOf(repasswordField.getPassword());
        // changed reflects the passwords only. With original "abc" and fields "abc" and "abd" it
        // becomes true, while editing just the name leaves it false.
        if (originalPassword.equals(s) && originalPassword.equals(t)) {
            changed = false;
        } else {
            changed = true;
        }
        
        password = s;
        rePassword = t;
    }

    public String getUserName() {
        return userName;
    }

    public String getPasswordText() {
        return password;
    }
    
    public String getRePasswordText() {
        return rePassword;
    }
    
    public String[] getMemberIds() {
        // Reads the right-hand list in display order; an entry that is not a Member leaves null at
        // its index.
        Object members[] = toArray(memberModel);
        String memberIds[] = new String[members.length];
        for (int i = 0; i < members.length; i++) {
            if (members[i] instanceof Member) {
                Member member = (Member) members[i];
                memberIds[i] = member.getId();
            }

        }
        return memberIds;
    }

    private Object[] toArray(DefaultListModel model) {
        // Copies the model into a new array; the >> and << handlers pass this copy to addMembers
        // and removeMembers, which then change the models rather than the array being walked.
        Object[] objects = new Object[model.size()];
        for (int i = 0; i < model.size(); i++) {
            objects[i] = model.get(i);
        }
        return objects;
    }

    private class ListItemRenderer extends JLabel implements ListCellRenderer {

        public ListItemRenderer() {
            super();
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // Shows the entry's toString with the same admin-group icon on every row; unselected
            // rows use fixed black on white instead of the list's colours.
            setText(value.toString());
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setForeground(Color.BLACK);
                setBackground(Color.WHITE);
            }
            setIcon(ProjectViewIcons.getAdminGroupWsIcon());
            return this;
        }
    }
    
    /**
     * 各ボタンの押下処理
     */
    public void actionPerformed(ActionEvent e) {
        // The buttons carry explicit commands, but the text fields set none of their own, and the
        // final branch treats their Enter key like OK.
        String command = e.getActionCommand();
        
        //OKボタン押下
        if (command.equals("OK")) {
            // The result is set before dispose, so getResult already returns 1 when the modal call
            // returns.
            result = 1;
            applyInput();
            dispose();
        }
        //キャンセルボタン押下
        else if (command.equals("CANCEL")) {
            result = 2;
            dispose();
        }
        //グループ全追加ボタン押下
        else if (command.equals(">>")) {
            // Moves every remaining group to the member list, then refreshes which buttons are
            // enabled.
            addMembers(toArray(groupModel));
            updateButtons();
        }
        //グループ追加ボタン押下
        else if (command.equals(">")) {
            // With no selection there is nothing to move; updateButtons also keeps this button
            // disabled in that case.
            if (groupList.isSelectionEmpty()) {
                return;
            } else {
                addMembers(groupList.getSelectedValues());
                updateButtons();
            }
        }
        //グループ削除ボタン押下
        else if (command.equals("<")) {
            // Selected groups go through removeMembers, which may keep the administrators group in
            // place.
            if (memberList.isSelectionEmpty()) {
                return;
            } else {
                removeMembers(memberList.getSelectedValues());
                updateButtons();
            }
        }
        //グループ全削除ボタン押下
        else if (command.equals("<<")) {
            // Removes every membership except, for a protected user, the administrators group.
            removeMembers(toArray(memberModel));
            updateButtons();
        }
        //上記以外
        else {
            result = 1;
            applyInput();
            dispose();
        }
    }
    
    
    /**
     * ボタンの入力可否制御
     */
    private void updateButtons() {
        
        Object members[] = null;

        // グループ
        // リストにグループが存在しない場合、全追加ボタンは使用不可
        if (toArray(groupModel).length < 1) {
            // With no groups left on the left, moving all would have no effect.
            addAllButton.setEnabled(false);
        } else {
            addAllButton.setEnabled(true);
        }
        // グループが何も選択されていない場合、追加ボタンは使用不可
        if (groupList.getSelectedIndex() == -1) {
            // getSelectedIndex returns -1 when nothing is selected.
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
        }

        // アカウント
        members = toArray(memberModel);
        // Admin account name from the preferences, compared with the edited user's name to guard
        // its administrators membership.
        String adminName = 
                AppContext.viewPreferences.getDefaultString("ws.admin_login.user_name");
        // メンバーが存在しない場合
        if (members.length == 0) {
            removeAllButton.setEnabled(false);
            removeButton.setEnabled(false);

        } else if (members.length == 1) {
            // 管理者ユーザの場合
            if (user.getName().equals(adminName)) {
                // An admin user with a single membership cannot remove it, so both remove buttons
                // stay disabled.
                removeAllButton.setEnabled(false);
                removeButton.setEnabled(false);
                // 管理者ユーザ以外の場合
            } else {
                removeAllButton.setEnabled(true);
                // 何も選択されていない場合
                if (memberList.getSelectedIndex() == -1) {
                    removeButton.setEnabled(false);
                    // 何か選択されている場合
                } else {
                    removeButton.setEnabled(true);
                }
            }
        } else {
            // With several memberships, remove-all stays enabled whichever user is edited.
            removeAllButton.setEnabled(true);
            // 何も選択されていない場合
            if (memberList.getSelectedIndex() == -1) {
                removeButton.setEnabled(false);
                // 何か選択されている場合
            } else {
                // Only the first selected row is checked: if the admin user's first selected row
                // is the administrators group, single remove is disabled even when other rows are
                // also selected.
                Object object = members[memberList.getSelectedIndex()];
                if (user.getName().equals(adminName) 
                        && object.toString().equals(("administrators"))) {
                    removeButton.setEnabled(false);
                } else {
                    removeButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * リストのダブルクリックでグループを移動するリスナー
     */
    private class GroupListMouseListener implements MouseListener {
        public GroupListMouseListener() {
        }

        public void mouseClicked(MouseEvent ev) {
            Component target = ev.getComponent();
            //ダブルクリック以外は押下処理を受け付けない
            if (ev.getClickCount() < 2) {
                // Single clicks only select; a click count of 2 or more moves the selection.
                return;
            }
            // One listener class serves both lists, so the source component decides the direction:
            // the left list adds and the right list removes.
            if (target.equals(groupList)) {
                if (groupList.isSelectionEmpty()) {
                    return;
                } else {
                    addMembers(groupList.getSelectedValues());
                }
            //所属リストをダブルクリック
            } else if (target.equals(memberList)) {
                if (memberList.isSelectionEmpty()) {
                    return;
                } else {
                    removeMembers(memberList.getSelectedValues());
                }
            }
        }

        public void mousePressed(MouseEvent ev) {}

        public void mouseReleased(MouseEvent ev) {}

        public void mouseEntered(MouseEvent ev) {}

        public void mouseExited(MouseEvent ev) {}
    }

    /**
     * 所属リスト操作のキーリスナー
     */
    private class MemberListKeyListener extends KeyAdapter {
        public MemberListKeyListener() {
        }
        
        public void keyPressed(KeyEvent evt) {
            // Enter and Escape in the list act like OK and Cancel, and other keys keep the list's
            // normal behaviour.
            if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                result = 1;
                applyInput();
                dispose();
            }
            else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                result = 2;
                dispose(); 
            }
        }
    }

    /**
     * 追加グループリスト操作のキーリスナー
     */
    private class GroupListKeyListener extends KeyAdapter {
        public GroupListKeyListener() {
        }
        
        public void keyPressed(KeyEvent evt) {
            // Same handling as the member list's key listener.
            if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                result = 1;
                applyInput();
                dispose();
            }
            else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                result = 2;
                dispose();
            }
        }
    }

    private void removeMembers(Object[] members) {
        // When the user is protected, this first nulls the administrators entry in the array, and
        // the loop below skips null entries.
        removeAdministrators(members);

        // Each removed group is appended to the end of the left list, so repeated moves can change
        // its order.
        for (int i = 0; i < members.length; i++) {
            if (members[i] != null) {
                memberModel.removeElement(members[i]);
                groupModel.addElement(members[i]);
            }
        }
    }

    /**
     * 管理者ユーザの場合、administratorsグループを削除対象から外します。
     */
    private void removeAdministrators(Object[] members) {
        String encryptedUserName = "";
        String managerName = "";

        //接続方式の判別
        managerName = (AppContext.loginState.adminUser != null)
                ? AppContext.loginState.adminUser.getProjectName()
                : AppContext.loginState.loginUser.getUserId();
        
        // The administrators group is protected when the edited user is named "administrator" or
        // equals the active connection's project name (admin login) or user id (regular login).
        if ("administrator".equals(user.getName())
                || managerName.equals(user.getName())) {
            // Matched by display text, so any entry whose toString is "administrators" is kept.
            for (int i = 0; i < members.length; i++) {
                if ("administrators".equals(members[i].toString())) {
                    members[i] = null;
                }
            }
        }
    }

    private void addMembers(Object[] groups) {
        // Null entries are skipped; each group is appended to the right list and removed from the
        // left one.
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != null) {
                memberModel.addElement(groups[i]);
                groupModel.removeElement(groups[i]);
            }
        }
    }
    
    /**
     * 各リストの選択値変更処理
     */
    public void valueChanged(ListSelectionEvent event) {
        // Any selection change in either list re-evaluates the move buttons.
        updateButtons();
    }

} // end class
