package JP.co.obnevio.caddies.jomt.jview;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import unnamed.AppContext;
import unnamed.ResourceManager;

/**
 * Webサーバーのログインダイアログ.
 *
 * "ADMIN" は管理者ログイン、"PROJECT" はプロジェクトログインです。プロジェクトログインには
 * プロジェクト名の欄と最新化ボタンがあります。結果は getResultState で読みます:
 * 1 OK、2 キャンセル(ウインドウを閉じた場合も)、3 最新化。
 */
public class WSLoginDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    /** ダイアログの種類 ("ADMIN" か "PROJECT"). */
    private String type;

    /** 結果. */
    private int resultState = 2;

    private JTextField hostNameField = new JTextField(20);

    private JTextField portField = new JTextField(20);

    private JTextField projectNameField = new JTextField(20);

    private JTextField userNameField = new JTextField(20);

    private JPasswordField passwordField = new JPasswordField(20);

    private JCheckBox sslCheckBox = new JCheckBox();

    private JCheckBox rememberCheckBox = new JCheckBox();

    private JButton okButton;

    private JButton cancelButton;

    private JButton refreshButton;

    /**
     * 管理者ログインのダイアログを作成する.
     *
     * @param parent
     *            親ウインドウ
     * @param type
     *            ダイアログの種類
     */
    public WSLoginDialog(Frame parent, String type) {
        // Project and user name come from the saved defaults, and the password starts empty.
        this(parent, type, null, null, null);
    }

    /**
     * ログインダイアログを作成する.
     *
     * @param parent
     *            親ウインドウ
     * @param type
     *            ダイアログの種類
     * @param projectName
     *            プロジェクト名 (null なら前回の値)
     * @param userName
     *            ユーザー名 (null なら前回の値)
     * @param password
     *            パスワード
     */
    public WSLoginDialog(Frame parent, String type, String projectName,
            String userName, String password) {
        // Modal: setVisible(true) blocks until actionPerformed hides the dialog, so getResultState
        // can be read as soon as that call returns.
        super(parent, true);
        this.type = type;
        setTitle(ResourceManager.getProjectViewMessages().getString(
                "ui.ws_login_dialog.title"));
        // The project name field is filled even for an administrator login, but it is never added
        // to the panel.
        loadDefaults(projectName, userName, password);

        // Two one-column grids line up row by row only while every addRow call adds exactly one
        // label and one field.
        JPanel labels = new JPanel(new GridLayout(0, 1));
        JPanel fields = new JPanel(new GridLayout(0, 1));
        addRow(labels, fields, "ws.login.host_name", hostNameField);
        addRow(labels, fields, "ws.login.port", portField);
        addRow(labels, fields, "ws.login.ssl", sslCheckBox);
        if (isProjectLogin()) {
            addRow(labels, fields, "ws.login.project_name", projectNameField);
        }
        addRow(labels, fields, "ws.login.user_name", userNameField);
        addRow(labels, fields, "ws.login.password", passwordField);
        addRow(labels, fields, "ws.login.remember", rememberCheckBox);

        JPanel inputPanel = new JPanel(new BorderLayout(5, 0));
        inputPanel.add(labels, BorderLayout.WEST);
        inputPanel.add(fields, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // For an administrator login refreshButton stays null, so the refreshButton test in
        // actionPerformed never matches a real button.
        if (isProjectLogin()) {
            refreshButton = new JButton(getLabel("ws.login.refresh"));
            refreshButton.addActionListener(this);
            buttonPanel.add(refreshButton);
        }
        okButton = new JButton(ResourceManager.getInstance().getString(
                "projectview.button.ok.label"));
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        cancelButton = new JButton(ResourceManager.getInstance().getString(
                "projectview.button.cancel.label"));
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(inputPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter presses OK, which also saves the defaults.
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    private boolean isProjectLogin() {
        return "PROJECT".equals(type);
    }

    /**
     * 設定のキーの接頭辞 (管理者ログインとプロジェクトログインは別々に覚える).
     */
    private String getKeyPrefix() {
        // For example, the user name is kept under "ws.login.user_name" or
        // "ws.admin_login.user_name".
        return isProjectLogin() ? "ws.login." : "ws.admin_login.";
    }

    private void loadDefaults(String projectName, String userName, String password) {
        if (isProjectLogin()) {
            // Only the exact text "true" selects a check box; null or any other text leaves it
            // clear.
            hostNameField.setText(toText(AppContext.collaborationProperties.getWSHostname()));
            portField.setText(toText(AppContext.collaborationProperties.getWSPort()));
            sslCheckBox.setSelected("true".equals(AppContext.collaborationProperties.getWSSSL()));
            rememberCheckBox.setSelected(
                    "true".equals(AppContext.collaborationProperties.getWSRememberPassword()));
        } else {
            hostNameField.setText(toText(AppContext.collaborationProperties.getWSAdminHostname()));
            portField.setText(toText(AppContext.collaborationProperties.getWSAdminPort()));
            sslCheckBox.setSelected("true".equals(AppContext.collaborationProperties.getWSAdminSSL()));
            rememberCheckBox.setSelected(
                    "true".equals(AppContext.collaborationProperties.getWSAdminRememberPassword()));
        }
        // Only null falls back to the saved value; an empty string passed in is kept.
        if (projectName == null) {
            projectName = AppContext.collaborationProperties.getDefaultString(
                    getKeyPrefix() + "project_name");
        }
        if (userName == null) {
            userName = AppContext.collaborationProperties.getDefaultString(getKeyPrefix() + "user_name");
        }
        projectNameField.setText(toText(projectName));
        userNameField.setText(toText(userName));
        // The password is never read from the settings here, and saveDefaults does not store it.
        passwordField.setText(toText(password));
    }

    /**
     * 入力された値を次回のために保存する.
     */
    private void saveDefaults() {
        // Called only from OK, before the dialog hides, so the settings are written before the
        // caller sees 1. The values stored are the trimmed ones.
        String prefix = getKeyPrefix();
        AppContext.collaborationProperties.setDefaultString(prefix + "host_name", getHostName());
        AppContext.collaborationProperties.setDefaultString(prefix + "port", getPort());
        AppContext.collaborationProperties.setDefaultString(prefix + "ssl", String.valueOf(getSSL()));
        AppContext.collaborationProperties.setDefaultString(prefix + "remember",
                String.valueOf(getPasswordRemamber()));
        AppContext.collaborationProperties.setDefaultString(prefix + "user_name", getUserName());
        if (isProjectLogin()) {
            AppContext.collaborationProperties.setDefaultString(prefix + "project_name", getProjectName());
        } else {
            // The management dialogs read the administrator's name from the preferences.
            AppContext.viewPreferences.setString(prefix + "user_name", getUserName());
        }
    }

    /**
     * Fills the host name and port fields.
     */
    public void setServer(String hostName, String port) {
        // Not trimmed here; the getters trim when the values are read.
        hostNameField.setText(hostName);
        portField.setText(port);
    }

    private static String toText(String value) {
        return value == null ? "" : value;
    }

    private void addRow(JPanel labels, JPanel fields, String key, java.awt.Component field) {
        labels.add(new JLabel(getLabel(key)));
        fields.add(field);
    }

    private String getLabel(String key) {
        // For example, "ws.login.port" shows the text of "ws.login.port.label".
        return AppContext.viewPreferences.getDefaultValue(key + ".label");
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Any source other than OK or refresh, the cancel button included, gives 2.
        if (source == okButton) {
            resultState = 1;
            saveDefaults();
        } else if (source == refreshButton) {
            resultState = 3;
        } else {
            resultState = 2;
        }
        setVisible(false);
    }

    /**
     * ダイアログを表示する。表示のたびに結果はキャンセルから始まる.
     */
    public void setVisible(boolean visible) {
        // Closing the window leaves the 2 set here, so it reads as a cancel.
        if (visible) {
            resultState = 2;
        }
        super.setVisible(visible);
    }

    /**
     * @return 1 OK、2 キャンセル、3 最新化
     */
    public int getResultState() {
        return resultState;
    }

    public String getHostName() {
        // Host, port, project and user name are trimmed; getPassword is not, so its spaces count.
        return hostNameField.getText().trim();
    }

    public String getPort() {
        return portField.getText().trim();
    }

    public String getProjectName() {
        return projectNameField.getText().trim();
    }

    public String getUserName() {
        return userNameField.getText().trim();
    }

    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public boolean getSSL() {
        return sslCheckBox.isSelected();
    }

    public boolean getPasswordRemamber() {
        return rememberCheckBox.isSelected();
    }
}
