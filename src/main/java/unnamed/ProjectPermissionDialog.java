package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.member.Member;
import JP.co.obnevio.caddies.jomt.enterprise.member.NoMemberException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.model.ModelInfo;
import JP.co.obnevio.caddies.jomt.enterprise.model.NoPackageException;
import JP.co.obnevio.caddies.jomt.enterprise.permission.MemberPermission;
import JP.co.obnevio.caddies.jomt.enterprise.permission.NoSuchPermissionException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/**
 * プロジェクト権限設定ダイアログ。
 * プロジェクトと、配下のパッケージをツリーで表示し、選択したパッケージに権限を持つ
 * メンバー（ユーザ／グループ）を設定する。メンバーの選択は MemberSelectDialog で行う。
 */
@SuppressWarnings({"serial", "all"})
public class ProjectPermissionDialog extends JDialog implements ActionListener {

    /**
     * 新たに権限を与えたメンバーの権限タイプ。
     * 既に権限を持つメンバーは、サーバから取得した権限タイプをそのまま送り返す。
     */
    private static final int DEFAULT_PERMISSION_TYPE = 0;

    // 親フレーム（メンバー選択ダイアログの親）
    private Frame parent;

    // 操作対象のプロジェクト
    private ProjectInfo project;

    // 配下のモデルリスト
    private ModelInfo[] models;

    // 選択されたモデル（権限設定対象）
    private Object target;

    // 設定すべき権限の一覧。
    // キーはModelInfo、値は権限を持つメンバー(Member)のリスト
    private Map pendingMembers = new HashMap();

    /**
     * Dialog outcome: 1 only after OK when the permissions were sent; 2 after Cancel, after a
     * failed change, or when the window is closed without a button.
     */
    private int result = 2;

    // ----
    // UI

    // 選択パッケージに権限を持つメンバーのリスト
    private DefaultListModel memberModel = new DefaultListModel();

    // メンバー編集ボタン
    private JButton editButton;

    /**
     * Modal dialog, so the caller reads getResult after it closes.
     */
    public ProjectPermissionDialog(Frame parent, ProjectInfo project, Object target) {
        // Modal: setVisible blocks until the dialog is disposed.
        super(parent, true);
        this.parent = parent;
        this.project = project;
        // Order matters: models must be loaded before the target is resolved, and both before the
        // panels are built, since the tree reads them.
        models = loadModels();
        // Resolves to an element of models or null; selectPath keeps the same rule, so the keys of
        // pendingMembers are always instances from models.
        this.target = findMatchingModel(target);

        JPanel mainPanel = buildMainPanel();
        JPanel buttonPanel = buildButtonPanel();

        Container cp = getContentPane();
        setTitle(translate("ui.ws_project_permission_edit_dialog.title"));
        cp.setLayout(new BorderLayout());
        cp.add(mainPanel, BorderLayout.CENTER);
        cp.add(buttonPanel, BorderLayout.SOUTH);

        // Runs after buildMemberPanel, which creates editButton.
        refresh();

        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * プロジェクト配下のパッケージをサーバから取得する。
     * 取得できないときは空の配列を返す。
     */
    private ModelInfo[] loadModels() {
        ModelInfo[] result = null;
        try {
            // On either failure the user is told and the dialog opens with no packages, so models
            // is never null.
            result = AppContext.loginState.adminUser.getPackagesInProject(project);
        } catch (NoProjectException e) {
            MessageView.showInfo("app", "cannot_edit_project.messageForDeleted");
        } catch (RemoteException e) {
            showRemoteError(e);
        }
        if (result == null) {
            result = new ModelInfo[0];
        }
        return result;
    }

    /**
     * 引数に対応するモデルをモデルリストから探して返す。
     * プロジェクトはプロジェクトと同名のモデルに対応する。見つからないときは null を返す。
     */
    private Object findMatchingModel(Object target) {
        if (target instanceof ModelInfo) {
            // The id is tried first; a target with no id match, or with a null id, falls back to a
            // name match.
            String targetId = ((ModelInfo) target).getId();
            for (int i = 0; i < models.length; i++) {
                if (targetId != null && targetId.equals(models[i].getId())) {
                    return models[i];
                }
            }
            return findModelByName(((ModelInfo) target).getName());
        }
        if (target instanceof ProjectInfo) {
            return findModelByName(((ProjectInfo) target).getName());
        }
        // Any other target, null included, selects the model named like the project.
        return findModelByName(project.getName());
    }

    private Object findModelByName(String name) {
        for (int i = 0; i < models.length; i++) {
            // The first model with that name wins when names repeat.
            if (models[i].getName().equals(name)) {
                return models[i];
            }
        }
        return null;
    }

    private JPanel buildMainPanel() {
        // The tree goes on the left and the member list on the right, at equal widths.
        JPanel panel = new JPanel(new GridLayout(0, 2));
        panel.add(buildTreePanel());
        panel.add(buildMemberPanel());
        return panel;
    }

    // 選択可能なプロジェクトツリー
    private JPanel buildTreePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(translate("projectview.item.project_tree.label")), BorderLayout.NORTH);

