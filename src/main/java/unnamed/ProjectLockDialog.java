/*
 * Modal dialog for choosing lock levels on the models of a project, then sending them to the lock
 * service in one batch. The constructor takes the model list and project from the ProjectLockable,
 * picks the starting target and builds the tree and lock panels. It then calls refresh to show
 * that target's lock. A radio change sets a flag, and when the tree selection moves, OK is pressed
 * or the sub-package button is used, applyLock turns the current radio state into a LockInfo kept
 * in pendingLocks per model, with a null value meaning unlock. OK passes every pending entry to
 * tryLock, and getResult reports 1 on success and 2 on cancel or failure.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.lock.Lock;
import JP.co.obnevio.caddies.jomt.enterprise.lock.LockInfo;
import JP.co.obnevio.caddies.jomt.enterprise.model.ModelInfo;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

/**
 * プロジェクトロックダイアログ。
 * プロジェクトと、配下の要素をツリーで表示し、ロックを設定する。
 */
public class ProjectLockDialog extends JDialog implements ActionListener {

    // ロックサービスはインスタンス変数として保持しておく。
    // ロック(モデル一括ロック/アンロック)を実行するのに必要。
    private ProjectLockable lockService;

    // 操作対象のプロジェクト
    private ProjectInfo project;

    // 配下のモデルリスト
    private ModelInfo[] models;

    // 選択されたモデル、またはプロジェクト（ロック対象）
    private Object target;

    // 設定すべきロックコマンド一覧。
    // キーはModelInfo、値はLockInfo
    private Map pendingLocks = new HashMap();

    /**
     * Outcome read through getResult: it stays 2 until OK is pressed, becomes 1 only when tryLock
     * returns true, and is set back to 2 by Cancel or by a failed commit.
     */
    private int result = 2;

    // ----
    // UI

    // 読み取りロックを設定する
    private JRadioButton lockRadio;

    // フルロックを設定する
    private JRadioButton fullLockRadio;

    // 該当するパッケージのロックを外す
    private JRadioButton unlockRadio;

    // ロック対象に下位パッケージを含めるボタン
    private JButton sameLockButton;

    // 選択パッケージのロック情報を表示する
    private JTextArea infoArea;

    // マウス押下時のラジオボタンの選択状態
    private boolean pressed;

    // フルロックのロックタイプ
    private static Lock fullLock;

    // 読み取りロックのロックタイプ
    private static Lock readLock;

    // ロック操作が行われたかどうか。
    private boolean changed;

    static {
        // サーバからロックを取得する
        loadLocks();
    }

