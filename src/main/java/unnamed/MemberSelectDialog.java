/*
 * Modal dialog for choosing which users and groups hold permission on a project or model. The
 * constructor fills the contained list from the caller's list, then asks the server, through the
 * logged-in admin user, for users and groups, and lists as available those whose ID is not already
 * contained. The >, >>, < and << buttons, double clicks and Enter/Escape move entries between the
 * two DefaultListModels through moveToContained and moveToAvailable, which set the changed flag. A
 * group named administrators never leaves the contained list. OK or Cancel sets result and
 * disposes; the caller then reads getResult, isChanged and getContained.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.group.Group;
import JP.co.obnevio.caddies.jomt.enterprise.member.Member;
import JP.co.obnevio.caddies.jomt.enterprise.model.ModelInfo;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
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
import java.rmi.RemoteException;
import java.util.ArrayList;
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

/**
 * メンバー選択ダイアログです。
 * プロジェクト権限設定時、ユーザー/グループを選択することができます。<br>
 * 
 */
@SuppressWarnings({"serial", "all"})
public class MemberSelectDialog extends JDialog implements ActionListener {
    /**
     * このダイアログの対象です。<br>
     * 対象はプロジェクト情報「ProjectInfo」またはモデル情報「ModelInfo」です。<br>
     * 
     */
    private Object target;

    /**
     * 権限設定済みメンバー（グループ＆ユーザ）リストのリストモデルです。<br>
     * 
     */
    private DefaultListModel containedModel = new DefaultListModel();

    /**
     * 選択可能メンバー（グループ＆ユーザ）リストのリストモデルです。<br>
     * デフォルトでは空のリストです。<br>
     * 
     */
    private DefaultListModel availableModel = new DefaultListModel();

    /**
     * 権限設定されたユーザ／グループリストです。
     * 
     */
    JList containedList = null;

    /**
     * 選択可能なユーザ／グループリストです。
     * 
     */
    JList availableList = null;

    /**
     * 処理結果を保持します。"OK" または "CANCEL" を値とします。
     * 
     */
    String result = "";

    /**
     * 変更された場合trueです。
     * 
     */
    private boolean changed = false;

    /**
     * コンストラクタです。<br>
     * 
     * @param owner 親フレーム。
     * @param contained 権限設定されたユーザ／グループリストです。
     * @param target 適用対象である プロジェクト／パッケージ情報。
     */
    public MemberSelectDialog(Frame owner, List contained, Object target) {
        // Passing true makes the dialog modal to its owner frame.
        super(owner, true);
        this.target = target;
        // The contained model must be filled before loading available members, because
        // filterUncontained compares each server user and group with containedModel by ID; in the
        // other order, contained members would also be listed as available.
        populateContained(contained);
        loadAvailableMembers();
        JPanel northPanel = createProjectPanel();
        // Building the lists panel assigns availableList and containedList, which the mouse and
        // key listeners and actionPerformed read, so it runs before the dialog can receive events.
        JPanel centerPanel = createListsPanel();
        JPanel southPanel = createButtonPanel();
        Container contentPane = getContentPane();

        // pack() below replaces this size with the preferred size of the panels.
        setSize(200, 200);
        // プロジェクト権限設定 ダイアログ 
        setTitle(ResourceManager.getInstance()
                .getString("ui.ws_project_permission_edit_dialog.title"));
        contentPane.setLayout(new BorderLayout());
        contentPane.add(northPanel, BorderLayout.NORTH);
        contentPane.add(centerPanel, BorderLayout.CENTER);
        contentPane.add(southPanel, BorderLayout.SOUTH);
        pack();
        // Runs after pack so the final size is used when centring the dialog over the owner.
        setLocationRelativeTo(owner);
    }

    /**
     * containedModel の内容を設定します。<br>
     * 
     * @param contained 登録済みのユーザ＆グループリスト
     */
    private void populateContained(List contained) {

        // Copies entries in the caller's order. contained must not be null, and each element must
        // be a Member, because sameMember later casts contained entries to Member.
        for (int i = 0; i < contained.size(); i++) {
            containedModel.addElement(contained.get(i));
        }
    }

