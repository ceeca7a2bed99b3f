package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * Modal URL entry dialog of the hyperlink tab; the result is read with getUrl after it closes,
 * and stays null when it was cancelled or the text is no URL.
 */
public class UrlInputDialog extends JDialog implements ActionListener {
    /** テキストフィールド。 */
    private JTextField urlField;
    /** 入力されたURL。 */
    private URL selectedUrl;

    /**
     * コンストラクタ。
     * @param frame 親フレーム
     * @param initialUrl テキストフィールドに最初に表示するURL
     */
    public UrlInputDialog(JFrame frame, String initialUrl) {
        // Modal, so setVisible(true) blocks until dispose, and getUrl can be read as soon as it
        // returns.
        super(frame, true);
        initLayout(frame, initialUrl);
    }

    /**
     * ダイアログレイアウトを初期化します。
     * @param frame このダイアログを使うフレーム
     * @param initialUrl テキストフィールドに最初に表示するURL
     */
    private void initLayout(JFrame frame, String initialUrl) {
        JLabel urlLabel = new JLabel(translate("ui.add_url_dialog.text.url.label"));
        // Forty columns wide; the initial text is shown as given, untrimmed.
        urlField = new JTextField(initialUrl, 40);
        // Enter in the field applies the URL like the OK button.
        urlField.setActionCommand("OK");
        urlField.addActionListener(this);

        JPanel urlPanel = new JPanel(new BorderLayout());
        urlPanel.add(urlLabel, BorderLayout.WEST);
        urlPanel.add(urlField, BorderLayout.CENTER);

        Container contentPane = getContentPane();
        contentPane.add(urlPanel, BorderLayout.NORTH);
        contentPane.add(createButtonPanel(), BorderLayout.SOUTH);
        setTitle(translate("ui.add_url_dialog.title"));
        setSize(450, 110);
        // Centred over the frame, after setSize so that the final size is used.
        setLocationRelativeTo(frame);
    }

    /**
     * OKボタンとキャンセルボタンを表示するパネルを作ってそれを返します。
     * @return OKボタンとキャンセルボタンを表示するパネル
     */
    private JPanel createButtonPanel() {
        JButton okButton = new JButton(translate("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        JButton cancelButton = new JButton(translate("projectview.button.cancel.label"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);

        JPanel initialButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // On macOS, Cancel comes before OK, following that platform's button order; elsewhere, OK
        // comes first.
        if (ResourceManager.isMacOs()) {
            initialButtonPanel.add(cancelButton);
            initialButtonPanel.add(okButton);
        } else {
            initialButtonPanel.add(okButton);
            initialButtonPanel.add(cancelButton);
        }

        JPanel resultButtonPanel = new JPanel(new BorderLayout());
        resultButtonPanel.add(new JSeparator(), BorderLayout.NORTH);
        resultButtonPanel.add(initialButtonPanel, BorderLayout.SOUTH);
        return resultButtonPanel;
    }

    /**
     * アクションイベントを処理します。
     * @param e イベント
     */
    public void actionPerformed(ActionEvent e) {
        if ("OK".equals(e.getActionCommand())) {
            applyUrl();
        } else if ("CANCEL".equals(e.getActionCommand())) {
            // selectedUrl is set only in applyUrl, so a cancel, or closing the window, leaves it
            // null.
            dispose();
        }
    }

    /**
     * 入力されたURLを適用します。
     */
    private void applyUrl() {
        try {
            // Surrounding spaces are trimmed; empty text has no protocol and ends in the catch
            // below.
            selectedUrl = new URL(urlField.getText().trim());
        } catch (MalformedURLException ex) {
            // Text that is no URL leaves the result null, which the caller takes as a cancel.
            selectedUrl = null;
        }
        // The dialog closes whether or not the text parsed.
        dispose();
    }

    /**
     * 入力されたURLを返します。
     * @return 入力されたURL、キャンセルされた場合は null
     */
    public URL getUrl() {
        return selectedUrl;
    }

    public static String translate(String key) {
        // A missing UI key shows the key itself instead of failing dialog construction.
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }
}