    public ProjectLockDialog(Frame parent, ProjectLockable lockable, Object target) {
        // Passing true makes the dialog modal, so showing it blocks the caller until OK or Cancel
        // calls dispose.
        super(parent, true);

        // ロックサービスからプロジェクトとモデルリストを取得。
        lockService = lockable;
        // models and project must be filled before findMatchingModel, which searches models and
        // falls back to project, and before the panels are built, because the tree panel reads
        // both.
        models = lockService.getModels();
        project = lockable.getProjectInfo();
        this.target = findMatchingModel(target);

        // メイン
        JPanel mainPanel = buildMainPanel();
        JPanel buttonPanel = buildButtonPanel();

        Container cp = getContentPane();
        setTitle(translate("ui.lock_dialog.title"));
        cp.setLayout(new BorderLayout());
        cp.add(mainPanel, BorderLayout.CENTER);
        cp.add(buttonPanel, BorderLayout.SOUTH);

        // Runs only after both panels exist, because it writes to infoArea, the radio buttons and
        // sameLockButton.
        refresh(); // activate UI initial state

        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * 引数に対応するモデルをモデルリストから探して返す。
     * 見つからないときはプロジェクトを返す。
     */
    private Object findMatchingModel(Object target) {
        // パラメータtargetがModelInfoならIDの一致するModelInfoを、
        // UPackageならフルネームと名前の一致するModelInfoを返す。

        // だめならプロジェクトを選択させる
        Object dummy = project;

        // A ModelInfo argument is matched by id against the server list, so the stored target
        // becomes the list's own instance rather than the caller's.
        if (target instanceof ModelInfo) {
            // モデルを選択。ただし存在チェックする

            String targetId = ((ModelInfo) target).getId();
            for (int i = 0; i < models.length; i++) {
                if (targetId.equals(models[i].getId()))
                    return models[i]; // ok
            }

            // not found
            return dummy;
        }

        // A UPackage is matched by its full name against model names; for example, a package whose
        // full name is a::b selects the model named a::b. Any other argument, or a failed search,
        // falls back to the project.
        if (target instanceof UPackage) {
            // パッケージまたはモデルを選択。ただし存在チェックする。
            String targetName = ((UPackage) target).getFullName();
            for (int i = 0; i < models.length; i++) {
                if (targetName.equals(models[i].getName()))
                    return models[i]; // ok
            }

            // not found
            return dummy; // プロジェクトを選択
        }

        // not found
        return dummy; // プロジェクトを選択
    }

    /**
     * ロック種別をサーバから取得しておく。
     */
    private static void loadLocks() {
        Lock[] locks = new Lock[0];

        // planA is cleared at the top of the body and nothing sets it again, so the loop body runs
        // once.
        boolean planA = true;
        do {
            planA = false;
            // The admin session is asked first; if neither session is set, locks stays the empty
            // array and no lock type is found.
            try {
                // サーバに、ロックタイプ情報を問い合わせる
                if (AppContext.loginState.adminUser != null) {
                    locks = AppContext.loginState.adminUser.getLocks();
                } else if (AppContext.loginState.loginUser != null) {
                    locks = AppContext.loginState.loginUser.getLockInfo2();
                }
            } catch (RemoteException ex) {
                // メッセージキーを取得
                String messageKey = ex.getMessage();
                // The key is the text after the first space of the exception message, so a message
                // such as "x NO_SESSION" gives NO_SESSION. A message with no space is reported as
                // a plain connection failure.
                if (messageKey.indexOf(" ") != -1) {
                    messageKey = messageKey.substring(messageKey.indexOf(" ") + 1, messageKey.length());
                    if (messageKey.equals("NO_SESSION")) {
                        // サーバとの接続が切れています
                        MessageView.showInfo("app", "cannot_connect.message");
                        // プロジェクトを閉じる
                        if (AppContext.loginState.adminUser != null) {
                            // Clears the admin session's project, resets the project pane with
                            // false and empty strings, and drops the admin login.
                            AppContext.loginState.adminUser.setProjectName(null);
                            AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                            AppContext.loginState.setLoginAdminUser((DiagramView) null);
                        } else {
                            // With no admin user, this branch clears the ordinary login user's
                            // project and user ids, resets the pane the same way and marks the
                            // application as logged out.
                            AppContext.loginState.loginUser.setProjectId(null);
                            AppContext.loginState.loginUser.setUserId(null);
                            AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                            AppContext.loginState.setLoginUser((ServerSession) null);
                            AppContext.loginState.loggedIn = false;
                        }
                    } else {
                        // アクセスに失敗しました
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                } else {
                    // メッセージが無い
                    // アクセスに失敗しました
                    MessageView.showInfo("app", "fail_to_connect.message");
                }

            }
        } while (planA);

        // 必要な情報（ロックマネージャの定数）のみ引っ張り出す
        for (int i = 0; i < locks.length; i++) {
            // Only the types named exactly Full Lock and Read Lock are kept, and a repeated name
            // keeps the last match. If either name is missing, its static stays null, which
            // selectLockType checks before comparing types.
            if (locks[i].getName().equals("Full Lock")) {
                fullLock = locks[i]; // フルロックを取得
            } else if (locks[i].getName().equals("Read Lock")) {
                readLock = locks[i]; // 読み取りロックを取得
            }
        }
    }

    private JPanel buildMainPanel() {
        // Two columns: the tree on the left and the lock controls on the right, because
        // buildTreePanel is added first.
        JPanel panel = new JPanel(new GridLayout(0, 2));
        panel.add(buildTreePanel());
        panel.add(buildLockPanel());
        return panel;
    }

    private JPanel buildLockPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        final JPanel lockButtonPanel = buildLockTypePanel();
        final JPanel subPanel = buildInfoPanel();

        // サブパッケージ一括ロックボタンまわり
        sameLockButton = new JButton("O");
        sameLockButton.setToolTipText(translate("ui.lock_dialog.button.set_same_lock_to_sub_package.label"));
        // The SUB command sends clicks to actionPerformed, which copies the current radio choice
        // to the sub-packages.
        sameLockButton.setActionCommand("SUB");
        sameLockButton.addActionListener(this);

        JLabel explainLabel = new JLabel(translate("ui.lock_dialog.button.set_same_lock_to_sub_package.label"));
        JPanel panelSurvivor = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelSurvivor.add(sameLockButton);
        panelSurvivor.add(explainLabel);

        // このパネルには、サブパッケージ一括ロックのための説明ラベルをつける
        panel.add(panelSurvivor, BorderLayout.SOUTH);
        panel.add(lockButtonPanel, BorderLayout.NORTH);
        panel.add(subPanel, BorderLayout.CENTER);
        return panel;
    }

    // 選択パッケージのロック情報を表示するエリアをもつパネルを作成
    private JPanel buildInfoPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(translate("ui.lock_dialog.button.lock_information.label")), BorderLayout.NORTH);

