/*
 * Runs a modal administration dialog with a sidebar of three categories (projects, groups, users)
 * and a centre area that holds one management panel, rebuilt from the stored arrays whenever the
 * sidebar selection changes. Buttons, Enter/Escape keys and fast double presses either open a
 * sub-dialog (new project, permissions, lock, user or group editor) or call the server through
 * AppContext.loginState.adminUser. Most successful paths end by writing an integer into result and
 * disposing the dialog. The caller then reads getResult together with getSelectedCategory,
 * getSelectedUser, getSelectedGroup or the projectDialog field. Server failures become MessageView
 * messages through one repeated pattern: the text after the first space of a NeedReBootException
 * reason or RemoteException message is compared to a fixed token, and a NO_SESSION token also
 * clears the stored login state. The list fields are replaced each time a panel is built, so
 * helpers read the lists of the panel built last.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.group.DuplicateGroupException;
import JP.co.obnevio.caddies.jomt.enterprise.group.Group;
import JP.co.obnevio.caddies.jomt.enterprise.group.NoGroupException;
import JP.co.obnevio.caddies.jomt.enterprise.member.Member;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.jomt.enterprise.user.DuplicateUserException;
import JP.co.obnevio.caddies.jomt.enterprise.user.NoAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.User;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ワークスペース管理ツールダイアログ
 */
public class WsManagementDialog extends JDialog implements ActionListener, ListSelectionListener, MouseListener {

    /**
     * Parent frame; it is passed as owner to every sub-dialog opened here and used to centre those
     * dialogs and this one.
     */
    private Frame owner = null;
    /**
     * Sidebar list of the three category labels; its selected string picks which panel
     * valueChanged builds and is what getSelectedCategory returns.
     */
    private JList categoryList = null;
    /**
     * Holds one category panel in a single-cell grid; the constructor adds the first one, and
     * valueChanged clears it with removeAll before adding the next.
     */
    private JPanel contentPanel = null;
    // プロジェクトリスト
    private Object[] projects = null;
    /**
     * Holds project names only (Strings), not ProjectInfo objects, which is why the project
     * actions look each name up again through findProject.
     */
    private JList projectList = null;
    // プロジェクトを選択モードにするかどうか。プロジェクトを選択可能にする場合に利用
    private boolean selectMode = false;
    // プロジェクトを選択モードにすると項目を選べるようになるのでそれを保持する変数
    private String selectedProjectName = null;
    // 新規プロジェクト作成ダイアログ
    public AddProjectDialog projectDialog = null;

    //ユーザー管理
    private JList userList = null;
    /**
     * Display-only list of the selected user's groups; it is disabled, and valueChanged swaps its
     * data through setListData.
     */
    private JList userGroupList = null;
    /**
     * Users as handed to the constructor; createSortedList sorts this same array in place, so its
     * order changes the first time the user panel is built.
     */
    private Object[] users = null;
    /**
     * Groups of the selected user; null until loadUserGroups fills it, and createUserGroupPanel
     * turns null into an empty array.
     */
    private Object[] userGroups = null;
    /**
     * Set only by confirmDeleteUser after the delete prompt is confirmed, so it is non-null after
     * a USER_DELETE close with result 9.
     */
    private User selectedUser = null;
    //ユーザー削除ボタン
    private JButton deleteUserButton = null;
    //ノーログインボタン
    private JButton noLoginButton = null;

    // グループ管理
    private JList groupList = null;
    /**
     * Display-only member list of the selected group, refreshed from groupMembers in valueChanged.
     */
    private JList groupMemberList = null;
    /**
     * Groups shown in groupList; createGroupPanel replaces a null array with an empty one.
     */
    private Object[] groups = null;
    /**
     * Members of the selected group as returned by getMembers; empty until a group is selected.
     */
    private Object[] groupMembers = null;
    /**
     * Set only by confirmDeleteGroup, so callers see it after a GROUP_DELETE close with result 6.
     */
    private Group selectedGroup = null;
    // グループ削除ボタン
    private JButton deleteGroupButton = null;

    //接続設定
    private String host = null;
    /**
     * Read only by createProjectPanel, together with host and userName, which adds them to the
     * header label when host is non-null.
     */
    private String serverPort = null;
    /**
     * Login name shown in the project header next to host and port.
     */
    private String userName = null;

    /**
     * 結果を保持する_result
     * 1:OKボタン −−＞ワークスペースを開く場合、初期表示のダイアログ
     * 2:プロジェクトを削除したとき
     * 3:新規プロジェクト作成後OKボタンを押したとき
     * 4:新規グループ登録後OKボタンを押したとき
     * 5:グループを編集をしてOKボタンを押したとき
     * 6:グループを削除をしてOKボタンを押したとき
     * 7:新規ユーザ登録後OKボタンを押したとき
     * 8:ユーザを編集をしてOKボタンを押したとき
     * 9:ユーザを削除をしてOKボタンを押したとき
     * 10:ユーザをノーログインにしてOKボタンを押したとき。
     * 11:バックアップボタンを押したとき
     */
    private int result = 1;

    // ダブルクリック判定用の前回クリック時刻
    public long lastClickTime = 0;



    /**
     * ユーザを取得するメソッド
     *
     */
    public User getSelectedUser() {
        // Null unless the dialog closed through USER_DELETE after confirmation; this class makes
        // no server delete call, so the caller acts on the returned user.
        return selectedUser;
    }

    /**
     * グループを取得するメソッド
     *
     */
    public Group getSelectedGroup() {
        // Null unless GROUP_DELETE passed all its checks and was confirmed; as with users, this
        // class only records the group and makes no server delete call.
        return selectedGroup;
    }