    /**
     * ユーザ，グループ情報を読み込みます。
     */
    private void loadAvailableMembers() {
        User[] users = null;
        Group[] groups = null;
        boolean serverStabilityFlag = false;
        do {
            try {
                // getGroups runs only if getUsers succeeded. A failure in getUsers leaves both
                // arrays null; a failure in getGroups keeps the users already fetched.
                users = AppContext.loginState.adminUser.getUsers();
                groups = AppContext.loginState.adminUser.getGroups();
            } catch (NeedReBootException needReboot) {
                // Only the text after the first space of the fault reason is compared. For
                // example, "X OUT_OF_MEMORY" gives OUT_OF_MEMORY and the out-of-memory warning. A
                // reason with no space, or with an unknown code, gets the generic reboot warning.
                String error = needReboot.getFaultReason();
                if (error.indexOf(" ") != -1) {
                    error = error.substring(error.indexOf(" ") + 1,
                        error.length());
                    if (error.equals("OUT_OF_MEMORY")) {
                        MessageView.showWarning(
                            "app", "server_need_reboot_out_of_memory_error.message");
                    } else if (error.equals("NO_LICENCE")) {
                        MessageView.showWarning(
                            "app", "no_server_license.message");
                    } else {
                        MessageView.showWarning(
                            "app", "need_reboot.message"); //$NON-NLS-1$
                    }
                } else {
                    MessageView.showWarning(
                        "app", "need_reboot.message"); //$NON-NLS-1$
                }
            } catch (RemoteException connectFailed) {
                // The RemoteException message is split the same way, at the first space.
                String error = connectFailed.getMessage();
                if (error.indexOf(" ") != -1) {
                    error = error.substring(error.indexOf(" ") + 1,
                        error.length());
                    // A NO_SESSION code also clears the admin user's project name, resets the
                    // project pane's window parameters and sets the login admin user to null. The
                    // dialog then continues with empty lists.
                    if (error.equals("NO_SESSION")) {
                        MessageView.showInfo(
                            "app", "cannot_connect.message"); //$NON-NLS-1$
                        AppContext.loginState.adminUser.setProjectName(null);
                        AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                        AppContext.loginState.setLoginAdminUser((DiagramView) null);
                    } else {
                        MessageView.showInfo(
                            "app", "fail_to_connect.message"); //$NON-NLS-1$
                    }
                } else {
                    MessageView.showInfo(
                        "app", "fail_to_connect.message"); //$NON-NLS-1$
                }
            }
        } while (serverStabilityFlag);
        // A failed server call leaves users or groups null. Empty arrays let the filtering below
        // run and add nothing from that source.
        if (users == null) {
            users = new User[0];
        }
        if (groups == null) {
            groups = new Group[0];
        }
        // Users come before groups in the available list, each in the server's order, and only
        // those not already contained by ID.
        List list = new ArrayList();
        list.addAll(filterUncontained(users));
        list.addAll(filterUncontained(groups));
        addAvailable(list.toArray());
    }

    /**
     * 引数の配列の要素のうち、containedModel に含まれないものを選択し、リストで返します。<br>
     * 
     * @param list データ配列。
     * @return containedModel に含まれないデータのリスト。
     */
    private List filterUncontained(Member[] list) {
        // Keeps the input order and adds each member whose ID matches no contained entry.
        // isContained copies the contained model on every call, so the work grows with both list
        // sizes.
        List ret = new ArrayList();
        for (int i = 0; i < list.length; i++) {
            if (!isContained(list[i])) {
                ret.add(list[i]);
            }
        }
        return ret;
    }