        infoArea = new JTextArea();
        infoArea.setEditable(false); // 表示専用
        panel.add(new JScrollPane(infoArea), BorderLayout.CENTER);
        return panel;
    }

    // ラジオボタンまわり
    private JPanel buildLockTypePanel() {
        JPanel panel = new JPanel(new GridLayout(2, 0));
        JLabel label = new JLabel(translate("ui.lock_dialog.button.lock_type.label"));
        panel.add(label);
        JPanel radioPanel = new JPanel(new GridLayout(0, 2));
        ButtonGroup group = new ButtonGroup();

        // All three radios share one listener, and it writes the dialog's pressed and changed
        // fields.
        LockRadioListener listener = new LockRadioListener();

        lockRadio = new JRadioButton(translate("ui.lock_dialog.button.lock.label"));
        lockRadio.setToolTipText(translate("ui.lock_dialog.button.lock.label"));
        lockRadio.addMouseListener(listener);
        group.add(lockRadio);
        radioPanel.add(lockRadio);

        // フルロックのボタンはグループにのみ入れ、パネルには表示しない
        fullLockRadio = new JRadioButton("Full Lock");
        fullLockRadio.addMouseListener(listener);
        // Because this hidden button is in the same ButtonGroup, selecting it through
        // selectLockType clears both visible radios, so a model under full lock shows neither
        // visible choice selected.
        group.add(fullLockRadio);

        unlockRadio = new JRadioButton(translate("ui.lock_dialog.button.unlock.label"));
        unlockRadio.setToolTipText(translate("ui.lock_dialog.button.unlock.label"));
        unlockRadio.addMouseListener(listener);
        group.add(unlockRadio);
        radioPanel.add(unlockRadio);

        panel.add(radioPanel);
        return panel;
    }

    // 選択可能なプロジェクトツリー
    private JPanel buildTreePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(translate("projectview.item.project_tree.label")), BorderLayout.NORTH);

        // Only model names are passed to the tree, in the order of the models array.
        String[] ids = new String[models.length];
        for (int i = 0; i < models.length; i++) {
            ids[i] = models[i].getName();
        }

        // When findMatchingModel fell back to the project, the target becomes the model whose name
        // equals the project's name, or null if there is none.
        if (target instanceof ProjectInfo) {
            target = findModelByName(((ProjectInfo) target).getName());
        }

        // The dialog itself is passed to the tree panel, together with the starting target.
        PackageTreePanel treePanel = new PackageTreePanel(project.getName(), ids, this, target);
        panel.add(new JScrollPane(treePanel), BorderLayout.CENTER);
        return panel;
    }

    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        // These labels go straight to ResourceManager, without the key fallback that translate
        // applies.
        JButton okButton = new JButton(ResourceManager.getInstance().getString("projectview.button.ok.label"));
        okButton.setToolTipText(ResourceManager.getInstance().getString("projectview.button.ok.tooltip"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);

        JButton cancelButton = new JButton(ResourceManager.getInstance().getString("projectview.button.cancel.label"));
        cancelButton.setToolTipText(ResourceManager.getInstance().getString("projectview.button.cancel.tooltip"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);

        // On macOS Cancel comes before OK; on other systems OK comes first.
        if (ResourceManager.isMacOs()) {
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
    // 移動前のモデルに対し、移動するときに処理するもの。
    public void selectModel(String name) {
        // Pending changes must be recorded before target moves, because commitPending applies them
        // to the current target.
        commitPending();

        // 選択されたモデルを次の対象とする
        target = findModelByName(name);
        // findModelByName may return null when the selected name matches no model; refresh then
        // only resets the radios to unlock and leaves the enabled states and the info text as they
        // were.
        refresh(); // activate UI state
    }

    // モデルだけがロック対象であるものとする。
    private void commitPending() {
        // Only a radio change made with the mouse sets changed, so merely visiting a model adds no
        // pending entry.
        if (changed) {
            // 変更予定のロック情報を一時コレクションに反映する
            applyLock(target);
        }
        changed = false;
    }

    /**
     * ロック情報を一時的にセットする
     */
    private void applyLock(Object model) {
        // Only ModelInfo targets are locked; the project or a null target is ignored.
        if (model instanceof ModelInfo) {
            ModelInfo currentModel = (ModelInfo) model;

            // 新規モデルまたは、ロックの変更権限がないとき
            if (isNewModel(currentModel) || !canEditLock(currentModel))
                return;

            // If the radios now match the server lock, any earlier pending entry is removed, so
            // switching back to the original level leaves no command. The stored value is null
            // when unlock is chosen.
            if (isLockChanged(currentModel)) {
                // 変更予定に追加
                pendingLocks.put(model, buildLockInfo());
            } else {
                // 前のコマンドを取り消し
                pendingLocks.remove(model);
            }
        }
    }

    // ロック情報の変更があるかないか
    private boolean isLockChanged(ModelInfo currentModel) {
        // Compares the model's server lock with a LockInfo built from the current radio selection.
        return !isSameLock(currentModel.getLockInfo(), buildLockInfo());
    }

    // ロック情報の同値判断
    private boolean isSameLock(LockInfo lock, LockInfo another) {
        // Two nulls mean both are unlocked. Otherwise the type and the user id must both match;
        // for example, a read lock held by another user id differs from the read lock this session
        // would set, so it counts as a change.
        if (lock == null && another == null) {
            return true;
        }
        if (lock == null || another == null) {
            return false;
        }
        if (lock.getLockType() != another.getLockType()) {
            return false;
        }
        if (!lock.getUserId().equals(another.getUserId())) {
            return false;
        }
        return true;
    }

    /**
     * ログインユーザがロック変更可能かどうかを返す。
     * 
     * 変更前のロックがnullならばtrueを返す。
     */
    private boolean canEditLock(ModelInfo currentModel) {
        // A model with no existing lock can always be edited. An existing lock is editable when
        // lockService.isLocked() is true or when the lock belongs to this session's lock key.
        LockInfo oldLock = currentModel.getLockInfo();
        if (oldLock != null) {
            if (!lockService.isLocked() && !oldLock.getUserId().equals(lockService.getLockKey())) {
                // 今回のサインインユーザと一致しないため、ロック変更不可。
                return false;
            }
        }
        return true;
    }

    /**
     * A model without an id counts as new: refresh disables the lock controls for it and applyLock
     * skips it.
     */
    private boolean isNewModel(ModelInfo currentModel) {
        if (currentModel.getId() == null)
            return true;
        return false;
    }

    // コマンドオブジェクトをつくる
    private LockInfo buildLockInfo() {
        LockInfo result = null;

        // -1 stands for the unlock radio, for which no LockInfo is built and null is returned.
        int type = -1;
        // Type numbers come from the static lock types loaded from the server, the same values
        // that selectLockType compares against.
        if (lockRadio.isSelected()) {
            // 読み取りロック
            type = readLock.getType();
        } else if (fullLockRadio.isSelected()) {
            // フルロック
            type = fullLock.getType();
        }

        if (type != -1) {
            // The user id is always this session's lock key, whoever holds the existing lock.
            result = new LockInfo();
            result.setLockType(type);
            // ロックユーザ＝ログインしたアカウントのロックキー
            result.setUserId(lockService.getLockKey());
        }

        return result;
    }

    // 選択対象のモデルに応じて、ロック情報の表示とボタンの有効状態を切り替える。
    private void refresh() {
        // Resetting to unlock first keeps the previous target's choice from showing when the new
        // target is not a model.
        selectLockType(null); // reset

        if (target instanceof ModelInfo) {
            if (isNewModel((ModelInfo) target)) {
                // New models get every control disabled and a fixed message instead of lock
                // details.
                setLockControlsEnabled(false);
                infoArea.setText(translate("ui.lock_dialog.text.no_need_to_lock.label"));
                infoArea.setToolTipText(infoArea.getText());

            } else {

                // ロック変更権限がなければラジオボタンを無効にする。
                setLockControlsEnabled(true);
                // The sub-package button stays enabled even when the radios are disabled for lack
                // of permission.
                if (!canEditLock((ModelInfo) target)) {
                    setRadiosEnabled(false);
                }
                // Shows the server lock, then overlays any pending change for this model.
                showLockState(((ModelInfo) target).getLockInfo());
            }
        }
    }

    private void setLockControlsEnabled(boolean b) {
        setRadiosEnabled(b);
        sameLockButton.setEnabled(b);
    }

    // サーバから取得したロック情報、またはロック変更操作したばかりの予定を表示する。
    private void showLockState(LockInfo lock) {
        showLockInfo(lock);

        Object pending = null;
        // containsKey is used rather than a null check on get, because a pending unlock is stored
        // as a null value.
        if (pendingLocks.containsKey(target)) {
            LockInfo newLock = (LockInfo) pendingLocks.get(target);
            // The radios show the pending level rather than the server level, so returning to a
            // model shows what will be committed.
            appendChangeMessages(lock, newLock);
            selectLockType(newLock);
        } else {
            selectLockType(lock);
        }
    }

    private void appendChangeMessages(LockInfo currentLock, LockInfo newLock) {
        // A non-null new lock that differs from the current one adds the lock-performed note. A
        // null new lock over an existing lock adds the released note. Nothing is added when the
        // level is unchanged.
        if (newLock != null) {
            if (!isSameLock(currentLock, newLock)) {
                // ロックレベルの変更あり
                infoArea.append(translate("ui.lock_dialog.text.separation.label") + "\n");
                infoArea.append(translate("ui.lock_dialog.text.lock_performed_condition.label") + "\n");
                infoArea.setToolTipText(infoArea.getText());
            }
        } else {
            // ロック解除
            if (currentLock != null) {
                infoArea.append(translate("ui.lock_dialog.text.separation.label") + "\n");
                infoArea.append(translate("ui.lock_dialog.text.lock_released_condition.label") + "\n");
                infoArea.setToolTipText(infoArea.getText());
            }
        }
    }

    // 「ロック情報を表示」欄に、テキストメッセージを表示する。
    private void showLockInfo(LockInfo lock) {
        // Clears the area first, so callers that append change messages must call this before
        // them.
        infoArea.setText("");

        if (lock == null) {
            infoArea.append(translate("ui.lock_dialog.text.unlock_present_condition.label") + "\n");
        } else {
            infoArea.append(translate("ui.lock_dialog.text.lock_present_condition.label") + "\n");
            infoArea.append(translate("ui.lock_dialog.text.lock_user.label") + lock.getUserId() + "\n");
        }

        // The tooltip repeats the full text of the area.
        infoArea.setToolTipText(infoArea.getText());
    }

    // lockパラメータと同期をとる。
    // パラメータが既知のロック種別でないときはアンロックを選択する。
    private void selectLockType(LockInfo lock) {
        // null selects unlock; a type that matches neither loaded lock, or a lock type the server
        // did not provide, also falls back to unlock.
        if (lock == null) {
            unlockRadio.setSelected(true);
        } else {
            int lockType = lock.getLockType();
            if (readLock != null && lockType == readLock.getType()) {
                lockRadio.setSelected(true);
            } else if (fullLock != null && lockType == fullLock.getType()) {
                fullLockRadio.setSelected(true);
            } else {
                unlockRadio.setSelected(true);
            }
        }
    }

    private void setRadiosEnabled(boolean b) {
        // Includes the hidden full-lock radio, so its enabled state follows the visible ones.
        fullLockRadio.setEnabled(b);
        lockRadio.setEnabled(b);
        unlockRadio.setEnabled(b);
    }

    private Object findModelByName(String name) {
        // Exact name match that returns the first model with that name, or null.
        for (int i = 0; i < models.length; i++) {
            if (models[i].getName().equals(name))
                return models[i];
        }
        return null;
    }

    // サブパッケージ以下のロックも同時に実行するかどうか確認
    private boolean confirmSubPackages() {
        // A return value of 0 counts as confirmation; any other value declines.
        int result = MessageView.countEntries("app", "confirm_set_lock_to_sub.message");
        if (result == 0) {
            return true;
        }
        return false;
    }

    // サブパッケージ＋サブモデルのリストを取得する
    private List getSubPackageModels(ModelInfo model) {
        List result = new ArrayList();

        String packageName = model.getName();

        for (int i = 0; i < models.length; i++) {
            String name = models[i].getName();
            // Every model whose name starts with this name and "::" counts, except the model itself.
            if (name.startsWith(packageName + "::") && !name.equals(packageName)) {
                result.add(models[i]);
            }
        }

        return result;
    }

    public int getResult() {
        return result;
    }

    ///////////////////////////////////////////
    ///////////////// binding /////////////////
    ///////////////////////////////////////////

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        // result is set before commitAll and lowered to 2 if tryLock fails; the dialog closes in
        // either case.
        if (command.equals("OK")) {
            result = 1;
            // ---- ロックコマンドを実行する
            boolean ret = commitAll();
            if (!ret) {
                result = 2;
            }

            dispose();
        } else if (command.equals("CANCEL")) {
            result = 2; // cancel
            dispose(); // 何もせず
        } else if (command.equals("SUB") && target instanceof ModelInfo) {
            // 確認メッセージを表示する
            if (confirmSubPackages()) {
                // Each sub-package gets the level now shown in the radios, checked against its own
                // server lock and permissions. The selected model itself is recorded later by
                // commitPending, and only if a radio was changed.
                Iterator itr = getSubPackageModels((ModelInfo) target).iterator();
                while (itr.hasNext()) {
                    applyLock(itr.next());
                }
            }
        }
    }

    private boolean commitAll() {
        // The model on screen may hold a change that is not yet recorded, so it is applied before
        // the map is read.
        commitPending();

        // ロック変更コマンドを実行する
        Set pendings = pendingLocks.keySet();
        // The map is flattened into parallel arrays, with targets[i] paired with locks[i], and a
        // null lock asks for an unlock. With nothing pending, both arrays are empty and tryLock is
        // still called.
        Object[] targets = new Object[pendings.size()];
        LockInfo[] locks = new LockInfo[pendings.size()];

        int i = 0;
        Iterator itr = pendings.iterator();
        while (itr.hasNext()) {
            Object model = itr.next();
            targets[i] = model;
            locks[i] = (LockInfo) pendingLocks.get(model);
            i++;
        }

        // This boolean decides between 1 and 2 in actionPerformed.
        return lockService.tryLock(targets, locks);
    }

    private String translate(String key) {
        try {
            // A missing key returns the key itself, so the dialog still shows some text.
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }

    // ロック種別のラジオボタンのイベントリスナ。
    private class LockRadioListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            // Records whether the button was already selected before this click.
            pressed = ((JRadioButton) e.getSource()).isSelected();
        }

        public void mouseReleased(MouseEvent e) {
            JRadioButton button = (JRadioButton) e.getSource();
            boolean current = button.isSelected();

            // Only a change from unselected to selected counts; for example, pressing unlock while
            // unlock is already on leaves changed false.
            if (!pressed && current) {
                // チェックがONに変化したとき

                changed = true;
                applySelectedLock();
            }
        }

        // 選択されたロック種別による変更内容を表示する。
        private void applySelectedLock() {
            // Updates only the information text; pendingLocks is not touched until commitPending
            // runs on a model switch or on OK.
            if (target instanceof ModelInfo) {

                ModelInfo model = (ModelInfo) target;

                if (isNewModel(model))
                    return;

                LockInfo currentLock = model.getLockInfo();
                // Redraws the server state, then appends a note if the new radio choice differs
                // from it.
                showLockInfo(currentLock);
                appendChangeMessages(currentLock, buildLockInfo());
            }
        }
    }
}