    /*
     * コンストラクタ
     * @param[in] 	owner			フレーム
     * @param[in]	projects		プロジェクトリスト
     * @param[in]	groups	グループリスト
     * @param[in]	users	ユーザリスト
     * @param[in]	category		サイドバーのカテゴリ選択
     *
     */
    public WsManagementDialog(
            Frame owner,
            Object[] projects,
            Group[] groups,
            User[] users,
            String category) {
        // Modal, so setVisible(true) on this dialog blocks the caller until dispose runs, after
        // which getResult and the other getters can be read.
        super(owner, true);
        this.owner = owner;
        // The arrays are kept by reference, not copied; changes made here, such as the in-place
        // sort of users, are visible to whoever passed them.
        this.projects = projects;
        this.groups = groups;
        this.users = users;

        // サイドバーの初期化、以前の状態を保持する
        if (category == null) {
            // A null category falls back to the project label, so a first opening shows the
            // project panel.
            category = ResourceManager.getInstance().getString("ui.admin_dialog.text.project.label");
        }
        // createCategoryPanel selects the category before it attaches the selection listener, so
        // this initial selection does not trigger valueChanged.
        JPanel categoryPanel = createCategoryPanel(category);

        // ボタンの作成
        JPanel buttonPanel = createButtonPanel();

        // コンテントパネル
        contentPanel = new JPanel(new GridLayout(1, 0));
        // 初期表示
        JPanel cPanel = null;
        // カテゴリ選択
        if (category == null ||
                category.equals(ResourceManager.getInstance().getString("ui.admin_dialog.text.project.label"))) {
            // The category must be null or equal to one of the three sidebar labels; any other
            // string matches no branch and leaves cPanel null when it is added below.
            cPanel = createProjectPanel();
        } else if (category.equals(ResourceManager.getInstance().getString("ui.admin_dialog.text.group.label"))) {
            cPanel = createGroupPanel();
        } else if (category.equals(ResourceManager.getInstance().getString("ui.admin_dialog.text.user.label"))) {
            cPanel = createUserPanel();
        }
        contentPanel.add(cPanel);



        Container contentPane = this.getContentPane();
        this.setTitle(ResourceManager.getInstance().getString("ui.ws_management_tool_dialog.title"));
        contentPane.setLayout(new BorderLayout());
        // The centre gets the category panel, the south the Close or OK/Cancel row, and the west
        // the sidebar.
        contentPane.add(contentPanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        contentPane.add(categoryPanel, BorderLayout.WEST);
        // pack sizes the dialog to the first panel's preferred size; later category switches in
        // valueChanged do not call pack again, so the size stays.
        this.pack();
        // ownerを基本にして表示する位置を決定させる
        this.setLocationRelativeTo(owner);
    }



    /**
     * サイドバーのカテゴリ選択パネルの生成メソッド
     * @param[in]	category		カテゴリ選択
     * @return		カテゴリパネル
     */
    private JPanel createCategoryPanel(String category) {
        // Sidebar with the category list in the centre and the backup button below it, framed by a
        // titled border.
        JPanel categoryPanel = new JPanel(new BorderLayout());
        // The order here is the sidebar order; the same three resource strings are compared with
        // equals in the constructor, valueChanged and CategoryCellRenderer, so a label change must
        // keep them in step.
        String[] labels = {
                ResourceManager.getInstance().getString("ui.admin_dialog.text.project.label"),
                ResourceManager.getInstance().getString("ui.admin_dialog.text.group.label"),
                ResourceManager.getInstance().getString("ui.admin_dialog.text.user.label")
        };

        // カテゴリリストの作成
        categoryList = new JList(labels);
        categoryList.setCellRenderer(new CategoryCellRenderer());
        // Single selection, so getSelectedValue names exactly one category.
        categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The false argument skips scrolling; a category string not among the labels leaves
        // nothing selected.
        categoryList.setSelectedValue(category, false);
        // Registered only after the initial selection, so only later changes reach valueChanged
        // and rebuild the content panel.
        categoryList.addListSelectionListener(this);
        CompoundBorder categoryBorder = new CompoundBorder(new LineBorder(Color.black), new LineBorder(Color.white));
        categoryList.setBorder(categoryBorder);
        categoryPanel.add(categoryList, BorderLayout.CENTER);

        // バックアップボタンの作成
        JButton backupButton = new JButton(ResourceManager.getInstance().getString("ui.admin_dialog.button.backup.label"));
        backupButton.setToolTipText(ResourceManager.getInstance().getString("ui.admin_dialog.button.backup.tooltip"));
        // BACKUP closes the dialog with result 11 after capturing the selected project name.
        backupButton.setActionCommand("BACKUP");
        backupButton.addActionListener(this);
        categoryPanel.add(backupButton, BorderLayout.SOUTH);
        TitledBorder tBorder =
                BorderFactory.createTitledBorder(
                        (new CompoundBorder(new LineBorder(Color.black), new LineBorder(Color.white))),
                        ResourceManager.getInstance().getString("ui.admin_dialog.text.manage.label"));
        // ボーダーの作成
        categoryPanel.setBorder(tBorder);
        return categoryPanel;
    }



    /**
     * ボタンの生成メソッド
     * @return		ボタンパネル
     */
    private JPanel createButtonPanel() {
        // 右側の配置にする
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Creates judgment buttons.
        if (selectMode) {
            // With selectMode set, the row offers OK (result 1 with the project name captured) and
            // Cancel (result 1 without capturing); otherwise it holds a single Close button.
            JButton okButton = new JButton(ResourceManager.getInstance().getString("projectview.button.ok.label"));
            okButton.setToolTipText(ResourceManager.getInstance().getString("projectview.button.ok.tooltip"));
            okButton.setActionCommand("OK");
            okButton.addActionListener(this);

            JButton cancelButton = new JButton(ResourceManager.getInstance().getString("projectview.button.cancel.label"));
            okButton.setToolTipText(ResourceManager.getInstance().getString("projectview.button.cancel.tooltip"));
            cancelButton.setActionCommand("CANCEL");
            cancelButton.addActionListener(this);

            // On macOS Cancel is placed left of OK; elsewhere OK comes first.
            if (ResourceManager.isMacOs()) {
                buttonPanel.add(cancelButton);
                buttonPanel.add(okButton);
            } else {
                buttonPanel.add(okButton);
                buttonPanel.add(cancelButton);
            }
        } else {
            // Close ends with result 1 and leaves selectedProjectName untouched.
            JButton closeButton = new JButton(ResourceManager.getInstance().getString("projectview.button.close_property.label"));
            closeButton.setToolTipText(ResourceManager.getInstance().getString("projectview.button.close_property.label"));
            closeButton.setActionCommand("CLOSE");
            closeButton.addActionListener(this);

            buttonPanel.add(closeButton);
        }

        // ボタンパネルに区切りをつけるようにセパレータを入れる
        JPanel panel = new JPanel(new BorderLayout());
        // The separator on top divides the buttons from the panel content; the buttons sit in the
        // south of this wrapper.
        panel.add(new JSeparator(), BorderLayout.NORTH);
        panel.add(buttonPanel, BorderLayout.SOUTH);


        return panel;
    }



    /*
     * プロジェクトタブを作成するメソッド
     * @return プロジェクトのマネジメントパネル
     */
    private JPanel createProjectPanel() {
        // Builds the project panel: an optional connection header, the name list and, outside
        // select mode, the add, permission, lock and delete buttons.
        TitledBorder tBorder = BorderFactory.createTitledBorder((new CompoundBorder(
                new LineBorder(Color.black), new LineBorder(Color.white))), ResourceManager.getInstance().getString("ui.admin_dialog.text.project.label"));
        JPanel projectPanel = new JPanel(new BorderLayout());
        JPanel panel = null;
        String labelText = null;
        //接続時　host user_nameを表示
        if (host != null) {
            // With host set, the header reads for example "P [ H = srv:7000 U = admin ] ", where
            // P, H and U are the resource texts for the project, host-name and user-name keys.
            labelText = new StringBuffer().append(getLabelText("ws.admin.project")).append(" [ ")
                    .append(getLabelText("ws.login.host_name")).append(" = ").append(host)
                    .append(":").append(serverPort)
                    .append(" ").append(getLabelText("ws.login.user_name")).append(" = ")
                    .append(userName).append(" ] ").toString();
        } else {
            // Without host, only the project resource text is shown.
            labelText = getLabelText("ws.admin.project");
        }
        JLabel label = new JLabel(labelText);
        // リスト作成とレンダラをセット
        List<String> projectNames = new ArrayList<>();

        // projects may mix ProjectInfo and String entries; a ProjectInfo without a name and any
        // other type are skipped, e.g. [info("a"), info(null), "b"] gives ["a", "b"], so list
        // positions need not match array positions and actions work by name.
        if (projects != null) {
            for (int i = 0; i < projects.length; i++) {
                if (projects[i] instanceof ProjectInfo) {
                    if (((ProjectInfo) projects[i]).getName() != null) {
                        projectNames.add(((ProjectInfo) projects[i]).getName());
                    }
                } else if (projects[i] instanceof String) {
                    projectNames.add((String) projects[i]);
                }
            }
        }


        projectList = new JList(projectNames.toArray());
        // The listener gets the dialog itself; the static setResult and isSelectMode accessors at
        // the end of this class give code outside it access to result and selectMode.
        projectList.addMouseListener(new DoubleClickListener(this));

        // プロジェクトを選択する場合、複数選択ができないようにする
        projectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        projectList.setCellRenderer(new ProjectCellRenderer());
        // Preselects the first name so the buttons work without a click; an empty list keeps no
        // selection, and each project action then returns at its size check.
        if (projectNames != null && !projectNames.isEmpty()) {
            projectList.setSelectedIndex(0);
        }
        projectList.addKeyListener(new KeyCloseListener(this));
        JScrollPane scrollPane = new JScrollPane(projectList);
        projectPanel.add(label, BorderLayout.NORTH);
        projectPanel.add(scrollPane, BorderLayout.CENTER);

        // ボタンパネルの作成
        JPanel buttonPanel = new JPanel();
        //新規追加
        JButton addButton = new JButton(getLabelText("ws.admin.add"));
        addButton.setToolTipText(getLabelText("ws.admin.add"));
        // Action commands are the strings actionPerformed compares, so they must match its
        // branches exactly.
        addButton.setActionCommand("PROJECT_NEW");
        addButton.addActionListener(this);

        //権限設定
        JButton permissionButton = new JButton(getLabelText("ws.admin.permission"));
        permissionButton.setToolTipText(getLabelText("ws.admin.permission"));
        permissionButton.setActionCommand("PROJECT_PERMISSION");
        permissionButton.addActionListener(this);

        //ロック
        JButton lockButton = new JButton(getLabelText("ws.admin.lock"));
        lockButton.setToolTipText(getLabelText("ws.admin.lock"));
        lockButton.setActionCommand("PROJECT_LOCK");
        lockButton.addActionListener(this);

        //削除
        JButton deleteButton = new JButton(getLabelText("ws.admin.delete"));
        deleteButton.setToolTipText(getLabelText("ws.admin.delete"));
        deleteButton.setActionCommand("PROJECT_DELETE");
        deleteButton.addActionListener(this);

        // The four buttons are created in every case but added only outside select mode, so a
        // selection-mode panel shows the list alone.
        if (!selectMode) {
            // プロジェクト選択有効化の場合はボタンを表示しない
            buttonPanel.add(addButton);
            buttonPanel.add(permissionButton);
            buttonPanel.add(lockButton);
            buttonPanel.add(deleteButton);
        }
        panel = new JPanel(new BorderLayout());
        panel.add(projectPanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        // The border is set on the wrapper so the title frames the list and the buttons together.
        panel.setBorder(tBorder);
        return panel;
    }



    /*
     * グループタブを作成するメソッド
     * @return グループのマネジメントパネル
     */
    private JPanel createGroupPanel() {
        // Builds the group panel: the group list and a disabled member list side by side, buttons
        // below, with the first group selected last.
        TitledBorder titledBorder = BorderFactory.createTitledBorder(
                (new CompoundBorder(new LineBorder(Color.black), new LineBorder(Color.white))), ResourceManager.getInstance().getString("ui.admin_dialog.text.group.label"));

        JPanel panel = new JPanel(new GridLayout(1, 0));
        JPanel panel2 = new JPanel(new BorderLayout());
        //ラベル
        JLabel label = new JLabel(getLabelText("ws.admin.group"));
        // A null groups array becomes empty so the JList and the later length check have an array
        // to work on; the field itself is replaced.
        if (groups == null) {
            groups = new Object[0];
        }
        groupList = new JList(groups);
        groupList.setCellRenderer(new GroupCellRenderer());
        groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Mouse presses go to mousePressed, which turns two presses within 400 ms into the same
        // edit as GROUP_EDIT.
        groupList.addMouseListener(this);
        // Selection changes reach valueChanged, which loads the group's members and enables or
        // disables the delete button.
        groupList.addListSelectionListener(this);
        //キーリスナの登録
        groupList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    result = 1;
                    captureSelectedProject();
                    dispose();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    result = 1;
                    captureSelectedProject();
                    dispose();
                }
            }
        });
        JScrollPane scrollPane = new JScrollPane(groupList);
        panel2.add(label, BorderLayout.NORTH);
        panel2.add(scrollPane, BorderLayout.CENTER);

        // グループ所属ユーザリストを表示する
        JPanel panel3 = new JPanel(new BorderLayout());

        panel3.add(new JLabel(getLabelText("ws.admin.group.user")), BorderLayout.NORTH);
        // No group is selected yet, so the member list starts empty unless groupMembers was filled
        // earlier.
        if (groupMembers == null) {
            groupMembers = new Object[0];
        }

        groupMemberList = new JList(groupMembers);
        groupMemberList.setCellRenderer(new UserCellRenderer());
        // Disabled so members are shown but cannot be selected.
        groupMemberList.setEnabled(false);
        // Same Enter/Escape handling as the group list.
        groupMemberList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    result = 1;
                    captureSelectedProject();
                    dispose();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    result = 1;
                    captureSelectedProject();
                    dispose();
                }
            }
        });
        JScrollPane scrollPane2 = new JScrollPane(groupMemberList);
        panel3.add(scrollPane2, BorderLayout.CENTER);
        panel.add(panel2);
        panel.add(panel3);

        // ボタンパネル
        JPanel buttonPanel = new JPanel();
        //グループ新規作成ボタン
        JButton addButton = new JButton(getLabelText("ws.admin.add"));
        addButton.setToolTipText(getLabelText("ws.admin.add"));
        addButton.setActionCommand("GROUP_NEW");
        addButton.addActionListener(this);

        //グループ編集ボタン
        JButton editButton = new JButton(getLabelText("ws.admin.edit"));
        editButton.setToolTipText(getLabelText("ws.admin.edit"));
        editButton.setActionCommand("GROUP_EDIT");
        editButton.addActionListener(this);

        //グループ削除ボタン
        deleteGroupButton = new JButton(getLabelText("ws.admin.delete"));
        deleteGroupButton.setToolTipText(getLabelText("ws.admin.delete"));
        deleteGroupButton.setActionCommand("GROUP_DELETE");
        deleteGroupButton.addActionListener(this);
        buttonPanel.add(addButton);
        buttonPanel.add(editButton);
        buttonPanel.add(deleteGroupButton);
        JPanel panel4 = new JPanel(new BorderLayout());
        panel4.add(panel, BorderLayout.CENTER);
        panel4.add(buttonPanel, BorderLayout.SOUTH);
        panel4.setBorder(titledBorder);

        // グループを選択
        if (groups != null && groups.length > 0 && groups[0] != null) {
            groupList.setSelectedIndex(0);
        }
        return panel4;
    }



    /**
     * ユーザタブを作成するメソッド
     *
     * @return ユーザーのマネジメントパネル
     *
     */
    private JPanel createUserPanel() {
        // Builds the user panel: sorted user list, disabled group list and four buttons, with the
        // first user selected last.
        TitledBorder titledBorder = BorderFactory.createTitledBorder((new CompoundBorder(new LineBorder(
                Color.black), new LineBorder(Color.white))), ResourceManager.getInstance().getString("ui.admin_dialog.text.user.label"));

        JPanel panel = new JPanel(new GridLayout(1, 0)); // ユーザタブ　マネジメント
        // createUserGroupPanel creates userGroupList and createUserButtonPanel creates
        // noLoginButton; both must exist before the selection below fires valueChanged, which uses
        // them.
        JPanel panel2 = createUserListPanel();
        JPanel panel3 = createUserGroupPanel();
        panel.add(panel2);
        panel.add(panel3);

        // ボタンパネル
        JPanel buttonPanel = createUserButtonPanel();
        JPanel panel4 = new JPanel(new BorderLayout());
        panel4.add(panel, BorderLayout.CENTER);
        panel4.add(buttonPanel, BorderLayout.SOUTH);
        panel4.setBorder(titledBorder);

        // ユーザーを選択
        if (users != null && users.length > 0 && users[0] != null) {
            // users was sorted in place by createSortedList, so users[0] and list index 0 are the
            // same entry; selecting it fires valueChanged, which queries the server for that
            // user's groups and login state.
            userList.setSelectedIndex(0);
        }
        return panel4;
    }



    /**
     * ユーザタブ―　ユーザリストを表示する
     *
     */
    private JPanel createUserListPanel() {
        // Left half of the user panel: a label plus the sorted, single-selection user list.
        JPanel panel1 = new JPanel(new BorderLayout());
        JLabel label1 = new JLabel(getLabelText("ws.admin.user"));
        // Null becomes an empty array before sorting, since Arrays.asList needs an array.
        if (users == null) {
            users = new Object[0];
        }
        // The JList shows a sorted copy, and the users field is reordered too, because the sort
        // runs on a view backed by it.
        userList = createSortedList(users);
        userList.setCellRenderer(new UserCellRenderer());
        userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        userList.addListSelectionListener(this);
        // Same double-press handling as the group list, leading to the USER_EDIT path in
        // mousePressed.
        userList.addMouseListener(this);
        //キーリスナの登録
        userList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    result = 1;
                    dispose();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    result = 1;
                    dispose();
                }
            }
        });
        JScrollPane scrollPane = new JScrollPane(userList);
        panel1.add(label1, BorderLayout.NORTH);
        panel1.add(scrollPane, BorderLayout.CENTER);
        return panel1;
    }



    /*
     * ソートされたJListを作成する
     */
    private JList createSortedList(Object[] originalList) {
        // Arrays.asList is a fixed-size view backed by originalList, so Collections.sort reorders
        // originalList itself, e.g. ["b","a"] becomes ["a","b"] in both; elements must be non-null
        // and mutually Comparable, otherwise the sort throws, and toArray gives the JList a
        // separate array.
        List list = Arrays.asList(originalList);
        Collections.sort(list);
        return new JList(list.toArray());
    }



    /**
     * ユーザタブ―　ユーザ所属のグループリストを表示する
     */
    private JPanel createUserGroupPanel() {
        // Right half of the user panel: a label and the disabled list of the selected user's
        // groups.
        JPanel panel2 = new JPanel(new BorderLayout());
        panel2.add(new JLabel(getLabelText("ws.admin.user.group")), BorderLayout.NORTH);
        if (userGroups == null) {
            userGroups = new Object[0];
        }
        // GroupCellRenderer gives each entry the group icon.
        userGroupList = new JList(userGroups);
        userGroupList.setCellRenderer(new GroupCellRenderer());
        //キーリスナの登録
        userGroupList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    result = 1;
                    dispose();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    result = 1;
                    dispose();
                }
            }
        });
        // 選択させないようにする
        userGroupList.setEnabled(false);
        JScrollPane scrollPane2 = new JScrollPane(userGroupList);
        panel2.add(scrollPane2, BorderLayout.CENTER);
        return panel2;
    }



    /*
     * ユーザーのボタンパネルを作成
     * @return ボタンパネル
     */
    private JPanel createUserButtonPanel() {
        // Builds the add, edit, delete and no-login buttons; delete and no-login are also kept in
        // fields.
        JPanel buttonPanel = new JPanel();
        //ユーザー新規作成ボタン
        JButton addButton = new JButton(getLabelText("ws.admin.add"));
        addButton.setToolTipText(getLabelText("ws.admin.add"));
        addButton.setActionCommand("USER_NEW");
        addButton.addActionListener(this);

        //ユーザー編集ボタン
        JButton editButton = new JButton(getLabelText("ws.admin.edit"));
        editButton.setToolTipText(getLabelText("ws.admin.edit"));
        editButton.setActionCommand("USER_EDIT");
        editButton.addActionListener(this);

        //ユーザー削除ボタン
        deleteUserButton = new JButton(getLabelText("ws.admin.delete"));
        deleteUserButton.setToolTipText(getLabelText("ws.admin.delete"));
        deleteUserButton.setActionCommand("USER_DELETE");
        deleteUserButton.addActionListener(this);

        //ノーログインボタン
        noLoginButton = new JButton(getLabelText("ws.admin.nologin"));
        noLoginButton.setToolTipText(getLabelText("ws.admin.nologin"));
        noLoginButton.setActionCommand("USER_NO_LOGIN");
        noLoginButton.addActionListener(this);
        buttonPanel.add(addButton);
        buttonPanel.add(editButton);
        buttonPanel.add(deleteUserButton);
        buttonPanel.add(noLoginButton);
        return buttonPanel;
    }



    /**
     * ユーザアカウントを取得
     * @param userName ユーザー名
     * @param actionCommand ユーザー選択の状況
     * @return ユーザーがログインユーザ
     */
    private boolean checkUserAccount(String userName, String actionCommand) {
        // Returns true when the server reports the user logged in, and also after
        // NoAccountException or RemoteException, because result starts true and those handlers do
        // not return; DB and reboot failures return false. E.g. a logged-in user with USER_DELETE
        // gets the cannot-delete message and true. USER_DELETE stops on true, USER_NO_LOGIN goes
        // on only on true, and canEditUser refuses on true.
        boolean result = true;
        boolean retry = false;
        do {
            try {
                result = AppContext.loginState.adminUser.isUserLoggedIn(userName);
            } catch (NoAccountException ex) {
                // The action command only chooses which message says the account no longer exists.
                if (actionCommand.equals("USER_EDIT")) {
                    MessageView.showInfo("app", "cannot_edit_user_for_deleted.message");
                } else if (actionCommand.equals("USER_DELETE")) {
                    MessageView.showInfo("app", "cannot_delete_user_for_deleted.message");
                } else if (actionCommand.equals("USER_NO_LOGIN")) {
                    MessageView.showInfo("app", "cannot_no_login_user_for_deleted.message");
                }
            } catch (DBException ex) {
                MessageView.showInfo("app", "db_error.message");
                return false;
            } catch (NeedReBootException ex) {
                // The part after the first space is compared, e.g. reason "X OUT_OF_MEMORY" yields
                // "OUT_OF_MEMORY"; a reason without a space gets the generic reboot warning.
                String reason = ex.getFaultReason();
                if (reason.indexOf(" ") != -1) {
                    reason = reason.substring(reason.indexOf(" ") + 1, reason.length());
                    if (reason.equals("OUT_OF_MEMORY")) {
                        MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                    } else if (reason.equals("NO_LICENCE")) {
                        MessageView.showWarning("app", "no_server_license.message");
                    } else {
                        MessageView.showWarning("app", "need_reboot.message");
                    }
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
                return false;
            } catch (RemoteException ex) {
                // Parsed like the reboot reason: "NO_SESSION" after the first space clears the
                // login state below, while any other text, or no space at all, shows a connection
                // failure message.
                String message = ex.getMessage();
                if (message.indexOf(" ") != -1) {
                    message = message.substring(message.indexOf(" ") + 1, message.length());
                    if (message.equals("NO_SESSION")) {
                        MessageView.showInfo("app", "cannot_connect.message");
                        // Login state is cleared in three places, in this order: the session's
                        // user first, then the login-manager record, and last the connection's
                        // session reference. setLoginAdminUser(null) has to come last because the two
                        // calls before it still reach the session through the connection.
                        AppContext.loginState.adminUser.setProjectName(null);
                        AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                        AppContext.loginState.setLoginAdminUser(null);
                    } else {
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            }
        } while (retry);
        // For a logged-in user only edit and delete show a message here; USER_NO_LOGIN and other
        // commands return true silently.
        if (result) {
            if (actionCommand.equals("USER_EDIT")) {
                MessageView.showInfo("app", "cannot_edit_user.message");
            } else if (actionCommand.equals("USER_DELETE")) {
                MessageView.showInfo("app", "cannot_delete_user.message");
            }
        } else {
            return false;
        }
        return true;
    }



    // 選択ユーザの所属グループを読み込む
    private void loadUserGroups(User user) {
        // getUserGroupNames returns an empty array after failures, so userGroups is then rebuilt
        // from an empty request rather than kept.
        String[] groupNames = getUserGroupNames(user);
        if (groupNames != null) {
            // The names go through getMembers, and its result replaces userGroups, which
            // valueChanged hands to userGroupList.
            userGroups = AppContext.loginState.adminUser.getMembers(groupNames);
        }
    }



    // ユーザーのグループリストを取得する
    private String[] getUserGroupNames(User user) {
        // Starts as an empty array, so each failure path returns an empty array after its message.
        String[] groupNames = new String[0];
        boolean retry = false;
        do {
            // ユーザから所属しているグループのリストを取得する
            try {
                // Looked up by the user's id, not by name.
                groupNames = AppContext.loginState.adminUser.getGroupsContainingUser(user.getId());
            } catch (NoAccountException e) {
                MessageView.showInfo("app", "no_such_user.message");
            } catch (RemoteException e) {
                String message = e.getMessage();
                if (message.indexOf(" ") != -1) {
                    message = message.substring(message.indexOf(" ") + 1, message.length());
                    if (message.equals("NO_SESSION")) {
                        MessageView.showInfo("app", "cannot_connect.message");
                        AppContext.loginState.adminUser.setProjectName(null);
                        AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                        AppContext.loginState.setLoginAdminUser(null);
                    } else {
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            }
        } while (retry);
        return groupNames;
    }



    /**
     * リソースを読み込む
     *
     * @param key リソースキー
     * @return リソース文字列
     */
    private String getLabelText(String key) {
        // Appends ".label", e.g. "ws.admin.add" is read as "ws.admin.add.label" from the view
        // preferences.
        return AppContext.viewPreferences.getDefaultValue(key + ".label");
    }



    /*
     * 結果を取得するメソッド
     * @return _result
     */
    public int getResult() {
        // One of the codes listed on result; 1 unless an action set another before closing.
        return result;
    }



    // 選択されているカテゴリーを取得する
    public String getSelectedCategory() {
        // The sidebar holds only the three label strings, so the cast holds; null when nothing is
        // selected.
        return (String) categoryList.getSelectedValue();
    }



    /**
     * Stores the selected project name for the caller; any exception, such as a null projectList
     * when no project panel was built, leaves null.
     */
    public void captureSelectedProject() {
        try {
            selectedProjectName = (String) projectList.getSelectedValue();
        } catch (Exception e) {
            selectedProjectName = null;
        }
    }



    /*
     *  検出：リスト選択変更イベント
     *  ユーザが選択している項目表示を変更する
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Dispatches on the source list: user list, group list or sidebar; events from other lists
        // are ignored, and each handled change may call the server.
        Object source = e.getSource();
        if (source.equals(userList)) {
            // ユーザが選択した項目のリストを得る
            Object obj = userList.getSelectedValue();
            // instanceof also filters out a null selection, for example when the list is emptied.
            if (obj instanceof User) {
                User user = (User) obj;
                // しかし、所属しているグループがない場合もある
                loadUserGroups(user);
                // setListData swaps in the newly loaded groups.
                userGroupList.setListData(userGroups);

                // ログインユーザ名
                String loginUserName = AppContext.viewPreferences.getDefaultString("ws.admin_login.user_name");
                // 選択したユーザ名
                String targetUserName = user.getName();
                // Enabled only for a user other than the login user whom checkUserAccount reports
                // as logged in; with login user "admin", a logged-in "bob" enables it, while
                // "admin" or a logged-out "bob" disables it.
                if (checkUserAccount(user.getName(), "USER_NO_LOGIN")) {
                    // ユーザが自分自身のときはノーログインボタンは無効
                    if (loginUserName.equals(targetUserName)) {
                        noLoginButton.setEnabled(false);
                    }
                    // Administratorが自分以外の時はノーログインボタンを有効
                    else {
                        noLoginButton.setEnabled(true);
                    }
                } else {
                    noLoginButton.setEnabled(false);
                }
            }
        } else if (source.equals(groupList)) {
            // ユーザが選択した項目のリストを得る
            Object obj = groupList.getSelectedValue();
            if (obj instanceof Group) {
                Group group = (Group) obj;
                // loadGroupMembers turns the group's user ids into the member list shown on the
                // right.
                loadGroupMembers(group);
                groupMemberList.setListData(groupMembers);
            }
            // The cast is made only when the selection carries a Group.
            if (obj instanceof Group && ((Group) obj).getName().equals("administrators")) {
                // The group named "administrators" cannot be deleted, so its delete button is
                // disabled; any other selection, including none, enables it.
                deleteGroupButton.setEnabled(false);
            } else {
                deleteGroupButton.setEnabled(true);
            }
        }
        // ダイアログのコンテントパネルを更新する
        else if (source.equals(categoryList)) {
            // Rebuilding replaces projectList, groupList or userList with a new JList, so the
            // previous selection is lost and the new panel preselects its first row.
            String category = (String) categoryList.getSelectedValue();
            // removeAll before add keeps the single-cell grid holding only the new panel.
            contentPanel.removeAll();
            // This placeholder remains when the label matches none of the three.
            JPanel tabPanel = new JPanel(new GridLayout(1, 0));

            if (category.equals(ResourceManager.getInstance().getString("ui.admin_dialog.text.project.label"))) {
                tabPanel = createProjectPanel();
            } else if (category.equals(ResourceManager.getInstance().getString("ui.admin_dialog.text.group.label"))) {
                tabPanel = createGroupPanel();
            } else if (category.equals(ResourceManager.getInstance().getString("ui.admin_dialog.text.user.label"))) {
                tabPanel = createUserPanel();
            }
            contentPanel.add(tabPanel);
            // updateUI reinstalls the UI delegate, which revalidates and repaints, so the new
            // panel appears without another pack.
            contentPanel.updateUI();
        }
    }



    // グループIDからメンバーリストを取得する
    private void loadGroupMembers(Object obj) {
        // Anything that is not a Group, including null, is ignored.
        if (!(obj instanceof Group)) {
            return;
        }

        Group group = (Group) obj;
        // getUsers gives user ids; a null array leaves groupMembers as it was.
        String[] userIds = group.getUsers();
        if (userIds != null) {
            // IDから名前のリストに変換
            groupMembers = AppContext.loginState.adminUser.getMembers(userIds);
        }
    }




    /**
     * メニュー動作を検出する
     *
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the action command strings set on the buttons; branches that succeed set
        // result and dispose, while early returns keep the dialog open with result unchanged.
        String actionCommand = e.getActionCommand();
        if (actionCommand.equals("PROJECT_NEW")) {
            // Result 3 is set only when AddProjectDialog returned 1.
            ProjectInfo info = new ProjectInfo();
            // false means the new-project dialog did not return 1, so this dialog stays open.
            if (!addProject(info)) {
                return;
            }
            result = 3;
            this.dispose();
        } else if (actionCommand.equals("PROJECT_PERMISSION")) {
            // Each project action checks in turn that the list is not empty, that a name is
            // selected, and that the project is still on the server; findProject has already shown
            // a message when it returns null.
            if (projectList.getModel().getSize() == 0) {
                return;
            }
            String projectName = (String) projectList.getSelectedValue();
            if (projectName == null) {
                return;
            }
            ProjectInfo projectInfo = findProject(projectName);
            if (projectInfo == null) {
                return;
            }
            if (!editProjectPermission(projectInfo)) {
                return;
            }
            // After a successful permission change a message is shown, but the dialog stays open
            // and result is not changed.
            MessageView.showQuestion("app", "set_permission.message");

        } else if (actionCommand.equals("PROJECT_DELETE")) {
            if (projectList.getModel().getSize() == 0) {
                return;
            }
            String projectName = (String) projectList.getSelectedValue();
            if (projectName == null) {
                return;
            }
            ProjectInfo projectInfo = findProject(projectName);
            if (projectInfo == null) {
                return;
            }
            // deleteProject asks for confirmation, refuses projects in use and runs the removal
            // command; only when all of these pass does the dialog close with result 2.
            if (!deleteProject(projectInfo)) {
                return;
            }
            MessageView.showQuestion("app", "remove_project.message");
            result = 2;
            this.dispose();
        } else if (actionCommand.equals("PROJECT_LOCK")) {
            if (projectList.getModel().getSize() == 0) {
                return;
            }
            String projectName = (String) projectList.getSelectedValue();
            if (projectName == null) {
                return;
            }
            ProjectInfo projectInfo = findProject(projectName);
            if (projectInfo == null) {
                return;
            }
            // The lock dialog does not close this one; result is untouched however it returns.
            if (!showProjectLockDialog(projectInfo)) {
                return;
            }
        } else if (actionCommand.equals("GROUP_NEW")) {
            // グループ追加
            Group group = new Group();
            // addGroup runs the group editor loop and registers the group on the server.
            addGroup(group);
            result = 4;
            this.dispose();
        } else if (actionCommand.equals("GROUP_EDIT")) {
            // グループ編集
            Group group = (Group) groupList.getSelectedValue();
            if (group == null) {
                return;
            }
            // Refused when any other member of the group is logged in; canEditGroup shows the
            // message.
            if (!canEditGroup(group)) {
                return;
            }
            editGroup(group);
            result = 5;
            this.dispose();
        } else if (actionCommand.equals("GROUP_DELETE")) {
            // グループ削除
            Group group = (Group) groupList.getSelectedValue();
            if (group == null) {
                return;
            }
            // 削除できるかどうか確認
            if (!canRemoveGroup(group)) {
                return;
            }
            // administratorsは削除できない
            if (group.getName().equals("administrators")) {
                MessageView.showInfo("app", "cannot_delete_administrators.message");
                return;
            }
            // グループ削除
            if (!confirmDeleteGroup(group)) {
                return;
            }
            // Result 6 tells the caller to act on getSelectedGroup, which confirmDeleteGroup has
            // just set.
            result = 6;
            this.dispose();

        } else if (actionCommand.equals("USER_NEW")) {
            // ユーザー追加
            User user = new User();
            // addUser loops the editor until cancel or valid input and registers the user.
            addUser(user);
            result = 7;
            this.dispose();
        } else if (actionCommand.equals("USER_EDIT")) {
            // ユーザー編集
            // ユーザーリストからユーザーを一人選択
            User user = (User) userList.getSelectedValue();
            if (user == null) {
                return;
            }
            // 編集できるかどうか確認
            if (!canEditUser(user)) {
                return;
            }
            // 編集ダイアログ表示
            editUser(user);
            result = 8;
            this.dispose();
        } else if (actionCommand.equals("USER_DELETE")) {
            User user = (User) userList.getSelectedValue();
            if (user == null) {
                return;
            }
            // 削除できるかどうか確認する
            if (!canDeleteUser(user)) {
                return;
            }
            // ユーザがログインしていないか確認
            if (checkUserAccount(user.getName(), "USER_DELETE")) {
                return;
            }

            // ユーザ削除処理
            if (!confirmDeleteUser(user)) {
                return;
            }
            result = 9;
            this.dispose();
        } else if (actionCommand.equals("USER_NO_LOGIN")) {
            // ノーログイン対象のユーザ
            User user = (User) userList.getSelectedValue();
            if (user == null) {
                return;
            }
            String userName = user.getName();
            // Goes on only when checkUserAccount returns true, that is when the user is reported
            // logged in; otherwise it returns with the dialog open.
            if (!checkUserAccount(user.getName(), "USER_NO_LOGIN")) {
                return;
            }
            // 自分自身にノーログインはできない
            if (AppContext.viewPreferences.getDefaultString("ws.admin_login.user_name").equals(userName)) {
                MessageView.showInfo("app", "cannot_no_login_myself.message");
            } else if (MessageView.countInfo("app", "ask_no_login.message") == 0) {
                // ノーログイン設定
                setUserNoLogin(userName);
            }
            // Reached in all three cases above, so the dialog closes with 10 whether or not
            // no-login was set.
            result = 10;
            this.dispose();
        } else if (actionCommand.equals("BACKUP")) {
            result = 11;
            // The project name is captured before dispose so the caller can read it along with
            // result 11.
            captureSelectedProject();
            this.dispose();
        } else if (actionCommand.equals("OK")) {
            result = 1;
            // OK captures the project name; CLOSE and CANCEL below do not.
            captureSelectedProject();
            this.dispose();
        } else if (actionCommand.equals("CLOSE") || actionCommand.equals("CANCEL")) {
            result = 1;
            this.dispose();
        }
    }



    // プロジェクトを探す
    private ProjectInfo findProject(String projectName) {
        // Fetches the current ProjectInfo by name through getProject2; every failure shows its
        // message and returns null, which callers take as a signal to stop quietly.
        ProjectInfo projectInfo = null;
        try {
            projectInfo = AppContext.loginState.adminUser.getProject2(projectName);
        }
        //対象のプロジェクトがサーバに保存されていない場合
        catch (NoProjectException ex) {
            // The project was removed on the server after the list was built.
            MessageView.showInfo("app", "cannot_edit_project.messageForDeleted");
            return null;
        }
        //DBエラーが起こったとき
        catch (DBException ex) {
            MessageView.showInfo("app", "db_error.message");
            return null;
        }
        //メモリ不足やライセンスエラーのとき
        catch (NeedReBootException ex) {
            // Same reason parsing as in checkUserAccount.
            String reason = ex.getFaultReason();
            if (reason.indexOf(" ") != -1) {
                reason = reason.substring(reason.indexOf(" ") + 1, reason.length());
                if (reason.equals("OUT_OF_MEMORY")) {
                    MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                } else if (reason.equals("NO_LICENCE")) {
                    MessageView.showWarning("app", "no_server_license.message");
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } else {
                MessageView.showWarning("app", "need_reboot.message");
            }
            return null;
        }
        //NW関連で問題があった場合
        catch (RemoteException ex) {
            String message = ex.getMessage();
            if (message.indexOf(" ") != -1) {
                message = message.substring(message.indexOf(" ") + 1, message.length());
                if (message.equals("NO_SESSION")) {
                    MessageView.showInfo("app", "cannot_connect.message");
                    AppContext.loginState.adminUser.setProjectName(null);
                    AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                    AppContext.loginState.setLoginAdminUser(null);
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            } else {
                MessageView.showInfo("app", "fail_to_connect.message");
            }
            return null;
        }
        return projectInfo;
    }



    // プロジェクトのロック画面を表示するメソッド
    private boolean showProjectLockDialog(ProjectInfo projectInfo) {
        // Opens the lock dialog at a fixed 600×300, centred on the owner, and reports whether it
        // returned 1.
        Dimension dimension = new Dimension(600, 300);
        // A ModelLockManager is built for this project and handed to the dialog.
        ModelLockManager lockInfo = new ModelLockManager(projectInfo);
        ProjectLockDialog ProjectLockDialog = new ProjectLockDialog(owner, lockInfo, projectInfo);
        ProjectLockDialog.setSize(dimension);
        ProjectLockDialog.setLocationRelativeTo(owner);
        ProjectLockDialog.setVisible(true);

        // This local result shadows the field; the dialog's own result is not changed.
        int result = ProjectLockDialog.getResult();

        if (result == 1) {
            return true;
        }
        return false;
    }



    // 新規のプロジェクト作成ダイアログを表示するメソッド
    private boolean addProject(ProjectInfo projectInfo) {
        // Collects existing names, opens AddProjectDialog with an unnamed ProjectInfo, and keeps
        // the dialog in projectDialog only when it returns 1.
        String proName = "";
        // existing project names
        String[] tempStr = new String[projects == null ? 0 : projects.length];
        for (int i = 0; i < tempStr.length; i++) {
            tempStr[i] = projects[i] instanceof ProjectInfo ? ((ProjectInfo) projects[i]).getName() : (String) projects[i];
        }
        // The new project starts with an empty name for the dialog to fill.
        projectInfo.setName(proName);
        AddProjectDialog projectDialog2 = new AddProjectDialog(owner, projectInfo, tempStr);
        // Fixed 500×230 size, centred on the owner.
        projectDialog2.setSize(500, 230);
        projectDialog2.setLocationRelativeTo(owner);
        projectDialog2.setVisible(true);
        // Only result 1 from AddProjectDialog counts as creation. The dialog is then kept in
        // projectDialog so the caller can read what was entered.
        if (projectDialog2.getResultCode() != 1) {
            return false;
        }
        projectDialog = projectDialog2;
        return true;
    }



    // プロジェクト権限設定ダイアログを表示するメソッド
    private boolean editProjectPermission(ProjectInfo projectInfo) {
        // A project in use, or one deleted on the server, is refused before the dialog opens.
        try {
            // isProjectInUse also answers true after a network failure, so that case is refused
            // too, with both messages shown.
            if (isProjectInUse(projectInfo)) {
                MessageView.showInfo("app", "cannot_edit_project.message");
                return false;
            }
        } //対象のプロジェクトがサーバに保存されていない場合
        catch (NoProjectException ex) {
            MessageView.showInfo("app", "cannot_edit_project.messageForDeleted");
            return false;
        }
        Dimension dimension = new Dimension(600, 300);
        // The same ProjectInfo is passed for both constructor arguments.
        ProjectPermissionDialog projectPermissionDialog = new ProjectPermissionDialog(owner, projectInfo, projectInfo);
        projectPermissionDialog.setSize(dimension);
        projectPermissionDialog.setLocationRelativeTo(owner);
        projectPermissionDialog.setVisible(true);
        // The local result shadows the field; only 1 counts as a change.
        int result = projectPermissionDialog.getResult();
        if (result == 1) {
            return true;
        }
        return false;
    }



    // プロジェクトが使われているかどうかを判断する
    private boolean isProjectInUse(ProjectInfo projectInfo)
            throws NoProjectException {
        // Starts true, so a failed query counts as in use and blocks the caller's action.
        boolean result = true;
        try {
            result = AppContext.loginState.adminUser.isProjectLoggedIn(projectInfo.getName());
        } catch (NoProjectException e) {
            // Rethrown so each caller can show its own deleted-project message.
            throw e;
        }
        //NW関連で問題があった場合
        catch (RemoteException e) {
            String message = e.getMessage();
            if (message.indexOf(" ") != -1) {
                message = message.substring(message.indexOf(" ") + 1, message.length());
                if (message.equals("NO_SESSION")) {
                    MessageView.showInfo("app", "cannot_connect.message");
                    AppContext.loginState.adminUser.setProjectName(null);
                    AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                    AppContext.loginState.setLoginAdminUser(null);
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            } else {
                MessageView.showInfo("app", "fail_to_connect.message");
            }
        }
        return result;
    }



    //プロジェクトの削除メソッド
    private boolean deleteProject(ProjectInfo projectInfo) {
        // A nonzero answer to the confirmation prompt cancels before any server call.
        if (MessageView.countInfo("app", "confirm_delete_project.message") != 0) {
            return false;
        }
        int confirm = 1;
        // プロジェクトがロックされているかどうかを判断する
        try {
            // A project that is still logged into cannot be deleted.
            boolean result = AppContext.loginState.adminUser.isProjectLoggedIn(projectInfo.getName());
            if (result) {
                MessageView.showInfo("app", "cannot_edit_project.message");
                return false;
            }
        }
        //対象のプロジェクトがサーバに保存されていない場合
        catch (NoProjectException ex) {
            MessageView.showInfo("app", "cannot_delete_project.messageForDeleted");
            return false;
        }
        //NW関連で問題があった場合
        catch (RemoteException e) {
            String message = e.getMessage();
            if (message.indexOf(" ") != -1) {
                message = message.substring(message.indexOf(" ") + 1, message.length());
                if (message.equals("NO_SESSION")) {
                    MessageView.showInfo("app", "cannot_connect.message");
                    AppContext.loginState.adminUser.setProjectName(null);
                    AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                    AppContext.loginState.setLoginAdminUser(null);
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            } else {
                MessageView.showInfo("app", "fail_to_connect.message");
            }
            return false;
        }
        // プロジェクト削除コマンドを実行する
        RemoveProjectCommand rpc = new RemoveProjectCommand();
        rpc.setProject(projectInfo);
        CommandDispatcher.getInstance().execute(rpc);
        // The command reports failure through getError, not by throwing. A null exception
        // means the project was removed.
        Throwable exception = rpc.getError();
        //対象のプロジェクトがサーバに保存されていない場合
        if (exception instanceof NoProjectException) {
            MessageView.showInfo("app", "cannot_edit_project.messageForDeleted");
            return false;
        }
        //DBエラーが起こったとき
        else if (exception instanceof DBException) {
            MessageView.showInfo("app", "db_error.message");
            return false;
        }
        //メモリ不足やライセンスエラーのとき
        else if (exception instanceof NeedReBootException) {
            String reason = ((NeedReBootException) exception).getFaultReason();
            if (reason.indexOf(" ") != -1) {
                reason = reason.substring(reason.indexOf(" ") + 1, reason.length());
                if (reason.equals("OUT_OF_MEMORY")) {
                    MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                } else if (reason.equals("NO_LICENCE")) {
                    MessageView.showWarning("app", "no_server_license.message");
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } else {
                MessageView.showWarning("app", "need_reboot.message");
            }
            return false;
        }
        //NW関連で問題があった場合
        else if (exception instanceof RemoteException) {
            String message = exception.getMessage();
            if (message.indexOf(" ") != -1) {
                message = message.substring(message.indexOf(" ") + 1, message.length());
                if (message.equals("NO_SESSION")) {
                    MessageView.showInfo("app", "cannot_connect.message");
                    AppContext.loginState.adminUser.setProjectName(null);
                    AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                    AppContext.loginState.setLoginAdminUser(null);
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            } else {
                MessageView.showInfo("app", "fail_to_connect.message");
            }
            return false;
        } else if (exception instanceof Throwable) {
            MessageView.reportException(exception);
            return false;
        }
        return true;
    }



    // ユーザーを編集できるかどうか
    private boolean canEditUser(User user) {
        // The login user's own account passes without a server check.
        boolean result = true;
        String targetUserName = user.getName();
        String loginUserName = AppContext.viewPreferences.getDefaultString("ws.admin_login.user_name");
        //自分以外のアカウントを編集する場合
        if (!targetUserName.equals(loginUserName)) {
            // "EDIT" matches none of the command names in checkUserAccount, so a logged-in user is
            // refused here without a message from it.
            if (checkUserAccount(targetUserName, "EDIT")) {
                return false;
            }
        }
        return result;
    }



    // 削除できる条件
    private boolean canDeleteUser(User user) {
        boolean result = true;
        // The comparison is exact and case-sensitive.
        if (user.getName().equals("administrator")) {
            MessageView.showInfo("app", "cannot_delete_administrator.message");
            result = false;
        }
        return result;
    }



    // ユーザの新規登録ダイアログを表示するメソッド
    private void addUser(User user) {
        // The new User starts with an empty name and password for the editor.
        user.setPassword("");
        user.setName("");
        UserEditDialog editDialog = new UserEditDialog(owner, user, "NEW");
        editDialog.setSize(500, 300);
        editDialog.setLocationRelativeTo(owner);
        String username = ""; // ユーザ名
        String passwd = ""; // パスワード
        String repasswd = ""; // リパスワード

        do {
            // Reset to 2 before each showing, so a dialog closed without an explicit choice reads
            // as cancel at the check below.
            editDialog.setResult(2);  // 修正
            editDialog.setVisible(true);
            int result = editDialog.getResult();
            // NG,キャンセルの場合
            if (result == 2) {
                return;
            }
            username = editDialog.getUserName();
            passwd = editDialog.getPasswordText();
            repasswd = editDialog.getRePasswordText();

            String[] groupids = editDialog.getMemberIds();
            //入力値のチェック
            if (validateUserInput(username, passwd, repasswd)) {
                // The name is lowercased, e.g. "Bob" becomes "bob", and the password goes through
                // PasswordEncryptor before it reaches the server.
                createUser(username.toLowerCase(), PasswordEncryptor.encrypt(passwd), groupids);
                // Only code 3 reopens the editor after a registration attempt; any other
                // non-cancel code ends here, whether createUser succeeded or not.
                if (result != 3) {
                    return;
                }
            }
        } // 失敗したときに再度エディターを表示
        while (true);

    }



    /**
     * 入力値検証 パスワードと確認用のパスワードが違う場合は再度ダイアログを表示する
     */
    private boolean validateUserInput(String userName, String password, String rePassword) {
        // 一つでも未入力の項目が存在する場合はユーザの作成・編集をしない
        if (!(userName.equals("") || password.equals("") || rePassword.equals(""))) {
            // All three fields must be non-empty and both passwords equal; e.g. ("bob","x","y")
            // fails on the mismatch and ("","x","x") on the empty name.
            if (!password.equals(rePassword)) {
                MessageView.showInfo("app", "different_password.message");
                return false;
            }
        } else {
            MessageView.showInfo("app", "input_all_items.message");
            return false;
        }
        return true;
    }



    //userのサーバへの登録処理
    private void createUser(String username, String passwd, String[] groupids) {
        // Calls addUser on the server and reports every outcome by message; nothing is returned,
        // so addUser cannot tell success from failure.
        boolean retry = false;
        do {
            try {
                // ユーザ登録処理
                AppContext.loginState.adminUser.addUser(username, passwd, groupids);
                MessageView.showQuestion("app", "add_user.message");
            }
            // 所属グループが１つも選択されていない場合
            catch (NoGroupException ex) {
                MessageView.showInfo("app", "cannot_add_user.messageNoGroup");
            }
            // 重複ユーザー作成をしている場合
            catch (DuplicateUserException ex) {
                MessageView.showInfo("app", "cannot_add_same_user.message");
            } catch (NeedReBootException ex) {
                String reason = ex.getFaultReason();
                if (reason.indexOf(" ") != -1) {
                    reason = reason.substring(reason.indexOf(" ") + 1, reason.length());
                    if (reason.equals("OUT_OF_MEMORY")) {
                        MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                    } else if (reason.equals("NO_LICENCE")) {
                        MessageView.showWarning("app", "no_server_license.message");
                    } else {
                        MessageView.showWarning("app", "need_reboot.message");
                    }
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } catch (DBException ex) {
                MessageView.showInfo("app", "db_error.message");
            } catch (RemoteException ex) {
                String message = ex.getMessage();
                if (message.indexOf(" ") != -1) {
                    message = message.substring(message.indexOf(" ") + 1, message.length());
                    if (message.equals("NO_SESSION")) {
                        MessageView.showInfo("app", "cannot_connect.message");
                        AppContext.loginState.adminUser.setProjectName(null);
                        AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                        AppContext.loginState.setLoginAdminUser(null);
                    } else {
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            }
        }
        while (retry);

    }



    /**
     * ユーザを編集する
     */
    private void editUser(User user) {
        // Same editor loop as addUser, in EDIT mode for the given user.
        UserEditDialog editDialog = new UserEditDialog(owner, user, "EDIT");

        editDialog.setSize(500, 300);
        editDialog.setLocationRelativeTo(owner);
        String username = ""; // ユーザ名
        String passwd = ""; // パスワード
        String repasswd = ""; // リパスワード

        do {
            editDialog.setResult(2);  // 修正 初期値はNGに
            editDialog.setVisible(true);
            int result = editDialog.getResult();
            // NG,キャンセルの場合
            if (result == 2) {
                return;
            }
            username = editDialog.getUserName();
            passwd = editDialog.getPasswordText();
            repasswd = editDialog.getRePasswordText();
            String[] groupids = editDialog.getMemberIds();

            //入力パラメータチェック
            if (validateUserInput(username, passwd, repasswd)) {
                // Only a changed password is encrypted; otherwise the text from the dialog goes to
                // updateUser as it is.
                if (editDialog.isChanged()) {
                    updateUser(user, username, PasswordEncryptor.encrypt(passwd), groupids);
                } else {
                    updateUser(user, username, passwd, groupids);
                }
                // As in addUser, code 3 reopens the editor after the update attempt.
                if (result != 3) {
                    return;
                }
            }
        } // 失敗したときに再度、作成/キャンセル/修正画面を表示
        while (true);

    }



    //userの削除確認メソッド
    private boolean confirmDeleteUser(User user) {
        // A nonzero answer cancels; on 0 the user is only recorded, not deleted.
        if (MessageView.countInfo("app", "confirm_delete_user.message") != 0) {
            return false;
        }
        selectedUser = user;
        return true;
    }



    // ユーザの変更を行うメソッド
    private void updateUser(User user, String username, String passwd, String[] groupids) {
        // Sends changeUser by the user's id with the new name, password and group ids; each
        // failure only shows a message.
        boolean retry = false;
        do {
            try {
                // ユーザ変更処理
                AppContext.loginState.adminUser.changeUser(user.getId(), username, passwd, groupids);

                MessageView.showQuestion("app", "changed_user.message");
            }
            //変更できるグループが無いとき
            catch (NoAccountException ex) {
                MessageView.showInfo("app", "cannot_edit_user_no_group.message");
            } //ユーザの取得ができなかった場合
            catch (NoGroupException ex) {
                MessageView.showInfo("app", "cannot_edit_user_for_deleted.message");
            } //既存ユーザと重複した変更を行った場合
            catch (DuplicateUserException ex) {
                MessageView.showInfo("app", "cannot_edit_to_double_user.message");
            } catch (NeedReBootException ex) {
                String reason = ex.getFaultReason();
                if (reason.indexOf(" ") != -1) {
                    reason = reason.substring(reason.indexOf(" ") + 1, reason.length());
                    if (reason.equals("OUT_OF_MEMORY")) {
                        MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                    } else if (reason.equals("NO_LICENCE")) {
                        MessageView.showWarning("app", "no_server_license.message");
                    } else {
                        MessageView.showWarning("app", "need_reboot.message");
                    }
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } catch (DBException ex) {
                MessageView.showInfo("app", "db_error.message");
            } catch (RemoteException ex) {
                String message = ex.getMessage();
                if (message.indexOf(" ") != -1) {
                    message = message.substring(message.indexOf(" ") + 1, message.length());
                    if (message.equals("NO_SESSION")) {
                        MessageView.showInfo("app", "cannot_connect.message");
                        AppContext.loginState.adminUser.setProjectName(null);
                        AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                        AppContext.loginState.setLoginAdminUser(null);
                    } else {
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            }
        }
        while (retry);
    }



    /**
     * Calls repealLogin2 for the name and reports success or failure by message; nothing is
     * returned, so actionPerformed closes with 10 either way.
     */
    private void setUserNoLogin(String userName) {
        try {
            // ノーログイン設定
            AppContext.loginState.adminUser.repealLogin2(userName);
            MessageView.showQuestion("app", "set_no_login.message");

        } catch (NoAccountException ex) {
            /*
             * The qualified user does not exist.
             */
            MessageView.showInfo("app", "cannot_no_login_user_for_deleted.message");
        } //メモリ不足やライセンスエラーのとき
        catch (NeedReBootException ex) {
            String reason = ex.getFaultReason();
            if (reason.indexOf(" ") != -1) {
                reason = reason.substring(reason.indexOf(" ") + 1, reason.length());
                if (reason.equals("OUT_OF_MEMORY")) {
                    MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                } else if (reason.equals("NO_LICENCE")) {
                    MessageView.showWarning("app", "no_server_license.message");
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } else {
                MessageView.showWarning("app", "need_reboot.message");
            }
        } //DBエラーが起こったとき
        catch (DBException ex) {
            MessageView.showInfo("app", "db_error.message");
        } //NW関連で問題があった場合
        catch (RemoteException ex) {
            String message = ex.getMessage();
            if (message.indexOf(" ") != -1) {
                message = message.substring(message.indexOf(" ") + 1, message.length());
                if (message.equals("NO_SESSION")) {
                    MessageView.showInfo("app", "cannot_connect.message");
                    AppContext.loginState.adminUser.setProjectName(null);
                    AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                    AppContext.loginState.setLoginAdminUser(null);
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            } else {
                MessageView.showInfo("app", "fail_to_connect.message");
            }
        }
    }



    /**
     * Group editor loop in NEW mode, controlled like addUser: 2 cancels, an invalid name reopens
     * the editor, and 3 reopens it after registering.
     */
    private void addGroup(Group group) {
        // グループ編集ダイアログの生成
        GroupMembershipDialog editDialog = new GroupMembershipDialog(owner, group, "NEW");
        editDialog.setSize(500, 300);
        editDialog.setLocationRelativeTo(owner);
        String groupName = "";
        do {
            editDialog.setResult(2); // NGとして動作
            // グループのメンバー一覧を表示するダイアログを表示
            editDialog.setVisible(true);
            int result = editDialog.getResult();
            if (result == 2) {
                return;
            }
            groupName = editDialog.getGroupName();
            // Members come back as objects; registerGroup reduces them to ids.
            Member[] members = editDialog.getMembers();
            // パラメータチェック
            if (validateGroupName(groupName)) {
                // グループ登録処理
                registerGroup(groupName.toLowerCase(), members);
                if (result != 3) {
                    return;
                }
            }
        } // 失敗したときに再度編集ダイアログを表示
        while (true);

    }



    //グループの名前を判定する
    private boolean validateGroupName(String groupName) {
        // Only emptiness is checked; e.g. "Dev" passes and is lowercased to "dev" by addGroup.
        if (groupName.equals("")) {
            MessageView.showInfo("app", "input_all_items.message");
            return false;
        }
        return true;
    }



    //userグループのサーバへの登録処理
    private void registerGroup(String groupName, Member[] members) {
        // Converts members to ids before the call, so members must not be null.
        boolean retry = false;
        String[] memberIds = getMemberIds(members);
        do {
            try {
                // グループをサーバー側に登録する
                AppContext.loginState.adminUser.addGroup(groupName, memberIds);
                MessageView.showQuestion("app", "add_group.message");
            }
            //ユーザーが存在しないときの処理
            catch (NoAccountException ex) {
                MessageView.showInfo("app", "cannot_add_group_no_user.message");
            }
            //重複ユーザーが含まれていたときの処理
            catch (DuplicateUserException ex) {
            }
            //同名のグループが既に存在するときの処理
            catch (DuplicateGroupException ex) {
                MessageView.showInfo("app", "cannot_add_same_group.message");
            }

            //サーバ側のメモリ不足などのエラー処理
            catch (NeedReBootException ex) {
                String reason = ex.getFaultReason();
                if (reason.indexOf(" ") != -1) {
                    reason = reason.substring(reason.indexOf(" ") + 1, reason.length());
                    if (reason.equals("OUT_OF_MEMORY")) {
                        MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                    } else if (reason.equals("NO_LICENCE")) {
                        MessageView.showWarning("app", "no_server_license.message");
                    } else {
                        MessageView.showWarning("app", "need_reboot.message");
                    }
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            }
            //DBエラー時の処理
            catch (DBException ex) {
                MessageView.showInfo("app", "db_error.message");
            }
            //NW関連での処理
            catch (RemoteException ex) {
                String message = ex.getMessage();
                if (message.indexOf(" ") != -1) {
                    message = message.substring(message.indexOf(" ") + 1, message.length());
                    if (message.equals("NO_SESSION")) {
                        MessageView.showInfo("app", "cannot_connect.message");
                        AppContext.loginState.adminUser.setProjectName(null);
                        AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                        AppContext.loginState.setLoginAdminUser(null);
                    } else {
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            }
        }
        while (retry);
    }



    // グループ削除可能かどうかを判断する
    private boolean canRemoveGroup(Group group) {
        // 所属ユーザーが存在するか
        String[] memberIds = group.getUsers();
        // A group without members passes this check at once.
        if (memberIds == null || memberIds.length == 0) {
            return true;
        }
        // The login user is skipped, so the admin's own session does not block the action.
        String loginUserName = AppContext.viewPreferences.getDefaultString("ws.admin_login.user_name");
        boolean isLoggedin = false;
        // Stops at the first other member reported logged in; e.g. with members admin (the login
        // user) and a logged-in bob, admin is skipped, bob blocks with the message, and false is
        // returned.
        for (int i = 0; i < memberIds.length; i++) {
            try {
                Member member = AppContext.loginState.adminUser.getMemberById2(memberIds[i]);
                // 自分以外のユーザがログインしているかどうかを確認する
                if (member.getName().equals(loginUserName)) {
                    continue;
                }
                isLoggedin = checkUserLoggedIn(member.getName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (isLoggedin) {
                MessageView.showInfo("app", "cannot_remove_group.message");
                break;
            }
        }
        return !isLoggedin;

    }



    /**
     * メンバーの配列からメンバーのIDの配列に変換する
     */
    private String[] getMemberIds(Member[] members) {
        // Keeps the order of members, e.g. two members give their two ids in the same positions.
        String[] memberIds = new String[members.length];
        for (int i = 0; i < members.length; i++) {
            memberIds[i] = members[i].getId();
        }
        return memberIds;
    }



    // グループ編集可能かどうか
    private boolean canEditGroup(Group group) {
        // 所属ユーザーが存在するか
        String[] memberIds = group.getUsers();
        // Same check as canRemoveGroup but with the edit message; groups without members pass at
        // once.
        if (memberIds == null || memberIds.length == 0) {
            return true;
        }

        boolean isLoggedin = false;
        //ログインユーザの名前を読み込む
        String loginUserName = AppContext.viewPreferences.getDefaultString("ws.admin_login.user_name");

        for (int i = 0; i < memberIds.length; i++) {
            try {
                Member member = AppContext.loginState.adminUser.getMemberById2(memberIds[i]);
                // 自分以外のユーザがログインしているかどうかを確認する
                if (member.getName().equals(loginUserName)) {
                    continue;
                }

                isLoggedin = checkUserLoggedIn(member.getName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (isLoggedin) {
                MessageView.showInfo("app", "cannot_edit_group.message");
                break;
            }
        }
        return !isLoggedin;
    }



    //ユーザがログインしているかどうかを返す
    //true:ログインしている
    private boolean checkUserLoggedIn(String userName) {
        // Starts false, so any failure counts as not logged in, the opposite default to
        // isProjectInUse; reboot and DB failures show a message, and other exceptions are caught
        // without one.
        boolean isLoggedin = false;
        try {
            isLoggedin = AppContext.loginState.adminUser.isUserLoggedIn(userName);
        } catch (NeedReBootException ex) {
            String reason = ex.getFaultReason();
            if (reason.indexOf(" ") != -1) {
                reason = reason.substring(reason.indexOf(" ") + 1, reason.length());
                if (reason.equals("OUT_OF_MEMORY")) {
                    MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                } else if (reason.equals("NO_LICENCE")) {
                    MessageView.showWarning("app", "no_server_license.message");
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } else {
                MessageView.showWarning("app", "need_reboot.message");
            }
        } catch (DBException ex) {
            MessageView.showInfo("app", "db_error.message");
        } catch (Exception ex) {
        }
        return isLoggedin;
    }



    /**
     * グループを編集
     *
     * @param group 編集するグループ
     *
     */
    private void editGroup(Group group) {
        // Editor loop in EDIT mode; unlike addGroup, the name is not lowercased and members pass
        // through collectGroupMembers first.
        GroupMembershipDialog editDialog = new GroupMembershipDialog(owner, group, "EDIT");
        editDialog.setSize(500, 300);
        editDialog.setLocationRelativeTo(owner);
        String oldName = group.getName();
        String groupName = "";
        do {
            editDialog.setResult(2); // NGとして動作
            // グループのメンバー一覧を表示するダイアログを表示
            editDialog.setVisible(true);
            int result = editDialog.getResult();
            if (result == 2) {
                return;
            }
            groupName = editDialog.getGroupName();
            Member[] members = editDialog.getMembers();
            // パラメータチェック
            if (validateGroupName(groupName)) {
                // Logged-in members that the editor dropped are added back before the update is
                // sent.
                String[] memberIds = collectGroupMembers(group, members);
                // グループ編集処理
                updateGroup(group, groupName, memberIds);
                if (result != 3) {
                    return;
                }
            }
        } // 失敗したときに再度編集ダイアログを表示
        while (true);

    }



    /**
     * 選択したグループのユーザのうち、ログインしているユーザがグループから抜けようとしているかどうかを判断する
     *
     * @param members 選択したグループのメンバー
     * @return result 二つの要素を1つのSetにして返す
     */
    private String[] collectGroupMembers(Group selectedGroup, Member[] members) {

        // The result holds every id the editor returned, plus each removed original member who is
        // logged in and is not the login user. E.g. with original u1,u2,u3 and editor u1,u4, where
        // u2 is logged in and u3 is not, the result is {u1,u4,u2}, u2's name is reported, and u3
        // is removed.
        Set<String> result = new HashSet<String>();
        StringBuffer userNames = new StringBuffer();

        // A null original list is treated as empty, so nothing is kept back.
        String[] originalUserIds = selectedGroup.getUsers();
        if (originalUserIds == null) {
            originalUserIds = new String[0];
        }
        String loginUserName = AppContext.viewPreferences.getDefaultString("ws.admin_login.user_name");

        for (int i = 0; i < originalUserIds.length; i++) {
            boolean currentContainedFlag = false;
            // Linear search of the editor's members for each original id.
            for (int j = 0; j < members.length; j++) {
                if (originalUserIds[i].equals(members[j].getId())) {
                    currentContainedFlag = true;
                    break;
                }
            }
            //変更前のユーザがいない
            if (!currentContainedFlag) {
                boolean isLoggedin = false;
                Member member = null;
                try {
                    member = AppContext.loginState.adminUser.getMemberById2(originalUserIds[i]);
                    if (member != null) {
                        isLoggedin = checkUserLoggedIn(member.getName());
                    }
                } catch (Exception ex) {

                }
                // Lookup failures leave isLoggedin false, so such a member is dropped; the login
                // user may also leave.
                if (isLoggedin && member != null) {
                    //自分以外のユーザがログインしているかどうかを確認する
                    if (!member.getName().equals(loginUserName)) {
                        // Each name starts with a newline, so the message lists one name per line.
                        userNames.append("\n" + member.getName());
                        result.add(member.getId());
                    }
                }
            }
        }

        for (int i = 0; i < members.length; i++) {
            // The Set removes duplicate ids and does not keep their order.
            result.add(members[i].getId());
        }
        // ログインユーザを含むグループから除外しようとしている場合
        if (userNames.length() > 0) {
            // The message only informs; the kept ids are still returned, and editGroup goes on to
            // the update.
            MessageView.showErrorWithArg(
                    "app",
                    "cannot_remove_user_from_group.message",
                    userNames.toString());
        }
        return result.toArray(new String[result.size()]);
    }



    //group名をサーバに保存
    private void updateGroup(Group group, String groupName, String[] memberIds) {
        // Sends changeGroup by the group's id with the new name and member ids; each failure only
        // shows a message.
        boolean retry = false;
        do {
            try {
                // グループ編集処理
                AppContext.loginState.adminUser.changeGroup(group.getId(), groupName, memberIds);
                MessageView.showQuestion("app", "edit_group.message");
            }//ユーザーが存在しないときの処理
            catch (NoAccountException ex) {
                MessageView.showInfo("app", "cannot_edit_group_no_user.message");
            }
            //選択したグループが削除されている場合
            catch (NoGroupException ex) {
                MessageView.showInfo("app", "cannot_edit_group_for_deleted.message");
            }
            // 重複ユーザーを追加してしまった場合
            catch (DuplicateUserException ex) {
                MessageView.showInfo("app", "cannot_add_double_user_to_group.message");

            }
            // 重複グループ名を追加してしまった場合
            catch (DuplicateGroupException ex) {
                MessageView.showInfo("app", "cannot_edit_to_double_group.message");
            } catch (NeedReBootException ex) {
                String reason = ex.getFaultReason();
                if (reason.indexOf(" ") != -1) {
                    reason = reason.substring(reason.indexOf(" ") + 1, reason.length());
                    if (reason.equals("OUT_OF_MEMORY")) {
                        MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                    } else if (reason.equals("NO_LICENCE")) {
                        MessageView.showWarning("app", "no_server_license.message");
                    } else {
                        MessageView.showWarning("app", "need_reboot.message");
                    }
                } else {
                    MessageView.showWarning("app", "need_reboot.message");
                }
            } catch (DBException ex) {
                MessageView.showInfo("app", "db_error.message");
            } catch (RemoteException ex) {
                String message = ex.getMessage();
                if (message.indexOf(" ") != -1) {
                    message = message.substring(message.indexOf(" ") + 1, message.length());
                    if (message.equals("NO_SESSION")) {
                        MessageView.showInfo("app", "cannot_connect.message");
                        AppContext.loginState.adminUser.setProjectName(null);
                        AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                        AppContext.loginState.setLoginAdminUser(null);
                    } else {
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                } else {
                    MessageView.showInfo("app", "fail_to_connect.message");
                }
            }
        }
        while (retry);
    }



    // グループの削除確認
    private boolean confirmDeleteGroup(Group group) {
        // A nonzero answer cancels; on 0 the group is recorded in selectedGroup for the caller.
        if (MessageView.countInfo("app", "confirm_delete_group.message") != 0) {
            return false;
        }
        selectedGroup = group;
        return true;
    }



    /**
     * Only mousePressed acts; the other MouseListener methods are empty.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }



    @Override
    public void mouseEntered(MouseEvent e) {
    }



    @Override
    public void mouseExited(MouseEvent e) {
    }



    @Override
    public void mousePressed(MouseEvent e) {
        // Two presses on userList within 400 ms count as a double press; lastClickTime is shared
        // by both lists and starts at 0, so a first press never counts. E.g. presses at 10000 and
        // 10300 ms differ by 300 and open the editor.
        Object source = e.getSource();
        if (source.equals(userList)) {
            long clickTime = System.currentTimeMillis();
            // ダブルクリックを検出する
            if ((clickTime - lastClickTime) < 400) {
                // ユーザが選択した項目を得る
                User user = (User) userList.getSelectedValue();
                // These early returns skip the lastClickTime update below.
                if (user == null) {
                    return;
                }
                // 編集できるかどうか確認
                if (!canEditUser(user)) {
                    return;
                }
                // 編集ダイアログ表示
                editUser(user);
                // Same outcome as the USER_EDIT button.
                result = 8;
                this.dispose();
            }
            lastClickTime = clickTime;

        } else if (source.equals(groupList)) {
            // Same double-press rule for the group list, ending like GROUP_EDIT with result 5.
            long clickTime = System.currentTimeMillis();
            // ダブルクリックを検出する
            if ((clickTime - lastClickTime) < 400) {
                // ユーザが選択した項目を得る
                Group group = (Group) groupList.getSelectedValue();
                if (group == null) {
                    return;
                }
                // 編集できるかどうか確認
                if (!canEditGroup(group)) {
                    return;
                }
                // 編集ダイアログ表示
                editGroup(group);
                result = 5;
                this.dispose();
            }
            lastClickTime = clickTime;
        }
    }



    @Override
    public void mouseReleased(MouseEvent e) {
    }

    //カテゴリーレンダ

    private class CategoryCellRenderer extends JLabel implements ListCellRenderer {

        /**
         * Opaque so that the backgrounds set for each cell are painted; a JLabel is not opaque by
         * default.
         */
        public CategoryCellRenderer() {
            setOpaque(true);
        }



        /**
         * The one label is reused for every cell, so text, colours and icon are set on each call.
         */
        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            setText(value.toString());
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setForeground(Color.BLACK);
                setBackground(Color.WHITE);
            }
            // The icon is chosen by label text; any text other than the project and user labels
            // gets the group icon.
            if (value.toString().equals(ResourceManager.getInstance().getString("ui.admin_dialog.text.project.label"))) {
                setIcon(ProjectViewIcons.getAdminProjectWsIcon());
            } else if (value.toString().equals(ResourceManager.getInstance().getString("ui.admin_dialog.text.user.label"))) {
                setIcon(ProjectViewIcons.getAdminUserWsIcon());
            } else {
                setIcon(ProjectViewIcons.getAdminGroupWsIcon());
            }
            return this;
        }
    }



    // プロジェクトレンダ

    private class ProjectCellRenderer extends JLabel implements ListCellRenderer {

        /**
         * Opaque for the same reason as the category renderer.
         */
        public ProjectCellRenderer() {
            setOpaque(true);
        }



        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // The value is a project name String.
            setText(value.toString());
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setForeground(Color.BLACK);
                setBackground(Color.WHITE);
            }
            setIcon(ProjectViewIcons.getAdminProjectWsIcon());
            return this;
        }
    }



    // ユーザレンダ

    private class UserCellRenderer extends JLabel implements ListCellRenderer {

        public UserCellRenderer() {
            setOpaque(true);
        }



        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // Shows toString of each user or member entry.
            setText(value.toString());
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


    // グループレンダ

    private class GroupCellRenderer extends JLabel implements ListCellRenderer {

        public GroupCellRenderer() {
            setOpaque(true);
        }



        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // Shows toString of each group entry.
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

    // 別ファイルのリスナから使用するアクセサ
    public static int setResult(WsManagementDialog d, int result){return d.result = result;}
    /**
     * Together with setResult above, which returns the value it assigns, this lets code outside
     * this class read selectMode and write result for a given dialog.
     */
    public static boolean isSelectMode(WsManagementDialog d){return d.selectMode;}
}