    /**
     * containedModel の要素と同じ要素が含まれているか判別します。<br>
     * 
     * @param compa 比較するメンバーです。
     * @return containedModel の要素と同じ要素が含まれる場合 true。
     */
    private boolean isContained(Member compa) {
        // Matching is by ID, not by object identity, so a server copy of an already contained
        // member is recognised. With an empty containedModel every member counts as not contained.
        List list = toList(containedModel);
        for (int i = 0; i < list.size(); i++) {
            if (sameMember(list.get(i), compa)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 二つのメンバーのIDが同じか判別します。<br>
     * 
     * @param a 比較するメンバー。
     * @param b 比較するメンバー。
     * @return IDが同じ場合true。
     */
    private boolean sameMember(Object a, Member b) {
        // The contained entry is cast to Member and its getId is compared with equals, so
        // contained entries need a non-null ID.
        return ((Member) a).getId().equals(b.getId());
    }

    /**
     * 利用可能リスト（availableModel）に一連のデータを追加します。<br>
     * 
     * @param obj 追加するオブジェクトの配列。
     */
    private void addAvailable(Object[] obj) {
        for (int i = 0; i < obj.length; i++) {
            // Null entries are skipped, so the model holds only real members.
            if (obj[i] != null) {
                availableModel.addElement(obj[i]);
            }
        }
    }

    /**
     * プロジェクト名またはモデル名を表示するパネルを生成します。<br>
     * 
     * @return プロジェクト名またはモデル名パネル。
     */
    private JPanel createProjectPanel() {
        JPanel north = new JPanel(new BorderLayout());
        //プロジェクト名 ：
        //プロジェクト ： モデル ：
        String name = "";
        JLabel title = new JLabel(name);
        name = "";
        JTextField value = new JTextField(name);
        // If target is neither ProjectInfo nor ModelInfo, the label and field stay empty.
        if (target instanceof ProjectInfo) {
            title.setText(translate("ws.admin.project.user.project_name"));
            value.setText(((ProjectInfo) target).getName());
        } else if (target instanceof ModelInfo) {
            title.setText(translate("ws.admin.project.user.package_name"));
            value.setText(((ModelInfo) target).getName());
        }
        // The field is read-only, but it still reports to this dialog. Its action events carry the
        // field text as command (the JTextField default), which normally matches no button command
        // and so reaches the final else of actionPerformed.
        value.setEditable(false);
        value.addActionListener(this);
        north.add(title, BorderLayout.WEST);
        north.add(value, BorderLayout.CENTER);

        //利用可能 権限設定済み
        JPanel titles = new JPanel(new GridLayout(1, 0));
        titles.add(new JLabel(translate("ws.admin.project.user.available")));
        // The blank middle label sits over the button column so the two titles line up with the
        // lists in the three-column panel below.
        titles.add(new JLabel());
        titles.add(new JLabel(translate("ws.admin.project.user.contained")));
        Object o = null;
        // Two rows: the name row above the column titles.
        JPanel top = new JPanel(new GridLayout(2, 0));
        top.add(north);
        top.add(titles);
        return top;
    }

    /**
     * Availableリスト，追加／削除ボタン，Containedリストを含んだパネルを生成します。<br>
     * 
     * @return JPanel Availableリスト，ボタンリスト，Containedリストパネル。
     */
    private JPanel createListsPanel() {
        // num = 4 gives a 4 x 3 button grid in which each row holds one button in its middle cell
        // between two empty labels. The outer panel uses num - 1 = 3 columns: available list,
        // buttons, contained list.
        int num = 4;
        JPanel main = new JPanel(new GridLayout(1, 0));

        // The list views share the dialog's models, so every move through the models shows at once
        // in both lists.
        availableList = new JList(availableModel);
        availableList.setCellRenderer(new ListItemRenderer());
        availableList.addMouseListener(new ListMouseHandler(this));
        // The available list gets ListKeyListener and the contained list gets DialogKeyListener;
        // both treat Enter as OK and Escape as Cancel.
        availableList.addKeyListener(new ListKeyListener(this));
        JScrollPane pane = new JScrollPane(availableList);
        main.add(pane);

        JLabel l1 = new JLabel();
        JLabel l2 = new JLabel();
        JLabel l3 = new JLabel();
        JLabel l4 = new JLabel();
        JLabel l5 = new JLabel();
        JLabel l6 = new JLabel();
        JLabel l7 = new JLabel();
        JLabel l8 = new JLabel();
        JPanel btnSet = new JPanel(new GridLayout(num, num - 1));
        JButton btn1 = new JButton(">>");
        btn1.setActionCommand(">>");
        btn1.addActionListener(this);
        JButton btn2 = new JButton(">");
        btn2.setActionCommand(">");
        btn2.addActionListener(this);
        JButton btn3 = new JButton("<");
        btn3.setActionCommand("<");
        btn3.addActionListener(this);
        JButton btn4 = new JButton("<<");
        btn4.setActionCommand("<<");
        btn4.addActionListener(this);
        btnSet.add(l1);
        btnSet.add(btn1);
        btnSet.add(l2);
        btnSet.add(l3);
        btnSet.add(btn2);
        btnSet.add(l4);
        btnSet.add(l5);
        btnSet.add(btn3);
        btnSet.add(l6);
        btnSet.add(l7);
        btnSet.add(btn4);
        btnSet.add(l8);

        // The contained list sits in a one-cell panel, as main does on the left.
        JPanel right = new JPanel(new GridLayout(1, 0));
        containedList = new JList(containedModel);
        containedList.setCellRenderer(new ListItemRenderer());
        containedList.addMouseListener(new ListMouseHandler(this));
        containedList.addKeyListener(new DialogKeyListener(this));
        JScrollPane paneR = new JScrollPane(containedList);
        right.add(paneR);

        JPanel rect = new JPanel(new GridLayout(1, num - 1));
        rect.add(main);
        rect.add(btnSet);
        rect.add(right);
        return rect;
    }

    /**
     * i18n のリソースからIDに対するラベル文字列を取得します。<br>
     * 
     * @param id リソースのID文字列。
     * @return ラベル文字列。
     */
    private String translate(String id) {
        // Labels here come from the view preferences, while the title and the OK/Cancel texts come
        // from ResourceManager.
        return AppContext.viewPreferences.getLabel(id);
    }

    /**
     * OKボタン・キャンセルボタンを含んだパネルを生成します。<br>
     * 
     * @return ボタンを含んだパネル。
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton okButton = new JButton(ResourceManager.getInstance()
            .getString("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(ResourceManager.getInstance()
            .getString("projectview.button.cancel.label"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);
        // ＯＳ 判断 
        if (ResourceManager.isMacOs()) {
            panel.add(cancelButton);
            panel.add(okButton);
        } else {
            panel.add(okButton);
            panel.add(cancelButton);
        }
        // Separator on top, button row below.
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JSeparator(), BorderLayout.NORTH);
        south.add(panel, BorderLayout.SOUTH);
        return south;
    }

    /**
     * 処理結果（"OK" または "CANCEL"）を取得します。<br>
     * 
     * @return 処理結果。
     */
    public String getResult() {
        // Stays "" unless an OK or Cancel path ran, so a dialog closed any other way reports
        // neither.
        return result;
    }

    /**
     * 変更有無判定を返します。
     * 一度移動した後に元に戻した場合も変更有の判定になります。
     * 
     * @return 変更があったら true。
     */
    public boolean isChanged() {
        // Turns true on any move of at least one non-null entry, even if that entry is moved back
        // later. An empty move, such as > with no selection, leaves it false.
        return changed;
    }

    /**
     * OKボタン押下時の追加処理です。<br>
     * 処理はありません。<br>
     */
    public void onConfirm() {
    // 処理なし
    }

    /**
     * リストモデルの内容をリストに移し替えます。<br>
     * 
     * @param model 移し替えるリストモデル。
     * @return オブジェクトリスト。
     */
    private List toList(DefaultListModel model) {
        // Returns a new ArrayList in model order, so later changes to either side do not affect
        // the other.
        List list = new ArrayList();
        for (int i = 0; i < model.size(); i++) {
            list.add(model.get(i));
        }
        return list;
    }

    /**
     * 権限設定済みのメンバーのリストを返します。<br>
     * 
     * @return オブジェクトリスト。
     */
    public List getContained() {
        // The caller gets a snapshot in display order; changing it does not change the dialog.
        return toList(containedModel);
    }

    /**
     * ボタン，テキストフィールドなどの表示コンポーネントにリスナーとして仕掛けたハンドラです。<br>
     * コマンドに応じた処理を振り分けます。<br>
     */
    public void actionPerformed(ActionEvent ev) {
        String command = ev.getActionCommand();
        if (command.equals(">>")) {
            // >> moves every available entry, selected or not. The snapshot array keeps the loop
            // stable while availableModel shrinks.
            moveToContained(toList(availableModel).toArray());
        } else if (command.equals(">")) {
            // With no selection, > and < return without moving anything, and changed stays
            // unchanged.
            if (availableList.isSelectionEmpty()) {
                return;
            }
            moveToContained(availableList.getSelectedValues());
        } else if (command.equals("<")) {
            if (containedList.isSelectionEmpty()) {
                return;
            }
            Object[] selectedMembers = containedList.getSelectedValues();
            List members = new ArrayList();
            for (int i = 0; i < selectedMembers.length; i++) {
                boolean isAdministrator = false;
                if (selectedMembers[i] instanceof Group) {
                    // アドミニストレータグループが選択されている場合は削除しない
                    Group g = (Group) selectedMembers[i];
                    // Each administrators group in the selection shows its own message and stays
                    // contained; the other selected members still move.
                    if (g.getName().equals("administrators")) {
                        // アドミニストレータグループを削除する事は出来ません。
                        MessageView.showInfo(
                            "app", "cannot_delete_administrators.message");
                        isAdministrator = true;
                    }
                }
                if (!isAdministrator) {
                    members.add(selectedMembers[i]);
                }
            }
            moveToAvailable(members.toArray());
        } else if (command.equals("<<")) {
            // << works on a snapshot of every contained entry and moves all but groups named
            // administrators, showing one message per such group.
            Object[] array = toList(containedModel).toArray();
            List<Object> removeMembers = new ArrayList<Object>();
            for (int i = 0; i < array.length; i++) {
                boolean isAdministrator = false;
                if (array[i] instanceof Group) {
                    // アドミニストレータグループが選択されている場合は削除しない
                    Group g = (Group) array[i];
                    if (g.getName().equals("administrators")) {
                        // アドミニストレータグループを削除する事は出来ません。
                        MessageView.showInfo(
                            "app", "cannot_delete_administrators.message");
                        isAdministrator = true;
                    }
                }
                if (!isAdministrator) {
                    removeMembers.add(array[i]);
                }
            }
            moveToAvailable(removeMembers.toArray());
        } else if (command.equals("OK")) {
            // OK stores the result before onConfirm runs, then closes the dialog.
            result = "OK";
            onConfirm();
            dispose();
        } else if (command.equals("CANCEL")) {
            result = "CANCEL";
            dispose();
        } else {
            // Any other command, such as one from the name field, is handled like OK.
            result = "OK";
            onConfirm();
            dispose();
        }
    }

    /**
     * ContainedからAvailableへ一連のデータを移し変えます。<br>
     * 実際には containedModel から availableModel へ移し変えます。<br>
     * 
     * @param objs Contained に含まれるデータの一部または全体。
     */
    void moveToAvailable(Object[] objs) {
        // removeElement drops the first entry equal to the object. The object is appended to
        // availableModel whether or not it was found, and changed turns true for each non-null
        // entry.
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] != null) {
                containedModel.removeElement(objs[i]);
                availableModel.addElement(objs[i]);
                changed = true;
            }
        }
    }