        String[] ids = new String[models.length];
        // The tree gets names only, so models with equal names cannot be told apart there.
        for (int i = 0; i < models.length; i++) {
            ids[i] = models[i].getName();
        }

        // The tree receives only names, and selection changes come back through selectPath by
        // name.
        PackageTreePanel treePanel = new PackageTreePanel(project.getName(), ids, this, target);
        panel.add(new JScrollPane(treePanel), BorderLayout.CENTER);
        return panel;
    }

    // 権限設定済みメンバーのリストと編集ボタン
    private JPanel buildMemberPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(translate("ws.admin.project.user.contained.label")), BorderLayout.NORTH);
        panel.add(new JScrollPane(new JList(memberModel)), BorderLayout.CENTER);

        editButton = new JButton(translate("ui.ws_project_permission_edit_dialog.title"));
        editButton.setActionCommand("EDIT");
        editButton.addActionListener(this);
        JPanel editPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        editPanel.add(editButton);
        panel.add(editPanel, BorderLayout.SOUTH);
        return panel;
    }

    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton okButton = new JButton(ResourceManager.getInstance().getString("projectview.button.ok.label"));
        okButton.setToolTipText(ResourceManager.getInstance().getString("projectview.button.ok.tooltip"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(ResourceManager.getInstance().getString("projectview.button.cancel.label"));
        cancelButton.setToolTipText(ResourceManager.getInstance().getString("projectview.button.cancel.tooltip"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);

        // Button order follows the localizer setting.
        if (ResourceManager.isMacOs()) {
            // On macOS Cancel comes before OK; elsewhere OK comes first.
            panel.add(cancelButton);
            panel.add(okButton);
        } else {
            panel.add(okButton);
            panel.add(cancelButton);
        }

        JPanel dialogPanel = new JPanel(new BorderLayout());
        dialogPanel.add(new JSeparator(), BorderLayout.NORTH);
        dialogPanel.add(panel, BorderLayout.SOUTH);
        return dialogPanel;
    }

    /////////////////////////////
    ///////// action ////////////
    /////////////////////////////

    // ツリービューでの選択が変更されたという通知がくる
    public void selectPath(String path) {
        // A name with no matching model leaves target null, which disables editing.
        target = findModelByName(path);
        refresh();
    }

    // 選択対象のモデルに応じて、メンバーの表示とボタンの有効状態を切り替える。
    private void refresh() {
        memberModel.clear();
        if (target instanceof ModelInfo) {
            editButton.setEnabled(true);
            List members = getMembers((ModelInfo) target);
            for (int i = 0; i < members.size(); i++) {
                memberModel.addElement(members.get(i));
            }
        } else {
            editButton.setEnabled(false);
        }
    }

    /**
     * モデルに権限を持つメンバーのリストを返す。変更予定があればそれを返す。
     */
    private List getMembers(ModelInfo model) {
        // Edited lists take precedence over the server permissions, so refresh shows changes not
        // yet sent.
        if (pendingMembers.containsKey(model)) {
            return (List) pendingMembers.get(model);
        }
        List list = new ArrayList();
        MemberPermission[] permissions = model.getPermissions();
        // A model without permissions shows an empty list.
        if (permissions == null) {
            return list;
        }
        String[] ids = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            ids[i] = permissions[i].getMemberId();
        }
        Object[] members = AppContext.loginState.adminUser.getMembers(ids);
        for (int i = 0; i < members.length; i++) {
            // Ids the server returns no member for are dropped, so the list may be shorter than
            // the permissions.
            if (members[i] != null) {
                list.add(members[i]);
            }
        }
        return list;
    }

    // メンバー選択ダイアログで、選択中のモデルのメンバーを編集する
    private void editMembers() {
        MemberSelectDialog dialog = new MemberSelectDialog(parent, getMembers((ModelInfo) target), target);
        dialog.setVisible(true);
        // Only an OK with a change is recorded; the edits stay local until OK in this dialog sends
        // them.
        if ("OK".equals(dialog.getResult()) && dialog.isChanged()) {
            // The new list replaces any earlier edit of the same model.
            pendingMembers.put(target, dialog.getContained());
            refresh();
        }
    }

    public int getResult() {
        return result;
    }

    ///////////////////////////////////////////
    ///////////////// binding /////////////////
    ///////////////////////////////////////////

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        if (command.equals("OK")) {
            // Set first and lowered to 2 if the change fails. The dialog closes either way.
            result = 1;
            if (!commitAll()) {
                result = 2;
            }
            dispose();
        } else if (command.equals("CANCEL")) {
            result = 2; // cancel
            dispose(); // 何もせず
        } else if (command.equals("EDIT") && target instanceof ModelInfo) {
            editMembers();
        }
    }

    /**
     * 変更予定の権限をサーバに送る。
     */
    private boolean commitAll() {
        // targets[i] and permissions[i] must describe the same model; both are filled in one pass
        // over the keys.
        Object[] targets = new Object[pendingMembers.size()];
        MemberPermission[][] permissions = new MemberPermission[pendingMembers.size()][];

        int i = 0;
        Iterator itr = pendingMembers.keySet().iterator();
        while (itr.hasNext()) {
            ModelInfo model = (ModelInfo) itr.next();
            targets[i] = model;
            permissions[i] = buildPermissions(model, (List) pendingMembers.get(model));
            i++;
        }

        try {
            // Sent even when nothing was edited, with empty arrays.
            AppContext.loginState.adminUser.changeMemberPermission(project, targets, permissions);
            return true;
        } catch (NoProjectException e) {
            MessageView.showInfo("app", "cannot_edit_project.messageForDeleted");
        } catch (NoMemberException e) {
            MessageView.showInfo("app", "no_such_user.message");
        } catch (NoPackageException e) {
            MessageView.showInfo("app", "no_project.message");
        } catch (NoSuchPermissionException e) {
            MessageView.showInfo("app", "no_enough_permission.message");
        } catch (DBException e) {
            MessageView.showInfo("app", "db_error.message");
        } catch (NeedReBootException e) {
            // Only the text after the first space of the fault reason is compared; a reason with
            // no space gives the general reboot message.
            String reason = e.getFaultReason();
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
        } catch (RemoteException e) {
            showRemoteError(e);
        }
        return false;
    }

    /**
     * メンバーのリストから権限を作る。既に権限を持つメンバーはその権限タイプを保つ。
     */
    private MemberPermission[] buildPermissions(ModelInfo model, List members) {
        Map oldTypes = new HashMap();
        MemberPermission[] old = model.getPermissions();
        if (old != null) {
            for (int i = 0; i < old.length; i++) {
                oldTypes.put(old[i].getMemberId(), new Integer(old[i].getPermissionType()));
            }
        }
        // The array holds exactly the listed members; a member missing from the list is not sent.
        MemberPermission[] result = new MemberPermission[members.size()];
        for (int i = 0; i < members.size(); i++) {
            String id = ((Member) members.get(i)).getId();
            result[i] = new MemberPermission();
            result[i].setMemberId(id);
            Integer type = (Integer) oldTypes.get(id);
            result[i].setPermissionType(type != null ? type.intValue() : DEFAULT_PERMISSION_TYPE);
        }
        return result;
    }

    private void showRemoteError(RemoteException e) {
        String message = e.getMessage();
        // As with fault reasons, only the text after the first space is compared.
        if (message.indexOf(" ") != -1) {
            message = message.substring(message.indexOf(" ") + 1, message.length());
            // A lost session also clears the project name, the window parameters and the login.
            if (message.equals("NO_SESSION")) {
                MessageView.showInfo("app", "cannot_connect.message");
                AppContext.loginState.adminUser.setProjectName(null);
                AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                AppContext.loginState.setLoginAdminUser((DiagramView) null);
            } else {
                MessageView.showInfo("app", "fail_to_connect.message");
            }
        } else {
            MessageView.showInfo("app", "fail_to_connect.message");
        }
    }

    private String translate(String key) {
        try {
            // A missing key falls back to the key text itself.
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }
}