    /**
     * AvailableからContainedへ一連のデータを移し変えます。<br>
     * 実際には availableModel から containedModel へ移し変えます。<br>
     * 
     * @param objs Available に含まれるデータの一部または全体。
     */
    void moveToContained(Object[] objs) {
        // Appends to contained in the given order and removes the first equal entry from
        // available. For example, moving B then A when available is [A, B, C] leaves available as
        // [C], and contained ends with B, A.
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] != null) {
                containedModel.addElement(objs[i]);
                availableModel.removeElement(objs[i]);
                changed = true;
            }
        }
    }

    /**
     * List 要素間の左詰セルレンダラです。
     * 
     */
    private class ListItemRenderer extends JLabel implements ListCellRenderer {

        /**
         * @see javax.swing.JLabel#JLabel()
         */
        public ListItemRenderer() {
            // A JLabel is transparent by default; opaque is needed so the per-cell background
            // colours are painted.
            setOpaque(true);
        }

        /**
         * セルレンダラの実装です。<br>
         * 
         * @param list 表示対象なるリスト。
         * @param value セルに表示される値。
         * @param index セルのインデックス。
         * @param isSelected このセルが選択されているかどうかを示す。
         * @param cellHasFocus セルが focus を持つなら true。
         */
        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            // The one label is reused for every cell, so text, colours and icon are all set again
            // on each call. value must not be null.
            setText(value.toString());
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                // Unselected cells use fixed black on white, not the list's own colours.
                setForeground(Color.BLACK);
                setBackground(Color.WHITE);
            }

            // グループかユーザかアイコンを変更
            if (value instanceof Group) {
                setIcon(ProjectViewIcons.getAdminGroupWsIcon());
            } else {
                setIcon(ProjectViewIcons.getAdminUserWsIcon());
            }
            return this;
        }
    }
}
